package net.minecraft.world.level.block.state;

/** Stand-in for the host's BlockState: skeleton, members follow from the mod's calls. */
public class BlockState {
}
