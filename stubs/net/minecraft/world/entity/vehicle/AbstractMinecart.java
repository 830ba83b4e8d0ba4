package net.minecraft.world.entity.vehicle;

/** Stand-in for the host's AbstractMinecart: skeleton, members follow from the mod's calls. */
public class AbstractMinecart {
}
