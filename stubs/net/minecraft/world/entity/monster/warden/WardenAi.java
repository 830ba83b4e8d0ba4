package net.minecraft.world.entity.monster.warden;

/** Stand-in for the host's WardenAi: skeleton, members follow from the mod's calls. */
public class WardenAi {
}
