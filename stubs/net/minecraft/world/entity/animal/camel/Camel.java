package net.minecraft.world.entity.animal.camel;

/** Stand-in for the host's Camel: skeleton, members follow from the mod's calls. */
public class Camel {
}
