package net.minecraft.world.item;

/** Stand-in for Minecraft's ComplexItem. */
public class ComplexItem extends Item {
    public ComplexItem(Properties properties) { super(properties); }
}
