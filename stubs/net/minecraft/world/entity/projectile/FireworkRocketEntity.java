package net.minecraft.world.entity.projectile;

/** Stand-in for the host's FireworkRocketEntity: skeleton, members follow from the mod's calls. */
public class FireworkRocketEntity {
}
