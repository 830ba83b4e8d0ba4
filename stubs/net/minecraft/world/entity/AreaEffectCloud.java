package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AreaEffectCloud: a lingering cloud with radius, duration, effects and owner; it shrinks and expires. */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F, radiusOnUse, radiusPerTick;
    private int duration = 600, waitTime = 20, color = -1;
    @Nullable private ParticleOptions particle;
    @Nullable private LivingEntity owner;
    private Potion potion = Potions.f_43598_;

    public AreaEffectCloud(Level level, double x, double y, double z) { this(EntityType.f_20476_, level); m_6034_(x, y, z); }


    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }
    public float m_19743_() { return radius; }
    public void m_19712_(float radius) { this.radius = radius; }
    public void m_19732_(float v) { radiusOnUse = v; }
    public void m_19738_(float v) { radiusPerTick = v; }
    public void m_19734_(int v) { duration = v; }
    public void m_19740_(int v) { waitTime = v; }
    public void m_19714_(int color) { this.color = color; }
    public void m_19724_(ParticleOptions particle) { this.particle = particle; }
    public void m_19722_(Potion potion) { this.potion = potion; }
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }
    public void m_19718_(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable public LivingEntity m_19749_() { return owner; }

    /**
     * Only expires and shrinks here: unlike Minecraft, the cloud never applies its effects or
     * potion to living entities inside it, so radiusOnUse has no effect.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration) { m_146870_(); return; }
        if (radiusPerTick != 0.0F) { radius += radiusPerTick; if (radius < 0.5F) m_146870_(); }
    }
}
