package com.mojang.blaze3d.vertex;

/** Stand-in for the host's VertexConsumer: skeleton, members follow from the mod's calls. */
public class VertexConsumer {
}
