package net.minecraft.world.entity.animal.goat;

/** Stand-in for the host's Goat: skeleton, members follow from the mod's calls. */
public class Goat {
}
