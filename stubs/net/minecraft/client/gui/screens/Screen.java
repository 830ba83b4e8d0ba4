package net.minecraft.client.gui.screens;

/** Stand-in for the host's Screen: skeleton, members follow from the mod's calls. */
public class Screen {
}
