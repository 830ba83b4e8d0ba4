package net.minecraft.world.level.block.entity;

/** Stand-in for the host's HopperBlockEntity: skeleton, members follow from the mod's calls. */
public class HopperBlockEntity {
}
