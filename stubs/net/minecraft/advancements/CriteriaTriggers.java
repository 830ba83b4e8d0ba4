package net.minecraft.advancements;

/** Stand-in for the host's CriteriaTriggers: skeleton, members follow from the mod's calls. */
public class CriteriaTriggers {
}
