package net.minecraft.tags;

/** Stand-in for the host's DamageTypeTags: skeleton, members follow from the mod's calls. */
public class DamageTypeTags {
}
