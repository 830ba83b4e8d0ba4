package net.minecraft.world.level.block.entity;

/** Stand-in for the host's LecternBlockEntity: skeleton, members follow from the mod's calls. */
public class LecternBlockEntity {
}
