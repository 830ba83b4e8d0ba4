package net.minecraft.network.syncher;

/** Stand-in for the host's EntityDataAccessor: skeleton, members follow from the mod's calls. */
public class EntityDataAccessor<T> {
}
