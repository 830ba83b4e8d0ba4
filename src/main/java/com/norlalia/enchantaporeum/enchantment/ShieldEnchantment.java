/*
 * One final class backs every shield enchantment, and each instance holds a Kind constant that
 * supplies its max level, rarity and base cost. The constructor registers it under the broad
 * BREAKABLE category for both hands, but the static isShield narrows acceptance to shields. Three
 * flag methods are derived from two private groupings (curse kinds and arcane-only kinds) plus
 * EMPERORS_DIVIDE and DRAWBRIDGE. m_5975_ holds a table of exclusions between kinds, and two of
 * its rules rely on helper lists.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.common.Tags;

/** Single parameterized class for the shield enchantments. Behavior switches on {@link Kind}. */
public final class ShieldEnchantment extends Enchantment {

    /**
     * Each constant's arguments are max level, rarity and base cost. A new kind needs only a
     * constant here unless it joins the flag groups or the exclusion table below.
     */
    public enum Kind {
        DEAD_STOP(3, Rarity.RARE, 14),
        BACKSTOP(3, Rarity.RARE, 13),
        RETURN_FIRE(3, Rarity.VERY_RARE, 18),
        CATCHPLATE(3, Rarity.RARE, 16),
        HARDPOINT(3, Rarity.UNCOMMON, 10),
        SHIELDRUSH(3, Rarity.RARE, 15),
        LAST_BRACE(1, Rarity.VERY_RARE, 30),
        CROSSGUARD(3, Rarity.RARE, 16),
        REPRISAL(3, Rarity.RARE, 15),
        TESTUDO(3, Rarity.VERY_RARE, 22),

        EMPERORS_DIVIDE(1, Rarity.VERY_RARE, 30),
        BLAST_WAVE(3, Rarity.RARE, 16),
        CHARGEBACK(1, Rarity.RARE, 20),
        MAGNETIC_PERSONALITY(3, Rarity.RARE, 17),
        MIRROR_FINISH(3, Rarity.RARE, 18),
        PAVISE(3, Rarity.RARE, 16),
        SPELLBREAKER(3, Rarity.VERY_RARE, 20),
        FUSEBOX(3, Rarity.RARE, 17),

        HEAT_SHIELD(3, Rarity.UNCOMMON, 11),
        BELLRINGER(3, Rarity.RARE, 16),
        PINCUSHION(3, Rarity.RARE, 15),
        UNDERDOG(3, Rarity.UNCOMMON, 12),
        UNSHAKEN(3, Rarity.RARE, 15),
        DRAWBRIDGE(1, Rarity.VERY_RARE, 28),
        FINAL_NOTICE(1, Rarity.VERY_RARE, 24),
        REARGUARD(3, Rarity.VERY_RARE, 21),
        IRON_MAIDEN(1, Rarity.VERY_RARE, 30),
        WRATH_SHIELD(4, Rarity.VERY_RARE, 26),
        BLOOD_SACRIFICE(1, Rarity.VERY_RARE, 35),
        OVERGROWTH(3, Rarity.RARE, 16),
        QUASAR(3, Rarity.VERY_RARE, 20),
        FLAMBAE(3, Rarity.RARE, 16),
        GIANT_DOOR(1, Rarity.RARE, 26),
        BANKSHOT(5, Rarity.RARE, 17),
        ;

        /**
         * Returned unchanged by m_6586_. It is 1 for single-level kinds such as LAST_BRACE and up
         * to 5 for BANKSHOT.
         */
        private final int maxLevel;
        private final Rarity rarity;
        /**
         * Cost at level 1; each further level adds 9 in m_6183_.
         */
        private final int baseCost;

        Kind(int maxLevel, Rarity rarity, int baseCost) {
            this.maxLevel = maxLevel;
            this.rarity = rarity;
            this.baseCost = baseCost;
        }
    }

    private final Kind kind;

    /**
     * The rarity comes from the Kind because it must be passed to super before this.kind can be
     * assigned.
     */
    public ShieldEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // This override and canApplyAtEnchantingTable both narrow the broad BREAKABLE category to
        // shields only.
        return isShield(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return isShield(stack);
    }

    public static boolean isShield(ItemStack stack) {
        // Accepts the stack if m_41720_ yields a ShieldItem or if m_204117_ matches the Forge
        // TOOLS_SHIELDS tag; either one is enough.
        return stack.m_41720_() instanceof ShieldItem
                || stack.m_204117_(Tags.Items.TOOLS_SHIELDS);
    }

    @Override
    public int m_6183_(int level) {
        // HARDPOINT at level 3 gives 10 + 2*9 = 28, and BANKSHOT at level 5 gives 17 + 4*9 = 53.
        return kind.baseCost + (level - 1) * 9;
    }

