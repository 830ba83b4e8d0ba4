package net.minecraft.world.effect;

/** Stand-in for Minecraft's InstantenousMobEffect: an effect that acts once. */
public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) {
        super(category, color);
        this.instant = true;
    }
}
