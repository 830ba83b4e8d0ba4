package net.minecraftforge.client.gui.overlay;

/** Stand-in for the host's ForgeGui: skeleton, members follow from the mod's calls. */
public class ForgeGui {
}
