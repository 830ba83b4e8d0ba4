package net.minecraft.core;

/** Stand-in for the host's SectionPos: skeleton, members follow from the mod's calls. */
public class SectionPos {
}
