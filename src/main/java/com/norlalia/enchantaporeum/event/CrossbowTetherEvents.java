/*
 * Arrows whose owner is a LivingEntity and whose weapon passes WeaponCompatibility.isCrossbow are
 * tagged in their persistent data with GRAPPLE_HOOK and PULLEY levels when they join a level. On
 * impact, latch turns a tagged bolt into a tether. A grapple bolt hitting a block within 96 of the
 * owner adds a Grapple, and a pulley bolt hitting another living entity within 64 adds a Pull.
 * Both maps are static and keyed by owner UUID, and adding one removes the other, so an owner
 * holds at most one tether. At the end of each server tick, tickGrapples pulls the owner toward
 * the anchor and tickPulls drags the target toward the owner, until an end condition removes the
 * entry and finish plays a sound.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrossbowTetherEvents {
    /**
     * All NBT keys share this namespaced prefix; GRAPPLE, PULLEY and LATCHED live on the arrow,
     * CLAIM_TICK on the owner.
     */
    private static final String PREFIX = "enchantaporeum:tether_";
    private static final String GRAPPLE = PREFIX + "grapple";
    private static final String PULLEY = PREFIX + "pulley";
    private static final String LATCHED = PREFIX + "latched";
    private static final String CLAIM_TICK = PREFIX + "claim_tick";
    /**
     * Held only in memory; a new grapple for the same owner replaces the old one through put.
     */
    private static final Map<UUID, Grapple> GRAPPLES = new HashMap<>();
    private static final Map<UUID, Pull> PULLS = new HashMap<>();

    private CrossbowTetherEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberBolt(EntityJoinLevelEvent event) {
        // Only arrows with a LivingEntity owner get past this check; everything else returns
        // before any data is written.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        if (!WeaponCompatibility.isCrossbow(weapon)) return;
        int grapple = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GRAPPLE_HOOK.get(), weapon);
        int pulley = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.PULLEY.get(), weapon);
        // An arrow with neither enchantment is left untagged, so latch ignores it.
        if (grapple <= 0 && pulley <= 0) return;
        long time = event.getLevel().m_46467_();
        CompoundTag ownerData = owner.getPersistentData();
        // Only the first bolt fired by an owner in a given tick carries the tether.
        if (ownerData.m_128441_(CLAIM_TICK) && ownerData.m_128454_(CLAIM_TICK) == time) return;
        // Stores the current time value, so a second arrow from this owner joining with the same
        // value returns at the check above without tags.
        ownerData.m_128356_(CLAIM_TICK, time);
        if (grapple > 0) arrow.getPersistentData().m_128405_(GRAPPLE, grapple);
        if (pulley > 0) arrow.getPersistentData().m_128405_(PULLEY, pulley);
    }

    /**
     * Runs before lower-priority listeners, so the impact result set here is already in place when
     * they see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void latch(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level) || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        var data = arrow.getPersistentData();
        int grapple = data.m_128451_(GRAPPLE);
        // Grapple wins on block hits; a bolt with both levels reaches the pulley branch only on an
        // entity hit.
        if (grapple > 0 && event.getRayTraceResult() instanceof BlockHitResult hit) {
            if (PhaserEvents.willPhase(arrow, hit)) return;
            Vec3 anchor = hit.m_82450_();
            // Out of range, no Grapple is made, but the arrow is still handled by the two calls
            // below the if.
            if (owner.m_20182_().m_82554_(anchor) <= 96.0D) {
                PULLS.remove(owner.m_20148_());
                GRAPPLES.put(owner.m_20148_(), new Grapple(level, owner, anchor, grapple,
                        level.m_46467_() + 40L + grapple * 15L));
                level.m_5594_(null, hit.m_82425_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0F, 1.25F);
                level.m_5594_(null, hit.m_82425_(), SoundEvents.f_11840_, SoundSource.PLAYERS, 0.8F, 0.8F);
            }
            arrow.m_146870_();
            // The bolt stops at the block with no damage, whether or not a grapple was registered.
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            return;
        }
        int pulley = data.m_128451_(PULLEY);
        // LATCHED limits a bolt to one pull attempt. It is set before the range check, so an
        // out-of-range first entity hit still uses up the bolt.
        if (pulley <= 0 || data.m_128471_(LATCHED) || !(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof LivingEntity target) || target == owner) return;
        data.m_128379_(LATCHED, true);
        if (owner.m_20270_(target) <= 64.0D) {
            GRAPPLES.remove(owner.m_20148_());
            PULLS.put(owner.m_20148_(), new Pull(level, owner, target, pulley,
                    level.m_46467_() + 30L + pulley * 15L));
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0F, 0.9F);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11939_, SoundSource.PLAYERS, 0.85F, 0.75F);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each tether is stepped once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickGrapples();
        tickPulls();
    }

    private static void tickGrapples() {
        // An explicit iterator lets finished entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Grapple>> iterator = GRAPPLES.entrySet().iterator();
        while (iterator.hasNext()) {
            Grapple grapple = iterator.next().getValue();
            LivingEntity owner = grapple.owner();
            long time = grapple.level().m_46467_();
            Vec3 toAnchor = grapple.anchor().m_82546_(owner.m_146892_());
            double distance = toAnchor.m_82553_();
            // The grapple ends if the owner fails m_6084_, changes level, the expiry is reached,
            // m_6144_ is true, or the distance is under 1.8 or over 100.
            if (!owner.m_6084_() || owner.m_9236_() != grapple.level() || time >= grapple.expires()
                    || owner.m_6144_() || distance < 1.8D || distance > 100.0D) {
                finish(grapple.level(), owner);
                iterator.remove();
                continue;
            }
            // For level 2 at distance 20: 0.23 + 0.17 + 0.16 = 0.56; the distance term stops
            // growing at 0.22 once distance reaches 27.5.
            double force = 0.23D + grapple.levelValue() * 0.085D + Math.min(0.22D, distance * 0.008D);
            // Keeps 68% of the old velocity and adds force along the unit direction, so speed does
            // not build up without limit.
            Vec3 velocity = owner.m_20184_().m_82490_(0.68D).m_82549_(toAnchor.m_82541_().m_82490_(force));
            // Level 2 caps at 1.69. A longer vector is rescaled to that length and keeps its
            // direction.
            double maximum = 1.25D + grapple.levelValue() * 0.22D;
            if (velocity.m_82553_() > maximum) velocity = velocity.m_82541_().m_82490_(maximum);
            owner.m_20256_(velocity);
            owner.f_19864_ = true;
            owner.f_19789_ = 0.0F;
            drawTether(grapple.level(), owner.m_146892_(), grapple.anchor(), ParticleTypes.f_123797_);
            // The sound plays only when the time value is a multiple of 8.
            if (time % 8L == 0L) grapple.level().m_5594_(null, owner.m_20183_(), SoundEvents.f_11939_,
                    SoundSource.PLAYERS, 0.3F, 1.45F);
        }
    }

    private static void tickPulls() {
        Iterator<Map.Entry<UUID, Pull>> iterator = PULLS.entrySet().iterator();
        while (iterator.hasNext()) {
            Pull pull = iterator.next().getValue();
            LivingEntity owner = pull.owner();
            LivingEntity target = pull.target();
            long time = pull.level().m_46467_();
            // The vector points from the target to the owner, so the force drags the target in.
            Vec3 toOwner = owner.m_146892_().m_82546_(target.m_146892_());
            double distance = toOwner.m_82553_();
            // The pull ends if either entity fails m_6084_ or leaves the level, the expiry is
            // reached, or the distance is under 2.2 or over 68.
            if (!owner.m_6084_() || !target.m_6084_() || owner.m_9236_() != pull.level()
                    || target.m_9236_() != pull.level() || time >= pull.expires() || distance < 2.2D || distance > 68.0D) {
                finish(pull.level(), target);
                iterator.remove();
                continue;
            }
            // The cap at 0.85 leaves at least 15% of the force.
            double resistance = Math.min(0.85D, target.m_21133_(Attributes.f_22278_));
            double bossResistance = target instanceof WitherBoss || target instanceof EnderDragon
                    || target instanceof Warden ? 0.35D : 1.0D;
            // Level 2 with no resistance gives 0.28. A capped resistance on a WitherBoss gives
            // 0.28 × 0.15 × 0.35 ≈ 0.0147.
            double force = (0.16D + pull.levelValue() * 0.06D) * (1.0D - resistance) * bossResistance;
            Vec3 velocity = target.m_20184_().m_82490_(0.62D).m_82549_(toOwner.m_82541_().m_82490_(force));
            // Level 2 caps the target's speed at 1.15.
            double maximum = 0.85D + pull.levelValue() * 0.15D;
            if (velocity.m_82553_() > maximum) velocity = velocity.m_82541_().m_82490_(maximum);
            target.m_20256_(velocity);
            target.f_19864_ = true;
            drawTether(pull.level(), owner.m_146892_(), target.m_146892_(), ParticleTypes.f_123809_);
            if (time % 8L == 0L) pull.level().m_5594_(null, target.m_20183_(), SoundEvents.f_11939_,
                    SoundSource.PLAYERS, 0.35F, 0.85F + pull.levelValue() * 0.08F);
        }
    }

    /**
     * Spawns particles evenly spaced on the segment, excluding both endpoints.
     */
    private static void drawTether(ServerLevel level, Vec3 start, Vec3 end, SimpleParticleType particle) {
        double distance = start.m_82554_(end);
        // Clamped to 3..12. Distance 9 gives 6 points, so 5 particles at 1/6 to 5/6 of the way;
        // distance 30 clamps to 12, giving 11 particles.
        int points = Math.min(12, Math.max(3, (int) (distance / 1.5D)));
        Vec3 delta = end.m_82546_(start);
        for (int i = 1; i < points; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) i / points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.015D, 0.015D, 0.0D);
        }
    }

    /**
     * Grapples pass the owner and pulls pass the target; no sound plays when m_6084_ is false.
     */
    private static void finish(ServerLevel level, LivingEntity entity) {
        if (entity.m_6084_()) level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11794_,
                SoundSource.PLAYERS, 0.65F, 1.2F);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Entries tied to the unloading level are dropped, so the maps keep no reference to it.
        GRAPPLES.values().removeIf(value -> value.level() == event.getLevel());
        PULLS.values().removeIf(value -> value.level() == event.getLevel());
    }

    /**
     * expires is an absolute time value; levelValue is the enchantment level read from the bolt.
     */
    private record Grapple(ServerLevel level, LivingEntity owner, Vec3 anchor, int levelValue, long expires) {}
    private record Pull(ServerLevel level, LivingEntity owner, LivingEntity target, int levelValue, long expires) {}
}
