package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's TrimMaterial: the material of an armour trim (asset name, ingredient, model index). */
public record TrimMaterial(String f_265937_, Holder<Item> f_265970_, float f_265933_) {
}
