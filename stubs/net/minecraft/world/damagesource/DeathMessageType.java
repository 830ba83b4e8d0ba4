package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's DeathMessageType: how a damage type's death message is built. */
public enum DeathMessageType {
    DEFAULT, FALL_VARIANTS, INTENTIONAL_GAME_DESIGN
}
