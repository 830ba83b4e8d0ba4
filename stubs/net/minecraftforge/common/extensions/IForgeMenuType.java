package net.minecraftforge.common.extensions;

/** Stand-in for the host's IForgeMenuType: skeleton, members follow from the mod's calls. */
public class IForgeMenuType {
}
