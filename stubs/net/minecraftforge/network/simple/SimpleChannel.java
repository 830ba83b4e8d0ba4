package net.minecraftforge.network.simple;

/** Stand-in for the host's SimpleChannel: skeleton, members follow from the mod's calls. */
public class SimpleChannel {
}
