/*
 * Decides whether a fishing catch also yields a crate item, picks the crate's tier and family, and
 * opens crates when a player right-clicks a block while holding one. rollCrate and rollVoidCrate
 * each compute a capped drop chance and, on success, pass their inputs to finishRolledCrate.
 * finishRolledCrate rolls a base tier, runs a shrinking upgrade loop and applies pity counters
 * kept per player in persistent data, then writes the updated counters back. createCrate stores
 * tier and family in the stack's tag. crackPlacedCrate reads them back through tier and family and
 * spawns loot from rewards, which picks the reward table for that family.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishingCrateSystem {

    /**
     * Tag keys on the crate stack. tier and family read these same keys back, so renaming one
     * orphans crates that already exist.
     */
    public static final String CRATE_TIER = "enchantaporeum:fishing_crate_tier";
    public static final String CRATE_FAMILY = "enchantaporeum:fishing_crate_family";
    public static final String FAMILY_NORMAL = "normal";
    public static final String FAMILY_HELLISH = "hellish";
    public static final String FAMILY_ASTRAL = "astral";
    /**
     * Tier ids are ordered from lowest to highest, and the code relies on that order in
     * comparisons such as tier >= EMERALD and tier < NETHERITE, and when clamping to
     * COPPER..NETHERITE.
     */
    public static final int COPPER = 0;
    public static final int IRON = 1;
    public static final int GOLD = 2;
    public static final int EMERALD = 3;
    public static final int DIAMOND = 4;
    public static final int NETHERITE = 5;

    /**
     * Keys inside the per-player pity compound. The dry counters count crates in a row that stayed
     * below a tier, and fortune points build up on low tiers to raise later upgrade odds.
     */
    private static final String PITY_ROOT = "enchantaporeum:fishing_crate_pity";
    private static final String PITY_FORTUNE = "fortune_points";
    private static final String PITY_EMERALD_DRY = "emerald_dry";
    private static final String PITY_DIAMOND_DRY = "diamond_dry";
    private static final String PITY_NETHERITE_DRY = "netherite_dry";
    /**
     * Emerald and diamond pity force the tier once their dry count reaches these values. Netherite
     * pity only starts a growing extra roll at its threshold.
     */
    private static final int EMERALD_HARD_PITY = 12;
    private static final int DIAMOND_HARD_PITY = 30;
    private static final int NETHERITE_SOFT_PITY = 80;

    private FishingCrateSystem() {
    }

    /**
     * Returns ItemStack.f_41583_ instead of a crate when the rod has no crate-fishing level or
     * when the chance roll fails. Otherwise it hands off to finishRolledCrate with voidFishing
     * false.
     */
    public static ItemStack rollCrate(
        ServerPlayer player,
        ItemStack stack,
        FishingHook hook,
        int waterDepth,
        int trawler,
        int biggerFishStreak,
        boolean lava
    ) {
        int crateLevel = level(stack, ModEnchantments.CRATE_FISHING.get());
        if (crateLevel <= 0) return ItemStack.f_41583_;

        int luck = level(stack, Enchantments.f_44953_)
            + FishingWeatherBiomeEvents.stormLuckBonus(player, stack, hook.m_20183_())
            + BaitedHookEvents.luckBoost(stack);
        int deepcast = level(stack, ModEnchantments.DEEPCAST.get());
        // Hellbait only counts while the player's level key equals Level.f_46429_, so outside that
        // dimension it is 0. This also keeps the hellish family and its upgrade bonus out of reach
        // there.
        int hellbait = player.m_284548_().m_46472_() == Level.f_46429_ ? level(stack, ModEnchantments.HELLBAIT.get()) : 0;
        // Example: crate level 2, luck 1 and trawler 0 give 0.025 + 0.07 + 0.008 = 0.103.
        float chance = 0.025f + crateLevel * 0.035f + luck * 0.008f + trawler * 0.012f;
        if (waterDepth >= 8) chance += deepcast * 0.012f;
        // The streak bonus stops at 0.05, which a streak of 13 already reaches (13 * 0.004 =
        // 0.052).
        chance += Math.min(0.05f, biggerFishStreak * 0.004f);
        if (lava) {
            // Continuing the example with lava, hellbait 1 and the Level.f_46429_ dimension adds
            // 0.025 + 0.03 + (0.075 + 0.05 + 0.035) = 0.215, for a total of 0.318. That is still
            // below the 0.48 cap applied at the roll.
            chance += 0.025f + trawler * 0.012f;
            boolean nether = player.m_284548_().m_46472_() == Level.f_46429_;
            if (nether) chance += 0.03f;
            if (hellbait > 0) {
                chance += 0.075f + crateLevel * 0.025f + (nether ? 0.035f : 0f);
            }
        }

        if (player.m_217043_().m_188501_() >= Math.min(0.48f, chance)) {
            return ItemStack.f_41583_;
        }

        // A crate is hellish only when both lava and hellbait apply. Lava without hellbait still
        // gives a normal crate, although the lava bonuses above still raise its chance.
        String family = lava && hellbait > 0 ? FAMILY_HELLISH : FAMILY_NORMAL;
        return finishRolledCrate(
            player,
            crateLevel,
            luck,
            trawler,
            waterDepth,
            deepcast,
            biggerFishStreak,
            lava,
            false,
            hellbait,
            family
        );
    }

    /**
     * A crate can only drop here if the rod has a crate-fishing level and there is also an astral
     * cast: voidbait on the rod, or both trawler and starwake levels on the player's boat.
     */
    public static ItemStack rollVoidCrate(
        ServerPlayer player,
        ItemStack stack,
        FishingHook hook,
        int biggerFishStreak
    ) {
        int crateLevel = level(stack, ModEnchantments.CRATE_FISHING.get());
        int voidbaitLevel = level(stack, ModEnchantments.VOIDBAIT.get());
        int trawlerLevel = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.TRAWLER.get());
        int starwakeLevel = FishingEnchantmentEvents.boatLevel(player, ModEnchantments.STARWAKE.get());
        boolean voidTrawler = trawlerLevel > 0 && starwakeLevel > 0;
        boolean astralCast = voidbaitLevel > 0 || voidTrawler;
        if (crateLevel <= 0 || !astralCast) return ItemStack.f_41583_;

        int luck = level(stack, Enchantments.f_44953_)
            + FishingWeatherBiomeEvents.stormLuckBonus(player, stack, hook.m_20183_())
            + BaitedHookEvents.luckBoost(stack);
        // Example: crate level 1 with no luck, no streak and no boat pair gives 0.195 + 0.06 =
        // 0.255. The roll caps the chance at 0.56.
        float chance = 0.195f + crateLevel * 0.060f + luck * 0.010f + Math.min(0.06f, biggerFishStreak * 0.005f)
            + (voidTrawler ? 0.025f + trawlerLevel * 0.008f : 0f);

        if (player.m_217043_().m_188501_() >= Math.min(0.56f, chance)) {
            return ItemStack.f_41583_;
        }

        // A trawler-plus-starwake cast without voidbait yields a normal-family crate, but it still
        // goes through the void upgrade path.
        String family = voidbaitLevel > 0 ? FAMILY_ASTRAL : FAMILY_NORMAL;
        // Depth, deepcast, lava and hellbait are zeroed so that only the void bonus and the 0.68
        // upgrade cap apply. Trawler is only passed on when the boat pair is present.
        return finishRolledCrate(player, crateLevel, luck, voidTrawler ? trawlerLevel : 0, 0, 0, biggerFishStreak, false, true, 0, family);
    }

    private static ItemStack finishRolledCrate(
        ServerPlayer player,
        int crateLevel,
        int luck,
        int trawler,
        int waterDepth,
        int deepcast,
        int biggerFishStreak,
        boolean lava,
        boolean voidFishing,
        int hellbait,
        String family
    ) {
        // The counters are read before this crate's tier is known and are clamped to be
        // non-negative. A missing key reads as 0.
        CompoundTag pity = pityTag(player);
        int fortune = Math.max(0, pity.m_128451_(PITY_FORTUNE));
        int emeraldDry = Math.max(0, pity.m_128451_(PITY_EMERALD_DRY));
        int diamondDry = Math.max(0, pity.m_128451_(PITY_DIAMOND_DRY));
        int netheriteDry = Math.max(0, pity.m_128451_(PITY_NETHERITE_DRY));

        int tier = baseTier(player.m_217043_());
        // Example: crate level 3 with no other bonuses gives 0.105. Twenty fortune points add
        // 0.10, which makes 0.205. Fortune stops adding after 48 points because of the 0.24 limit.
        float upgradeChance = 0.035f * crateLevel
            + 0.025f * luck
            + 0.020f * trawler
            + (waterDepth >= 8 ? 0.025f * deepcast : 0f)
            + Math.min(0.08f, biggerFishStreak * 0.006f);
        upgradeChance += Math.min(0.24f, fortune * 0.005f);

        if (lava && hellbait > 0) {
            upgradeChance += 0.16f + 0.04f * crateLevel;
            if (player.m_284548_().m_46472_() == Level.f_46429_) upgradeChance += 0.06f;
        }
        if (voidFishing) {
            upgradeChance += 0.24f + 0.055f * crateLevel;
        }

        // Each successful upgrade roll raises the tier and makes the next one less likely.
        while (tier < NETHERITE && player.m_217043_().m_188501_() < Math.min(voidFishing ? 0.68f : 0.62f, upgradeChance)) {
            tier++;
            upgradeChance *= 0.47f;
        }

        // The fired flags are taken before the tier is forced, so they are only true when pity
        // actually raised the tier above what the rolls gave.
        boolean firedEmeraldPity = emeraldDry >= EMERALD_HARD_PITY && tier < EMERALD;
        boolean firedDiamondPity = diamondDry >= DIAMOND_HARD_PITY && tier < DIAMOND;
        if (emeraldDry >= EMERALD_HARD_PITY) tier = Math.max(tier, EMERALD);
        if (diamondDry >= DIAMOND_HARD_PITY) tier = Math.max(tier, DIAMOND);
        boolean firedNetheritePity = false;
        if (tier < NETHERITE && netheriteDry >= NETHERITE_SOFT_PITY) {
            // The chance grows by 0.02 for each crate past the threshold: a dry count of 80 gives
            // 0.02, 90 gives 0.22, and 129 or more gives 1.0.
            float netheriteChance = Math.min(1.0f, 0.02f * (netheriteDry - NETHERITE_SOFT_PITY + 1));
            if (player.m_217043_().m_188501_() < netheriteChance) {
                tier = NETHERITE;
                firedNetheritePity = true;
            }
        }
        // The counters must be updated with the final tier, after all pity has been applied, so
        // that a forced emerald or diamond also resets its own dry count.
        updatePityAfterCrate(player, pity, tier);
        // Besides any pity firing, players with 18 or more fortune points have an 18% chance to
        // get the same gray italic hint.
        if (firedNetheritePity || firedDiamondPity || firedEmeraldPity || (fortune >= 18 && player.m_217043_().m_188501_() < 0.18f)) {
            player.m_5661_(
                Component.m_237113_("The line feels unusually heavy...")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                true
            );
        }
        return createCrate(tier, family);
    }

    // Pity counters are kept in the PlayerPersisted compound of the player's persistent data.
    private static CompoundTag pityTag(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        CompoundTag forge = persistent.m_128425_("PlayerPersisted", 10)
            ? persistent.m_128469_("PlayerPersisted")
            : new CompoundTag();
        CompoundTag pity = forge.m_128425_(PITY_ROOT, 10)
            ? forge.m_128469_(PITY_ROOT)
            : new CompoundTag();
        forge.m_128365_(PITY_ROOT, pity);
        persistent.m_128365_("PlayerPersisted", forge);
        return pity;
    }

    private static void updatePityAfterCrate(ServerPlayer player, CompoundTag pity, int tier) {
        int fortune = Math.max(0, pity.m_128451_(PITY_FORTUNE));
        // Low tiers build up fortune and high tiers spend it. Example: 20 points become 23 after a
        // copper crate, 21 after gold, 10 after emerald, 3 after diamond (floor of 3.0) and 0
        // after netherite.
        if (tier <= IRON) {
            fortune = Math.min(48, fortune + 3);
        } else if (tier == GOLD) {
            fortune = Math.min(48, fortune + 1);
        } else if (tier == EMERALD) {
            fortune /= 2;
        } else if (tier == DIAMOND) {
            fortune = (int) Math.floor(fortune * 0.15d);
        } else {
            fortune = 0;
        }

        // Each dry counter resets to 0 when the tier reaches its level, or otherwise goes up by
        // one and stops at 1,000,000. A netherite crate resets all three counters, while a gold
        // crate resets none.
        int emeraldDry = tier >= EMERALD ? 0 : Math.min(1_000_000, pity.m_128451_(PITY_EMERALD_DRY) + 1);
        int diamondDry = tier >= DIAMOND ? 0 : Math.min(1_000_000, pity.m_128451_(PITY_DIAMOND_DRY) + 1);
        int netheriteDry = tier >= NETHERITE ? 0 : Math.min(1_000_000, pity.m_128451_(PITY_NETHERITE_DRY) + 1);
        pity.m_128405_(PITY_FORTUNE, fortune);
        pity.m_128405_(PITY_EMERALD_DRY, emeraldDry);
        pity.m_128405_(PITY_DIAMOND_DRY, diamondDry);
        pity.m_128405_(PITY_NETHERITE_DRY, netheriteDry);

        // Puts the compound back under PITY_ROOT inside PlayerPersisted. If pityTag's compound has
        // since been replaced, the new counters still end up stored.
        CompoundTag persistent = player.getPersistentData();
        CompoundTag forge = persistent.m_128425_("PlayerPersisted", 10)
            ? persistent.m_128469_("PlayerPersisted")
            : new CompoundTag();
        forge.m_128365_(PITY_ROOT, pity);
        persistent.m_128365_("PlayerPersisted", forge);
    }

    public static ItemStack createCrate(int tier) {
        return createCrate(tier, FAMILY_NORMAL);
    }

    public static ItemStack createCrate(int tier, String family) {
        // Out-of-range input is clamped and unknown families become normal. For example,
        // createCrate(9, "x") gives a normal "Netherite Fishing Crate" in the netherite color.
        tier = Math.max(COPPER, Math.min(NETHERITE, tier));
        if (!FAMILY_HELLISH.equals(family) && !FAMILY_ASTRAL.equals(family)) family = FAMILY_NORMAL;
        ItemStack stack = new ItemStack(Items.f_42768_);
        stack.m_41784_().m_128405_(CRATE_TIER, tier);
        stack.m_41784_().m_128359_(CRATE_FAMILY, family);
        String prefix = FAMILY_HELLISH.equals(family) ? "Hellish " : FAMILY_ASTRAL.equals(family) ? "Astral " : "";
        // Hellish crates are always red and astral crates are always light purple, whatever their
        // tier. Only normal crates take their color from tierColor.
        stack.m_41714_(Component.m_237113_(prefix + tierName(tier) + " Fishing Crate").m_130940_(FAMILY_HELLISH.equals(family) ? ChatFormatting.RED : FAMILY_ASTRAL.equals(family) ? ChatFormatting.LIGHT_PURPLE : tierColor(tier)));
        return stack;
    }

    public static boolean isCrate(ItemStack stack) {
        // A stack only counts as a crate if it is this item type and its tag has CRATE_TIER. The
        // same item without that key is left to other handlers.
        return stack.m_150930_(Items.f_42768_) && stack.m_41782_() && stack.m_41783_().m_128441_(CRATE_TIER);
    }

    public static int tier(ItemStack stack) {
        // Returns -1 for non-crates, which crackPlacedCrate uses to ignore the click. Stored
        // values outside the range are clamped to COPPER..NETHERITE.
        return isCrate(stack) ? Math.max(COPPER, Math.min(NETHERITE, stack.m_41783_().m_128451_(CRATE_TIER))) : -1;
    }

    public static String family(ItemStack stack) {
        // A missing or unknown family string reads as normal, matching how createCrate normalizes
        // families.
        if (!isCrate(stack) || !stack.m_41783_().m_128441_(CRATE_FAMILY)) return FAMILY_NORMAL;
        String family = stack.m_41783_().m_128461_(CRATE_FAMILY);
        return FAMILY_HELLISH.equals(family) || FAMILY_ASTRAL.equals(family) ? family : FAMILY_NORMAL;
    }

    /**
     * Runs at the highest priority and cancels the event with SUCCESS, so once a crate opens,
     * later handlers and the normal block use see a cancelled event. Client-side events and
     * non-server levels return before anything happens.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void crackPlacedCrate(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        int tier = tier(stack);
        if (tier < 0) return;

        // Loot appears in the block next to the clicked face, or above it when no face is given.
        Direction face = event.getFace() == null ? Direction.UP : event.getFace();
        BlockPos popPos = event.getPos().m_121945_(face);
        String family = family(stack);
        for (ItemStack loot : rewards(level.f_46441_, tier, family)) {
            ItemEntity itemEntity = new ItemEntity(
                level,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.35,
                popPos.m_123343_() + 0.5,
                loot
            );
            // Each drop gets a small random sideways push of up to ±0.10 and an upward speed
            // between 0.18 and 0.34.
            itemEntity.m_20334_(
                (level.f_46441_.m_188500_() - 0.5) * 0.20,
                0.18 + level.f_46441_.m_188500_() * 0.16,
                (level.f_46441_.m_188500_() - 0.5) * 0.20
            );
            itemEntity.m_32060_();
            level.m_7967_(itemEntity);
        }

        // One crate is used up per opening unless the player's ability flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        // Every opening gets the first burst. The family then picks the extra effects, and two of
        // the three branches scale their counts with tier: 8 + tier * 2 gives 8 to 18.
        level.m_8767_(
            ParticleTypes.f_123759_,
            popPos.m_123341_() + 0.5,
            popPos.m_123342_() + 0.45,
            popPos.m_123343_() + 0.5,
            18,
            0.42,
            0.30,
            0.42,
            0.04
        );
        if (FAMILY_HELLISH.equals(family)) {
            level.m_8767_(
                ParticleTypes.f_123744_,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.45,
                popPos.m_123343_() + 0.5,
                10 + tier * 2,
                0.35,
                0.25,
                0.35,
                0.045
            );
            level.m_8767_(
                ParticleTypes.f_123783_,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.55,
                popPos.m_123343_() + 0.5,
                8,
                0.38,
                0.28,
                0.38,
                0.020
            );
        } else if (FAMILY_ASTRAL.equals(family)) {
            level.m_8767_(
                ParticleTypes.f_123810_,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.45,
                popPos.m_123343_() + 0.5,
                8 + tier * 2,
                0.35,
                0.25,
                0.35,
                0.035
            );
            level.m_8767_(
                ParticleTypes.f_123789_,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.50,
                popPos.m_123343_() + 0.5,
                14,
                0.42,
                0.30,
                0.42,
                0.060
            );
        } else {
            level.m_8767_(
                ParticleTypes.f_175828_,
                popPos.m_123341_() + 0.5,
                popPos.m_123342_() + 0.45,
                popPos.m_123343_() + 0.5,
                8 + tier * 2,
                0.35,
                0.25,
                0.35,
                0.05
            );
        }
        // The pitch rises with tier, from 0.78 at copper to 1.005 at netherite.
        level.m_5594_(null, popPos, SoundEvents.f_12630_, SoundSource.PLAYERS, 1.0f, 0.78f + tier * 0.045f);
        level.m_5594_(null, popPos, SoundEvents.f_11725_, SoundSource.PLAYERS, 0.65f, 1.15f);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    private static List<ItemStack> rewards(RandomSource random, int tier, String family) {
        // The random bound is 2 + max(1, tier / 2), so copper gives 2 to 4 rolls, diamond 6 to 9
        // and netherite 7 to 10.
        int rolls = 2 + tier + random.m_188503_(2 + Math.max(1, tier / 2));
        List<ItemStack> rewards = new ArrayList<>();
        for (int i = 0; i < rolls; i++) {
            rewards.add(FAMILY_HELLISH.equals(family) ? hellishReward(random, tier) : FAMILY_ASTRAL.equals(family) ? astralReward(random, tier) : reward(random, tier));
        }
        // From gold up there is an extra enchanted item at enchant level 12 + tier * 6. Its chance
        // is 0.27 at gold and 0.375 at netherite.
        if (tier >= GOLD && random.m_188501_() < 0.20f + tier * 0.035f) {
            rewards.add(EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 12 + tier * 6, true));
        }
        ItemStack templateBonus = armorTrimTemplateBonus(random, tier, family);
        // The bonus is only added when the template roll actually produced something.
        if (!templateBonus.m_41619_()) {
            rewards.add(templateBonus);
        }
        if (FAMILY_ASTRAL.equals(family) && astralDragonEggRoll(random, tier)) {
            rewards.add(new ItemStack(Items.f_42104_));
        }
        return rewards;
    }

    private static boolean astralDragonEggRoll(RandomSource random, int tier) {
        // Per-opening probabilities for the rare Astral Fishing Crate Dragon Egg jackpot.
        float chance = switch (tier) {
            case GOLD -> 0.00020f;
            case EMERALD -> 0.00050f;
            case DIAMOND -> 0.00150f;
            case NETHERITE -> 0.00400f;
            default -> 0.00005f;
        };
        return random.m_188501_() < chance;
    }

    private static ItemStack armorTrimTemplateBonus(RandomSource random, int tier, String family) {
        // Copper and iron crates never give a template.
        if (tier < GOLD) return ItemStack.f_41583_;
        float chance = FAMILY_HELLISH.equals(family) ? switch (tier) {
            case GOLD -> 0.050f;
            case EMERALD -> 0.100f;
            case DIAMOND -> 0.180f;
            default -> 0.280f;
        } : FAMILY_ASTRAL.equals(family) ? switch (tier) {
            case GOLD -> 0.060f;
            case EMERALD -> 0.120f;
            case DIAMOND -> 0.220f;
            default -> 0.340f;
        } : switch (tier) {
            case GOLD -> 0.035f;
            case EMERALD -> 0.075f;
            case DIAMOND -> 0.130f;
            default -> 0.200f;
        };
        if (random.m_188501_() >= chance) return ItemStack.f_41583_;

        // Hellish and astral crates each split between two fixed items, 58/42 and 68/32, while
        // normal crates pick evenly among twelve. The default case covers the twelfth.
        if (FAMILY_HELLISH.equals(family)) return new ItemStack(random.m_188501_() < 0.58f ? Items.f_265974_ : Items.f_265858_);
        if (FAMILY_ASTRAL.equals(family)) return new ItemStack(random.m_188501_() < 0.68f ? Items.f_266114_ : Items.f_265965_);

        return switch (random.m_188503_(12)) {
            case 0 -> new ItemStack(Items.f_265996_);
            case 1 -> new ItemStack(Items.f_266078_);
            case 2 -> new ItemStack(Items.f_265914_);
            case 3 -> new ItemStack(Items.f_265887_);
            case 4 -> new ItemStack(Items.f_266029_);
            case 5 -> new ItemStack(Items.f_265964_);
            case 6 -> new ItemStack(Items.f_265946_);
            case 7 -> new ItemStack(Items.f_276612_);
            case 8 -> new ItemStack(Items.f_276546_);
            case 9 -> new ItemStack(Items.f_276537_);
            case 10 -> new ItemStack(Items.f_276465_);
            default -> new ItemStack(Items.f_276433_);
        };
    }

    private static ItemStack reward(RandomSource random, int tier) {
        float roll = random.m_188501_();
        // Each tier has its own table of cumulative bands over a single roll. Example: a copper
        // roll of 0.40 lands in the 0.34 to 0.48 band and gives 2 to 6 of that item. Netherite and
        // any other value use the default table.
        return switch (tier) {
            case COPPER -> roll < 0.18f ? count(Items.f_42526_, 2 + random.m_188503_(4))
                : roll < 0.34f ? count(Items.f_42527_, 2 + random.m_188503_(3))
                : roll < 0.48f ? count(Items.f_42413_, 2 + random.m_188503_(5))
                : roll < 0.62f ? count(Items.f_42749_, 3 + random.m_188503_(7))
                : roll < 0.76f ? count(Items.f_42454_, 1 + random.m_188503_(3))
                : roll < 0.88f ? count(Items.f_42401_, 2 + random.m_188503_(4))
                : random.m_188499_() ? new ItemStack(Items.f_42590_) : new ItemStack(Items.f_42530_, 2);
            case IRON -> roll < 0.18f ? count(Items.f_42416_, 1 + random.m_188503_(4))
                : roll < 0.34f ? count(Items.f_42412_, 4 + random.m_188503_(9))
                : roll < 0.48f ? count(Items.f_42612_, 1 + random.m_188503_(3))
                : roll < 0.62f ? new ItemStack(Items.f_42656_)
                : roll < 0.75f ? new ItemStack(Items.f_42523_)
                : roll < 0.88f ? count(Items.f_42534_, 3 + random.m_188503_(6))
                : new ItemStack(Items.f_42584_);
            case GOLD -> roll < 0.18f ? count(Items.f_42417_, 2 + random.m_188503_(5))
                : roll < 0.32f ? new ItemStack(Items.f_42436_)
                : roll < 0.45f ? count(Items.f_42612_, 3 + random.m_188503_(5))
                : roll < 0.58f ? new ItemStack(Items.f_42450_)
                : roll < 0.72f ? new ItemStack(Items.f_42715_)
                : roll < 0.86f ? count(Items.f_42616_, 1 + random.m_188503_(3))
                : EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 24, true);
            case EMERALD -> roll < 0.18f ? count(Items.f_42616_, 3 + random.m_188503_(6))
                : roll < 0.32f ? count(Items.f_42612_, 5 + random.m_188503_(7))
                : roll < 0.45f ? count(Items.f_42415_, 1 + random.m_188503_(2))
                : roll < 0.58f ? new ItemStack(Items.f_42716_)
                : roll < 0.72f ? EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 30, true)
                : roll < 0.86f ? EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42523_), 28, true)
                : count(Items.f_42696_, 4 + random.m_188503_(6));
            case DIAMOND -> roll < 0.20f ? count(Items.f_42415_, 2 + random.m_188503_(4))
                : roll < 0.34f ? count(Items.f_42616_, 5 + random.m_188503_(8))
                : roll < 0.48f ? count(Items.f_42612_, 8 + random.m_188503_(10))
                : roll < 0.62f ? EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 36, true)
                : roll < 0.74f ? new ItemStack(Items.f_42716_)
                : roll < 0.87f ? new ItemStack(Items.f_42713_)
                : count(Items.f_220224_, 1 + random.m_188503_(2));
            // Only this netherite table has a 15% chance to turn its first item into a pair.
            default -> roll < 0.18f ? new ItemStack(Items.f_42792_, 1 + (random.m_188501_() < 0.15f ? 1 : 0))
                : roll < 0.31f ? new ItemStack(Items.f_42419_)
                : roll < 0.44f ? count(Items.f_42415_, 3 + random.m_188503_(4))
                : roll < 0.57f ? count(Items.f_42612_, 12 + random.m_188503_(13))
                : roll < 0.70f ? EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 44, true)
                : roll < 0.80f ? new ItemStack(Items.f_265918_)
                : roll < 0.90f ? new ItemStack(Items.f_42716_)
                : count(Items.f_220224_, 2 + random.m_188503_(3));
        };
    }

    private static ItemStack hellishReward(RandomSource random, int tier) {
        float roll = random.m_188501_();
        // The rarer bands are gated by tier, and a lower tier that misses a gate drops through to
        // the next threshold. For example, a gold crate rolling 0.05 gets the roll < 0.38 band
        // instead.
        if (tier >= NETHERITE && roll < 0.10f) return new ItemStack(Items.f_42792_, 1 + random.m_188503_(2));
        if (tier >= DIAMOND && roll < 0.18f) return new ItemStack(Items.f_42419_);
        if (tier >= EMERALD && roll < 0.27f) return new ItemStack(Items.f_42585_, 1 + random.m_188503_(2 + tier / 2));
        // Many counts add tier, so higher crates give larger stacks from the same band. This band
        // gives 1 + tier to 3 + tier.
        if (roll < 0.38f) return count(Items.f_42417_, 1 + tier + random.m_188503_(3));
        if (roll < 0.52f) return count(Items.f_42542_, 1 + random.m_188503_(2 + Math.max(1, tier)));
        if (roll < 0.66f) return count(Items.f_42692_, 2 + tier + random.m_188503_(5));
        if (roll < 0.78f) return count(Items.f_42525_, 2 + tier + random.m_188503_(4));
        if (roll < 0.88f) return count(Items.f_42588_, 1 + random.m_188503_(2 + tier));
        if (tier >= GOLD && roll < 0.95f) return EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 20 + tier * 6, true);
        // This is the final fallback, which also catches rolls from 0.88 to 0.95 below gold. It
        // gives 2 items at copper and 3 at diamond or netherite.
        return new ItemStack(Items.f_42531_, 1 + Math.max(1, tier / 2));
    }

    private static ItemStack astralReward(RandomSource random, int tier) {
        float roll = random.m_188501_();
        // Uses the same layout as hellishReward: tier-gated top bands, then shared bands, then a
        // fallback whose item changes at diamond.
        if (tier >= NETHERITE && roll < 0.08f) return new ItemStack(Items.f_42729_);
        if (tier >= DIAMOND && roll < 0.17f) return new ItemStack(Items.f_42748_, 1 + (tier >= NETHERITE && random.m_188499_() ? 1 : 0));
        if (tier >= EMERALD && roll < 0.27f) return new ItemStack(Items.f_42735_, 1 + random.m_188503_(2 + tier / 2));
        // Gives 1 + max(1, tier / 2) items: 2 at copper and 3 at diamond or netherite.
        if (roll < 0.40f) return count(Items.f_42584_, 1 + Math.max(1, tier / 2));
        if (roll < 0.53f) return count(Items.f_42730_, 2 + tier + random.m_188503_(4));
        if (roll < 0.65f) return count(Items.f_42731_, 2 + random.m_188503_(3 + tier));
        if (roll < 0.76f) return count(Items.f_42001_, 1 + random.m_188503_(2 + Math.max(1, tier / 2)));
        if (roll < 0.86f) return count(Items.f_41999_, 1 + random.m_188503_(2 + tier / 2));
        if (tier >= GOLD && roll < 0.94f) return EnchantmentHelper.m_220292_(random, new ItemStack(Items.f_42517_), 22 + tier * 7, true);
        return tier >= DIAMOND ? new ItemStack(Items.f_42545_) : new ItemStack(Items.f_42003_);
    }

    private static int baseTier(RandomSource random) {
        float roll = random.m_188501_();
        // The base odds are 56% copper, 26% iron, 12% gold, 4.2% emerald, 1.65% diamond and 0.15%
        // netherite, before upgrades and pity.
        if (roll < 0.56f) return COPPER;
        if (roll < 0.82f) return IRON;
        if (roll < 0.94f) return GOLD;
        if (roll < 0.982f) return EMERALD;
        if (roll < 0.9985f) return DIAMOND;
        return NETHERITE;
    }

    private static String tierName(int tier) {
        // Copper, and any value outside the known tiers, gets the default name here and the
        // default color in tierColor.
        return switch (tier) {
            case IRON -> "Iron";
            case GOLD -> "Gold";
            case EMERALD -> "Emerald";
            case DIAMOND -> "Diamond";
            case NETHERITE -> "Netherite";
            default -> "Copper";
        };
    }

    private static ChatFormatting tierColor(int tier) {
        return switch (tier) {
            case IRON -> ChatFormatting.WHITE;
            case GOLD -> ChatFormatting.GOLD;
            case EMERALD -> ChatFormatting.GREEN;
            case DIAMOND -> ChatFormatting.AQUA;
            case NETHERITE -> ChatFormatting.DARK_PURPLE;
            default -> ChatFormatting.RED;
        };
    }

    private static ItemStack count(Item item, int count) {
        // Counts below 1 are raised to 1, so no reward stack is ever empty. Larger counts are
        // passed through unchanged.
        return new ItemStack(item, Math.max(1, count));
    }

    private static int level(ItemStack stack, Enchantment enchantment) {
        // Every enchantment level in this class, including vanilla ones, is read through
        // EnchantmentLevels.
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }
}
