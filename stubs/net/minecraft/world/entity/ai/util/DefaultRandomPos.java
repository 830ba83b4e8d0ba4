package net.minecraft.world.entity.ai.util;

/** Stand-in for the host's DefaultRandomPos: skeleton, members follow from the mod's calls. */
public class DefaultRandomPos {
}
