package net.minecraft.world.item.alchemy;

/** Stand-in for the host's PotionUtils: skeleton, members follow from the mod's calls. */
public class PotionUtils {
}
