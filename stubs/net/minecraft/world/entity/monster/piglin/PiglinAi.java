package net.minecraft.world.entity.monster.piglin;

/** Stand-in for Minecraft's PiglinAi: the piglin's brain logic; AI does nothing. */
public class PiglinAi {
}
