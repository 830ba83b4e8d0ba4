package net.minecraft.world;

/** Stand-in for the host's InteractionResult: skeleton, members follow from the mod's calls. */
public class InteractionResult {
}
