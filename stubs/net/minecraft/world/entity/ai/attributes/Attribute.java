package net.minecraft.world.entity.ai.attributes;

/** Stand-in for the host's Attribute: skeleton, members follow from the mod's calls. */
public class Attribute {
}
