/*
 * Declares a three-level bow enchantment for whatever WeaponCompatibility.isBowLike accepts. It is
 * excluded from FROSTBITE, VIPER and GAMBLERS_BLIGHT on top of the superclass rule.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class WitheringEnchantment extends Enchantment
{
    public WitheringEnchantment()
    {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack)
    {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other)
    {
        // ViperEnchantment excludes WITHERING in turn, so this exclusion is symmetric; FROSTBITE
        // and GAMBLERS_BLIGHT appear in both lists.
        return super.m_5975_(other) && other != ModEnchantments.FROSTBITE.get() && other != ModEnchantments.VIPER.get() && other != ModEnchantments.GAMBLERS_BLIGHT.get();
    }

    @Override
    public int m_6183_(int modifier)
    {
        // 18 at level 1, then 12 more per level: level 3 gives 42, and m_6175_ adds 15 for 57.
        return 18 + (modifier - 1) * 12;
    }

    @Override
    public int m_6175_(int modifier) {
        return this.m_6183_(modifier) + 15;
    }
    
    @Override
    public int m_6586_() {
        return 3; 
    }
}
