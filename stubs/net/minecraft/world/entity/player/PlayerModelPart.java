package net.minecraft.world.entity.player;

/** Stand-in for the host's PlayerModelPart: skeleton, members follow from the mod's calls. */
public class PlayerModelPart {
}
