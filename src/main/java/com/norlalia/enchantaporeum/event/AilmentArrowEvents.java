/*
 * Carries four bow enchantments from the launching weapon onto the arrow and turns them into
 * potion effects when the arrow hits a living entity. When an arrow with a living owner joins a
 * server level, the weapon that ProjectileSourceData attributes it to is checked. Each of the four
 * enchantment levels above zero is written into the arrow's persistent data under its own key. On
 * impact, each key is read back through EnchantmentEnablement.rank and clamped to 0–3. Only the
 * first nonzero one, in the order Frostbite, Withering, Viper, Gambler's Blight, takes effect.
 * Gambler's Blight picks a random ailment or boon and adds particles and a sound that differ by
 * outcome.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Carries arrow enchantment ranks from the launching weapon to an effect-only ailment.
 *
 * <p>Gambler's Blight may apply an ailment or a boon.</p>
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AilmentArrowEvents {
    /**
     * These keys are the only link between the two handlers: rememberEnchantments writes them when
     * the arrow spawns and applyAilment reads them on impact, so both handlers must use the same
     * strings.
     */
    private static final String FROSTBITE_TAG = "enchantaporeum:frostbite_level";
    private static final String WITHERING_TAG = "enchantaporeum:withering_level";
    private static final String VIPER_TAG = "enchantaporeum:viper_level";
    private static final String GAMBLER_TAG = "enchantaporeum:gamblers_blight_level";

    /**
     * Both pools hold six effects and are indexed by a uniform random integer below their length,
     * so once a pool is chosen each entry has a 1-in-6 chance.
     */
    private static final MobEffect[] RANDOM_AILMENTS = {
            MobEffects.f_19597_,
            MobEffects.f_19613_,
            MobEffects.f_19614_,
            MobEffects.f_19615_,
            MobEffects.f_19610_,
            MobEffects.f_19604_
    };
    private static final MobEffect[] RANDOM_BOONS = {
            MobEffects.f_19596_,
            MobEffects.f_19600_,
            MobEffects.f_19605_,
            MobEffects.f_19606_,
            MobEffects.f_19617_,
            MobEffects.f_19607_
    };

    private AilmentArrowEvents() {}

    @SubscribeEvent
    public static void rememberEnchantments(EntityJoinLevelEvent event) {
        // Client-side joins, non-arrow entities and arrows without a living owner are ignored, so
        // those arrows carry no keys and cause nothing on impact.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        ItemStack sourceWeapon = ProjectileSourceData.weapon(
                arrow, owner, ProjectileSourceData.Family.BOW_LIKE);

        remember(arrow, FROSTBITE_TAG, sourceWeapon, ModEnchantments.FROSTBITE.get());
        remember(arrow, WITHERING_TAG, sourceWeapon, ModEnchantments.WITHERING.get());
        remember(arrow, VIPER_TAG, sourceWeapon, ModEnchantments.VIPER.get());
        remember(arrow, GAMBLER_TAG, sourceWeapon, ModEnchantments.GAMBLERS_BLIGHT.get());
    }

    private static void remember(AbstractArrow arrow, String tag, ItemStack sourceWeapon,
                                 net.minecraft.world.item.enchantment.Enchantment enchantment) {
        int level = getLevel(sourceWeapon, enchantment);
        // Only positive levels are written, so a weapon without the enchantment leaves its key
        // absent rather than storing 0.
        if (level > 0) {
            arrow.getPersistentData().m_128405_(tag, level);
        }
    }

    private static int getLevel(ItemStack stack,
                                net.minecraft.world.item.enchantment.Enchantment enchantment) {
        // A source that is not bow-like counts as level 0 for all four enchantments, so nothing is
        // stored for it.
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    @SubscribeEvent
    public static void applyAilment(ProjectileImpactEvent event) {
        // Only arrows hitting a living entity on the server are handled. Block hits and other
        // projectiles return untouched.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || arrow.m_9236_().f_46443_
                || !(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        // Clamping keeps every formula below within ranks 0 to 3, so a stored level of 5 behaves
        // as 3.
        int frostbite = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(),
                FROSTBITE_TAG, "frostbite"), 0, 3);
        int withering = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(),
                WITHERING_TAG, "withering"), 0, 3);
        int viper = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(),
                VIPER_TAG, "viper"), 0, 3);
        int gambler = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(),
                GAMBLER_TAG, "gamblers_blight"), 0, 3);

        // The else-if chain applies at most one enchantment, so an arrow with Frostbite 1 and
        // Viper 3 gets only Frostbite. Both Frostbite effects last (2 + 2 × rank) × 20 ticks,
        // which is 120 at rank 2, with amplifier rank − 1.
        if (frostbite > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    (2 + frostbite * 2) * 20, frostbite - 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_,
                    (2 + frostbite * 2) * 20, frostbite - 1));
            // Keeps the larger of the current m_146888_ value and 80 + 40 × rank, so a repeat hit
            // never lowers it; rank 2 sets at least 160.
            target.m_146917_(Math.max(target.m_146888_(), 80 + frostbite * 40));
        } else if (withering > 0) {
            // The amplifier is 1 only at rank 3, and the duration is (1 + 2 × rank) × 20 ticks,
            // which is 140 at rank 3.
            int amplifier = withering == 3 ? 1 : 0;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_,
                    (1 + withering * 2) * 20, amplifier));
        } else if (viper > 0) {
            // At rank 2 this gives 140 ticks with amplifier 1.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_,
                    (1 + viper * 3) * 20, viper - 1));
        } else if (gambler > 0) {
            // Because of the client-side return at the top, the arrow's level is always the server
            // one here.
            ServerLevel level = (ServerLevel) arrow.m_9236_();
            // A random float below 0.30 picks a boon, so about 30% of these hits help the target
            // and 70% harm it.
            boolean boon = target.m_217043_().m_188501_() < 0.30F;
            MobEffect effect = boon
                    ? RANDOM_BOONS[target.m_217043_().m_188503_(RANDOM_BOONS.length)]
                    : RANDOM_AILMENTS[target.m_217043_().m_188503_(RANDOM_AILMENTS.length)];
            // Ailments use amplifier rank − 1, except f_19615_, which is capped at 1. Boons go
            // through boonAmplifier.
            int amplifier = boon ? boonAmplifier(effect, gambler)
                    : (effect == MobEffects.f_19615_ ? Math.min(1, gambler - 1) : gambler - 1);
            // At rank 3 a boon lasts 200 ticks and an ailment 240.
            int duration = boon ? (4 + gambler * 2) * 20 : (3 + gambler * 3) * 20;
            target.m_7292_(new MobEffectInstance(effect, duration, amplifier));

            // Particle counts rise with rank: at rank 3 a boon emits 24 and 17 particles, while an
            // ailment emits 22.
            if (boon) {
                level.m_8767_(ParticleTypes.f_123748_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6D,
                        target.m_20189_(), 12 + gambler * 4, 0.32D, 0.42D, 0.32D, 0.08D);
                level.m_8767_(ParticleTypes.f_123809_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                        target.m_20189_(), 8 + gambler * 3, 0.28D, 0.36D, 0.28D, 0.05D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12275_,
                        SoundSource.PLAYERS, 0.55F, 1.35F + gambler * 0.08F);
            } else {
                level.m_8767_(ParticleTypes.f_123771_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                        target.m_20189_(), 10 + gambler * 4, 0.30D, 0.40D, 0.30D, 0.07D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12049_,
                        SoundSource.PLAYERS, 0.45F, 0.8F + gambler * 0.08F);
            }
        }
    }

    /**
     * Caps boon strength per effect. At rank 3, f_19606_ and f_19607_ get 0, f_19600_ and f_19605_
     * get 1, and the other two boons get 2.
     */
    private static int boonAmplifier(MobEffect effect, int gambler) {
        if (effect == MobEffects.f_19606_ || effect == MobEffects.f_19607_) {
            return 0;
        }
        if (effect == MobEffects.f_19600_ || effect == MobEffects.f_19605_) {
            return Math.min(1, gambler - 1);
        }
        return gambler - 1;
    }
}
