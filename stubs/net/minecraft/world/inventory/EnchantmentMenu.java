package net.minecraft.world.inventory;

/** Stand-in for the host's EnchantmentMenu: skeleton, members follow from the mod's calls. */
public class EnchantmentMenu {
}
