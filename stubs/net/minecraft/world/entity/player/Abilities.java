package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities: a player's invulnerable/flying/may-fly/instant-build/may-build flags. */
public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_;
    public boolean f_35938_ = true;
}
