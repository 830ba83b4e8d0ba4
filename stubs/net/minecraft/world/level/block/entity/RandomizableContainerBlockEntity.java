package net.minecraft.world.level.block.entity;

/** Stand-in for the host's RandomizableContainerBlockEntity: skeleton, members follow from the mod's calls. */
public class RandomizableContainerBlockEntity {
}
