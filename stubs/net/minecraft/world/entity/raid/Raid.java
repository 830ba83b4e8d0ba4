package net.minecraft.world.entity.raid;

/** Stand-in for Minecraft's Raid: a village raid (no raids run in the stand-in). */
public class Raid {
}
