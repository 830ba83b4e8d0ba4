package net.minecraft.world.entity.vehicle;

/** Stand-in for the host's MinecartFurnace: skeleton, members follow from the mod's calls. */
public class MinecartFurnace {
}
