package net.minecraftforge.client.gui.overlay;

/** Stand-in for the host's VanillaGuiOverlay: skeleton, members follow from the mod's calls. */
public class VanillaGuiOverlay {
}
