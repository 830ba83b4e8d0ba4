package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's TargetingConditions: range, combat/non-combat and a selector for picking targets. */
public class TargetingConditions {
    private final boolean combat;
    private double range = -1.0D;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }
    public static TargetingConditions m_148353_() { return new TargetingConditions(false); }
    public TargetingConditions m_26883_(double range) { this.range = range; return this; }
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    /** test: whether source may target target under these conditions. */
    public boolean m_26885_(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (source == null) return !combat || !target.m_20147_();
        if (combat && (!source.m_6779_(target) || source.m_7307_(target))) return false;
        // No line-of-sight check here, and the range is used as given; Minecraft scales it by
        // visibility and never lets it fall below 2.
        return range <= 0.0D || source.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) <= range * range;
    }
}
