/*
 * Classifies item stacks for fishing as rods, fish, raw fish, cooked fish, treasure and junk, and
 * picks random catches. Each classifier tries this mod's own tags, then lists of "forge" and "c"
 * tags, then fixed Items constants; isFish also has a final word search over an item id string.
 * randomRawFish and randomCookedFish scan the whole item registry through those classifiers.
 * randomLegendaryFish first draws from a regional tag chosen by medium and falls back to them. The
 * only state is static final tag keys and word lists.
 */
package com.norlalia.enchantaporeum.compat;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

public final class FishingCompat {
    /**
     * Tags in the enchantaporeum namespace, built by own; in this class only the NETHER,
     * COLD_OCEAN, CONIFEROUS, END and GENERIC regional pools are read, by randomLegendaryFish.
     */
    public static final TagKey<Item> FISHES = own("fishing/fishes");
    public static final TagKey<Item> RAW_FISHES = own("fishing/raw_fishes");
    public static final TagKey<Item> COOKED_FISHES = own("fishing/cooked_fishes");
    public static final TagKey<Item> FISHING_JUNK = own("fishing/junk");
    public static final TagKey<Item> FISHING_TREASURE = own("fishing/treasure");
    public static final TagKey<Item> LOCAL_WARM_OCEAN = own("fishing/local_waters/warm_ocean");
    public static final TagKey<Item> LOCAL_COLD_OCEAN = own("fishing/local_waters/cold_ocean");
    public static final TagKey<Item> LOCAL_OCEAN = own("fishing/local_waters/ocean");
    public static final TagKey<Item> LOCAL_SWAMP = own("fishing/local_waters/swamp");
    public static final TagKey<Item> LOCAL_DESERT = own("fishing/local_waters/desert");
    public static final TagKey<Item> LOCAL_LUSH = own("fishing/local_waters/lush");
    public static final TagKey<Item> LOCAL_MUSHROOM = own("fishing/local_waters/mushroom");
    public static final TagKey<Item> LOCAL_CONIFEROUS = own("fishing/local_waters/coniferous");
    public static final TagKey<Item> LOCAL_CAVE = own("fishing/local_waters/cave");
    public static final TagKey<Item> LOCAL_PLAINS = own("fishing/local_waters/plains");
    public static final TagKey<Item> LOCAL_NETHER = own("fishing/local_waters/nether");
    public static final TagKey<Item> LOCAL_END = own("fishing/local_waters/end");
    public static final TagKey<Item> LOCAL_GENERIC = own("fishing/local_waters/generic");

    /**
     * Cross-mod tag lists covering both the "forge" and "c" namespaces; matchesAny accepts a stack
     * that carries any one of them.
     */
    private static final List<TagKey<Item>> COMMON_FISH = List.of(tag("forge", "fishes"), tag("forge", "raw_fishes"), tag("forge", "cooked_fishes"), tag("c", "fish"), tag("c", "foods/fish"), tag("c", "foods/raw_fish"), tag("c", "foods/cooked_fish"));
    private static final List<TagKey<Item>> COMMON_RAW_FISH = List.of(tag("forge", "raw_fishes"), tag("c", "foods/raw_fish"));
    private static final List<TagKey<Item>> COMMON_COOKED_FISH = List.of(tag("forge", "cooked_fishes"), tag("c", "foods/cooked_fish"));
    private static final List<TagKey<Item>> COMMON_JUNK = List.of(tag("forge", "fishing_junk"), tag("c", "fishing/junk"));
    private static final List<TagKey<Item>> COMMON_TREASURE = List.of(tag("forge", "fishing_treasure"), tag("c", "fishing/treasure"));
    /**
     * Matched as substrings, so an id with "salmon" or "tuna" anywhere in it counts, not only
     * whole words.
     */
    private static final String[] FISH_WORDS = {"fish", "cod", "salmon", "trout", "tuna", "bass", "carp", "herring", "sardine", "anchovy", "mackerel", "eel", "catfish", "tilapia", "perch", "pike", "snapper", "flounder", "halibut", "sturgeon", "koi", "grouper", "marlin", "swordfish"};

    private FishingCompat() {
    }

    public static boolean isFishingRod(ItemStack stack) {
        // Any one of three tests makes a rod: the Forge fishing-rod tag, an item that is a
        // FishingRodItem, or the single Items.f_42523_ constant. The m_41619_ check runs first and
        // overrides all three.
        return !stack.m_41619_() && (stack.m_204117_(Tags.Items.TOOLS_FISHING_RODS) || stack.m_41720_() instanceof FishingRodItem || stack.m_150930_(Items.f_42523_));
    }

