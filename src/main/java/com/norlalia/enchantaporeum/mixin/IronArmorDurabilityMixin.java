/*
 * Takes over ItemStack.hurt when a player is present and the requested wear passes through a chain
 * of armor-set adjusters. Each adjuster receives the previous one's result. If the chain leaves
 * the amount unchanged, vanilla hurt runs as usual. Otherwise this method rolls Unbreaking itself,
 * fires the criteria trigger, stores the new damage and returns whether it reached m_41776_,
 * replacing the vanilla result.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.event.DiamondArmorEvents;
import com.norlalia.enchantaporeum.event.GoldArmorEvents;
import com.norlalia.enchantaporeum.event.InlayEvents;
import com.norlalia.enchantaporeum.event.IronArmorEvents;
import com.norlalia.enchantaporeum.event.LeatherUtilityEvents;
import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.DigDurabilityEnchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class IronArmorDurabilityMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$ironArmorDurability(int amount, RandomSource random, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        ItemStack stack = (ItemStack) (Object) this;
        // Zero or negative amounts and a null player fall through to vanilla, as do stacks
        // rejected by the m_41619_ or m_41763_ checks.
        if (amount <= 0 || player == null || stack.m_41619_() || !stack.m_41763_()) {
            return;
        }

        // Order matters because each adjuster sees the damage left by the earlier ones; reordering
        // can change the final number.
        int damage = LeatherUtilityEvents.durabilityDamageAfterLongHaul(stack, amount, random, player);
        damage = IronArmorEvents.durabilityDamageAfterIronArmorEffects(stack, damage, random, player);
        damage = GoldArmorEvents.durabilityDamageAfterGoldEffects(stack, damage, random, player);
        damage = DiamondArmorEvents.durabilityDamageAfterDiamondEffects(stack, damage, random, player);
        damage = NetheriteArmorEvents.durabilityDamageAfterNetheriteEffects(stack, damage, random, player);
        damage = InlayEvents.durabilityDamage(stack, damage, random, player.m_9236_().m_9598_());
        // An unchanged amount lets vanilla handle the hit with its own Unbreaking roll, so
        // Unbreaking is never rolled twice for one hit.
        if (damage == amount) {
            return;
        }

        if (damage > 0) {
            // Man-at-arms adds one effective Unbreaking level, but only to iron armor that already
            // has Unbreaking; Unbreaking III then rolls as IV.
            int unbreaking = stack.getEnchantmentLevel(Enchantments.f_44986_);
            if (unbreaking > 0 && IronArmorEnchantment.isIronArmor(stack) && IronArmorEvents.manAtArmsActive(player)) {
                unbreaking++;
            }

            int negated = 0;
            // One roll per damage point; with damage 3 and two successful rolls, 1 point remains.
            // When Unbreaking is zero the loop never runs.
            for (int i = 0; unbreaking > 0 && i < damage; i++) {
                if (DigDurabilityEnchantment.m_220282_(stack, unbreaking, random)) {
                    negated++;
                }
            }
            damage -= negated;
            // If every point is negated, the stack is left untouched and hurt reports no break.
            if (damage <= 0) {
                cir.setReturnValue(false);
                return;
            }
        }

        // A negative total from the chain skips the Unbreaking block and lowers the stored damage;
        // only an exact zero skips the trigger.
        if (damage != 0) {
            CriteriaTriggers.f_10586_.m_43669_(player, stack, stack.m_41773_() + damage);
        }

        // With a maximum of 100, current damage 98 and 2 more points, the new value is 100 and
        // true is returned.
        int newDamage = stack.m_41773_() + damage;
        stack.m_41721_(newDamage);
        cir.setReturnValue(newDamage >= stack.m_41776_());
    }
}
