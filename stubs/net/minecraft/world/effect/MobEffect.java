/*
 * Hunger and saturation do nothing here, unlike Minecraft, where they add exhaustion and restore
 * food for players.
 */
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's MobEffect: category, colour, and the plain per-tick/instant work of the vanilla health effects. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;
    boolean instant;
    String kind = "";

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return instant; }
    public String m_19481_() {
        if (descriptionId == null) {
            net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    /** Whether the effect acts on this tick, given remaining duration and amplifier. */
    public boolean m_6584_(int duration, int amplifier) {
        int interval = switch (kind) { case "regeneration" -> 50; case "poison" -> 25; case "wither" -> 40; default -> 0; };
        if (interval == 0) return instant && duration >= 1;
        int k = interval >> amplifier;
        return k <= 0 || duration % k == 0;
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        switch (kind) {
            case "regeneration" -> { if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F); }
            case "poison" -> { if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F); }
            case "wither" -> entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
            case "instant_health", "instant_damage" -> m_19461_(null, null, entity, amplifier, 1.0D);
            default -> { }
        }
    }

    /**
     * Nothing is inverted for undead here, while in Minecraft instant health hurts undead and
     * instant damage heals them.
     */
    public void m_19461_(@Nullable Entity source, @Nullable Entity indirect, LivingEntity target, int amplifier, double strength) {
        if (kind.equals("instant_health")) target.m_5634_((float) Math.max(4 << amplifier, 0) * (float) strength);
        else if (kind.equals("instant_damage")) {
            float amount = (float) ((6 << amplifier) * strength);
            target.m_6469_(source == null ? target.m_269291_().m_269425_() : target.m_269291_().m_269104_(source, indirect), amount);
        }
    }
}
