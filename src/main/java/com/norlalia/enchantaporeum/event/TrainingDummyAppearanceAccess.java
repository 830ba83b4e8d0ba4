/*
 * Getter and setter for the item stack used as a training dummy's appearance.
 */
package com.norlalia.enchantaporeum.event;

import net.minecraft.world.item.ItemStack;

public interface TrainingDummyAppearanceAccess {
    ItemStack enchantaporeum$getDummyAppearance();

    void enchantaporeum$setDummyAppearance(ItemStack appearance);
}
