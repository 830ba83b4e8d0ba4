package net.minecraft.world.entity.boss.wither;

/** Stand-in for the host's WitherBoss: skeleton, members follow from the mod's calls. */
public class WitherBoss {
}
