package net.minecraft.world.entity.decoration;

/** Stand-in for the host's ArmorStand: skeleton, members follow from the mod's calls. */
public class ArmorStand {
}
