package net.minecraft.world.item;

/** Stand-in for Minecraft's SaddleItem. */
public class SaddleItem extends Item {
    public SaddleItem(Properties properties) { super(properties); }
}
