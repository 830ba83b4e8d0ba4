package net.minecraft.client.model.geom;

/** Stand-in for the host's ModelLayers: skeleton, members follow from the mod's calls. */
public class ModelLayers {
}