    @Override
    public int m_6175_(int level) {
        // Always 16 above m_6183_, so 69 for BANKSHOT at level 5.
        return this.m_6183_(level) + 16;
    }

    @Override
    public int m_6586_() {
        return kind.maxLevel;
    }

    /**
     * True exactly for the kinds for which m_6594_ and m_6592_ return false: EMPERORS_DIVIDE,
     * DRAWBRIDGE, the arcane-only kinds and the curse kinds. The three conditions are written out
     * separately, so they must be edited together to stay complementary.
     */
    @Override
    public boolean m_6591_() {
        return kind == Kind.EMPERORS_DIVIDE
                || kind == Kind.DRAWBRIDGE
                || isArcaneOnlyKind()
                || isCurseKind();
    }

    @Override
    public boolean m_6594_() {
        // The exact negation of m_6591_, and m_6592_ below repeats it unchanged.
        return kind != Kind.EMPERORS_DIVIDE
                && kind != Kind.DRAWBRIDGE
                && !isArcaneOnlyKind()
                && !isCurseKind();
    }

    @Override
    public boolean m_6592_() {
        return kind != Kind.EMPERORS_DIVIDE
                && kind != Kind.DRAWBRIDGE
                && !isArcaneOnlyKind()
                && !isCurseKind();
    }

    @Override
    public boolean m_6589_() {
        // True only for IRON_MAIDEN, WRATH_SHIELD and BLOOD_SACRIFICE, which also fall in the
        // m_6591_ group.
        return isCurseKind();
    }

    private boolean isCurseKind() {
        return kind == Kind.IRON_MAIDEN || kind == Kind.WRATH_SHIELD || kind == Kind.BLOOD_SACRIFICE;
    }

