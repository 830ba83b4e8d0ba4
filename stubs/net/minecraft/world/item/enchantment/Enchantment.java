package net.minecraft.world.item.enchantment;

/** Stand-in for the host's Enchantment: skeleton, members follow from the mod's calls. */
public class Enchantment {
}
