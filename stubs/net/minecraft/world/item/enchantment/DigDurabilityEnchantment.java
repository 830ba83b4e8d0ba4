package net.minecraft.world.item.enchantment;

/** Stand-in for the host's DigDurabilityEnchantment: skeleton, members follow from the mod's calls. */
public class DigDurabilityEnchantment {
}
