/*
 * Defines a very rare, single-level enchantment in the bow category for the main hand. Its item
 * test is WeaponCompatibility.isBow, and its exclusion check rules out twenty other registered
 * enchantments. Both level-based values are fixed at 100 and 120, m_6591_ returns true and m_6592_
 * returns false.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class RailgunEnchantment extends Enchantment {
    public RailgunEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Uses isBow rather than the isBowLike test the other bow enchantments here use, so
        // changing this line changes which stacks accept it separately from them.
        return WeaponCompatibility.isBow(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Each listed entry is excluded only from this side; among the classes shown, Phaser names
        // Railgun in its own check, but Polymorph, Provocation and Recall do not.
        return super.m_5975_(other)
                && other != ModEnchantments.OVERLOAD.get()
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.VOLLEY.get()
                && other != ModEnchantments.DOWNPOUR.get()
                && other != ModEnchantments.FISSION.get()
                && other != ModEnchantments.STASIS.get()
                && other != ModEnchantments.APOTASIS.get()
                && other != ModEnchantments.BACKSHOT.get()
                && other != ModEnchantments.RICOCHET.get()
                && other != ModEnchantments.RECALL.get()
                && other != ModEnchantments.SCULKSTEP.get()
                && other != ModEnchantments.SONIC_RUPTURE.get()
                && other != ModEnchantments.SEEKING.get()
                && other != ModEnchantments.THUNDEROUS_RETORT.get()
                && other != ModEnchantments.TORCHSHOT.get()
                && other != ModEnchantments.BACKLASH.get()
                && other != ModEnchantments.LIQUID_LUNG.get()
                && other != ModEnchantments.POLYMORPH.get()
                && other != ModEnchantments.PROVOCATION.get()
                && other != ModEnchantments.SHRIEK.get();
    }

    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    public int m_6183_(int level) {
        // The level is ignored; m_6175_ is likewise fixed at 120, always 20 higher.
        return 100;
    }

    @Override
    public int m_6175_(int level) {
        return 120;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
