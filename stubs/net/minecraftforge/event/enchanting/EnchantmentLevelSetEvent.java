package net.minecraftforge.event.enchanting;

/** Stand-in for the host's EnchantmentLevelSetEvent: skeleton, members follow from the mod's calls. */
public class EnchantmentLevelSetEvent {
}
