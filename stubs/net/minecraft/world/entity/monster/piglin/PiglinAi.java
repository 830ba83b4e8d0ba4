package net.minecraft.world.entity.monster.piglin;

/** Stand-in for the host's PiglinAi: skeleton, members follow from the mod's calls. */
public class PiglinAi {
}
