package net.minecraftforge.client.model.data;

/** Stand-in for the host's ModelData: skeleton, members follow from the mod's calls. */
public class ModelData {
}
