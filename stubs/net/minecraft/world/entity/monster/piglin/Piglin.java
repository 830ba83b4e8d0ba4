package net.minecraft.world.entity.monster.piglin;

/** Stand-in for the host's Piglin: skeleton, members follow from the mod's calls. */
public class Piglin {
}
