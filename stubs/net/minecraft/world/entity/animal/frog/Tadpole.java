package net.minecraft.world.entity.animal.frog;

/** Stand-in for the host's Tadpole: skeleton, members follow from the mod's calls. */
public class Tadpole {
}
