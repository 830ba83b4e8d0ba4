package net.minecraft.resources;

/** Stand-in for the host's ResourceLocation: skeleton, members follow from the mod's calls. */
public class ResourceLocation {
}
