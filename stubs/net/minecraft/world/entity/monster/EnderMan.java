package net.minecraft.world.entity.monster;

/** Stand-in for the host's EnderMan: skeleton, members follow from the mod's calls. */
public class EnderMan {
}
