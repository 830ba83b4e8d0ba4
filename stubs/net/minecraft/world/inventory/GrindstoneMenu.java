package net.minecraft.world.inventory;

/** Stand-in for the host's GrindstoneMenu: skeleton, members follow from the mod's calls. */
public class GrindstoneMenu {
}
