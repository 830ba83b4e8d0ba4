package net.minecraft.core.registries;

/** Stand-in for the host's Registries: skeleton, members follow from the mod's calls. */
public class Registries {
}
