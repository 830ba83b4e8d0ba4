package net.minecraft.world.entity.vehicle;

/** Stand-in for the host's ChestBoat: skeleton, members follow from the mod's calls. */
public class ChestBoat {
}
