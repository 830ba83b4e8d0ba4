/*
 * Exposes a ChestBoat's itemStacks list through a getter and a setter; the getter returns the
 * field's own list, and the setter swaps the whole list reference instead of editing its contents.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChestBoat.class)
public interface ChestBoatInventoryAccessor {
    @Accessor("itemStacks")
    NonNullList<ItemStack> enchantaporeum$getItemStacks();

    @Accessor("itemStacks")
    void enchantaporeum$setItemStacks(NonNullList<ItemStack> itemStacks);
}
