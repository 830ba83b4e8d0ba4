package com.mojang.blaze3d.systems;

/** Stand-in for the host's RenderSystem: skeleton, members follow from the mod's calls. */
public class RenderSystem {
}
