/*
 * Implements an arrow enchantment in two stages. When an arrow enters a level, the enchantment
 * level of the bow-like weapon that fired it is saved in the arrow's persistent data under
 * LEVEL_TAG. On impact, that saved level drives one of two effects: a hit on a living entity
 * knocks that single target away, and a hit on the top face of a block pushes nearby living
 * entities outward. Both impact handlers share TRIGGERED_TAG and set it before any effect, so an
 * arrow produces at most one effect over its lifetime.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RepulsionEvents {
    private static final String LEVEL_TAG = "enchantaporeum:repulsion_level";
    private static final String TRIGGERED_TAG = "enchantaporeum:repulsion_triggered";
    /**
     * Per-level tuning tables indexed directly by enchantment level 1 to 4. Index 0 holds zeros
     * and is never read, because both impact handlers return on level 0. Level 4 jumps well past
     * the even steps of levels 1 to 3; for example, horizontal force goes from 2.75 to 5.50.
     */
    private static final double[] HORIZONTAL_FORCE = {0.0D, 1.15D, 1.85D, 2.75D, 5.50D};
    private static final double[] VERTICAL_FORCE = {0.0D, 0.25D, 0.38D, 0.52D, 0.95D};
    private static final double[] GROUND_RADIUS = {0.0D, 2.75D, 3.50D, 4.25D, 5.50D};
    private static final double[] GROUND_FORCE = {0.0D, 0.85D, 1.15D, 1.50D, 2.15D};
    private static final double[] GROUND_LIFT = {0.0D, 0.20D, 0.30D, 0.42D, 0.65D};

    private RepulsionEvents() {
    }

    /**
     * Arrows need a living owner to be tagged. getLevel returns 0 for any weapon that is not
     * bow-like, and a level of 0 writes no key, so arrows from plain or non-bow weapons carry no
     * tag and later do nothing on impact.
     */
    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("repulsion")) {
            return;
        }
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // Store the bow's level on the arrow so the impact handlers can read it later.
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner,
                ProjectileSourceData.Family.BOW_LIKE)), 0, 4);
        if (level > 0) {
            arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
        }
    }

    /**
     * Knockback for an arrow that hits a living entity, run only when the arrow's level is a
     * ServerLevel. The rank is read back from the stored tag through EnchantmentEnablement. The 0
     * and 4 bounds match the five-entry tables, so the result can index them directly.
     */
    @SubscribeEvent
    public static void repelTarget(ProjectileImpactEvent event) {
        if (!Config.isEnabled("repulsion")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        if (!(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG,
                "repulsion"), 0, 4);
        // Each arrow repels only once.
        if (enchantmentLevel == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }
        // The flag is set before any effect is applied, so a later impact event for the same arrow
        // returns early in either handler.
        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);

        // Only the horizontal part of the arrow's velocity sets the push direction. When that part
        // is near zero, as with a steep downward shot, the direction falls back to the line from
        // the owner to the target.
        Vec3 horizontal = new Vec3(arrow.m_20184_().f_82479_, 0.0D, arrow.m_20184_().f_82481_);
        if (horizontal.m_82556_() < 0.0001D && arrow.m_19749_() != null) {
            horizontal = target.m_20182_().m_82546_(arrow.m_19749_().m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        }
        // The push size comes from HORIZONTAL_FORCE and not from the arrow's speed, so every level
        // 2 hit pushes with 1.85, whether the shot was fast or slow.
        horizontal = horizontal.m_82541_().m_82490_(HORIZONTAL_FORCE[enchantmentLevel]);

        // Horizontal velocity is replaced outright, while vertical velocity takes the larger of
        // the current value and VERTICAL_FORCE. A target already rising faster keeps its speed; a
        // falling target at level 1 is lifted to 0.25.
        target.m_20334_(horizontal.f_82479_, Math.max(target.m_20184_().f_82480_, VERTICAL_FORCE[enchantmentLevel]), horizontal.f_82481_);
        target.f_19864_ = true;

        // Levels 1 to 3 give 19, 26 and 33 particles, and level 4 jumps to 55 with a different
        // particle type. Horizontal spread widens by 0.12 per level.
        int particles = enchantmentLevel == 4 ? 55 : 12 + enchantmentLevel * 7;
        level.m_8767_(enchantmentLevel == 4 ? ParticleTypes.f_123813_ : ParticleTypes.f_123796_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(),
                particles, 0.45D + enchantmentLevel * 0.12D, 0.4D, 0.45D + enchantmentLevel * 0.12D, 0.14D);
        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 0.6D, target.m_20189_(),
                10 + enchantmentLevel * 6, 0.35D, 0.3D, 0.35D, 0.2D);
        // Below level 4, volume rises from 0.37 to 0.61 while pitch falls from 1.43 to 1.19 across
        // levels 1 to 3.
        if (enchantmentLevel == 4) {
            level.m_5594_(null, target.m_20183_(), ModSounds.REPULSION_FOUR.get(), SoundSource.PLAYERS, 1.25F, 1.0F);
        } else {
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS,
                    0.25F + enchantmentLevel * 0.12F, 1.55F - enchantmentLevel * 0.12F);
        }
    }

    /**
     * Hits on a side or bottom face return before the trigger flag is set, so an arrow that first
     * strikes a wall can still trigger on a later top-face hit.
     */
    @SubscribeEvent
    public static void repelFromGround(ProjectileImpactEvent event) {
        if (!Config.isEnabled("repulsion")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof BlockHitResult hit)) {
            return;
        }
        if (hit.m_82434_() != Direction.UP) {
            return;
        }

        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG,
                "repulsion"), 0, 4);
        if (enchantmentLevel == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }
        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);

        // The centre sits 0.08 above the hit point, and the box spans the level's radius
        // horizontally and 2.25 vertically. The distance check in the loop then trims the box to a
        // vertical cylinder.
        Vec3 impact = hit.m_82450_().m_82520_(0.0D, 0.08D, 0.0D);
        double radius = GROUND_RADIUS[enchantmentLevel];
        AABB area = new AABB(impact, impact).m_82377_(radius, 2.25D, radius);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                candidate -> candidate.m_6084_() && !candidate.m_5833_())) {
            Vec3 outward = target.m_20182_().m_82546_(impact).m_82542_(1.0D, 0.0D, 1.0D);
            double distance = outward.m_82553_();
            if (distance > radius) {
                continue;
            }
            // Targets standing right on the impact point are pushed back along the arrow's path.
            if (distance < 0.05D) {
                Vec3 incoming = arrow.m_20184_().m_82542_(-1.0D, 0.0D, -1.0D);
                outward = incoming.m_82556_() > 0.001D ? incoming : new Vec3(1.0D, 0.0D, 0.0D);
                distance = 0.0D;
            }

            // The attribute value is bounded to 0 through 1, and both push and lift scale by one
            // minus it. A value of 1 gives strength 0, so the check below skips that target
            // entirely.
            double resistance = Mth.m_14008_(target.m_21133_(Attributes.f_22278_), 0.0D, 1.0D);
            // Falloff is 1.0 at the centre and 0.35 at the edge. Worked example at level 2 (radius
            // 3.5, force 1.15, lift 0.30) for a target 1.75 away with resistance 0: falloff = 0.35
            // + 0.65 × 0.5 = 0.675, strength ≈ 0.776, lift ≈ 0.2025.
            double falloff = 0.35D + 0.65D * (1.0D - distance / radius);
            double strength = GROUND_FORCE[enchantmentLevel] * falloff * (1.0D - resistance);
            double lift = GROUND_LIFT[enchantmentLevel] * falloff * (1.0D - resistance);
            if (strength <= 0.0D) {
                continue;
            }

            Vec3 push = outward.m_82541_().m_82490_(strength);
            // Unlike repelTarget, this push builds on the target's current velocity instead of
            // replacing it.
            target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, lift, push.f_82481_));
            target.f_19864_ = true;
        }

        // Levels 1 to 3 draw two rings and level 4 draws three, with 20, 24, 28 or 32 points per
        // ring. Ring k sits at radius × k / rings, each ring a little higher, and only the
        // outermost ring uses the second particle type.
        int ringPoints = 16 + enchantmentLevel * 4;
        int rings = enchantmentLevel == 4 ? 3 : 2;
        for (int ring = 1; ring <= rings; ring++) {
            double ringRadius = radius * ring / rings;
            for (int point = 0; point < ringPoints; point++) {
                double angle = Math.PI * 2.0D * point / ringPoints;
                level.m_8767_(ring == rings ? ParticleTypes.f_123796_ : ParticleTypes.f_123759_,
                        impact.f_82479_ + Math.cos(angle) * ringRadius,
                        impact.f_82480_ + 0.03D + ring * 0.025D,
                        impact.f_82481_ + Math.sin(angle) * ringRadius,
                        1, 0.0D, 0.015D, 0.0D, 0.015D);
            }
        }
        level.m_8767_(ParticleTypes.f_123759_, impact.f_82479_, impact.f_82480_ + 0.1D, impact.f_82481_,
                8 + enchantmentLevel * 5, 0.25D, 0.08D, 0.25D, 0.16D);
        level.m_5594_(null, hit.m_82425_(), SoundEvents.f_11893_, SoundSource.PLAYERS,
                0.25F + enchantmentLevel * 0.08F, 1.65F - enchantmentLevel * 0.10F);
        level.m_5594_(null, hit.m_82425_(), SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.18F + enchantmentLevel * 0.08F, 1.70F - enchantmentLevel * 0.12F);
    }

    /**
     * The level counts only when WeaponCompatibility treats the stack as bow-like.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REPULSION.get(), stack);
    }
}
