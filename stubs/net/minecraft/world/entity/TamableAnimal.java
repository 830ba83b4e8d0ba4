package net.minecraft.world.entity;

/** Stand-in for the host's TamableAnimal: skeleton, members follow from the mod's calls. */
public class TamableAnimal {
}
