package net.minecraft.client.renderer.entity;

/** Stand-in for the host's WitherSkullRenderer: skeleton, members follow from the mod's calls. */
public class WitherSkullRenderer {
}
