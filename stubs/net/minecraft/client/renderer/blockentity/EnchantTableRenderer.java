package net.minecraft.client.renderer.blockentity;

/** Stand-in for the host's EnchantTableRenderer: skeleton, members follow from the mod's calls. */
public class EnchantTableRenderer {
}
