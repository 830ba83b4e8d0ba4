package net.minecraft.client.model;

/** Stand-in for the host's EntityModel: skeleton, members follow from the mod's calls. */
public class EntityModel<T> {
}
