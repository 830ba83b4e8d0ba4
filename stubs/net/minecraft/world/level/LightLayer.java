package net.minecraft.world.level;

/** Stand-in for Minecraft's LightLayer: sky or block light. */
public enum LightLayer {
    SKY, BLOCK
}
