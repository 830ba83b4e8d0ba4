/*
 * One enchantment class covers every melee axe effect. Each instance is bound to a Kind, and
 * switch expressions on that Kind set its rarity, level cap, cost curve and incompatibilities.
 * WeaponCompatibility.isAxeWeapon decides which items qualify, both in the shared category and in
 * the per-stack check. The cost method at 97 builds on the one at 61, so each upper cost is the
 * lower cost plus a span chosen by kind. VINDICATORS_RAGE, TOMB_RAIDER and PIGLINS_DUE are the set
 * singled out by the three flag methods.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class AxeEnchantment extends Enchantment {

    /**
     * The switches in rarity, m_6183_ and m_6175_ have no default branch. A new constant must
     * therefore be added to each of them, or the exhaustive switch expressions stop compiling.
     */
    public enum Kind {
        LUMBERJACK, DECAPITATION, CLEAVE, SUNDER, BOUGHS_BOUNTY, BREACH, CULLING, BLOODRUSH,
        QUARTERING, BACKSPLITTER, REND, TOPPLE, OVERHEAD, GRIEVOUS_WOUND, WEDGE, EMBERCLEAVE,
        HARVESTMANS_EDGE, DEBARKER, WHITTLING, CINDERFELL, SKILLET, VINDICATORS_RAGE, TOMB_RAIDER,
        PIGLINS_DUE, WHIRLWIND, RUPTURE, WAXWRIGHT, HIVEKEEPER, TANGLECLEAVER, REFORESTER,
        CONCUSSIVE_BLOW, WOODCHUCK
    }
    /**
     * The category is built once, when the class loads. Its predicate wraps the bare Item in a
     * fresh ItemStack so that it can use the stack-based axe test.
     */
    private static final EnchantmentCategory AXE = EnchantmentCategory.create(
            "ENCHANTAPOREUM_GROUNDED_AXE",
            item -> WeaponCompatibility.isAxeWeapon(new ItemStack(item)));
    private final Kind kind;
    public AxeEnchantment(Kind kind) {
        super(rarity(kind), AXE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    private static Rarity rarity(Kind kind) {
        return switch (kind) {
            case LUMBERJACK, CLEAVE, SUNDER, BOUGHS_BOUNTY, BREACH, CULLING, BLOODRUSH,
                    BACKSPLITTER, REND, TOPPLE, OVERHEAD, GRIEVOUS_WOUND, WEDGE,
                    EMBERCLEAVE, DEBARKER, CINDERFELL, SKILLET, WHIRLWIND, RUPTURE,
                    WAXWRIGHT, HIVEKEEPER -> Rarity.RARE;
            case QUARTERING, HARVESTMANS_EDGE, WHITTLING, TANGLECLEAVER, REFORESTER, WOODCHUCK -> Rarity.UNCOMMON;
            case DECAPITATION, VINDICATORS_RAGE, TOMB_RAIDER, PIGLINS_DUE -> Rarity.VERY_RARE;
            // This separate branch gives CONCUSSIVE_BLOW the same RARE rarity as the large first
            // group.
            case CONCUSSIVE_BLOW -> Rarity.RARE;
        };
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isAxeWeapon(stack);
    }

    @Override
    public int m_6586_() {
        // DECAPITATION caps at 4, BOUGHS_BOUNTY and WHIRLWIND at 5, and seven kinds at 1. Every
        // other kind gets 3, and the explicit WOODCHUCK and CONCUSSIVE_BLOW branch gives the same
        // 3 as default.
        return switch (kind) {
            case LUMBERJACK, CINDERFELL, WAXWRIGHT, REFORESTER, VINDICATORS_RAGE,
                    TOMB_RAIDER, PIGLINS_DUE -> 1;
            case DECAPITATION -> 4;
            case BOUGHS_BOUNTY, WHIRLWIND -> 5;
            case WOODCHUCK, CONCUSSIVE_BLOW -> 3;
            default -> 3;
        };
    }

    @Override
    public int m_6183_(int level) {
        // Most kinds grow linearly from a base; for example, CLEAVE at level 2 gives 16 + 1 * 11 =
        // 27. Single-level kinds return a constant whatever the level.
        return switch (kind) {
            case LUMBERJACK -> 20;
            case CLEAVE -> 16 + (level - 1) * 11;
            case SUNDER -> 14 + (level - 1) * 11;
            // Only levels 1 to 3 follow the linear rule here, giving 12, 22 and 32. Level 4 is a
            // fixed 80 and level 5 is 100, well above the curve.
            case BOUGHS_BOUNTY -> level <= 3 ? 12 + (level - 1) * 10 : level == 4 ? 80 : 100;
            case BREACH -> 12 + (level - 1) * 10;
            case CULLING -> 10 + (level - 1) * 10;
            case BLOODRUSH -> 14 + (level - 1) * 10;
            case QUARTERING -> 8 + (level - 1) * 9;
            case BACKSPLITTER -> 14 + (level - 1) * 11;
            case REND -> 15 + (level - 1) * 11;
            case TOPPLE -> 13 + (level - 1) * 10;
            case OVERHEAD -> 16 + (level - 1) * 11;
            case GRIEVOUS_WOUND -> 18 + (level - 1) * 11;
            case WEDGE -> 11 + (level - 1) * 9;
            case EMBERCLEAVE -> 17 + (level - 1) * 11;
            case HARVESTMANS_EDGE -> 9 + (level - 1) * 9;
            case DEBARKER -> 12 + (level - 1) * 10;
            case WHITTLING -> 7 + (level - 1) * 8;
            case CINDERFELL -> 18;
            case SKILLET -> 13 + (level - 1) * 10;
            // WHIRLWIND follows the same pattern from a higher base: 18, 29 and 40, then 80 and
            // 100.
            case WHIRLWIND -> level <= 3 ? 18 + (level - 1) * 11 : level == 4 ? 80 : 100;
            case RUPTURE -> 18 + (level - 1) * 12;
            case WAXWRIGHT -> 14;
            case HIVEKEEPER -> 16 + (level - 1) * 11;
            case TANGLECLEAVER -> 8 + (level - 1) * 8;
            case REFORESTER -> 12;
            case WOODCHUCK -> 9 + (level - 1) * 9;
            case DECAPITATION -> 24 + (level - 1) * 13;
            case VINDICATORS_RAGE, TOMB_RAIDER, PIGLINS_DUE -> 50;
            case CONCUSSIVE_BLOW -> 14 + (level - 1) * 10;
        };
    }

    @Override
    public int m_6175_(int level) {
        int minCost = m_6183_(level);
        // The span narrows to 10 where the lower cost jumps. BOUGHS_BOUNTY level 2 gives 22 + 22 =
        // 44, level 4 gives 80 + 10 = 90, and WHIRLWIND level 5 gives 100 + 10 = 110.
        return minCost + switch (kind) {
            case VINDICATORS_RAGE, TOMB_RAIDER, PIGLINS_DUE -> 10;
            case BOUGHS_BOUNTY -> level <= 3 ? 22 : 10;
            case WHIRLWIND -> level <= 3 ? 24 : 10;
            case DECAPITATION -> 30;
            case BREACH, CULLING, BLOODRUSH, BACKSPLITTER, REND, TOPPLE,
                    OVERHEAD, GRIEVOUS_WOUND, WEDGE, EMBERCLEAVE, CINDERFELL, SKILLET,
                    RUPTURE, HIVEKEEPER, CLEAVE, SUNDER, CONCUSSIVE_BLOW -> 24;
            case DEBARKER, HARVESTMANS_EDGE, WHITTLING, QUARTERING, WAXWRIGHT, WOODCHUCK -> 22;
            case TANGLECLEAVER, REFORESTER -> 20;
            case LUMBERJACK -> 26;
        };
    }

    /**
     * Returns true only for the three kinds whose lower cost is a flat 50.
     */
    @Override
    public boolean m_6591_() {
        return kind == Kind.VINDICATORS_RAGE || kind == Kind.TOMB_RAIDER || kind == Kind.PIGLINS_DUE;
    }

    /**
     * The same three kinds return false here and in m_6594_; every other kind returns true.
     */
    @Override
    public boolean m_6592_() {
        return kind != Kind.VINDICATORS_RAGE && kind != Kind.TOMB_RAIDER && kind != Kind.PIGLINS_DUE;
    }

    public boolean m_6594_() {
        return kind != Kind.VINDICATORS_RAGE && kind != Kind.TOMB_RAIDER && kind != Kind.PIGLINS_DUE;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The base check runs first, so anything it refuses stays refused before the extra pairs
        // below are considered.
        if (!super.m_5975_(other)) {
            return false;
        }
        // exclusivePair tests both orders, so each mutually exclusive pair of axe kinds needs only
        // one line.
        if (other instanceof AxeEnchantment axe) {
            if (exclusivePair(kind, axe.kind, Kind.DECAPITATION, Kind.CULLING)) return false;
            if (exclusivePair(kind, axe.kind, Kind.BACKSPLITTER, Kind.OVERHEAD)) return false;
            if (exclusivePair(kind, axe.kind, Kind.SUNDER, Kind.REND)) return false;
            if (exclusivePair(kind, axe.kind, Kind.LUMBERJACK, Kind.WOODCHUCK)) return false;
        }
        // These rules compare other by identity with the registered instances. Each pair is
        // written from both sides, so the refusal holds whichever enchantment is asking. RUPTURE
        // refuses both WHIRLWIND and TOMB_RAIDER, and WHIRLWIND and TOMB_RAIDER also refuse each
        // other.
        if (kind == Kind.SKILLET && other == ModEnchantments.EMBERCLEAVE.get()) return false;
        if (kind == Kind.EMBERCLEAVE && other == ModEnchantments.SKILLET.get()) return false;
        if (kind == Kind.WHIRLWIND && other == ModEnchantments.TOMB_RAIDER.get()) return false;
        if (kind == Kind.TOMB_RAIDER && other == ModEnchantments.WHIRLWIND.get()) return false;
        if (kind == Kind.RUPTURE && (other == ModEnchantments.WHIRLWIND.get() || other == ModEnchantments.TOMB_RAIDER.get())) return false;
        if ((kind == Kind.WHIRLWIND || kind == Kind.TOMB_RAIDER) && other == ModEnchantments.RUPTURE.get()) return false;
        return true;
    }

    /**
     * Returns true when (first, second) equals (a, b) or (b, a).
     */
    private static boolean exclusivePair(Kind first, Kind second, Kind a, Kind b) {
        return (first == a && second == b) || (first == b && second == a);
    }
}
