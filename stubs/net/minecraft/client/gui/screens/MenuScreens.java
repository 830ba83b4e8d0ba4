package net.minecraft.client.gui.screens;

/** Stand-in for the host's MenuScreens: skeleton, members follow from the mod's calls. */
public class MenuScreens {
}
