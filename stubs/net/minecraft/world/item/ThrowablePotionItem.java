package net.minecraft.world.item;

/** Stand-in for Minecraft's ThrowablePotionItem. */
public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Properties properties) { super(properties); }
}
