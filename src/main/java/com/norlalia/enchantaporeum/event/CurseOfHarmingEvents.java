/*
 * Applies a curse that sometimes hurts a player for 2 damage when they break a block or land a hit
 * with a cursed item. Both handlers run at lowest priority and return early if the curse is
 * disabled in config, if the event was canceled, or if it fired on the client side. Each handler
 * works out which item caused the action and passes it to tryProc. tryProc checks the enchantment
 * level, a 12-tick lockout kept in the player's persistent data and a 14% roll, then hurts the
 * player and plays particles and a sound. A projectile gets its roll only once, tracked by a flag
 * in the projectile's own persistent data.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfHarmingEvents {
    /**
     * Holds the game time of the player's last proc; tryProc reads it for the lockout and writes
     * it on each proc.
     */
    private static final String LAST_PROC = "enchantaporeum:curse_of_harming_last_proc";
    /**
     * Set on a projectile the first time it hits, whether or not that roll procs.
     */
    private static final String PROJECTILE_ROLLED = "enchantaporeum:curse_of_harming_rolled";
    /**
     * Compared against a random float in [0, 1), so about 14% of eligible actions proc.
     */
    private static final float PROC_CHANCE = 0.14F;
    private static final float SELF_DAMAGE = 2.0F;
    /**
     * For example, after a proc at tick 1000, nothing can proc again until tick 1012.
     */
    private static final int PROC_LOCKOUT_TICKS = 12;

    private CurseOfHarmingEvents() {
    }

    /**
     * Lowest priority lets other handlers cancel the break first, so the canceled check below sees
     * their decision.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterBlockBroken(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("curse_of_harming")) {
            return;
        }

        Player player = event.getPlayer();
        if (event.isCanceled() || player.m_9236_().f_46443_) {
            return;
        }

        // The main-hand stack is taken as the tool that broke the block.
        tryProc(player, player.m_21205_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterSuccessfulHit(LivingHurtEvent event) {
        if (!Config.isEnabled("curse_of_harming")) {
            return;
        }

        // Canceled hits and hits for zero or less damage do not count as successful.
        if (event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().f_46443_) {
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        // Only hits caused by a player on some other entity can trigger the curse.
        if (!(attacker instanceof Player player) || player == event.getEntity()) {
            return;
        }

        // The direct entity is the player itself, so this is a melee hit with the main-hand item.
        if (direct == player) {
            tryProc(player, player.m_21205_());
            return;
        }

        // Each projectile only gets one roll, even if it hits several times
        if (direct instanceof AbstractArrow projectile
                && !projectile.getPersistentData().m_128471_(PROJECTILE_ROLLED)) {
            // The flag is set before rolling, so a failed roll still uses up the projectile's one
            // chance.
            projectile.getPersistentData().m_128379_(PROJECTILE_ROLLED, true);
            // Tridents and other arrows use different families when ProjectileSourceData.weapon
            // looks up the stack that fired the projectile.
            ProjectileSourceData.Family family = projectile instanceof ThrownTrident
                    ? ProjectileSourceData.Family.TRIDENT
                    : ProjectileSourceData.Family.BOW_LIKE;
            tryProc(player, ProjectileSourceData.weapon(projectile, player, family));
        }
    }

    private static void tryProc(Player player, ItemStack used) {
        // An empty stack or an item without the curse never procs.
        if (used.m_41619_() || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CURSE_OF_HARMING.get(), used) <= 0) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        long last = player.getPersistentData().m_128454_(LAST_PROC);
        // A stored value of 0 is read as never procced, because a missing key reads as 0.
        if (last > 0L && now - last < PROC_LOCKOUT_TICKS) {
            return;
        }
        if (player.m_217043_().m_188501_() >= PROC_CHANCE) {
            return;
        }

        // The proc time is saved and the curse is passed to EnchantmentDeathMessages before the
        // damage is dealt.
        player.getPersistentData().m_128356_(LAST_PROC, now);
        EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_HARMING.get());
        player.m_6469_(player.m_269291_().m_269425_(), SELF_DAMAGE);

        if (player.m_9236_() instanceof ServerLevel level) {
            // Sends seven particles at 65% of the player's height, then five more at 55%, with
            // small spreads.
            level.m_8767_(ParticleTypes.f_123798_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.65D, player.m_20189_(),
                    7, 0.30D, 0.35D, 0.30D, 0.08D);
            level.m_8767_(ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55D, player.m_20189_(),
                    5, 0.22D, 0.30D, 0.22D, 0.025D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12557_,
                    SoundSource.PLAYERS, 0.32F, 1.55F);
        }
    }
}
