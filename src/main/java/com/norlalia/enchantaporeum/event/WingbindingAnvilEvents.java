/*
 * Anvil handler that combines a chest-slot armor piece on the left with a Wingbinding elytra on
 * the right into one output built by WingboundData.bind. It ignores empty stacks, elytras on the
 * left and armor that is already bound, and it only produces a result when
 * BlackworkAnvilEvents.requireSecretForge returns true.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WingboundData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WingbindingAnvilEvents {

    private WingbindingAnvilEvents() {
    }

    /**
     * High priority places this handler ahead of normal-priority handlers for the same anvil
     * update.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void bindWings(AnvilUpdateEvent event) {
        ItemStack armor = event.getLeft();
        ItemStack elytra = event.getRight();
        // Chest armor on the left, a Wingbinding elytra on the right
        if (armor.m_41619_() || elytra.m_41619_() || !(elytra.m_41720_() instanceof ElytraItem)
                || LivingEntity.m_147233_(armor) != EquipmentSlot.CHEST
                || armor.m_41720_() instanceof ElytraItem || WingboundData.isWingbound(armor)) {
            return;
        }
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.WINGBINDING.get(), elytra) <= 0) return;

        // When this returns false, the handler stops without setting any output.
        if (!BlackworkAnvilEvents.requireSecretForge(event)) return;

        ItemStack output = WingboundData.bind(armor, elytra);
        // A non-blank anvil name is applied to the output as a literal text component.
        if (!event.getName().isBlank()) output.m_41714_(Component.m_237113_(event.getName()));
        event.setOutput(output);
        // The cost is a flat 45 levels, and a material cost of 1 consumes a single elytra from the
        // right slot.
        event.setCost(45);
        event.setMaterialCost(1);
    }
}
