/*
 * A main-hand trident enchantment, accepted on any stack that WeaponCompatibility.isTrident
 * approves. It has three levels with a linear cost and refuses to combine with BALLAST and
 * PUFFER_SPINE.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class BubblyEnchantment extends Enchantment {

        public BubblyEnchantment() {
                super(Enchantment.Rarity.RARE, EnchantmentCategory.TRIDENT, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
        }

        @Override
        public boolean m_6081_(ItemStack stack) {
                return WeaponCompatibility.isTrident(stack);
        }

        @Override
        protected boolean m_5975_(Enchantment other) {
                // The base check must pass as well. BALLAST and PUFFER_SPINE are matched by
                // identity with their registered instances.
                return super.m_5975_(other)
                                && other != ModEnchantments.BALLAST.get()
                                && other != ModEnchantments.PUFFER_SPINE.get();
        }

        @Override
        public int m_6183_(int level) {
                // Levels 1 to 3 cost 15, 27 and 39. The upper bound adds 18, so level 3 spans 39
                // to 57.
                return 15 + (level - 1) * 12;
        }

        @Override
        public int m_6175_(int level) {
                return m_6183_(level) + 18;
        }

        @Override
        public int m_6586_() {
                return 3;
        }
}
