package net.minecraft.world.entity.monster.hoglin;

/** Stand-in for the host's Hoglin: skeleton, members follow from the mod's calls. */
public class Hoglin {
}
