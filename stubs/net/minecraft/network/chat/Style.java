package net.minecraft.network.chat;

/** Stand-in for the host's Style: skeleton, members follow from the mod's calls. */
public class Style {
}
