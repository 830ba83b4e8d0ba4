package net.minecraft.world.level.levelgen.structure;

/** Stand-in for the host's BuiltinStructures: skeleton, members follow from the mod's calls. */
public class BuiltinStructures {
}
