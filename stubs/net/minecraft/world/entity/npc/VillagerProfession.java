package net.minecraft.world.entity.npc;

/** Stand-in for the host's VillagerProfession: skeleton, members follow from the mod's calls. */
public class VillagerProfession {
}
