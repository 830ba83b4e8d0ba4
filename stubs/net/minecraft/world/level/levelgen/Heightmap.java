package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's Heightmap: the kinds of height the level can be asked for. */
public class Heightmap {
    public enum Types { WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
