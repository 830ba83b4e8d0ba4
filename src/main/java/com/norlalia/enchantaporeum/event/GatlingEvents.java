/*
 * Turns a Gatling-enchanted crossbow into a short burst weapon. Each shot fired inside a time
 * window queues an automatic reload one tick later, until the level's shot count is spent or the
 * window closes. A recovery period then blocks new bursts. onCrossbowFired opens or advances a
 * burst and queues a PendingReload, and the server tick loads ammo for due reloads and expires
 * stale bursts. Three static maps keyed by player UUID hold the live burst, the single queued
 * reload and the recovery end time. finishBurst and startRecovery clear the first two and fill the
 * third, and logout and server stop wipe all three.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GatlingEvents {
    /**
     * These tables are indexed by the clamped level 1–3, and index 0 is never used as a real
     * level. For example, level 2 allows 4 shots within 40 ticks, followed by 200 ticks of
     * recovery.
     */
    private static final int[] TOTAL_SHOTS = {0, 3, 4, 5};
    private static final int[] BURST_WINDOWS = {0, 32, 40, 48};
    private static final int[] RECOVERY_TICKS = {0, 160, 200, 240};
    private static final Map<UUID, Burst> BURSTS = new HashMap<>();
    /**
     * Holds at most one queued reload per player, and a later put replaces an earlier one.
     */
    private static final Map<UUID, PendingReload> PENDING = new HashMap<>();
    private static final Map<UUID, Long> RECOVERY_END = new HashMap<>();

    private GatlingEvents() {
    }

    /**
     * Runs after any higher-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCrossbowFired(ArrowLooseEvent event) {
        if (!Config.isEnabled("gatling")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack weapon = event.getBow();
        int level = level(weapon);
        if (level <= 0 || !WeaponCompatibility.isCrossbow(weapon)) return;

        long now = player.m_9236_().m_46467_();
        Burst burst = BURSTS.get(player.m_20148_());
        // A new burst starts when none exists, when the player fired a different stack object
        // (compared by identity, not equality), or when the window has passed. The old burst is
        // finished first, so its recovery is recorded before the recovery check below.
        if (burst == null || burst.weapon != weapon || now > burst.endTime) {
            if (burst != null) finishBurst(player, burst.level, now);
            if (now < RECOVERY_END.getOrDefault(player.m_20148_(), 0L)) return;
            // The first shot counts toward the total, so the burst carries TOTAL_SHOTS minus one
            // reloads. At level 1 that is 2 reloads in a 32-tick window.
            burst = new Burst(player, weapon, level, TOTAL_SHOTS[level] - 1, now + BURST_WINDOWS[level]);
            BURSTS.put(player.m_20148_(), burst);
        }
        // Level 2 trace: shots one to three take reloads from 3 down to 0, and each queues a
        // reload. The fourth shot still fires, but it finds 0 and ends the burst into recovery.
        if (burst.reloadsRemaining <= 0) {
            finishBurst(player, burst.level, now);
            return;
        }
        burst.reloadsRemaining--;
        // Nothing is loaded here; the tick handler performs the reload once the game time reaches
        // now plus one.
        PENDING.put(player.m_20148_(), new PendingReload(player, weapon, now + 1));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("gatling")) return;
        // Only the END phase is used, so each due reload is handled once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (Iterator<Map.Entry<UUID, PendingReload>> it = PENDING.entrySet().iterator(); it.hasNext(); ) {
            PendingReload reload = it.next().getValue();
            long now = reload.player.m_9236_().m_46467_();
            if (now < reload.reloadTime) continue;
            // The entry is removed through the iterator before finishBurst can run, so
            // finishBurst's own PENDING.remove finds nothing and leaves this iteration intact.
            it.remove();
            Burst burst = BURSTS.get(reload.player.m_20148_());
            // Any failed condition ends the burst: an expired window, a weapon in neither hand, a
            // crossbow that is already charged, or no arrow to load. loadArrow is tested last, so
            // ammo is only spent once every other check has passed.
            if (burst == null || now > burst.endTime || !isHeld(reload.player, reload.weapon)
                    || CrossbowItem.m_40932_(reload.weapon) || !loadArrow(reload.player, reload.weapon)) {
                if (burst != null) finishBurst(reload.player, burst.level, now);
                continue;
            }
            ServerLevel level = reload.player.m_284548_();
            level.m_8767_(ParticleTypes.f_123797_, reload.player.m_20185_(), reload.player.m_20188_() - 0.28,
                    reload.player.m_20189_(), 5, 0.18, 0.08, 0.18, 0.015);
            // Pitch rises with level: 1.60 at level 1, 1.65 at level 2 and 1.70 at level 3.
            level.m_5594_(null, reload.player.m_20183_(), SoundEvents.f_11841_,
                    SoundSource.PLAYERS, 0.55F, 1.55F + burst.level * 0.05F);
        }
        for (Iterator<Map.Entry<UUID, Burst>> it = BURSTS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Burst> entry = it.next();
            Burst burst = entry.getValue();
            // An emptied weapon stack drops the burst without starting recovery.
            if (burst.weapon.m_41619_()) { it.remove(); continue; }
            ServerPlayer player = burst.player();
            // Closes bursts that expire with no further shot, discarding any queued reload and
            // starting recovery.
            if (player != null && player.m_9236_().m_46467_() > burst.endTime) {
                it.remove();
                PENDING.remove(entry.getKey());
                startRecovery(player, burst.level, player.m_9236_().m_46467_());
            }
        }
    }

    /**
     * Finds one arrow, stores a single-item copy of it as the only entry of the crossbow's
     * ChargedProjectiles list, and marks the crossbow charged. Returns false only when a player
     * without instant-build ability has no arrow stack.
     */
    private static boolean loadArrow(ServerPlayer player, ItemStack weapon) {
        ItemStack ammo = ItemStack.f_41583_;
        // Players with instant-build ability get a fresh plain arrow, and nothing is consumed.
        if (!player.m_150110_().f_35937_) {
            ItemStack offhand = player.m_21206_();
            // The offhand is its own inventory slot, not part of the main item list, so it is searched first.
            if (!offhand.m_41619_() && offhand.m_41720_() instanceof ArrowItem) ammo = offhand;
            // The first ArrowItem stack in the main item list is used, so tipped and spectral
            // arrows qualify too.
            for (ItemStack candidate : player.m_150109_().f_35974_) {
                if (!ammo.m_41619_()) break;
                if (!candidate.m_41619_() && candidate.m_41720_() instanceof ArrowItem) { ammo = candidate; break; }
            }
            if (ammo.m_41619_()) return false;
        } else {
            ammo = new ItemStack(Items.f_42412_);
        }
        // The copy is taken before the source shrinks, so the loaded arrow has a count of one even
        // when the source stack empties.
        ItemStack loaded = ammo.m_255036_(1);
        if (!player.m_150110_().f_35937_) ammo.m_41774_(1);
        CompoundTag projectile = new CompoundTag();
        loaded.m_41739_(projectile);
        ListTag projectiles = new ListTag();
        projectiles.add(projectile);
        weapon.m_41784_().m_128365_("ChargedProjectiles", projectiles);
        CrossbowItem.m_40884_(weapon, true);
        player.m_150109_().m_6596_();
        return true;
    }

    private static boolean isHeld(ServerPlayer player, ItemStack weapon) {
        // Compares by reference, so an identical crossbow swapped into a hand does not count.
        return player.m_21205_() == weapon || player.m_21206_() == weapon;
    }

    private static void finishBurst(ServerPlayer player, int level, long now) {
        BURSTS.remove(player.m_20148_());
        PENDING.remove(player.m_20148_());
        startRecovery(player, level, now);
    }

    private static void startRecovery(ServerPlayer player, int level, long now) {
        // Clamping to 1–3 keeps index 0, whose recovery is 0 ticks, from ever being used.
        int recovery = RECOVERY_TICKS[Mth.m_14045_(level, 1, 3)];
        // The stored end comes from CooldownDisplayManager.readyAt, while the display is given now
        // plus the full recovery. onCrossbowFired refuses new bursts until the stored value is
        // reached.
        long effectiveStart = CooldownDisplayManager.readyAt(player, now, recovery);
        RECOVERY_END.put(player.m_20148_(), effectiveStart);
        CooldownDisplayManager.start(player, "gatling", "Gatling " + level, now, now + recovery);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12011_,
                SoundSource.PLAYERS, 0.35F, 0.7F);
    }

    private static int level(ItemStack stack) {
        // Clamped to 0–3 so the result always indexes the tables; enchantment levels above 3
        // behave as level 3.
        return Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GATLING.get(), stack), 0, 3);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        BURSTS.remove(id);
        PENDING.remove(id);
        RECOVERY_END.remove(id);
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        BURSTS.clear();
        PENDING.clear();
        RECOVERY_END.clear();
    }

    /**
     * Holds one active burst per player. The weapon is kept by reference for the identity checks,
     * and reloadsRemaining is the only field that changes.
     */
    private static final class Burst {
        private final ServerPlayer owner;
        private final ItemStack weapon;
        private final int level;
        private int reloadsRemaining;
        private final long endTime;

        private Burst(ServerPlayer player, ItemStack weapon, int level, int reloads, long endTime) {
            this.owner = player;
            this.weapon = weapon;
            this.level = level;
            this.reloadsRemaining = reloads;
            this.endTime = endTime;
        }

        private ServerPlayer player() {
            return owner;
        }
    }

    /**
     * Represents a reload to perform once the game time reaches reloadTime.
     */
    private record PendingReload(ServerPlayer player, ItemStack weapon, long reloadTime) {}
}
