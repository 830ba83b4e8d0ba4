package net.minecraft.world;

/** Stand-in for the host's ContainerHelper: skeleton, members follow from the mod's calls. */
public class ContainerHelper {
}
