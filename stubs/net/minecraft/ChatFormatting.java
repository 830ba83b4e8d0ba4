package net.minecraft;

/** Stand-in for the host's ChatFormatting: skeleton, members follow from the mod's calls. */
public class ChatFormatting {
}
