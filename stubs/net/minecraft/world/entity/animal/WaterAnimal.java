package net.minecraft.world.entity.animal;

/** Stand-in for the host's WaterAnimal: skeleton, members follow from the mod's calls. */
public class WaterAnimal {
}
