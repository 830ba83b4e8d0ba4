package net.minecraft.world.entity.schedule;

/** Stand-in for the host's Activity: skeleton, members follow from the mod's calls. */
public class Activity {
}
