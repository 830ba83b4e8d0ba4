package net.minecraft.world.item;

/** Stand-in for Minecraft's Vanishable: items that may take Curse of Vanishing. */
public interface Vanishable {
}
