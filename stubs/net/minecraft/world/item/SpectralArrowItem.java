package net.minecraft.world.item;

/** Stand-in for Minecraft's SpectralArrowItem. */
public class SpectralArrowItem extends ArrowItem {
    public SpectralArrowItem(Properties properties) { super(properties); }
}
