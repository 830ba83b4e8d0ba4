/*
 * Gives arrows fired from weapons with the Vex Spray enchantment two effects, both gated by the
 * vex_spray config switch. When such an arrow joins a server level, scatterShot tags it ACTIVE,
 * changes it and spawns six clones rotated by the OFFSETS table into a fan. When any ACTIVE arrow
 * hits a vex, destroyVex deals overwhelming damage and cancels the usual impact. The ACTIVE and
 * COPY flags in each arrow's persistent data are the only link between the two handlers and also
 * stop clones from splitting again.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VexSprayEvents {

    /**
     * Set on the original and on every clone; destroyVex acts only on arrows carrying it.
     */
    private static final String ACTIVE = "enchantaporeum:vex_spray";
    /**
     * Marks clones; together with ACTIVE it lets scatterShot recognise arrows it must not split.
     */
    private static final String COPY = "enchantaporeum:vex_spray_copy";
    /**
     * Yaw and pitch in degrees for each arrow of the fan: row 0 is the original, left unrotated,
     * and rows 1 to 6 are the six clones in mirrored pairs, e.g. row 3 gives -10 degrees of yaw
     * and 0.5 of pitch.
     */
    private static final double[][] OFFSETS = {
            {0D, 0D},
            {-5D, -2.5D}, {5D, -2.5D},
            {-10D, 0.5D}, {10D, 0.5D},
            {-5D, 3.5D}, {5D, 3.5D}
    };

    private VexSprayEvents() {
    }

    /**
     * Splits an arrow fired from a Vex Spray weapon into a fan of half-damage shots. Copies are
     * cloned from the saved arrow, cannot be picked up and are marked so they are not split again.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void scatterShot(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("vex_spray")) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof AbstractArrow original)) return;
        if (!(original.m_19749_() instanceof LivingEntity owner)) return;

        // Clones join the level through the spawn call below and re-enter this handler; returning
        // here, before the weapon is read, keeps them from splitting. Writing ACTIVE again also
        // covers an arrow that carries only COPY.
        if (original.getPersistentData().m_128471_(COPY) || original.getPersistentData().m_128471_(ACTIVE)) {
            original.getPersistentData().m_128379_(ACTIVE, true);
            return;
        }

        ItemStack weapon = ProjectileSourceData.weapon(original, owner, ProjectileSourceData.Family.BOW_LIKE);
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.VEX_SPRAY.get(), weapon) <= 0) return;

        original.getPersistentData().m_128379_(ACTIVE, true);
        original.m_36781_(original.m_36789_() * 0.5D);

        // Read once, before any rotation, so every clone is rotated from the same base direction.
        Vec3 velocity = original.m_20184_();
        original.m_20256_(rotated(velocity, OFFSETS[0][0], OFFSETS[0][1]));

        CompoundTag saved = new CompoundTag();
        // If saving reports false, the original keeps its flag and changes but no clones or sound
        // follow.
        if (!original.m_20223_(saved)) return;
        // Dropped from the template so the clones don't carry the original's UUID or saved owner;
        // the owner is set on each clone after it loads.
        saved.m_128473_("UUID");
        saved.m_128473_("Owner");
        for (int index = 1; index < OFFSETS.length; index++) {
            // A new entity is built from the template on each pass; anything that doesn't load as
            // an arrow is skipped, leaving a smaller fan.
            Entity loaded = EntityType.m_20645_(saved.m_6426_(), level, entity -> entity);
            if (!(loaded instanceof AbstractArrow copy)) continue;
            copy.getPersistentData().m_128379_(COPY, true);
            copy.getPersistentData().m_128379_(ACTIVE, true);
            // Clones cannot be picked up, so one shot doesn't hand back seven arrows.
            copy.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            copy.m_6034_(original.m_20185_(), original.m_20186_(), original.m_20189_());
            copy.m_20256_(rotated(velocity, OFFSETS[index][0], OFFSETS[index][1]));
            copy.m_5602_(owner);
            level.m_7967_(copy);
        }

        level.m_5594_(null, original.m_20183_(), SoundEvents.f_12500_,
                SoundSource.PLAYERS, 0.65F, 1.45F);
    }

    /** Runs first so a spray arrow kills the vex outright and stops the normal hit handling. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void destroyVex(ProjectileImpactEvent event) {
        if (!Config.isEnabled("vex_spray")) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (!arrow.getPersistentData().m_128471_(ACTIVE)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof Vex vex) || !(vex.m_9236_() instanceof ServerLevel level)) return;

        // At least 1000, or 20 more than the sum of two values read from the vex when that is
        // larger: a sum of 14 gives 1000, a sum of 1200 gives 1220.
        float lethalDamage = Math.max(1000F, vex.m_21223_() + vex.m_6103_() + 20F);
        vex.m_6469_(level.m_269111_().m_269418_(arrow, arrow.m_19749_()), lethalDamage);
        level.m_8767_(ParticleTypes.f_123746_, vex.m_20185_(), vex.m_20227_(0.5D), vex.m_20189_(),
                18, 0.35D, 0.35D, 0.35D, 0.04D);
        level.m_8767_(ParticleTypes.f_123759_, vex.m_20185_(), vex.m_20227_(0.5D), vex.m_20189_(),
                14, 0.3D, 0.3D, 0.3D, 0.03D);
        level.m_5594_(null, vex.m_20183_(), SoundEvents.f_12501_,
                SoundSource.HOSTILE, 1.0F, 0.8F);
        // Ends the impact with no damage from the arrow itself; the vex has already taken the
        // lethal hit above.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        arrow.m_146870_();
    }

    /**
     * Angles are converted to radians, and the pitch rotation is applied before the yaw rotation;
     * the two don't commute, so reordering them would change the fan.
     */
    private static Vec3 rotated(Vec3 velocity, double yawDegrees, double pitchDegrees) {
        return velocity.m_82496_((float) Math.toRadians(pitchDegrees))
                .m_82524_((float) Math.toRadians(yawDegrees));
    }
}
