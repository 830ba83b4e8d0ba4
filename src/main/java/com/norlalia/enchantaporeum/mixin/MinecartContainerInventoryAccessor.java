/*
 * Gives mixin-generated getter and setter access to the itemStacks list of minecart containers, so
 * code outside the class can read that list or put a new list in its place.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractMinecartContainer.class)
public interface MinecartContainerInventoryAccessor {
    @Accessor("itemStacks")
    NonNullList<ItemStack> enchantaporeum$getItemStacks();

    @Accessor("itemStacks")
    void enchantaporeum$setItemStacks(NonNullList<ItemStack> items);
}