    private boolean isArcaneOnlyKind() {
        // GIANT_DOOR, LAST_BRACE and SPELLBREAKER; this grouping is used only by the three flag
        // methods.
        return kind == Kind.GIANT_DOOR || kind == Kind.LAST_BRACE || kind == Kind.SPELLBREAKER;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Any enchantment that is not a ShieldEnchantment skips the kind table and gets only the
        // base-class answer.
        if (!(other instanceof ShieldEnchantment o)) {
            return super.m_5975_(other);
        }
        // Catchplate vs Return Fire are mutually exclusive
        if ((kind == Kind.RETURN_FIRE && o.kind == Kind.CATCHPLATE)
                || (kind == Kind.CATCHPLATE && o.kind == Kind.RETURN_FIRE)) {
            return false;
        }
        // HardPoint vs ShieldRush mutually exclusive
        if ((kind == Kind.HARDPOINT && o.kind == Kind.SHIELDRUSH)
                || (kind == Kind.SHIELDRUSH && o.kind == Kind.HARDPOINT)) {
            return false;
        }
        // Every rule tests both orders, so the result for a pair does not depend on which
        // enchantment's method is called.
        if ((kind == Kind.CROSSGUARD && o.kind == Kind.TESTUDO)
                || (kind == Kind.TESTUDO && o.kind == Kind.CROSSGUARD)) {
            return false;
        }
        if ((kind == Kind.TESTUDO && o.kind == Kind.EMPERORS_DIVIDE)
                || (kind == Kind.EMPERORS_DIVIDE && o.kind == Kind.TESTUDO)) {
            return false;
        }
        if ((kind == Kind.BACKSTOP && o.kind == Kind.BLAST_WAVE)
                || (kind == Kind.BLAST_WAVE && o.kind == Kind.BACKSTOP)) {
            return false;
        }
        // MAGNETIC_PERSONALITY excludes both halves of the RETURN_FIRE/CATCHPLATE pair. PINCUSHION
        // below excludes all three of them.
        if ((kind == Kind.MAGNETIC_PERSONALITY && (o.kind == Kind.RETURN_FIRE || o.kind == Kind.CATCHPLATE))
                || (o.kind == Kind.MAGNETIC_PERSONALITY && (kind == Kind.RETURN_FIRE || kind == Kind.CATCHPLATE))) {
            return false;
        }
        if ((kind == Kind.FUSEBOX && (o.kind == Kind.BACKSTOP || o.kind == Kind.BLAST_WAVE))
                || (o.kind == Kind.FUSEBOX && (kind == Kind.BACKSTOP || kind == Kind.BLAST_WAVE))) {
            return false;
        }
        if ((kind == Kind.PINCUSHION && (o.kind == Kind.CATCHPLATE || o.kind == Kind.RETURN_FIRE || o.kind == Kind.MAGNETIC_PERSONALITY))
                || (o.kind == Kind.PINCUSHION && (kind == Kind.CATCHPLATE || kind == Kind.RETURN_FIRE || kind == Kind.MAGNETIC_PERSONALITY))) {
            return false;
        }
        if ((kind == Kind.REARGUARD && (o.kind == Kind.TESTUDO || o.kind == Kind.CROSSGUARD))
                || (o.kind == Kind.REARGUARD && (kind == Kind.TESTUDO || kind == Kind.CROSSGUARD))) {
            return false;
        }
        // EMPERORS_DIVIDE, PAVISE and DRAWBRIDGE refuse one another pairwise across this rule and
        // the next. OVERGROWTH and QUASAR below are refused by all three.
        if ((kind == Kind.DRAWBRIDGE && (o.kind == Kind.EMPERORS_DIVIDE || o.kind == Kind.PAVISE))
                || (o.kind == Kind.DRAWBRIDGE && (kind == Kind.EMPERORS_DIVIDE || kind == Kind.PAVISE))) {
            return false;
        }
        if ((kind == Kind.EMPERORS_DIVIDE && o.kind == Kind.PAVISE)
                || (kind == Kind.PAVISE && o.kind == Kind.EMPERORS_DIVIDE)) {
            return false;
        }
        // IRON_MAIDEN and BLOOD_SACRIFICE are the only curse kinds that exclude each other here;
        // WRATH_SHIELD is refused only by the GIANT_DOOR and BANKSHOT lists.
        if ((kind == Kind.IRON_MAIDEN && o.kind == Kind.BLOOD_SACRIFICE)
                || (kind == Kind.BLOOD_SACRIFICE && o.kind == Kind.IRON_MAIDEN)) {
            return false;
        }
        if ((kind == Kind.OVERGROWTH && (o.kind == Kind.EMPERORS_DIVIDE || o.kind == Kind.PAVISE || o.kind == Kind.DRAWBRIDGE))
                || (o.kind == Kind.OVERGROWTH && (kind == Kind.EMPERORS_DIVIDE || kind == Kind.PAVISE || kind == Kind.DRAWBRIDGE))) {
            return false;
        }
        if ((kind == Kind.QUASAR && (o.kind == Kind.EMPERORS_DIVIDE || o.kind == Kind.PAVISE || o.kind == Kind.DRAWBRIDGE || o.kind == Kind.OVERGROWTH))
                || (o.kind == Kind.QUASAR && (kind == Kind.EMPERORS_DIVIDE || kind == Kind.PAVISE || kind == Kind.DRAWBRIDGE || kind == Kind.OVERGROWTH))) {
            return false;
        }
        // The helper is tried with each side as its argument, so any kind in its list conflicts
        // with GIANT_DOOR whichever enchantment is asked.
        if ((kind == Kind.GIANT_DOOR && conflictsWithGiantDoor(o.kind))
                || (o.kind == Kind.GIANT_DOOR && conflictsWithGiantDoor(kind))) {
            return false;
        }
        // GIANT_DOOR is in conflictsWithBankshot but BANKSHOT is not in conflictsWithGiantDoor.
        // This rule alone still refuses the pair in both orders: with kind GIANT_DOOR and o.kind
        // BANKSHOT, the second clause matches.
        if ((kind == Kind.BANKSHOT && conflictsWithBankshot(o.kind))
                || (o.kind == Kind.BANKSHOT && conflictsWithBankshot(kind))) {
            return false;
        }
        // Pairs that pass every rule, including two instances of the same kind, fall through to
        // the base-class check.
        return super.m_5975_(other);
    }

    /**
     * Lists thirteen kinds; SHIELDRUSH and HEAT_SHIELD appear here but not in
     * conflictsWithBankshot.
     */
    private static boolean conflictsWithGiantDoor(Kind other) {
        return other == Kind.SHIELDRUSH
                || other == Kind.TESTUDO
                || other == Kind.REARGUARD
                || other == Kind.EMPERORS_DIVIDE
                || other == Kind.PAVISE
                || other == Kind.FUSEBOX
                || other == Kind.DRAWBRIDGE
                || other == Kind.IRON_MAIDEN
                || other == Kind.WRATH_SHIELD
                || other == Kind.BLOOD_SACRIFICE
                || other == Kind.OVERGROWTH
                || other == Kind.QUASAR
                || other == Kind.HEAT_SHIELD;
    }

    /**
     * Lists twelve kinds: the GIANT_DOOR list without SHIELDRUSH and HEAT_SHIELD, plus GIANT_DOOR
     * itself.
     */
    private static boolean conflictsWithBankshot(Kind other) {
        return other == Kind.TESTUDO
                || other == Kind.REARGUARD
                || other == Kind.EMPERORS_DIVIDE
                || other == Kind.PAVISE
                || other == Kind.DRAWBRIDGE
                || other == Kind.FUSEBOX
                || other == Kind.IRON_MAIDEN
                || other == Kind.WRATH_SHIELD
                || other == Kind.BLOOD_SACRIFICE
                || other == Kind.OVERGROWTH
                || other == Kind.QUASAR
                || other == Kind.GIANT_DOOR;
    }
}
