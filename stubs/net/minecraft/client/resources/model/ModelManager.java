package net.minecraft.client.resources.model;

/** Stand-in for Minecraft's ModelManager: the baked block and item models; none are baked here. */
public class ModelManager {
}
