package net.minecraft.world.level;

/** Stand-in for the host's BlockGetter: skeleton, members follow from the mod's calls. */
public class BlockGetter {
}
