package net.minecraft.world;

/** Stand-in for the host's InteractionHand: skeleton, members follow from the mod's calls. */
public class InteractionHand {
}
