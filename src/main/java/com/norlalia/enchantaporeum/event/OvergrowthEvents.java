/*
 * Adds a server-side shield ability: crouching while blocking with a shield carrying OVERGROWTH
 * releases a growth pulse around the player and then starts a cooldown. playerTick detects the
 * tick on which that pose begins through WAS_INVOKING, gates it on READY_AT and calls
 * releasePulse. releasePulse grows random nearby bonemealable blocks and plays particles and
 * sounds. Both maps are keyed by player UUID and live in static memory; entries are removed on
 * logout and the maps are cleared on server stop.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OvergrowthEvents {
    /**
     * The previous tick's pose for each player, so the pulse fires only on the tick the pose
     * begins.
     */
    private static final Map<UUID, Boolean> WAS_INVOKING = new HashMap<>();
    /**
     * The game time before which the pulse cannot fire again; a missing entry means ready.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();

    private OvergrowthEvents() {}

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("overgrowth")) return;
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;

        Player player = event.player;
        // Only the item in active use counts, and only while blocking; otherwise the level is 0.
        ItemStack shield = player.m_21254_() ? player.m_21211_() : ItemStack.f_41583_;
        int level = WeaponCompatibility.isShield(shield)
                ? EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.OVERGROWTH.get(), shield)
                : 0;

        // Crouching while blocking triggers the pulse once, on the tick it starts
        boolean invoking = player.m_6047_() && level > 0;
        boolean was = WAS_INVOKING.getOrDefault(player.m_20148_(), false);
        // The pose is recorded before the cooldown check, so holding it through the end of a
        // cooldown does not fire; the player must release and crouch-block again.
        WAS_INVOKING.put(player.m_20148_(), invoking);
        if (!invoking || was) return;

        long gameTime = player.m_9236_().m_46467_();
        if (gameTime < READY_AT.getOrDefault(player.m_20148_(), 0L)) return;

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        releasePulse(serverLevel, player, level);

        // The cooldown shortens by 100 ticks per level: level 1 gives 600 ticks, level 3 gives
        // 400.
        long cooldown = 700L - level * 100L;
        // The stored ready time comes from CooldownDisplayManager.readyAt, while the display below
        // is given gameTime + cooldown as its end.
        READY_AT.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, gameTime, cooldown));

        CooldownDisplayManager.start(
                player,
                "overgrowth",
                "Overgrowth " + level,
                gameTime,
                gameTime + cooldown
        );
    }

    private static void releasePulse(ServerLevel level, Player player, int enchantLevel) {
        // Level 1 gives radius 4 and a limit of 150 growths; level 2 gives radius 6 and 220.
        int radius = 2 + enchantLevel * 2;
        int limit = 80 + enchantLevel * 70;
        BlockPos center = player.m_20183_();

        List<BlockPos> candidates = new ArrayList<>();
        // Collects a disc of columns within the radius, each with six layers from 2 below to 3
        // above the player's block; radius 4 gives 49 columns, or 294 positions.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radius * radius) continue;

                for (int y = -2; y <= 3; y++) {
                    candidates.add(center.m_7918_(x, y, z));
                }
            }
        }

        // Shuffling with a seed from the level's random spreads growth across the disc when the
        // limit cuts the list short; without it the cut would keep the lowest x columns first.
        Collections.shuffle(candidates, new Random(level.f_46441_.m_188505_()));
        RandomSource random = level.f_46441_;
        int grown = 0;

        for (BlockPos position : candidates) {
            if (grown >= limit) break;
            // Shifting block coordinates right by 4 gives chunk coordinates; positions whose chunk
            // the check rejects are skipped.
            if (!level.m_7232_(position.m_123341_() >> 4, position.m_123343_() >> 4)) continue;

            BlockState state = level.m_8055_(position);
            if (!(state.m_60734_() instanceof BonemealableBlock growable)) continue;
            // The false argument marks the check as server side.
            if (!growable.m_7370_(level, position, state, false)) continue;

            // Blocks that spread over the ground only grow now and then, so the area is not flooded
            boolean groundSpreader = state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_152544_);
            // At level 1 a ground spreader grows with a 15% chance, rising 5 points per level.
            if (groundSpreader && random.m_188501_() > 0.10F + enchantLevel * 0.05F) continue;

            growable.m_214148_(level, random, position, state);
            grown++;

            // Only every fourth growth spawns particles, so the particle bursts number a quarter
            // of the growths.
            if (grown % 4 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123748_,
                        position.m_123341_() + 0.5,
                        position.m_123342_() + 0.8,
                        position.m_123343_() + 0.5,
                        3,
                        0.25,
                        0.35,
                        0.25,
                        0.03
                );
            }
        }

        Vec3 center3 = player.m_20182_().m_82520_(0.0, 0.15, 0.0);

        // Three rings at 0.45, 0.725 and 1.0 of the radius, with 28, 36 and 44 points; each ring
        // is rotated 0.35 radians and raised 0.08 from the one before.
        for (int ring = 0; ring < 3; ring++) {
            double r = radius * (0.45 + ring * 0.275);
            int points = 28 + ring * 8;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0 * i / points + ring * 0.35;
                level.m_8767_(
                        ParticleTypes.f_123749_,
                        center3.f_82479_ + Math.cos(angle) * r,
                        center3.f_82480_ + ring * 0.08,
                        center3.f_82481_ + Math.sin(angle) * r,
                        1,
                        0.0,
                        0.03,
                        0.0,
                        0.0
                );
            }
        }

        level.m_8767_(
                ParticleTypes.f_123748_,
                player.m_20185_(),
                player.m_20186_() + 0.4,
                player.m_20189_(),
                28,
                radius * 0.45,
                0.35,
                radius * 0.45,
                0.04
        );

        // A null first argument excludes no player, so the caster hears the sounds too.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144074_, SoundSource.PLAYERS, 1.25F, 0.72F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144057_, SoundSource.PLAYERS, 0.9F, 1.35F);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        WAS_INVOKING.remove(event.getEntity().m_20148_());
        READY_AT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        if (!Config.isEnabled("overgrowth")) return;
        WAS_INVOKING.clear();
        READY_AT.clear();
    }
}
