/*
 * Applies the effects of the diamond-armor enchantments to server players through Forge event
 * handlers and a per-tick update. armorLevel is the shared lookup: it takes the highest level
 * among the player's m_6168_ stacks and adds the Crown Jewel and Flawless bonuses, and the
 * handlers below read it. Timed effects are stored as game-time deadlines and timestamps in the
 * player's persistent data. hurt, fall and the held-item tracker write those values, and
 * updateAttributes reads them each tick to add or remove attribute modifiers keyed by fixed UUIDs,
 * which logout removes again. Damage, knockback, break speed, arrow launch, XP pickup and anvil
 * repair are changed directly in their events, and durabilityDamageAfterDiamondEffects reduces
 * item wear.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondArmorEvents {
    /**
     * Keys into the player's (or arrow's) persistent CompoundTag. They carry timers and flags from
     * one event or tick to the next, so a renamed key loses saved state and splits readers from
     * writers.
     */
    private static final String LAST_DAMAGE = "EnchantaporeumDiamondLastDamage";
    private static final String LAST_MELEE = "EnchantaporeumDiamondLastMelee";
    private static final String FACET_TYPE = "EnchantaporeumFacetType";
    private static final String FACET_TIME = "EnchantaporeumFacetTime";
    private static final String FACET_STACKS = "EnchantaporeumFacetStacks";
    private static final String PERFECT_FORM_UNTIL = "EnchantaporeumPerfectFormUntil";
    private static final String PERFECT_FORM_CHARGE = "EnchantaporeumPerfectFormCharge";
    private static final String DIAMOND_STANDARD_UNTIL = "EnchantaporeumDiamondStandardUntil";
    private static final String DIAMOND_STANDARD_ITEM = "EnchantaporeumDiamondStandardItem";
    private static final String HARDLIGHT_UNTIL = "EnchantaporeumHardlightUntil";
    private static final String GEMSTEP_UNTIL = "EnchantaporeumGemstepUntil";
    /**
     * These two flags remember the previous tick's state so the sound and particle bursts fire
     * only on the tick an effect turns on.
     */
    private static final String HARDLIGHT_ACTIVE = "EnchantaporeumHardlightActive"; private static final String FLAWLESS_PARTICLE_ACTIVE = "enchantaporeum:flawless_particle_active";
    private static final String CRYSTAL_FOCUS_RANK = "enchantaporeum:crystal_focus_rank";

    /**
     * Fixed modifier UUIDs, one per bonus. setModifier looks up and replaces the same modifier
     * each tick, and logout removes by these ids, so changing one leaves the old modifier stuck on
     * saved players.
     */
    private static final UUID CRYSTALHEART_TOUGHNESS = UUID.fromString("8e82d427-0e07-4b15-8bc6-40283f901161");
    private static final UUID CRYSTALHEART_ARMOR = UUID.fromString("71d28573-bdab-4bb8-b025-6147c6728f6b");
    private static final UUID LATTICE_ARMOR = UUID.fromString("6f58a85e-7d3f-4689-972f-2f883c7c2e44");
    private static final UUID LATTICE_TOUGHNESS = UUID.fromString("63c42cf0-b4b8-4e75-85b1-acde766a218f");
    private static final UUID PERFECT_FIT_SPEED = UUID.fromString("2d06ad03-9625-4b8a-814b-e883887585ef");
    private static final UUID PERFECT_FORM_SPEED = UUID.fromString("7570f388-f77a-405d-bc23-017219eaf8fb");
    private static final UUID DIAMOND_STANDARD_SPEED = UUID.fromString("502e5944-74a0-4c46-9ef5-b966018a5957");
    private static final UUID PERFECT_CONDITION_MOVE = UUID.fromString("2c375e4e-54ce-4414-9059-c74422671284");
    private static final UUID PERFECT_CONDITION_ATTACK = UUID.fromString("2a13dbf9-2b7a-4758-bead-5640111508bf");
    private static final UUID PRISMWALK_SPEED = UUID.fromString("f18e7979-66f1-424b-b50d-5392567e8164");
    private static final UUID GEMSTEP_SPEED = UUID.fromString("da10b515-36cc-4c23-84f6-87605c59ac0b");
    private static final UUID UNBLEMISHED_SPEED = UUID.fromString("2b37170d-64cd-4515-839e-74e5af3fb29f");
    private static final UUID HARDLIGHT_KB = UUID.fromString("f9ee12cc-d23f-4026-99f5-6aa98d5b3b01");
    private static final UUID MASTERWORK_TOUGHNESS = UUID.fromString("292a0a8b-ff9e-4452-958d-a44072fcbfc4");
    private static final UUID MASTERWORK_ARMOR = UUID.fromString("3bac8427-8985-4a03-aa7e-97a40bf30298");
    private static final UUID CROWN_JEWEL_ATTACK = UUID.fromString("a7abbf64-2c49-4e77-a8d4-86372a67650d");
    private static final UUID CROWN_JEWEL_ARMOR = UUID.fromString("88322636-fc4b-4ccb-9d6d-7316510d2b71");
    private static final UUID KEYSTONE_ARMOR = UUID.fromString("da45a3c5-2e47-45f4-9489-56b8028c44ba");
    private static final UUID FLAWLESS_MOVE = UUID.fromString("59052998-1217-499b-b68e-e974d720b85b");
    private static final UUID FLAWLESS_ATTACK = UUID.fromString("7678dab5-ec98-4ba3-8795-6c3775acd266");
    private static final UUID FLAWLESS_KB = UUID.fromString("b5462d4f-46ce-4dc5-aa6a-b04d8177ead2");
    private static final UUID FLAWLESS_ARMOR = UUID.fromString("1a58285c-0ac2-4412-8e88-c5869a300dbf");

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private DiamondArmorEvents() {
    }

    /**
     * Effective level is the base level plus bonuses. Crown Jewel at 3 or more adds 1 to any other
     * enchantment the player already has. Active Flawless adds another 1, except that Flawless
     * components are raised to at least 3, even at base 0. Example: base 2 with Crown Jewel 3 and
     * Flawless active gives 2+1+1 = 4. Refined at base 1 with Flawless active gives max(1, 3) = 3.
     * Flawless itself returns its base level with no bonus.
     */
    public static int armorLevel(Player player, Enchantment enchantment) {
        // A disabled enchantment reads as level 0 everywhere, which turns off every effect that
        // checks for a level above 0.
        if (!Config.isEnabled(enchantment)) return 0;
        int base = baseArmorLevel(player, enchantment);
        if (enchantment == DiamondArmorEnchantments.FLAWLESS) return base;
        int bonus = baseArmorLevel(player, DiamondArmorEnchantments.CROWN_JEWEL) >= 3
            && enchantment != DiamondArmorEnchantments.CROWN_JEWEL && base > 0 ? 1 : 0;
        if (flawlessActive(player) && isFlawlessComponent(enchantment)) return Math.max(base + bonus, 3);
        return base + bonus + (flawlessActive(player) && base > 0 ? 1 : 0);
    }

    private static boolean isFlawlessComponent(Enchantment enchantment) {
        return enchantment == DiamondArmorEnchantments.CRYSTAL_FOCUS
            || enchantment == DiamondArmorEnchantments.CRYSTALHEART
            || enchantment == DiamondArmorEnchantments.REFINED
            || enchantment == DiamondArmorEnchantments.UNBLEMISHED;
    }

    public static int baseArmorLevel(Player player, Enchantment enchantment) {
        int level = 0;
        // Takes the maximum, not the sum, so wearing the same enchantment on two pieces at level 2
        // still gives 2.
        for (ItemStack stack : player.m_6168_()) level = Math.max(level, stack.getEnchantmentLevel(enchantment));
        return level;
    }

    /**
     * True only when each of the HEAD, CHEST, LEGS and FEET slots holds a stack that
     * isDiamondArmor accepts.
     */
    public static boolean fullDiamond(Player player) {
        return DiamondArmorEnchantment.isDiamondArmor(player.m_6844_(EquipmentSlot.HEAD))
            && DiamondArmorEnchantment.isDiamondArmor(player.m_6844_(EquipmentSlot.CHEST))
            && DiamondArmorEnchantment.isDiamondArmor(player.m_6844_(EquipmentSlot.LEGS))
            && DiamondArmorEnchantment.isDiamondArmor(player.m_6844_(EquipmentSlot.FEET));
    }

    /**
     * Requires a full diamond set, Flawless on some piece, healthRatio of at least 0.8, and a
     * value of at least 18 from m_38702_. Losing any one of these turns off every Flawless bonus
     * on the next check.
     */
    public static boolean flawlessActive(Player player) {
        return fullDiamond(player)
            && baseArmorLevel(player, DiamondArmorEnchantments.FLAWLESS) > 0
            && player.m_21223_() >= player.m_21233_() * 0.8F
            && player.m_36324_().m_38702_() >= 18;
    }

    /**
     * Armor items are excluded first, then a stack counts if it carries the DIAMOND_EQUIPMENT tag
     * or is a TieredItem of tier DIAMOND.
     */
    public static boolean isDiamondToolOrWeapon(ItemStack stack) {
        return !stack.m_41619_()
            && !(stack.m_41720_() instanceof ArmorItem)
            && ((stack.m_204117_(DiamondArmorEnchantment.DIAMOND_EQUIPMENT))
            || (stack.m_41720_() instanceof TieredItem tiered && tiered.m_43314_() == Tiers.DIAMOND));
    }

    /**
     * Builds one preserve chance from several sources using combinePreserve, then rolls once per
     * point of wear. Each point is kept only if its roll is at or above the chance. Example:
     * refined 2 gives min(0.28, 0.18) = 0.18, and masterwork 3 adds 0.26, so the combined chance
     * is 1 - 0.82*0.74 ≈ 0.393. Wear of 4 then keeps about 2.4 points on average.
     */
    public static int durabilityDamageAfterDiamondEffects(ItemStack stack, int amount, RandomSource random, ServerPlayer player) {
        // Non-positive wear, an empty stack, or a stack where m_41763_ is false is passed through
        // without rolling.
        if (amount <= 0 || stack.m_41619_() || !stack.m_41763_()) return amount;
        double preserve = 0.0D;
        int refined = armorLevel(player, DiamondArmorEnchantments.REFINED);
        if (refined > 0 && isDiamondToolOrWeapon(stack)) preserve = combinePreserve(preserve, Math.min(0.28D, 0.06D * refined + 0.06D));
        int facetwork = armorLevel(player, DiamondArmorEnchantments.FACETWORK);
        if (facetwork > 0 && stack.m_41720_() instanceof ArmorItem) {
            int variety = distinctArmorEnchantments(player);
            // Scales with how many distinct enchantments the armor carries. Example: 10 distinct
            // enchantments and facetwork 2 give 10*0.008*2 = 0.16. Facetwork counts at most 4 and
            // the result is capped at 0.30.
            double chance = Math.min(0.30D, variety * 0.008D * Math.min(4, facetwork));
            preserve = combinePreserve(preserve, chance);
        }
        int keystone = armorLevel(player, DiamondArmorEnchantments.KEYSTONE);
        // Applies only to the stack that is itself equipped, checked by identity, and is the most
        // worn piece. Example: keystone 2 gives 0.08 + 0.14 = 0.22, capped at 0.34.
        if (keystone > 0 && isEquippedArmor(player, stack) && isLowestDurabilityArmor(player, stack)) {
            double chance = Math.min(0.34D, 0.08D + 0.07D * keystone);
            preserve = combinePreserve(preserve, chance);
        }
        int masterwork = stack.getEnchantmentLevel(DiamondArmorEnchantments.MASTERWORK);
        // Reads Masterwork from this stack, not from armorLevel, and only while at least 90% of
        // durability remains. Example: level 3 gives 0.26.
        if (masterwork > 0 && remainingFraction(stack) >= 0.9D) preserve = combinePreserve(preserve, Math.min(0.30D, 0.06D * masterwork + 0.08D));
        int crown = armorLevel(player, DiamondArmorEnchantments.CROWN_JEWEL);
        if (crown > 0 && (DiamondArmorEnchantment.isDiamondArmor(stack) || isDiamondToolOrWeapon(stack))) {
            int highest = highestEquippedEnchantLevel(player);
            // Example: highest equipped enchant level 5 with crown 3 gives 5*3*0.008 = 0.12,
            // capped at 0.16.
            preserve = combinePreserve(preserve, Math.min(0.16D, highest * crown * 0.008D));
        }
        if (flawlessActive(player) && (DiamondArmorEnchantment.isDiamondArmor(stack) || isDiamondToolOrWeapon(stack))) {
            preserve = combinePreserve(preserve, 0.20D);
        }
        // With no preserve chance from any source, the amount is returned as is and no random
        // numbers are drawn.
        if (preserve <= 0.0D) return amount;
        int kept = 0;
        // Rolls each point of wear independently, so the result ranges from 0 to amount.
        for (int i = 0; i < amount; i++) {
            if (random.m_188500_() >= preserve) kept++;
        }
        return kept;
    }

    // Stacks independent chances multiplicatively; each added chance is capped at 90%.
    private static double combinePreserve(double old, double add) {
        // Example: old 0.2 and add 0.3 give 1 - 0.8*0.7 = 0.44. The result stays below 1 for any
        // finite number of additions, so wear can never be fully prevented.
        return 1.0D - ((1.0D - old) * (1.0D - Mth.m_14008_(add, 0.0D, 0.9D)));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase for server players, so each player is processed once per tick
        // and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        // Clarity and XP attraction run only when f_19797_ is a multiple of 10, so their per-call
        // amounts are per ten ticks.
        if (player.f_19797_ % 10 == 0) {
            applyClarity(player);
            attractExperience(player);
        }
        // updateDiamondStandard must run before updateAttributes, because the attribute step reads
        // the DIAMOND_STANDARD_UNTIL deadline it extends on this same tick.
        updateDiamondStandard(player, now);
        updateAttributes(player, now);
        stabilizeFocusedArrows(player);
        tickFlawlessParticles(player);
    }

    /**
     * Draws a steady shimmer while Flawless is active and a one-time burst plus sound on the first
     * active tick, found by comparing with the flag saved last tick. A player who has the
     * enchantment but does not meet the other conditions gets a faint particle when f_19797_ is a
     * multiple of 18.
     */
    private static void tickFlawlessParticles(ServerPlayer player) {
        boolean active = flawlessActive(player);
        boolean qualified = baseArmorLevel(player, DiamondArmorEnchantments.FLAWLESS) > 0;
        CompoundTag data = player.getPersistentData();
        boolean wasActive = data.m_128471_(FLAWLESS_PARTICLE_ACTIVE);
        var level = player.m_284548_();
        if (active) {
            if (player.f_19797_ % 6 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 3, 0.24D, 0.42D, 0.24D, 0.020D);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 0.95D, player.m_20189_(), 3, 0.28D, 0.48D, 0.28D, 0.010D);
            }
            if (!wasActive) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 14, 0.34D, 0.56D, 0.34D, 0.050D);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 10, 0.38D, 0.62D, 0.38D, 0.030D);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.35F);
            }
        } else if (qualified && player.f_19797_ % 18 == 0) {
            level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 1, 0.16D, 0.25D, 0.16D, 0.005D);
        }
        // Saved every tick, including when inactive, so dropping out and back in plays the burst
        // again.
        data.m_128379_(FLAWLESS_PARTICLE_ACTIVE, active);
    }

    /**
     * Shortens the remaining duration of each qualifying effect by 1 plus the rank (at most 5),
     * never below 1. Example: rank 2 on a duration of 100 gives 97. Effects where m_19486_ is
     * true, and durations of 2 or less, are left alone.
     */
    private static void applyClarity(ServerPlayer player) {
        int rank = armorLevel(player, DiamondArmorEnchantments.CLARITY);
        if (rank <= 0) return;
        // Replacements are collected first and applied after the loop, so the player's effect
        // collection is not changed while it is being iterated.
        List<MobEffectInstance> shorten = new ArrayList<>();
        for (MobEffectInstance effect : player.m_21220_()) {
            if (effect.m_19544_().m_19486_() || effect.m_19557_() <= 2) continue;
            int cut = Math.min(effect.m_19557_() - 1, 1 + Math.min(4, rank));
            shorten.add(new MobEffectInstance(
                effect.m_19544_(), effect.m_19557_() - cut, effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_()
            ));
        }
        for (MobEffectInstance effect : shorten) {
            // The old instance is removed before the shorter one is added, so the replacement is
            // not merged with the longer existing effect.
            player.m_21195_(effect.m_19544_());
            player.m_7292_(effect);
        }
    }

    /**
     * Pulls XP orbs toward a point 0.65 above the player while healthRatio is at least 0.8.
     * Example: rank 3 gives a radius of 4 + 3*2 = 10 and a pull of 0.065 + 0.054 = 0.119. Each
     * orb's velocity is damped by 0.92 before the pull is added, so orbs curve in rather than gain
     * speed without limit.
     */
    private static void attractExperience(ServerPlayer player) {
        int rank = armorLevel(player, DiamondArmorEnchantments.BRILLIANCE);
        if (rank <= 0 || player.m_21223_() < player.m_21233_() * 0.8F) return;
        double radius = 4.0D + Math.min(4, rank) * 2.0D;
        for (ExperienceOrb orb : player.m_9236_().m_45976_(ExperienceOrb.class, player.m_20191_().m_82400_(radius))) {
            Vec3 toward = player.m_20182_().m_82520_(0.0D, 0.65D, 0.0D).m_82546_(orb.m_20182_());
            // Skips orbs within 0.2 blocks of the target, where normalizing a near-zero vector
            // would jitter.
            if (toward.m_82556_() < 0.04D) continue;
            Vec3 pull = toward.m_82541_().m_82490_(0.065D + 0.018D * Math.min(5, rank));
            orb.m_20256_(orb.m_20184_().m_82490_(0.92D).m_82549_(pull));
        }
    }

    /**
     * Adds a bonus to the orb's value when healthRatio is at least 0.8. The fractional part is
     * rounded up at random, so the average bonus matches the exact product. Example: an orb worth
     * 7 at rank 3 expects 2.1, so it gets 2, or 3 with a 10% chance.
     */
    @SubscribeEvent
    public static void xpPickup(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        int rank = armorLevel(player, DiamondArmorEnchantments.BRILLIANCE);
        if (rank <= 0 || player.m_21223_() < player.m_21233_() * 0.8F) return;
        ExperienceOrb orb = event.getOrb();
        float expected = orb.m_20801_() * 0.10F * Math.min(5, rank);
        int bonus = Mth.m_14143_(expected);
        if (player.m_217043_().m_188501_() < expected - bonus) bonus++;
        orb.f_20770_ += bonus;
    }

    /**
     * Stores the registry key of the held diamond tool, or an empty string, and compares it with
     * last tick's key to detect a swap.
     */
    private static void updateDiamondStandard(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        ItemStack held = player.m_21205_();
        String current = isDiamondToolOrWeapon(held)
            && ForgeRegistries.ITEMS.getKey(held.m_41720_()) != null
            ? ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString()
            : "";
        String old = data.m_128461_(DIAMOND_STANDARD_ITEM);
        int rank = armorLevel(player, DiamondArmorEnchantments.DIAMOND_STANDARD);
        // While a diamond tool is held, the deadline is kept at least 5 ticks ahead, so the bonus
        // never lapses while holding one.
        if (rank > 0 && !current.isEmpty()) data.m_128356_(DIAMOND_STANDARD_UNTIL, Math.max(data.m_128454_(DIAMOND_STANDARD_UNTIL), now + 5L));
        // Only a switch between two different diamond tools starts the long window. Going from a
        // non-diamond item, whose stored key is empty, only starts the 5-tick hold. Example: rank
        // 2 sets the deadline to now + 140.
        if (rank > 0 && !current.isEmpty() && !old.isEmpty() && !current.equals(old)) {
            data.m_128356_(DIAMOND_STANDARD_UNTIL, now + 100L + rank * 20L);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11673_, SoundSource.PLAYERS, 0.35F, 1.45F);
        }
        // Written every tick so the next tick compares against the current held item.
        data.m_128359_(DIAMOND_STANDARD_ITEM, current);
    }

    /**
     * Recomputes every modifier on every tick. A condition that is false sets the amount to 0, and
     * setModifier then removes that modifier, so bonuses end as soon as their condition fails.
     */
    private static void updateAttributes(ServerPlayer player, long now) {
        // A non-positive max value gives a ratio of 0 instead of dividing by it, which turns off
        // all health-gated bonuses below.
        float healthRatio = player.m_21233_() <= 0.0F ? 0.0F : player.m_21223_() / player.m_21233_();
        int heart = armorLevel(player, DiamondArmorEnchantments.CRYSTALHEART);
        // Crystalheart adds its level as flat toughness and armor while healthRatio is at least
        // 0.70. Example: level 2 gives +2 of each.
        setModifier(player.m_21051_(Attributes.f_22285_), CRYSTALHEART_TOUGHNESS, "Enchantaporeum Crystalheart", heart > 0 && healthRatio >= 0.70F ? 1.0D * heart : 0.0D, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22284_), CRYSTALHEART_ARMOR, "Enchantaporeum Crystalheart armor", heart > 0 && healthRatio >= 0.70F ? 1.0D * heart : 0.0D, AttributeModifier.Operation.ADDITION);

        int lattice = armorLevel(player, DiamondArmorEnchantments.LATTICEWORK);
        int diamondPieces = diamondPieces(player);
        // Every diamond piece after the first adds power, with Latticework counted up to 4.
        // Example: 4 pieces at level 2 give 3*2 = 6, which becomes 1.2 armor and 0.72 toughness.
        double latticePower = lattice > 0 ? Math.max(0, diamondPieces - 1) * Math.min(4, lattice) : 0.0D;
        setModifier(player.m_21051_(Attributes.f_22284_), LATTICE_ARMOR, "Enchantaporeum Latticework armor", latticePower * 0.20D, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22285_), LATTICE_TOUGHNESS, "Enchantaporeum Latticework toughness", latticePower * 0.12D, AttributeModifier.Operation.ADDITION);

        int fit = armorLevel(player, DiamondArmorEnchantments.PERFECT_FIT);
        // Only while m_6117_ is true. Example: fit 1 adds 1.55 + 0.45 = 2.0 as MULTIPLY_TOTAL,
        // which multiplies that attribute by 3.
        setModifier(player.m_21051_(Attributes.f_22279_), PERFECT_FIT_SPEED, "Enchantaporeum Perfect Fit", fit > 0 && player.m_6117_() ? 1.55D + 0.45D * Math.min(5, fit) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Velocity is also corrected, but only when the summed movement input f_20902_ + f_20900_
        // exceeds 0.02, so a standing player is not pushed.
        if (fit > 0 && player.m_6117_() && (Math.abs(player.f_20902_) + Math.abs(player.f_20900_)) > 0.02F) {
            compensateUseSlowdown(player, fit);
        }

        boolean high = healthRatio >= 0.80F;
        int form = armorLevel(player, DiamondArmorEnchantments.PERFECT_FORM);
        // Active only while PERFECT_FORM_UNTIL, set by hurt after a fully charged hit, is not yet
        // past and healthRatio is at least 0.80.
        boolean formActive = high && form > 0 && player.getPersistentData().m_128454_(PERFECT_FORM_UNTIL) >= now;
        setModifier(player.m_21051_(Attributes.f_22283_), PERFECT_FORM_SPEED, "Enchantaporeum Perfect Form", formActive ? 0.06D * Math.min(5, form) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int standard = armorLevel(player, DiamondArmorEnchantments.DIAMOND_STANDARD);
        boolean standardActive = standard > 0 && player.getPersistentData().m_128454_(DIAMOND_STANDARD_UNTIL) >= now;
        setModifier(player.m_21051_(Attributes.f_22283_), DIAMOND_STANDARD_SPEED, "Enchantaporeum Diamond Standard", standardActive ? 0.055D * Math.min(5, standard) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int condition = armorLevel(player, DiamondArmorEnchantments.PERFECT_CONDITION);
        // Needs healthRatio of at least 0.90 and a value of at least 18 from m_38702_. The same
        // flag drives the movement and recovery modifiers.
        boolean perfectCondition = condition > 0 && healthRatio >= 0.90F && player.m_36324_().m_38702_() >= 18;
        setModifier(player.m_21051_(Attributes.f_22279_), PERFECT_CONDITION_MOVE, "Enchantaporeum Perfect Condition movement", perfectCondition ? 0.045D * Math.min(5, condition) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int keystone = armorLevel(player, DiamondArmorEnchantments.KEYSTONE);
        // Applies while any worn stack is damaged. Example: keystone 3 gives 2.25 armor. Levels
        // above 5 add nothing.
        setModifier(player.m_21051_(Attributes.f_22284_), KEYSTONE_ARMOR, "Enchantaporeum Keystone", keystone > 0 && hasDamagedArmor(player) ? 0.75D * Math.min(5, keystone) : 0.0D, AttributeModifier.Operation.ADDITION);

        setModifier(player.m_21051_(Attributes.f_22283_), PERFECT_CONDITION_ATTACK, "Enchantaporeum Perfect Condition recovery", perfectCondition ? 0.05D * Math.min(5, condition) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int gemstep = armorLevel(player, DiamondArmorEnchantments.GEMSTEP);
        // Gemstep's deadline is written by fall after a long enough drop.
        boolean gemstepActive = gemstep > 0 && player.getPersistentData().m_128454_(GEMSTEP_UNTIL) >= now;
        setModifier(player.m_21051_(Attributes.f_22279_), GEMSTEP_SPEED, "Enchantaporeum Gemstep", gemstepActive ? 0.06D * Math.min(5, gemstep) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int prism = armorLevel(player, DiamondArmorEnchantments.PRISMWALK);
        setModifier(player.m_21051_(Attributes.f_22279_), PRISMWALK_SPEED, "Enchantaporeum Prismwalk", prism > 0 && onCrystalSurface(player) ? 0.06D * Math.min(5, prism) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int unblemished = armorLevel(player, DiamondArmorEnchantments.UNBLEMISHED);
        // A player with no recorded LAST_DAMAGE reads 0, so the gap is large and the bonus is
        // active. Otherwise it needs 160 ticks without a hurt event.
        boolean clean = unblemished > 0 && now - player.getPersistentData().m_128454_(LAST_DAMAGE) >= 160L;
        setModifier(player.m_21051_(Attributes.f_22279_), UNBLEMISHED_SPEED, "Enchantaporeum Unblemished", clean ? 0.04D * Math.min(5, unblemished) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int hardlight = armorLevel(player, DiamondArmorEnchantments.HARDLIGHT);
        // The deadline is set in hurt after a hit of 3 or more. The same deadline also gates the
        // knockback reduction in knockback.
        boolean hard = hardlight > 0 && player.getPersistentData().m_128454_(HARDLIGHT_UNTIL) >= now;
        setModifier(player.m_21051_(Attributes.f_22278_), HARDLIGHT_KB, "Enchantaporeum Hardlight", hard ? 0.18D + 0.12D * Math.min(5, hardlight) : 0.0D, AttributeModifier.Operation.ADDITION);
        CompoundTag hardData = player.getPersistentData();
        boolean wasHard = hardData.m_128471_(HARDLIGHT_ACTIVE);
        // Sound and particles play only on the transition into the active state, found by
        // comparing with last tick's saved flag.
        if (hard && !wasHard) {
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.7F, 0.72F);
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 14, 0.38D, 0.65D, 0.38D, 0.035D);
        }
        hardData.m_128379_(HARDLIGHT_ACTIVE, hard);

        double masterwork = masterworkToughness(player);
        setModifier(player.m_21051_(Attributes.f_22285_), MASTERWORK_TOUGHNESS, "Enchantaporeum Masterwork", masterwork, AttributeModifier.Operation.ADDITION);
        // Armor is 65% of the Masterwork toughness. Example: toughness 2.1 gives 1.365 armor.
        setModifier(player.m_21051_(Attributes.f_22284_), MASTERWORK_ARMOR, "Enchantaporeum Masterwork armor", masterwork * 0.65D, AttributeModifier.Operation.ADDITION);

        int crown = armorLevel(player, DiamondArmorEnchantments.CROWN_JEWEL);
        // Crown Jewel scales with the highest enchant level on any equipped stack. Example: crown
        // 2 and highest 5 give attack 0.09 and armor min(2.0, 0.2*2*5) = 2.0. max(1, highest)
        // keeps some armor even when nothing else is enchanted.
        int highest = crown > 0 ? highestEquippedEnchantLevel(player) : 0;
        setModifier(player.m_21051_(Attributes.f_22283_), CROWN_JEWEL_ATTACK, "Enchantaporeum Crown Jewel", Math.min(0.18D, crown * highest * 0.009D), AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22284_), CROWN_JEWEL_ARMOR, "Enchantaporeum Crown Jewel armor", crown > 0 ? Math.min(2.0D, 0.20D * crown * Math.max(1, highest)) : 0.0D, AttributeModifier.Operation.ADDITION);

        // Flawless adds fixed amounts that do not scale with level, and all four are removed
        // together when flawlessActive turns false.
        boolean flawless = flawlessActive(player);
        setModifier(player.m_21051_(Attributes.f_22279_), FLAWLESS_MOVE, "Enchantaporeum Flawless movement", flawless ? 0.10D : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22283_), FLAWLESS_ATTACK, "Enchantaporeum Flawless recovery", flawless ? 0.12D : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22278_), FLAWLESS_KB, "Enchantaporeum Flawless footing", flawless ? 0.28D : 0.0D, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(Attributes.f_22284_), FLAWLESS_ARMOR, "Enchantaporeum Flawless armor", flawless ? 2.0D : 0.0D, AttributeModifier.Operation.ADDITION);
    }

    /**
     * HIGHEST priority makes these reductions run before lower-priority listeners read or change
     * the amount. The reductions multiply in the order written, so moving a step changes the later
     * threshold checks, such as Shatterproof's 4.0 and Hardlight's 3.0.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            long now = player.m_284548_().m_46467_();
            CompoundTag data = player.getPersistentData();
            // Read on entry, before this event changes anything, so the final Flawless reduction
            // uses the player's state as it was when the hit arrived.
            boolean wasFlawless = flawlessActive(player);
            String type = event.getSource().m_19385_();
            int facet = armorLevel(player, DiamondArmorEnchantments.FACETGUARD);
            if (facet > 0) {
                long last = data.m_128454_(FACET_TIME);
                String previous = data.m_128461_(FACET_TYPE);
                // Stacks grow by one for repeated hits of the same damage type within 100 ticks,
                // up to the Facetguard level. A new type or a longer gap resets them to 1.
                int stacks = previous.equals(type) && now - last <= 100L ? Math.min(facet, data.m_128451_(FACET_STACKS) + 1) : 1;
                data.m_128359_(FACET_TYPE, type);
                data.m_128356_(FACET_TIME, now);
                data.m_128405_(FACET_STACKS, stacks);
                // Example: facet 3 with 2 stacks gives 0.08 + 2*(0.065 + 0.048) = 0.306. An
                // environmental type adds 0.12 + 0.075, giving 0.501, with a cap of 0.68.
                float reduction = Math.min(0.58F, 0.08F + stacks * (0.065F + facet * 0.016F));
                if (environmental(type)) reduction = Math.min(0.68F, reduction + 0.12F + facet * 0.025F);
                event.setAmount(event.getAmount() * (1.0F - reduction));
            }

            // Melee here means a living source entity and no f_268524_ tag. The timestamp is
            // written before the Gemguard check, so a melee hit always resets the Gemguard window.
            boolean melee = event.getSource().m_7639_() instanceof LivingEntity && !event.getSource().m_269533_(DamageTypeTags.f_268524_);
            if (melee) data.m_128356_(LAST_MELEE, now);
            int gemguard = armorLevel(player, DiamondArmorEnchantments.GEMGUARD);
            // Gemguard reduces tagged or magic damage only after 80 ticks with no melee hit.
            // Example: level 2 cuts 0.04 + 0.06 = 10%, capped at 16%.
            if (gemguard > 0
                && now - data.m_128454_(LAST_MELEE) >= 80L
                && (event.getSource().m_269533_(DamageTypeTags.f_268524_) || isMagic(event.getSource().m_19385_()))) {
                event.setAmount(event.getAmount() * (1.0F - Math.min(0.16F, 0.04F + 0.03F * gemguard)));
            }

            int shatter = armorLevel(player, DiamondArmorEnchantments.SHATTERPROOF);
            // Only hits of 4 or more after earlier steps. Example: 10 damage at level 2 saves 2.4,
            // leaving 7.6, never below 0.5. The chest piece takes ceil(2.4/2) = 2 durability.
            if (shatter > 0 && event.getAmount() >= 4.0F) {
                float saved = event.getAmount() * Math.min(0.42F, 0.10F + 0.07F * shatter);
                event.setAmount(Math.max(0.5F, event.getAmount() - saved));
                ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
                if (!chest.m_41619_()) chest.m_41622_(Math.max(1, Mth.m_14167_(saved / 2.0F)), player, living -> living.m_21166_(EquipmentSlot.CHEST));
            }

            int refraction = armorLevel(player, DiamondArmorEnchantments.REFRACTION);
            // Refraction cuts magic damage and turns 55% of the removed part into absorption.
            // Example: 8 damage at level 2 cuts 15% to 6.8 and adds 0.66 absorption. Absorption is
            // raised only up to 2 + 2*level and is never lowered.
            if (refraction > 0 && isMagic(type)) {
                float before = event.getAmount();
                float reduce = Math.min(0.22F, 0.07F + 0.04F * refraction);
                event.setAmount(before * (1.0F - reduce));
                float absorbed = before * reduce * 0.55F;
                float cap = 2.0F + refraction * 2.0F;
                float currentAbsorption = player.m_6103_();
                if (currentAbsorption < cap) player.m_7911_(Math.min(cap, currentAbsorption + absorbed));
            }

            int hardlight = armorLevel(player, DiamondArmorEnchantments.HARDLIGHT);
            // The check uses the amount after every earlier reduction, so reductions can keep a
            // hit below the 3.0 threshold.
            if (hardlight > 0 && event.getAmount() >= 3.0F) {
                data.m_128356_(HARDLIGHT_UNTIL, now + 55L + hardlight * 15L);
            }

            // Flawless is applied last, multiplying whatever the earlier steps left.
            if (wasFlawless) event.setAmount(event.getAmount() * 0.86F);
            if (wasFlawless) {
                ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 14, 0.35D, 0.55D, 0.35D, 0.04D);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.75F, 1.35F);
            }
            // Stamped on every hurt event a server player gets. Unblemished and Crystal Focus
            // measure their quiet time from this value.
            data.m_128356_(LAST_DAMAGE, now);
        }

        // Runs for any victim, not only players, when a server player is both the source and the
        // direct entity, meaning a direct hit and not a projectile.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && event.getSource().m_7640_() == attacker) {
            int form = armorLevel(attacker, DiamondArmorEnchantments.PERFECT_FORM);
            // Needs the charge saved by attackCharge to be at least 0.95 and the attacker's
            // healthRatio to be at least 0.8. Example: form 2 opens a 50-tick window.
            if (form > 0 && attacker.m_21223_() >= attacker.m_21233_() * 0.8F && attacker.getPersistentData().m_128457_(PERFECT_FORM_CHARGE) >= 0.95F) {
                attacker.getPersistentData().m_128356_(PERFECT_FORM_UNTIL, attacker.m_284548_().m_46467_() + 30L + form * 10L);
            }
            // A 5% damage bonus under Flawless when f_19789_ is positive and m_20096_ is false.
            if (flawlessActive(attacker) && attacker.f_19789_ > 0.0F && !attacker.m_20096_()) {
                event.setAmount(event.getAmount() * 1.05F);
            }
        }
    }

    @SubscribeEvent
    public static void attackCharge(AttackEntityEvent event) {
        // Records the attack charge before the attack resets it, for the Perfect Form check.
        if (event.getEntity() instanceof ServerPlayer player) player.getPersistentData().m_128350_(PERFECT_FORM_CHARGE, player.m_36403_(0.5F));
    }

    /**
     * A drop of 2.5 or more with Gemstep starts the speed window and pushes the player forward.
     * Example: rank 2 gives a window of 110 ticks and a launch of 0.31.
     */
    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int rank = armorLevel(player, DiamondArmorEnchantments.GEMSTEP);
        if (rank <= 0 || event.getDistance() < 2.5F) return;
        player.getPersistentData().m_128356_(GEMSTEP_UNTIL, player.m_284548_().m_46467_() + 70L + rank * 20L);
        Vec3 look = player.m_20154_();
        // The look vector is flattened to horizontal so the push never adds height. Looking
        // straight up or down leaves a near-zero vector, so no push is applied.
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flat.m_82556_() > 0.001D) {
            double launch = 0.20D + 0.055D * Math.min(5, rank);
            Vec3 motion = player.m_20184_();
            Vec3 pushed = flat.m_82541_().m_82490_(launch);
            // Replaces the horizontal velocity with the push but keeps the current vertical
            // velocity.
            player.m_20334_(pushed.f_82479_, motion.f_82480_, pushed.f_82481_);
            player.f_19864_ = true;
        }
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144049_, SoundSource.PLAYERS, 0.65F, 1.35F);
        player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.12D, player.m_20189_(), 5 + rank * 2, 0.25D, 0.04D, 0.25D, 0.035D);
    }

    /**
     * HIGHEST priority scales the strength before other listeners see it. Example: rank 3 gives
     * resistance 0.38 + 0.42 = 0.80, so knockback drops to 20%. Rank 4 or more reaches the 0.88
     * cap.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int rank = armorLevel(player, DiamondArmorEnchantments.HARDLIGHT);
        if (rank <= 0 || player.getPersistentData().m_128454_(HARDLIGHT_UNTIL) < player.m_9236_().m_46467_()) return;
        float resistance = Math.min(0.88F, 0.38F + 0.14F * Math.min(5, rank));
        event.setStrength(event.getStrength() * (1.0F - resistance));
    }

    /**
     * Multipliers stack together. Perfect Condition needs full health and a value of at least 20
     * from m_38702_. Diamond Standard needs its deadline active and a diamond tool in hand.
     * Example: both at 4 give 1.2 * 1.16 = 1.392.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        float multiplier = 1.0F;
        int condition = armorLevel(player, DiamondArmorEnchantments.PERFECT_CONDITION);
        if (condition > 0 && player.m_21223_() >= player.m_21233_() && player.m_36324_().m_38702_() >= 20) {
            multiplier *= 1.0F + 0.05F * Math.min(4, condition);
        }
        int standard = armorLevel(player, DiamondArmorEnchantments.DIAMOND_STANDARD);
        if (standard > 0
            && player.getPersistentData().m_128454_(DIAMOND_STANDARD_UNTIL) >= player.m_9236_().m_46467_()
            && isDiamondToolOrWeapon(player.m_21205_())) {
            multiplier *= 1.0F + 0.04F * Math.min(4, standard);
        }
        event.setNewSpeed(event.getNewSpeed() * multiplier);
    }

    @SubscribeEvent
    public static void projectile(EntityJoinLevelEvent event) {
        // Returns early when m_5776_ is true for the level. Otherwise it applies only to arrows
        // owned by a server player.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof ServerPlayer player)) return;
        int rank = armorLevel(player, DiamondArmorEnchantments.CRYSTAL_FOCUS); long now = player.m_9236_().m_46467_();
        // Needs 100 ticks since LAST_DAMAGE, and the arrow must be within 4 blocks (16 is the
        // squared distance). This avoids bending arrows that entered the level somewhere else.
        if (rank <= 0 || now - player.getPersistentData().m_128454_(LAST_DAMAGE) < 100L || arrow.m_20280_(player) > 16.0D) return;
        Vec3 motion = arrow.m_20184_(); double speed = motion.m_82553_(); if (speed < 0.01D) return;
        // Example: rank 3 gives a blend of 0.68 + 0.225 = 0.905 toward the look direction. The mix
        // is normalized and scaled back to the original speed, so only the direction changes.
        Vec3 aimed = player.m_20154_().m_82541_().m_82490_(speed); double blend = Math.min(0.98D, 0.68D + 0.075D * Math.min(5, rank));
        arrow.m_20256_(motion.m_82490_(1.0D - blend).m_82549_(aimed.m_82490_(blend)).m_82541_().m_82490_(speed));
        // The rank stored on the arrow is what stabilizeFocusedArrows reads on later ticks.
        arrow.getPersistentData().m_128405_(CRYSTAL_FOCUS_RANK, rank);
    }

    /**
     * Repairs damaged diamond gear with diamonds in the right slot, each one restoring a share of
     * maximum durability. Example: max 1000, damage 600, rank 2 gives perDiamond 520 and needed 2,
     * so 2 diamonds are used and damage becomes 0. If fewer diamonds are present, all of them are
     * used and the damage is reduced only partly.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void lapidary(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(); ItemStack right = event.getRight();
        if (event.getPlayer() == null || !right.m_204117_(Tags.Items.GEMS_DIAMOND) || left.m_41619_() || left.m_41773_() <= 0) return;
        int rank = armorLevel(event.getPlayer(), DiamondArmorEnchantments.LAPIDARY);
        if (rank <= 0 || (!DiamondArmorEnchantment.isDiamondArmor(left) && !isDiamondToolOrWeapon(left))) return;
        ItemStack output = left.m_41777_();
        // Rank is capped at 4, where one diamond restores the full maximum.
        float fraction = switch (Math.min(4, rank)) { case 1 -> 0.35F; case 2 -> 0.52F; case 3 -> 0.75F; default -> 1.0F; };
        int perDiamond = Math.max(1, Mth.m_14143_(output.m_41776_() * fraction));
        int needed = Mth.m_14167_((float) output.m_41773_() / perDiamond); int used = Math.min(right.m_41613_(), Math.max(1, needed));
        output.m_41721_(Math.max(0, output.m_41773_() - perDiamond * used));
        // Cost uses integer division on m_41610_, and higher ranks lower it, but never below 1.
        event.setOutput(output); event.setMaterialCost(used); event.setCost(Math.max(1, 4 + left.m_41610_() / 2 - rank));
    }

    /**
     * Matches substrings of the lowercased message id. A null id becomes empty and matches
     * nothing.
     */
    private static boolean isMagic(String msgId) {
        String id = msgId == null ? "" : msgId.toLowerCase(Locale.ROOT);
        return id.contains("magic") || id.contains("wither") || id.contains("dragonbreath") || id.contains("sonic") || id.contains("thorns");
    }

    /**
     * Rescales horizontal velocity to a target speed while keeping its direction. Example: rank 2
     * at horizontal 0.05 gives max(0.226, 0.135) = 0.226, under the 0.30 cap, or 0.39 when
     * m_20142_ is true.
     */
    private static void compensateUseSlowdown(ServerPlayer player, int rank) {
        Vec3 motion = player.m_20184_();
        double horizontal = motion.m_165924_();
        // Very low speeds are skipped, which also avoids dividing by a near-zero horizontal
        // length.
        if (horizontal < 0.003D) return;
        double cap = player.m_20142_() ? 0.39D : 0.30D;
        double target = Math.min(cap, Math.max(0.19D + rank * 0.018D, horizontal * (2.15D + rank * 0.25D)));
        player.m_20334_(motion.f_82479_ / horizontal * target, motion.f_82480_, motion.f_82481_ / horizontal * target);
        player.f_19864_ = true;
    }

    /**
     * Substring match on the lowercased message id, with null treated as empty. Facetguard uses it
     * for its larger cap.
     */
    private static boolean environmental(String msgId) {
        String id = msgId == null ? "" : msgId.toLowerCase(Locale.ROOT);
        return id.contains("fire") || id.contains("lava") || id.contains("hotfloor") || id.contains("sweetberry")
            || id.contains("wither") || id.contains("magic") || id.contains("indirectmagic")
            || id.contains("freeze") || id.contains("cactus");
    }

    /**
     * Counts m_6168_ stacks that isDiamondArmor accepts. Latticework uses this to scale with set
     * completeness.
     */
    private static int diamondPieces(Player player) {
        int count = 0;
        for (ItemStack stack : player.m_6168_()) {
            if (DiamondArmorEnchantment.isDiamondArmor(stack)) count++;
        }
        return count;
    }

    private static boolean hasDamagedArmor(Player player) {
        for (ItemStack stack : player.m_6168_()) {
            if (!stack.m_41619_() && stack.m_41768_()) return true;
        }
        return false;
    }

    /**
     * Runs each tick while the owner has Crystal Focus and adds a small upward correction to the
     * owner's tagged arrows within 112 blocks. At most 32 arrows are handled per tick. Example:
     * rank 3 adds 0.028 per tick. Vertical speed is capped at 0.95, and arrows moving slower than
     * 0.05 are skipped.
     */
    private static void stabilizeFocusedArrows(ServerPlayer player) {
        if (armorLevel(player, DiamondArmorEnchantments.CRYSTAL_FOCUS) <= 0) return;
        int handled = 0;
        for (AbstractArrow arrow : player.m_284548_().m_6443_(AbstractArrow.class,
            player.m_20191_().m_82400_(112.0D),
            focused -> focused.m_19749_() == player && EnchantmentEnablement.rank(
                focused.getPersistentData(), CRYSTAL_FOCUS_RANK, "crystal_focus") > 0)) {
            if (++handled > 32) break;
            int rank = Math.min(5, EnchantmentEnablement.rank(
                arrow.getPersistentData(), CRYSTAL_FOCUS_RANK, "crystal_focus"));
            Vec3 motion = arrow.m_20184_();
            if (motion.m_82556_() < 0.0025D) continue;
            double correction = Math.min(0.034D, 0.010D + rank * 0.006D);
            arrow.m_20334_(motion.f_82479_, Math.min(motion.f_82480_ + correction, 0.95D), motion.f_82481_);
        }
    }

    private static int distinctArmorEnchantments(Player player) {
        Set<Enchantment> unique = new HashSet<>();
        // Collects enchantments into a set, so the same enchantment on several pieces counts once.
        for (ItemStack stack : player.m_6168_()) unique.addAll(EnchantmentHelper.m_44831_(stack).keySet());
        return unique.size();
    }

    private static int highestEquippedEnchantLevel(Player player) {
        int highest = 0;
        // Scans both the m_6168_ and the m_6167_ stacks, so an enchanted item in either group can
        // raise the Crown Jewel result.
        for (ItemStack stack : player.m_6168_()) for (int level : EnchantmentHelper.m_44831_(stack).values()) highest = Math.max(highest, level);
        for (ItemStack stack : player.m_6167_()) for (int level : EnchantmentHelper.m_44831_(stack).values()) highest = Math.max(highest, level);
        return highest;
    }

    private static double masterworkToughness(Player player) {
        double value = 0.0D;
        for (ItemStack stack : player.m_6168_()) {
            int rank = stack.getEnchantmentLevel(DiamondArmorEnchantments.MASTERWORK);
            // Only pieces with at least 80% durability left count. Example: two rank-3 pieces give
            // 2.1. The total is capped at 4.0.
            if (rank > 0 && remainingFraction(stack) >= 0.80D) value += 0.35D * rank;
        }
        return Math.min(4.0D, value);
    }

    private static double remainingFraction(ItemStack stack) {
        // A stack with no positive maximum counts as fully intact. Example: 250 damage out of 1000
        // gives 0.75.
        return stack.m_41776_() <= 0 ? 1.0D : 1.0D - ((double) stack.m_41773_() / stack.m_41776_());
    }

    private static boolean isEquippedArmor(Player player, ItemStack target) {
        // Uses reference identity, so an equal-looking copy of an equipped stack does not count.
        for (ItemStack stack : player.m_6168_()) if (stack == target) return true;
        return false;
    }

    private static boolean isLowestDurabilityArmor(Player player, ItemStack target) {
        double targetRemaining = remainingFraction(target);
        for (ItemStack stack : player.m_6168_()) {
            // Ties within 0.0001 count as lowest, so several equally worn pieces can each qualify
            // for Keystone.
            if (!stack.m_41619_() && stack.m_41763_() && remainingFraction(stack) < targetRemaining - 0.0001D) return false;
        }
        return true;
    }

    private static boolean onCrystalSurface(Player player) {
        // Samples the block 0.2 below the player's position, so standing on the top face of a
        // block counts.
        BlockState state = player.m_9236_().m_8055_(BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2D, player.m_20189_()));
        return state.m_60734_() instanceof AbstractGlassBlock || state.m_60713_(Blocks.f_152490_)
            || state.m_60713_(Blocks.f_152491_) || state.m_60713_(Blocks.f_50126_)
            || state.m_60713_(Blocks.f_50354_) || state.m_60713_(Blocks.f_50568_)
            || state.m_60713_(Blocks.f_50386_);
    }

    /**
     * Keeps at most one modifier per UUID. A near-zero amount removes it, an unchanged amount and
     * operation leave it alone so it is not re-added each tick, and any other change removes the
     * old one before adding the new one. A null attribute is ignored.
     */
    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier old = attribute.m_22111_(id);
        if (Math.abs(amount) < 0.00001D) {
            if (old != null) attribute.m_22120_(id);
            return;
        }
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - amount) < 0.00001D) return;
        if (old != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Removes every modifier UUID declared above from the five attributes used. Each UUID is tried
     * on all five, and remove skips any attribute that lacks it.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (UUID id : new UUID[]{CRYSTALHEART_TOUGHNESS, CRYSTALHEART_ARMOR, LATTICE_ARMOR,
            LATTICE_TOUGHNESS, PERFECT_FIT_SPEED, PERFECT_FORM_SPEED, DIAMOND_STANDARD_SPEED,
            PERFECT_CONDITION_MOVE, PERFECT_CONDITION_ATTACK, GEMSTEP_SPEED, PRISMWALK_SPEED,
            UNBLEMISHED_SPEED, HARDLIGHT_KB, MASTERWORK_TOUGHNESS, MASTERWORK_ARMOR,
            CROWN_JEWEL_ATTACK, CROWN_JEWEL_ARMOR, KEYSTONE_ARMOR, FLAWLESS_MOVE,
            FLAWLESS_ATTACK, FLAWLESS_KB, FLAWLESS_ARMOR}) {
            remove(player.m_21051_(Attributes.f_22284_), id); remove(player.m_21051_(Attributes.f_22285_), id);
            remove(player.m_21051_(Attributes.f_22279_), id); remove(player.m_21051_(Attributes.f_22283_), id);
            remove(player.m_21051_(Attributes.f_22278_), id);
        }
    }

    private static void remove(AttributeInstance attribute, UUID id) {
        if (attribute != null && attribute.m_22111_(id) != null) attribute.m_22120_(id);
    }
}
