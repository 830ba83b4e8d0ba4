package net.minecraft.world.entity.animal.axolotl;

/** Stand-in for the host's Axolotl: skeleton, members follow from the mod's calls. */
public class Axolotl {
}
