package net.minecraft.world.item;

/** Stand-in for Minecraft's CompassItem. */
public class CompassItem extends Item implements Vanishable {
    public CompassItem(Properties properties) { super(properties); }
}
