package net.minecraft.network.chat;

/** Stand-in for the host's TextColor: skeleton, members follow from the mod's calls. */
public class TextColor {
}
