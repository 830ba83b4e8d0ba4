package net.minecraft.world.entity;

/** Stand-in for the host's EntityType: skeleton, members follow from the mod's calls. */
public class EntityType<T> {
}
