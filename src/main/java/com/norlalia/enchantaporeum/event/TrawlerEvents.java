/*
 * Handles Forge events for fishing from boats and for fishing on lava, with enchantment levels
 * read from an item stack saved in the boat's persistent data. Attack and knockback events are
 * softened for boat riders, and ItemFishedEvent adds bonus drops by Trawler rank and summed luck.
 * On each server tick, a hook at lava with Hellbait, or a Trawler plus Netherwake boat in the
 * nether, is held on the surface and counts down a bite time kept in the hook's NBT. A right click
 * after the bite rolls lava loot, which goes into PROTECTED_CATCHES so that later ticks guard it
 * and pull it to the player for 60 ticks.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus, so every handler is static and runs on the server thread that posts
 * the event; the class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TrawlerEvents {
    /**
     * Keys in the hook's persistent data; LAVA_BITE_AT holds an absolute game time, and LAVA_READY
     * stays set from the bite until the hook is discarded on reel.
     */
    private static final String LAVA_BITE_AT = "enchantaporeum:trawler_lava_bite_at";
    private static final String LAVA_READY = "enchantaporeum:trawler_lava_ready";
    /**
     * Set only while floatHookOnLava holds the hook up, so tickLavaLines knows to undo
     * m_20242_(true) once lava contact stops.
     */
    private static final String LAVA_FLOATING = "enchantaporeum:lava_fishing_floating";
    private static final String LAVA_EYE_DINGED = "enchantaporeum:lava_anglers_eye_dinged";
    private static final String LAVA_APPROACH_ANGLE = "enchantaporeum:lava_fish_approach_angle";
    /**
     * Indexed directly by Trawler rank; entry 0 is never read, because improveCatch returns for
     * rank <= 0.
     */
    private static final float[] EXTRA_FISH_CHANCE = {0.0F, 0.45F, 0.65F, 0.85F};
    private static final float[] QUALITY_CHANCE = {0.0F, 0.06F, 0.1F, 0.15F};
    /**
     * Keyed by item entity UUID; launchProtectedCatch adds entries, and protectLavaCatches removes
     * them on the server tick.
     */
    private static final Map<UUID, ProtectedCatch> PROTECTED_CATCHES = new HashMap<>();

    private TrawlerEvents() {
    }

    /**
     * HIGHEST priority, so the attack is cancelled before lower-priority listeners see it; only
     * sources tagged DamageTypeTags.f_268745_ are blocked, and only when the boat has both Trawler
     * and Netherwake.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectLavaFisher(LivingAttackEvent event) {
        if (!Config.isEnabled("trawler")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_20202_() instanceof Boat boat)) return;
        int trawler = boatRank(boat, ModEnchantments.TRAWLER.get());
        int netherwake = boatRank(boat, ModEnchantments.NETHERWAKE.get());
        if (trawler <= 0 || netherwake <= 0 || !event.getSource().m_269533_(DamageTypeTags.f_268745_)) return;
        player.m_20095_();
        event.setCanceled(true);
    }

    /**
     * Scales knockback for any living passenger: rank 1 keeps 78%, rank 2 keeps 56% and rank 3
     * keeps 34%, and the 0.20 floor stops rank 4 from going down to 12%.
     */
    @SubscribeEvent
    public static void steadyIronkeelPassengers(LivingKnockBackEvent event) {
        if (!Config.isEnabled("trawler")) return;
        LivingEntity passenger = event.getEntity();
        if (!(passenger.m_20202_() instanceof Boat boat)) return;
        int ironkeel = boatRank(boat, ModEnchantments.IRONKEEL.get());
        if (ironkeel <= 0) return;
        event.setStrength(event.getStrength() * Math.max(0.20F, 1.0F - ironkeel * 0.22F));
    }

    /**
     * Works only on the drops list the event already holds, adding to it without removing
     * anything, and plays trawlerFeedback once if any bonus was added.
     */
    @SubscribeEvent
    public static void improveCatch(ItemFishedEvent event) {
        if (!Config.isEnabled("trawler")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_20202_() instanceof Boat boat)) return;
        int rank = boatRank(boat, ModEnchantments.TRAWLER.get());
        if (rank <= 0) return;

        ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
        int baseLuck = luckOfTheSea(player);
        int stormLuck = FishingWeatherBiomeEvents.stormLuckBonus(player, rod, event.getHookEntity().m_20183_());
        int baitLuck = BaitedHookEvents.luckBoost(rod);
        // Luck adds base, storm and bait bonuses; storm and bait are not capped here, so luck can
        // exceed the cap of 3 in luckOfTheSea.
        int luck = baseLuck + stormLuck + baitLuck;
        List<ItemStack> drops = event.getDrops();
        // Only the first stack FishingCompat.isFish accepts is used as the template; if none
        // matches, the fallback is ItemStack.f_41583_, which the branches below treat as no fish.
        ItemStack fish = drops.stream().filter(TrawlerEvents::isFish).findFirst().orElse(ItemStack.f_41583_);
        boolean improved = false;

        // Copy a caught fish as a bonus, or add a random fish when none was caught.
        float extraFishChance = Math.min(0.98F, EXTRA_FISH_CHANCE[rank] + (luck * 0.07F));
        if (!fish.m_41619_() && player.m_217043_().m_188501_() < extraFishChance) {
            ItemStack extra = fish.m_41777_();
            // At rank 3 the copy becomes two fish 35% of the time; at lower ranks it is always
            // one.
            extra.m_41764_(rank >= 3 && player.m_217043_().m_188501_() < 0.35F ? 2 : 1);
            if (luck > 0 && player.m_217043_().m_188501_() < luck * 0.12F) {
                extra.m_41769_(1);
            }
            drops.add(extra);
            improved = true;
        } else if (fish.m_41619_() && player.m_217043_().m_188501_() < (rank * 0.10F) + (luck * 0.04F)) {
            drops.add(randomFish(player));
            improved = true;
        }

        // Rolled separately from the fish bonus, so both can happen on one catch; rank 2 with luck
        // 3 gives 0.10 + 0.105 = 0.205.
        if (player.m_217043_().m_188501_() < QUALITY_CHANCE[rank] + luck * 0.035F) {
            drops.add(qualityCatch(player, rank));
            improved = true;
        }
        if (improved) {
            trawlerFeedback(player);
        }
    }

    /**
     * Runs in the END phase; protectLavaCatches runs first on every tick, even when nobody is
     * fishing.
     */
    @SubscribeEvent
    public static void tickLavaLines(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("trawler")) return;
        if (event.phase != TickEvent.Phase.END) return;
        protectLavaCatches();
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                FishingHook hook = player.f_36083_;
                if (hook == null) continue;
                ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
                // Hellbait counts only when the level is Level.f_46429_; elsewhere it reads as 0,
                // so Hellbait alone never starts lava fishing there.
                int hellbait = level.m_46472_() == Level.f_46429_ ? FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.HELLBAIT.get()) : 0;
                Boat boat = player.m_20202_() instanceof Boat ridden ? ridden : null;
                int trawler = boat == null ? 0 : boatRank(boat, ModEnchantments.TRAWLER.get());
                int netherwake = boat == null ? 0 : boatRank(boat, ModEnchantments.NETHERWAKE.get());
                // Netherwake mode needs the nether level and both boat enchantments at once.
                boolean netherBoat = level.m_46472_() == Level.f_46429_ && trawler > 0 && netherwake > 0;
                BlockPos fluidPos = lavaPos(level, hook);
                boolean lavaContact = fluidPos != null;
                boolean activeAtLava = lavaContact && (hellbait > 0 || netherBoat);
                CompoundTag data = hook.getPersistentData();
                // Once lava contact or the enchantment condition fails, only the floating state is
                // undone; the bite keys stay, so a hook that returns keeps its earlier schedule.
                if (!activeAtLava) {
                    if (data.m_128471_(LAVA_FLOATING)) {
                        data.m_128473_(LAVA_FLOATING);
                        hook.m_20242_(false);
                    }
                    continue;
                }
                floatHookOnLava(level, hook, fluidPos);
                int chummed = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.CHUMMED.get());
                int lure = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44954_) + BaitedHookEvents.lureBoost(rod) + FishingWeatherBiomeEvents.stormLureBonus(player, rod, hook.m_20183_());
                int anglersEye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
                long now = level.m_46467_();
                // The bite time and approach angle are rolled once per hook; later ticks only
                // count down to the stored time.
                if (!data.m_128441_(LAVA_BITE_AT)) {
                    boolean nether = level.m_46472_() == Level.f_46429_;
                    int minDelay;
                    int delayVariance;
                    if (netherBoat) {
                        // Trawler with Netherwake gets much shorter bite delays.
                        minDelay = Math.max(20, 120 - trawler * 20 - chummed * 12 - lure * 10 - hellbait * 34 - (nether ? 10 : 0));
                        delayVariance = Math.max(18, 130 - trawler * 25 - chummed * 10 - lure * 8 - hellbait * 35 - (nether ? 10 : 0));
                    } else {
                        // Hellbait alone uses longer bite delays.
                        minDelay = Math.max(55, 155 - chummed * 10 - lure * 9 - hellbait * 25 - (nether ? 8 : 0));
                        delayVariance = Math.max(65, 185 - chummed * 9 - lure * 8 - hellbait * 24 - (nether ? 8 : 0));
                    }
                    data.m_128356_(LAVA_BITE_AT, now + minDelay + level.f_46441_.m_188503_(delayVariance + 1));
                    data.m_128350_(LAVA_APPROACH_ANGLE, level.f_46441_.m_188501_() * 360.0F);
                }
                // Goes negative once the bite time passes; the checks below compare against 0 to
                // stop the approach effects.
                long ticksUntil = data.m_128454_(LAVA_BITE_AT) - now;
                boolean approachRevealedLegendary = false;
                // Asked every tick before the bite; its result only picks the sounds and particles
                // for Angler's Eye below.
                if (!data.m_128471_(LAVA_READY) && ticksUntil > 0L) {
                    approachRevealedLegendary = LegendaryFishingEvents.prepareApproach(player, rod, hook, true);
                }
                // The stored angle in degrees turns 2.7 degrees per remaining tick and is then
                // converted to radians, so the fish spirals as the time runs out.
                double angle = (data.m_128457_(LAVA_APPROACH_ANGLE) + ticksUntil * 2.7D) * 0.01745329238474369D;
                // The radius shrinks 0.065 per tick; at 78 ticks left it is 0.32 + 5.07 = 5.39,
                // just under the 5.4 cap, which is why the trail starts at 78 ticks.
                double distance = Mth.m_14008_(0.32D + ticksUntil * 0.065D, 0.32D, 5.4D);
                double fishX = hook.m_20185_() + Math.sin(angle) * distance;
                double fishZ = hook.m_20189_() + Math.cos(angle) * distance;
                double fishY = hook.m_20186_() + 0.045D;

                // Particles trail the fish as it circles in toward the hook.
                if (!data.m_128471_(LAVA_READY) && ticksUntil > 0L && ticksUntil <= 78L) {
                    // Trail particles spawn only every third game tick, with a third kind every
                    // ninth tick.
                    if (now % 3L == 0L) {
                        ParticleOptions contact = netherBoat ? ParticleTypes.f_123745_ : ParticleTypes.f_175834_;
                        level.m_8767_(contact, fishX, fishY, fishZ, netherBoat ? 3 : 2, 0.09D, 0.025D, 0.09D, 0.006D);
                        level.m_8767_(ParticleTypes.f_123783_, fishX, fishY + 0.03D, fishZ, netherBoat ? 2 : 1, 0.11D, 0.03D, 0.11D, 0.004D);
                        if (now % 9L == 0L)
                            level.m_8767_(ParticleTypes.f_123756_, fishX, fishY, fishZ, 1, 0.05D, 0.015D, 0.05D, 0.002D);
                    }
                }

                // The warning window is 12 + 14 ticks per level before the bite: 26 ticks at level
                // 1 and 54 at level 3.
                if (anglersEye > 0 && !data.m_128471_(LAVA_READY) && ticksUntil > 0L && ticksUntil <= 12L + anglersEye * 14L) {
                    // LAVA_EYE_DINGED makes the warning sound play once per hook, even though this
                    // block runs on every tick of the window.
                    if (!data.m_128471_(LAVA_EYE_DINGED)) {
                        data.m_128379_(LAVA_EYE_DINGED, true);
                        level.m_5594_(null, hook.m_20183_(), approachRevealedLegendary ? SoundEvents.f_144243_ : SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, approachRevealedLegendary ? 0.72F : 0.34F, approachRevealedLegendary ? 0.58F : 1.75F);
                        if (approachRevealedLegendary)
                            level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11822_, SoundSource.PLAYERS, 0.42F, 0.72F);
                    }
                    // Higher Angler's Eye shortens the particle interval: level 1 every 5 ticks,
                    // level 4 and up every 2.
                    if (now % Math.max(2, 6 - anglersEye) == 0L) {
                        if (approachRevealedLegendary) {
                            level.m_8767_(ParticleTypes.f_235898_, fishX, fishY + 0.08D, fishZ, 2 + anglersEye, 0.10D, 0.035D, 0.10D, 0.008D);
                            level.m_8767_(ParticleTypes.f_123775_, fishX, fishY + 0.11D, fishZ, 1, 0.08D, 0.03D, 0.08D, 0.010D);
                        } else {
                            level.m_8767_(ParticleTypes.f_175827_, fishX, fishY + 0.06D, fishZ, 1 + anglersEye, 0.10D, 0.03D, 0.10D, 0.008D);
                            level.m_8767_(ParticleTypes.f_123809_, fishX, fishY + 0.10D, fishZ, 1 + anglersEye, 0.12D, 0.03D, 0.12D, 0.012D);
                        }
                    }
                }
                // Marks the bite once, the first tick the game time reaches LAVA_BITE_AT; the next
                // branch then emits idle particles every 10 ticks until reel.
                if (!data.m_128471_(LAVA_READY) && now >= data.m_128454_(LAVA_BITE_AT)) {
                    data.m_128379_(LAVA_READY, true);
                    level.m_8767_(ParticleTypes.f_123756_, hook.m_20185_(), hook.m_20186_() + 0.1D, hook.m_20189_(), netherBoat ? 11 : 7, 0.25D, 0.08D, 0.25D, 0.02D);
                    level.m_8767_(ParticleTypes.f_123744_, hook.m_20185_(), hook.m_20186_() + 0.12D, hook.m_20189_(), netherBoat ? 18 : 11, 0.35D, 0.12D, 0.35D, 0.035D);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_12032_, SoundSource.PLAYERS, 1.1F, 0.72F);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11940_, SoundSource.PLAYERS, 0.65F, 0.55F);
                } else if (data.m_128471_(LAVA_READY) && now % 10L == 0L) {
                    level.m_8767_(ParticleTypes.f_175834_, hook.m_20185_(), hook.m_20186_() + 0.08D, hook.m_20189_(), netherBoat ? 5 : 3, 0.16D, 0.04D, 0.16D, 0.01D);
                }
            }
        }
    }

    /**
     * HIGHEST priority, so a ready lava bite is reeled here before other listeners; it returns
     * early, leaving the event alone, unless the rod holds a hook with LAVA_READY.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reelLavaCatch(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("trawler")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !FishingCompat.isFishingRod(event.getItemStack())) return;
        FishingHook hook = player.f_36083_;
        if (hook == null || !hook.getPersistentData().m_128471_(LAVA_READY)) return;
        ServerLevel level = player.m_284548_();
        ItemStack rod = event.getItemStack();
        // Repeats the conditions from tickLavaLines with the clicked stack, so the hook must still
        // be at lava and qualify at the moment of the click.
        int hellbait = level.m_46472_() == Level.f_46429_ ? FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.HELLBAIT.get()) : 0;
        Boat boat = player.m_20202_() instanceof Boat ridden ? ridden : null;
        int trawler = boat == null ? 0 : boatRank(boat, ModEnchantments.TRAWLER.get());
        int netherwake = boat == null ? 0 : boatRank(boat, ModEnchantments.NETHERWAKE.get());
        boolean netherBoat = level.m_46472_() == Level.f_46429_ && trawler > 0 && netherwake > 0;
        if (hellbait <= 0 && !netherBoat) return;
        if (lavaPos(level, hook) == null) return;
        // A true result ends handling here, before any streak, loot, XP or hook removal below.
        if (LegendaryFishingEvents.handleReel(player, rod, hook, event, true, true)) return;

        int floorLuck = luckOfTheSea(player) + FishingWeatherBiomeEvents.stormLuckBonus(player, rod, hook.m_20183_()) + BaitedHookEvents.luckBoost(rod);
        int doubleHook = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DOUBLE_HOOK.get());
        int freshCatch = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FRESH_CATCH.get());
        int experiencedAngler = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.EXPERIENCED_ANGLER.get());
        int somethingsBiting = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SOMETHINGS_BITING.get());
        int biggerFish = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.A_BIGGER_FISH.get());
        int deadliestCatch = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DEADLIEST_CATCH.get());
        int swiftReel = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        // Registered before the encounter roll, so the streak grows whether the reel yields loot
        // or an encounter.
        int reelStreak = FishingEnchantmentEvents.registerManualCatch(player, rod, hook.m_20182_());
        float lavaEncounterChance = 0.0F;
        // Example: Something's Biting 2 with Hellbait gives 0.04 + 0.025 = 0.065; A Bigger Fish
        // adds only at a streak of 3 or more, and the total is capped at 0.32.
        if (somethingsBiting > 0) {
            lavaEncounterChance = somethingsBiting * 0.020F;
            if (biggerFish > 0 && reelStreak >= 3)
                lavaEncounterChance += biggerFish * 0.007F + reelStreak * 0.006F;
            if (deadliestCatch > 0) lavaEncounterChance += deadliestCatch * 0.004F;
            if (hellbait > 0) lavaEncounterChance += 0.025F;
            if (netherBoat) lavaEncounterChance += 0.018F + trawler * 0.008F;
        }
        boolean lavaEncounter = somethingsBiting > 0 && level.f_46441_.m_188501_() < Math.min(0.32F, lavaEncounterChance);
        if (lavaEncounter) {
            LeatherAnglerEvents.revealMob(player);
            // Example: Something's Biting 2, streak 10 and Hellbait 1 sum to 2 + 2 + 1 = 5, which
            // clamps to rank 4.
            int rolledEncounterRank = Mth.m_14045_(
                    Math.max(1, somethingsBiting)
                            + (reelStreak / 5)
                            + hellbait
                            + (deadliestCatch >= 2 ? 1 : 0)
                            + (netherBoat ? 1 : 0),
                    1,
                    4
            );
            FishingEnchantmentEvents.triggerLavaEncounter(level, player, hook.m_20182_(), rolledEncounterRank, reelStreak);
        } else {
            // Each loot stack gets its quality rolled before launch, and each launch adds its own
            // protected entry.
            ItemStack lavaCatch = lavaCatch(level, trawler, floorLuck, hellbait);
            FishQualityEvents.rollCaughtQuality(player, lavaCatch, freshCatch, biggerFish, reelStreak, 0, 0);
            launchProtectedCatch(level, hook.m_20182_(), player, lavaCatch, swiftReel);
            // Double Hook 2 gives 0.12 + 0.22 = 0.34 for a second roll from the same table.
            if (doubleHook > 0 && level.f_46441_.m_188501_() < 0.12F + doubleHook * 0.11F) {
                ItemStack secondCatch = lavaCatch(level, trawler, floorLuck, hellbait);
                FishQualityEvents.rollCaughtQuality(player, secondCatch, freshCatch, biggerFish, reelStreak, 0, 0);
                launchProtectedCatch(level, hook.m_20182_(), player, secondCatch, swiftReel);
            }
            // Luck 3 gives a 24% chance of one more lava catch.
            if (floorLuck > 0 && level.f_46441_.m_188501_() < floorLuck * 0.08F) {
                ItemStack luckyCatch = lavaCatch(level, trawler, floorLuck, hellbait);
                FishQualityEvents.rollCaughtQuality(player, luckyCatch, freshCatch, biggerFish, reelStreak, 0, 0);
                launchProtectedCatch(level, hook.m_20182_(), player, luckyCatch, swiftReel);
            }
            // Hellbait alone with no luck or Fresh Catch gives 25%; Trawler 3 with luck 3 reaches
            // 1.0 and is capped at 0.98.
            if (level.f_46441_.m_188501_() < Math.min(0.98F, 0.25F + trawler * 0.20F + floorLuck * 0.05F + freshCatch * 0.08F + (netherBoat ? 0.10F : 0.0F))) {
                ItemStack fish = cookedFish(level, trawler, floorLuck);
                FishQualityEvents.rollCaughtQuality(player, fish, freshCatch, biggerFish, reelStreak, 0, 0);
                if (freshCatch >= 3 && level.f_46441_.m_188501_() < 0.30F)
                    fish.m_41769_(1);
                launchProtectedCatch(level, hook.m_20182_(), player, fish, swiftReel);
            }
            ItemStack regionalCatch = FishingWeatherBiomeEvents.rollLavaRegionalCatch(player, rod, hook);
            if (!regionalCatch.m_41619_()) {
                launchProtectedCatch(level, hook.m_20182_(), player, regionalCatch, swiftReel);
            }
            // Passes 0 in the slot that the calls above to rollCaughtQuality also pass 0 for, with
            // Trawler rank and streak, and true for the lava flag.
            ItemStack lavaCrate = FishingCrateSystem.rollCrate(player, rod, hook, 0,
                    trawler, reelStreak, true);
            if (!lavaCrate.m_41619_()) {
                LeatherAnglerEvents.revealCrate(player);
                launchProtectedCatch(level, hook.m_20182_(), player, lavaCrate, swiftReel);
            }
        }
        // Example: Trawler 0, luck 0, no Experienced Angler, streak 0 gives 2 plus a random 0 or
        // 1, so 2 to 3 experience; the streak part adds at most 8.
        ExperienceOrb.m_147082_(level, hook.m_20182_(), 2 + level.f_46441_.m_188503_(2 + trawler + floorLuck)
                + (experiencedAngler * 2) + Math.min(8, reelStreak / 2));
        // Rolled after the encounter-or-loot branch, so danger can follow either; Deadliest Catch
        // 1 with Hellbait gives 0.025 + 0.040 + 0.020 = 0.085.
        if (deadliestCatch > 0 && level.f_46441_.m_188501_() < 0.025F + deadliestCatch * 0.040F + hellbait * 0.020F) {
            FishingEnchantmentEvents.triggerLavaDanger(level, player, hook.m_20182_(), deadliestCatch);
            ItemStack reward = lavaCatch(level, trawler, floorLuck, hellbait);
            FishQualityEvents.rollCaughtQuality(player, reward, freshCatch, biggerFish, reelStreak, 0, 0);
            launchProtectedCatch(level, hook.m_20182_(), player, reward, swiftReel);
            ExperienceOrb.m_147082_(level, hook.m_20182_(), 1 + deadliestCatch * 2);
        }
        level.m_8767_(ParticleTypes.f_123744_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), 20, 0.38D, 0.16D, 0.38D, 0.05D);
        level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7F, 1.35F);
        BaitedHookEvents.useCast(rod);
        // The hook is discarded and the player's hook field cleared here, since the cancelled
        // event stops the rod's default use from retrieving it.
        hook.m_146870_();
        player.f_36083_ = null;
        // Damages the clicked stack by 1; the callback gets the hand from the event, so either
        // hand is handled.
        event.getItemStack().m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
        // Cancelling with SUCCESS stops the default item use, so the click is not also handled as
        // an ordinary cast or retrieve.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Returns the lava block under or at the hook, not the surface; null means no lava contact.
     */
    private static BlockPos lavaPos(ServerLevel level, FishingHook hook) {
        BlockPos pos = hook.m_20183_();
        if (level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) return pos;

        // Look a few blocks below only while the hook is not rising fast,
        // and only if the hook is close above the lava surface.
        if (hook.m_20184_().f_82480_ > 0.12D) return null;
        for (int drop = 1; drop <= 4; drop++) {
            BlockPos candidate = pos.m_6625_(drop);
            if (!level.m_6425_(candidate).m_205070_(FluidTags.f_13132_)) continue;

            // Climbs at most 8 blocks up through the lava column to find its top block.
            BlockPos surface = candidate;
            for (int rise = 0; rise < 8 && level.m_6425_(surface.m_7494_()).m_205070_(FluidTags.f_13132_);
                    rise++, surface = surface.m_7494_()) {
            }
            // Example: top block at y 68 with height 0.89 gives 68.89; a hook at y 71.2 is within
            // the 2.5 margin and is accepted, one at 71.5 is not.
            double surfaceHeight = surface.m_123342_() + Math.max(0.10D, level.m_6425_(surface).m_76155_(level, surface));
            if (hook.m_20186_() <= surfaceHeight + 2.50D) return candidate;
        }
        return null;
    }

    /**
     * Uses the same 8-block climb as lavaPos, so both agree on the surface for a given submerged
     * block.
     */
    private static void floatHookOnLava(ServerLevel level, FishingHook hook, BlockPos submergedPos) {
        BlockPos surface = submergedPos;
        for (int i = 0; i < 8 && level.m_6425_(surface.m_7494_()).m_205070_(FluidTags.f_13132_); i++) {
            surface = surface.m_7494_();
        }
        double lavaHeight = level.m_6425_(surface).m_76155_(level, surface);
        // Target is 0.16 above the lava top with a bob of up to 0.045; adding the entity id times
        // 0.37 to the tick count puts hooks out of step with each other.
        double y = surface.m_123342_() + Math.max(0.10D, lavaHeight) + 0.16D
                + Math.sin((hook.f_19797_ + hook.m_19879_() * 0.37D) * 0.18D) * 0.045D;
        CompoundTag data = hook.getPersistentData();
        // LAVA_FLOATING must be set together with m_20242_(true) so tickLavaLines can turn
        // m_20242_ back off once contact stops.
        data.m_128379_(LAVA_FLOATING, true);
        hook.m_20242_(true);
        hook.m_20095_();

        // Hold the hook on the lava surface with a slight bob and damped drift.
        Vec3 motion = hook.m_20184_();
        // Vertical motion is zeroed and horizontal drift damped to 72% each tick, so the hook
        // settles instead of sinking.
        hook.m_20334_(motion.f_82479_ * 0.72D, 0.0D, motion.f_82481_ * 0.72D);
        // Only snaps the position when off by more than 0.015, which avoids repositioning every
        // tick for tiny errors.
        if (Math.abs(hook.m_20186_() - y) > 0.015D) hook.m_6034_(hook.m_20185_(), y, hook.m_20189_());
    }

    /**
     * Cumulative bands give 25%, 20%, 17%, 16% and 12% for the fixed stacks and 10% for the
     * enchanted one, enchanted at level 16 + 4 * rank, which is 28 at rank 3.
     */
    private static ItemStack qualityCatch(ServerPlayer player, int rank) {
        float roll = player.m_217043_().m_188501_();
        if (roll < 0.25F) return new ItemStack(Items.f_42715_);
        if (roll < 0.45F) return new ItemStack(Items.f_42656_);
        if (roll < 0.62F) return new ItemStack(Items.f_42450_);
        if (roll < 0.78F) return new ItemStack(Items.f_42411_);
        if (roll < 0.90F) return new ItemStack(Items.f_42523_);
        return EnchantmentHelper.m_220292_(player.m_217043_(), new ItemStack(Items.f_42517_),
                16 + rank * 4, true);
    }

    private static ItemStack randomFish(ServerPlayer player) {
        return FishingCompat.randomRawFish(player.m_217043_());
    }

    /**
     * Effects play at the hook if the player still has one, otherwise 0.4 above the player.
     */
    private static void trawlerFeedback(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        FishingHook hook = player.f_36083_;
        Vec3 pos = hook == null ? player.m_20182_().m_82520_(0.0D, 0.4D, 0.0D) : hook.m_20182_();
        level.m_8767_(ParticleTypes.f_123772_, pos.f_82479_, pos.f_82480_ + 0.15D, pos.f_82481_,
                12, 0.30D, 0.10D, 0.30D, 0.06D);
        level.m_8767_(ParticleTypes.f_123748_, pos.f_82479_, pos.f_82480_ + 0.30D, pos.f_82481_,
                4, 0.22D, 0.12D, 0.22D, 0.02D);
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.55F, 1.45F);
    }

    /**
     * Example: Trawler 1, luck 2 and Hellbait 1 in the nether give 0.0025 + 0.0015 + 0.0015 +
     * 0.0035 + 0.0015 = 0.0105, about a 1% special roll.
     */
    private static ItemStack lavaCatch(ServerLevel level, int trawler, int luck, int hellbait) {
        float special = level.f_46441_.m_188501_();
        float chance = 0.0025F + trawler * 0.0015F + luck * 0.00075F + hellbait * 0.0035F
                + (level.m_46472_() == Level.f_46429_ ? 0.0015F : 0.0F);

        if (special < chance) {
            return new ItemStack(Items.f_42792_);
        }
        float roll = level.f_46441_.m_188501_();
        // The bonus count is rolled once and applies to whichever band is chosen; luck 3 gives
        // 54%.
        int bonus = (luck > 0 && level.f_46441_.m_188501_() < luck * 0.18F) ? 1 : 0;
        // Bands by width: 7%, 11%, 13%, 22%, 22% and 15%, and the last 10% falls through to
        // cookedFish.
        if (roll < 0.07F) {
            return new ItemStack(Items.f_42585_, 1 + bonus);
        }
        if (roll < 0.18F) {
            return new ItemStack(Items.f_42542_, 1 + bonus);
        }
        if (roll < 0.31F) {
            return new ItemStack(Items.f_42588_, 1 + level.f_46441_.m_188503_(2) + bonus);
        }
        if (roll < 0.53F) {
            return new ItemStack(Items.f_42525_, 1 + level.f_46441_.m_188503_(3) + bonus);
        }
        if (roll < 0.75F)
            return new ItemStack(Items.f_42692_, 2 + level.f_46441_.m_188503_(4) + bonus);
        if (roll < 0.90F)
            return new ItemStack(Items.f_42587_, 2 + level.f_46441_.m_188503_(5) + bonus);
        return cookedFish(level, trawler, luck);
    }

    /**
     * The second-fish chance is 0.12 per Trawler rank plus 0.06 per luck, capped at 0.90; the name
     * is picked uniformly from the six and shown in gold.
     */
    private static ItemStack cookedFish(ServerLevel level, int trawler, int luck) {
        ItemStack fish = FishingCompat.randomCookedFish(level.f_46441_);
        fish.m_41764_(1 + (level.f_46441_.m_188501_() < Math.min(0.90F, 0.12F * trawler + 0.06F * luck) ? 1 : 0));
        String[] names = {"Hellfin", "Ash Cod", "Blazegill", "Slagfish", "Netherback", "Pigfin"};
        FishQualityEvents.setExoticFishName(fish, names[level.f_46441_.m_188503_(names.length)], ChatFormatting.GOLD);
        return fish;
    }

    /**
     * Takes the higher level of the m_21205_ and m_21206_ stacks, capped at 3.
     */
    private static int luckOfTheSea(ServerPlayer player) {
        int main = EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44953_, player.m_21205_());
        int off = EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44953_, player.m_21206_());
        return Math.min(3, Math.max(main, off));
    }

    /**
     * Public entry for other handlers; an empty stack spawns nothing and is not registered.
     */
    public static void launchProtectedCatch(ServerLevel level, Vec3 pos, ServerPlayer player, ItemStack stack, int swiftReel) {
        if (stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, stack);
        // Aims at a point one block above the player; Swift Reel 2 gives speed 0.70 plus a 0.21
        // upward lift.
        Vec3 direction = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(pos);
        // If the player is almost exactly at the spawn point, the raw offset is kept rather than
        // normalising a near-zero vector.
        if (direction.m_82556_() > 1.0E-3D) {
            direction = direction.m_82541_().m_82490_(0.48D + swiftReel * 0.11D).m_82520_(0.0D, 0.16D + swiftReel * 0.025D, 0.0D);
        }
        item.m_32010_(0);
        item.m_20331_(true);
        item.m_20242_(true);
        item.m_20256_(direction);
        // Only entities that m_7967_ accepts are tracked, each for 60 game ticks from launch.
        if (level.m_7967_(item)) {
            PROTECTED_CATCHES.put(item.m_20148_(), new ProtectedCatch(item, player.m_20148_(), level.m_46467_() + 60L));
        }
    }

    /**
     * Removing through the iterator lets entries leave the map during the walk without a
     * concurrent modification error.
     */
    private static void protectLavaCatches() {
        Iterator<ProtectedCatch> iterator = PROTECTED_CATCHES.values().iterator();
        while (iterator.hasNext()) {
            ProtectedCatch protectedCatch = iterator.next();
            ItemEntity item = protectedCatch.item();
            // Entries whose entity fails m_6084_ are dropped without restoring flags, since the
            // entity no longer matters.
            if (!item.m_6084_()) {
                iterator.remove();
                continue;
            }
            long now = item.m_9236_().m_46467_();
            // On expiry the two flags set at launch are reset to false and the entry is removed,
            // so the item falls and acts normally again.
            if (now >= protectedCatch.expiresAt()) {
                item.m_20331_(false);
                item.m_20242_(false);
                iterator.remove();
                continue;
            }
            item.m_20095_();
            if (item.m_9236_() instanceof ServerLevel level) {
                Player owner = level.m_46003_(protectedCatch.owner());
                // The pull runs only while the owner is loaded in the same level and farther than
                // 1.4 by m_20280_; nearer items keep their current motion.
                if (owner != null && item.m_20280_(owner) > 1.4D) {
                    Vec3 pull = owner.m_20182_().m_82520_(0.0D, 0.8D, 0.0D).m_82546_(item.m_20182_());
                    if (pull.m_82556_() > 1.0E-3D) {
                        // Velocity is replaced, not added, with a fixed speed of 0.55 toward a
                        // point 0.8 above the owner.
                        item.m_20256_(pull.m_82541_().m_82490_(0.55D));
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the boat has no saved vehicle item, so unenchanted or plain boats never
     * trigger any handler here.
     */
    private static int boatRank(Boat boat, Enchantment enchantment) {
        if (!boat.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) return 0;
        ItemStack stack = ItemStack.m_41712_(boat.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    private static boolean isFish(ItemStack stack) {
        return FishingCompat.isFish(stack);
    }

    /**
     * Holds the entity itself, its owner's UUID for lookup in the item's level, and the game time
     * when protection ends.
     */
    private record ProtectedCatch(ItemEntity item, UUID owner, long expiresAt) {
    }
}
