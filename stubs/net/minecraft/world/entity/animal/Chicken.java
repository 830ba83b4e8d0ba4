package net.minecraft.world.entity.animal;

/** Stand-in for the host's Chicken: skeleton, members follow from the mod's calls. */
public class Chicken {
}
