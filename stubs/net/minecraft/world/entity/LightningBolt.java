package net.minecraft.world.entity;

/** Stand-in for the host's LightningBolt: skeleton, members follow from the mod's calls. */
public class LightningBolt {
}
