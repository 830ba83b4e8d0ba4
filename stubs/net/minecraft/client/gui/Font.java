package net.minecraft.client.gui;

/** Stand-in for the host's Font: skeleton, members follow from the mod's calls. */
public class Font {
}
