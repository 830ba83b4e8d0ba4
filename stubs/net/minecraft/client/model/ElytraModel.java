package net.minecraft.client.model;

/** Stand-in for the host's ElytraModel: skeleton, members follow from the mod's calls. */
public class ElytraModel<T> {
}
