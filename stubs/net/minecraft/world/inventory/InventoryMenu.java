package net.minecraft.world.inventory;

/** Stand-in for the host's InventoryMenu: skeleton, members follow from the mod's calls. */
public class InventoryMenu {
}
