package net.minecraft.world.level.chunk;

/** Stand-in for the host's LevelChunk: skeleton, members follow from the mod's calls. */
public class LevelChunk {
}
