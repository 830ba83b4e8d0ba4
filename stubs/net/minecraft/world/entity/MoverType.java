package net.minecraft.world.entity;

/** Stand-in for Minecraft's MoverType: what moved an entity. */
public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
