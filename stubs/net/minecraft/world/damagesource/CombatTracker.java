package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's CombatTracker: remembers the mob's last damage and builds its death message from it. */
public class CombatTracker {
    private final LivingEntity f_19277_;
    @Nullable private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) { this.f_19277_ = mob; }

    public void m_289194_(DamageSource source, float damage) { lastSource = source; }

    /** getDeathMessage: "death.attack.<msgId>" with the victim's name, ".player" and the killer's name when there is one. */
    public Component m_19293_() {
        if (lastSource == null) return Component.m_237110_("death.attack.generic", f_19277_.m_5446_());
        String key = "death.attack." + lastSource.m_19385_();
        Entity killer = lastSource.m_7639_();
        if (killer == null || killer == f_19277_) return Component.m_237110_(key, f_19277_.m_5446_());
        // Minecraft gives an attacker the plain key; ".player" is only for kill credit.
        return Component.m_237110_(key + ".player", f_19277_.m_5446_(), killer.m_5446_());
    }
}
