package net.minecraft.world.phys;

/** Stand-in for the host's Vec3: skeleton, members follow from the mod's calls. */
public class Vec3 {
}
