package net.minecraft.world.entity.ai.targeting;

/** Stand-in for the host's TargetingConditions: skeleton, members follow from the mod's calls. */
public class TargetingConditions {
}
