package net.minecraft.world.item;

/** Stand-in for Minecraft's LingeringPotionItem. */
public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Properties properties) { super(properties); }
}
