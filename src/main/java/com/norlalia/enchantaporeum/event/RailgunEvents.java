/*
 * Runs the server-side behaviour of the railgun bow enchantment. While such a bow is drawn,
 * `playChargeCue` turns use time into 0 to 5 charges and marks each new charge with particles,
 * sounds and an action-bar meter. On release, `storeReleasedCharge` parks the charge count on the
 * shooter's persistent data for two ticks. `createRailgunProjectile` picks that count up when the
 * arrow joins the level, speeds the arrow up, rescales its damage value, starts the cooldown and
 * queues a flight packet. On impact the arrow deals two hits, pushes nearby entities, explodes and
 * schedules ground ripples. Both static lists are drained by the server tick handler and purged on
 * level unload.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RailgunEvents {
    /**
     * Keys under the enchantaporeum namespace. `RAILGUN_TAG`, `DRAW_POWER_TAG`, `IMPACT_TAG` and
     * `PROJECTILE_CHARGES_TAG` are written on the arrow; the others on the shooter.
     */
    private static final String RAILGUN_TAG = "enchantaporeum:railgun_projectile";
    private static final String DRAW_POWER_TAG = "enchantaporeum:railgun_draw_power";
    private static final String IMPACT_TAG = "enchantaporeum:railgun_impact";
    /**
     * Highest charge already announced during the current draw, so each charge level plays its cue
     * at most once per draw.
     */
    private static final String LAST_CHARGE_TAG = "enchantaporeum:railgun_last_charge";
    /**
     * Together with `PENDING_EXPIRES_TAG`, this hands the released charge count from
     * `ArrowLooseEvent` to the arrow's join event.
     */
    private static final String PENDING_CHARGES_TAG = "enchantaporeum:railgun_pending_charges";
    private static final String PENDING_EXPIRES_TAG = "enchantaporeum:railgun_pending_expires";
    private static final String PROJECTILE_CHARGES_TAG = "enchantaporeum:railgun_charges";
    /**
     * With these three values a charge is (elapsed - 20) / 20 clamped to 0..5. Ticks 40-59 give 1
     * charge, and the full 5 needs 120 ticks.
     */
    private static final int FULL_DRAW_TICKS = 20;
    private static final int TICKS_PER_CHARGE = 20;
    private static final int MAX_CHARGES = 5;
    /**
     * 240 ticks between railgun shots, compared against level game time.
     */
    private static final int COOLDOWN_TICKS = 120 * 2;
    /**
     * Holds the absolute game time at which the next shot is allowed; `coolingDown` compares
     * against it.
     */
    private static final String READY_AT = "enchantaporeum:railgun_cooldown_end";
    /**
     * Upper bound on queued ripple blocks; `trimRippleBlocks` evicts from the front, so the oldest
     * entries go first.
     */
    private static final int MAX_RIPPLE_BLOCKS = 180;

    /**
     * Shared by every level; entries carry their own `ServerLevel` and are filtered by it on
     * unload.
     */
    private static final List<RailgunRippleBlock> RIPPLE_BLOCKS = new ArrayList<>();
    /**
     * Queue of arrows whose flight packet is sent a tick after launch; when full, the oldest entry
     * is dropped before adding.
     */
    private static final int MAX_PENDING_FLIGHTS = 32;
    private static final List<PendingRailgunFlight> PENDING_FLIGHTS = new ArrayList<>();

    private RailgunEvents() {
    }

    @SubscribeEvent
    public static void railgunHeartbeat(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || event.player.f_19797_ % 40 != 0) {
            return;
        }

        // Takes the higher level of the two hands; the value only gates the sound, so any nonzero
        // level behaves the same.
        int level = Math.max(getLevel(event.player.m_21205_()), getLevel(event.player.m_21206_()));
        if (level == 0) {
            return;
        }
        event.player.m_9236_().m_5594_(null, event.player.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 0.72F, 0.72F);
    }

    @SubscribeEvent
    public static void resetChargeCue(LivingEntityUseItemEvent.Start event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }
        if (event.getEntity().m_9236_().f_46443_ || getLevel(event.getItem()) <= 0) {
            return;
        }
        event.getEntity().getPersistentData().m_128405_(LAST_CHARGE_TAG, 0);
    }

    @SubscribeEvent
    public static void playChargeCue(LivingEntityUseItemEvent.Tick event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }

        LivingEntity shooter = event.getEntity();
        if (shooter.m_9236_().f_46443_ || getLevel(event.getItem()) == 0 || coolingDown(shooter)) {
            return;
        }

        // Use time so far is the item's full use duration minus what remains. For example, 72000 -
        // 71900 = 100 elapsed ticks gives (100 - 20) / 20 = 4 charges.
        int elapsed = event.getItem().m_41779_() - event.getDuration();
        CompoundTag data = shooter.getPersistentData();
        int charge = net.minecraft.util.Mth.m_14045_((elapsed - FULL_DRAW_TICKS) / TICKS_PER_CHARGE, 0, MAX_CHARGES);
        int shown = data.m_128451_(LAST_CHARGE_TAG);

        // Ambient particles run every third tick of the draw, and only once at least one charge is
        // built. A shooter in cooldown got no visuals because of the early return above.
        if (charge > 0 && shooter.m_9236_() instanceof ServerLevel level && elapsed % 3 == 0) {
            double spin = elapsed * 0.19D;
            // The ring widens with charge: 1.0 at one charge, 1.4 at five.
            double radius = 0.9D + charge * 0.1D;
            int sparks = 8 + charge;
            for (int i = 0; i < sparks; i++) {
                double angle = spin + Math.PI * 2.0D * i / sparks;
                level.m_8767_(ParticleTypes.f_175830_,
                        shooter.m_20185_() + Math.cos(angle) * radius,
                        shooter.m_20186_() + 0.06D + (i & 1) * 0.025D,
                        shooter.m_20189_() + Math.sin(angle) * radius,
                        1, 0.008D, 0.004D, 0.008D, 0.0D);
            }

            // The rising spiral has 6 points at charges 1, 6 at 2-3, 7 at 4 and 8 at 5.
            int orbit = 6 + charge / 2;
            double orbitRadius = 0.52D + Math.sin(elapsed * 0.09D) * 0.07D;
            for (int i = 0; i < orbit; i++) {
                // `progress` runs from 0 for the first point to 1 for the last. The `Math.max(1,
                // ...)` keeps the divisor nonzero.
                double progress = i / (double) Math.max(1, orbit - 1);
                double angle = spin * 0.72D + Math.PI * 2.0D * progress;
                level.m_8767_(ParticleTypes.f_123810_,
                        shooter.m_20185_() + Math.cos(angle) * orbitRadius,
                        shooter.m_20186_() + 0.32D + progress * 1.25D + Math.sin(angle * 1.7D) * 0.10D,
                        shooter.m_20189_() + Math.sin(angle) * orbitRadius,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            // Every 9 ticks a single particle is placed opposite the spin at three or more
            // charges, and two random-hue dust motes are added at full charge.
            if (charge >= 3 && elapsed % 9 == 0) {
                double counterAngle = -spin + Math.PI;
                level.m_8767_(ParticleTypes.f_235898_,
                        shooter.m_20185_() + Math.cos(counterAngle) * radius,
                        shooter.m_20186_() + 0.09D,
                        shooter.m_20189_() + Math.sin(counterAngle) * radius,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            if (charge == MAX_CHARGES && elapsed % 9 == 0) {
                for (int i = 0; i < 2; i++) {
                    double angle = shooter.m_217043_().m_188500_() * Math.PI * 2.0D;
                    double distance = 0.45D + shooter.m_217043_().m_188500_() * 0.55D;
                    float hue = shooter.m_217043_().m_188501_();
                    level.m_8767_(rgbDust(hue, 0.72F),
                            shooter.m_20185_() + Math.cos(angle) * distance,
                            shooter.m_20186_() + 0.35D + shooter.m_217043_().m_188500_() * 1.15D,
                            shooter.m_20189_() + Math.sin(angle) * distance,
                            1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }

        // The stored value only rises within a draw, so this block runs once per new charge level
        // until `resetChargeCue` clears it.
        if (charge > shown) {
            data.m_128405_(LAST_CHARGE_TAG, charge);
            // Pitch climbs 0.13 per charge, from 0.85 at one charge to 1.37 at five; the second
            // sound sits 0.25 higher.
            float pitch = 0.72F + charge * 0.13F;
            shooter.m_9236_().m_5594_(null, shooter.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 0.75F + charge * 0.08F, pitch);
            shooter.m_9236_().m_5594_(null, shooter.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.45F + charge * 0.05F, pitch + 0.25F);

            if (shooter.m_9236_() instanceof ServerLevel level) {
                // Each charge places its ring a little wider and 0.235 higher. At five charges the
                // radius is 1.045, the height is 1.435 above the feet, and there are 18 sparks.
                double ringRadius = 0.62D + charge * 0.085D;
                double ringY = shooter.m_20186_() + 0.26D + charge * 0.235D;
                int sparks = 8 + charge * 2;
                // The ring's start angle mixes the shooter's `f_19797_` counter with the charge,
                // so successive rings are rotated against each other.
                double ringAngle = shooter.f_19797_ * 0.17D + charge * 0.7D;
                for (int i = 0; i < sparks; i++) {
                    double angle = ringAngle + Math.PI * 2.0D * i / sparks;
                    level.m_8767_(ParticleTypes.f_123810_,
                            shooter.m_20185_() + Math.cos(angle) * ringRadius,
                            ringY + Math.sin(angle * 2.0D) * 0.055D,
                            shooter.m_20189_() + Math.sin(angle) * ringRadius,
                            1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
                // Random-hue dust motes: 2 at charge 1, 4 at charge 4 or 5.
                int motes = 2 + charge / 2;
                for (int i = 0; i < motes; i++) {
                    double angle = shooter.m_217043_().m_188500_() * Math.PI * 2.0D;
                    double distance = 0.38D + shooter.m_217043_().m_188500_() * 0.58D;
                    level.m_8767_(rgbDust(shooter.m_217043_().m_188501_(), 0.78F),
                            shooter.m_20185_() + Math.cos(angle) * distance,
                            shooter.m_20186_() + 0.30D + shooter.m_217043_().m_188500_() * 1.30D,
                            shooter.m_20189_() + Math.sin(angle) * distance,
                            1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
                double trailingAngle = ringAngle + Math.PI;
                level.m_8767_(ParticleTypes.f_235898_,
                        shooter.m_20185_() + Math.cos(trailingAngle) * ringRadius,
                        shooter.m_20186_() + 0.08D,
                        shooter.m_20189_() + Math.sin(trailingAngle) * ringRadius,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            // Only players get the text meter. It is gold at full charge and aqua otherwise, e.g.
            // "RAILGUN  ◆◆◆◇◇" at three charges.
            if (shooter instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237113_("RAILGUN  " + chargeBar(charge))
                        .m_130940_(charge == MAX_CHARGES ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
            }
            // Full charge adds two more sounds and a large flat spark burst at the feet.
            if (charge == MAX_CHARGES) {
                shooter.m_9236_().m_5594_(null, shooter.m_20183_(), ModSounds.ELECTRIC_CRACKLE.get(), SoundSource.PLAYERS, 1.35F, 0.62F);
                shooter.m_9236_().m_5594_(null, shooter.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 1.0F, 1.3F);
                if (shooter.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123747_, shooter.m_20185_(), shooter.m_20188_(), shooter.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    level.m_8767_(ParticleTypes.f_175830_, shooter.m_20185_(), shooter.m_20186_() + 0.08D, shooter.m_20189_(), 28, 1.25D, 0.04D, 1.25D, 0.08D);
                }
            }
        }
    }

    /**
     * Keeps the released charge count for a couple of ticks so the spawned arrow can pick it up;
     * cancels the shot while the railgun is cooling down.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void storeReleasedCharge(ArrowLooseEvent event) {
        // The pending count expires two ticks after release; `createRailgunProjectile` only
        // accepts it while the shooter's `f_19797_` counter is at or below that value.
        if (!Config.isEnabled("railgun")) {
            return;
        }
        if (event.getEntity().m_9236_().f_46443_ || getLevel(event.getBow()) == 0) {
            return;
        }
        // A cancelled shot also drops any stale pending charges, so a later arrow cannot inherit
        // them.
        if (coolingDown(event.getEntity())) {
            event.getEntity().getPersistentData().m_128473_(PENDING_CHARGES_TAG);
            event.getEntity().getPersistentData().m_128473_(PENDING_EXPIRES_TAG);
            event.setCanceled(true);
            return;
        }
        // `getCharge()` is the draw time in ticks, so the same formula as `playChargeCue` applies,
        // e.g. 85 ticks gives (85 - 20) / 20 = 3.
        int releasedCharge = Mth.m_14045_((event.getCharge() - FULL_DRAW_TICKS) / TICKS_PER_CHARGE, 0, MAX_CHARGES);
        CompoundTag data = event.getEntity().getPersistentData();
        data.m_128405_(PENDING_CHARGES_TAG, releasedCharge);
        data.m_128405_(PENDING_EXPIRES_TAG, event.getEntity().f_19797_ + 2);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void createRailgunProjectile(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }
        // Ignores the client, non-arrows, arrows reloaded from disk (so a saved arrow is not
        // boosted twice), and arrows `ProjectileSourceData` does not count as direct ammo.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) || event.loadedFromDisk() || !ProjectileSourceData.isDirectAmmo(arrow)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof LivingEntity shooter)) {
            return;
        }

        ItemStack weapon = ProjectileSourceData.weapon(arrow, shooter, ProjectileSourceData.Family.BOW);
        if (getLevel(weapon) == 0) {
            return;
        }

        Vec3 velocity = arrow.m_20184_();
        double rawSpeed = velocity.m_82553_();
        // Nearly motionless arrows are left alone. This check comes before the cooldown is set, so
        // they do not spend it.
        if (rawSpeed < 0.05D) {
            return;
        }
        // An arrow that reaches here during cooldown keeps its normal flight and is not tagged.
        if (coolingDown(shooter)) {
            return;
        }

        long now = shooter.m_9236_().m_46467_();
        // The cooldown end is stored on the shooter; players also get the shared cooldown display
        // over the same interval.
        shooter.getPersistentData().m_128356_(READY_AT, now + COOLDOWN_TICKS);
        if (shooter instanceof ServerPlayer player) {
            CooldownDisplayManager.start(player, "railgun", "Railgun", now, now + COOLDOWN_TICKS);
        }
        CompoundTag shooterData = shooter.getPersistentData();
        // The pending count is used only if read by the tick stamped in `PENDING_EXPIRES_TAG`,
        // otherwise the shot counts as zero charges. Both keys are then removed so one release
        // feeds one arrow.
        int charges = shooter.f_19797_ <= shooterData.m_128451_(PENDING_EXPIRES_TAG) ? net.minecraft.util.Mth.m_14045_(shooterData.m_128451_(PENDING_CHARGES_TAG), 0, MAX_CHARGES) : 0;
        shooterData.m_128473_(PENDING_CHARGES_TAG);
        shooterData.m_128473_(PENDING_EXPIRES_TAG);
        // Draw power is speed / 3 clamped to 0.10..1.0; an arrow at speed 3.0 gives 1.0.
        double drawPower = Mth.m_14008_(rawSpeed / 3.0D, 0.10D, 1.0D);
        double originalHit = arrow.m_36789_() * rawSpeed;
        // Each charge adds 0.5 to the speed multiplier and 3 to the bonus damage. With 2 charges
        // the multiplier is 3.5 and the bonus is 14.
        double speedMultiplier = 2.5D + charges * 0.5D;
        double impactDamage = 8.0D + charges * 3.0D;
        double newSpeed = rawSpeed * speedMultiplier;

        arrow.getPersistentData().m_128379_(RAILGUN_TAG, true);
        arrow.getPersistentData().m_128347_(DRAW_POWER_TAG, drawPower);
        arrow.getPersistentData().m_128405_(PROJECTILE_CHARGES_TAG, charges);
        arrow.m_20256_(velocity.m_82490_(speedMultiplier));
        // The new damage value is divided by the new speed, so speed times it equals the old
        // speed-scaled damage plus the bonus. With base 2, speed 3 and 2 charges: originalHit 6,
        // newSpeed 10.5, value (6 + 14 × 1.0) / 10.5 ≈ 1.905, and 10.5 × 1.905 ≈ 20.
        arrow.m_36781_((originalHit + impactDamage * drawPower) / newSpeed);
        arrow.m_6842_(true);
        arrow.f_19812_ = true;

        if (event.getLevel() instanceof ServerLevel level) {
            // Muzzle effects appear 1.2 blocks along the firing direction from `m_146892_()`; full
            // charge triples the first burst.
            Vec3 muzzle = shooter.m_146892_().m_82549_(velocity.m_82541_().m_82490_(1.2D));
            level.m_8767_(ParticleTypes.f_123747_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, charges == MAX_CHARGES ? 3 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_175830_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 55, 0.5D, 0.5D, 0.5D, 0.35D);
            level.m_8767_(ParticleTypes.f_123796_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 35, 0.65D, 0.4D, 0.65D, 0.25D);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.2F, 1.35F);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.80F, 1.65F);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.75F, 1.85F);
            if (charges == MAX_CHARGES) {
                level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.15F, 1.65F);
            }

            // Drops the oldest queued flights so the queue never exceeds `MAX_PENDING_FLIGHTS`
            // entries.
            while (PENDING_FLIGHTS.size() >= MAX_PENDING_FLIGHTS) {
                PENDING_FLIGHTS.remove(0);
            }
            // `sendAt` is one game tick later; `tickImpactRipples` sends the packet once the
            // level's time reaches it.
            PENDING_FLIGHTS.add(new PendingRailgunFlight(level, arrow, charges, level.m_46467_() + 1L));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void impact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Only tagged railgun arrows are handled, once each: `IMPACT_TAG` is set before any
        // effect, so a repeated impact event on the same arrow returns here.
        if (!arrow.getPersistentData().m_128471_(RAILGUN_TAG) || arrow.getPersistentData().m_128471_(IMPACT_TAG)) {
            return;
        }
        arrow.getPersistentData().m_128379_(IMPACT_TAG, true);

        Vec3 point = event.getRayTraceResult().m_82450_();
        double power = Mth.m_14008_(arrow.getPersistentData().m_128459_(DRAW_POWER_TAG), 0.10D, 1.0D);
        int charges = Mth.m_14045_(arrow.getPersistentData().m_128451_(PROJECTILE_CHARGES_TAG), 0, MAX_CHARGES);
        // A near-zero velocity falls back to +Z so the direction sent to clients is always a unit
        // vector.
        Vec3 direction = arrow.m_20184_().m_82556_() < 1.0E-3D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : arrow.m_20184_().m_82541_();
        // The area damage is (6 + 2 × charges) × draw power, e.g. 16 at five charges and full
        // draw.
        float sonicDamage = (float) ((6.0D + charges * 2.0D) * power);
        LivingEntity directTarget = null;

        if (event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity target) {
            directTarget = target;
            // The direct hit is arrow speed times its damage value, clamped to 0..2048 and rounded
            // up. With the launch example, 10.5 × 1.905 gives 20 if the speed has not dropped.
            float hitDamage = (float) Math.ceil(Mth.m_14008_(arrow.m_20184_().m_82553_() * arrow.m_36789_(), 0.0D, 2048.0D));
            target.m_6469_(level.m_269111_().m_269418_(arrow, arrow.m_19749_()), hitDamage);
            target.f_19802_ = 0;
            target.m_6469_(level.m_269111_().m_269285_(arrow.m_19749_()), sonicDamage);
            target.f_19802_ = 0;
        }

        level.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_, point.f_82481_, charges == MAX_CHARGES ? 5 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_235902_, point.f_82479_, point.f_82480_, point.f_82481_, charges == MAX_CHARGES ? 3 : 1, 0.15D, 0.15D, 0.15D, 0.0D);
        level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 65, 0.75D, 0.75D, 0.75D, 0.32D);
        level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, 45, 0.90D, 0.55D, 0.90D, 0.28D);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.1F, 0.85F);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.55F);
        if (charges == MAX_CHARGES) {
            level.m_8767_(ParticleTypes.f_235898_, point.f_82479_, point.f_82480_, point.f_82481_, 14, 1.10D, 0.65D, 1.10D, 0.12D);
            level.m_8767_(ParticleTypes.f_123789_, point.f_82479_, point.f_82480_, point.f_82481_, 80, 1.20D, 0.90D, 1.20D, 0.18D);
            level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_12090_, SoundSource.PLAYERS, 1.35F, 1.50F);
            level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, ModSounds.ELECTRIC_CRACKLE.get(), SoundSource.PLAYERS, 1.20F, 0.55F);
        }
        // Seed for the client effect: entity id in the high 32 bits XOR the current game time. The
        // flight packet in `tickImpactRipples` builds its seed the same way.
        ModNetwork.sendRailgunImpact(level, point, direction, charges, ((long) arrow.m_19879_() << 32) ^ level.m_46467_());
        createImpactRipple(level, point, charges);

        // Push radius grows from 4 blocks at zero charges to 10 at five; horizontal knockback
        // grows from 0.70 to 1.70.
        double radius = 4.0D + charges * 1.2D;
        double knockback = 0.70D + charges * 0.20D;
        for (LivingEntity nearby : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(radius), LivingEntity::m_6084_)) {
            // The owner is never pushed by its own impact.
            if (nearby == arrow.m_19749_()) {
                continue;
            }
            Vec3 push = nearby.m_20182_().m_82546_(point);
            // Entities sitting exactly on the impact point are skipped, since a zero vector cannot
            // be normalized into a direction. Vertical lift is a flat 0.22 + 0.06 per charge and
            // does not depend on distance.
            if (push.m_82556_() > 1.0E-3D) {
                push = push.m_82541_().m_82490_(knockback);
                nearby.m_5997_(push.f_82479_, 0.22D + charges * 0.06D, push.f_82481_);
            }
        }

        // Explosion strength runs from 2.0 to 4.5 with `ExplosionInteraction.NONE`.
        float explosionPower = (float) (2.0D + charges * 0.5D);
        if (directTarget != null) {
            directTarget.f_19802_ = 0;
        }
        level.m_254849_(arrow.m_19749_(), point.f_82479_, point.f_82480_, point.f_82481_, explosionPower, Level.ExplosionInteraction.NONE);
        arrow.m_146870_();
        // All damage was applied above, so the normal hit processing is stopped without its own
        // damage and the arrow is discarded.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    @SubscribeEvent
    public static void tickImpactRipples(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("railgun")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<PendingRailgunFlight> flights = PENDING_FLIGHTS.iterator();
        while (flights.hasNext()) {
            PendingRailgunFlight flight = flights.next();
            // Arrows already removed or no longer alive are dropped without sending anything.
            if (flight.arrow().m_213877_() || !flight.arrow().m_6084_()) {
                flights.remove();
                continue;
            }
            if (flight.level().m_46467_() < flight.sendAt()) {
                continue;
            }
            ModNetwork.sendRailgunFlight(flight.level(), flight.arrow(), flight.charges(), ((long) flight.arrow().m_19879_() << 32) ^ flight.level().m_46467_());
            flights.remove();
        }

        Iterator<RailgunRippleBlock> iterator = RIPPLE_BLOCKS.iterator();
        while (iterator.hasNext()) {
            RailgunRippleBlock ripple = iterator.next();
            long now = ripple.level.m_46467_();
            // Expired ripples discard their display entity before leaving the list, so no display
            // outlives its entry.
            if (now >= ripple.endTime) {
                discardRipple(ripple);
                iterator.remove();
                continue;
            }
            if (now < ripple.startTime) {
                continue;
            }
            // The display entity is spawned lazily on the first tick at or after `startTime`; if
            // spawning fails the ripple is simply dropped.
            if (ripple.visual == null) {
                ripple.visual = createRippleDisplay(ripple);
                if (ripple.visual == null) {
                    iterator.remove();
                    continue;
                }
            }

            // Progress runs 0..1 over the 10-tick life, and the lift follows sin(π·progress): zero
            // at the start, full at the midpoint, and back to zero at the end.
            double progress = (double) (now - ripple.startTime) / (ripple.endTime - ripple.startTime);
            double lift = Math.sin(progress * Math.PI) * ripple.lift;
            ripple.visual.m_6034_(ripple.position.m_123341_(), ripple.position.m_123342_() + lift, ripple.position.m_123343_());
            ripple.visual.f_19812_ = true;
            // Within 0.11 of the midpoint means progress 0.4, 0.5 and 0.6 for a 10-tick ripple, so
            // each block sheds particles on three ticks.
            if (Math.abs(progress - 0.5D) < 0.11D) {
                ripple.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ripple.blockState),
                        ripple.position.m_123341_() + 0.5D, ripple.position.m_123342_() + lift + 0.20D, ripple.position.m_123343_() + 0.5D,
                        2, 0.20D, 0.07D, 0.20D, 0.035D);
            }
        }
    }

    @SubscribeEvent
    public static void unloadRippleLevel(LevelEvent.Unload event) {
        RIPPLE_BLOCKS.removeIf(ripple -> {
            if (ripple.level != event.getLevel()) {
                return false;
            }
            discardRipple(ripple);
            return true;
        });
        PENDING_FLIGHTS.removeIf(flight -> flight.level() == event.getLevel());
    }

    private static void createImpactRipple(ServerLevel level, Vec3 origin, int charges) {
        // The ring count is 3 + (charges + 1) / 2: 3 rings at zero charges, 6 at five.
        int circles = 3 + (charges + 1) / 2;
        long now = level.m_46467_();
        for (int circle = 1; circle <= circles; circle++) {
            // Ring n has 8 + n blocks at radius 1.35n. Six rings try 9 + 10 + ... + 14 = 69
            // positions.
            int blocks = 8 + circle;
            double radius = circle * 1.35D;
            for (int i = 0; i < blocks; i++) {
                double angle = Math.PI * 2.0D * i / blocks;
                int x = net.minecraft.util.Mth.m_14107_(origin.f_82479_ + Math.cos(angle) * radius);
                int z = net.minecraft.util.Mth.m_14107_(origin.f_82481_ + Math.sin(angle) * radius);
                // Uses the top block under the MOTION_BLOCKING_NO_LEAVES heightmap. Columns whose
                // surface is more than 6 blocks above or below the impact height are skipped, as
                // are air blocks.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                if (Math.abs((y + 1.0D) - origin.f_82480_) > 6.0D) {
                    continue;
                }
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) {
                    continue;
                }
                // Trimming before each add keeps the list below `MAX_RIPPLE_BLOCKS` after the add.
                trimRippleBlocks();
                // Ring n starts n ticks after impact, so the wave moves outward one ring per tick.
                // Each block lives 10 ticks and lifts 0.52 + 0.045 per charge.
                long startTime = now + circle;
                RIPPLE_BLOCKS.add(new RailgunRippleBlock(level, pos, state, startTime, startTime + 10L, 0.52D + charges * 0.045D));
            }
        }
    }

    /**
     * Builds a block display entity showing the ripple's saved block state. Returns null if the
     * entity type cannot create one.
     */
    private static Display.BlockDisplay createRippleDisplay(RailgunRippleBlock ripple) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(ripple.level);
        if (display == null) {
            return null;
        }
        CompoundTag state = new CompoundTag();
        state.m_128365_("block_state", NbtUtils.m_129202_(ripple.blockState));
        CompoundTag brightness = new CompoundTag();
        // Light levels sampled next to the block are copied into the display's brightness tag, so
        // the display is lit like its surroundings.
        BlockPos lightPos = ripple.position.m_7494_();
        brightness.m_128405_("block", ripple.level.m_45517_(LightLayer.BLOCK, lightPos));
        brightness.m_128405_("sky", ripple.level.m_45517_(LightLayer.SKY, lightPos));
        state.m_128365_("brightness", brightness);
        state.m_128350_("shadow_radius", 0.0F);
        state.m_128350_("shadow_strength", 0.0F);
        display.m_20258_(state);
        display.m_6034_(ripple.position.m_123341_(), ripple.position.m_123342_(), ripple.position.m_123343_());
        display.m_20331_(true);
        display.m_20242_(true);
        // The display is handed to `TemporaryVisualEntityManager` with a time five ticks past the
        // ripple's end, then added to the level.
        TemporaryVisualEntityManager.mark(display, ripple.endTime + 5L);
        ripple.level.m_7967_(display);
        return display;
    }

    private static void trimRippleBlocks() {
        // Removing index 0 evicts the oldest entry and discards its display. The loop ends with
        // room for exactly one more entry.
        while (RIPPLE_BLOCKS.size() >= MAX_RIPPLE_BLOCKS) {
            RailgunRippleBlock oldest = RIPPLE_BLOCKS.remove(0);
            discardRipple(oldest);
        }
    }

    private static void discardRipple(RailgunRippleBlock ripple) {
        // Does nothing for ripples that never spawned a display or whose display is already
        // removed.
        if (ripple.visual != null && !ripple.visual.m_213877_()) {
            ripple.visual.m_146870_();
        }
    }

    private static int getLevel(ItemStack weapon) {
        // Non-bows always report level 0, so every handler ignores them.
        if (!WeaponCompatibility.isBow(weapon)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.RAILGUN.get(), weapon);
    }

    private static boolean coolingDown(LivingEntity shooter) {
        // True while the level's game time is before the stored `READY_AT` value.
        return shooter.m_9236_().m_46467_() < shooter.getPersistentData().m_128454_(READY_AT);
    }

    private static DustParticleOptions rgbDust(float hue, float size) {
        // Builds a packed colour from the hue with 0.78 and 1.0, then splits it into red, green
        // and blue bytes scaled to 0..1.
        int color = net.minecraft.util.Mth.m_14169_(net.minecraft.util.Mth.m_14187_(hue), 0.78F, 1.0F);
        return new DustParticleOptions(new Vector3f(
                ((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F), size);
    }

    /**
     * Renders one filled diamond per charge and hollow diamonds for the rest, always `MAX_CHARGES`
     * symbols long, e.g. 2 gives "◆◆◇◇◇".
     */
    private static String chargeBar(int charge) {
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < MAX_CHARGES; i++) {
            bar.append(i < charge ? "◆" : "◇");
        }
        return bar.toString();
    }

    /**
     * A launched railgun arrow waiting for its flight packet, with the level game time at which it
     * becomes due.
     */
    private record PendingRailgunFlight(ServerLevel level, AbstractArrow arrow, int charges, long sendAt) {
    }

    /**
     * One block of an impact ripple: its captured block state, active window [startTime, endTime)
     * and peak lift.
     */
    private static final class RailgunRippleBlock {
        private final ServerLevel level;
        private final BlockPos position;
        private final BlockState blockState;
        private final long startTime;
        private final long endTime;
        private final double lift;
        /**
         * Stays null until the ripple's start tick, when `tickImpactRipples` spawns the display.
         */
        private Display.BlockDisplay visual;

        private RailgunRippleBlock(ServerLevel level, BlockPos position, BlockState blockState, long startTime,
                                   long endTime, double lift) {
            this.level = level;
            this.position = position;
            this.blockState = blockState;
            this.startTime = startTime;
            this.endTime = endTime;
            this.lift = lift;
        }
    }
}
