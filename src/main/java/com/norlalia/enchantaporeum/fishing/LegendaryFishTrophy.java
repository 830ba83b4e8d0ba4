/*
 * Builds and reads legendary fish item stacks whose identity and stats live in namespaced entries
 * of the stack's tag. createFish turns a catch record into a stack by writing each field and then
 * the styled display name, and copyIdentity carries those entries over to a cooked result. Each
 * reader first checks isLegendaryFish and otherwise returns a fixed default. Visual scale comes
 * from weight and length in tenths and drives both the size-class label and the tooltip colour.
 * Species strings may be namespaced item ids or bare names: registered ids win, and bare names
 * fall back to fixed tables for medium, item and display text.
 */
package com.norlalia.enchantaporeum.fishing;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public final class LegendaryFishTrophy {
    public static final String LEGENDARY = "enchantaporeum:legendary_fish";
    public static final String NAME = "enchantaporeum:legendary_name";
    public static final String SPECIES = "enchantaporeum:legendary_species";
    /**
     * Weight and length are kept as whole tenths. decimal renders 455 as 45.5 for the tooltip's lb
     * and in fields.
     */
    public static final String WEIGHT = "enchantaporeum:legendary_weight_tenths_lb";
    public static final String LENGTH = "enchantaporeum:legendary_length_tenths_in";
    public static final String ESCAPES = "enchantaporeum:legendary_escapes";
    public static final String REWARD_TIER = "enchantaporeum:legendary_reward_tier";
    public static final String CATCHER = "enchantaporeum:legendary_catcher";
    public static final String VISUAL_SCALE = "enchantaporeum:legendary_visual_scale";
    public static final String MEDIUM = "enchantaporeum:legendary_medium";
    public static final String TEMPERAMENT = "enchantaporeum:legendary_temperament";
    /**
     * Shared by both name styles in styledName, so the words differ only in colour, never in font.
     */
    private static final ResourceLocation LEGENDARY_FONT =
            ResourceLocation.fromNamespaceAndPath("minecraft", "uniform");

    private LegendaryFishTrophy() {}

    /**
     * The record is read by its own plain keys (Name, Species, Weight, Length, Escapes, RewardTier
     * and the optional Medium, VisualScale, Temperament) and rewritten under this class's
     * namespaced keys. Only those namespaced keys are read back by the accessors.
     */
    public static ItemStack createFish(CompoundTag record, String catcher) {
        Item trophyItem = registeredSpecies(record.m_128461_("TrophyItem"));
        // A TrophyItem that resolves to a registered item, other than Items.f_41852_, takes
        // precedence. Otherwise the species tables in itemForSpecies choose the item.
        ItemStack fish = new ItemStack(trophyItem != null && trophyItem != Items.f_41852_
                ? trophyItem : itemForSpecies(record.m_128461_("Species")));
        CompoundTag tag = fish.m_41784_();
        tag.m_128379_(LEGENDARY, true);
        tag.m_128359_(NAME, record.m_128461_("Name"));
        tag.m_128359_(SPECIES, record.m_128461_("Species"));
        tag.m_128405_(WEIGHT, record.m_128451_("Weight"));
        tag.m_128405_(LENGTH, record.m_128451_("Length"));
        tag.m_128405_(ESCAPES, record.m_128451_("Escapes"));
        tag.m_128405_(REWARD_TIER, record.m_128451_("RewardTier"));
        // A null catcher is stored as an empty string, which tooltipLines treats as blank and so
        // drops the caught-by part.
        tag.m_128359_(CATCHER, catcher == null ? "" : catcher);
        // A medium stored in the record wins. Otherwise it is derived from the species, so a
        // record lacking it still gets lava, void, snow or water.
        tag.m_128359_(MEDIUM, record.m_128441_("Medium")
                ? record.m_128461_("Medium") : mediumForSpecies(record.m_128461_("Species")));
        // This stored scale matters only when weight and length are both zero or less, because
        // visualScale recomputes from the stats whenever either is positive.
        tag.m_128350_(VISUAL_SCALE, record.m_128441_("VisualScale")
                ? record.m_128457_("VisualScale")
                : visualScaleFromStats(record.m_128451_("Weight"), record.m_128451_("Length")));
        // Without a stored temperament, the value is derived from name plus species, so the same
        // fish always gets the same one.
        tag.m_128405_(TEMPERAMENT, record.m_128441_("Temperament")
                ? record.m_128451_("Temperament") : derivedTemperament(
                record.m_128461_("Name"), record.m_128461_("Species")));
        // Must run after the tag writes, because styledName checks the legendary flag and reads
        // name and medium from the tag. Called earlier, it would fall back to the plain item name.
        fish.m_41714_(styledName(fish));
        return fish;
    }

    /**
     * Does nothing for a non-legendary source or an empty cooked stack. Otherwise the source's tag
     * entries are placed into the cooked stack's tag, and the name is restyled so the cooked item
     * shows the same themed name.
     */
    public static void copyIdentity(ItemStack source, ItemStack cooked) {
        if (!isLegendaryFish(source) || cooked.m_41619_())
            return;
        if (source.m_41782_())
            cooked.m_41784_().m_128391_(source.m_41783_().m_6426_());
        cooked.m_41714_(styledName(cooked));
    }

    /**
     * Identity means equal name, species, weight and length only. Escapes, catcher, medium and
     * temperament may differ and still match.
     */
    public static boolean sameIdentity(ItemStack a, ItemStack b) {
        return isLegendaryFish(a) && isLegendaryFish(b)
                && name(a).equals(name(b))
                && species(a).equals(species(b))
                && weightTenths(a) == weightTenths(b)
                && lengthTenths(a) == lengthTenths(b);
    }

    /**
     * Builds a frame stack carrying level 1 of the FASTENED enchantment and a fixed gold name.
     */
    public static ItemStack createFastenedGlowFrame() {
        ItemStack frame = new ItemStack(Items.f_151063_);
        EnchantmentHelper.m_44865_(
                Map.of(ModEnchantments.FASTENED.get(), 1), frame);
        frame.m_41714_(Component.m_237113_("Fastened Glowing Trophy Frame")
                .m_130940_(ChatFormatting.GOLD));
        return frame;
    }

    /**
     * A stack counts only if it is non-empty, has a tag, and the legendary flag in that tag is
     * true. Every accessor below depends on this gate.
     */
    public static boolean isLegendaryFish(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41782_()
                && stack.m_41783_().m_128471_(LEGENDARY);
    }

    public static String name(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128461_(NAME) : "";
    }

    /**
     * Non-legendary stacks report cod, which matches the default case of the species tables.
     */
    public static String species(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128461_(SPECIES) : "cod";
    }

    public static int weightTenths(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128451_(WEIGHT) : 0;
    }

    public static int lengthTenths(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128451_(LENGTH) : 0;
    }

    public static int escapes(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128451_(ESCAPES) : 0;
    }

    public static String catcher(ItemStack stack) {
        return isLegendaryFish(stack) ? stack.m_41783_().m_128461_(CATCHER) : "";
    }

    /**
     * Returns 1 for non-legendary stacks, a neutral size.
     */
    public static float visualScale(ItemStack stack) {
        if (!isLegendaryFish(stack))
            return 1F;
        int weight = weightTenths(stack);
        int length = lengthTenths(stack);
        // Positive stats always override any stored VISUAL_SCALE, so edits to weight or length
        // change the size without rewriting the scale entry.
        if (weight > 0 || length > 0)
            return visualScaleFromStats(weight, length);
        return stack.m_41783_().m_128441_(VISUAL_SCALE)
                ? stack.m_41783_().m_128457_(VISUAL_SCALE) : 1F;
    }

    /**
     * Worked example: 455 and 650 tenths give 45.5 lb and 65 in, a weightNorm of (45.5-5)/80 =
     * 0.506 and a lengthNorm of (65-15)/50 = 1.0. Combined is 0.506*0.72 + 1.0*0.28 = 0.645,
     * raised to 0.88 gives 0.679, and 1 + 0.679*2.35 gives about 2.60, which is HEAVYWEIGHT
     * SPECIMEN. Fish at or below 5 lb and 15 in score 0 and get scale 1.
     */
    public static float visualScaleFromStats(int weightTenths, int lengthTenths) {
        float weight = Math.max(0F, weightTenths / 10F);
        float length = Math.max(0F, lengthTenths / 10F);
        float weightNorm = Math.max(0F, Math.min(30F, (weight - 5F) / 80F));
        float lengthNorm = Math.max(0F, Math.min(16F, (length - 15F) / 50F));
        float combined = Math.max(0F, Math.min(26F,
                weightNorm * 0.72F + lengthNorm * 0.28F));
        // The exponent below 1 lifts small combined values and flattens large ones. At the cap of
        // 26 it gives about 17.6, so 1 + 17.6*2.35 ≈ 42.3 is clamped to 40.
        float staged = (float) Math.pow(combined, 0.88D);
        // The result is always within 1 to 40, the range sizeClass is laid out for.
        return Math.max(1F, Math.min(40F, 1F + staged * 2.35F));
    }

    /**
     * Non-legendary stacks keep their normal name. Legendary ones get star markers in the
     * secondary colour around the name, with the medium choosing the two colours.
     */
    public static Component styledName(ItemStack stack) {
        if (!isLegendaryFish(stack))
            return stack.m_41786_();
        String raw = name(stack);
        ChatFormatting[] theme = nameTheme(medium(stack));
        Style primary = Style.f_131099_.m_131150_(LEGENDARY_FONT)
                .m_131140_(theme[0]).m_131136_(true).m_131155_(false);
        Style secondary = Style.f_131099_.m_131150_(LEGENDARY_FONT)
                .m_131140_(theme[1]).m_131136_(true).m_131155_(false);
        MutableComponent out = Component.m_237113_("✦ ").m_130948_(secondary);
        // Words alternate colours by index: "Old Gnarl Jaw" gives Old and Jaw in the primary
        // colour and Gnarl in the secondary. An empty name still produces both stars around one
        // empty piece.
        String[] words = raw.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (i > 0)
                out.m_7220_(Component.m_237113_(" ").m_130948_(primary));
            out.m_7220_(Component.m_237113_(words[i]).m_130948_(
                    (i & 1) == 0 ? primary : secondary));
        }
        out.m_7220_(Component.m_237113_(" ✦").m_130948_(secondary));
        return out;
    }

    /**
     * Returns six lines, or none for a non-legendary stack.
     */
    public static List<Component> tooltipLines(ItemStack stack) {
        if (!isLegendaryFish(stack))
            return List.of();
        String stat = "%s lb  •  %s in".formatted(
                decimal(weightTenths(stack)), decimal(lengthTenths(stack)));
        // Zero escapes reads as landed on the first fight. One escape uses the singular "time".
        String escapeLine = escapes(stack) == 0
                ? "Landed on the first fight"
                : "Escaped " + escapes(stack) + (escapes(stack) == 1 ? " time" : " times")
                        + " before landing";
        String caught = catcher(stack).isBlank()
                ? escapeLine
                : "Caught by %s  •  %s".formatted(catcher(stack), escapeLine);
        float scale = visualScale(stack);
        // These colour bands are coarser than the sizeClass thresholds and share only the 8.2 and
        // 5.55 boundaries. The 2.60 example above stays yellow.
        ChatFormatting specimenColor = scale >= 14F ? ChatFormatting.BLUE
                : scale >= 8.2F ? ChatFormatting.DARK_PURPLE
                : scale >= 5.55F ? ChatFormatting.DARK_RED
                : scale >= 4.45F ? ChatFormatting.RED
                : scale >= 3.4F ? ChatFormatting.LIGHT_PURPLE
                : scale >= 2.8F ? ChatFormatting.GOLD
                : ChatFormatting.YELLOW;
        // Line order is relied on by trophyLines, which takes the first four entries: species,
        // stats, size class and catcher.
        return List.of(
                Component.m_237113_(speciesDisplay(stack))
                        .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD),
                Component.m_237113_(stat).m_130940_(ChatFormatting.WHITE),
                Component.m_237113_(sizeClass(stack))
                        .m_130944_(specimenColor, ChatFormatting.BOLD),
                Component.m_237113_(caught).m_130940_(ChatFormatting.GRAY),
                Component.m_237113_(temperamentLine(stack))
                        .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC),
                Component.m_237113_(
                        "Consume the legend, and its nature passes into you.")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }

    /**
     * A trophy display shows the styled name followed by the first four tooltip lines, leaving out
     * the temperament and flavour lines.
     */
    public static List<Component> trophyLines(ItemStack stack) {
        if (!isLegendaryFish(stack))
            return List.of();
        List<Component> detail = tooltipLines(stack);
        return List.of(styledName(stack), detail.get(0), detail.get(1),
                detail.get(2), detail.get(3));
    }

    public static String sizeClass(ItemStack stack) {
        return sizeClass(visualScale(stack));
    }

    public static String temperamentLine(ItemStack stack) {
        // The stored value is read from any stack with the key, without the legendary gate.
        // Otherwise the derived fallback uses name and species, which for a non-legendary stack
        // are the empty string and cod.
        int mood = stack.m_41782_() && stack.m_41783_().m_128441_(TEMPERAMENT)
                ? stack.m_41783_().m_128451_(TEMPERAMENT)
                : derivedTemperament(name(stack), species(stack));
        // Any value other than 1 to 4 after this call reads as steady.
        return switch (Mth.m_14045_(mood, 0, 4)) {
            case 1 -> "Temperament: a frantic violence lived in the line.";
            case 2 -> "Temperament: patient, heavy, and ruinously strong.";
            case 3 -> "Temperament: the line never found its rhythm.";
            case 4 -> "Temperament: every pause concealed another feint.";
            default -> "Temperament: steady as a gathering tide.";
        };
    }

    private static int derivedTemperament(String name, String species) {
        // floorMod keeps the roll within 0 to 9 even for negative hash codes. Rolls 0-3 give 0
        // (40%), 4-5 give 1, 6-7 give 2, 8 gives 3 and 9 gives 4.
        int roll = Math.floorMod((name + species).hashCode(), 10);
        return roll < 4 ? 0 : roll < 6 ? 1 : roll < 8 ? 2 : roll == 8 ? 3 : 4;
    }

    /**
     * The first threshold met, from the top, wins, so the checks must stay in descending order.
     * Anything under 1.15 is the base class, and the maximum scale of 40 reaches the top label.
     */
    public static String sizeClass(float scale) {
        if (scale >= 39.5F)
            return "THE END HAS A NEW LANDMASS";
        if (scale >= 38.0F)
            return "FISH EXCEEDS RENDER DISTANCE";
        if (scale >= 36.5F)
            return "THE VOID IS NOW MOSTLY FISH";
        if (scale >= 35.0F)
            return "BARELY SMALLER THAN YOUR MOM";
        if (scale >= 33.5F)
            return "THIS FISH PAYS CHUNK RENT";
        if (scale >= 32.0F)
            return "THE SERVER IS NOW A SIDE DISH";
        if (scale >= 30.5F)
            return "LOCAL PHYSICS LEFT THE CHAT";
        if (scale >= 29.0F)
            return "THE END POEM MENTIONS THIS FISH";
        if (scale >= 27.5F)
            return "RESPAWN THE DRAGON FOR HELP";
        if (scale >= 26.0F)
            return "THE HORIZON BLINKED FIRST";
        if (scale >= 24.5F)
            return "THE OCEAN WAS A SUGGESTION";
        if (scale >= 23.5F)
            return "THERE IS NO MORE WATER";
        if (scale >= 22.0F)
            return "OH LAWD, IT'S STILL COMING";
        if (scale >= 20.5F)
            return "FISH-SHAPED CONTINENT";
        if (scale >= 19.0F)
            return "THE SERVER IS INSIDE THE FISH";
        if (scale >= 17.5F)
            return "LOAD-BEARING FISH";
        if (scale >= 16.0F)
            return "TOO BIG FOR THE FAMILY PHOTO";
        if (scale >= 14.5F)
            return "THE BIOME HAS A HEALTH BAR";
        if (scale >= 13.0F)
            return "THE WATER IS JUST A SAUCE";
        if (scale >= 11.6F)
            return "CHUNKY ENOUGH TO LOAD CHUNKS";
        if (scale >= 10.9F)
            return "PLEASE STOP FEEDING IT";
        if (scale >= 10.2F)
            return "GIRTHQUAKE IN PROGRESS";
        if (scale >= 9.5F)
            return "ABSOLUTE UNIT, LOCAL EDITION";
        if (scale >= 8.8F)
            return "THE LAKE IS WEARING IT";
        if (scale >= 8.2F)
            return "THIS FISH HAS A BOSS BAR";
        if (scale >= 7.75F)
            return "REALITY-BENDING CATCH";
        if (scale >= 7.35F)
            return "LEVIATHAN-CLASS SPECIMEN";
        if (scale >= 7.00F)
            return "WE RAN OUT OF TROPHIES";
        if (scale >= 6.65F)
            return "CHONKZILLA";
        if (scale >= 6.25F)
            return "DAMN BOY, HE'S THICC";
        if (scale >= 5.90F)
            return "MARITIME DISASTER";
        if (scale >= 5.55F)
            return "THE HOOK SHOULD HAVE BROKEN";
        if (scale >= 5.20F)
            return "MAP-SIZED PROBLEM";
        if (scale >= 4.85F)
            return "ECOLOGICAL INCIDENT";
        if (scale >= 4.50F)
            return "WORLD-CLASS BEHEMOTH";
        if (scale >= 4.15F)
            return "MONSTER-SIZED SPECIMEN";
        if (scale >= 3.80F)
            return "COLOSSAL SPECIMEN";
        if (scale >= 3.45F)
            return "MASSIVE TROPHY";
        if (scale >= 3.10F)
            return "RECORD-CLASS CATCH";
        if (scale >= 2.80F)
            return "TROPHY HEAVYWEIGHT";
        if (scale >= 2.50F)
            return "HEAVYWEIGHT SPECIMEN";
        if (scale >= 2.20F)
            return "FORMIDABLE SPECIMEN";
        if (scale >= 1.90F)
            return "OVERSIZED SPECIMEN";
        if (scale >= 1.60F)
            return "IMPRESSIVE SPECIMEN";
        if (scale >= 1.35F)
            return "LARGE SPECIMEN";
        if (scale >= 1.15F)
            return "NOTABLE SPECIMEN";
        return "LEGENDARY SPECIMEN";
    }

    /**
     * These lists must match the regional arrays in speciesDisplay(ItemStack) and the cases in
     * nameTheme. A species missing here falls to water and gets the gold and yellow theme.
     */
    public static String mediumForSpecies(String species) {
        return switch (speciesPath(species)) {
            case "hellfin", "ash_cod", "blazegill", "slagfish", "netherback",
                    "pigfin", "soulscale", "necropike", "witherbones" -> "lava";
            case "voidfin", "chorus_koi", "rifthunter", "nullfin", "warper",
                    "starbite", "riftcarp", "aquaphage" -> "void";
            case "frostfin", "whitejaw", "fishicle", "snowdrift", "slushwing",
                    "fishalis", "yellow_snowfish" -> "snow";
            default -> "water";
        };
    }

    public static String medium(ItemStack stack) {
        if (!isLegendaryFish(stack))
            return "water";
        // A blank saved medium falls back to the species table, so stacks written without a medium
        // still get a theme.
        String saved = stack.m_41783_().m_128461_(MEDIUM);
        return saved.isBlank() ? mediumForSpecies(species(stack)) : saved;
    }

    /**
     * A registered item id gives "Legendary " plus the text read from a new stack of that item.
     * Bare names use the table, and unknown names become Legendary Cod.
     */
    public static String speciesDisplay(String species) {
        Item registered = registeredSpecies(species);
        if (registered != null && registered != Items.f_41852_) {
            return "Legendary " + new ItemStack(registered).m_41786_().getString();
        }
        return switch (speciesPath(species)) {
            case "salmon" -> "Legendary Salmon";
            case "tropical_fish" -> "Legendary Tropical Fish";
            case "pufferfish" -> "Legendary Pufferfish";
            case "hellfin" -> "Legendary Hellfin";
            case "ash_cod" -> "Legendary Ash Cod";
            case "blazegill" -> "Legendary Blazegill";
            case "slagfish" -> "Legendary Slagfish";
            case "netherback" -> "Legendary Netherback";
            case "pigfin" -> "Legendary Pigfin";
            case "soulscale" -> "Legendary Soulscale";
            case "necropike" -> "Legendary Necropike";
            case "witherbones" -> "Legendary Witherbones";
            case "voidfin" -> "Legendary Voidfin";
            case "chorus_koi" -> "Legendary Chorus Koi";
            case "rifthunter" -> "Legendary Rifthunter";
            case "nullfin" -> "Legendary Nullfin";
            case "warper" -> "Legendary Warper";
            case "starbite" -> "Legendary Starbite";
            case "riftcarp" -> "Legendary Riftcarp";
            case "aquaphage" -> "Legendary Aquaphage";
            case "frostfin" -> "Legendary Frostfin";
            case "whitejaw" -> "Legendary Whitejaw";
            case "fishicle" -> "Legendary Fishicle";
            case "snowdrift" -> "Legendary Snowdrift";
            case "slushwing" -> "Legendary Slushwing";
            case "fishalis" -> "Legendary Fishalis";
            case "yellow_snowfish" -> "Legendary Yellow Snowfish";
            default -> "Legendary Cod";
        };
    }

    public static String speciesDisplay(ItemStack stack) {
        String raw = species(stack);
        // A namespaced species outside water is shown as one of its medium's regional names, not
        // the registered item's name.
        if (raw.contains(":") && !"water".equals(medium(stack))) {
            String[] regional = switch (medium(stack)) {
                case "lava" -> new String[]{"hellfin", "ash_cod", "blazegill", "slagfish",
                        "netherback", "pigfin", "soulscale", "necropike", "witherbones"};
                case "void" -> new String[]{"voidfin", "chorus_koi", "rifthunter", "nullfin",
                        "warper", "starbite", "riftcarp", "aquaphage"};
                case "snow" -> new String[]{"frostfin", "whitejaw", "fishicle", "snowdrift",
                        "slushwing", "fishalis", "yellow_snowfish"};
                default -> new String[]{raw};
            };
            // The index is stable for a given name and species, within 0..8 for lava, 0..7 for
            // void and 0..6 for snow. An unknown medium uses the one-entry array, so the raw
            // species is kept.
            int index = Math.floorMod((name(stack) + raw).hashCode(), regional.length);
            return speciesDisplay(regional[index]);
        }
        return speciesDisplay(raw);
    }

    /**
     * Chooses the item the caught stack is made from. Registered ids win. Bare names map through
     * the table, and anything unknown falls to Items.f_42526_.
     */
    public static Item itemForSpecies(String species) {
        Item registered = registeredSpecies(species);
        if (registered != null && registered != Items.f_41852_)
            return registered;
        return switch (speciesPath(species)) {
            case "salmon" -> Items.f_42527_;
            case "tropical_fish" -> Items.f_42528_;
            case "pufferfish" -> Items.f_42529_;
            // This table and visualItemForSpecies disagree for some species, such as ash_cod or
            // nullfin, so the held item and the displayed item can differ.
            case "hellfin", "blazegill", "netherback", "soulscale" -> Items.f_42531_;
            case "ash_cod", "slagfish", "pigfin", "necropike", "witherbones" -> Items.f_42530_;
            case "voidfin", "warper", "riftcarp" -> Items.f_42528_;
            case "chorus_koi", "starbite", "aquaphage" -> Items.f_42529_;
            case "rifthunter" -> Items.f_42527_;
            case "nullfin" -> Items.f_42526_;
            case "frostfin", "snowdrift" -> Items.f_42527_;
            case "whitejaw", "fishicle", "yellow_snowfish" -> Items.f_42526_;
            case "slushwing" -> Items.f_42528_;
            case "fishalis" -> Items.f_42529_;
            default -> Items.f_42526_;
        };
    }

    /**
     * Uses only four fallback items, grouped as in the first four species of each table row below,
     * and leaves everything else at Items.f_42526_.
     */
    public static Item visualItemForSpecies(String species) {
        Item registered = registeredSpecies(species);
        if (registered != null && registered != Items.f_41852_)
            return registered;
        return switch (speciesPath(species)) {
            case "salmon", "hellfin", "blazegill", "netherback", "soulscale",
                    "rifthunter", "frostfin", "snowdrift" -> Items.f_42527_;
            case "tropical_fish", "voidfin", "warper", "riftcarp",
                    "slushwing" -> Items.f_42528_;
            case "pufferfish", "chorus_koi", "starbite", "aquaphage",
                    "fishalis" -> Items.f_42529_;
            default -> Items.f_42526_;
        };
    }

    /**
     * Index 0 is the primary word colour and index 1 the secondary colour used for the stars and
     * odd words.
     */
    private static ChatFormatting[] nameTheme(String medium) {
        return switch (medium) {
            case "lava" -> new ChatFormatting[] {ChatFormatting.RED, ChatFormatting.GOLD};
            case "void" -> new ChatFormatting[] {ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA};
            case "snow" -> new ChatFormatting[] {ChatFormatting.AQUA, ChatFormatting.WHITE};
            default -> new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.YELLOW};
        };
    }

    /**
     * Only strings with a colon are looked up. The result is null when the id does not parse or
     * has no registry entry.
     */
    private static Item registeredSpecies(String species) {
        if (species == null || !species.contains(":"))
            return null;
        ResourceLocation id = ResourceLocation.m_135820_(species);
        return id != null && ForgeRegistries.ITEMS.containsKey(id)
                ? ForgeRegistries.ITEMS.getValue(id) : null;
    }

    /**
     * Null or blank input counts as cod. For a namespaced id, only the part after the colon is
     * matched, so mod:hellfin and hellfin hit the same case.
     */
    private static String speciesPath(String species) {
        if (species == null || species.isBlank())
            return "cod";
        ResourceLocation id = ResourceLocation.m_135820_(species);
        return id == null ? species : id.m_135815_();
    }

    /**
     * Integer division gives the whole part and the absolute remainder gives one digit, so 455
     * becomes 45.5 and 7 becomes 0.7.
     */
    private static String decimal(int tenths) {
        return tenths / 10 + "." + Math.abs(tenths % 10);
    }
}
