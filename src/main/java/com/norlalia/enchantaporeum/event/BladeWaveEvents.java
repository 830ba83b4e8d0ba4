/*
 * Runs short-lived blade waves launched by players on the server. remoteSwing checks the main-hand
 * item and the player, then spawn records a Wave in WAVES under the player's level. On each
 * level's END tick, levelTick moves each wave forward from its start, draws it with drawSlash and
 * damages living entities inside its box through SwordArcaneEvents.specialHurt. A wave is removed
 * when it runs out of age, when its owner is gone or in another level, or when the level unloads.
 * The config toggle only gates ticking, so while it is off, stored waves stay frozen.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BladeWaveEvents {
    /**
     * Waves for each level, keyed by the level's resource key. The key is removed whenever its
     * list empties or the level unloads.
     */
    private static final Map<ResourceKey<Level>, List<Wave>> WAVES = new HashMap<>();

    private BladeWaveEvents() {}

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            WAVES.remove(level.m_46472_());
        }
    }

    /**
     * Public entry point for a swing reported from outside this class. A wave needs BLADE_WAVE
     * rank above 0 on a sword weapon, must not meet the JUDGEMENT/EARTHSPLITTER exclusion, and
     * needs m_36403_(0.5F) of at least 0.75.
     */
    public static void remoteSwing(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ItemStack sword = player.m_21205_();
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.BLADE_WAVE.get()), 0, 3);
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        if (player.m_6144_()
                && (sword.getEnchantmentLevel(ModEnchantments.JUDGEMENT.get()) > 0
                || sword.getEnchantmentLevel(ModEnchantments.EARTHSPLITTER.get()) > 0)) {
            return;
        }
        if (player.m_36403_(0.5F) < 0.75F) {
            return;
        }

        spawn(player, level, rank);
        player.m_36334_();
    }

    private static void spawn(ServerPlayer player, ServerLevel level, int rank) {
        Vec3 dir = player.m_20154_();
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        dir = dir.m_82541_();
        Vec3 start = player.m_146892_().m_82520_(0.0, -0.28, 0.0).m_82549_(dir.m_82490_(0.82));
        // Damage is 0.45 of the player's f_22281_ attribute, with a floor of 1.5; for example, 7
        // gives 3.15, while 2 would give 0.9 and is raised to 1.5.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * 0.45F;
        WAVES.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>())
                .add(new Wave(player.m_20148_(), start, dir, rank, Math.max(1.5F, damage)));
        level.m_8767_(ParticleTypes.f_123766_, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        level.m_8767_(ParticleTypes.f_123808_, start.f_82479_, start.f_82480_, start.f_82481_, 5 + rank * 2, 0.1, 0.1,
                0.1, 0.07);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                0.48F, 1.2F + rank * 0.08F);
    }

    /**
     * Acts only in the END phase on the server side, once per level per tick, advancing every
     * stored wave by one age step.
     */
    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (!Config.isEnabled("blade_wave")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        List<Wave> waves = WAVES.get(level.m_46472_());
        if (waves == null || waves.isEmpty()) {
            return;
        }

        Iterator<Wave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            Wave wave = iterator.next();
            // The owner is looked up again by UUID every tick, because damage and the ally filter
            // both need a live player.
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(wave.owner);
            if (owner == null || owner.m_9236_() != level) {
                iterator.remove();
                continue;
            }

            wave.age++;
            // The position is recomputed from start rather than stepped. At rank 2 the speed is
            // 1.25, so at age 3 the center is start plus dir scaled by 3.75, and the width is
            // 1.04.
            double speed = 1.05 + wave.rank * 0.1;
            Vec3 center = wave.start.m_82549_(wave.dir.m_82490_(speed * wave.age));
            double width = 0.72 + wave.rank * 0.16;
            drawSlash(level, center, wave.dir, width, wave.rank, wave.age);

            // The hit box spans width sideways on both horizontal axes and 0.85 vertically around
            // center, so higher ranks sweep a wider area.
            AABB hitBox = new AABB(center, center).m_82377_(width, 0.85, width);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitBox,
                    living -> living.m_6084_() && living != owner && !owner.m_7307_(living));
            for (LivingEntity target : targets) {
                // Each wave damages a given entity only once.
                if (!wave.hit.add(target.m_20148_())) {
                    continue;
                }
                SwordArcaneEvents.specialHurt(target, owner, wave.damage);
                // The knockback uses only the horizontal part of dir. A straight-up or
                // straight-down wave has almost none, so the push is skipped.
                Vec3 push = wave.dir.m_82542_(1.0, 0.0, 1.0);
                if (push.m_82556_() > 1.0E-5) {
                    target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(0.08)));
                }
                target.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(),
                        7 + wave.rank * 2, 0.18, 0.22, 0.18, 0.09);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS,
                        0.34F, 1.36F + wave.rank * 0.06F);
            }

            // The lifetime grows with rank; for example, rank 3 lasts 10 ticks and ends at start
            // plus dir scaled by 13.5.
            int maxAge = 4 + wave.rank * 2;
            if (wave.age >= maxAge) {
                iterator.remove();
            }
        }
        // Removing the emptied list lets the null check above skip the level on later ticks.
        if (waves.isEmpty()) {
            WAVES.remove(level.m_46472_());
        }
    }

    /**
     * Draws nine particle points at t = -1 to 1 in steps of 0.25 across the flattened heading.
     * right is that heading turned a quarter circle about the vertical axis. arcY lifts the middle
     * point by 0.28 and the ends by 0, giving a curved slash.
     */
    private static void drawSlash(ServerLevel level, Vec3 center, Vec3 dir, double width, int rank, int age) {
        Vec3 flat = dir.m_82542_(1.0, 0.0, 1.0);
        if (flat.m_82556_() < 1.0E-6) {
            flat = new Vec3(0.0, 0.0, 1.0);
        }
        flat = flat.m_82541_();
        Vec3 right = new Vec3(-flat.f_82481_, 0.0, flat.f_82479_);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.015, 0.015,
                0.015, 0.0);
        for (int i = -4; i <= 4; i++) {
            double t = i / 4.0;
            double arcY = (1.0 - t * t) * 0.28;
            Vec3 p = center.m_82549_(right.m_82490_(t * width)).m_82520_(0.0, arcY, 0.0);
            level.m_8767_(ParticleTypes.f_123808_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.018, 0.018, 0.018, 0.012);
            // The extra particle goes on every other point, and adding age flips which points get
            // it each tick; for example, at age 1 the odd i values get it.
            if (rank >= 2 && ((i + age) & 1) == 0) {
                level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.012, 0.012, 0.012,
                        0.005);
            }
        }
    }

    /**
     * Per-wave state, with everything fixed at spawn except age and hit. hit holds the UUIDs of
     * entities already damaged, so each target is struck only once per wave.
     */
    private static final class Wave {
        final UUID owner;
        final Vec3 start;
        final Vec3 dir;
        final int rank;
        final float damage;
        final Set<UUID> hit = new HashSet<>();
        int age;

        Wave(UUID owner, Vec3 start, Vec3 dir, int rank, float damage) {
            this.owner = owner;
            this.start = start;
            this.dir = dir;
            this.rank = rank;
            this.damage = damage;
        }
    }
}
