/*
 * Gives enchanted workstations in-world effects through two Forge bus events. When an enchanting
 * level is set at a position in a ServerLevel, levels stored in WorkstationEnchantmentsData and a
 * lectern helper raise the offered value within caps. At the END phase of each server tick, every
 * level whose now value is a multiple of 20 walks its stored positions, keeps torch-family blocks,
 * and applies the four torch enchantments found there. Light blocks placed in one pass are
 * remembered per dimension so the next pass can remove any no longer wanted, while per-entity
 * timestamp maps throttle warding pushes and hearthlight healing.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnchantedTableTorchEvents {
    /**
     * Holds the now value at which each entity was last pushed by warding; entries older than 1200
     * are pruned on multiples of 1200.
     */
    private static final Map<UUID, Long> LAST_WARD = new HashMap<>();
    /**
     * Holds the now value at which each player was last healed, pruned the same way as LAST_WARD.
     */
    private static final Map<UUID, Long> LAST_HEARTHLIGHT = new HashMap<>();
    /**
     * Packed positions of the light blocks placed in the previous pass, keyed by dimension;
     * syncWaylightNodes replaces each set wholesale.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> WAYLIGHT_NODES = new HashMap<>();

    private EnchantedTableTorchEvents() {
    }

    @SubscribeEvent
    public static void enchantmentPower(EnchantmentLevelSetEvent event) {
        // Client-side levels are ignored, since the stored enchantment data is read only from a
        // ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        int arcane = WorkstationEnchantmentsData.get(level).level(event.getPos(), ModEnchantments.ARCANE_REACH.get());
        if (arcane > 0) {
            // Arcane Reach adds 2 per level and also lifts the cap; at level 2 an offered 28
            // becomes min(34, 32) = 32.
            event.setEnchantLevel(Math.min(30 + arcane * 2, event.getEnchantLevel() + arcane * 2));
        }

        int calibration = WorkstationEnchantmentsData.get(level).level(event.getPos(), ModEnchantments.CALIBRATION.get());
        // Calibration only boosts the first two rows; row 0 gets double, and the result is held to
        // 30 plus any cap raise from Arcane Reach.
        if (calibration > 0 && event.getEnchantRow() < 2) {
            // With calibration 3 and no Arcane Reach, an offered 20 becomes 26 on row 0 and 23 on
            // row 1.
            int bonus = event.getEnchantRow() == 0 ? calibration * 2 : calibration;
            event.setEnchantLevel(Math.min(30 + arcane * 2, event.getEnchantLevel() + bonus));
        }

        // The chime applies last with its own cap of 40, so it can raise a value already held at
        // 30 plus the Arcane bonus.
        int scholars = LecternEnchantmentEvents.scholarsChimeLevel(level, event.getPos());
        if (scholars > 0) {
            event.setEnchantLevel(Math.min(40, event.getEnchantLevel() + scholars));
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Skipping the START phase makes the work run once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            long now = level.m_46467_();
            // Effects run only on multiples of 20, so every cooldown below is measured against
            // pulses 20 apart.
            if (now % 20L != 0L) {
                continue;
            }

            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            // These accumulators gather the wanted light nodes from all torches and the strongest
            // hearthlight level per player, so overlapping torches heal a player once.
            Set<Long> desiredWaylightNodes = new HashSet<>();
            Map<UUID, Player> hearthPlayers = new HashMap<>();
            Map<UUID, Integer> hearthLevels = new HashMap<>();
            for (Long packed : data.snapshot().keySet()) {
                BlockPos pos = BlockPos.m_122022_(packed);
                // The block coordinates shifted right by 4 give chunk coordinates; positions that
                // fail the check are skipped, but their data stays.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
                    continue;
                }

                // Entries whose block is no longer torch-family are skipped, not removed.
                if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != WorkstationEnchantment.Family.TORCH) {
                    continue;
                }

                int waylight = data.level(pos, ModEnchantments.WAYLIGHT.get());
                int warding = data.level(pos, ModEnchantments.WARDING_FLAME.get());
                int hearthlight = data.level(pos, ModEnchantments.HEARTHLIGHT.get());
                int watchfire = data.level(pos, ModEnchantments.WATCHFIRE.get());

                if (waylight > 0) {
                    applyWaylight(level, pos, waylight, desiredWaylightNodes);
                }
                if (warding > 0) {
                    applyWarding(level, pos, warding, now);
                }
                if (hearthlight > 0) {
                    collectHearthlight(level, pos, hearthlight, hearthPlayers, hearthLevels);
                }
                if (watchfire > 0) {
                    applyWatchfire(level, pos, packed, watchfire, now);
                }

                // Ambient particles show only every 40, i.e. every other pulse; warding's particle
                // takes priority over hearthlight's, which takes priority over the default.
                if ((waylight > 0 || warding > 0 || hearthlight > 0 || watchfire > 0) && now % 40L == 0L) {
                    level.m_8767_(warding > 0
                                    ? ParticleTypes.f_123745_
                                    : hearthlight > 0 ? ParticleTypes.f_175828_ : ParticleTypes.f_123809_,
                            pos.m_123341_() + 0.5D,
                            pos.m_123342_() + 0.65D,
                            pos.m_123343_() + 0.5D,
                            3,
                            0.22D,
                            0.12D,
                            0.22D,
                            0.005D);
                }
            }

            // This has to follow the loop, so the set holds nodes from every torch before stale
            // ones are cleared.
            syncWaylightNodes(level, desiredWaylightNodes);
            applyHearthlight(now, hearthPlayers, hearthLevels);

            // Older entries can no longer block anything, since the longest cooldown for a
            // positive level is 240.
            if (now % 1200L == 0L) {
                LAST_WARD.entrySet().removeIf(entry -> now - entry.getValue() > 1200L);
            }
            if (now % 1200L == 0L) {
                LAST_HEARTHLIGHT.entrySet().removeIf(entry -> now - entry.getValue() > 1200L);
            }
        }
    }

    private static void applyWaylight(ServerLevel level, BlockPos pos, int enchantmentLevel, Set<Long> desiredNodes) {
        // Rank clamps the level to 1..3; rank 1 puts four nodes 2 blocks out and one up at light
        // 13, and rank 3 puts them 4 out at light 15.
        int rank = Math.max(1, Math.min(3, enchantmentLevel));
        int distance = 1 + rank;
        int lightLevel = 12 + rank;
        addWaylightNode(level, pos.m_7918_(distance, 1, 0), lightLevel, desiredNodes);
        addWaylightNode(level, pos.m_7918_(-distance, 1, 0), lightLevel, desiredNodes);
        addWaylightNode(level, pos.m_7918_(0, 1, distance), lightLevel, desiredNodes);
        addWaylightNode(level, pos.m_7918_(0, 1, -distance), lightLevel, desiredNodes);

        if (rank >= 2) {
            // Diagonal nodes sit at offset 2 for rank 2 and at offset 3 for rank 3.
            int diagonal = Math.max(2, distance - 1);
            addWaylightNode(level, pos.m_7918_(diagonal, 1, diagonal), lightLevel, desiredNodes);
            addWaylightNode(level, pos.m_7918_(-diagonal, 1, diagonal), lightLevel, desiredNodes);
            addWaylightNode(level, pos.m_7918_(diagonal, 1, -diagonal), lightLevel, desiredNodes);
            addWaylightNode(level, pos.m_7918_(-diagonal, 1, -diagonal), lightLevel, desiredNodes);
        }
    }

    private static void addWaylightNode(ServerLevel level, BlockPos pos, int lightLevel, Set<Long> desiredNodes) {
        BlockState current = level.m_8055_(pos);
        // Positions holding anything other than a state passing m_60795_ or an f_152480_ block are
        // left alone and not tracked.
        if (!current.m_60795_() && !current.m_60713_(Blocks.f_152480_)) {
            return;
        }

        int clamped = Math.max(1, Math.min(15, lightLevel));
        BlockState wanted = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, clamped);
        // Writing only on a difference avoids re-placing an identical block every pulse.
        if (!current.equals(wanted)) {
            level.m_7731_(pos, wanted, 3);
        }
        // The node is recorded even when unchanged so the sync step keeps it.
        desiredNodes.add(pos.m_121878_());
    }

    private static void syncWaylightNodes(ServerLevel level, Set<Long> desiredNodes) {
        // The first pass in a dimension has no previous set.
        Set<Long> previous = WAYLIGHT_NODES.getOrDefault(level.m_46472_(), Set.of());
        for (Long packed : previous) {
            if (desiredNodes.contains(packed)) {
                continue;
            }

            BlockPos old = BlockPos.m_122022_(packed);
            // An old node is removed only if it still holds an f_152480_ block, so anything placed
            // there since is kept.
            if (level.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                level.m_7471_(old, false);
            }
        }
        // The set is copied so the per-pass set can be discarded.
        WAYLIGHT_NODES.put(level.m_46472_(), new HashSet<>(desiredNodes));
    }

    private static void applyWarding(ServerLevel level, BlockPos pos, int enchantmentLevel, long now) {
        // The box reaches 3 plus the level around the torch and picks up non-player entities whose
        // m_6336_ is f_21641_.
        double radius = 3.0D + enchantmentLevel;
        AABB area = new AABB(pos).m_82400_(radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity ->
                entity.m_6336_() == MobType.f_21641_ && !(entity instanceof Player))) {
            // Pulses are 20 apart, so this 10-tick cooldown only stops a second overlapping torch
            // from pushing the same entity within one pulse.
            if (LAST_WARD.getOrDefault(target.m_20148_(), Long.MIN_VALUE) + 10L > now) {
                continue;
            }

            Vec3 away = target.m_20182_().m_82546_(Vec3.m_82512_(pos));
            // A target at the torch centre has no direction, so it gets a small +x vector that can
            // still be normalised.
            if (away.m_165925_() < 0.01D) {
                away = new Vec3(0.01D, 0.0D, 0.0D);
            }

            // Strength is 0.12 plus 0.05 per level; level 2 pushes 0.22 horizontally, with a fixed
            // 0.04 upward.
            Vec3 push = away.m_82541_().m_82490_(0.12D + enchantmentLevel * 0.05D);
            target.m_5997_(push.f_82479_, 0.04D, push.f_82481_);
            target.f_19864_ = true;
            LAST_WARD.put(target.m_20148_(), now);
        }
    }

    private static void collectHearthlight(ServerLevel level, BlockPos pos, int enchantmentLevel,
                                           Map<UUID, Player> players, Map<UUID, Integer> levels) {
        // At level 2 the radius is 7.
        double radius = 3.0D + enchantmentLevel * 2.0D;
        for (Player player : level.m_6443_(Player.class, new AABB(pos).m_82400_(radius), player1 -> !player1.m_5833_())) {
            players.put(player.m_20148_(), player);
            // Merging with max keeps the strongest torch reaching the player.
            levels.merge(player.m_20148_(), enchantmentLevel, Math::max);
        }
    }

    private static void applyHearthlight(long now, Map<UUID, Player> players, Map<UUID, Integer> levels) {
        players.forEach((id, player) -> {
            int enchantmentLevel = levels.getOrDefault(id, 0);
            // Level 1 waits 240 and level 3 waits 160, i.e. at most one heal every 8 pulses.
            long interval = 280L - enchantmentLevel * 40L;
            if (enchantmentLevel <= 0 || LAST_HEARTHLIGHT.getOrDefault(id, Long.MIN_VALUE) + interval > now) {
                return;
            }
            // No heal when m_38702_ is 6 or less, or when m_21223_ has reached m_21233_.
            if (player.m_36324_().m_38702_() <= 6 || player.m_21223_() >= player.m_21233_()) {
                return;
            }

            player.m_5634_(0.5F);
            // The timestamp is set only when healing happens, so a blocked player is retried on
            // the next pulse.
            LAST_HEARTHLIGHT.put(id, now);
        });
    }

    private static void applyWatchfire(ServerLevel level, BlockPos pos, long packed, int enchantmentLevel, long now) {
        // Since now is a multiple of 20, this counts pulses; level 1 fires every 12 pulses and
        // level 3 every 8.
        int intervalSeconds = 14 - enchantmentLevel * 2;
        // Offset by the packed position so torches fire on different seconds
        if (Math.floorMod(now / 20L + Long.hashCode(packed), intervalSeconds) != 0) {
            return;
        }

        double radius = 3.0D + enchantmentLevel;
        Vec3 origin = Vec3.m_82512_(pos).m_82520_(0.0D, 0.35D, 0.0D);
        // This picks the closest qualifying entity, by squared distance, to a point 0.35 above the
        // torch centre.
        LivingEntity target = level.m_6443_(LivingEntity.class, new AABB(pos).m_82400_(radius), entity ->
                entity.m_6084_()
                        && !(entity instanceof Player)
                        && !entity.m_6095_().m_20674_().m_21609_())
                .stream()
                .min((a, b) -> Double.compare(a.m_20238_(origin), b.m_20238_(origin)))
                .orElse(null);
        if (target == null) {
            return;
        }

        Vec3 end = target.m_146892_();
        // The beam is drawn as seven even steps to the target, with a distinct particle on the
        // last one.
        Vec3 step = end.m_82546_(origin).m_82490_(1.0D / 7.0D);
        for (int i = 1; i <= 7; i++) {
            Vec3 point = origin.m_82549_(step.m_82490_(i));
            level.m_8767_(i == 7 ? ParticleTypes.f_123744_ : ParticleTypes.f_123809_,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.0D);
        }

        // At level 2 the effect lasts 60 with amplifier 0, the damage is 0.75 and the sound pitch
        // is 1.51.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20 * (1 + enchantmentLevel), 0, true, false, true));
        target.m_6469_(level.m_269111_().m_269425_(), 0.25F + enchantmentLevel * 0.25F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_, SoundSource.BLOCKS, 0.35F, 1.35F + enchantmentLevel * 0.08F);
    }
}
