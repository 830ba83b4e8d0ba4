/*
 * Runs a snow-fishing minigame on the Forge server bus. At the end of each server tick,
 * tickSnowLines checks every player's live hook; when the rod or boat enchantments allow it and
 * the target block lies at or below the hook, it stores a bite time in the hook's persistent data,
 * draws a fish spiralling in, and marks the hook ready when that time comes. reelSnowCatch then
 * takes over a right-click with a rod, but only for a hook carrying both the floating and ready
 * flags. It rolls loot, mob encounters and experience, flings the results at the player and
 * retires the hook. The tag keys are the only state the two handlers share, so a reel pays out
 * only after the tick has set them.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PowderedSnowFishingEvents {
    /**
     * Keys in the hook's persistent data. All five are removed together when the hook leaves the
     * block outside a fight, so the next landing rolls a new bite timer and approach angle.
     * SNOW_FLOATING alone is public.
     */
    public static final String SNOW_FLOATING = "enchantaporeum:snow_fishing_floating";
    private static final String SNOW_BITE_AT = "enchantaporeum:snow_fishing_bite_at";
    private static final String SNOW_READY = "enchantaporeum:snow_fishing_ready";
    private static final String SNOW_APPROACH_ANGLE = "enchantaporeum:snow_fish_approach_angle";
    private static final String SNOW_EYE_DINGED = "enchantaporeum:snow_anglers_eye_dinged";

    private PowderedSnowFishingEvents() {
    }

    @SubscribeEvent
    public static void tickSnowLines(TickEvent.ServerTickEvent event) {
        // Only the end phase counts; otherwise the timers and particle cadences would advance
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                FishingHook hook = player.f_36083_;
                if (hook == null || !hook.m_6084_()) {
                    continue;
                }

                ItemStack rod = FishingEnchantmentEvents.fishingRod(player);
                boolean frostbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get()) > 0;
                int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
                int icewake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.ICEWAKE.get());
                // Snow fishing needs FROSTBAIT on the rod, or both TRAWLER and ICEWAKE on the
                // player's boat; one boat enchantment alone does not qualify.
                if (!frostbait && (trawler <= 0 || icewake <= 0)) {
                    continue;
                }

                BlockPos powder = nearbyPowderSnow(level, hook);
                CompoundTag data = hook.getPersistentData();
                if (powder == null) {
                    // During a legendary fight the snow state and approach are kept even when the
                    // hook drifts off the block, so the fight is not reset.
                    if (!LegendaryFishingEvents.isFightActive(hook)) {
                        data.m_128473_(SNOW_FLOATING);
                        data.m_128473_(SNOW_BITE_AT);
                        data.m_128473_(SNOW_READY);
                        data.m_128473_(SNOW_APPROACH_ANGLE);
                        data.m_128473_(SNOW_EYE_DINGED);
                        LegendaryFishingEvents.clearApproach(hook);
                    }
                    continue;
                }

                data.m_128379_(SNOW_FLOATING, true);
                // The floating flag is set even during a fight, so reelSnowCatch can still hand
                // the hook to the legendary handler; only the normal countdown pauses.
                if (LegendaryFishingEvents.isFightActive(hook)) {
                    continue;
                }

                int chummed = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.CHUMMED.get());
                int lure = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44954_)
                        + FishingWeatherBiomeEvents.stormLureBonus(player, rod, hook.m_20183_());
                lure += BaitedHookEvents.lureBoost(rod);
                int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
                long now = level.m_46467_();

                // The timer is rolled once per landing. With chummed 0, lure 0 and no boat pair,
                // the bite comes 145 plus 0..165 ticks from now. With chummed 3 and lure 3 it
                // comes 85 plus 0..114 ticks from now. Both terms are floored at 45.
                if (!data.m_128441_(SNOW_BITE_AT)) {
                    int minimum = Math.max(45, 145 - chummed * 11 - lure * 9 - (icewake > 0 && trawler > 0 ? 14 : 0));
                    int variance = Math.max(45, 165 - chummed * 9 - lure * 8 - (icewake > 0 && trawler > 0 ? 14 : 0));
                    data.m_128356_(SNOW_BITE_AT, now + minimum + level.f_46441_.m_188503_(variance + 1));
                    data.m_128350_(SNOW_APPROACH_ANGLE, level.f_46441_.m_188501_() * 360.0F);
                }

                long remaining = data.m_128454_(SNOW_BITE_AT) - now;
                boolean legendaryIncoming = false;
                // Only asked while the bite is still pending; afterwards legendaryIncoming stays
                // false, so the Angler's Eye cue uses its normal sound and particles.
                if (!data.m_128471_(SNOW_READY) && remaining > 0L) {
                    legendaryIncoming = LegendaryFishingEvents.prepareSnowApproach(player, rod, hook);
                }

                // The approaching fish spirals inward toward the hook as the bite time nears.
                double angle = (data.m_128457_(SNOW_APPROACH_ANGLE) + remaining * 2.8) * 0.017453292F;
                // The angle turns 2.8 degrees per remaining tick, converted to radians. The radius
                // shrinks 0.06 per tick: 100 ticks out it clamps to 5.4, at 82 it is 5.17, and it
                // bottoms out at 0.25 on the bite tick.
                double distance = Mth.m_14008_(0.25D + remaining * 0.06D, 0.25D, 5.4D);
                double fishX = hook.m_20185_() + Math.sin(angle) * distance;
                double fishZ = hook.m_20189_() + Math.cos(angle) * distance;
                double fishY = hook.m_20186_() - 0.05D;
                // The trail shows only in the last 82 ticks, on every third game tick; the inner
                // check adds a third particle every ninth tick.
                if (!data.m_128471_(SNOW_READY) && remaining > 0L && remaining <= 82L && now % 3L == 0L) {
                    level.m_8767_(ParticleTypes.f_175821_, fishX, fishY, fishZ,
                            3, 0.12D, 0.035D, 0.12D, 0.012D);
                    level.m_8767_(ParticleTypes.f_123796_, fishX, fishY - 0.03D, fishZ,
                            1, 0.09D, 0.02D, 0.09D, 0.004D);
                    if (now % 9L == 0L) {
                        level.m_8767_(ParticleTypes.f_175827_, fishX, fishY + 0.04D, fishZ,
                                1, 0.04D, 0.02D, 0.04D, 0.003D);
                    }
                }

                // The warning window grows with ANGLERS_EYE: level 1 gives the last 28 ticks,
                // level 3 the last 58.
                if (eye > 0 && !data.m_128471_(SNOW_READY) && remaining > 0L
                        && remaining <= 13L + eye * 15L) {
                    // The sound plays once per timer; the flag is cleared only with the rest of
                    // the snow state.
                    if (!data.m_128471_(SNOW_EYE_DINGED)) {
                        data.m_128379_(SNOW_EYE_DINGED, true);
                        level.m_5594_(null, hook.m_20183_(),
                                legendaryIncoming ? SoundEvents.f_144243_
                                : SoundEvents.f_12210_.m_203334_(),
                                SoundSource.PLAYERS,
                                legendaryIncoming ? 0.7F : 0.3F,
                                legendaryIncoming ? 0.72F : 1.95F);
                    }
                    // Particles come every 6 minus eye ticks: every 5 ticks at level 1, and every
                    // 2 ticks from level 4 up.
                    if (now % Math.max(2, 6 - eye) == 0L) {
                        level.m_8767_(legendaryIncoming ? ParticleTypes.f_235898_ : ParticleTypes.f_175827_,
                                fishX, fishY + 0.03D, fishZ, 1 + eye, 0.09D, 0.03D, 0.09D, 0.008D);
                        level.m_8767_(ParticleTypes.f_175821_, fishX, fishY, fishZ,
                                2 + eye, 0.10D, 0.035D, 0.10D, 0.014D);
                    }
                }

                // Flips to ready exactly once, with a burst and a sound; afterwards a small puff
                // every 10 ticks marks a hook waiting to be reeled. The timer is not cleared here,
                // so the hook stays ready until it is reeled or leaves the block.
                if (!data.m_128471_(SNOW_READY) && now >= data.m_128454_(SNOW_BITE_AT)) {
                    data.m_128379_(SNOW_READY, true);
                    level.m_8767_(ParticleTypes.f_175821_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(),
                            22, 0.38D, 0.12D, 0.38D, 0.060D);
                    level.m_8767_(ParticleTypes.f_123796_, hook.m_20185_(), hook.m_20186_() - 0.04D, hook.m_20189_(),
                            8, 0.28D, 0.06D, 0.28D, 0.025D);
                    level.m_5594_(null, hook.m_20183_(), SoundEvents.f_144200_, SoundSource.PLAYERS, 0.8F, 1.2F);
                } else if (data.m_128471_(SNOW_READY) && now % 10L == 0L) {
                    level.m_8767_(ParticleTypes.f_175821_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(),
                            3, 0.12D, 0.04D, 0.12D, 0.010D);
                }
            }
        }
    }

    /**
     * HIGHEST priority sees the click before other listeners; on payout the event is cancelled so
     * the rod's normal use does not also run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reelSnowCatch(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !FishingCompat.isFishingRod(event.getItemStack())) {
            return;
        }

        FishingHook hook = player.f_36083_;
        // Both flags come only from tickSnowLines; a hook not yet ready falls through to the
        // normal rod behaviour.
        if (hook == null || !hook.getPersistentData().m_128471_(SNOW_READY)
                || !hook.getPersistentData().m_128471_(SNOW_FLOATING)) {
            return;
        }

        ItemStack rod = event.getItemStack();
        int frostbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get());
        int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
        int icewake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.ICEWAKE.get());
        // Same enchantment gate as the tick, checked here against the clicked stack rather than
        // the rod found during the tick.
        if (frostbait <= 0 && (trawler <= 0 || icewake <= 0)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // When the legendary handler takes the reel, its outcome replaces this whole payout,
        // including the cleanup at the end.
        if (LegendaryFishingEvents.handleSnowReel(player, rod, hook, event, true)) {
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
        int deepcast = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DEEPCAST.get());
        // Registering the catch returns the current streak, which raises encounter odds, encounter
        // rank and the quality rolls.
        int streak = FishingEnchantmentEvents.registerManualCatch(player, rod, hook.m_20182_());
        int snowDepth = powderedSnowDepth(level, hook.m_20183_());
        // SOMETHINGS_BITING 2 gives 0.054; adding A_BIGGER_FISH 1 with a streak of 4 adds 0.006 +
        // 0.02, giving 0.08.
        float encounterChance = biting <= 0 ? 0.0F : 0.012F + biting * 0.021F;
        if (biting > 0 && bigger > 0 && streak >= 3) {
            encounterChance += bigger * 0.006F + streak * 0.005F;
        }
        if (biting > 0 && deadliest > 0) {
            encounterChance += deadliest * 0.004F;
        }

        // The chance is capped at 30%. An encounter replaces the primary, bonus, regional and
        // crate catches for this reel.
        if (biting > 0 && level.f_46441_.m_188501_() < Math.min(0.30F, encounterChance)) {
            LeatherAnglerEvents.revealMob(player);
            // Rank example: biting 2, streak 7 and deadliest 2 give 2 + 1 + 1 = 4, the maximum.
            spawnSnowEncounter(level, player, hook.m_20182_(), Mth.m_14045_(biting + streak / 5 + (deadliest >= 2 ? 1 : 0), 1, 4));
        } else {
            ItemStack primary = snowCatch(level, luck);
            FishQualityEvents.rollCaughtQuality(player, primary, fresh, bigger, streak, deepcast, snowDepth);
            launchCatch(level, hook.m_20182_(), player, primary, swift);
            // Fresh bonus odds are 0.15 + 0.14 per level, capped at 0.62; level 2 gives 43%. Only
            // level 3 or higher can double the copy.
            if (fresh > 0 && FishQualityEvents.isQualityFish(primary)
                    && level.f_46441_.m_188501_() < Math.min(0.62F, 0.15F + fresh * 0.14F)) {
                ItemStack freshBonus = primary.m_41777_();
                freshBonus.m_41764_(fresh >= 3 && level.f_46441_.m_188501_() < 0.24F ? 2 : 1);
                launchCatch(level, hook.m_20182_(), player, freshBonus, swift);
            }
            // The copy is taken after primary's quality roll, so the duplicate shares it; level 1
            // gives 22%.
            if (doubleHook > 0 && level.f_46441_.m_188501_() < 0.12F + doubleHook * 0.10F) {
                launchCatch(level, hook.m_20182_(), player, primary.m_41777_(), swift);
            }
            ItemStack regional = FishingWeatherBiomeEvents.rollSnowRegionalCatch(player, rod, hook);
            if (!regional.m_41619_()) {
                FishQualityEvents.rollCaughtQuality(player, regional, fresh, bigger, streak, deepcast, snowDepth);
                launchCatch(level, hook.m_20182_(), player, regional, swift);
            }
            ItemStack crate = FishingCrateSystem.rollCrate(player, rod, hook, 0, trawler, streak, false);
            if (!crate.m_41619_()) {
                LeatherAnglerEvents.revealCrate(player);
                launchCatch(level, hook.m_20182_(), player, crate, swift);
            }
        }
        // This runs independently of the branch above. DEADLIEST_CATCH can spawn hostile mobs
        // beside the player and always pays an extra catch rolled at luck + 2; level 1 gives 7.5%.
        if (deadliest > 0 && level.f_46441_.m_188501_() < 0.035F + deadliest * 0.04F) {
            spawnSnowDanger(level, player, hook.m_20182_(), deadliest);
            ItemStack dangerReward = snowCatch(level, luck + 2);
            FishQualityEvents.rollCaughtQuality(player, dangerReward, fresh, bigger, streak, deepcast, snowDepth);
            launchCatch(level, hook.m_20182_(), player, dangerReward, swift);
        }

        // Experience is 2 + nextInt(3 + max(1, luck)) + 2 per EXPERIENCED_ANGLER level; at luck 0
        // with no enchantment that is 2 to 5.
        ExperienceOrb.m_147082_(level, hook.m_20182_(),
                2 + level.f_46441_.m_188503_(3 + Math.max(1, luck)) + experienced * 2);
        level.m_8767_(ParticleTypes.f_175821_, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(),
                18, 0.35D, 0.10D, 0.35D, 0.050D);
        // The cast ends here: the bait use is recorded, the hook is discarded and unlinked from
        // the player, and the rod takes one damage, with the break callback tied to the clicked
        // hand.
        BaitedHookEvents.useCast(rod);
        hook.m_146870_();
        player.f_36083_ = null;
        rod.m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Uses two rolls. The first uses cumulative thresholds that grow with luck to pick one of four
     * rare items: 6% in total at luck 0 and 8% at luck 5. Otherwise a second roll walks a fixed
     * table in which each band is the gap from the previous threshold, for example 15%, 13% and
     * 12% for the three named fish.
     */
    private static ItemStack snowCatch(ServerLevel level, int luck) {
        float rare = level.f_46441_.m_188501_();
        if (rare < 0.006F + luck * 0.001F) {
            return new ItemStack(Items.f_42363_);
        }
        if (rare < 0.018F + luck * 0.002F) {
            return new ItemStack(Items.f_151055_);
        }
        if (rare < 0.035F + luck * 0.003F) {
            return new ItemStack(Items.f_42648_);
        }
        if (rare < 0.060F + luck * 0.004F) {
            return new ItemStack(Items.f_42616_);
        }

        float roll = level.f_46441_.m_188501_();
        if (roll < 0.15F) return exoticFish(Items.f_42526_, "Frozen Fish");
        if (roll < 0.28F) return exoticFish(Items.f_42527_, "Frozen Salmon");
        if (roll < 0.40F) return exoticFish(Items.f_42528_, "Icefish");
        if (roll < 0.53F) return new ItemStack(Items.f_42452_, 3 + level.f_46441_.m_188503_(6));
        if (roll < 0.64F) return new ItemStack(Items.f_41980_, 1 + level.f_46441_.m_188503_(3));
        if (roll < 0.73F) return new ItemStack(Items.f_42201_);
        if (roll < 0.80F) return new ItemStack(Items.f_42649_, 1 + level.f_46441_.m_188503_(3));
        if (roll < 0.87F) return new ItemStack(Items.f_42454_, 1 + level.f_46441_.m_188503_(2));
        if (roll < 0.93F) return new ItemStack(Items.f_42500_, 1 + level.f_46441_.m_188503_(3));
        if (roll < 0.97F) return new ItemStack(Items.f_42413_, 1 + level.f_46441_.m_188503_(3));
        return new ItemStack(Items.f_42401_, 1 + level.f_46441_.m_188503_(3));
    }

    /**
     * Gives the stack its display name through FishQualityEvents, coloured aqua.
     */
    private static ItemStack exoticFish(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        FishQualityEvents.setExoticFishName(stack, name, ChatFormatting.AQUA);
        return stack;
    }

    /**
     * Counts up to 12 consecutive target blocks downward. If the starting block is not one,
     * counting begins one block lower, so a hook resting on top of a column still measures it.
     * Returns 0 when neither block matches.
     */
    private static int powderedSnowDepth(ServerLevel level, BlockPos around) {
        int depth = 0;
        BlockPos cursor = around;
        if (!level.m_8055_(cursor).m_60713_(Blocks.f_152499_)) {
            cursor = cursor.m_7495_();
        }
        for (int i = 0; i < 12 && level.m_8055_(cursor.m_6625_(i)).m_60713_(Blocks.f_152499_); i++) {
            depth++;
        }
        return depth;
    }

    private static void spawnSnowEncounter(ServerLevel level, ServerPlayer player, Vec3 pos, int rank) {
        float roll = level.f_46441_.m_188501_();
        Mob mob;
        // Both tiers share one roll. At rank 4 the odds are 18% first type, 32% second and 50%
        // third; at rank 3 they are 50/50 between the second and third; below 3 only the third
        // type appears.
        if (rank >= 4 && roll < 0.18F) {
            mob = EntityType.f_20514_.m_20615_(level);
        } else if (rank >= 3 && roll < 0.50F) {
            mob = EntityType.f_20481_.m_20615_(level);
        } else {
            mob = EntityType.f_20523_.m_20615_(level);
        }
        // Creation can yield null, in which case the encounter does nothing.
        if (mob == null) {
            return;
        }
        mob.m_7678_(pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        FishingEnchantmentEvents.markSnowFishingEncounter(mob, player, rank);
        mob.m_6710_(player);
        // The mob is aimed at a point 0.6 above the player, at speed 0.25 with a 0.18 upward kick;
        // the length check avoids normalising a near-zero vector.
        Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.6D, 0.0D).m_82546_(pos);
        if (pull.m_82556_() > 0.001D) {
            mob.m_20256_(pull.m_82541_().m_82490_(0.25D).m_82520_(0.0D, 0.18D, 0.0D));
        }
        level.m_7967_(mob);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_,
                24, 0.50D, 0.15D, 0.50D, 0.080D);
    }

    private static void spawnSnowDanger(ServerLevel level, ServerPlayer player, Vec3 pos, int rank) {
        // Below rank 3 only the first three types can appear; rank 3 or more adds the default type
        // as a fourth equal choice.
        Mob target = switch (level.f_46441_.m_188503_(rank >= 3 ? 4 : 3)) {
            case 0 -> EntityType.f_20523_.m_20615_(level);
            case 1 -> EntityType.f_20481_.m_20615_(level);
            case 2 -> EntityType.f_147035_.m_20615_(level);
            default -> EntityType.f_20514_.m_20615_(level);
        };
        if (target == null) {
            return;
        }
        // The mob spawns within 1.5 blocks of the player horizontally, not at the hook; only the
        // particles appear at the hook.
        target.m_7678_(player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * 3.0D,
                player.m_20186_() + 0.2D,
                player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * 3.0D,
                level.f_46441_.m_188501_() * 360.0F,
                0.0F);
        target.m_6710_(player);
        level.m_7967_(target);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                18, 0.40D, 0.12D, 0.40D, 0.060D);
    }

    /**
     * Returns the hook's own block if it matches, else the first match up to four blocks below,
     * else null, which tells the tick to drop the snow state.
     */
    public static BlockPos nearbyPowderSnow(ServerLevel level, FishingHook hook) {
        BlockPos current = hook.m_20183_();
        if (level.m_8055_(current).m_60713_(Blocks.f_152499_)) {
            return current;
        }
        for (int down = 1; down <= 4; down++) {
            BlockPos candidate = current.m_6625_(down);
            if (level.m_8055_(candidate).m_60713_(Blocks.f_152499_)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Empty stacks are skipped. The item flies at a point 1 block above the player at speed 0.48 +
     * 0.11 per SWIFT_REEL level, plus 0.2 upward; with zero levels the speed is 0.48. When the
     * player is almost at the origin, the tiny raw vector is used as is.
     */
    private static void launchCatch(ServerLevel level, Vec3 origin, ServerPlayer player, ItemStack stack, int swift) {
        if (stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, stack);
        Vec3 pull = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(origin);
        if (pull.m_82556_() > 0.001D) {
            pull = pull.m_82541_().m_82490_(0.48D + swift * 0.11D).m_82520_(0.0D, 0.20D, 0.0D);
        }
        item.m_32010_(0);
        item.m_20256_(pull);
        level.m_7967_(item);
    }
}
