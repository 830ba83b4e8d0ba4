/*
 * Lets a player's trident impact trigger a major effect only while a player-wide cooldown is over.
 * Approval is stored on the trident itself, so later effects from the same throw pass without a
 * fresh check. Each activation extends both a persistent end time on the player and an item
 * cooldown, and reports it to CooldownDisplayManager. Non-player owners are never limited.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.ProjectileSourceData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared major-effect approval plus player-global major-effect cooldown for trident impacts. */
public final class TridentEffectCooldowns {
    private static final String APPROVED = "enchantaporeum:major_effect_approved";
    private static final String END_TIME = "enchantaporeum:trident_effect_cooldown_end";

    private TridentEffectCooldowns() {}

    public static boolean tryActivate(ThrownTrident trident, LivingEntity owner, ServerLevel level, int cooldownTicks, String effectName) {
        if (!(owner instanceof Player player)) {
            return true;
        }

        long now = level.m_46467_();
        ItemStack sourceWeapon = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        // With no source weapon, a fixed fallback item carries the cooldown.
        Item cooldownItem = sourceWeapon.m_41619_() ? Items.f_42713_ : sourceWeapon.m_41720_();
        // An approved trident skips the cooldown check but still extends it, so several effects
        // from one throw all count.
        if (trident.getPersistentData().m_128471_(APPROVED)) {
            extend(player, cooldownItem, now, cooldownTicks, effectName);
            return true;
        }

        // An absent key reads as 0, so a player with no record passes this check.
        long end = player.getPersistentData().m_128454_(END_TIME);
        if (now < end || player.m_36335_().m_41519_(cooldownItem)) {
            return false;
        }

        trident.getPersistentData().m_128379_(APPROVED, true);
        extend(player, cooldownItem, now, cooldownTicks, effectName);
        return true;
    }

    private static void extend(Player player, Item cooldownItem, long now, int cooldownTicks, String effectName) {
        long currentEnd = player.getPersistentData().m_128454_(END_TIME);
        // The end only moves later. Example: current end 1100, now 1000, cooldown 60: newEnd stays
        // 1100 and the item cooldown is 100 ticks.
        long newEnd = Math.max(currentEnd, now + cooldownTicks);
        player.getPersistentData().m_128356_(END_TIME, newEnd);
        player.m_36335_().m_41524_(cooldownItem, (int) Math.max(1, newEnd - now));
        CooldownDisplayManager.start(player, "major_trident", effectName, now, newEnd);
    }
}
