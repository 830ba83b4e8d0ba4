package net.minecraft.world.level.block.entity;

/** Stand-in for the host's CampfireBlockEntity: skeleton, members follow from the mod's calls. */
public class CampfireBlockEntity {
}
