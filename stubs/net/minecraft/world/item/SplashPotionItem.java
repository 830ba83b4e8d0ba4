package net.minecraft.world.item;

/** Stand-in for Minecraft's SplashPotionItem. */
public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Properties properties) { super(properties); }
}
