/*
 * Runs the server side of a legendary-fish minigame that sits on top of ordinary fishing. Before a
 * bite, prepareApproach rolls once per hook whether a legendary is coming. On a ready bite,
 * handleReel starts a fight. While it lasts, tick is called each game tick and reelDuringFight on
 * each right-click, until land or escape ends it. All live fight state lives under string keys in
 * the hook's persistent data, while the player's persistent data holds a copy of the active fish
 * record and a table of fish that got away, keyed by dimension and medium, so an escaped fish can
 * be hooked again later. Player clone, logout and login events turn an unfinished fight into an
 * escape, and every state change is pushed to the client as a LegendaryFightPacket carrying a
 * numeric status.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;
import com.norlalia.enchantaporeum.network.LegendaryFightPacket;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFishingEvents {

    /**
     * Keys written into the hook's persistent data for one fight; startFight sets them and the
     * hook's removal at the end of the fight takes them with it, so nothing here survives past the
     * fight except what is copied to the player.
     */
    private static final String ACTIVE = "enchantaporeum:legendary_active";
    private static final String RECORD = "enchantaporeum:legendary_record";
    private static final String STARTED = "enchantaporeum:legendary_started";
    private static final String DEADLINE = "enchantaporeum:legendary_deadline";
    private static final String NEXT_RUN = "enchantaporeum:legendary_next_run";
    private static final String RUN_UNTIL = "enchantaporeum:legendary_run_until";
    private static final String PROGRESS = "enchantaporeum:legendary_progress";
    private static final String STRIKES = "enchantaporeum:legendary_strikes";
    private static final String REQUIRED = "enchantaporeum:legendary_required";
    private static final String LAVA = "enchantaporeum:legendary_lava";
    private static final String VOID = "enchantaporeum:legendary_void";
    private static final String SNOW = "enchantaporeum:legendary_snow";
    private static final String LAST_REEL = "enchantaporeum:legendary_last_reel";
    /**
     * Lives on the player, not the hook: a compound of escaped fish records under
     * "dimension|medium" keys built by lostKey, possibly alongside older keys that hold only a
     * dimension.
     */
    private static final String LOST_ROOT = "enchantaporeum:lost_legendary_fish";
    /**
     * Set once the pre-bite roll has run; APPROACH_PENDING below holds that roll's outcome, and
     * both are read as false when absent.
     */
    private static final String APPROACH_CHECKED = "enchantaporeum:legendary_approach_checked";
    private static final String APPROACH_PENDING = "enchantaporeum:legendary_approach_pending";
    private static final String RUN_STARTED = "enchantaporeum:legendary_run_started";
    private static final String RUN_FLOOR = "enchantaporeum:legendary_run_floor";
    private static final String RUN_DRAIN = "enchantaporeum:legendary_run_drain";
    private static final String OPENING_UNTIL = "enchantaporeum:legendary_opening_until";
    /**
     * Player-side copy of the fish record, written by startFight and removed on land, escape or
     * interruption; if it is still present at clone, login or logout, the fight is recorded as an
     * escape.
     */
    private static final String ACTIVE_PLAYER_RECORD = "enchantaporeum:active_legendary_fish_record";
    private static final String CONTROL = "enchantaporeum:legendary_control";
    private static final String TENSION = "enchantaporeum:legendary_tension";
    private static final String PERFECT_UNTIL = "enchantaporeum:legendary_perfect_until";
    private static final String LAST_HUD_SYNC = "enchantaporeum:legendary_last_hud_sync";
    /**
     * Number of runs already started in this fight, compared against requiredRuns to cap control
     * and to schedule more runs.
     */
    private static final String RUN_COUNT = "enchantaporeum:legendary_run_count";
    private static final String FISH_FATIGUE = "enchantaporeum:legendary_fatigue";
    /**
     * These two keys sit inside the fish record itself rather than on the hook, so they travel
     * with the record into the lost-fish table and back.
     */
    private static final String VISUAL_SCALE = "VisualScale";
    private static final String TEMPERAMENT = "Temperament";

    /**
     * Hard ceiling for a record's weight, applied in newRecord after bait growth has been added.
     */
    private static final int MAX_LEGENDARY_WEIGHT = 69696;
    /**
     * Temperament codes stored in the record; temperament() clamps stored values to the
     * STEADY..FEINTING range, so these must stay consecutive from 0 to 4.
     */
    private static final int STEADY = 0;
    private static final int FRANTIC = 1;
    private static final int LUMBERING = 2;
    private static final int ERRATIC = 3;
    private static final int FEINTING = 4;

    /**
     * Regional species profiles picked uniformly per medium; each entry also needs a case in stats
     * and in isRegionalProfile, otherwise it falls back to the default size band and is not
     * treated as regional.
     */
    private static final String[] LAVA_SPECIES = {"hellfin", "ash_cod", "blazegill", "slagfish", "netherback", "pigfin", "soulscale", "necropike", "witherbones"};
    private static final String[] VOID_SPECIES = {"voidfin", "chorus_koi", "rifthunter", "nullfin", "warper", "starbite", "riftcarp", "aquaphage"};
    private static final String[] SNOW_SPECIES = {"frostfin", "whitejaw", "fishicle", "snowdrift", "slushwing", "fishalis", "yellow_snowfish"};
    /**
     * Display names for non-void legendaries; newRecord picks one uniformly, and void fish draw
     * from here 40% of the time and from END_NAMES otherwise.
     */
    private static final String[] NAMES = {
            "Old Copperjaw", "The Bastard", "Big Deborah",
            "Captain Slapfin", "Hookbreaker", "Wet Steve",
            "The Mortgage", "Old Regret", "King Gulp",
            "Dock Eater", "Mister Tuesday", "The Tax Collector",
            "Granddad", "Linekiller", "Bubbles",
            "The Local Legend", "Bucketmouth", "The Divorce",
            "Gerald", "Old Problem", "Thirty Pounds of Attitude",
            "The Pier Inspector", "Bad Decision", "The Dock Goblin",
            "The Don", "The Fishfather", "Fih",
            "Fih II", "The Fih", "Don Gills",
            "Big Tony", "Wet Tony", "Uncle Fish",
            "Gillbert", "The Codfather", "The Employee",
            "The Foreclosure", "The HOA", "Credit Score",
            "The IRS", "Kevin", "Fish 2",
            "Not A Fish", "The Wet One", "Carl",
            "The Guy", "Gub", "Fsh",
            "The Thing", "Tuesday Again", "The Landlord",
            "Boat Inspector", "Three Payments Late", "The Manager",
            "Large Marge", "Concrete Dave", "The Unpaid Intern",
            "Fish Product", "Moist Gregory", "The Bluetooth Device",
            "Big Coupon", "Uncle Moist", "The Late Fee",
            "The Auditor", "Fish With No Credentials", "Certified Pre-Owned Fish",
            "The Regional Manager", "Gills From Accounting", "The Parking Violation",
            "Meat Submarine", "The Public Nuisance", "Dinner's Revenge",
            "Wet Concrete", "The Homeowner's Association", "Two Fish in a Trenchcoat",
            "Doug", "Other Doug", "Doug Final Form",
            "The Load-Bearing Cod", "Grandma's Problem", "The Municipal Fish",
            "The Entire Situation", "Big Receipt", "The Wrong Answer",
            "Suspiciously Employed", "The Custodian", "The Backup Landlord",
            "Ocean Beef", "The Consequence", "Fish Attorney",
            "The Department of Fish", "Dave From Corporate", "Unsupervised Salmon",
            "The Moisture Inspector", "Emergency Contact", "The Long Weekend",
            "A Tax-Deductible Fish", "The Incident", "Big Ass Bass",
            "The Wet Bastard", "Master Baiter", "Basshole",
            "The Coddamn Problem", "The Salty Bitch", "Moby Dickhead",
            "Girth Brooks", "The Hoe From Below", "Son of a Beach",
            "Shithead Steve", "Fuckin' Kevin", "The Filthy Oar",
            "Big Dick Rick", "The Morning Wood", "The Moist Mistake",
            "A Real Piece of Bass", "The Deep's Dumbass", "The Bastard's Bastard",
            "Unsolicited Dick Pic(kle)", "The Hooker With Standards", "Motherfricker Jones",
            "The Load-Bearing Ass", "The Slippery Prick", "Gills Gone Wild",
            "Sheep Fricker 9000x", "DAMN BOY HE'S THICC", "Chonkzilla",
            "The Absolute Chonker", "Girthquake", "Lord Chonk of the Deep",
            "The Rotund Menace", "Wide Load", "Big Chungills",
            "Fred, the one concerned about his leg", "Fredrick", "Pickle Frick",
            "Slippery Richard", "Chubbinopolis", "Mopy Dick",
            "Chud Slayer", "Goonatar, the last fih bender", "Swim Shady",
            "Trigis Scish", "John Fih", "The fish that emoted on his dead homie",
            "The Mastering Betta", "Not a fish", "Reginald, Don of the Deep",
            "THE CLAWFATHER", "Reginald, Still on the Waves", "The Last Tide Owes Him Money",
            "Shells & Sins", "Poseidon's Outstanding Debt", "Blackfin",
            "Stormjaw", "The Pale Current", "Dreadfin",
            "Gravetide", "Moonscale", "Ironjaw",
            "The Deep King", "Warden of the Trench", "Sea Reaver",
            "Blackwake", "Abyssal Monarch", "The Last Tide",
            "Silent Maw", "Crownfin", "Nightscale",
            "The Undertow", "Old Salt", "Trenchwalker",
            "The Deep Sovereign", "Ashen Gill", "The Hollow Tide",
            "King Below", "Tempest Maw", "The Sunken Crown",
    };
    /**
     * Name pool used only for void fishing, chosen when a 0..1 roll falls below 0.6.
     */
    private static final String[] END_NAMES = {
            "The Last Fish Before Nothing", "Void Mortgage", "Chorus Steve", "The Unrendered",
            "Ender Deborah", "The Missing Chunk", "Fish Not Found", "The Purple Problem",
            "The Outer Landlord", "Kevin Beyond Stars", "The End User", "The Final Payment",
            "The Server Boundary", "The Unloaded One", "Thirty Chunks of Attitude", "Nullfin",
            "The Horizon Eater", "Chorus Maw", "Starless Monarch", "The Unblinking Current",
            "King Beyond Bedrock", "The Last Coordinate", "Gravity's Mistake", "The Empty Crown",
            "Worldend Gill", "Hated Space Princess"
    };

    /**
     * No instances are made; every method is static and all mutable state lives in entity NBT.
     */
    private LegendaryFishingEvents() {
    }

    /**
     * Clone fires when a new server player entity replaces an old one, so state kept on the old
     * player's persistent data has to be carried over here.
     */
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // Both sides must be server players; any other pairing is left alone.
        if (!(event.getEntity() instanceof ServerPlayer fresh)
                || !(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }

        CompoundTag old = original.getPersistentData();
        // The lost table is copied to the new player before the active record is handled, because
        // storeInterruptedFight reads and rewrites that same table on the new player; in the other
        // order the copy would overwrite the fresh loss.
        if (old.m_128441_(LOST_ROOT)) {
            fresh.getPersistentData().m_128365_(LOST_ROOT, old.m_128469_(LOST_ROOT).m_6426_());
        }
        if (old.m_128441_(ACTIVE_PLAYER_RECORD)) {
            // The unfinished fight is charged as an escape on the new player, so a death mid-fight
            // leaves the fish waiting as a returning catch in the dimension and medium where it
            // was hooked.
            storeInterruptedFight(fresh, old.m_128469_(ACTIVE_PLAYER_RECORD).m_6426_());
        }
    }

    /**
     * A disconnect mid-fight is recorded as an escape; the hook itself is not touched here.
     */
    @SubscribeEvent
    public static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (data.m_128441_(ACTIVE_PLAYER_RECORD)) {
            storeInterruptedFight(player, data.m_128469_(ACTIVE_PLAYER_RECORD).m_6426_());
        }
    }

    /**
     * A record still present when the player joins is converted in the same way as at logout,
     * since the fight it belonged to cannot continue without its hook data.
     */
    @SubscribeEvent
    public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (data.m_128441_(ACTIVE_PLAYER_RECORD)) {
            storeInterruptedFight(player, data.m_128469_(ACTIVE_PLAYER_RECORD).m_6426_());
        }
    }

    /**
     * The three public prepare methods differ only in which medium flag they pass; each sets at
     * most one of lava, void and snow.
     */
    public static boolean prepareApproach(ServerPlayer player, ItemStack rod, FishingHook hook, boolean lava) {
        return prepareApproach(player, rod, hook, lava, false, false);
    }

    public static boolean prepareVoidApproach(ServerPlayer player, ItemStack rod, FishingHook hook) {
        return prepareApproach(player, rod, hook, false, true, false);
    }

    public static boolean prepareSnowApproach(ServerPlayer player, ItemStack rod, FishingHook hook) {
        return prepareApproach(player, rod, hook, false, false, true);
    }

    /**
     * Rolls once per hook whether a legendary will take the bait and stores the result, so later
     * calls for the same hook return the stored answer instead of rolling again.
     */
    private static boolean prepareApproach(ServerPlayer player, ItemStack rod, FishingHook hook, boolean lava,
                                           boolean voidFishing, boolean snowFishing) {
        CompoundTag data = hook.getPersistentData();
        // Without The One That Got Away on the rod, both flags are wiped and the result is false,
        // so an earlier successful roll cannot carry over to handleReel.
        if (FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.THE_ONE_THAT_GOT_AWAY.get()) <= 0) {
            data.m_128473_(APPROACH_CHECKED);
            data.m_128473_(APPROACH_PENDING);
            return false;
        }
        if (!data.m_128471_(APPROACH_CHECKED)) {
            data.m_128379_(APPROACH_CHECKED, true);
            // A uniform float in [0,1) is compared with the computed chance; with a chance of
            // 0.026, about 2.6% of first checks mark the hook as pending.
            data.m_128379_(APPROACH_PENDING,
                    player.m_217043_().m_188501_() < legendaryChance(player, rod, hook, lava, voidFishing, snowFishing));
        }
        return data.m_128471_(APPROACH_PENDING);
    }

    /**
     * Removes both flags so the next check rolls afresh; handleReel calls this after using a roll,
     * whether or not it succeeded.
     */
    public static void clearApproach(FishingHook hook) {
        CompoundTag data = hook.getPersistentData();
        data.m_128473_(APPROACH_CHECKED);
        data.m_128473_(APPROACH_PENDING);
    }

    /**
     * True only after a roll has run and succeeded; a hook that was never checked reads false.
     */
    public static boolean isLegendaryApproaching(FishingHook hook) {
        CompoundTag data = hook.getPersistentData();
        return data.m_128471_(APPROACH_CHECKED) && data.m_128471_(APPROACH_PENDING);
    }

    /**
     * Null-safe, so callers can pass a hook reference that may be gone.
     */
    public static boolean isFightActive(FishingHook hook) {
        return hook != null && hook.getPersistentData().m_128471_(ACTIVE);
    }

    /**
     * Adds a base chance and additive enchantment, streak, bait, weather and boat bonuses, then
     * caps the sum per medium. For example, a first-time water fish with A Bigger Fish 2 and a
     * streak of 5 gets 0.026 + 0.014 + 0.030 = 0.070, plus whatever the bait and weather helpers
     * add.
     */
    private static float legendaryChance(ServerPlayer player, ItemStack rod, FishingHook hook, boolean lava,
                                         boolean voidFishing, boolean snowFishing) {
        // A non-empty lost record for this dimension and medium means the fish is returning;
        // lostRecord may also move an older dimension-only entry to the new key as a side effect.
        boolean returning = !lostRecord(player, lava, voidFishing, snowFishing).m_128456_();
        int bigger = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.A_BIGGER_FISH.get());
        int streak = FishingEnchantmentEvents.biggerFishStreak(player);
        int hellbait = activeHellbaitLevel(player, rod);
        int voidbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get());
        int frostbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get());
        int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int deepcast = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DEEPCAST.get());
        int luck = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_);
        // Returning fish start at 16% instead of 2.6%, which makes a lost legendary far easier to
        // meet again.
        float chance = returning ? 0.16F : 0.026F;
        chance += BaitedHookEvents.legendaryChanceBonus(rod);
        // The streak bonus is 0.006 per step but capped at 0.10, which a streak of 17 first
        // reaches (17 × 0.006 = 0.102).
        chance += bigger * 0.007F + Math.min(0.10F, streak * 0.006F);
        chance += eye * 0.003F + luck * 0.002F;
        // Deepcast counts only in plain water with at least 8 blocks of water straight down from
        // the hook's block, as measured by waterDepth.
        if (!lava && !voidFishing && !snowFishing && waterDepth(player.m_284548_(), hook.m_20183_()) >= 8) {
            chance += deepcast * 0.0035F;
        }
        chance += FishingWeatherBiomeEvents.stormLegendaryBonus(player, rod, hook.m_20183_());
        // Hellbait counts only in the Nether (see activeHellbaitLevel); the boat bonus needs both
        // Trawler and Netherwake on the boat, e.g. Trawler 2 gives 0.012 + 0.008 = 0.020.
        if (lava) {
            chance += hellbait * 0.012F;
            int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
            int netherwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.NETHERWAKE.get());
            if (trawler > 0 && netherwake > 0) {
                chance += 0.012F + trawler * 0.004F;
            }
        }
        // Voidbait adds a flat 0.026 at any level above zero; the Trawler and Starwake pair adds
        // 0.018 plus 0.003 per Trawler level.
        if (voidFishing) {
            if (voidbait > 0) {
                chance += 0.026F;
            }
            int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
            int starwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get());
            if (trawler > 0 && starwake > 0) {
                chance += 0.018F + trawler * 0.003F;
            }
        }
        // Frostbait adds a flat 0.018; the Trawler and Icewake pair adds 0.010 plus 0.002 per
        // Trawler level.
        if (snowFishing) {
            if (frostbait > 0) {
                chance += 0.018F;
            }
            int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
            int icewake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.ICEWAKE.get());
            if (trawler > 0 && icewake > 0) {
                chance += 0.010F + trawler * 0.002F;
            }
        }
        // The cap depends on the medium: void 0.44, snow 0.40, water and lava 0.38.
        return Math.min(voidFishing ? 0.44F : snowFishing ? 0.40F : 0.38F, chance);
    }

    /**
     * The three public reel methods only select the medium flag; at most one of lava, void and
     * snow is set by them.
     */
    public static boolean handleReel(ServerPlayer player, ItemStack rod, FishingHook hook,
                                     PlayerInteractEvent.RightClickItem event, boolean biteReady, boolean lava) {
        return handleReel(player, rod, hook, event, biteReady, lava, false, false);
    }

    public static boolean handleVoidReel(ServerPlayer player, ItemStack rod, FishingHook hook,
                                         PlayerInteractEvent.RightClickItem event, boolean biteReady) {
        return handleReel(player, rod, hook, event, biteReady, false, true, false);
    }

    public static boolean handleSnowReel(ServerPlayer player, ItemStack rod, FishingHook hook,
                                         PlayerInteractEvent.RightClickItem event, boolean biteReady) {
        return handleReel(player, rod, hook, event, biteReady, false, false, true);
    }

    /**
     * Returns true when this code consumed the right-click, either by advancing a running fight or
     * by starting one, and false to let normal fishing handle it.
     */
    private static boolean handleReel(ServerPlayer player, ItemStack rod, FishingHook hook,
                                      PlayerInteractEvent.RightClickItem event, boolean biteReady,
                                      boolean lava, boolean voidFishing, boolean snowFishing) {
        CompoundTag hookData = hook.getPersistentData();
        // A fight already in progress takes priority over the bite state and the enchantment
        // check, so it continues even if the rod's enchantments no longer qualify.
        if (hookData.m_128471_(ACTIVE)) {
            reelDuringFight(player, rod, hook, event);
            return true;
        }

        if (!biteReady || FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.THE_ONE_THAT_GOT_AWAY.get()) <= 0) {
            return false;
        }

        CompoundTag data = hook.getPersistentData();
        // Uses the pre-bite roll when prepareApproach ran for this hook, otherwise rolls now, so a
        // hook that skipped the approach step still gets exactly one roll.
        boolean rolledBeforeBite = data.m_128471_(APPROACH_CHECKED);
        boolean legendary = rolledBeforeBite
                ? data.m_128471_(APPROACH_PENDING)
                : player.m_217043_().m_188501_() < legendaryChance(player, rod, hook, lava, voidFishing, snowFishing);
        // The approach flags are cleared before the outcome is acted on, so the same roll can
        // never start a second fight.
        clearApproach(hook);
        if (!legendary) {
            return false;
        }

        // A returning fish resumes from a copy of its lost record, keeping its escapes and reward
        // tier; the lost entry is left in place here and removed only when the fish lands.
        CompoundTag lost = lostRecord(player, lava, voidFishing, snowFishing);
        boolean returning = !lost.m_128456_();
        CompoundTag record = returning ? lost.m_6426_() : newRecord(player, rod, lava, voidFishing, snowFishing);
        startFight(player, rod, hook, record, returning, lava, voidFishing, snowFishing);
        // Cancelling with SUCCESS stops the rod's normal use, which would otherwise retrieve the
        // hook and end the fight before it starts.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        return true;
    }

    /**
     * Advances a fight by one game tick in fixed order: escape checks, possibly start a new run,
     * drain or rest, clamp and store, then a zero-control check and HUD sync. Returns false only
     * when no fight is active; it returns true even when the fight ended during this tick.
     */
    public static boolean tick(ServerPlayer player, ItemStack rod, FishingHook hook) {
        CompoundTag data = hook.getPersistentData();
        if (!data.m_128471_(ACTIVE)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        boolean lava = data.m_128471_(LAVA);
        boolean voidFishing = data.m_128471_(VOID);
        boolean snowFishing = data.m_128471_(SNOW);
        // For the first 24 ticks after the fight starts, leaving the medium and running out of
        // line are ignored; the deadline still applies.
        boolean openingSafety = now - data.m_128454_(STARTED) < 24L;
        boolean stillWet = isStillInFishingMedium(level, hook, lava, voidFishing, snowFishing);
        if (!openingSafety && !stillWet) {
            escape(player, hook, "The line came free.");
            return true;
        }
        int longcast = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LONGCAST.get());
        // Line length is 38 blocks plus 10 per Longcast level and is compared squared against
        // squared distance; Longcast 2 gives 58 blocks, i.e. 3364.
        double maximumLine = 38.0D + longcast * 10.0D;
        boolean tooFar = player.m_20280_(hook) > maximumLine * maximumLine;
        // The deadline is checked even during the opening grace, and the message is picked by
        // testing the deadline again, so "too much line" shows only when the deadline has not
        // passed.
        if ((!openingSafety && tooFar) || now >= data.m_128454_(DEADLINE)) {
            escape(player, hook, now >= data.m_128454_(DEADLINE)
                    ? "You couldn't wear it down in time."
                    : "It took too much line.");
            return true;
        }

        CompoundTag record = data.m_128469_(RECORD);
        float visualScale = visualScale(record);
        float power = fishPower(record);
        int barbed = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BARBED.get());
        int sureline = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SURELINE.get());
        int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int bigBobber = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
        long runUntil = data.m_128454_(RUN_UNTIL);
        // Tells whether the previous tick fell inside the run window; it drives the brake and
        // sound on the first tick after a run ends, and the far-past RUN_STARTED and zero
        // RUN_UNTIL set at start keep it false before the first run.
        boolean wasRunning = now - 1L < runUntil && now - 1L >= data.m_128454_(RUN_STARTED);
        int requiredRuns = requiredRuns(record);
        int completedRuns = data.m_128451_(RUN_COUNT);
        // A new run starts only if fewer runs than required have happened, the scheduled time has
        // arrived, and no run is still going.
        if (completedRuns < requiredRuns && now >= data.m_128454_(NEXT_RUN) && now >= runUntil) {
            // Fatigue is completed runs divided by required runs, evaluated before this run is
            // counted; with 3 required, the first run uses 0 while FISH_FATIGUE stores 1/3 for use
            // during the run.
            float fatigue = fatigueFor(completedRuns, requiredRuns);
            // Base length in ticks: 23 plus a random 0..10, plus 7 × power, plus up to 5 for
            // escapes, minus 2 per Barbed. For example, power 0.5 with a roll of 5 gives 23 + 5 +
            // 4 = 32; a frantic multiplier of 0.68 makes that 22, and first-run fatigue of 0
            // leaves it at 22.
            int duration = 23 + level.f_46441_.m_188503_(11) + Math.round(power * 7.0F) + Math.min(5, record.m_128451_("Escapes")) - barbed * 2;
            duration = Math.round(duration * runDurationMultiplier(record, completedRuns, level));
            // Later runs are shortened by up to 42% through fatigue, and no run lasts fewer than
            // 10 ticks.
            duration = Math.max(10, Math.round(duration * (1.0F - fatigue * 0.42F)));
            data.m_128356_(RUN_STARTED, now);
            data.m_128405_(RUN_COUNT, completedRuns + 1);
            data.m_128350_(FISH_FATIGUE, fatigueFor(completedRuns + 1, requiredRuns));
            data.m_128356_(RUN_UNTIL, now + duration);
            // runLoss is the share of current control the run may take away: 0.45 plus 0.05 per
            // required run beyond two, minus enchantment and bait reductions, scaled down by up to
            // 48% through fatigue and clamped to 0.20..0.70. For 5 required runs on the second run
            // (fatigue 0.2): 0.60 × 0.904 ≈ 0.542.
            float runLoss = 0.45F + Math.max(0, requiredRuns(record) - 2) * 0.05F;
            runLoss -= barbed * 0.0125F + sureline * 0.01F;
            if (voidFishing && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get()) > 0) {
                runLoss -= 0.015F;
            }
            if (snowFishing && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get()) > 0) {
                runLoss -= 0.015F;
            }
            if (lava && activeHellbaitLevel(player, rod) > 0) {
                runLoss -= 0.015F;
            }
            runLoss *= 1.0F - fatigue * 0.48F;
            runLoss = Mth.m_14036_(runLoss, 0.20F, 0.70F);
            float runStartControl = data.m_128457_(CONTROL);
            // The floor keeps control at or above 10 and above start × (1 − loss), and the drain
            // spreads the drop over the run. From control 60 with loss 0.542, the floor is about
            // 27.5, and over 30 ticks the drain is about 1.08 per tick, never less than 0.10.
            float runFloor = Math.max(10.0F, runStartControl * (1.0F - runLoss));
            data.m_128350_(RUN_FLOOR, runFloor);
            data.m_128350_(RUN_DRAIN, Math.max(0.10F, (runStartControl - runFloor) / duration));
            // The pause after a run comes from temperament plus enchantment bonuses; NEXT_RUN is
            // the end of this run plus that pause, though reelDuringFight may move it earlier.
            int recovery = recoveryTicks(record, completedRuns + 1, level)
                    + sureline * 5 + eye * 3 + bigBobber * 2;
            data.m_128356_(NEXT_RUN, now + duration + recovery);
            // The perfect window covers the run and lasts 10 ticks past its end, plus bonuses for
            // Angler's Eye, Sureline and fatigue; reelDuringFight handles clicks during a run
            // before it checks this, so in practice only the time after the run counts.
            data.m_128356_(PERFECT_UNTIL, now + duration + 10L + eye * 3L + sureline * 2L + Math.round(fatigue * 8.0F));
            // Each run start raises tension by 14 + 15 × power, never above 88.
            data.m_128350_(TENSION, Math.min(88.0F, data.m_128457_(TENSION) + 14.0F + power * 15.0F));
            level.m_5594_(null, hook.m_20183_(), voidFishing ? SoundEvents.f_11899_ : snowFishing ? SoundEvents.f_144200_ : lava ? SoundEvents.f_12032_ : SoundEvents.f_11940_, SoundSource.PLAYERS, voidFishing ? 0.60F : 1.0F, voidFishing ? 0.62F : snowFishing ? 0.82F : 0.54F);
            level.m_8767_(voidFishing ? ParticleTypes.f_123789_ : snowFishing ? ParticleTypes.f_175821_ : lava ? ParticleTypes.f_123744_ : ParticleTypes.f_123769_,
                    hook.m_20185_(), hook.m_20186_() + 0.08D, hook.m_20189_(), 18, 0.42D, 0.12D, 0.42D, 0.12D);
            // Read again so that the running test below already sees a run that started during
            // this tick.
            runUntil = data.m_128454_(RUN_UNTIL);
        }

        boolean running = now < runUntil;
        float tension = data.m_128457_(TENSION);
        float control = data.m_128457_(CONTROL);

        // During a run, control falls toward the run floor, tension eases, and the hook is dragged
        // away with a force that grows with power and escapes and is halved at full fatigue.
        if (running) {
            float fatigue = data.m_128457_(FISH_FATIGUE);
            control = Math.max(data.m_128457_(RUN_FLOOR), control - data.m_128457_(RUN_DRAIN));
            tension = Math.max(0.0F, tension - 1.75F - sureline * 0.08F);
            Vec3Helper.tugAway(player, hook,
                    (0.11D + power * 0.065D + Math.min(0.04D, record.m_128451_("Escapes") * 0.006D)) * (1.0D - fatigue * 0.50D));
            // Run splashes appear every third tick, and bigger fish spawn more particles.
            if (now % 3L == 0L) {
                level.m_8767_(voidFishing ? ParticleTypes.f_123789_ : snowFishing ? ParticleTypes.f_175821_ : lava ? ParticleTypes.f_123744_ : ParticleTypes.f_123769_,
                        hook.m_20185_(), hook.m_20186_() + 0.08D, hook.m_20189_(),
                        6 + Math.round(visualScale), 0.30D, 0.08D, 0.30D, 0.08D);
            }
        } else {
            // Between runs, tension relaxes more slowly than during a run: 0.5 per tick plus a
            // small Sureline bonus.
            tension = Math.max(0.0F, tension - (0.50F + sureline * 0.05F));
            // On the first tick after a run ends, the hook's motion is cut and a cue sound plays,
            // so the end of the run is visible and audible.
            if (wasRunning) {
                Vec3Helper.brake(hook);
                level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.55F, 1.35F + eye * 0.08F);
                level.m_8767_(ParticleTypes.f_123797_, hook.m_20185_(), hook.m_20186_() + 0.10D, hook.m_20189_(),
                        7, 0.22D, 0.06D, 0.22D, 0.03D);
            }
            if (now % 6L == 0L) {
                level.m_8767_(voidFishing ? ParticleTypes.f_123810_ : snowFishing ? ParticleTypes.f_175821_ : lava ? ParticleTypes.f_123745_ : ParticleTypes.f_123809_,
                        hook.m_20185_(), hook.m_20186_() + 0.12D, hook.m_20189_(), 3, 0.18D, 0.05D, 0.18D, 0.015D);
            }
        }

        // Both values are clamped to 0..100 before storing; PROGRESS carries the rounded control
        // and REQUIRED always holds 100.
        control = Mth.m_14036_(control, 0.0F, 100.0F);
        data.m_128350_(CONTROL, control);
        data.m_128350_(TENSION, Mth.m_14036_(tension, 0.0F, 100.0F));
        data.m_128405_(PROGRESS, Math.round(control));
        data.m_128405_(REQUIRED, 100);

        // Zero control ends the fight only after the opening window; run drains alone stop at the
        // floor, so zero comes from strike penalties applied in reelDuringFight.
        if (control <= 0.0F && now >= data.m_128454_(OPENING_UNTIL)) {
            escape(player, hook, "It stripped the line from you.");
            return true;
        }

        // The HUD packet is sent at most every other tick; the far-past LAST_HUD_SYNC set at start
        // makes the first tick send one.
        if (now - data.m_128454_(LAST_HUD_SYNC) >= 2L) {
            data.m_128356_(LAST_HUD_SYNC, now);
            syncHud(player, rod, hook, currentStatus(data, now, eye));
        }
        return true;
    }

    /**
     * Sets every hook key for a new or returning fish, stores the record on both hook and player,
     * plays the hook effects and sends a first HUD update with status 1.
     */
    private static void startFight(ServerPlayer player, ItemStack rod, FishingHook hook,
                                   CompoundTag record, boolean returning, boolean lava,
                                   boolean voidFishing, boolean snowFishing) {
        // Normalisation runs before the record is copied anywhere, so the hook copy and the player
        // copy both get the regional species.
        normalizeRegionalSpecies(record, player);
        CompoundTag data = hook.getPersistentData();
        long now = player.m_284548_().m_46467_();
        ensureVisualScale(record);
        int sureline = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SURELINE.get());
        int longcast = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LONGCAST.get());
        int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int bigBobber = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
        int biggerStreak = FishingEnchantmentEvents.biggerFishStreak(player);
        int hellbait = activeHellbaitLevel(player, rod);
        int voidbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get());
        int frostbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get());
        int trawler = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
        int netherwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.NETHERWAKE.get());
        int icewake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.ICEWAKE.get());
        int starwake = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get());
        // Premium means the player's boat carries Trawler together with the wake enchantment that
        // matches the medium being fished.
        boolean premiumLava = lava && trawler > 0 && netherwake > 0;
        boolean premiumSnow = snowFishing && trawler > 0 && icewake > 0;
        boolean premiumVoid = voidFishing && trawler > 0 && starwake > 0;

        // Starting control is 16 plus one-off bonuses plus 2, clamped to 16..50. For example, a
        // streak of 10 and Big Bobber 5 give 16 + 7 + 4 + 4 + 5 + 2 = 38.
        float control = 16.0F;
        if (biggerStreak >= 6) {
            control += 7.0F;
        }
        if (biggerStreak >= 10) {
            control += 4.0F;
        }
        if (bigBobber >= 3) {
            control += 4.0F;
        }
        if (bigBobber >= 5) {
            control += 5.0F;
        }
        if (lava && hellbait > 0) {
            control += 5.0F;
        }
        if (voidFishing && (voidbait > 0 || premiumVoid)) {
            control += 7.0F;
        }
        if (snowFishing && (frostbait > 0 || premiumSnow)) {
            control += 6.0F;
        }
        if (!lava && !voidFishing && !snowFishing
                && waterDepth(player.m_284548_(), hook.m_20183_()) >= 8
                && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.DEEPCAST.get()) >= 2) {
            control += 5.0F;
        }
        control += 2.0F;
        control = Mth.m_14036_(control, 16.0F, 50.0F);
        // The storm lure bonus is converted into extra fight time at 10 ticks per point.
        long weatherTime = FishingWeatherBiomeEvents.stormLureBonus(player, rod, hook.m_20183_()) * 10L;
        int fightRuns = requiredRuns(record);
        // Time limit in ticks, built from enchantments, power, escapes, extra runs and premium
        // boats. With no enchantments, power 0.5, no escapes and 3 runs it is 400 + 35 + 110 =
        // 545, which the clamp below raises to 560.
        long deadline = 400L + sureline * 34L + longcast * 20L + eye * 14L + bigBobber * 12L + weatherTime
                + Math.round(fishPower(record) * 70.0F) + record.m_128451_("Escapes") * 20L + Math.max(0, fightRuns - 2) * 110L
                + (premiumLava ? 34L : 0L) + (premiumVoid ? 42L : 0L) + (premiumSnow ? 28L : 0L);
        // Lumbering fish get 140 extra ticks because their pauses are long; erratic and feinting
        // fish get 60.
        if (temperament(record) == LUMBERING) {
            deadline += 140L;
        } else if (temperament(record) == ERRATIC || temperament(record) == FEINTING) {
            deadline += 60L;
        }
        // The limit always lands between 560 and 1600 ticks.
        deadline = Math.max(560L, Math.min(1600L, deadline));
        // The opening window is at least 52 ticks; during it, zero control cannot end the fight,
        // and the first run waits until after it plus a delay that depends on temperament.
        long opening = 52L + eye * 7L + bigBobber * 4L + sureline * 3L
                + (premiumLava ? 10L : 0L) + (premiumVoid ? 12L : 0L) + (premiumSnow ? 8L : 0L);

        data.m_128379_(ACTIVE, true);
        data.m_128365_(RECORD, record.m_6426_());
        data.m_128356_(STARTED, now);
        data.m_128356_(DEADLINE, now + deadline);
        data.m_128356_(OPENING_UNTIL, now + opening);
        data.m_128356_(NEXT_RUN, now + opening + openingRunDelay(record, player.m_284548_()));
        // Far in the past, without overflowing when subtracted from the game time.
        data.m_128356_(RUN_STARTED, -4611686018427387904L);
        data.m_128350_(RUN_FLOOR, Math.max(12.0F, control * 0.55F));
        data.m_128350_(RUN_DRAIN, 0.10F);
        data.m_128405_(RUN_COUNT, 0);
        data.m_128350_(FISH_FATIGUE, 0.0F);
        data.m_128356_(RUN_UNTIL, 0L);
        data.m_128356_(PERFECT_UNTIL, 0L);
        data.m_128350_(CONTROL, control);
        // Initial tension rises with power: 12 for the weakest fish up to 26 at power 1.4.
        data.m_128350_(TENSION, 12.0F + fishPower(record) * 10.0F);
        data.m_128405_(PROGRESS, Math.round(control));
        data.m_128405_(REQUIRED, 100);
        data.m_128405_(STRIKES, 0);
        data.m_128379_(LAVA, lava);
        data.m_128379_(VOID, voidFishing);
        data.m_128379_(SNOW, snowFishing);
        // The far-past LAST_REEL keeps the first click from being caught by the seven-tick
        // throttle.
        data.m_128356_(LAST_REEL, -4611686018427387904L);
        data.m_128356_(LAST_HUD_SYNC, -4611686018427387904L);
        // The player-side copy is what clone, logout and login convert into a lost record if the
        // fight never finishes.
        player.getPersistentData().m_128365_(ACTIVE_PLAYER_RECORD, record.m_6426_());

        ServerLevel level = player.m_284548_();
        level.m_8767_(voidFishing ? ParticleTypes.f_123789_ : snowFishing ? ParticleTypes.f_175821_ : lava ? ParticleTypes.f_123745_ : ParticleTypes.f_175827_,
                hook.m_20185_(), hook.m_20186_() + 0.15D, hook.m_20189_(), 34, 0.65D, 0.22D, 0.65D, 0.08D);
        level.m_8767_(ParticleTypes.f_123815_, hook.m_20185_(), hook.m_20186_() + 0.25D, hook.m_20189_(), 10, 0.42D, 0.12D, 0.42D, 0.045D);
        level.m_5594_(null, hook.m_20183_(), SoundEvents.f_11880_, SoundSource.PLAYERS, 0.65F, returning ? 0.78F : 1.02F);
        level.m_5594_(null, hook.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.45F, 0.55F);

        // The first line goes to the action bar above the hotbar; the temperament hint goes to
        // chat as a system message.
        String message = returning ? record.m_128461_("Name") + " has taken the line again..." : "LEGENDARY HOOKED: " + record.m_128461_("Name");
        player.m_5661_(Component.m_237113_(message)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        player.m_213846_(Component.m_237113_(temperamentHint(record))
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        syncHud(player, rod, hook, 1);
    }

    /**
     * Handles one right-click during a fight. Clicks during a run count as strikes, while clicks
     * between runs gain control and can land the fish. Every path cancels the event itself or
     * through land.
     */
    private static void reelDuringFight(ServerPlayer player, ItemStack rod, FishingHook hook,
                                        PlayerInteractEvent.RightClickItem event) {
        CompoundTag data = hook.getPersistentData();
        long now = player.m_284548_().m_46467_();
        // At most one reel counts per 7 ticks; quicker clicks are consumed without effect, and
        // because LAST_REEL is not updated on them, rapid clicking does not extend the lockout.
        if (now - data.m_128454_(LAST_REEL) < 7L) {
            cancel(event);
            return;
        }
        data.m_128356_(LAST_REEL, now);

        int sureline = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SURELINE.get());
        int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int bigBobber = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
        int allowed = allowedStrikes(rod, data.m_128469_(RECORD));
        float power = fishPower(data.m_128469_(RECORD));

        float tension = data.m_128457_(TENSION);
        float control = data.m_128457_(CONTROL);

        // Fighting a run: every click adds a strike first, and once strikes exceed the allowance
        // the fish escapes and the rod loses one point of durability.
        if (now < data.m_128454_(RUN_UNTIL)) {
            int mistakes = data.m_128451_(STRIKES) + 1;
            data.m_128405_(STRIKES, mistakes);
            if (mistakes > allowed) {
                escape(player, hook, "You fought the run once too often.");
                rod.m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
                cancel(event);
                return;
            }
            // In the first few ticks of a run, a click still costs its strike but only adds 8
            // tension and takes no control.
            long transitionGrace = 5L + eye * 3L + sureline * 2L + bigBobber;
            if (now - data.m_128454_(RUN_STARTED) <= transitionGrace) {
                data.m_128350_(TENSION, Math.min(100.0F, tension + 8.0F));
                player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.35F, 0.62F);
                syncHud(player, rod, hook, 2);
                cancel(event);
                return;
            }
            // Outside that grace, a click adds 31 + 18 × power tension and takes 2 + 1.4 × power
            // control, but not below the run floor. At power 1 with tension 50 this reaches 99,
            // which passes 94 and snaps down to 57.
            tension += 31.0F + power * 18.0F;
            control = Math.max(data.m_128457_(RUN_FLOOR), control - 2.0F - power * 1.4F);
            boolean snapped = tension >= 94.0F;
            if (snapped) {
                tension = 57.0F;
                player.m_284548_().m_8767_(ParticleTypes.f_123762_,
                        hook.m_20185_(), hook.m_20186_() + 0.10D, hook.m_20189_(), 12, 0.26D, 0.10D, 0.26D, 0.06D);
                player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.8F, 0.7F);
                player.m_5661_(Component.m_237113_("RUN!")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            } else {
                player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_11940_, SoundSource.PLAYERS, 0.5F, 0.72F);
                player.m_5661_(Component.m_237113_("RUN!").m_130940_(ChatFormatting.RED), true);
            }
            data.m_128350_(CONTROL, control);
            data.m_128350_(TENSION, Mth.m_14036_(tension, 0.0F, 100.0F));
            data.m_128405_(PROGRESS, Math.round(control));
            syncHud(player, rod, hook, 2);
            cancel(event);
            return;
        }

        int swift = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        int gone = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.GONE_FISHING.get());
        int barbed = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BARBED.get());
        // A click is perfect inside the window set at run start, but only once a real run has
        // started; the initial RUN_STARTED is negative, so clicks before the first run never
        // qualify.
        boolean perfect = now <= data.m_128454_(PERFECT_UNTIL) && data.m_128454_(RUN_STARTED) > 0L;
        int runCount = data.m_128451_(RUN_COUNT);
        int requiredRuns = requiredRuns(data.m_128469_(RECORD));
        float fatigue = fatigueFor(runCount, requiredRuns);
        // Base gain per reel, e.g. Swift Reel 2 and Barbed 1 give 7.25 + 3.30 + 0.55 = 11.10
        // before random bonuses.
        float gain = 7.25F + swift * 1.65F + barbed * 0.55F;
        // Gone Fishing adds 3.25 with chance 0.16 + 0.12 per level, i.e. 40% at level 2.
        float goneChance = gone <= 0 ? 0.0F : 0.16F + gone * 0.12F;
        if (gone > 0 && player.m_217043_().m_188501_() < goneChance) {
            gain += 3.25F;
        }
        boolean lavaFight = data.m_128471_(LAVA);
        boolean voidFight = data.m_128471_(VOID);
        boolean snowFight = data.m_128471_(SNOW);
        if (lavaFight && activeHellbaitLevel(player, rod) > 0 && player.m_217043_().m_188501_() < 0.24F) {
            gain += 2.5F;
        }
        if (voidFight && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get()) > 0 && player.m_217043_().m_188501_() < 0.32F) {
            gain += 3.0F;
        }
        if (snowFight && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get()) > 0 && player.m_217043_().m_188501_() < 0.27F) {
            gain += 2.5F;
        }
        if (snowFight && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.ICEWAKE.get()) > 0
                && player.m_217043_().m_188501_() < 0.24F) {
            gain += 2.25F;
        }
        if (voidFight && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get()) > 0
                && player.m_217043_().m_188501_() < 0.34F) {
            gain += 3.0F;
        }
        if (lavaFight && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(player, ModEnchantments.NETHERWAKE.get()) > 0
                && player.m_217043_().m_188501_() < 0.28F) {
            gain += 2.5F;
        }
        float scale = visualScale(data.m_128469_(RECORD));
        // Bigger fish resist reeling; the size steps match those in requiredRuns and
        // allowedStrikes. A scale of 10 gives 0.16, so a gain of 11.10 becomes about 9.32.
        float sizeResistance = scale >= 35.0F ? 0.36F
                : scale >= 23.5F ? 0.30F
                : scale >= 14.5F ? 0.23F
                : scale >= 8.2F ? 0.16F
                : scale >= 4.5F ? 0.09F : 0.0F;
        gain *= 1.0F - sizeResistance;

        // The perfect bonus is added after size resistance, so it is not reduced by size. With
        // Angler's Eye 1 after 2 of 5 runs (fatigue 0.4), it adds 3.25 + 1.10 + 2.70 + 1.40 =
        // 8.45, and tension drops instead of rising.
        if (perfect) {
            gain += 3.25F + eye * 1.10F + runCount * 1.35F + fatigue * 3.50F;
            tension = Math.max(0.0F, tension - 11.0F - eye * 2.0F - fatigue * 7.0F);
            player.m_284548_().m_8767_(ParticleTypes.f_123815_,
                    hook.m_20185_(), hook.m_20186_() + 0.12D, hook.m_20189_(), 10, 0.30D, 0.10D, 0.30D, 0.06D);
            player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.65F, 1.25F);
        } else {
            tension += 9.0F + power * 4.5F;
        }

        // At high tension the whole gain, perfect bonus included, is cut by 22%.
        if (tension >= 82.0F) {
            gain *= 0.78F;
        }

        // Until every run has happened, control cannot pass 58 + 42 × done ÷ required, e.g. 72
        // after 1 of 3 runs, so the fish can reach 100 only after its last run.
        float controlCap = runCount >= requiredRuns ? 100.0F
                : 58.0F + 42.0F * runCount / requiredRuns;
        float previousControl = control;
        control = Math.min(controlCap, control + gain);
        Vec3Helper.reelToward(player, hook, perfect ? 0.32D : 0.22D);
        // The warning fires only on the click that first reaches the cap; afterwards currentStatus
        // keeps reporting status 6.
        if (previousControl < controlCap && control >= controlCap && runCount < requiredRuns) {
            player.m_5661_(Component.m_237113_("RUN INCOMING")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
            player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_11940_,
                    SoundSource.PLAYERS, 0.72F, 0.62F);
        }

        // Overloading the line costs a strike, resets tension to 61 and takes 5 control, which is
        // the only path that can drive control to zero for tick's escape check.
        if (tension >= 98.0F) {
            int strikes = data.m_128451_(STRIKES) + 1;
            data.m_128405_(STRIKES, strikes);
            tension = 61.0F;
            control = Math.max(0.0F, control - 5.0F);
            player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.72F, 0.90F);
            if (strikes > allowed) {
                data.m_128350_(CONTROL, control);
                data.m_128350_(TENSION, tension);
                escape(player, hook, "You overloaded the line.");
                rod.m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
                cancel(event);
                return;
            }
        }

        data.m_128350_(CONTROL, control);
        data.m_128350_(TENSION, Mth.m_14036_(tension, 0.0F, 100.0F));
        data.m_128405_(PROGRESS, Math.round(control));

        // Reeling provokes the fish: NEXT_RUN moves to the earlier of its schedule and now plus a
        // fresh pause, but never before the opening window ends. The run number passed is at least
        // 1, which fixes the feinting parity before the first run.
        if (runCount < requiredRuns) {
            long suggestedRun = now + recoveryTicks(data.m_128469_(RECORD), Math.max(1, runCount), player.m_284548_())
                    + sureline * 3L + bigBobber * 2L;
            if (now < data.m_128454_(OPENING_UNTIL)) {
                suggestedRun = Math.max(suggestedRun, data.m_128454_(OPENING_UNTIL));
            }
            data.m_128356_(NEXT_RUN, Math.min(data.m_128454_(NEXT_RUN), suggestedRun));
        }

        player.m_284548_().m_8767_(perfect ? ParticleTypes.f_123815_ : ParticleTypes.f_123797_,
                hook.m_20185_(), hook.m_20186_() + 0.12D, hook.m_20189_(),
                perfect ? 12 : 6 + Math.round(gain / 3.0F), 0.24D, 0.08D, 0.24D, 0.045D);
        player.m_284548_().m_5594_(null, hook.m_20183_(), SoundEvents.f_11939_,
                SoundSource.PLAYERS, 0.78F, (perfect ? 1.45F : 1.08F + Math.min(0.26F, control * 0.002F)));

        // Reaching 100 is possible only after all runs, because of the cap above; land then
        // cancels the event itself.
        if (control >= 100.0F) {
            land(player, rod, hook, event);
            return;
        }

        syncHud(player, rod, hook, perfect ? 3 : 1);
        cancel(event);
    }

    /**
     * Ends a fight as a catch. It clears the player's active and lost records for this fish, sends
     * out the trophy, a frame, a crate, possibly a book and experience, then removes the hook and
     * damages the rod.
     */
    private static void land(ServerPlayer player, ItemStack rod, FishingHook hook,
                             PlayerInteractEvent.RightClickItem event) {
        ServerLevel level = player.m_284548_();
        // The record is copied from the hook before anything else, since the hook is discarded at
        // the end of this method.
        CompoundTag record = hook.getPersistentData().m_128469_(RECORD).m_6426_();
        clearActiveRecord(player);
        clearLostRecord(player, record);

        int swift = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SWIFT_REEL.get());
        ItemStack fish = LegendaryFishTrophy.createFish(record, player.m_7755_().getString());
        launch(level, hook, player, fish, swift);
        ItemStack frame = LegendaryFishTrophy.createFastenedGlowFrame();
        // The frame goes straight into the inventory when it fits and is launched like the rest of
        // the catch otherwise.
        if (!player.m_36356_(frame)) {
            launch(level, hook, player, frame, swift);
        }

        // The reward tier, 0..5, rises by one with each escape. The crate tier is 2 + (tier + 1) ÷
        // 2 in integer maths, plus active bait bonuses, clamped to 2..5; tier 3 gives 4, and
        // Hellbait in Nether lava makes that 5.
        int rewardTier = Mth.m_14045_(record.m_128451_("RewardTier"), 0, 5);
        int crateFishing = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.CRATE_FISHING.get());
        int crateTier = Mth.m_14045_(2 + (rewardTier + 1) / 2
                + (hook.getPersistentData().m_128471_(LAVA) && activeHellbaitLevel(player, rod) > 0 ? 1 : 0)
                + (hook.getPersistentData().m_128471_(VOID) && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get()) > 0 ? 1 : 0), 2, 5);
        // Crate Fishing may raise the crate by one tier with chance 0.12 + 0.12 per level, e.g.
        // 36% at level 2, but never above 5.
        if (crateFishing > 0 && crateTier < 5 && level.f_46441_.m_188501_() < 0.12F + crateFishing * 0.12F) {
            crateTier++;
        }
        String crateFamily = hook.getPersistentData().m_128471_(VOID)
                && FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get()) > 0
                ? "astral"
                : hook.getPersistentData().m_128471_(LAVA) && activeHellbaitLevel(player, rod) > 0 ? "hellish" : "normal";
        launch(level, hook, player, FishingCrateSystem.createCrate(crateTier, crateFamily), swift);
        // From reward tier 3, an enchanted book is added at enchanting level 34 + 3 × tier, with
        // treasure enchantments allowed.
        if (rewardTier >= 3) {
            launch(level, hook, player, EnchantmentHelper.m_220292_(level.f_46441_,
                    new ItemStack(Items.f_42517_), 34 + rewardTier * 3, true), swift);
        }
        int experienced = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.EXPERIENCED_ANGLER.get());
        // Void catches drop their experience at the player, 0.5 above the feet, rather than at the
        // hook.
        Vec3 xpPos = hook.getPersistentData().m_128471_(VOID)
                ? player.m_20182_().m_82520_(0.0D, 0.5D, 0.0D) : hook.m_20182_();
        // Experience is 20 + 10 per tier + 4 per escape + 4 per Experienced Angler level, e.g.
        // tier 2, 3 escapes and level 1 give 56.
        ExperienceOrb.m_147082_(level, xpPos, 20 + rewardTier * 10 + record.m_128451_("Escapes") * 4 + experienced * 4);

        level.m_8767_(ParticleTypes.f_123815_, hook.m_20185_(), hook.m_20186_() + 0.25D, hook.m_20189_(), 30, 0.65D, 0.35D, 0.65D, 0.12D);
        level.m_5594_(null, hook.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.75F);
        player.m_5661_(Component.m_237113_("LANDED: " + record.m_128461_("Name") + "!")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        syncResult(player, hook, record, 4);

        BaitedHookEvents.useCast(rod);
        // The hook is removed and the player's fishing reference cleared, so the rod no longer
        // treats a line as cast.
        hook.m_146870_();
        player.f_36083_ = null;
        rod.m_41622_(1, player, owner -> owner.m_21190_(event.getHand()));
        cancel(event);
    }

    /**
     * Ends a fight as a loss. A copy of the record gains an escape and a reward tier (max 5), is
     * saved as this player's lost fish and reported to the client; then effects play and the hook
     * is removed. More escapes later mean more power, longer deadlines and better rewards.
     */
    private static void escape(ServerPlayer player, FishingHook hook, String reason) {
        CompoundTag record = hook.getPersistentData().m_128469_(RECORD).m_6426_();
        // A hook without a record skips the bookkeeping but still plays effects and is removed.
        if (!record.m_128456_()) {
            record.m_128405_("Escapes", record.m_128451_("Escapes") + 1);
            record.m_128405_("RewardTier", Math.min(5, record.m_128451_("RewardTier") + 1));
            saveLostRecord(player, record);
            clearActiveRecord(player);
            player.m_5661_(Component.m_237113_(record.m_128461_("Name") + " got away. " + reason)
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            syncResult(player, hook, record, 5);
        }

        boolean voidFight = hook.getPersistentData().m_128471_(VOID);
        boolean snowFight = hook.getPersistentData().m_128471_(SNOW);
        player.m_284548_().m_8767_(voidFight ? ParticleTypes.f_123789_ : snowFight ? ParticleTypes.f_175821_ : ParticleTypes.f_123769_, hook.m_20185_(), hook.m_20186_() + 0.10D, hook.m_20189_(),
                18, 0.45D, 0.16D, 0.45D, 0.11D);
        player.m_284548_().m_5594_(null, hook.m_20183_(), voidFight ? SoundEvents.f_11852_ : snowFight ? SoundEvents.f_144200_ : SoundEvents.f_11940_,
                SoundSource.PLAYERS, 1.0F, voidFight ? 0.72F : snowFight ? 1.10F : 0.55F);
        hook.m_146870_();
        player.f_36083_ = null;
    }


    /**
     * Hellbait counts only while the player is in the Nether; elsewhere its level reads as 0.
     */
    private static int activeHellbaitLevel(ServerPlayer player, ItemStack rod) {
        return player.m_284548_().m_46472_() == Level.f_46429_
                ? FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.HELLBAIT.get()) : 0;
    }

    /**
     * Builds a fresh fish record: id, name, species profile for the medium (one of four vanilla
     * species in water), temperament and size stats, with escapes and reward tier at 0.
     */
    private static CompoundTag newRecord(ServerPlayer player, ItemStack rod, boolean lava,
                                         boolean voidFishing, boolean snowFishing) {
        CompoundTag record = new CompoundTag();
        record.m_128362_("Id", UUID.randomUUID());
        String[] names = voidFishing && player.m_217043_().m_188501_() < 0.6F ? END_NAMES : NAMES;
        record.m_128359_("Name", names[player.m_217043_().m_188503_(names.length)]);
        String profile = voidFishing
                ? VOID_SPECIES[player.m_217043_().m_188503_(VOID_SPECIES.length)]
                : snowFishing
                ? SNOW_SPECIES[player.m_217043_().m_188503_(SNOW_SPECIES.length)]
                : lava ? LAVA_SPECIES[player.m_217043_().m_188503_(LAVA_SPECIES.length)] : switch (player.m_217043_().m_188503_(4)) {
            case 0 -> "salmon";
            case 1 -> "tropical_fish";
            case 2 -> "pufferfish";
            default -> "cod";
        };

        String catchMedium = medium(lava, voidFishing, snowFishing);
        // A trophy item is picked for the medium. In water, an item from a non-minecraft namespace
        // becomes the species; in other media the species stays the regional profile and the item
        // id is kept as TrophyItem.
        ItemStack trophyItem = FishingCompat.randomLegendaryFish(player.m_217043_(), catchMedium);
        ResourceLocation registeredId = ForgeRegistries.ITEMS.getKey(trophyItem.m_41720_());
        boolean moddedFish = registeredId != null && !"minecraft".equals(registeredId.m_135827_());
        String species = !"water".equals(catchMedium) ? profile : (moddedFish ? registeredId.toString() : profile);
        record.m_128359_("Species", species);
        if (!"water".equals(catchMedium) && moddedFish) {
            record.m_128359_("TrophyItem", registeredId.toString());
        }
        // Temperament leans on the profile name, not on the modded item id.
        record.m_128405_(TEMPERAMENT, rollTemperament(player, profile));
        // Size bands come from the item's path when it names a regional profile, otherwise from
        // the profile picked above.
        String statProfile = registeredId != null && isRegionalProfile(registeredId.m_135815_())
                ? registeredId.m_135815_() : profile;
        int[] rolledStats = stats(player, statProfile);
        // Legendary bait rolls the stats a second time and lets BaitedHookEvents pick between the
        // two rolls before growth is applied.
        if (BaitedHookEvents.isLegendary(rod)) {
            rolledStats = BaitedHookEvents.preferLargerLegendary(rod, rolledStats, stats(player, statProfile));
        }
        int[] stats = BaitedHookEvents.growLegendary(rod, player.m_217043_(), rolledStats);
        stats[0] = Math.min(MAX_LEGENDARY_WEIGHT, stats[0]);
        record.m_128405_("Weight", stats[0]);
        record.m_128405_("Length", stats[1]);
        // The visual scale is derived from the final weight and length, after the cap.
        record.m_128350_(VISUAL_SCALE, LegendaryFishTrophy.visualScaleFromStats(stats[0], stats[1]));
        record.m_128405_("Escapes", 0);
        record.m_128405_("RewardTier", 0);
        record.m_128359_("Dimension", dimension(player));
        record.m_128359_("Medium", catchMedium);
        return record;
    }

    /**
     * Returns weight and length as a two-element array, each built as a species minimum plus its
     * spread times a size factor; unknown names use the default band.
     */
    private static int[] stats(ServerPlayer player, String species) {
        int minWeight;
        int spreadWeight;
        int minLength;
        int spreadLength;
        switch (species) {
            case "salmon" -> { minWeight = 120; spreadWeight = 650; minLength = 260; spreadLength = 330; }
            case "tropical_fish" -> { minWeight = 45; spreadWeight = 280; minLength = 150; spreadLength = 260; }
            case "pufferfish" -> { minWeight = 70; spreadWeight = 360; minLength = 160; spreadLength = 230; }
            case "hellfin" -> { minWeight = 180; spreadWeight = 900; minLength = 290; spreadLength = 410; }
            case "ash_cod" -> { minWeight = 160; spreadWeight = 820; minLength = 270; spreadLength = 390; }
            case "blazegill" -> { minWeight = 130; spreadWeight = 760; minLength = 250; spreadLength = 390; }
            case "slagfish" -> { minWeight = 240; spreadWeight = 1120; minLength = 280; spreadLength = 430; }
            case "netherback" -> { minWeight = 280; spreadWeight = 1280; minLength = 320; spreadLength = 470; }
            case "pigfin" -> { minWeight = 220; spreadWeight = 1060; minLength = 230; spreadLength = 350; }
            case "soulscale" -> { minWeight = 150; spreadWeight = 860; minLength = 300; spreadLength = 470; }
            case "necropike" -> { minWeight = 140; spreadWeight = 780; minLength = 380; spreadLength = 600; }
            case "witherbones" -> { minWeight = 110; spreadWeight = 690; minLength = 410; spreadLength = 650; }
            case "voidfin" -> { minWeight = 240; spreadWeight = 1600; minLength = 330; spreadLength = 720; }
            case "chorus_koi" -> { minWeight = 180; spreadWeight = 1400; minLength = 290; spreadLength = 650; }
            case "rifthunter" -> { minWeight = 300; spreadWeight = 1800; minLength = 400; spreadLength = 790; }
            case "nullfin" -> { minWeight = 160; spreadWeight = 1320; minLength = 300; spreadLength = 690; }
            case "warper" -> { minWeight = 190; spreadWeight = 1450; minLength = 310; spreadLength = 710; }
            case "starbite" -> { minWeight = 280; spreadWeight = 1720; minLength = 350; spreadLength = 760; }
            case "riftcarp" -> { minWeight = 230; spreadWeight = 1540; minLength = 320; spreadLength = 700; }
            case "aquaphage" -> { minWeight = 360; spreadWeight = 3500; minLength = 430; spreadLength = 850; }
            case "frostfin" -> { minWeight = 140; spreadWeight = 700; minLength = 250; spreadLength = 390; }
            case "whitejaw" -> { minWeight = 170; spreadWeight = 780; minLength = 270; spreadLength = 420; }
            case "fishicle" -> { minWeight = 90; spreadWeight = 590; minLength = 300; spreadLength = 500; }
            case "snowdrift" -> { minWeight = 190; spreadWeight = 850; minLength = 270; spreadLength = 440; }
            case "slushwing" -> { minWeight = 100; spreadWeight = 640; minLength = 250; spreadLength = 410; }
            case "fishalis" -> { minWeight = 120; spreadWeight = 690; minLength = 260; spreadLength = 430; }
            case "yellow_snowfish" -> { minWeight = 80; spreadWeight = 520; minLength = 220; spreadLength = 350; }
            default -> { minWeight = 100; spreadWeight = 540; minLength = 230; spreadLength = 300; }
        }

        // Rarer rolls reach larger body sizes; each giant band is less likely than the one below it.
        float freakRoll = player.m_217043_().m_188501_();
        // With 84% chance, body is the mean of two uniform floats, peaking at 0.5. The other 16%
        // land in giant bands from 1.05 upward, up to 9.0..10.5 for the rarest 0.03%.
        float body;
        if (freakRoll < 0.0003F) {
            body = 9.0F + player.m_217043_().m_188501_() * 1.5F;
        } else if (freakRoll < 0.0010F) {
            body = 7.5F + player.m_217043_().m_188501_() * 1.5F;
        } else if (freakRoll < 0.0025F) {
            body = 6.0F + player.m_217043_().m_188501_() * 1.5F;
        } else if (freakRoll < 0.0055F) {
            body = 4.75F + player.m_217043_().m_188501_() * 1.25F;
        } else if (freakRoll < 0.0120F) {
            body = 4.0F + player.m_217043_().m_188501_() * 0.75F;
        } else if (freakRoll < 0.0220F) {
            body = 3.25F + player.m_217043_().m_188501_() * 0.75F;
        } else if (freakRoll < 0.0380F) {
            body = 2.55F + player.m_217043_().m_188501_() * 0.70F;
        } else if (freakRoll < 0.0500F) {
            body = 2.05F + player.m_217043_().m_188501_() * 0.50F;
        } else if (freakRoll < 0.0900F) {
            body = 1.55F + player.m_217043_().m_188501_() * 0.50F;
        } else if (freakRoll < 0.1600F) {
            body = 1.05F + player.m_217043_().m_188501_() * 0.50F;
        } else {
            body = (player.m_217043_().m_188501_() + player.m_217043_().m_188501_()) * 0.5F;
        }
        // Length follows body almost linearly, up to 9.25; weight follows body to the power 1.28,
        // up to 17. A salmon with body 0.5 and both noise rolls at 0.5 gets length 260 + 165 = 425
        // and weight 120 + 277 = 397.
        float lengthFactor = Mth.m_14036_(body * 0.86F + player.m_217043_().m_188501_() * 0.14F, 0.0F, 9.25F);
        float weightFactor = Mth.m_14036_((float) Math.pow(body, 1.28D) * 0.84F + player.m_217043_().m_188501_() * 0.16F, 0.0F, 17.0F);
        int length = minLength + Math.round(spreadLength * lengthFactor);
        int weight = minWeight + Math.round(spreadWeight * weightFactor);
        return new int[]{weight, length};
    }

    /**
     * Must list exactly the names in the three regional arrays; newRecord uses it to tell a
     * regional item path apart from any other.
     */
    private static boolean isRegionalProfile(String species) {
        return switch (species) {
            case "hellfin", "ash_cod", "blazegill", "slagfish", "netherback", "pigfin",
                    "soulscale", "necropike", "witherbones",
                    "voidfin", "chorus_koi", "rifthunter", "nullfin", "warper", "starbite", "riftcarp", "aquaphage",
                    "frostfin", "whitejaw", "fishicle", "snowdrift", "slushwing", "fishalis", "yellow_snowfish" -> true;
            default -> false;
        };
    }

    /**
     * For lava, void and snow records, keeps the species on a regional profile. A modded id moves
     * to TrophyItem and gets a random profile; vanilla fish names are replaced; a bare regional
     * name like "hellfin" parses as minecraft:hellfin, is not one of the four, and stays as it is.
     */
    private static void normalizeRegionalSpecies(CompoundTag record, ServerPlayer player) {
        String medium = recordMedium(record);
        if ("water".equals(medium)) {
            return;
        }
        String raw = record.m_128461_("Species");
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        // A species that does not parse as an id is treated as vanilla, with the raw string as its
        // path.
        String path = id == null ? raw : id.m_135815_();
        boolean vanilla = id == null || "minecraft".equals(id.m_135827_());
        String[] profiles = "lava".equals(medium) ? LAVA_SPECIES : "void".equals(medium) ? VOID_SPECIES : SNOW_SPECIES;
        if (!vanilla) {
            record.m_128359_("TrophyItem", raw);
            record.m_128359_("Species", profiles[player.m_217043_().m_188503_(profiles.length)]);
            return;
        }
        if (vanilla && ("cod".equals(path) || "salmon".equals(path) || "tropical_fish".equals(path) || "pufferfish".equals(path))) {
            record.m_128359_("Species", profiles[player.m_217043_().m_188503_(profiles.length)]);
        }
    }

    /**
     * Returns a copy of the lost fish for the player's current dimension and the given medium, or
     * an empty tag when there is none, so callers can edit the result without touching stored
     * data.
     */
    private static CompoundTag lostRecord(ServerPlayer player, boolean lava,
                                          boolean voidFishing, boolean snowFishing) {
        CompoundTag root = player.getPersistentData().m_128469_(LOST_ROOT);
        String medium = medium(lava, voidFishing, snowFishing);
        String key = lostKey(dimension(player), medium);
        if (root.m_128441_(key)) {
            return root.m_128469_(key).m_6426_();
        }

        // Older saves keyed the lost record by dimension only. Move it to the
        // per-medium key, but only when its medium matches this line.
        String legacyKey = dimension(player);
        if (root.m_128441_(legacyKey)) {
            CompoundTag legacy = root.m_128469_(legacyKey).m_6426_();
            String legacyMedium = recordMedium(legacy);
            if (medium.equals(legacyMedium)) {
                // The inferred medium is written out so the moved record no longer depends on
                // species lookup.
                legacy.m_128359_("Medium", legacyMedium);
                root.m_128473_(legacyKey);
                root.m_128365_(key, legacy.m_6426_());
                player.getPersistentData().m_128365_(LOST_ROOT, root);
                return legacy;
            }
        }
        return new CompoundTag();
    }

    /**
     * Files the record under the dimension where it was hooked when that is stored, falling back
     * to the current dimension, and writes both fields back into it; an escape overwrites any
     * earlier record at that key.
     */
    private static void saveLostRecord(ServerPlayer player, CompoundTag record) {
        CompoundTag root = player.getPersistentData().m_128469_(LOST_ROOT);
        String dimension = record.m_128441_("Dimension") && !record.m_128461_("Dimension").isBlank()
                ? record.m_128461_("Dimension") : dimension(player);
        String medium = recordMedium(record);
        record.m_128359_("Dimension", dimension);
        record.m_128359_("Medium", medium);
        root.m_128365_(lostKey(dimension, medium), record.m_6426_());
        player.getPersistentData().m_128365_(LOST_ROOT, root);
    }

    /**
     * An empty record only clears the player's active copy; otherwise the fight counts as one more
     * escape, exactly as in escape, but without messages or hook effects.
     */
    private static void storeInterruptedFight(ServerPlayer player, CompoundTag record) {
        if (record.m_128456_()) {
            clearActiveRecord(player);
            return;
        }
        // Death or disconnect counts as losing the line.
        record.m_128405_("Escapes", record.m_128451_("Escapes") + 1);
        record.m_128405_("RewardTier", Math.min(5, record.m_128451_("RewardTier") + 1));
        saveLostRecord(player, record);
        clearActiveRecord(player);
    }

    /**
     * Removing the active copy stops clone, logout and login from charging another escape for the
     * same fight.
     */
    private static void clearActiveRecord(ServerPlayer player) {
        player.getPersistentData().m_128473_(ACTIVE_PLAYER_RECORD);
    }

    /**
     * Removes the record's per-medium entry and also an older dimension-only entry when that one
     * has the same medium.
     */
    private static void clearLostRecord(ServerPlayer player, CompoundTag record) {
        CompoundTag root = player.getPersistentData().m_128469_(LOST_ROOT);
        String dimension = record.m_128441_("Dimension") && !record.m_128461_("Dimension").isBlank()
                ? record.m_128461_("Dimension") : dimension(player);
        String medium = recordMedium(record);
        root.m_128473_(lostKey(dimension, medium));
        if (root.m_128441_(dimension) && medium.equals(recordMedium(root.m_128469_(dimension)))) {
            root.m_128473_(dimension);
        }
        player.getPersistentData().m_128365_(LOST_ROOT, root);
    }

    /**
     * If more than one flag is set, void wins over snow, snow over lava, and water is the
     * fallback.
     */
    private static String medium(boolean lava, boolean voidFishing, boolean snowFishing) {
        return voidFishing ? "void" : snowFishing ? "snow" : lava ? "lava" : "water";
    }

    /**
     * Falls back to LegendaryFishTrophy's species mapping when Medium is missing or blank, which
     * older records rely on.
     */
    private static String recordMedium(CompoundTag record) {
        if (record.m_128441_("Medium") && !record.m_128461_("Medium").isBlank()) {
            return record.m_128461_("Medium");
        }
        // Records without a stored medium infer it from their species.
        return LegendaryFishTrophy.mediumForSpecies(record.m_128461_("Species"));
    }

    /**
     * Produces keys such as "minecraft:overworld|water".
     */
    private static String lostKey(String dimension, String medium) {
        return dimension + '|' + medium;
    }

    /**
     * Returns the id of the dimension the player is currently in.
     */
    private static String dimension(ServerPlayer player) {
        return player.m_284548_().m_46472_().m_135782_().toString();
    }


    /**
     * Void and lava catches are handed to the matching helpers. Water catches spawn at the hook,
     * can be picked up at once, and are flung toward a point one block above the player at speed
     * 0.55 plus 0.16 upward; when the two points almost coincide, the short raw offset is used.
     */
    private static void launch(ServerLevel level, FishingHook hook, ServerPlayer player, ItemStack stack, int swift) {
        if (hook.getPersistentData().m_128471_(VOID)) {
            VoidFishingEvents.launchReturningCatch(level, hook.m_20182_(), player, stack, swift);
            return;
        }
        if (hook.getPersistentData().m_128471_(LAVA)) {
            TrawlerEvents.launchProtectedCatch(level, hook.m_20182_(), player, stack, swift);
            return;
        }
        ItemEntity item = new ItemEntity(level, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), stack);
        Vec3 pull = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(hook.m_20182_());
        if (pull.m_82556_() > 1.0E-3D) {
            pull = pull.m_82541_().m_82490_(0.55D).m_82520_(0.0D, 0.16D, 0.0D);
        }
        item.m_32010_(0);
        item.m_20256_(pull);
        level.m_7967_(item);
    }

    private static void cancel(PlayerInteractEvent.RightClickItem event) {
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }


    /**
     * Picks the HUD status: 2 during a run, 3 in the perfect window, 6 when control sits at its
     * cap or the next run is within 18 + 5 × Angler's Eye ticks, else 1. Landing sends 4 and
     * escape sends 5 from syncResult.
     */
    private static int currentStatus(CompoundTag data, long now, int eye) {
        if (now < data.m_128454_(RUN_UNTIL)) {
            return 2;
        }
        if (now <= data.m_128454_(PERFECT_UNTIL) && data.m_128454_(RUN_STARTED) > 0L) {
            return 3;
        }

        int required = requiredRuns(data.m_128469_(RECORD));
        int completed = data.m_128451_(RUN_COUNT);
        float controlCap = completed >= required ? 100.0F : 58.0F + 42.0F * completed / required;
        if (completed < required && data.m_128457_(CONTROL) >= controlCap - 0.01F) {
            return 6;
        }
        if (completed < required && data.m_128454_(NEXT_RUN) - now <= 18L + eye * 5L) {
            return 6;
        }
        return 1;
    }

    /**
     * Yields 0..1, e.g. 2 of 5 runs gives 0.4; a non-positive requirement counts as fully tired.
     */
    private static float fatigueFor(int completedRuns, int requiredRuns) {
        if (requiredRuns <= 0) {
            return 1.0F;
        }
        return Mth.m_14036_((float) completedRuns / requiredRuns, 0.0F, 1.0F);
    }

    /**
     * Strikes allowed before the fish escapes: 1 for scale under 4.5 and 0 otherwise, plus
     * Sureline's level, plus 1 at Angler's Eye 2 or more and 1 at Big Bobber 4 or more; scale 3
     * with Sureline 1 and Eye 2 allows 3.
     */
    private static int allowedStrikes(ItemStack rod, CompoundTag record) {
        int sureline = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.SURELINE.get());
        int eye = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.ANGLERS_EYE.get());
        int bigBobber = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.BIG_BOBBER.get());
        int baseAllowance = visualScale(record) >= 4.5F ? 0 : 1;
        return baseAllowance + sureline + (eye >= 2 ? 1 : 0) + (bigBobber >= 4 ? 1 : 0);
    }

    /**
     * Sends the live fight values to the player; nothing is sent without a record. Medium codes
     * are 0 water, 1 lava, 2 void and 3 snow, and remaining time is ticks to the deadline, never
     * negative.
     */
    private static void syncHud(ServerPlayer player, ItemStack rod, FishingHook hook, int status) {
        CompoundTag data = hook.getPersistentData();
        CompoundTag record = data.m_128469_(RECORD);
        if (record.m_128456_()) {
            return;
        }
        int medium = data.m_128471_(VOID) ? 2
                : data.m_128471_(SNOW) ? 3
                : data.m_128471_(LAVA) ? 1 : 0;
        int remaining = (int) Math.max(0L, data.m_128454_(DEADLINE) - player.m_284548_().m_46467_());
        ModNetwork.sendLegendaryFight(player, new LegendaryFightPacket(
                hook.m_19879_(), status, medium,
                data.m_128457_(CONTROL), data.m_128457_(TENSION),
                data.m_128451_(STRIKES), allowedStrikes(rod, record), remaining,
                data.m_128451_(RUN_COUNT), requiredRuns(record),
                visualScale(record), record.m_128461_("Name"), record.m_128461_("Species"),
                record.m_128451_("Weight"), record.m_128451_("Length"), record.m_128451_("Escapes")));
    }

    /**
     * Final packet for landing (status 4, control 100) or escape (status 5, control 0), with run
     * progress shown as complete and strikes and time zeroed.
     */
    private static void syncResult(ServerPlayer player, FishingHook hook, CompoundTag record, int status) {
        int medium = hook.getPersistentData().m_128471_(VOID) ? 2
                : hook.getPersistentData().m_128471_(SNOW) ? 3
                : hook.getPersistentData().m_128471_(LAVA) ? 1 : 0;
        ModNetwork.sendLegendaryFight(player, new LegendaryFightPacket(
                hook.m_19879_(), status, medium, status == 4 ? 100.0F : 0.0F, 0.0F, 0, 0, 0,
                requiredRuns(record), requiredRuns(record), visualScale(record),
                record.m_128461_("Name"), record.m_128461_("Species"),
                record.m_128451_("Weight"), record.m_128451_("Length"), record.m_128451_("Escapes")));
    }


    /**
     * Recomputes the scale from weight and length and rewrites it only when missing or off by more
     * than 0.001, so a record's scale always follows its stats.
     */
    private static void ensureVisualScale(CompoundTag record) {
        float scale = LegendaryFishTrophy.visualScaleFromStats(record.m_128451_("Weight"), record.m_128451_("Length"));
        if (!record.m_128441_(VISUAL_SCALE) || Math.abs(record.m_128457_(VISUAL_SCALE) - scale) > 0.001F) {
            record.m_128350_(VISUAL_SCALE, scale);
        }
    }

    /**
     * Every reader goes through here, so the scale is refreshed first and then clamped to
     * 0.90..40.
     */
    private static float visualScale(CompoundTag record) {
        ensureVisualScale(record);
        return Mth.m_14036_(record.m_128457_(VISUAL_SCALE), 0.90F, 40.0F);
    }

    /**
     * Power combines size, a giant bonus above scale 3.05, a further bonus above 14.5 and up to
     * 0.22 for escapes, clamped to 0..1.40. Scale 3 gives about 0.76, and with 2 escapes 0.83;
     * scale 20 gives 0.78 + 0.144 + 0.044 ≈ 0.97.
     */
    private static float fishPower(CompoundTag record) {
        float scale = visualScale(record);
        float scalePower = Mth.m_14036_((scale - 0.90F) / 2.15F, 0.0F, 1.0F);
        float giantBonus = Mth.m_14036_((scale - 3.05F) * 0.0085F, 0.0F, 0.18F);
        float impossibleBonus = Mth.m_14036_((scale - 14.5F) * 0.0080F, 0.0F, 0.20F);
        float escapePower = Math.min(0.22F, record.m_128451_("Escapes") * 0.035F);
        return Mth.m_14036_(scalePower * 0.78F + giantBonus + impossibleBonus + escapePower, 0.0F, 1.40F);
    }

    /**
     * Runs needed before the fish can be landed, from 2 for small fish to 8 at scale 35 and above;
     * scale 5 needs 5.
     */
    private static int requiredRuns(CompoundTag record) {
        float scale = visualScale(record);
        if (scale >= 35.0F) {
            return 8;
        }
        if (scale >= 23.5F) {
            return 7;
        }
        if (scale >= 8.2F) {
            return 6;
        }
        if (scale >= 4.5F) {
            return 5;
        }
        if (scale >= 1.65F) {
            return 3;
        }
        return 2;
    }

    /**
     * A stored temperament is clamped into range. Otherwise a hash of name plus species, taken mod
     * 10, gives the same answer every time: 40% steady, 20% frantic, 20% lumbering, 10% erratic,
     * 10% feinting.
     */
    private static int temperament(CompoundTag record) {
        if (record.m_128441_(TEMPERAMENT)) {
            return Mth.m_14045_(record.m_128451_(TEMPERAMENT), STEADY, FEINTING);
        }

        // Records without a stored temperament get a stable roll derived from
        // their name and species.
        int roll = Math.floorMod((record.m_128461_("Name") + record.m_128461_("Species")).hashCode(), 10);
        return roll < 4 ? STEADY
                : roll < 6 ? FRANTIC
                : roll < 8 ? LUMBERING
                : roll == 8 ? ERRATIC : FEINTING;
    }

    /**
     * One roll decides everything: leaning species take their lean below 0.48, and higher rolls
     * fall through to the general bands. A pufferfish is therefore frantic 58% of the time, 48%
     * from the lean plus 0.48..0.58 from the bands.
     */
    private static int rollTemperament(ServerPlayer player, String species) {
        String path = species == null ? "" : species;
        float roll = player.m_217043_().m_188501_();

        // Some species lean towards a temperament; the rest is left to chance.
        if (("pufferfish".equals(path) || "blazegill".equals(path)
                || "warper".equals(path) || "slushwing".equals(path)) && roll < 0.48F) {
            return FRANTIC;
        }
        if (("slagfish".equals(path) || "netherback".equals(path)
                || "aquaphage".equals(path) || "whitejaw".equals(path)) && roll < 0.48F) {
            return LUMBERING;
        }

        return roll < 0.38F ? STEADY
                : roll < 0.58F ? FRANTIC
                : roll < 0.77F ? LUMBERING
                : roll < 0.90F ? ERRATIC : FEINTING;
    }

    /**
     * Feinting fish alternate short and long runs: runs started after an even count, such as the
     * first and third, use 0.64, and the others 1.20. Erratic fish pick anywhere from 0.58 to 1.46
     * each run.
     */
    private static float runDurationMultiplier(CompoundTag record, int completedRuns, ServerLevel level) {
        return switch (temperament(record)) {
            case FRANTIC -> 0.68F;
            case LUMBERING -> 1.32F;
            case ERRATIC -> 0.58F + level.f_46441_.m_188501_() * 0.88F;
            case FEINTING -> (completedRuns & 1) == 0 ? 0.64F : 1.20F;
            default -> 1.0F;
        };
    }

    /**
     * Pause ranges in ticks (random bounds are exclusive): frantic 11..23, lumbering 54..78,
     * erratic 10..66, feinting 12..21 after odd runs and 46..63 after even ones, steady 34..49.
     */
    private static int recoveryTicks(CompoundTag record, int runNumber, ServerLevel level) {
        return switch (temperament(record)) {
            case FRANTIC -> 11 + level.f_46441_.m_188503_(13);
            case LUMBERING -> 54 + level.f_46441_.m_188503_(25);
            case ERRATIC -> 10 + level.f_46441_.m_188503_(57);
            case FEINTING -> (runNumber & 1) == 1
                    ? 12 + level.f_46441_.m_188503_(10)
                    : 46 + level.f_46441_.m_188503_(18);
            default -> 34 + level.f_46441_.m_188503_(16);
        };
    }

    /**
     * Extra wait after the opening window before the first run: frantic 5..11, lumbering 28..45,
     * erratic 5..35, feinting 7..13, steady 12..29 ticks.
     */
    private static int openingRunDelay(CompoundTag record, ServerLevel level) {
        return switch (temperament(record)) {
            case FRANTIC -> 5 + level.f_46441_.m_188503_(7);
            case LUMBERING -> 28 + level.f_46441_.m_188503_(18);
            case ERRATIC -> 5 + level.f_46441_.m_188503_(31);
            case FEINTING -> 7 + level.f_46441_.m_188503_(7);
            default -> 12 + level.f_46441_.m_188503_(18);
        };
    }

    private static String temperamentHint(CompoundTag record) {
        return switch (temperament(record)) {
            case FRANTIC -> "The line jitters. This one changes its mind quickly.";
            case LUMBERING -> "Something heavy circles below, gathering strength between pulls.";
            case ERRATIC -> "No rhythm answers from beneath the surface.";
            case FEINTING -> "It tests the line, retreats, then tests it again.";
            default -> "A measured weight settles against the line.";
        };
    }

    /**
     * Void fights never fail this test. Snow fights need powder snow in the hook's block or one of
     * the two blocks below it, and water and lava need the matching fluid tag in one of those same
     * three blocks.
     */
    private static boolean isStillInFishingMedium(ServerLevel level, FishingHook hook, boolean lava,
                                                  boolean voidFishing, boolean snowFishing) {
        if (voidFishing) {
            return true;
        }
        BlockPos pos = hook.m_20183_();
        if (snowFishing) {
            return level.m_8055_(pos).m_60713_(Blocks.f_152499_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_152499_)
                    || level.m_8055_(pos.m_6625_(2)).m_60713_(Blocks.f_152499_);
        }
        for (int down = 0; down <= 2; down++) {
            BlockPos sample = pos.m_6625_(down);
            if (lava ? level.m_6425_(sample).m_205070_(FluidTags.f_13132_)
                    : level.m_6425_(sample).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts contiguous water blocks downward from the hook's block, stopping at 32; a hook whose
     * own block is not water gives 0.
     */
    private static int waterDepth(ServerLevel level, BlockPos pos) {
        int depth = 0;
        BlockPos cursor = pos;
        while (depth < 32 && level.m_6425_(cursor).m_205070_(FluidTags.f_13131_)) {
            depth++;
            cursor = cursor.m_7495_();
        }
        return depth;
    }

    /**
     * Each helper overwrites the hook's motion and flags it as changed, so the new velocity takes
     * effect and reaches clients.
     */
    private static final class Vec3Helper {
        private static void tugAway(ServerPlayer player, FishingHook hook, double strength) {
            // Pushes the hook away from a point 0.65 above the player's feet, adds a random
            // sideways jitter of up to ±0.06 and a slight sink of 0.025; nothing happens when hook
            // and point almost coincide.
            Vec3 away = hook.m_20182_().m_82546_(player.m_20182_().m_82520_(0.0D, 0.65D, 0.0D));
            if (away.m_82556_() < 1.0E-3D) {
                return;
            }
            Vec3 sideways = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82541_().m_82490_((player.m_217043_().m_188500_() - 0.5D) * 0.12D);
            hook.m_20256_(away.m_82541_().m_82490_(strength).m_82549_(sideways).m_82520_(0.0D, -0.025D, 0.0D));
            hook.f_19812_ = true;
        }

        /**
         * Keeps only 18% of the current velocity, stopping the hook's drift once a run ends.
         */
        private static void brake(FishingHook hook) {
            hook.m_20256_(hook.m_20184_().m_82490_(0.18D));
            hook.f_19812_ = true;
        }

        private static void reelToward(ServerPlayer player, FishingHook hook, double strength) {
            Vec3 toward = player.m_20182_().m_82520_(0.0D, 0.65D, 0.0D).m_82546_(hook.m_20182_());
            // Stops pulling within 3 blocks (9 squared), so reeling never drags the hook into the
            // player.
            if (toward.m_82556_() <= 9.0D) {
                return;
            }
            hook.m_20256_(toward.m_82541_().m_82490_(strength).m_82520_(0.0D, 0.035D, 0.0D));
            hook.f_19812_ = true;
        }
    }
}
