package net.minecraft.commands.arguments;

/** Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (feet or eyes) is used. */
public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES
    }
}
