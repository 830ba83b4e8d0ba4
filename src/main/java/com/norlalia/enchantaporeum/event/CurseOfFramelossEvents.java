/*
 * While a player carries any stack that hasActiveCurse finds with CURSE_OF_FRAMELOSS, playerTick
 * schedules brief hitches that pin them in place, then gives back their stored momentum. While a
 * hitch is active, block breaks, cancelable interactions and that player's attacks are cancelled.
 * Outside a hitch, a break can instead remove the block briefly into GHOST_BLOCKS, and levelTick
 * puts it back once it is due. NEXT_HITCH holds when the next hitch may start. Every handler
 * except logout and stopped first checks Config.isEnabled.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfFramelossEvents {
    /**
     * Held only in memory, with at most one hitch per player UUID.
     */
    private static final Map<UUID, Hitch> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> NEXT_HITCH = new HashMap<>();
    /**
     * Keyed by dimension and position, so the same coordinates in two dimensions do not collide.
     */
    private static final Map<GhostKey, GhostBlock> GHOST_BLOCKS = new HashMap<>();

    private CurseOfFramelossEvents() {}

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

        UUID id = player.m_20148_();
        long now = player.m_284548_().m_46467_();
        // Losing the curse releases any active hitch and drops the schedule, so a later curse
        // starts a fresh delay.
        if (!player.m_6084_() || player.m_5833_() || !hasActiveCurse(player)) {
            release(player, ACTIVE.remove(id));
            NEXT_HITCH.remove(id);
            return;
        }

        Hitch active = ACTIVE.get(id);
        if (active != null) {
            // While a hitch lasts the player is pinned to the anchor; the stored momentum is restored afterwards.
            if (active.dimension().equals(player.m_9236_().m_46472_()) && now < active.endsAt()) {
                player.m_6021_(active.anchor().f_82479_, active.anchor().f_82480_, active.anchor().f_82481_);
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                player.f_19789_ = Math.max(player.f_19789_, active.fallDistance());
            } else {
                // release applies the momentum only if the player is still in the hitch's
                // dimension; the next hitch comes nextDelay later.
                release(player, active);
                ACTIVE.remove(id);
                NEXT_HITCH.put(id, now + nextDelay(player));
            }
            return;
        }

        // The first cursed tick only schedules, so no hitch starts before 140 has passed.
        long next = NEXT_HITCH.computeIfAbsent(id, ignored -> now + nextDelay(player));
        // When due but m_20159_ or m_5803_ is true, the schedule is kept and the hitch starts on
        // the first tick both are false.
        if (now >= next && !player.m_20159_() && !player.m_5803_()) {
            // If m_188503_ returns 3, the hitch lasts 10, ending at now + 10.
            int duration = 7 + player.m_217043_().m_188503_(10);
            ACTIVE.put(id, new Hitch(player.m_20182_(), player.m_20184_(), player.f_19789_,
                    player.m_9236_().m_46472_(), now + duration));
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        // With no ghost blocks pending, the scan is skipped entirely.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || GHOST_BLOCKS.isEmpty()) return;
        long now = level.m_46467_();

        Iterator<Map.Entry<GhostKey, GhostBlock>> iterator = GHOST_BLOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            GhostKey key = entry.getKey();
            GhostBlock ghost = entry.getValue();
            // Every level's tick scans the same map, so entries for other dimensions or not yet
            // due are skipped.
            if (!key.dimension().equals(level.m_46472_()) || now < ghost.restoreAt()) continue;
            BlockPos pos = key.pos();
            // Entries failing m_7232_ stay for a later tick.
            if (!level.m_7232_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()))) continue;
            restoreGhost(level, pos, ghost);
            // The entry is removed even when restoreGhost found the spot filled and placed
            // nothing, so that ghost is dropped.
            iterator.remove();
        }
    }

    @SubscribeEvent
    public static void blockActions(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Any break by a hitching player is cancelled, before the curse or level checks.
        if (ACTIVE.containsKey(player.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !hasActiveCurse(player)) return;

        BlockPos pos = event.getPos().m_7949_();
        BlockState state = event.getState();
        GhostKey key = new GhostKey(level.m_46472_(), pos);
        // Blocks that pass m_60795_, have a negative m_60800_ value, or are already ghosted break
        // normally.
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F || GHOST_BLOCKS.containsKey(key)) return;
        // Only a roll below 0.12 turns the break into a ghost; otherwise the break goes ahead.
        if (player.m_217043_().m_188501_() >= 0.12F) return;

        // The block only vanishes for a moment and is put back later with its block entity data.
        var blockEntity = level.m_7702_(pos);
        CompoundTag blockEntityData = blockEntity == null ? null : blockEntity.m_187480_();
        // If m_188503_ returns 10, the block returns at now + 18.
        long restoreAt = level.m_46467_() + 8L + player.m_217043_().m_188503_(17);
        GHOST_BLOCKS.put(key, new GhostBlock(state, blockEntityData, restoreAt));
        // Cancelling the break stops normal drops; the block is then cleared by hand below.
        event.setExpToDrop(0);
        event.setCanceled(true);
        // Stored contents are emptied first so clearing the block spills nothing; the saved data brings them back.
        Clearable.m_18908_(blockEntity);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_46796_(2001, pos, Block.m_49956_(state));
    }

    @SubscribeEvent
    public static void itemActions(PlayerInteractEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        // Interaction events that cannot be cancelled are left alone.
        if (event.getEntity().m_9236_().f_46443_ || !event.isCancelable()) return;
        if (ACTIVE.containsKey(event.getEntity().m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void attacks(LivingAttackEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        Entity attacker = event.getSource().m_7639_();
        // Only attacks whose m_7639_ entity is a hitching player are cancelled.
        if (attacker instanceof ServerPlayer player && ACTIVE.containsKey(player.m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The hitch is dropped without release, and ghost blocks placed by this player stay
        // queued.
        ACTIVE.remove(event.getEntity().m_20148_());
        NEXT_HITCH.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        if (!Config.isEnabled("curse_of_frameloss")) return;
        // Every ghost is restored regardless of restoreAt, so none is left removed when the server
        // stops.
        for (var entry : GHOST_BLOCKS.entrySet()) {
            ServerLevel level = event.getServer().m_129880_(entry.getKey().dimension());
            if (level != null) restoreGhost(level, entry.getKey().pos(), entry.getValue());
        }
        GHOST_BLOCKS.clear();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Runs even when the curse is disabled, clearing all state between server runs.
        ACTIVE.clear();
        NEXT_HITCH.clear();
        GHOST_BLOCKS.clear();
    }

    private static void restoreGhost(ServerLevel level, BlockPos pos, GhostBlock ghost) {
        // If the position is no longer m_60795_, nothing is placed, so the ghost never overwrites
        // a block put there since.
        if (!level.m_8055_(pos).m_60795_()) return;
        level.m_7731_(pos, ghost.state(), 3);
        if (ghost.blockEntityData() == null) return;
        var restored = level.m_7702_(pos);
        if (restored != null) {
            // The saved data is loaded into the newly created block entity and marked with
            // m_6596_.
            restored.m_142466_(ghost.blockEntityData());
            restored.m_6596_();
        }
    }

    private static boolean hasActiveCurse(ServerPlayer player) {
        if (cursed(player.m_21205_()) || cursed(player.m_21206_())) return true;
        for (ItemStack armor : player.m_6168_()) if (cursed(armor)) return true;
        return false;
    }

    private static boolean cursed(ItemStack stack) {
        return !stack.m_41619_() && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CURSE_OF_FRAMELOSS.get(), stack) > 0;
    }

    /**
     * If m_188503_ returns 60, the next hitch is 200 away.
     */
    private static int nextDelay(ServerPlayer player) {
        return 140 + player.m_217043_().m_188503_(181);
    }
    private static void release(ServerPlayer player, Hitch hitch) {
        // Does nothing for a null hitch, a different dimension, or a player failing m_6084_; fall
        // distance keeps the larger value.
        if (hitch == null || !hitch.dimension().equals(player.m_9236_().m_46472_()) || !player.m_6084_()) return;
        player.m_20256_(hitch.momentum());
        player.f_19864_ = true;
        player.f_19789_ = Math.max(player.f_19789_, hitch.fallDistance());
    }

    /**
     * endsAt is absolute; anchor, momentum and fallDistance are captured when the hitch starts.
     */
    private record Hitch(Vec3 anchor, Vec3 momentum, float fallDistance, ResourceKey<Level> dimension, long endsAt) {}
    private record GhostKey(ResourceKey<Level> dimension, BlockPos pos) {}
    private record GhostBlock(BlockState state, CompoundTag blockEntityData, long restoreAt) {}
}
