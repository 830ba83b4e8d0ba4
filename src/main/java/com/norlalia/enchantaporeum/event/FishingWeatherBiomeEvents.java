/*
 * Adds position-dependent bonus catches for rods enchanted with LOCAL_WATERS and turns the weather
 * at a position into luck and lure bonuses for rods enchanted with STORMCHASER. weather()
 * classifies a position, bonus() maps that class and the Stormchaser level to a WeatherBonus, and
 * the storm*Bonus helpers expose parts of it; the luck part feeds every regional catch roll. The
 * ItemFishedEvent listener appends its catch to the event's drops, while the three public roll
 * methods return a stack, or f_41583_ when the roll fails. A player tick listener shows the
 * current condition every 40 ticks while a Stormchaser rod is in hand.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishingWeatherBiomeEvents {
    private FishingWeatherBiomeEvents() {}

    /**
     * LOWEST priority makes this listener run after handlers registered at higher priorities, so
     * it appends its drop to whatever list they leave behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void localWaters(ItemFishedEvent event) {
        // Only server-side players in a ServerLevel continue, because regionalCatch needs a
        // ServerLevel.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        var rod = FishingEnchantmentEvents.fishingRod(player);
        int local = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LOCAL_WATERS.get());
        if (local <= 0) return;
        FishingHook hook = event.getHookEntity();
        int luckLevel = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_);
        int stormLuck = stormLuckBonus(player, rod, hook.m_20183_());
        int effectiveLuck = luckLevel + stormLuck;
        // Storm luck is weighted the same as the rod's luck level here. Example: local 2, luck 3,
        // storm 1 gives 0.10 + 0.14 + 0.036 + 0.012 = 0.288, which is under the 0.42 cap.
        float regionalChance = 0.10F + local * 0.07F + luckLevel * 0.012F + stormLuck * 0.012F;
        // The roll must land below the capped chance to continue. A local level of 5 alone reaches
        // 0.45, so the cap of 0.42 applies from there on.
        if (player.m_217043_().m_188501_() >= Math.min(0.42F, regionalChance)) return;
        // The catch is added alongside the normal drops rather than replacing them; false selects
        // the table for the hook's dimension and biome.
        event.getDrops().add(regionalCatch(level, hook.m_20183_(), player.m_217043_(), local, effectiveLuck, false));
    }

    /**
     * Same flow as localWaters but with a higher base and cap. It passes true so regionalCatch
     * uses the LOCAL_NETHER compat tag and the matching item table whatever the dimension.
     */
    public static ItemStack rollLavaRegionalCatch(ServerPlayer player, ItemStack rod, FishingHook hook) {
        int local = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LOCAL_WATERS.get());
        if (local <= 0) return ItemStack.f_41583_;
        int effectiveLuck = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_) + stormLuckBonus(player, rod, hook.m_20183_());
        // Example: local 1, effective luck 2 gives 0.12 + 0.075 + 0.024 = 0.219, capped at 0.44.
        float regionalChance = 0.12F + local * 0.075F + effectiveLuck * 0.012F;
        if (player.m_217043_().m_188501_() >= Math.min(0.44F, regionalChance)) return ItemStack.f_41583_;
        return regionalCatch(player.m_284548_(), hook.m_20183_(), player.m_217043_(), local, effectiveLuck, true);
    }

    public static ItemStack rollSnowRegionalCatch(ServerPlayer player, ItemStack rod, FishingHook hook) {
        int local = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LOCAL_WATERS.get());
        if (local <= 0) return ItemStack.f_41583_;
        int effectiveLuck = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_) + stormLuckBonus(player, rod, hook.m_20183_());
        // Base chance before the snow weather additions below. Example: local 1, luck 0 during
        // SNOWSTORM gives 0.13 + 0.08 + 0.055 = 0.265, capped at 0.47.
        float regionalChance = 0.13F + local * 0.08F + effectiveLuck * 0.013F;
        // Weather is read at the hook, not the player, so a cast into a snowing area counts even
        // if the player stands elsewhere.
        WeatherKind weather = weather(player.m_284548_(), hook.m_20183_());
        if (weather == WeatherKind.SNOW) regionalChance += 0.025F;
        if (weather == WeatherKind.SNOWSTORM) regionalChance += 0.055F;
        if (player.m_217043_().m_188501_() >= Math.min(0.47F, regionalChance)) return ItemStack.f_41583_;
        return regionalCatch(player.m_284548_(), hook.m_20183_(), player.m_217043_(), local, effectiveLuck, false);
    }

    public static ItemStack rollVoidRegionalCatch(ServerPlayer player, ItemStack rod, FishingHook hook) {
        int local = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.LOCAL_WATERS.get());
        if (local <= 0) return ItemStack.f_41583_;
        int effectiveLuck = FishingEnchantmentEvents.rodLevel(rod, Enchantments.f_44953_) + stormLuckBonus(player, rod, hook.m_20183_());
        // The highest base and cap of the three roll methods. Example: local 3, luck 1 gives 0.15
        // + 0.255 + 0.014 = 0.419, just under the 0.48 cap.
        float regionalChance = 0.15F + local * 0.085F + effectiveLuck * 0.014F;
        if (player.m_217043_().m_188501_() >= Math.min(0.48F, regionalChance)) return ItemStack.f_41583_;
        return regionalCatch(player.m_284548_(), hook.m_20183_(), player.m_217043_(), local, effectiveLuck, false);
    }

    @SubscribeEvent
    public static void weatherReadout(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only when the player's tick counter is a multiple of 40,
        // which limits how often the message is rebuilt and sent.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 40 != 0) return;
        FishingHook hook = player.f_36083_;
        // While LegendaryFishingEvents reports a fight on a live hook, this readout is skipped so
        // it does not send its own message during the fight.
        if (hook != null && hook.m_6084_() && LegendaryFishingEvents.isFightActive(hook)) return;
        ItemStack rod = stormchaserRod(player);
        int level = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.STORMCHASER.get());
        if (level <= 0) return;
        // A live hook's position is preferred so the readout matches the conditions used for
        // catches.
        BlockPos pos = hook != null && hook.m_6084_() ? hook.m_20183_() : player.m_20183_();
        WeatherBonus readout = bonus(player.m_284548_(), pos, level);
        // bonus() labels CLEAR as "Clear", but the readout replaces that label with "Clear Skies"
        // whenever the result is inactive.
        Component message = Component.m_237113_(readout.active() ? readout.label() : "Clear Skies");
        // The message is copied before being styled, and the colour comes from conditionColor for
        // the kind, with true passed as the second argument.
        player.m_5661_(message.m_6881_().m_130940_(conditionColor(readout.kind())), true);
    }

    /**
     * Main hand is checked before off hand, so with two Stormchaser rods the main-hand rod wins.
     * When neither hand qualifies, f_41583_ is returned, and rodLevel on it decides the level in
     * weatherReadout.
     */
    private static ItemStack stormchaserRod(ServerPlayer player) {
        var mainHand = player.m_21205_();
        if (FishingCompat.isFishingRod(mainHand) && FishingEnchantmentEvents.rodLevel(mainHand, ModEnchantments.STORMCHASER.get()) > 0) return mainHand;
        var offHand = player.m_21206_();
        if (FishingCompat.isFishingRod(offHand) && FishingEnchantmentEvents.rodLevel(offHand, ModEnchantments.STORMCHASER.get()) > 0) return offHand;
        return ItemStack.f_41583_;
    }

    /**
     * Returns 0 without reading the weather when the rod has no Stormchaser. Otherwise it returns
     * the luck part of bonus(), which is 0 under CLEAR.
     */
    public static int stormLuckBonus(ServerPlayer player, ItemStack rod, BlockPos pos) {
        int storm = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.STORMCHASER.get());
        return storm <= 0 ? 0 : bonus(player.m_284548_(), pos, storm).luck();
    }

    /**
     * Same gate as stormLuckBonus, returning the lure part of the bonus instead.
     */
    public static int stormLureBonus(ServerPlayer player, ItemStack rod, BlockPos pos) {
        int storm = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.STORMCHASER.get());
        return storm <= 0 ? 0 : bonus(player.m_284548_(), pos, storm).lure();
    }

    /**
     * Returns an added chance that grows with the Stormchaser level plus a per-weather amount.
     */
    public static float stormLegendaryBonus(ServerPlayer player, ItemStack rod, BlockPos pos) {
        int storm = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.STORMCHASER.get());
        if (storm <= 0) return 0.0F;
        WeatherBonus weather = bonus(player.m_284548_(), pos, storm);
        if (!weather.active()) return 0.0F;
        // Example: Stormchaser 3 during THUNDER gives 3 * 0.0025 + 0.006 = 0.0135. RAIN and SNOW
        // fall to the default branch and keep only the 0.0075 level part.
        float value = storm * 0.0025F;
        value += switch (weather.kind()) {
            case THUNDER, SNOWSTORM -> 0.006F;
            case SANDSTORM, SOUL_SQUALL, STARFALL, ENDER_STATIC -> 0.0045F;
            case ALTERED, CINDERFALL, EMBER_GALE, BRIMSTONE_HEAT, VOIDTIDE, CHORUS_WIND -> 0.0035F;
            default -> 0.0F;
        };
        return value;
    }

    /**
     * A Stormchaser level of 0 or below, or CLEAR weather, yields an inactive CLEAR bonus with
     * zero luck and lure.
     */
    public static WeatherBonus bonus(ServerLevel level, BlockPos pos, int stormchaser) {
        WeatherKind kind = weather(level, pos);
        if (kind == WeatherKind.CLEAR || stormchaser <= 0) return new WeatherBonus(WeatherKind.CLEAR, "Clear", 0, 0);
        // Base luck is half the level rounded up and base lure equals the level. Example: level 3
        // gives luck 2 and lure 3, so THUNDER yields luck 3 and lure 4.
        int luck = (stormchaser + 1) / 2;
        int lure = stormchaser;
        return switch (kind) {
            case THUNDER -> new WeatherBonus(kind, "Rain & Thunder", luck + 1, lure + 1);
            case SNOWSTORM -> new WeatherBonus(kind, "Snowstorm", luck + 1, lure + 1);
            // SANDSTORM adds luck only from level 2, and ALTERED below only from level 3. Both add
            // 1 lure at every level.
            case SANDSTORM -> new WeatherBonus(kind, "Sandstorm", luck + (stormchaser >= 2 ? 1 : 0), lure + 1);
            case SOUL_SQUALL -> new WeatherBonus(kind, "Soul Squall", luck + 1, lure + 1);
            case STARFALL -> new WeatherBonus(kind, "Starfall", luck + 2, lure + 1);
            case ENDER_STATIC -> new WeatherBonus(kind, "Ender Static", luck + 1, lure + 1);
            case ALTERED -> new WeatherBonus(kind, "Unusual Weather", luck + (stormchaser >= 3 ? 1 : 0), lure + 1);
            case CINDERFALL -> new WeatherBonus(kind, "Cinderfall", luck + 1, lure);
            case EMBER_GALE -> new WeatherBonus(kind, "Ember Gale", luck, lure + 2);
            // BRIMSTONE_HEAT keeps lure at least 1, although levels reaching this point are
            // already 1 or more.
            case BRIMSTONE_HEAT -> new WeatherBonus(kind, "Brimstone Heat", luck + 2, Math.max(1, lure));
            case VOIDTIDE -> new WeatherBonus(kind, "Voidtide", luck + 2, lure);
            case CHORUS_WIND -> new WeatherBonus(kind, "Chorus Wind", luck, lure + 2);
            case SNOW -> new WeatherBonus(kind, "Snow", luck, lure);
            case RAIN -> new WeatherBonus(kind, "Rain", luck, lure);
            // No WeatherKind reaches this branch, because CLEAR returned early and every other
            // kind has its own case.
            default -> new WeatherBonus(WeatherKind.CLEAR, "Clear", 0, 0);
        };
    }

    /**
     * Two dimensions get a fixed four-way weather for each day from climatePhase and never read
     * rain or biome. Every other dimension is classified from rain, thunder and the biome at pos.
     */
    private static WeatherKind weather(ServerLevel level, BlockPos pos) {
        if (level.m_46472_() == Level.f_46429_) {
            // Salts 49 and 87 give the two dimensions different phase sequences on the same day.
            return switch (climatePhase(level, 49)) {
                case 0 -> WeatherKind.CINDERFALL;
                case 1 -> WeatherKind.EMBER_GALE;
                case 2 -> WeatherKind.SOUL_SQUALL;
                default -> WeatherKind.BRIMSTONE_HEAT;
            };
        }
        if (level.m_46472_() == Level.f_46430_) {
            return switch (climatePhase(level, 87)) {
                case 0 -> WeatherKind.VOIDTIDE;
                case 1 -> WeatherKind.STARFALL;
                case 2 -> WeatherKind.CHORUS_WIND;
                default -> WeatherKind.ENDER_STATIC;
            };
        }
        float rain = level.m_46722_(1.0F);
        float thunder = level.m_46661_(1.0F);
        // Lightning counts either from the level's own flag or from a thunder strength above 0.15.
        boolean lightning = level.m_46470_() || thunder > 0.15F;
        Holder<Biome> biome = level.m_204166_(pos);
        String biomePath = biome.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        // Sandy biomes are found by Forge tags or by the biome path. A biome with no key gives an
        // empty path, so only the tags can match it.
        boolean sandstorm = biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_DESERT) || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SANDY) || biomePath.contains("desert") || biomePath.contains("badlands");
        boolean precipitation = level.m_46471_() || rain > 0.08F;
        // Order matters here: sandstorm beats snow, snow beats thunder so lightning with snow
        // gives SNOWSTORM, and thunder beats plain rain.
        if (precipitation) {
            if (sandstorm) return WeatherKind.SANDSTORM;
            Biome.Precipitation localPrecipitation = biome.m_203334_().m_264600_(pos);
            if (localPrecipitation == Biome.Precipitation.SNOW) return lightning ? WeatherKind.SNOWSTORM : WeatherKind.SNOW;
            if (lightning) return WeatherKind.THUNDER;
            // When precipitation is flagged but nothing above matches, control falls through to
            // the faint-weather check below.
            if (localPrecipitation == Biome.Precipitation.RAIN || level.m_46758_(pos)) return WeatherKind.RAIN;
        }
        // Weak rain or thunder above 0.04 that did not resolve to a named kind becomes ALTERED.
        // This also covers the 0.04 to 0.08 range where precipitation is not yet flagged.
        if (rain > 0.04F || thunder > 0.04F) return WeatherKind.ALTERED;
        return WeatherKind.CLEAR;
    }

    // Picks one of four phases per in-game day; the salt separates dimensions.
    private static int climatePhase(ServerLevel level, int salt) {
        // floorDiv rounds down, so negative values still map to one index per 24000-unit block.
        // The multiply and xor-shift mix the index, and floorMod keeps the result in 0..3 even
        // when the int cast goes negative. Example: day 0 with salt 49 gives 12394, the shift adds
        // nothing, and 12394 mod 4 is 2.
        long day = Math.floorDiv(level.m_46468_(), 24_000L);
        long mixed = day * 1_103_515_245L + 12_345L + salt;
        mixed ^= mixed >>> 16;
        return Math.floorMod((int) mixed, 4);
    }

    /**
     * THUNDER shares LIGHT_PURPLE with the four kinds from the f_46430_ dimension. RAIN and CLEAR
     * both fall to BLUE through the default branch.
     */
    private static ChatFormatting conditionColor(WeatherKind kind) {
        return switch (kind) {
            case THUNDER -> ChatFormatting.LIGHT_PURPLE;
            case SNOWSTORM, SNOW -> ChatFormatting.AQUA;
            case SANDSTORM -> ChatFormatting.GOLD;
            case SOUL_SQUALL -> ChatFormatting.DARK_AQUA;
            case STARFALL, ENDER_STATIC, VOIDTIDE, CHORUS_WIND -> ChatFormatting.LIGHT_PURPLE;
            case ALTERED -> ChatFormatting.GREEN;
            case CINDERFALL, EMBER_GALE, BRIMSTONE_HEAT -> ChatFormatting.RED;
            default -> ChatFormatting.BLUE;
        };
    }

    /**
     * Picks one catch for the biome at pos. A mod-compat tag entry is tried first, then a fixed
     * item table for the first matching region.
     */
    private static ItemStack regionalCatch(ServerLevel level, BlockPos pos, RandomSource random, int localLevel, int luck, boolean lavaFishing) {
        Holder<Biome> biome = level.m_204166_(pos);
        String id = biome.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        // The rare roll is drawn before the compat roll, so it uses the random source even when a
        // compat item is returned. Example: local 2, luck 3 gives 0.035 + 0.09 + 0.036 = 0.161,
        // capped at 0.28.
        boolean rare = random.m_188501_() < Math.min(0.28F, 0.035F + localLevel * 0.045F + luck * 0.012F);
        TagKey<Item> compatTag = regionalCompatTag(level, biome, id, lavaFishing);
        ItemStack compat = FishingCompat.randomFromTag(compatTag, random);
        // An empty compat pick skips straight to the tables. Otherwise a second roll against up to
        // 0.62 decides whether it is used; local 2, luck 3 gives 0.24 + 0.16 + 0.045 = 0.445.
        if (!compat.m_41619_() && random.m_188501_() < Math.min(0.62F, 0.24F + localLevel * 0.08F + luck * 0.015F)) return compat;
        // Lava fishing uses this table in any dimension. Rare catches here take three more rolls:
        // 5% for one item, then an even split between two others.
        if (level.m_46472_() == Level.f_46429_ || lavaFishing) {
            if (rare) return random.m_188501_() < 0.05F ? new ItemStack(Items.f_42792_) : random.m_188499_() ? new ItemStack(Items.f_42585_) : new ItemStack(Items.f_42542_, 1 + random.m_188503_(2));
            return switch (random.m_188503_(6)) {
                case 0 -> new ItemStack(Items.f_42692_, 2 + random.m_188503_(4));
                case 1 -> new ItemStack(Items.f_42587_, 3 + random.m_188503_(6));
                case 2 -> new ItemStack(Items.f_42588_, 1 + random.m_188503_(3));
                case 3 -> new ItemStack(Items.f_42525_, 2 + random.m_188503_(4));
                case 4 -> new ItemStack(Items.f_42755_, 1 + random.m_188503_(3));
                default -> new ItemStack(Items.f_42542_);
            };
        }
        // The f_46430_ dimension gets a single expression: rare catches split evenly between two
        // stacks, and normal catches split evenly between two more.
        if (level.m_46472_() == Level.f_46430_) return rare ? (random.m_188499_() ? new ItemStack(Items.f_42584_) : new ItemStack(Items.f_42730_, 2)) : random.m_188499_() ? new ItemStack(Items.f_42102_, 2) : new ItemStack(Items.f_42730_);
        // These region checks must stay in the same order as regionalCompatTag. Otherwise the
        // compat tag and the fallback table could describe different regions for one biome.
        if (id.contains("warm_ocean")) {
            if (rare) return random.m_188499_() ? new ItemStack(Items.f_42715_) : new ItemStack(Items.f_41868_, 2);
            return switch (random.m_188503_(4)) {
                case 0 -> new ItemStack(Items.f_42528_, 1 + random.m_188503_(2));
                case 1 -> new ItemStack(Items.f_42529_);
                case 2 -> new ItemStack(Items.f_42286_);
                default -> new ItemStack(Items.f_41910_, 2 + random.m_188503_(3));
            };
        }
        // The snowy tag sends any snowy biome here, even one that is not an ocean, because this
        // check comes before the generic ocean one.
        if (id.contains("frozen_ocean") || id.contains("cold_ocean") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SNOWY)) {
            if (rare) return random.m_188499_() ? new ItemStack(Items.f_42363_) : new ItemStack(Items.f_42715_);
            return switch (random.m_188503_(4)) {
                case 0 -> new ItemStack(Items.f_42527_, 1 + random.m_188503_(2));
                case 1 -> new ItemStack(Items.f_42452_, 2 + random.m_188503_(4));
                case 2 -> new ItemStack(Items.f_41980_, 1 + random.m_188503_(2));
                default -> new ItemStack(Items.f_42201_);
            };
        }
        // Biomes tagged as water but not matched as warm or cold end up here. Rare catches give
        // f_42716_ with an 18% chance.
        if (id.contains("ocean") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_WATER)) {
            if (rare) return random.m_188501_() < 0.18F ? new ItemStack(Items.f_42716_) : new ItemStack(Items.f_42715_);
            return switch (random.m_188503_(5)) {
                case 0 -> new ItemStack(Items.f_42695_, 1 + random.m_188503_(3));
                case 1 -> new ItemStack(Items.f_42696_, 1 + random.m_188503_(2));
                case 2 -> new ItemStack(Items.f_41910_, 2 + random.m_188503_(4));
                case 3 -> new ItemStack(Items.f_42526_, 1 + random.m_188503_(2));
                default -> new ItemStack(Items.f_42532_, 1 + random.m_188503_(2));
            };
        }
        // The mangrove path test also catches mangrove biomes that lack the swamp tag.
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SWAMP) || id.contains("mangrove")) {
            if (rare) return random.m_188499_() ? new ItemStack(Items.f_42518_, 2 + random.m_188503_(3)) : new ItemStack(Items.f_220175_);
            return switch (random.m_188503_(4)) {
                case 0 -> new ItemStack(Items.f_42094_);
                case 1 -> new ItemStack(Items.f_42461_, 2 + random.m_188503_(3));
                case 2 -> new ItemStack(Items.f_42029_, 1 + random.m_188503_(2));
                default -> new ItemStack(Items.f_42518_);
            };
        }
        // Badlands changes both the rare item and the first normal case, so one table serves
        // deserts and badlands.
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_DESERT) || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SANDY) || id.contains("badlands")) {
            if (rare) return id.contains("badlands") ? new ItemStack(Items.f_42417_) : new ItemStack(Items.f_42616_);
            return switch (random.m_188503_(5)) {
                case 0 -> new ItemStack(id.contains("badlands") ? Items.f_41831_ : Items.f_41830_, 2 + random.m_188503_(3));
                case 1 -> new ItemStack(Items.f_41982_);
                case 2 -> new ItemStack(Items.f_41866_);
                case 3 -> new ItemStack(Items.f_42649_);
                default -> new ItemStack(Items.f_42587_, 1 + random.m_188503_(3));
            };
        }
        // Jungle is matched by path and lush by tag, so modded lush biomes join this table.
        if (id.contains("jungle") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_LUSH)) {
            if (rare) return random.m_188499_() ? new ItemStack(Items.f_42533_, 3) : new ItemStack(Items.f_151079_, 2);
            return switch (random.m_188503_(5)) {
                case 0 -> new ItemStack(Items.f_41911_, 2 + random.m_188503_(4));
                case 1 -> new ItemStack(Items.f_42533_, 1 + random.m_188503_(3));
                case 2 -> new ItemStack(Items.f_42578_, 1 + random.m_188503_(2));
                case 3 -> new ItemStack(Items.f_42029_, 1 + random.m_188503_(2));
                default -> new ItemStack(Items.f_151016_);
            };
        }
        // Mushroom regions have no switch. Each branch is a coin flip between two items, with one
        // to three of the normal items.
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_MUSHROOM) || id.contains("mushroom")) {
            return rare ? new ItemStack(random.m_188499_() ? Items.f_42023_ : Items.f_42022_) : new ItemStack(random.m_188499_() ? Items.f_41953_ : Items.f_41952_, 1 + random.m_188503_(3));
        }
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_CONIFEROUS) || id.contains("taiga")) {
            if (rare) return new ItemStack(Items.f_42780_, 3 + random.m_188503_(3));
            return switch (random.m_188503_(4)) {
                case 0 -> new ItemStack(Items.f_42800_);
                case 1 -> new ItemStack(Items.f_42780_, 1 + random.m_188503_(3));
                case 2 -> new ItemStack(Items.f_41865_);
                default -> new ItemStack(Items.f_42398_, 2 + random.m_188503_(3));
            };
        }
        // Caves come after every surface check, so a cave biome that also has an earlier tag uses
        // that earlier table.
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_CAVE) || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_UNDERGROUND) || id.contains("lush_caves") || id.contains("dripstone")) {
            if (rare) return id.contains("lush") ? new ItemStack(Items.f_151014_) : new ItemStack(Items.f_151087_, 2);
            return switch (random.m_188503_(5)) {
                case 0 -> new ItemStack(Items.f_151079_, 1 + random.m_188503_(3));
                case 1 -> new ItemStack(Items.f_42461_, 2 + random.m_188503_(3));
                case 2 -> new ItemStack(Items.f_151016_);
                case 3 -> new ItemStack(Items.f_151087_);
                default -> new ItemStack(Items.f_42413_);
            };
        }
        // Savanna changes the rare item and the fourth normal case.
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_PLAINS) || id.contains("meadow") || id.contains("savanna")) {
            if (rare) return id.contains("savanna") ? new ItemStack(Items.f_41827_) : new ItemStack(Items.f_42784_, 2);
            return switch (random.m_188503_(5)) {
                case 0 -> new ItemStack(Items.f_42404_, 2 + random.m_188503_(4));
                case 1 -> new ItemStack(Items.f_41939_);
                case 2 -> new ItemStack(Items.f_41940_);
                case 3 -> new ItemStack(id.contains("savanna") ? Items.f_41827_ : Items.f_42799_);
                default -> new ItemStack(Items.f_42410_);
            };
        }
        // Biomes matching none of the checks above use this generic six-way table with a two-way
        // rare split.
        return rare ? new ItemStack(random.m_188499_() ? Items.f_42616_ : Items.f_42656_) : switch (random.m_188503_(6)) {
            case 0 -> new ItemStack(Items.f_42461_, 1 + random.m_188503_(3));
            case 1 -> new ItemStack(Items.f_42398_, 2 + random.m_188503_(3));
            case 2 -> new ItemStack(Items.f_42500_, 1 + random.m_188503_(2));
            case 3 -> new ItemStack(Items.f_42454_);
            case 4 -> new ItemStack(Items.f_42413_);
            default -> new ItemStack(Items.f_42404_, 1 + random.m_188503_(3));
        };
    }

    /**
     * Mirrors the branch order of regionalCatch and returns the compat tag for the same region.
     * LOCAL_GENERIC covers every biome left unmatched.
     */
    private static TagKey<Item> regionalCompatTag(ServerLevel level, Holder<Biome> biome, String id, boolean lavaFishing) {
        if (level.m_46472_() == Level.f_46429_ || lavaFishing) return FishingCompat.LOCAL_NETHER;
        if (level.m_46472_() == Level.f_46430_) return FishingCompat.LOCAL_END;
        if (id.contains("warm_ocean")) return FishingCompat.LOCAL_WARM_OCEAN;
        if (id.contains("frozen_ocean") || id.contains("cold_ocean") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SNOWY)) return FishingCompat.LOCAL_COLD_OCEAN;
        if (id.contains("ocean") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_WATER)) return FishingCompat.LOCAL_OCEAN;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SWAMP) || id.contains("mangrove")) return FishingCompat.LOCAL_SWAMP;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_DESERT) || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_SANDY) || id.contains("badlands")) return FishingCompat.LOCAL_DESERT;
        if (id.contains("jungle") || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_LUSH)) return FishingCompat.LOCAL_LUSH;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_MUSHROOM) || id.contains("mushroom")) return FishingCompat.LOCAL_MUSHROOM;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_CONIFEROUS) || id.contains("taiga")) return FishingCompat.LOCAL_CONIFEROUS;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_CAVE) || biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_UNDERGROUND) || id.contains("lush_caves") || id.contains("dripstone")) return FishingCompat.LOCAL_CAVE;
        if (biome.m_203656_(net.minecraftforge.common.Tags.Biomes.IS_PLAINS) || id.contains("meadow") || id.contains("savanna")) return FishingCompat.LOCAL_PLAINS;
        return FishingCompat.LOCAL_GENERIC;
    }

    /**
     * CLEAR through ALTERED come from rain, thunder and biome. CINDERFALL to BRIMSTONE_HEAT and
     * VOIDTIDE to ENDER_STATIC come only from the daily phases of the two special dimensions.
     */
    public enum WeatherKind { CLEAR, RAIN, SNOW, SNOWSTORM, THUNDER, SANDSTORM, ALTERED, CINDERFALL, EMBER_GALE, SOUL_SQUALL, BRIMSTONE_HEAT, VOIDTIDE, STARFALL, CHORUS_WIND, ENDER_STATIC }

    /**
     * The result of bonus(): luck and lure are added by callers, and the label is shown by the
     * readout.
     */
    public record WeatherBonus(WeatherKind kind, String label, int luck, int lure) {
        public boolean active() { return kind != WeatherKind.CLEAR; }
    }
}
