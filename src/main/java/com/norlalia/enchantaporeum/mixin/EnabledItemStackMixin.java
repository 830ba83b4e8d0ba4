/*
 * Declares getEnchantmentLevel and getAllEnchantments on ItemStack in forms that respect Config. A
 * disabled enchantment reads as level 0, and the whole map passes through
 * EnchantmentEnablement.active. Both still ask the item from m_41720_ for the raw values.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ItemStack.class)
public abstract class EnabledItemStackMixin {

    @Shadow
    public abstract Item m_41720_();

    public int getEnchantmentLevel(Enchantment enchantment) {
        return Config.isEnabled(enchantment) ? this.m_41720_().getEnchantmentLevel((ItemStack) (Object) this, enchantment) : 0;
    }

    public Map<Enchantment, Integer> getAllEnchantments() {
        return EnchantmentEnablement.active(this.m_41720_().getAllEnchantments((ItemStack) (Object) this));
    }
}
