package net.minecraft.client.color.block;

/** Stand-in for the host's BlockColor: skeleton, members follow from the mod's calls. */
public class BlockColor {
}
