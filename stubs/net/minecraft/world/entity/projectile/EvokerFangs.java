package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's EvokerFangs: fangs that snap after a warmup, credited to their owner. */
public class EvokerFangs extends Entity {
    private int warmupDelayTicks, lifeTicks = 22;
    @Nullable private LivingEntity owner;

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmup, @Nullable LivingEntity owner) {
        this(EntityType.f_20569_, level);
        this.warmupDelayTicks = warmup;
        this.owner = owner;
        m_146922_((float) Math.toDegrees(yRot));
        m_6034_(x, y, z);
    }

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) { super(type, level); }

    @Nullable public LivingEntity m_19749_() { return owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // The fangs only count down and disappear; unlike Minecraft, they never bite entities when
        // the warmup ends.
        if (--warmupDelayTicks < 0 && --lifeTicks < 0) m_146870_();
    }
}
