package net.minecraftforge.registries;

/** Stand-in for the host's ForgeRegistries: skeleton, members follow from the mod's calls. */
public class ForgeRegistries {
}
