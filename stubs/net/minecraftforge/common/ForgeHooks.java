package net.minecraftforge.common;

/** Stand-in for the host's ForgeHooks: skeleton, members follow from the mod's calls. */
public class ForgeHooks {
}
