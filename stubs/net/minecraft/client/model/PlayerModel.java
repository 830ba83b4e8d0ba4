package net.minecraft.client.model;

/** Stand-in for the host's PlayerModel: skeleton, members follow from the mod's calls. */
public class PlayerModel<T> {
}
