package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's Structure: a kind of generated structure; nothing is generated. */
public abstract class Structure {
}
