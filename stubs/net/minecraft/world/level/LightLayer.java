package net.minecraft.world.level;

/** Stand-in for the host's LightLayer: skeleton, members follow from the mod's calls. */
public class LightLayer {
}
