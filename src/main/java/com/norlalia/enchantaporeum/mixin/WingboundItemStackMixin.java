/*
 * Adds elytra flight hooks to ItemStack so that wingbound stacks fly like an elytra and wear down,
 * while all other stacks delegate to their item.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WingboundData;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemStack.class)
public abstract class WingboundItemStackMixin {
    public boolean canElytraFly(LivingEntity entity) {
        ItemStack stack = (ItemStack) (Object) this;
        if (WingboundData.isWingbound(stack)) {
            // Flight needs at least one durability point left: with max 100, damage 98 gives 98 <
            // 99 and flies, while damage 99 stops.
            return !stack.m_41763_() || stack.m_41773_() < stack.m_41776_() - 1;
        }
        return stack.m_41720_().canElytraFly(stack, entity);
    }

    public boolean elytraFlightTick(LivingEntity entity, int flightTicks) {
        ItemStack stack = (ItemStack) (Object) this;
        if (!WingboundData.isWingbound(stack)) {
            return stack.m_41720_().elytraFlightTick(stack, entity, flightTicks);
        }
        // Wear and game events are applied on the server only.
        if (!entity.m_9236_().f_46443_) {
            int next = flightTicks + 1;
            // Uses the next tick count: flightTicks 9 gives 10 and only an event, while 19 gives
            // 20, which also costs one durability point.
            if (next % 10 == 0) {
                if (next % 20 == 0 && stack.m_41763_()) {
                    // The break callback reports the chest slot as broken to the wearer.
                    stack.m_41622_(1, entity, wearer -> wearer.m_21166_(EquipmentSlot.CHEST));
                }
                entity.m_146850_(GameEvent.f_223705_);
            }
        }
        return !stack.m_41763_() || stack.m_41773_() < stack.m_41776_() - 1;
    }
}
