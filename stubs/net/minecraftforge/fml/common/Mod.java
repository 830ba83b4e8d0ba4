package net.minecraftforge.fml.common;

/** Stand-in for the host's Mod: skeleton, members follow from the mod's calls. */
public @interface Mod {
}
