package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Potions: the effect-less base potions, registered as minecraft:<name>. */
public final class Potions {
    /**
     * Only the five effect-less base potions exist here; the game also registers the potions that
     * carry effects.
     */
    public static final Potion f_43598_ = reg("empty", new Potion());
    public static final Potion f_43599_ = reg("water", new Potion());
    public static final Potion f_43600_ = reg("mundane", new Potion());
    public static final Potion f_43601_ = reg("thick", new Potion());
    public static final Potion f_43602_ = reg("awkward", new Potion());

    private Potions() {}

    private static Potion reg(String name, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
