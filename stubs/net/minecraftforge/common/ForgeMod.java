package net.minecraftforge.common;

/** Stand-in for the host's ForgeMod: skeleton, members follow from the mod's calls. */
public class ForgeMod {
}
