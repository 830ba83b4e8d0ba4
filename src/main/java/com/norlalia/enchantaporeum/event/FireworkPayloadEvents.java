/*
 * Turns arrows shot from bow-like weapons with Crackleshot into exploding payloads. When an arrow
 * with a LivingEntity owner joins a level that does not have the f_46443_ flag set, the arrow's
 * rank (clamped to 0–4) and a draw-power fraction are stored in its persistent data. Its m_20184_
 * vector is then scaled, and it enters a static list that gets particle trails at each tick end.
 * On first impact, the stored rank drives radius-limited damage and knockback. At rank 4 this also
 * includes cooldown-gated block breaking. Sounds and short-lived firework visuals follow. The hit
 * is then stopped without normal damage and the arrow is discarded. A level unload prunes the
 * list.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FireworkPayloadEvents {
    /**
     * Rank 1–4 written at launch. The trail and impact handlers read it back through
     * EnchantmentEnablement.rank rather than directly.
     */
    private static final String LEVEL_TAG = "enchantaporeum:crackleshot_level";
    /**
     * Set once the payload fires, so later impact events for the same arrow return early.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:crackleshot_triggered";
    /**
     * A fraction from 0.1 to 1.0; damageEntities clamps it again when reading.
     */
    private static final String DRAW_POWER_TAG = "enchantaporeum:crackleshot_draw_power";
    /**
     * These arrays are indexed by rank 0–4, which is why each rank is clamped before use. Index 0
     * is never used for effects because rank 0 returns early. Rank 2, for example, gives ×1.30
     * speed, a 3.5 radius and at most 9 damage.
     */
    private static final double[] SPEED_MULTIPLIER = {1.00D, 1.15D, 1.30D, 1.45D, 1.60D};
    private static final double[] BLAST_RADIUS = {0.0D, 2.5D, 3.5D, 4.5D, 6.0D};
    private static final float[] MAXIMUM_DAMAGE = {0.0F, 6.0F, 9.0F, 12.0F, 16.0F};
    /**
     * Filled only by prepareProjectile. Emptied by createTrail's iterator removal and by unload.
     */
    private static final List<AbstractArrow> TRAILED_ARROWS = new ArrayList<>();
    /**
     * Palette that randomColors samples for each visual firework explosion.
     */
    private static final int[] FIREWORK_COLORS = {
            0xF44336, 0xFF9800, 0xFFEB3B, 0x4CAF50, 0x00BCD4,
            0x2196F3, 0x673AB7, 0xE91E63, 0xFFFFFF, 0x8B4513
    };

    private FireworkPayloadEvents() {
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void prepareProjectile(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("crackleshot")) {
            return;
        }
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        // getLevel gives 0 for stacks that are not bow-like; the clamp keeps the array index in
        // range.
        int level = Mth.m_14045_(getLevel(weapon), 0, 4);
        if (level == 0) {
            return;
        }

        arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
        // Launch speed relative to a full bow draw, used later to scale blast damage.
        arrow.getPersistentData().m_128347_(DRAW_POWER_TAG, Mth.m_14008_(arrow.m_20184_().m_82553_() / 3.0D, 0.1D, 1.0D));
        // Draw power is stored before this scaling, so the speed boost does not raise blast
        // damage. Rank 3 multiplies the vector by 1.45.
        arrow.m_20256_(arrow.m_20184_().m_82490_(SPEED_MULTIPLIER[level]));
        TRAILED_ARROWS.add(arrow);
        // Pitch rises by 0.05 per rank, so rank 4 plays at 1.25.
        arrow.m_9236_().m_5594_(null, arrow.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 0.7F, 1.05F + level * 0.05F);
    }

    @SubscribeEvent
    public static void createTrail(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("crackleshot")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // An explicit iterator lets dead, removed or off-server arrows be dropped while looping.
        // Each tick emits rank + 1 particles, so rank 3 gives 4.
        Iterator<AbstractArrow> iterator = TRAILED_ARROWS.iterator();
        while (iterator.hasNext()) {
            AbstractArrow arrow = iterator.next();
            if (arrow.m_213877_() || !arrow.m_6084_() || !(arrow.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            int enchantmentLevel = EnchantmentEnablement.rank(
                    arrow.getPersistentData(), LEVEL_TAG, "crackleshot");
            level.m_8767_(ParticleTypes.f_123815_,
                    arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(),
                    1 + enchantmentLevel,
                    0.08D, 0.08D, 0.08D,
                    0.015D);
        }
    }

    /**
     * HIGHEST priority lets the explosion settle the impact before other handlers see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void explodeOnImpact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("crackleshot")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The rank stored on the projectile at launch decides the payload.
        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(
                arrow.getPersistentData(), LEVEL_TAG, "crackleshot"), 0, 4);
        // A non-arrow, a rank of 0 or an already-triggered arrow ends here, leaving the impact
        // unchanged.
        if (enchantmentLevel == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }
        // Rank 4 also needs a LivingEntity owner and a successful tryActivate with key
        // "crackleshot" and 80. If either fails, the tag is not set, so the impact goes on
        // unchanged and a later impact may try again.
        if (enchantmentLevel >= 4 && (!(arrow.m_19749_() instanceof LivingEntity source)
                || !ProjectileEffectCooldowns.tryActivate(
                        arrow, source, level, "crackleshot", 80,
                        "Crackleshot IV"))) {
            return;
        }

        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        Vec3 impact = event.getRayTraceResult().m_82450_();
        damageEntities(level, arrow, impact, enchantmentLevel);
        // Only rank 4 breaks blocks, and always with the rank-4 radius.
        if (enchantmentLevel >= 4) {
            destroyBlocks(level, arrow.m_19749_(), impact);
        }
        createFireworkBursts(level, impact, enchantmentLevel);

        // STOP_AT_CURRENT_NO_DAMAGE replaces the normal hit, so only the blast damage applies.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        arrow.m_146870_();
    }

    /**
     * Damage is MAXIMUM_DAMAGE × drawPower × (0.35 + 0.65 × proximity). Proximity falls from 1 at
     * the impact point to 0 at the radius. For rank 2 with full draw and a target 1.75 away,
     * proximity is 0.5 and damage is 9 × 0.675 = 6.075.
     */
    private static void damageEntities(ServerLevel level, AbstractArrow arrow, Vec3 impact, int enchantmentLevel) {
        double radius = BLAST_RADIUS[enchantmentLevel];
        // The cube query is trimmed below to a sphere, measured to each target's mid-height.
        AABB blastArea = new AABB(impact, impact).m_82400_(radius);
        Entity owner = arrow.m_19749_();

        for (LivingEntity target : level.m_45976_(LivingEntity.class, blastArea)) {
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            double distance = center.m_82554_(impact);
            if (distance > radius) {
                continue;
            }

            double proximity = 1.0D - distance / radius;
            double drawPower = Mth.m_14008_(arrow.getPersistentData().m_128459_(DRAW_POWER_TAG), 0.1D, 1.0D);
            float damage = (float) (MAXIMUM_DAMAGE[enchantmentLevel] * drawPower * (0.35D + 0.65D * proximity));

            // Damage is credited as an arrow hit from the shooter.
            DamageSource source = level.m_269111_().m_269036_(arrow, owner);
            target.m_6469_(source, damage);

            // Push runs from the impact to the target's position, not its mid-height. Strength is
            // (0.35 + 0.12 × rank) × proximity, so rank 2 at proximity 0.5 gives 0.295. The
            // vertical argument is raised by 0.20 and never below 0.15. A target at the impact
            // point, with squared length 0.001 or less, gets no push.
            Vec3 push = target.m_20182_().m_82546_(impact);
            if (push.m_82556_() > 0.001D) {
                double strength = (0.35D + enchantmentLevel * 0.12D) * proximity;
                Vec3 direction = push.m_82541_().m_82490_(strength);
                target.m_5997_(direction.f_82479_, Math.max(0.15D, direction.f_82480_ + 0.20D), direction.f_82481_);
            }
        }
    }

    /**
     * Three sounds play, the first louder at higher ranks and randomly pitched between 0.92 and
     * 1.08. One rocket is spawned per rank. Burst 0 sits at the impact point. Burst n is offset by
     * up to ±0.225·n on x and z, and by 0 to 0.45·n upward.
     */
    private static void createFireworkBursts(ServerLevel level, Vec3 impact, int enchantmentLevel) {
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.75F + enchantmentLevel * 0.12F,
                0.92F + level.f_46441_.m_188501_() * 0.16F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                SoundEvents.f_11928_, SoundSource.PLAYERS,
                1.0F, 0.9F + enchantmentLevel * 0.08F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                SoundEvents.f_11934_, SoundSource.PLAYERS,
                0.8F, 1.0F);

        for (int burst = 0; burst < enchantmentLevel; burst++) {
            double offsetScale = burst == 0 ? 0.0D : 0.45D * burst;
            double x = impact.f_82479_ + (level.f_46441_.m_188500_() - 0.5D) * offsetScale;
            double y = impact.f_82480_ + level.f_46441_.m_188500_() * offsetScale;
            double z = impact.f_82481_ + (level.f_46441_.m_188500_() - 0.5D) * offsetScale;
            FireworkRocketEntity visualFirework = new FireworkRocketEntity(
                    level, x, y, z, createRandomFireworkItem(level));
            level.m_7967_(visualFirework);
            // Entity event 17 makes clients show the firework explosion; the rocket itself is removed right away.
            level.m_7605_(visualFirework, (byte) 17);
            visualFirework.m_146870_();
        }
    }

    /**
     * Builds a rocket stack whose tag holds one explosion with a random Type, 1 + m_188503_(3)
     * colors, 1 + m_188503_(2) fade colors, and random Trail and Flicker flags.
     */
    private static ItemStack createRandomFireworkItem(ServerLevel level) {
        ItemStack firework = new ItemStack(Items.f_42688_);
        CompoundTag fireworks = new CompoundTag();
        CompoundTag explosion = new CompoundTag();

        explosion.m_128344_("Type", (byte) level.f_46441_.m_188503_(5));
        explosion.m_128385_("Colors", randomColors(level, 1 + level.f_46441_.m_188503_(3)));
        explosion.m_128385_("FadeColors", randomColors(level, 1 + level.f_46441_.m_188503_(2)));
        explosion.m_128379_("Trail", level.f_46441_.m_188499_());
        explosion.m_128379_("Flicker", level.f_46441_.m_188499_());

        ListTag explosions = new ListTag();
        explosions.add(explosion);
        fireworks.m_128344_("Flight", (byte) 1);
        fireworks.m_128365_("Explosions", explosions);
        firework.m_41784_().m_128365_("Fireworks", fireworks);
        return firework;
    }

    private static int[] randomColors(ServerLevel level, int count) {
        int[] colors = new int[count];
        for (int index = 0; index < count; index++) {
            colors[index] = FIREWORK_COLORS[level.f_46441_.m_188503_(FIREWORK_COLORS.length)];
        }
        return colors;
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Drop references to arrows of the unloading level.
        TRAILED_ARROWS.removeIf(arrow -> arrow.m_9236_() == event.getLevel());
    }

    /**
     * Scans a cube of half-width 6 around the impact block and keeps positions whose m_82512_
     * point lies within 6 of the impact. A block that does not pass m_60795_ breaks only when its
     * explosion resistance is below 1 + 9 × proximity and a roll passes 0.35 + 0.65 × proximity. A
     * block 3 away has proximity 0.5, force 5.5 and a 0.675 chance.
     */
    private static void destroyBlocks(ServerLevel level, Entity owner, Vec3 impact) {
        double radius = BLAST_RADIUS[4];
        BlockPos center = BlockPos.m_274446_(impact);
        int blockRadius = Mth.m_14165_(radius);

        for (BlockPos position : BlockPos.m_121940_(
                center.m_7918_(-blockRadius, -blockRadius, -blockRadius),
                center.m_7918_(blockRadius, blockRadius, blockRadius))) {
            double distance = Vec3.m_82512_(position).m_82554_(impact);
            if (distance > radius) {
                continue;
            }

            BlockState state = level.m_8055_(position);
            if (state.m_60795_()) {
                continue;
            }

            double proximity = 1.0D - distance / radius;
            // Blocks whose explosion resistance reaches the force at their distance survive.
            float availableForce = (float) (1.0D + 9.0D * proximity);
            if (state.getExplosionResistance(level, position, null) >= availableForce) {
                continue;
            }

            float destructionChance = (float) (0.35D + 0.65D * proximity);
            if (level.f_46441_.m_188501_() > destructionChance) {
                continue;
            }

            // Drops are kept when m_155947_ holds for the state, and otherwise with a 30% chance.
            boolean dropItems = state.m_155947_()
                    || level.f_46441_.m_188501_() < 0.30F;
            level.m_46953_(position, dropItems, owner);
        }
    }

    /**
     * Stacks that are not bow-like give 0 whatever their enchantments, so they never arm an arrow.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CRACKLESHOT.get(), stack);
    }
}
