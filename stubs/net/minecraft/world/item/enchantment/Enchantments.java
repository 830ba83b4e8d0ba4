package net.minecraft.world.item.enchantment;

/** Stand-in for the host's Enchantments: skeleton, members follow from the mod's calls. */
public class Enchantments {
}