    public static boolean isFish(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (isVanillaFish(stack) || stack.m_204117_(FISHES) || stack.m_204117_(RAW_FISHES) || stack.m_204117_(COOKED_FISHES) || matchesAny(stack, COMMON_FISH)) return true;
        // Untagged modded food is recognised by fish words in its description id
        if (!stack.m_41614_()) return false;
        // Lowercased with Locale.ROOT, so the match does not depend on the default locale. This
        // point is reached only after every tag and vanilla test has failed.
        String id = stack.m_41720_().m_5524_().toLowerCase(Locale.ROOT);
        for (String word : FISH_WORDS) if (id.contains(word)) return true;
        return false;
    }

    public static boolean isRawFish(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Explicit raw matches are four fixed Items constants, the own raw tag, or a common raw
        // tag.
        if (stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42527_) || stack.m_150930_(Items.f_42528_) || stack.m_150930_(Items.f_42529_) || stack.m_204117_(RAW_FISHES) || matchesAny(stack, COMMON_RAW_FISH)) return true;
        // Any other fish that isCookedFish rejects counts as raw. Example: an id containing
        // "grilled_tuna" passes isFish through "tuna", then isCookedFish finds "grilled", so the
        // stack is not raw.
        return isFish(stack) && !isCookedFish(stack);
    }

    public static boolean isCookedFish(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_150930_(Items.f_42530_) || stack.m_150930_(Items.f_42531_) || stack.m_204117_(COOKED_FISHES) || matchesAny(stack, COMMON_COOKED_FISH)) return true;
        // Only fish reach the cooking-word test, so an id containing "baked" but no fish word is
        // never cooked fish.
        if (!isFish(stack)) return false;
        String id = stack.m_41720_().m_5524_().toLowerCase(Locale.ROOT);
        return id.contains("cooked") || id.contains("smoked") || id.contains("grilled") || id.contains("roasted") || id.contains("baked");
    }

    public static boolean isFishingTreasure(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_204117_(FISHING_TREASURE) || matchesAny(stack, COMMON_TREASURE)) return true;
        // Six fixed Items constants, checked after the tags. f_42523_ is also accepted by
        // isFishingRod, so such a stack counts as both a rod and treasure.
        return stack.m_150930_(Items.f_42690_) || stack.m_150930_(Items.f_42411_)
                || stack.m_150930_(Items.f_42523_) || stack.m_150930_(Items.f_42656_)
                || stack.m_150930_(Items.f_42450_) || stack.m_150930_(Items.f_42715_);
    }

    public static boolean isFishingJunk(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_204117_(FISHING_JUNK) || matchesAny(stack, COMMON_JUNK)) return true;
        // Eleven fixed Items constants, checked after the tags.
        return stack.m_150930_(Items.f_42094_) || stack.m_150930_(Items.f_42399_)
                || stack.m_150930_(Items.f_42454_) || stack.m_150930_(Items.f_42463_)
                || stack.m_150930_(Items.f_42583_) || stack.m_150930_(Items.f_42398_)
                || stack.m_150930_(Items.f_42401_) || stack.m_150930_(Items.f_42590_)
                || stack.m_150930_(Items.f_42500_) || stack.m_150930_(Items.f_42532_)
                || stack.m_150930_(Items.f_42109_);
    }

    public static ItemStack randomFromTag(TagKey<Item> tag, RandomSource random) {
        // An unknown tag name returns ItemStack.f_41583_ without fetching the tag. A known tag
        // with nothing to draw also ends in ItemStack.f_41583_ through orElse.
        if (!ForgeRegistries.ITEMS.tags().isKnownTagName(tag)) return ItemStack.f_41583_;
        return ForgeRegistries.ITEMS.tags().getTag(tag).getRandomElement(random).map(ItemStack::new).orElse(ItemStack.f_41583_);
    }

    public static ItemStack randomRawFish(RandomSource random) {
        Item selected = null;
        int seen = 0;
        // Reservoir sampling: uniform pick over all registered raw fish in one pass
        for (Item item : ForgeRegistries.ITEMS) {
            // Items.f_41852_ is skipped outright, so no stack is built or tested for it.
            if (item == Items.f_41852_) continue;
            // Builds a fresh stack for every registered item, so each call walks the whole
            // registry and runs the full isRawFish chain per item.
            ItemStack candidate = new ItemStack(item);
            if (!isRawFish(candidate)) continue;
            seen++;
            // seen counts the matches so far and is at least 1 when passed to m_188503_; the pick
            // changes only when that draw returns 0.
            if (random.m_188503_(seen) == 0) selected = item;
        }
        if (selected != null) return new ItemStack(selected);
        // With no raw fish found, one of four fixed Items constants is chosen by m_188503_(4): 0,
        // 1 and 2 select the first three cases and any other value selects the default.
        return new ItemStack(switch (random.m_188503_(4)) {
            case 0 -> Items.f_42527_;
            case 1 -> Items.f_42528_;
            case 2 -> Items.f_42529_;
            default -> Items.f_42526_;
        });
    }

    public static ItemStack randomCookedFish(RandomSource random) {
        Item selected = null;
        int seen = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            if (item == Items.f_41852_) continue;
            ItemStack candidate = new ItemStack(item);
            // The same single pass as randomRawFish, except that a candidate must also pass
            // m_41614_, the check that isFish applies before its word search.
            if (!isCookedFish(candidate) || !candidate.m_41614_()) continue;
            seen++;
            if (random.m_188503_(seen) == 0) selected = item;
        }
        // With no cooked fish found, m_188499_ chooses between two fixed Items constants.
        return new ItemStack(selected == null ? (random.m_188499_() ? Items.f_42530_ : Items.f_42531_) : selected);
    }

    public static ItemStack randomLegendaryFish(RandomSource random, String medium) {
        // "lava", "snow" and "void" have their own pools; any other string uses LOCAL_GENERIC, and
        // a null medium throws NullPointerException from the string switch.
        return switch (medium) {
            case "lava" -> {
                ItemStack regional = randomFromTag(LOCAL_NETHER, random);
                // The chance draw comes last in the condition, so it is consumed only when the
                // regional stack passes m_41619_ and isFish. Lava is the only medium whose
                // fallback is a cooked fish.
                yield !regional.m_41619_() && isFish(regional) && random.m_188501_() < 0.65F ? regional : randomCookedFish(random);
            }
            case "snow" -> {
                // m_188499_ chooses which of the two regional tags to try, and only that tag is
                // drawn from.
                ItemStack regional = random.m_188499_() ? randomFromTag(LOCAL_COLD_OCEAN, random) : randomFromTag(LOCAL_CONIFEROUS, random);
                yield !regional.m_41619_() && isFish(regional) && random.m_188501_() < 0.60F ? regional : randomRawFish(random);
            }
            case "void" -> {
                ItemStack regional = randomFromTag(LOCAL_END, random);
                // Three tiers: the End pool is kept below 0.55F, then a second, separate draw
                // below 0.42F gives one of two fixed Items constants, and otherwise randomRawFish.
                if (!regional.m_41619_() && isFish(regional) && random.m_188501_() < 0.55F) yield regional;
                if (random.m_188501_() < 0.42F) yield new ItemStack(random.m_188499_() ? Items.f_42529_ : Items.f_42528_);
                yield randomRawFish(random);
            }
            default -> {
                ItemStack regional = randomFromTag(LOCAL_GENERIC, random);
                // At 0.35F this is the lowest keep threshold of the four branches, so unmatched
                // media fall back to randomRawFish most often.
                yield !regional.m_41619_() && isFish(regional) && random.m_188501_() < 0.35F ? regional : randomRawFish(random);
            }
        };
    }

    private static boolean isVanillaFish(ItemStack stack) {
        // Six constants: the four that isRawFish lists explicitly and the two that isCookedFish
        // lists explicitly.
        return stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42527_) || stack.m_150930_(Items.f_42528_) || stack.m_150930_(Items.f_42529_) || stack.m_150930_(Items.f_42530_) || stack.m_150930_(Items.f_42531_);
    }

    private static boolean matchesAny(ItemStack stack, List<TagKey<Item>> tags) {
        for (TagKey<Item> tag : tags) if (stack.m_204117_(tag)) return true;
        return false;
    }

    private static TagKey<Item> own(String path) {
        return tag("enchantaporeum", path);
    }

    private static TagKey<Item> tag(String namespace, String path) {
        // Every tag key in the class is built here, so all of them target the same registry key,
        // Registries.f_256913_.
        return TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
