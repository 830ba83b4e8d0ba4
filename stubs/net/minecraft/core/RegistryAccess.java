package net.minecraft.core;

/** Stand-in for the host's RegistryAccess: skeleton, members follow from the mod's calls. */
public class RegistryAccess {
}
