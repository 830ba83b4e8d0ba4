package net.minecraft.world.inventory;

/** Stand-in for the host's MenuType: skeleton, members follow from the mod's calls. */
public class MenuType<T> {
}
