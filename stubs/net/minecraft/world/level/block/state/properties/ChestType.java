package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's ChestType: single chest or one half of a double chest. */
public enum ChestType {
    SINGLE, LEFT, RIGHT
}
