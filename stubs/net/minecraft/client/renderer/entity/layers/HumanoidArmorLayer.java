package net.minecraft.client.renderer.entity.layers;

/** Stand-in for the host's HumanoidArmorLayer: skeleton, members follow from the mod's calls. */
public class HumanoidArmorLayer<T0, T1, T2> {
}
