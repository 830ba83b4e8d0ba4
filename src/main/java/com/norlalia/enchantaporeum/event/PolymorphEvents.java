/*
 * Bow-like weapons carrying the enchantment tag their arrows when they join the level. On a living
 * hit, if the cooldown allows, the target is hidden and a random animal is spawned over it. The
 * pair is tracked with an end tick in the shared static ACTIVE list. Each server tick moves the
 * animal onto the target and restores the target once it dies, is removed or reaches the end tick.
 * The hurt, attack and projectile handlers consult that same list to redirect or block damage, and
 * level unload drops the entries for that level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Polymorph temporarily transforms a hit living target into a harmless animal.
 *
 * <p>The animal follows the original entity each tick and damage dealt to it is
 * redirected to the original. Damage and projectiles from polymorphed parties are blocked.</p>
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PolymorphEvents {

    /**
     * Marks an arrow fired from an enchanted weapon; only such arrows can trigger a
     * transformation.
     */
    private static final String ARROW_TAG = "enchantaporeum:polymorph";
    /**
     * Set on first activation, so a single arrow never transforms twice.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:polymorph_triggered";
    /**
     * Marks a spawned animal so that, once it is no longer tracked in ACTIVE, the join handler
     * rejects it.
     */
    private static final String DISGUISE_TAG = "enchantaporeum:polymorph_disguise";
    /**
     * Game ticks the form lasts; at the standard twenty ticks per second this is three seconds.
     */
    private static final int DURATION_TICKS = 60;
    /**
     * Oldest entry first; polymorphTarget caps it at twelve by restoring from the front.
     */
    private static final List<PolymorphState> ACTIVE = new ArrayList<>();
    /**
     * One type is drawn uniformly from these eight by the target's own random source.
     */
    private static final EntityType<?>[] ANIMALS = {
            EntityType.f_20510_, EntityType.f_20557_, EntityType.f_20520_,
            EntityType.f_20555_, EntityType.f_20517_, EntityType.f_20452_,
            EntityType.f_147035_, EntityType.f_20507_
    };

    private PolymorphEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        // A disguise loaded back from saved data has no active form, so it is not let back in.
        if (event.getEntity().getPersistentData().m_128471_(DISGUISE_TAG)
                && !isPolymorphedActor(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        // The disguise check above runs before this switch, so untracked disguises are rejected
        // even while the feature is off.
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        if (event.getLevel().f_46443_) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // getLevel yields 0 for stacks that are not bow-like, so those arrows stay untagged.
        int level = getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE));

        // Only the presence of the enchantment is stored, not its level, so every level gives the
        // same effect.
        if (level > 0) {
            arrow.getPersistentData().m_128379_(ARROW_TAG, true);
        }
    }

    @SubscribeEvent
    public static void polymorphTarget(ProjectileImpactEvent event) {
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (!arrow.getPersistentData().m_128471_(ARROW_TAG)
                || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        // Short-circuiting means the cooldown is only consumed once the arrow has a living owner
        // and has hit a living target.
        if (!(arrow.m_19749_() instanceof LivingEntity owner)
                || !ProjectileEffectCooldowns.tryActivate(arrow, owner, level, "polymorph", 160, "Polymorph I")) {
            return;
        }

        // Marked before the animal is created, so even if creation fails below, the arrow will not
        // retry.
        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        // Restores any earlier form on this target, so each target has at most one entry.
        removeExisting(target);

        EntityType<?> animalType = ANIMALS[target.m_217043_().m_188503_(ANIMALS.length)];

        if (!(animalType.m_20615_(level) instanceof Mob animal)) {
            return;
        }

        // Saved so that restoring returns the target to its prior state instead of forcing a fixed
        // value.
        boolean wasInvisible = target.m_20145_();

        animal.m_21557_(true);
        animal.m_20225_(true);
        animal.m_21530_();
        animal.m_6593_(target.m_5446_());
        animal.m_20340_(target.m_20151_());
        animal.m_7678_(
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                target.m_146908_(),
                target.m_146909_()
        );
        level.m_7967_(animal);
        // Tagged only after being added, while not yet in ACTIVE; a join check at that moment
        // would otherwise find it tagged but untracked and reject it.
        animal.getPersistentData().m_128379_(DISGUISE_TAG, true);

        target.m_6842_(true);

        // With twelve entries, the oldest is restored and dropped, leaving eleven; the new entry
        // then brings it back to twelve.
        while (ACTIVE.size() >= 12) {
            restore(ACTIVE.remove(0));
        }

        // End tick is the current game time plus 60, e.g. 1000 gives 1060.
        ACTIVE.add(new PolymorphState(
                level,
                target,
                animal,
                level.m_46467_() + DURATION_TICKS,
                wasInvisible
        ));

        level.m_8767_(
                ParticleTypes.f_123759_,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(),
                35,
                0.55D,
                0.75D,
                0.55D,
                0.12D
        );
        level.m_8767_(
                ParticleTypes.f_123771_,
                target.m_20185_(),
                target.m_20186_() + 1.0D,
                target.m_20189_(),
                20,
                0.45D,
                0.65D,
                0.45D,
                0.08D
        );
        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12052_,
                SoundSource.PLAYERS,
                1.0F,
                1.15F
        );
    }

    /**
     * Highest priority so the cancellation wins before later listeners act. Damage sent to the
     * animal is cancelled and reapplied to the target with the same source and amount; because the
     * target is never its own animal, that second hurt event does not loop back here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void redirectAnimalDamage(LivingHurtEvent event) {
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        if (isPolymorphedActor(event.getSource().m_7639_())) {
            event.setCanceled(true);
            return;
        }

        for (PolymorphState state : ACTIVE) {
            if (event.getEntity() != state.animal) {
                continue;
            }

            event.setCanceled(true);

            if (state.target.m_6084_()) {
                state.target.m_6469_(event.getSource(), event.getAmount());
            }

            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPolymorphedAttacks(LivingAttackEvent event) {
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        if (isPolymorphedActor(event.getSource().m_7639_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPolymorphedProjectiles(ProjectileImpactEvent event) {
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        if (!isPolymorphedActor(event.getProjectile().m_19749_())) {
            return;
        }

        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        event.getProjectile().m_146870_();
    }

    @SubscribeEvent
    public static void updateForms(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("polymorph")) {
            return;
        }

        // Work is done only in the END phase, so each entry is handled once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<PolymorphState> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            PolymorphState state = iterator.next();

            // With endTime 1060, the entry is restored on the tick where game time reaches 1060;
            // death or removal ends it earlier.
            if (!state.target.m_6084_()
                    || state.target.m_213877_()
                    || state.level.m_46467_() >= state.endTime) {
                restore(state);
                iterator.remove();
                continue;
            }

            // Copying position, rotation and motion every tick keeps the animal overlaid on the
            // moving target.
            state.animal.m_7678_(
                    state.target.m_20185_(),
                    state.target.m_20186_(),
                    state.target.m_20189_(),
                    state.target.m_146908_(),
                    state.target.m_146909_()
            );
            state.animal.m_20256_(state.target.m_20184_());
            state.target.m_5810_();

            // For mobs, a null and a false are written again every tick, so they hold for the
            // whole form rather than being set once.
            if (state.target instanceof Mob mob) {
                mob.m_6710_(null);
                mob.m_21561_(false);
            }
        }
    }

    /**
     * A null source never matches; otherwise this is a linear scan matching either side of any
     * entry.
     */
    private static boolean isPolymorphedActor(Entity entity) {
        if (entity == null) {
            return false;
        }

        for (PolymorphState state : ACTIVE) {
            if (entity == state.target || entity == state.animal) {
                return true;
            }
        }

        return false;
    }

    private static void removeExisting(LivingEntity target) {
        // The iterator's remove allows dropping entries during the scan without a concurrent
        // modification error.
        Iterator<PolymorphState> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            PolymorphState state = iterator.next();

            if (state.target == target) {
                restore(state);
                iterator.remove();
            }
        }
    }

    /**
     * Callers must drop the entry from ACTIVE themselves; this only reverts the entities and plays
     * effects. Entities already removed are skipped.
     */
    private static void restore(PolymorphState state) {
        if (!state.target.m_213877_()) {
            state.target.m_6842_(state.wasInvisible);
        }

        if (!state.animal.m_213877_()) {
            state.animal.m_146870_();
        }

        state.level.m_8767_(
                ParticleTypes.f_123759_,
                state.target.m_20185_(),
                state.target.m_20186_() + 1.0D,
                state.target.m_20189_(),
                25,
                0.45D,
                0.65D,
                0.45D,
                0.1D
        );
        state.level.m_5594_(
                null,
                state.target.m_20183_(),
                SoundEvents.f_12052_,
                SoundSource.PLAYERS,
                0.8F,
                0.8F
        );
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Same reversal as restore without effects, limited to entries of the unloading level, so
        // no entry keeps entities from a level that is gone.
        ACTIVE.removeIf(state -> {
            if (state.level() != event.getLevel()) {
                return false;
            }

            if (!state.target().m_213877_()) {
                state.target().m_6842_(state.wasInvisible());
            }

            if (!state.animal().m_213877_()) {
                state.animal().m_146870_();
            }

            return true;
        });
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.POLYMORPH.get(), stack);
    }

    /**
     * Pairs a target with its animal, the level both are in, the game time at which to restore,
     * and the target's earlier value of the flag that restore writes back.
     */
    private record PolymorphState(
            ServerLevel level,
            LivingEntity target,
            Mob animal,
            long endTime,
            boolean wasInvisible
    ) {
    }
}
