package net.minecraft.client.model;

/** Stand-in for the host's HumanoidModel: skeleton, members follow from the mod's calls. */
public class HumanoidModel<T> {
}
