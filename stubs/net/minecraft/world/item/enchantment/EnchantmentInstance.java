package net.minecraft.world.item.enchantment;

/** Stand-in for the host's EnchantmentInstance: skeleton, members follow from the mod's calls. */
public class EnchantmentInstance {
}
