/*
 * Places a temporary two-column strip of BRIDGE blocks ahead of a player when a shield-based
 * condition turns on, and clears the strip later. playerTick detects when that condition switches
 * from false to true for each player UUID and checks a per-player cooldown. It then calls
 * createBridge, which sets the blocks and records a Bridge with an expiry on the level clock.
 * serverTick removes each Bridge whose expiry has passed. logout and stop drop the per-player
 * maps, and stop also removes every remaining bridge.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DrawbridgeEvents {
    private static final BlockState BRIDGE = Blocks.f_50203_.m_49966_();
    /**
     * Number of forward steps sampled; each step adds at most two cells, so one bridge holds at
     * most 24 blocks.
     */
    private static final int BRIDGE_LENGTH = 12;
    /**
     * Last-seen invoking flag per player UUID, so a bridge is created only on the false-to-true
     * transition.
     */
    private static final Map<UUID, Boolean> WAS_INVOKING = new HashMap<>();
    /**
     * Per-player level-clock value before which a new bridge is refused.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    /**
     * Live bridges from every level; each is checked against its own level's clock on every server
     * tick.
     */
    private static final List<Bridge> BRIDGES = new ArrayList<>();

    private DrawbridgeEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("drawbridge")) return;
        // Only the END phase on levels whose f_46443_ flag is false gets past here, and the
        // ServerLevel cast in createBridge is reached only after this filter.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        ItemStack shield = player.m_21254_() ? player.m_21211_() : ItemStack.f_41583_;
        boolean invoking = player.m_6047_() && WeaponCompatibility.isShield(shield)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.DRAWBRIDGE.get(), shield) > 0;
        boolean previous = WAS_INVOKING.getOrDefault(player.m_20148_(), false);
        // The flag is stored before the cooldown test. A player refused by the cooldown must
        // therefore let the condition drop and raise it again to retry.
        WAS_INVOKING.put(player.m_20148_(), invoking);
        // Only trigger on the tick the player starts sneaking with a raised shield
        if (invoking && !previous) {
            long now = player.m_9236_().m_46467_();
            // A player with no entry is compared against 0.
            if (now < READY_AT.getOrDefault(player.m_20148_(), 0L)) return;
            createBridge((ServerLevel) player.m_9236_(), player);
            // The next allowed time comes from CooldownDisplayManager.readyAt with a span of 400,
            // while the display is started for exactly now to now + 400.
            READY_AT.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, 400L));
            CooldownDisplayManager.start(player, "drawbridge", "Drawbridge", now, now + 400L);
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // While the feature is disabled this returns early, so existing bridges are not timed out
        // until it is enabled again.
        if (!Config.isEnabled("drawbridge")) return;
        if (event.phase != TickEvent.Phase.END) return;
        // Iterator.remove lets expired bridges be dropped while walking the list without a
        // ConcurrentModificationException.
        Iterator<Bridge> iterator = BRIDGES.iterator();
        while (iterator.hasNext()) {
            Bridge bridge = iterator.next();
            if (bridge.level.m_46467_() >= bridge.expires) {
                bridge.remove();
                iterator.remove();
            }
        }
    }

    private static void createBridge(ServerLevel level, Player player) {
        // forward is a unit horizontal direction, and side is that direction turned a quarter turn
        // in the horizontal plane, (-z, 0, x).
        Vec3 forward = horizontalLook(player);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // The whole bridge uses one Y, taken from the block position 0.2 below the player's
        // vertical coordinate.
        int floorY = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2, player.m_20189_()).m_123342_();
        // The LinkedHashSet drops duplicate cells, since neighbouring samples can floor into the
        // same block. It also keeps near-to-far order, which Bridge.remove relies on to pick a
        // middle cell.
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (int length = 1; length <= BRIDGE_LENGTH; length++) {
            for (double width : new double[]{-0.55D, 0.55D}) {
                // Example: a player at x 0.2, z 0.5 looking along +Z gives forward (0,0,1) and
                // side (-1,0,0). At length 1 the samples land at x 0.75 and x -0.35 with z 1.5,
                // which gives cells (0, floorY, 1) and (-1, floorY, 1).
                Vec3 point = player.m_20182_().m_82549_(forward.m_82490_(length)).m_82549_(side.m_82490_(width));
                BlockPos pos = new BlockPos((int) Math.floor(point.f_82479_), floorY, (int) Math.floor(point.f_82481_));
                // Only cells whose current state passes m_60795_ are taken, so the Bridge later
                // tracks only cells this method set.
                if (level.m_8055_(pos).m_60795_()) {
                    positions.add(pos.m_7949_());
                }
            }
        }
        for (BlockPos pos : positions) {
            level.m_7731_(pos, BRIDGE, 3);
            level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.65, pos.m_123343_() + 0.5,
                    4, 0.35D, 0.12D, 0.35D, 0.02D);
        }
        // Positions are copied into a list so remove can index the middle one; the expiry is 160
        // on this level's clock after placement.
        BRIDGES.add(new Bridge(level, new ArrayList<>(positions), level.m_46467_() + 160L));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.45F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Flattens the look vector to the horizontal plane. If the flattened vector's m_82556_ is
     * under 0.001 it falls back to +Z; otherwise it returns m_82541_ of that vector.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    private static final class Bridge {
        private final ServerLevel level;
        private final List<BlockPos> positions;
        private final long expires;

        private Bridge(ServerLevel level, List<BlockPos> positions, long expires) {
            this.level = level;
            this.positions = positions;
            this.expires = expires;
        }

        /**
         * Each recorded cell is cleared with m_7471_ only if its block still matches BRIDGE's
         * block, so anything placed there since is left alone.
         */
        private void remove() {
            for (BlockPos position : positions) {
                if (level.m_8055_(position).m_60713_(BRIDGE.m_60734_())) {
                    level.m_7471_(position, false);
                }
            }
            if (!positions.isEmpty()) {
                // With positions in near-to-far order, the middle index approximates the bridge
                // centre; a 24-cell bridge uses index 12.
                BlockPos center = positions.get(positions.size() / 2);
                level.m_8767_(ParticleTypes.f_123759_, center.m_123341_() + 0.5, center.m_123342_() + 0.6,
                        center.m_123343_() + 0.5, 22, 2.5D, 0.2D, 2.5D, 0.04D);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // After this removal, a rejoining player starts with no edge or cooldown state kept in
        // this class.
        WAS_INVOKING.remove(event.getEntity().m_20148_());
        READY_AT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // When the feature is disabled, bridges and maps are left untouched at shutdown.
        if (!Config.isEnabled("drawbridge")) return;
        // Every tracked bridge has its blocks removed before the list and maps are emptied.
        BRIDGES.forEach(Bridge::remove);
        BRIDGES.clear();
        WAS_INVOKING.clear();
        READY_AT.clear();
    }
}
