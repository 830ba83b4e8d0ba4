package net.minecraft.client.gui.screens.inventory;

/** Stand-in for the host's AbstractContainerScreen: skeleton, members follow from the mod's calls. */
public class AbstractContainerScreen<T> {
}
