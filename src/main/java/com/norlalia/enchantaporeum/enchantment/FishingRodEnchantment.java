/*
 * Implements thirty fishing-rod enchantments in one class. The Kind enum names the variants, and
 * the is...Kind predicates sort them into groups; checked case by case, each kind falls into
 * exactly one group. The groups drive the overrides: table kinds are the only ones allowed at the
 * enchanting table or given a reachable cost. The fisherman, loot, biome-bait and secret kinds
 * make m_6591_ true, while the arcane-only kinds belong to neither side. A static rarity table
 * feeds the superclass constructor.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.FishingCompat;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

public final class FishingRodEnchantment extends Enchantment {
    public enum Kind {
        LONGCAST,
        CRATE_FISHING,
        DOUBLE_HOOK,
        BARBED,
        SCHOOLING,
        DEEPCAST,
        ANGLERS_EYE,
        HOOKSHOT,
        GONE_FISHING,
        SOMETHINGS_BITING,
        A_BIGGER_FISH,
        DEADLIEST_CATCH,
        OLD_BOOT,
        ABYSSAL,
        WRONG_BAIT,
        CHUMMED,
        HELLBAIT,
        FROSTBAIT,
        VOIDBAIT,
        SURELINE,
        SWIFT_REEL,
        WELL_KEPT,
        EXPERIENCED_ANGLER,
        PATIENT_LINE,
        FRESH_CATCH,
        LOCAL_WATERS,
        BIG_BOBBER,
        STORMCHASER,
        BAITED_HOOK,
        THE_ONE_THAT_GOT_AWAY
    }

    /**
     * This custom category accepts FishingRodItem subclasses or any item in the Forge fishing-rods
     * tag. It is created once in the static initialiser and shared by every instance.
     */
    private static final EnchantmentCategory FISHING = EnchantmentCategory.create("ENCHANTAPOREUM_FISHING_ROD",
            item -> item instanceof FishingRodItem || ForgeRegistries.ITEMS.tags().getTag(Tags.Items.TOOLS_FISHING_RODS).contains(item));

    private final Kind kind;

    public FishingRodEnchantment(Kind kind) {
        // Uses both hands, unlike the main-hand-only enchantments elsewhere in this package.
        super(rarity(kind), FISHING, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    /**
     * Only the thirteen kinds listed here get through canApplyAtEnchantingTable, m_6592_, m_6594_
     * and the cost formula in m_6183_.
     */
    public boolean isTableKind() {
        return switch (this.kind) {
            case LONGCAST, DOUBLE_HOOK, BARBED, SCHOOLING, CHUMMED, SURELINE, SWIFT_REEL, WELL_KEPT,
                 EXPERIENCED_ANGLER, FRESH_CATCH, BIG_BOBBER, STORMCHASER, BAITED_HOOK -> true;
            default -> false;
        };
    }

    public boolean isFishermanKind() {
        return switch (this.kind) {
            case CRATE_FISHING, GONE_FISHING, OLD_BOOT, PATIENT_LINE -> true;
            default -> false;
        };
    }

    public boolean isFishingLootKind() {
        return switch (this.kind) {
            case DEEPCAST, ANGLERS_EYE, LOCAL_WATERS, ABYSSAL -> true;
            default -> false;
        };
    }

    public boolean isSnowTreasureKind() {
        return this.kind == Kind.FROSTBAIT;
    }

    public boolean isNetherTreasureKind() {
        return this.kind == Kind.HELLBAIT;
    }

    public boolean isEndTreasureKind() {
        return this.kind == Kind.VOIDBAIT;
    }

    public boolean isArcaneOnlyKind() {
        return switch (this.kind) {
            case HOOKSHOT, SOMETHINGS_BITING, A_BIGGER_FISH, DEADLIEST_CATCH, WRONG_BAIT -> true;
            default -> false;
        };
    }

    public boolean isSecretKind() {
        return this.kind == Kind.THE_ONE_THAT_GOT_AWAY;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return FishingCompat.isFishingRod(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return this.isTableKind() && this.m_6081_(stack);
    }

    @Override
    public int m_6586_() {
        // BARBED and BIG_BOBBER are the table kinds with more than 3 levels, yet m_6183_ returns
        // 1000 for their levels 4 and up.
        return switch (this.kind) {
            case BARBED -> 4;
            case BIG_BOBBER, A_BIGGER_FISH -> 5;
            case HELLBAIT, FROSTBAIT, VOIDBAIT, ABYSSAL, WRONG_BAIT, THE_ONE_THAT_GOT_AWAY -> 1;
            default -> 3;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Unreachable cost keeps non-table kinds and levels above 3 out of the enchanting table
        if (!this.isTableKind()) {
            return 1000;
        }
        if (level >= 4) {
            return 1000;
        }

        // For example, SCHOOLING at level 3 gives 12 + 2 * 12 = 36, and m_6175_ turns that into
        // 60. BAITED_HOOK falls to the default base of 18, giving 18, 30 and 42 for levels 1 to 3.
        int base = switch (this.kind) {
            case LONGCAST, CHUMMED, SURELINE, EXPERIENCED_ANGLER, FRESH_CATCH, BIG_BOBBER -> 7;
            case DOUBLE_HOOK, BARBED, SCHOOLING, SWIFT_REEL, WELL_KEPT, STORMCHASER -> 12;
            default -> 18;
        };
        return base + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Adds 24, so the 1000 sentinel becomes 1024 for blocked kinds and levels.
        return this.m_6183_(level) + 24;
    }

    @Override
    public boolean m_6591_() {
        // True for exactly the non-table kinds other than the five arcane-only ones.
        return this.isFishermanKind() || this.isFishingLootKind() || this.isSnowTreasureKind()
                || this.isNetherTreasureKind() || this.isEndTreasureKind() || this.isSecretKind();
    }

    @Override
    public boolean m_6592_() {
        return this.isTableKind();
    }

    public boolean m_6594_() {
        return this.isTableKind();
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        if (!super.m_5975_(other)) {
            return false;
        }
        // Two instances of the same Kind refuse each other, and CHUMMED and PATIENT_LINE refuse
        // each other in either order through pair. Enchantments of other classes pass once the
        // superclass allows them.
        if (other instanceof FishingRodEnchantment fishing) {
            if (this.kind == fishing.kind) {
                return false;
            }
            return !pair(this.kind, fishing.kind, Kind.CHUMMED, Kind.PATIENT_LINE);
        }
        return true;
    }

    private static Rarity rarity(Kind kind) {
        // The switch expression has no default, so every Kind must appear here. Rarity does not
        // follow the groups exactly: BAITED_HOOK is a table kind but UNCOMMON, and ABYSSAL is a
        // loot kind but VERY_RARE.
        return switch (kind) {
            case LONGCAST, CHUMMED, SURELINE, EXPERIENCED_ANGLER, FRESH_CATCH, BIG_BOBBER -> Rarity.COMMON;
            case DOUBLE_HOOK, BARBED, SCHOOLING, SWIFT_REEL, WELL_KEPT, STORMCHASER, BAITED_HOOK,
                 ANGLERS_EYE -> Rarity.UNCOMMON;
            case CRATE_FISHING, GONE_FISHING, OLD_BOOT, PATIENT_LINE, DEEPCAST, LOCAL_WATERS -> Rarity.RARE;
            case ABYSSAL, HOOKSHOT, SOMETHINGS_BITING, A_BIGGER_FISH, DEADLIEST_CATCH, WRONG_BAIT, HELLBAIT,
                 FROSTBAIT, VOIDBAIT, THE_ONE_THAT_GOT_AWAY -> Rarity.VERY_RARE;
        };
    }

    private static boolean pair(Kind first, Kind second, Kind a, Kind b) {
        // The check ignores order, so pair(x, y, a, b) is true for both (a, b) and (b, a).
        return (first == a && second == b) || (first == b && second == a);
    }
}
