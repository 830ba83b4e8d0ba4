package net.minecraft.client.model;

/** Stand-in for the host's CreeperModel: skeleton, members follow from the mod's calls. */
public class CreeperModel<T> {
}
