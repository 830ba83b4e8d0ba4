package net.minecraft.world.item;

/** Stand-in for Minecraft's NameTagItem. */
public class NameTagItem extends Item {
    public NameTagItem(Properties properties) { super(properties); }
}
