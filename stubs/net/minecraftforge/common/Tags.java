package net.minecraftforge.common;

/** Stand-in for the host's Tags: skeleton, members follow from the mod's calls. */
public class Tags {
}
