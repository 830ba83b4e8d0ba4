package net.minecraft.world.level.levelgen.structure;

/** Stand-in for the host's Structure: skeleton, members follow from the mod's calls. */
public class Structure {
}
