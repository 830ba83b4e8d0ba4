package net.minecraft.client.gui.components;

/** Stand-in for the host's Button: skeleton, members follow from the mod's calls. */
public class Button {
}
