package net.minecraft.world.entity.item;

/** Stand-in for the host's PrimedTnt: skeleton, members follow from the mod's calls. */
public class PrimedTnt {
}
