package net.minecraft.world.inventory;

/** Stand-in for the host's ClickAction: skeleton, members follow from the mod's calls. */
public class ClickAction {
}
