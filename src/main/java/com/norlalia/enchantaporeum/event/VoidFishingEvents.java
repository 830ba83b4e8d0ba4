/*
 * Lets a fishing hook cast into an open, empty column in one dimension hover at a fixed depth, run
 * its own bite timer, and pay out a custom catch when the player right-clicks the rod during the
 * bite window. Each server tick, tickVoidLines first steers earlier catches home. Then, for every
 * player with a live hook and a qualifying rod or boat enchantment, it pins the hook, schedules a
 * bite, draws the circling fish and opens the ready window, keeping all of that state in the
 * hook's persistent tag under the keys below. reelVoidCatch reads that tag, rolls loot through
 * endCatch and several bonus systems, and hands each stack to launchReturningCatch.
 * launchReturningCatch spawns a floating item and records it in RETURNING_CATCHES so later ticks
 * can fly it to its owner.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidFishingEvents {
    /**
     * Keys in the hook's persistent tag. VOID_FLOATING and VOID_ANCHOR_Y are set once the hook has
     * sunk to its anchor and are never cleared here. The bite keys (VOID_BITE_AT, VOID_READY,
     * VOID_READY_UNTIL, VOID_APPROACH_ANGLE, VOID_EYE_DINGED) are cleared together when a ready
     * window expires, which lets a fresh bite be scheduled. VOID_FLOATING is public and readable
     * outside this class.
     */
    public static final String VOID_FLOATING = "enchantaporeum:void_fishing_floating";
    private static final String VOID_ANCHOR_Y = "enchantaporeum:void_fishing_anchor_y";
    private static final String VOID_BITE_AT = "enchantaporeum:void_fishing_bite_at";
    private static final String VOID_READY = "enchantaporeum:void_fishing_ready";
    private static final String VOID_READY_UNTIL = "enchantaporeum:void_fishing_ready_until";
    private static final String VOID_APPROACH_ANGLE = "enchantaporeum:void_fish_approach_angle";
    private static final String VOID_EYE_DINGED = "enchantaporeum:void_anglers_eye_dinged";
    /**
     * Catches still flying toward their owner, keyed by the item entity's UUID; an entry is added
     * only after a successful spawn and removed when the item dies or its 240-tick lifetime runs
     * out.
     */
    private static final Map<UUID, ReturningVoidCatch> RETURNING_CATCHES = new HashMap<>();

    private VoidFishingEvents() {
    }

    @SubscribeEvent
    public static void tickVoidLines(final TickEvent.ServerTickEvent event) {
        // Work runs only in the END phase; without this guard it would run in both phases,
        // doubling the pull on returning catches and the particle rate.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Returning catches are advanced for all levels before the per-level hook loop, whether or
        // not any player is still fishing.
        tickReturningVoidCatches(event);
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Only the level whose dimension key equals Level.f_46430_ has void fishing;
            // isOpenVoidColumn and reelVoidCatch make the same check.
            if (level.m_46472_() != Level.f_46430_) {
                continue;
            }

            for (ServerPlayer player : level.m_6907_()) {
                FishingHook hook = player.f_36083_;
                if (hook == null || !hook.m_6084_()) {
                    continue;
                }

                ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
                int voidbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get());
                int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
                int starwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get());
                boolean voidTrawler = trawler > 0 && starwake > 0;
                // The feature needs either VOIDBAIT on the rod or both TRAWLER and STARWAKE on the
                // player's boat; a boat with only one of the two does not count, and reelVoidCatch
                // applies the same test.
                if (voidbait <= 0 && !voidTrawler) {
                    continue;
                }

                CompoundTag data = hook.getPersistentData();
                boolean openVoid = isOpenVoidColumn(level, hook.m_20183_());
                // A hook that is already floating keeps being held even if it drifts over solid
                // ground; a hook that is not yet floating must be over an open void column to
                // start.
                if (!openVoid && !data.m_128471_(VOID_FLOATING)) {
                    continue;
                }

                // A stored anchor wins, so the depth stays fixed for the hook's life; otherwise
                // anchorY is computed from the player's current height, e.g. a player at y 60 with
                // a level bottom of 0 gives max(18, 42) = 42.
                double anchorY = data.m_128441_(VOID_ANCHOR_Y) ? data.m_128459_(VOID_ANCHOR_Y) : anchorY(level, player);
                if (!data.m_128471_(VOID_FLOATING)) {
                    // The hook must first fall to within 1.4 blocks above the anchor (43.4 in the
                    // example) before it is held; until then it keeps dropping and nothing else
                    // runs for it.
                    if (hook.m_20186_() > anchorY + 1.4D) {
                        continue;
                    }

                    // From here on the anchor is frozen in the tag, so later player movement no
                    // longer changes the float height.
                    data.m_128347_(VOID_ANCHOR_Y, anchorY);
                    data.m_128379_(VOID_FLOATING, true);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 0.35F, 1.65F);
                }

                floatInVoid(hook, anchorY);
                // While a legendary fight owns the hook, the hook is still held at depth, but the
                // bite timer, fish visuals and ready window are paused.
                if (LegendaryFishingEvents.isFightActive(hook)) {
                    continue;
                }

                int chummed = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.CHUMMED.get());
                // Effective lure sums the rod's enchantment level with the storm and bait bonuses,
                // so it can exceed the enchantment's own maximum.
                int lure = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44954_)
                    + FishingWeatherBiomeEvents.stormLureBonus(player, rod, hook.m_20183_())
                    + BaitedHookEvents.lureBoost(rod);
                int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
                int bigBobber = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
                long now = level.m_46467_();
                // A ready window that ran out without a reel is reset: every bite key is cleared
                // and the legendary approach is dropped. Because this runs before the scheduling
                // check below, a new bite is scheduled in this same tick.
                if (data.m_128471_(VOID_READY) && now >= data.m_128454_(VOID_READY_UNTIL)) {
                    data.m_128473_(VOID_READY);
                    data.m_128473_(VOID_READY_UNTIL);
                    data.m_128473_(VOID_BITE_AT);
                    data.m_128473_(VOID_APPROACH_ANGLE);
                    data.m_128473_(VOID_EYE_DINGED);
                    LegendaryFishingEvents.clearApproach(hook);
                    level.m_8767_(ParticleTypes.f_123789_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), 10, 0.28D,
                        0.10D, 0.28D, 0.045D);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.28F, 0.62F);
                }
                if (!data.m_128441_(VOID_BITE_AT)) {
                    // The bite delay is minimum plus a random 0..variance ticks, with floors of 28
                    // and 30. Example: no CHUMMED, lure 3 and no void trawler give minimum 125 -
                    // 30 = 95 and variance 145 - 24 = 121, so the bite lands 95 to 216 ticks out.
                    // A void trawler with TRAWLER 2 takes off a further 28 and 26.
                    int minimum = Math.max(28, 125 - chummed * 11 - lure * 10 - (voidTrawler ? 18 + trawler * 5 : 0));
                    int variance = Math.max(30, 145 - chummed * 9 - lure * 8 - (voidTrawler ? 18 + trawler * 4 : 0));
                    data.m_128356_(VOID_BITE_AT, now + minimum + level.f_46441_.m_188503_(variance + 1));
                    // A random start angle in degrees gives each approach a different spiral
                    // direction.
                    data.m_128350_(VOID_APPROACH_ANGLE, level.f_46441_.m_188501_() * 360.0F);
                }

                long remaining = data.m_128454_(VOID_BITE_AT) - now;
                boolean legendaryIncoming = false;
                // The legendary approach is only prepared while waiting for a bite; its result
                // picks the sounds and particles of the ANGLERS_EYE cue below.
                if (!data.m_128471_(VOID_READY) && remaining > 0L) {
                    legendaryIncoming = LegendaryFishingEvents.prepareVoidApproach(player, rod, hook);
                }

                // The approaching fish spirals in toward the hook as the bite time nears.
                double angle = (data.m_128457_(VOID_APPROACH_ANGLE) + remaining * 2.2D) * 0.017453292F;
                // The fish's radius shrinks by 0.07 blocks per remaining tick, clamped to
                // 0.30..6.2, so it circles at full radius until about 84 ticks out (remaining 40
                // gives 3.1); the angle advances 2.2 degrees per tick, and the constant above
                // converts degrees to radians.
                double distance = Mth.m_14008_(0.30D + remaining * 0.07D, 0.30D, 6.2D);
                double fishX = hook.m_20185_() + Math.sin(angle) * distance;
                double fishZ = hook.m_20189_() + Math.cos(angle) * distance;
                // fishY bobs by up to 0.12 with world time, so every fish in the level shares the
                // same vertical phase.
                double fishY = hook.m_20186_() + 0.10D + Math.sin(now * 0.13D) * 0.12D;
                // Ambient fish particles appear only in the last 86 ticks before the bite, on
                // every 4th tick, with extra kinds on every 8th and 12th tick.
                if (!data.m_128471_(VOID_READY) && remaining > 0L && remaining <= 86L && now % 4L == 0L) {
                    level.m_8767_(ParticleTypes.f_123810_, fishX, fishY + 0.05D, fishZ, 2, 0.06D, 0.04D, 0.06D,
                        0.010D);
                    level.m_8767_(ParticleTypes.f_175827_, fishX, fishY, fishZ, 2, 0.08D, 0.05D, 0.08D, 0.012D);
                    if (now % 8L == 0L) {
                        level.m_8767_(ParticleTypes.f_175830_, fishX, fishY + 0.03D, fishZ, 1, 0.025D, 0.025D, 0.025D,
                            0.006D);
                    }

                    if (now % 12L == 0L) {
                        level.m_8767_(ParticleTypes.f_123789_, fishX, fishY, fishZ, 1, 0.04D, 0.03D, 0.04D, 0.005D);
                    }
                }

                // ANGLERS_EYE opens a warning window of 14 + 15 per level ticks before the bite
                // (the last 44 ticks at level 2). The chime plays once per bite, because
                // VOID_EYE_DINGED stays set until the window resets.
                if (eye > 0 && !data.m_128471_(VOID_READY) && remaining > 0L && remaining <= 14L + eye * 15L) {
                    if (!data.m_128471_(VOID_EYE_DINGED)) {
                        data.m_128379_(VOID_EYE_DINGED, true);
                        level.m_5594_(null, hook.m_20183_(), legendaryIncoming ? SoundEvents.f_12377_.m_203334_()
                            : SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, legendaryIncoming ? 0.45F : 0.32F,
                            legendaryIncoming ? 0.62F : 1.85F);
                        if (legendaryIncoming) {
                            level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11851_, SoundSource.PLAYERS, 0.32F,
                                0.70F);
                        }
                    }

                    // Eye particles repeat every max(2, 6 - eye) ticks: every 5 ticks at level 1,
                    // every 2 ticks from level 4 up.
                    if (now % Math.max(2, 6 - eye) == 0L) {
                        if (legendaryIncoming) {
                            level.m_8767_(ParticleTypes.f_123789_, fishX, fishY, fishZ, 2 + eye, 0.11D, 0.055D, 0.11D,
                                0.015D);
                            level.m_8767_(ParticleTypes.f_123799_, fishX, fishY + 0.06D, fishZ, 1 + eye, 0.09D, 0.04D,
                                0.09D, 0.006D);
                        } else {
                            level.m_8767_(ParticleTypes.f_175827_, fishX, fishY, fishZ, 1 + eye, 0.08D, 0.04D, 0.08D,
                                0.008D);
                            level.m_8767_(ParticleTypes.f_123810_, fishX, fishY + 0.05D, fishZ, 1, 0.05D, 0.03D, 0.05D,
                                0.006D);
                        }
                    }
                }

                // Reaching the bite time opens a reel window of 36 ticks plus 6 per BIG_BOBBER
                // level (48 at level 2); while it is open, every 10th tick shows a small splash as
                // a cue.
                if (!data.m_128471_(VOID_READY) && now >= data.m_128454_(VOID_BITE_AT)) {
                    data.m_128379_(VOID_READY, true);
                    data.m_128356_(VOID_READY_UNTIL, now + 36L + bigBobber * 6L);
                    level.m_8767_(ParticleTypes.f_123789_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), 24, 0.42D,
                        0.18D, 0.42D, 0.08D);
                    level.m_8767_(ParticleTypes.f_123810_, hook.m_20185_(), hook.m_20186_() + 0.10D, hook.m_20189_(), 8,
                        0.24D, 0.12D, 0.24D, 0.03D);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.65F, 1.25F);
                } else if (data.m_128471_(VOID_READY) && now % 10L == 0L) {
                    level.m_8767_(ParticleTypes.f_123810_, hook.m_20185_(), hook.m_20186_() + 0.05D, hook.m_20189_(), 3,
                        0.13D, 0.05D, 0.13D, 0.008D);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reelVoidCatch(final PlayerInteractEvent.RightClickItem event) {
        // Acts only for server-side players holding something FishingCompat treats as a rod, so
        // the client-side firing of the event is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player) || !FishingCompat.isFishingRod(event.getItemStack())) {
            return;
        }

        if (player.m_284548_().m_46472_() != Level.f_46430_) {
            return;
        }

        FishingHook hook = player.f_36083_;
        // A reel counts only while the hook is both floating and in its ready window; any other
        // right-click falls through to normal rod handling.
        if (hook == null || !hook.getPersistentData().m_128471_(VOID_READY) || !hook.getPersistentData().m_128471_(VOID_FLOATING)) {
            return;
        }

        ItemStack rod = event.getItemStack();
        int voidbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get());
        int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
        int starwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get());
        // Same enchantment gate as the tick loop, checked against the rod in the clicked hand.
        if (voidbait <= 0 && (trawler <= 0 || starwake <= 0)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // A legendary reel takes over completely: nothing below runs, so no loot, XP, durability
        // loss or hook removal happens here.
        if (LegendaryFishingEvents.handleVoidReel(player, rod, hook, event, true)) {
            return;
        }
        int luck = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_)
            + FishingWeatherBiomeEvents.stormLuckBonus(player, rod, hook.m_20183_())
            + BaitedHookEvents.luckBoost(rod);
        int doubleHook = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DOUBLE_HOOK.get());
        int experienced = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.EXPERIENCED_ANGLER.get());
        int biting = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SOMETHINGS_BITING.get());
        int bigger = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.A_BIGGER_FISH.get());
        int deadliest = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DEADLIEST_CATCH.get());
        int swift = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        int fresh = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FRESH_CATCH.get());
        // The streak is registered before the loot branch, so it counts for encounters as well as
        // item catches, and its value feeds the chances below.
        int streak = FishingEnchantmentEvents.registerManualCatch(player, rod, hook.m_20182_());
        float encounterChance = 0.0F;
        // Encounter chance needs SOMETHINGS_BITING. For example, level 2 gives 0.074,
        // A_BIGGER_FISH 1 with a streak of 4 adds 0.034, and DEADLIEST_CATCH 1 adds 0.005, for
        // 0.113 in total; the roll below caps the chance at 0.36.
        if (biting > 0) {
            encounterChance = biting * 0.022F + 0.030F;
            if (bigger > 0 && streak >= 3) {
                encounterChance += bigger * 0.008F + streak * 0.0065F;
            }

            if (deadliest > 0) {
                encounterChance += deadliest * 0.005F;
            }
        }

        if (biting > 0 && level.f_46441_.m_188501_() < Math.min(0.36F, encounterChance)) {
            LeatherAnglerEvents.revealMob(player);
            // The encounter tier is biting + streak/5 + 1, plus one more at DEADLIEST_CATCH 2 or
            // higher, clamped to 1..4; biting 2 with streak 4 gives 3. An encounter replaces every
            // item drop in the else branch.
            FishingEnchantmentEvents.triggerEndEncounter(level, player, hook.m_20182_(),
                Mth.m_14045_(biting + streak / 5 + (deadliest >= 2 ? 1 : 0) + 1, 1, 4), streak);
        } else {
            // A 1 in 4000 roll that, on success, adds one extra item on top of all other catches,
            // with a particle burst, a sound and a message to the player.
            boolean dragonEggJackpot = level.f_46441_.m_188501_() < 0.00025F;
            ItemStack primary = endCatch(level, luck);
            FishQualityEvents.rollCaughtQuality(player, primary, fresh, bigger, streak, 0, 0);
            launchReturningCatch(level, hook.m_20182_(), player, primary, swift);
            // FRESH_CATCH can copy a quality fish, with chance min(0.62, 0.15 + 0.14 per level),
            // which is 0.57 at level 3; at level 3 or higher, a further 24% roll makes the copy
            // two items.
            if (fresh > 0 && FishQualityEvents.isQualityFish(primary)
                && level.f_46441_.m_188501_() < Math.min(0.62F, 0.15F + fresh * 0.14F)) {
                ItemStack freshBonus = primary.m_41777_();
                freshBonus.m_41764_(fresh >= 3 && level.f_46441_.m_188501_() < 0.24F ? 2 : 1);
                launchReturningCatch(level, hook.m_20182_(), player, freshBonus, swift);
            }

            // DOUBLE_HOOK copies the primary catch with chance 0.14 + 0.115 per level (0.37 at
            // level 2).
            if (doubleHook > 0 && level.f_46441_.m_188501_() < 0.14F + doubleHook * 0.115F) {
                launchReturningCatch(level, hook.m_20182_(), player, primary.m_41777_(), swift);
            }

            // Luck adds a separate, independently rolled catch with chance luck * 0.075, capped at
            // 0.42 (0.225 at luck 3).
            if (luck > 0 && level.f_46441_.m_188501_() < Math.min(0.42F, luck * 0.075F)) {
                ItemStack lucky = endCatch(level, luck);
                FishQualityEvents.rollCaughtQuality(player, lucky, fresh, bigger, streak, 0, 0);
                launchReturningCatch(level, hook.m_20182_(), player, lucky, swift);
            }

            // Regional and crate rolls happen on every non-encounter catch; an empty stack means
            // nothing was rolled, and it is skipped.
            ItemStack regional = FishingWeatherBiomeEvents.rollVoidRegionalCatch(player, rod, hook);
            if (!regional.m_41619_()) {
                FishQualityEvents.rollCaughtQuality(player, regional, fresh, bigger, streak, 0, 0);
                launchReturningCatch(level, hook.m_20182_(), player, regional, swift);
            }

            ItemStack crate = FishingCrateSystem.rollVoidCrate(player, rod, hook, streak);
            if (!crate.m_41619_()) {
                LeatherAnglerEvents.revealCrate(player);
                launchReturningCatch(level, hook.m_20182_(), player, crate, swift);
            }

            if (dragonEggJackpot) {
                launchReturningCatch(level, hook.m_20182_(), player, new ItemStack(Items.f_42104_), swift);
                level.m_8767_(ParticleTypes.f_123799_, hook.m_20185_(), hook.m_20186_() + 0.2D, hook.m_20189_(), 36,
                    0.65D, 0.30D, 0.65D, 0.06D);
                level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.75F, 1.35F);
                player.m_5661_(
                    Component.m_237113_("Something impossible answered the line.")
                        .m_130944_(new ChatFormatting[] { ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD }), true);
            }
        }

        // XP is 4, plus a random 0..max(1, luck)+2, plus 2 per EXPERIENCED_ANGLER level, plus half
        // the streak capped at 10; with luck 0, no enchantments and streak 0, that is 4 to 7. This
        // orb is granted for encounters too.
        ExperienceOrb.m_147082_(level, player.m_20182_().m_82520_(0.0D, 0.5D, 0.0D),
            4 + level.f_46441_.m_188503_(3 + Math.max(1, luck)) + experienced * 2 + Math.min(10, streak / 2));
        // DEADLIEST_CATCH can add danger after any reel, with chance 0.04 + 0.045 per level (0.13
        // at level 2). The danger comes with an extra catch rolled at luck + 2 and 2 XP plus 2 per
        // level.
        if (deadliest > 0 && level.f_46441_.m_188501_() < 0.040F + deadliest * 0.045F) {
            FishingEnchantmentEvents.triggerEndDanger(level, player, hook.m_20182_(), deadliest);
            ItemStack dangerReward = endCatch(level, luck + 2);
            FishQualityEvents.rollCaughtQuality(player, dangerReward, fresh, bigger, streak, 0, 0);
            launchReturningCatch(level, hook.m_20182_(), player, dangerReward, swift);
            ExperienceOrb.m_147082_(level, player.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), 2 + deadliest * 2);
        }

        level.m_8767_(ParticleTypes.f_123789_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), 24, 0.40D, 0.18D,
            0.40D, 0.09D);
        // Teardown runs after all loot is launched, in this order: the bait cast is used, the hook
        // is discarded and unlinked from the player, and the rod takes 1 durability, with the
        // hand-break callback if it breaks.
        BaitedHookEvents.useCast(rod);
        hook.m_146870_();
        player.f_36083_ = null;
        event.getItemStack().m_41622_(1, player, p -> p.m_21190_(event.getHand()));
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Cancelling with a SUCCESS result ends the right-click here, so the normal rod retrieval
        // does not also run for this click.
        event.setCanceled(true);
    }

    /**
     * Picks one stack in two rolls: the first against four rare thresholds that grow with luck,
     * the second over a fixed table. rareBoost is luck * 0.0035, capped at 0.035 (reached at luck
     * 10). Luck 4 gives 0.014, which moves the thresholds to 0.0061, 0.0196, 0.0478 and 0.089, so
     * about 8.9% of catches are rare.
     */
    private static ItemStack endCatch(final ServerLevel level, final int luck) {
        float rare = level.f_46441_.m_188501_();
        float rareBoost = Math.min(0.035F, luck * 0.0035F);
        if (rare < 0.004F + rareBoost * 0.15F) {
            return new ItemStack(Items.f_42729_);
        }

        if (rare < 0.014F + rareBoost * 0.40F) {
            return new ItemStack(Items.f_42748_);
        }

        if (rare < 0.038F + rareBoost * 0.70F) {
            return new ItemStack(Items.f_42735_, 1 + level.f_46441_.m_188503_(2));
        }

        if (rare < 0.075F + rareBoost) {
            return new ItemStack(Items.f_42545_);
        }

        // The common catch uses a fresh roll, so its bands do not depend on the first roll; each
        // band's width is its chance (0.39..0.50 is 11%). Luck changes only one band's count here:
        // luck 3 or more plus a coin flip gives two.
        float roll = level.f_46441_.m_188501_();
        if (roll < 0.11F) {
            return exoticFish(Items.f_42526_, "Space Fish");
        }

        if (roll < 0.21F) {
            return exoticFish(Items.f_42527_, "Starfin");
        }

        if (roll < 0.31F) {
            return exoticFish(Items.f_42528_, "Voidfin");
        }

        // This band uses the same base item as Starfin and differs only by the name exoticFish
        // sets.
        if (roll < 0.39F) {
            return exoticFish(Items.f_42527_, "Chorus Koi");
        }

        if (roll < 0.50F) {
            return new ItemStack(Items.f_42730_, 2 + level.f_46441_.m_188503_(4));
        }

        if (roll < 0.59F) {
            return new ItemStack(Items.f_42584_, 1 + (luck >= 3 && level.f_46441_.m_188499_() ? 1 : 0));
        }

        if (roll < 0.67F) {
            return new ItemStack(Items.f_42731_, 1 + level.f_46441_.m_188503_(3));
        }

        if (roll < 0.76F) {
            return new ItemStack(Items.f_42102_, 2 + level.f_46441_.m_188503_(5));
        }

        if (roll < 0.83F) {
            return new ItemStack(Items.f_42004_, 1 + level.f_46441_.m_188503_(3));
        }

        if (roll < 0.89F) {
            return new ItemStack(Items.f_42001_, 1 + level.f_46441_.m_188503_(2));
        }

        if (roll < 0.94F) {
            return new ItemStack(Items.f_41999_, 1 + level.f_46441_.m_188503_(2));
        }

        if (roll < 0.98F) {
            return new ItemStack(Items.f_42003_);
        }

        return new ItemStack(Items.f_42714_, 1 + level.f_46441_.m_188503_(2));
    }

    /**
     * Makes a new single stack and gives it the exotic name in light purple through
     * FishQualityEvents.
     */
    private static ItemStack exoticFish(final Item item, final String name) {
        ItemStack stack = new ItemStack(item);
        FishQualityEvents.setExoticFishName(stack, name, ChatFormatting.LIGHT_PURPLE);
        return stack;
    }

    /**
     * A column is open when its heightmap top, ignoring leaves, is at most two blocks above the
     * level bottom from m_141937_, so no motion-blocking block stands above the column's floor;
     * any other dimension returns false.
     */
    public static boolean isOpenVoidColumn(final ServerLevel level, final BlockPos pos) {
        if (level.m_46472_() != Level.f_46430_) {
            return false;
        }

        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        return top <= level.m_141937_() + 2;
    }

    /**
     * The anchor sits 18 blocks below the player but never less than 18 above the level bottom, so
     * a player standing low still gets a hook above the floor.
     */
    public static double anchorY(final ServerLevel level, final ServerPlayer player) {
        return Math.max(level.m_141937_() + 18.0D, player.m_20186_() - 18.0D);
    }

    /**
     * Called every tick while floating: vertical speed is zeroed and horizontal speed is cut to
     * 55%, so sideways drift fades quickly (0.55^4 is about 0.09 after four ticks).
     */
    private static void floatInVoid(final FishingHook hook, final double y) {
        hook.m_20242_(true);
        Vec3 motion = hook.m_20184_();
        hook.m_20334_(motion.f_82479_ * 0.55D, 0.0D, motion.f_82481_ * 0.55D);
        // Hold the bobber at the anchor height with a slight per-entity bob.
        if (Math.abs(hook.m_20186_() - y) > 0.01D) {
            // The bob swings up to 0.055 around y, so the 0.01 check almost always passes and the
            // height is rewritten nearly every tick; only x and z are kept.
            hook.m_6034_(hook.m_20185_(), y + Math.sin((hook.f_19797_ + hook.m_19879_() * 0.37D) * 0.18D) * 0.055D,
                hook.m_20189_());
        }
    }

    /**
     * Spawns a catch at the hook and pushes it toward a point 0.85 above the player at a speed of
     * 0.55 + 0.12 per SWIFT_REEL level (0.79 at level 2). A hook within about 0.03 blocks of that
     * point keeps the tiny raw vector instead of a normalised one. Empty stacks are dropped
     * silently.
     */
    public static void launchReturningCatch(final ServerLevel level, final Vec3 origin, final ServerPlayer player,
        final ItemStack stack, final int swift) {
        if (stack.m_41619_()) {
            return;
        }

        ItemEntity item = new ItemEntity(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, stack);
        Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.85D, 0.0D).m_82546_(origin);
        if (pull.m_82556_() > 0.001D) {
            pull = pull.m_82541_().m_82490_(0.55D + swift * 0.12D);
        }

        item.m_32010_(0);
        item.m_20331_(true);
        item.m_20242_(true);
        item.m_20256_(pull);
        // The stack is tracked only if the level accepted the entity; the 240-tick expiry bounds
        // how long it is steered.
        if (level.m_7967_(item)) {
            RETURNING_CATCHES.put(item.m_20148_(),
                new ReturningVoidCatch(item, player.m_20148_(), swift, level.m_46467_() + 240L));
        }
    }

    /**
     * Runs once per server tick over catches from every level together; removal goes through the
     * iterator, so the map is never changed behind the loop.
     */
    private static void tickReturningVoidCatches(final TickEvent.ServerTickEvent event) {
        Iterator<ReturningVoidCatch> iterator = RETURNING_CATCHES.values().iterator();
        while (iterator.hasNext()) {
            ReturningVoidCatch returning = iterator.next();
            ItemEntity item = returning.item();
            if (!item.m_6084_()) {
                iterator.remove();
                continue;
            }

            // The owner is looked up by UUID each tick, so a player who logged out and back in is
            // found again. If the owner is gone or in another level, the item is held still until
            // expiry and then untracked where it hangs.
            ServerPlayer owner = event.getServer().m_6846_().m_11259_(returning.owner());
            long now = item.m_9236_().m_46467_();
            if (owner == null || owner.m_9236_() != item.m_9236_()) {
                item.m_20242_(true);
                item.m_20256_(Vec3.f_82478_);
                if (now >= returning.expiresAt()) {
                    item.m_20331_(false);
                    iterator.remove();
                }
                continue;
            }

            Vec3 target = owner.m_20182_().m_82520_(0.0D, 0.75D, 0.0D);
            Vec3 delta = target.m_82546_(item.m_20182_());
            double distance = delta.m_82553_();
            // Within 1.15 blocks, the item is snapped to the target point 0.75 above the owner and
            // stopped.
            if (distance <= 1.15D) {
                item.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
                item.m_20256_(Vec3.f_82478_);
            } else {
                // Speed grows with distance but is capped. With SWIFT_REEL 0, 10 blocks away gives
                // min(1.55, 1.17) = 1.17, while 20 blocks away hits the cap of 1.55. The new
                // velocity keeps 18% of the old one and takes 82% of the desired one, which
                // smooths turns.
                double desiredSpeed = Math.min(1.55D + returning.swift() * 0.08D,
                    0.42D + distance * 0.075D + returning.swift() * 0.09D);
                Vec3 desired = delta.m_82490_(1.0D / distance).m_82490_(desiredSpeed);
                item.m_20256_(item.m_20184_().m_82490_(0.18D).m_82549_(desired.m_82490_(0.82D)));
            }

            item.m_20242_(true);
            item.m_20331_(true);
            // On expiry, the item is put at the target anyway and untracked, so a catch that never
            // reached the owner still ends beside them.
            if (now >= returning.expiresAt()) {
                item.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
                item.m_20256_(Vec3.f_82478_);
                item.m_20331_(false);
                iterator.remove();
            }
        }
    }

    /**
     * Tracking entry for one flying catch: the entity, its owner's UUID, the SWIFT_REEL level used
     * for speed, and the level time after which tracking stops.
     */
    private record ReturningVoidCatch(ItemEntity item, UUID owner, int swift, long expiresAt) {
    }
}
