/*
 * Exposes the campfire block entity's items list and its cookingProgress and cookingTime arrays.
 * CampfireLegendaryFishMixin reads all three with one shared index, so position i in each refers
 * to the same slot.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CampfireBlockEntity.class)
public interface CampfireCookingAccessor {
    @Accessor("items")
    NonNullList<ItemStack> enchantaporeum$items();

    @Accessor("cookingProgress")
    int[] enchantaporeum$cookingProgress();

    @Accessor("cookingTime")
    int[] enchantaporeum$cookingTime();
}
