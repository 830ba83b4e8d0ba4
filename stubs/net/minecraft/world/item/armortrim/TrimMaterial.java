package net.minecraft.world.item.armortrim;

/** Stand-in for the host's TrimMaterial: skeleton, members follow from the mod's calls. */
public class TrimMaterial {
}
