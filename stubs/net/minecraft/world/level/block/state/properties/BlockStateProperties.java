package net.minecraft.world.level.block.state.properties;

/** Stand-in for the host's BlockStateProperties: skeleton, members follow from the mod's calls. */
public class BlockStateProperties {
}
