package net.minecraft.client;

/** Stand-in for the host's Camera: skeleton, members follow from the mod's calls. */
public class Camera {
}
