/*
 * Rate-limits named projectile effects per player. The end tick of each key's cooldown is kept in
 * the player's persistent data. An arrow that passes once is flagged, so later checks for the same
 * key on that arrow succeed without restarting the cooldown.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.ProjectileSourceData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public final class ProjectileEffectCooldowns {
    private static final String APPROVED = "enchantaporeum:effect_approved_";
    private static final String END = "enchantaporeum:effect_cooldown_end_";

    private ProjectileEffectCooldowns() {
    }

    public static boolean tryActivate(AbstractArrow arrow, LivingEntity owner, ServerLevel level,
                                      String key, int cooldownTicks, String displayName) {
        // These effects only trigger from directly fired ammunition.
        if ((key.equals("thunderous_retort") || key.equals("wardens_presence"))
                && !ProjectileSourceData.isDirectAmmo(arrow)) {
            return false;
        }

        // Owners that are not players are never rate-limited.
        if (!(owner instanceof Player player)) {
            return true;
        }

        // An arrow approved for this key can trigger again, for example on another hit, without
        // using a new cooldown.
        if (arrow.getPersistentData().m_128471_(APPROVED + key)) {
            return true;
        }

        long now = level.m_46467_();
        long end = player.getPersistentData().m_128454_(END + key);
        if (now < end) {
            return false;
        }

        // The approval, the stored end tick and the display all use the same now + cooldownTicks,
        // so they expire together.
        arrow.getPersistentData().m_128379_(APPROVED + key, true);
        player.getPersistentData().m_128356_(END + key, now + cooldownTicks);
        CooldownDisplayManager.start(player, key, displayName, now, now + cooldownTicks);
        return true;
    }
}
