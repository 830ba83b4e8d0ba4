package net.minecraft.world.entity.npc;

/** Stand-in for the host's AbstractVillager: skeleton, members follow from the mod's calls. */
public class AbstractVillager {
}
