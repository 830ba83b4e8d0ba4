package net.minecraft.world.entity.boss.enderdragon;

/** Stand-in for the host's EnderDragon: skeleton, members follow from the mod's calls. */
public class EnderDragon {
}
