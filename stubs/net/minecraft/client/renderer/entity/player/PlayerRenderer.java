package net.minecraft.client.renderer.entity.player;

/** Stand-in for the host's PlayerRenderer: skeleton, members follow from the mod's calls. */
public class PlayerRenderer {
}
