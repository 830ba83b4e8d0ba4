/*
 * Hands out Clownfish enchantment books as a fishing bonus, then follows each enchanted bow-like
 * shot through its life. On join, the arrow's weapon level is stored in its persistent data. On
 * impact, that level becomes a burst of temporary tropical fish. Each fish is tagged and recorded
 * in a static list shared by every level. Server ticks, level unloads and the per-owner group cap
 * discard fish from that list. While a fish is tagged it drops nothing and gives no experience,
 * cannot be taken with the checked item, and explodes softly when it dies.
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
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractSchoolingFish;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Owns the Clownfish loot hook and its runtime safety:
 * arrow metadata -> temporary fish puff -> kill explosion -> cleanup.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClownfishEvents {
    /**
     * Persistent-data keys: the level copied from the weapon onto the arrow, a one-shot flag on
     * the arrow, and the marker that all other handlers use to recognise a spawned fish.
     */
    private static final String LEVEL_TAG = "enchantaporeum:clownfish_level";
    private static final String TRIGGERED_TAG = "enchantaporeum:clownfish_triggered";
    private static final String TEMPORARY_FISH_TAG = "enchantaporeum:clownfish_fish";
    /**
     * Fish are discarded this many ticks of their own level's game time after spawning.
     */
    private static final int LIFETIME_TICKS = 300;
    /**
     * Entries are appended in spawn order and are only touched on the server thread.
     * trimOldestGroup relies on that order to find the oldest group.
     */
    private static final List<TemporaryFish> TEMPORARY_FISH = new ArrayList<>();

    private ClownfishEvents() {
    }

    @SubscribeEvent
    public static void catchClownfishThree(final ItemFishedEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        if (event.getEntity().m_9236_().f_46443_) return;
        // One float from the entity's random source selects the level. Below 0.008 gives 3, below
        // 0.028 gives 2 and below 0.078 gives 1. For example, 0.05 gives level 1 and 0.5 gives 0,
        // which adds no drop.
        final float chance = event.getEntity().m_217043_().m_188501_();
        final int level = chance < 0.008F ? 3 : chance < 0.028F ? 2 : chance < 0.078F ? 1 : 0;
        if (level == 0) return;
        final ItemStack book = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(ModEnchantments.CLOWNFISH.get(), level), book);
        event.getDrops().add(book);
    }

    @SubscribeEvent
    public static void rememberArrow(final EntityJoinLevelEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof LivingEntity owner)) return;
        final int level = getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE));
        // The tag is written only for a positive level, so arrows from unenchanted or non-bow-like
        // weapons carry no key and releaseFish ignores them.
        if (level > 0) arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
    }

    @SubscribeEvent
    public static void releaseFish(final ProjectileImpactEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)) return;
        final CompoundTag tag = arrow.getPersistentData();
        // The stored rank becomes the fish count, clamped to 0..5, so a level above 5 still
        // releases five fish.
        final int count = Mth.m_14045_(EnchantmentEnablement.rank(tag, LEVEL_TAG, "clownfish"), 0, 5);
        // Setting the flag before spawning means an arrow that reports more than one impact
        // releases fish only once.
        if (count == 0 || tag.m_128471_(TRIGGERED_TAG)) return;
        tag.m_128379_(TRIGGERED_TAG, true);

        final Vec3 center = event.getRayTraceResult().m_82450_();
        // Arrows with no owner share one fixed id, so all of them count as a single owner for the
        // group cap.
        final UUID owner = arrow.m_19749_() == null ? new UUID(0L, 0L) : arrow.m_19749_().m_20148_();
        // Trimming happens before the new group is added, which keeps at most three groups per
        // owner tracked.
        trimOldestGroup(owner);
        final UUID group = UUID.randomUUID();
        for (int i = 0; i < count; i++) {
            final TropicalFish fish = EntityType.f_20489_.m_20615_(level);
            if (fish == null) continue;
            final CompoundTag saved = new CompoundTag();
            saved.m_128405_("Variant", TropicalFish.f_30007_.get(5).m_262472_());
            fish.m_7378_(saved);
            // Spreads the fish evenly around a circle, with up to 0.7 radians of random jitter.
            // With count 3 the base angles are 0, about 2.09 and about 4.19 radians.
            final double angle = Math.PI * 2.0 * i / count + level.f_46441_.m_188500_() * 0.7;
            fish.m_7678_(center.f_82479_, center.f_82480_ + 0.35, center.f_82481_,
                    level.f_46441_.m_188501_() * 360.0F, 0.0F);
            fish.getPersistentData().m_128379_(TEMPORARY_FISH_TAG, true);
            fish.m_20334_(Math.cos(angle) * (0.055 + level.f_46441_.m_188500_() * 0.055),
                    0.13 + level.f_46441_.m_188500_() * 0.09,
                    Math.sin(angle) * (0.055 + level.f_46441_.m_188500_() * 0.055));
            level.m_7967_(fish);
            // The deadline is measured in the spawning level's game time, which is also the clock
            // removeExpiredFish compares against.
            TEMPORARY_FISH.add(new TemporaryFish(
                    fish, level.m_46467_() + LIFETIME_TICKS, owner, group));
        }
        // Particle counts scale with the fish count. For five fish the three bursts are 50, 32 and
        // 23 particles.
        level.m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_, center.f_82481_,
                20 + count * 6, 0.55, 0.35, 0.55, 0.18);
        level.m_8767_(ParticleTypes.f_123772_, center.f_82479_, center.f_82480_, center.f_82481_,
                12 + count * 4, 0.45, 0.3, 0.45, 0.12);
        level.m_8767_(ParticleTypes.f_123816_, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_,
                8 + count * 3, 0.7, 0.18, 0.7, 0.22);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11917_,
                SoundSource.PLAYERS, 0.9F, 0.8F + level.f_46441_.m_188501_() * 0.25F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11773_,
                SoundSource.PLAYERS, 0.8F, 0.7F + level.f_46441_.m_188501_() * 0.35F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11760_,
                SoundSource.PLAYERS, 0.65F, 0.8F + level.f_46441_.m_188501_() * 0.45F);
    }

    @SubscribeEvent
    public static void removeExpiredFish(final TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        final Iterator<TemporaryFish> iterator = TEMPORARY_FISH.iterator();
        while (iterator.hasNext()) {
            final TemporaryFish fish = iterator.next();
            // Entries whose fish is already removed or no longer alive are dropped from the list
            // without any further call on the fish.
            if (fish.fish().m_213877_() || !fish.fish().m_6084_()) {
                iterator.remove();
                continue;
            }
            // A live fish that has reached its deadline is discarded and then forgotten.
            if (fish.fish().m_9236_().m_46467_() >= fish.removeAt()) {
                fish.fish().m_146870_();
                iterator.remove();
            }
        }
    }

    /** Prevent the temporary projectile fish from acting like a normal saved fish. */
    @SubscribeEvent
    public static void preventDrops(final LivingDropsEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        // Only entities carrying the temporary-fish marker are affected, so ordinary fish keep
        // their drops.
        if (event.getEntity().getPersistentData().m_128471_(TEMPORARY_FISH_TAG)) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void preventExperience(final LivingExperienceDropEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        if (event.getEntity().getPersistentData().m_128471_(TEMPORARY_FISH_TAG)) {
            event.setDroppedExperience(0);
        }
    }

    /** Kill with a tiny non-griefing pop that pushes nearby entities away. */
    @SubscribeEvent
    public static void explodeOnDeath(final LivingDeathEvent event) {
        if (!Config.isEnabled("clownfish")) return;
        if (!event.getEntity().getPersistentData().m_128471_(TEMPORARY_FISH_TAG)
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        final Vec3 center = event.getEntity().m_20182_();
        // Explosion strength 0.5 with interaction NONE. The pop and the push loop below move
        // entities, while the level's blocks are left out of it.
        level.m_254849_(event.getEntity(), center.f_82479_, center.f_82480_, center.f_82481_, 0.5F,
                Level.ExplosionInteraction.NONE);
        level.m_8767_(ParticleTypes.f_123772_, center.f_82479_, center.f_82480_ + 0.15,
                center.f_82481_, 24, 0.42, 0.32, 0.42, 0.22);
        level.m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_ + 0.1, center.f_82481_,
                18, 0.5, 0.28, 0.5, 0.20);
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_ + 0.12, center.f_82481_,
                10, 0.30, 0.22, 0.30, 0.08);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11773_,
                SoundSource.PLAYERS, 0.90F, 0.55F + level.f_46441_.m_188501_() * 0.25F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12329_,
                SoundSource.PLAYERS, 0.70F, 1.15F + level.f_46441_.m_188501_() * 0.35F);

        for (final LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(2.5), LivingEntity::m_6084_)) {
            final Vec3 away = target.m_20182_().m_82546_(center);
            // Offsets shorter than about 0.03 blocks, such as the dying fish's own, are skipped so
            // normalising never sees a near-zero vector.
            if (away.m_82556_() < 1.0E-3) continue;
            // The push fades linearly with distance. At 1.25 blocks the strength is 0.24, giving a
            // vertical boost of 0.16 + 0.24 × 0.35 = 0.244. At 2.5 blocks or more the horizontal
            // push is zero.
            final double strength = 0.48 * (1.0 - Math.min(1.0, away.m_82553_() / 2.5));
            final Vec3 velocity = away.m_82541_().m_82490_(strength);
            target.m_5997_(velocity.f_82479_, 0.16 + strength * 0.35, velocity.f_82481_);
            target.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void preventBucketing(final PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("clownfish")) return;
        // The event is cancelled with FAIL only when a marked fish is targeted with the one item
        // checked here. Any other interaction goes through.
        if (event.getTarget().getPersistentData().m_128471_(TEMPORARY_FISH_TAG)
                && event.getItemStack().m_150930_(Items.f_42447_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static int getLevel(final ItemStack stack) {
        // Non-bow-like stacks count as level 0 whatever their enchantments.
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CLOWNFISH.get(), stack);
    }

    @SubscribeEvent
    public static void unload(final LevelEvent.Unload event) {
        // Runs even when the feature is disabled, so list entries never outlive their level. Fish
        // in the unloading level are discarded unless already removed.
        TEMPORARY_FISH.removeIf(fish -> {
            if (fish.fish().m_9236_() != event.getLevel()) return false;
            if (!fish.fish().m_213877_()) fish.fish().m_146870_();
            return true;
        });
    }

    private static void trimOldestGroup(final UUID owner) {
        // Distinct group ids appear in first-seen order, and because entries are appended in spawn
        // order, index 0 is this owner's oldest group still tracked.
        final List<UUID> groups = TEMPORARY_FISH.stream().filter(f -> f.ownerId().equals(owner))
                .map(TemporaryFish::groupId).distinct().toList();
        // With fewer than three groups nothing is trimmed. At three or more, only the single
        // oldest group is removed per call.
        if (groups.size() < 3) return;
        final UUID oldest = groups.get(0);
        TEMPORARY_FISH.removeIf(fish -> {
            if (!fish.ownerId().equals(owner) || !fish.groupId().equals(oldest)) return false;
            if (fish.fish().m_6084_() && !fish.fish().m_213877_()) fish.fish().m_146870_();
            return true;
        });
    }

    /**
     * One tracked fish: the entity, the game-time tick at which it is discarded, the shooter id
     * and the id shared by one arrow's burst.
     */
    private record TemporaryFish(AbstractSchoolingFish fish, long removeAt,
            UUID ownerId, UUID groupId) {
    }
}
