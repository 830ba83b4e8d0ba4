/*
 * Tags qualifying arrows when they spawn, draws a particle trail behind them, and on first impact
 * spawns an area cloud that damages nearby living entities every 20 of its ticks. markArrow reads
 * the rank from the owner's chest item, enforces a per-owner cooldown and queues the arrow in
 * TRAILS. impact turns that tag into a cloud and records it in ACTIVE under the owner's UUID,
 * killing the owner's previous cloud. tick, in its END phase, draws trails and applies cloud
 * damage while pruning dead entries from both collections. stopped empties both collections.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dragonwake: arrows shot while gliding leave a particle trail and leave a
 * damaging lingering cloud where they hit, one active cloud per owner.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DragonwakeEvents {
    /**
     * Persistent-data keys: LEVEL and TRIGGERED live on arrows, NEXT_SHOT on the owner, and
     * CLOUD_LEVEL on the cloud so the rank outlives the arrow.
     */
    private static final String LEVEL = "enchantaporeum:dragonwake_level";
    private static final String TRIGGERED = "enchantaporeum:dragonwake_triggered";
    private static final String NEXT_SHOT = "enchantaporeum:dragonwake_next";
    private static final String CLOUD_LEVEL = "enchantaporeum:dragonwake_cloud_level";
    /**
     * Arrows still drawing a trail; tick removes an entry once its arrow fails m_6084_ or has
     * TRIGGERED set.
     */
    private static final List<AbstractArrow> TRAILS = new ArrayList<>();
    /**
     * Holds at most one tracked cloud per owner UUID. impact replaces and kills the older cloud,
     * and tick drops entries whose cloud fails m_6084_.
     */
    private static final Map<UUID, AreaEffectCloud> ACTIVE = new HashMap<>();

    private DragonwakeEvents() {
    }

    @SubscribeEvent
    public static void markArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("dragonwake")) {
            return;
        }
        // Only arrows joining a ServerLevel, whose owner is a LivingEntity that passes m_21255_,
        // go further.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner) || !owner.m_21255_())
            return;
        ItemStack wings = owner.m_6844_(EquipmentSlot.CHEST);
        // The rank comes from the owner's chest-slot item, not from the weapon.
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.DRAGONWAKE.get(), wings);
        if (rank <= 0)
            return;
        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        // Weapons with any of the impact-replacing enchantments skip Dragonwake entirely, before
        // the cooldown is read or spent.
        if (replacesImpact(weapon))
            return;
        long now = level.m_46467_();
        long ready = owner.getPersistentData().m_128454_(NEXT_SHOT);
        // Cooldown example: a rank 2 shot at now 1000 stores 1050. Arrows joining at 1000 through
        // 1049 are ignored, and the one at 1050 qualifies again.
        if (now < ready)
            return;
        // Rank 3 and any higher rank share the default of 40.
        long cooldown = switch (rank) {
            case 1 -> 60L;
            case 2 -> 50L;
            default -> 40L;
        };
        long next = now + cooldown;
        owner.getPersistentData().m_128356_(NEXT_SHOT, next);
        // Only players get the cooldown display; other owners still have NEXT_SHOT stored.
        if (owner instanceof Player player)
            CooldownDisplayManager.start(player, "dragonwake", "Dragonwake " + rank, now, next);
        arrow.getPersistentData().m_128405_(LEVEL, rank);
        TRAILS.add(arrow);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.34F, 1.55F);
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("dragonwake")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level))
            return;
        int rank = EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL, "dragonwake");
        if (rank <= 0 || arrow.getPersistentData().m_128471_(TRIGGERED))
            return;
        // Set before the cloud is built, so a later impact event for the same arrow returns early
        // and each arrow makes at most one cloud. tick also reads this flag to end the trail.
        arrow.getPersistentData().m_128379_(TRIGGERED, true);
        // An arrow without a living owner still spawns a cloud. That cloud is never put in ACTIVE,
        // so tick never deals damage through it.
        LivingEntity owner = arrow.m_19749_() instanceof LivingEntity living ? living : null;
        Vec3 hit = event.getRayTraceResult().m_82450_();
        AreaEffectCloud cloud = new AreaEffectCloud(level, hit.f_82479_, hit.f_82480_ + 0.08, hit.f_82481_);
        cloud.m_19718_(owner);
        // Rank 3 and above take the default radius and duration.
        float radius = switch (rank) {
            case 1 -> 2.0F;
            case 2 -> 2.75F;
            default -> 3.5F;
        };
        int duration = switch (rank) {
            case 1 -> 60;
            case 2 -> 100;
            default -> 140;
        };
        cloud.m_19712_(radius);
        cloud.m_19734_(duration);
        cloud.m_19740_(0);
        // The value depends on rank: rank 1 gives -2.0 / 120 ≈ -0.0167, and rank 3 gives -3.5 /
        // 280 = -0.0125.
        cloud.m_19738_(-radius / (duration * 2.0F));
        cloud.m_19724_(ParticleTypes.f_123799_);
        cloud.getPersistentData().m_128405_(CLOUD_LEVEL, rank);
        if (owner != null) {
            // put returns the owner's previous cloud, which is killed if it still passes m_6084_,
            // leaving a single live cloud per owner.
            AreaEffectCloud old = ACTIVE.put(owner.m_20148_(), cloud);
            if (old != null && old.m_6084_())
                old.m_146870_();
        }
        level.m_7967_(cloud);
        // The burst count grows with rank: 50 particles at rank 1 and 78 at rank 3.
        level.m_8767_(ParticleTypes.f_123799_, hit.f_82479_, hit.f_82480_ + 0.2, hit.f_82481_, 36 + rank * 14,
                radius * 0.55, 0.35, radius * 0.55, 0.08);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11892_, SoundSource.PLAYERS,
                0.75F + rank * 0.1F, 0.9F - rank * 0.08F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("dragonwake")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END)
            return;
        var trails = TRAILS.iterator();
        while (trails.hasNext()) {
            AbstractArrow arrow = trails.next();
            if (!arrow.m_6084_() || arrow.getPersistentData().m_128471_(TRIGGERED)) {
                trails.remove();
                continue;
            }
            // Particles appear only on even values of the arrow's f_19797_, at an offset built
            // from m_20184_ with factor -0.35.
            if (arrow.m_9236_() instanceof ServerLevel level && arrow.f_19797_ % 2 == 0) {
                Vec3 back = arrow.m_20184_().m_82541_().m_82490_(-0.35);
                level.m_8767_(ParticleTypes.f_123799_, arrow.m_20185_() + back.f_82479_,
                        arrow.m_20186_() + back.f_82480_, arrow.m_20189_() + back.f_82481_, 3, 0.07, 0.07, 0.07, 0.01);
            }
        }
        var clouds = ACTIVE.entrySet().iterator();
        while (clouds.hasNext()) {
            var entry = clouds.next();
            AreaEffectCloud cloud = entry.getValue();
            if (!cloud.m_6084_()) {
                clouds.remove();
                continue;
            }
            // Damage pulses only when the cloud's own f_19797_ is a multiple of 20, so each cloud
            // keeps its own rhythm.
            if (!(cloud.m_9236_() instanceof ServerLevel level) || cloud.f_19797_ % 20 != 0)
                continue;
            LivingEntity owner = cloud.m_19749_();
            // The rank is read from the cloud's data because the arrow may already be gone.
            int rank = EnchantmentEnablement.rank(cloud.getPersistentData(), CLOUD_LEVEL, "dragonwake");
            // The radius is read from the cloud at each pulse rather than from the rank table.
            // Damage example: 2.0 at rank 1, 2.75 at rank 2 and 3.5 at rank 3.
            float radius = cloud.m_19743_();
            float damage = 1.25F + rank * 0.75F;
            // The box is grown by radius sideways and 0.8 vertically. It excludes the owner and,
            // when an owner exists, any candidate for which owner.m_7307_ holds.
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    cloud.m_20191_().m_82377_(radius, 0.8, radius),
                    candidate -> candidate.m_6084_() && candidate != owner
                            && (owner == null || !owner.m_7307_(candidate)))) {
                // A second test after the box query: m_20280_ against the cloud must not exceed
                // radius * radius.
                if (target.m_20280_(cloud) <= radius * radius)
                    target.m_6469_(level.m_269111_().m_269104_(owner == null ? cloud : owner, owner), damage);
            }
        }
    }

    /**
     * Empty weapons never block Dragonwake. Otherwise, any one of the five listed enchantments
     * does.
     */
    private static boolean replacesImpact(ItemStack weapon) {
        if (weapon.m_41619_())
            return false;
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(weapon);
        return enchantments.containsKey(ModEnchantments.THUNDEROUS_RETORT.get())
                || enchantments.containsKey(ModEnchantments.CRACKLESHOT.get())
                || enchantments.containsKey(ModEnchantments.CODACLYSM.get())
                || enchantments.containsKey(ModEnchantments.TORCHSHOT.get())
                || enchantments.containsKey(ModEnchantments.RAILGUN.get());
    }

    /**
     * The static collections hold entity references beyond one server's life. Emptying them on
     * stop means a later server in the same process starts with no stale arrows or clouds.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        TRAILS.clear();
        ACTIVE.clear();
    }
}
