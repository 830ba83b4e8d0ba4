/*
 * Defines one enchantment class that is built once per Kind constant, with each Kind supplying its
 * rarity, maximum level and base cost from the enum table at the bottom. Every instance targets
 * the BREAKABLE category and both hand slots, and accepts only stacks matching Items.f_42656_. The
 * enchanting table additionally rejects the kinds that m_6591_ flags. Costs grow linearly from the
 * Kind's base cost, and m_5975_ decides compatibility between two NameTagEnchantment instances
 * through blanket bans, symmetric pair checks and group exclusions, then defers to the superclass.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class NameTagEnchantment extends Enchantment {
    /**
     * The Kind is the only per-instance state, and every override below branches on it, so two
     * instances built from the same Kind behave identically.
     */
    private final Kind kind;

    public NameTagEnchantment(Kind kind) {
        // Rarity comes from the Kind table, while the category and the two-slot array are the same
        // for every kind.
        super(kind.rarity, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_150930_(Items.f_42656_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Uses the same item test as m_6081_ and then excludes the six kinds for which m_6591_
        // returns true, so those kinds are never offered by the table.
        return stack.m_150930_(Items.f_42656_) && !this.m_6591_();
    }

    @Override
    public int m_6586_() {
        return this.kind.maxLevel;
    }

    @Override
    public int m_6183_(int level) {
        // Each level above the first adds 9. For example, CELEBRITY (base 11, max 3) yields 11, 20
        // and 29 for levels 1 to 3, and level 0 would give base minus 9 because the level is used
        // unclamped.
        return this.kind.baseCost + (level - 1) * 9;
    }

    @Override
    public int m_6175_(int level) {
        // The upper bound is always 16 above the lower one, giving a window of 11 to 27 for
        // CELEBRITY at level 1.
        return this.m_6183_(level) + 16;
    }

    @Override
    public boolean m_6591_() {
        // Exactly six kinds return true here, and this is the same set that
        // canApplyAtEnchantingTable excludes.
        return this.kind == Kind.KEEPSAKE
                || this.kind == Kind.LOW_PROFILE
                || this.kind == Kind.SECOND_WIND
                || this.kind == Kind.FINAL_BOSS
                || this.kind == Kind.STALKER
                || this.kind == Kind.BUTCHERED;
    }

    @Override
    public boolean m_6592_() {
        // FINAL_BOSS is the only kind for which both m_6592_ and m_6594_ return false.
        return this.kind != Kind.FINAL_BOSS;
    }

    public boolean m_6594_() {
        return this.kind != Kind.FINAL_BOSS;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Enchantments of other classes go straight to the superclass rule, so every kind check
        // below applies only between two NameTagEnchantment instances.
        if (!(other instanceof NameTagEnchantment tag)) {
            return super.m_5975_(other);
        }

        // This runs before any other rule, so MIMIC returns false against every tag enchantment
        // whatever its kind.
        if (this.kind == Kind.MIMIC || tag.kind == Kind.MIMIC) {
            return false;
        }

        if (this.kind == Kind.MAILMAN || tag.kind == Kind.MAILMAN) {
            // Whichever side is MAILMAN, otherKind takes the opposite side's kind, so the ten-kind
            // ban below works in either argument order. MAILMAN against MAILMAN yields MAILMAN,
            // which is not in the list.
            Kind otherKind = this.kind == Kind.MAILMAN ? tag.kind : this.kind;
            if (otherKind == Kind.FINAL_BOSS
                    || otherKind == Kind.BOUNTY
                    || otherKind == Kind.TERRORIST
                    || otherKind == Kind.STATUE
                    || otherKind == Kind.STALKER
                    || otherKind == Kind.HOMEBODY
                    || otherKind == Kind.WANDERLUST
                    || otherKind == Kind.AGGRO
                    || otherKind == Kind.TROUBLEMAKER
                    || otherKind == Kind.SASSY) {
                return false;
            }
        }

        // Each pair call is symmetric, so a listed pair such as TEENIE with BIG_GUY is rejected
        // whichever one is this. A kind may appear in several pairs; for example, TERRORIST is
        // excluded with FINAL_BOSS, BOUNTY, HOMEBODY, WANDERLUST and STALKER.
        if (this.pair(tag, Kind.INDOOR_VOICE, Kind.LOUDMOUTH)
                || this.pair(tag, Kind.HOMEBODY, Kind.WANDERLUST)
                || this.pair(tag, Kind.STALKER, Kind.HOMEBODY)
                || this.pair(tag, Kind.STALKER, Kind.WANDERLUST)
                || this.pair(tag, Kind.BUTCHERED, Kind.KEEPSAKE)
                || this.pair(tag, Kind.TEENIE, Kind.BIG_GUY)
                || this.pair(tag, Kind.BRITTLE, Kind.TANKY)
                || this.pair(tag, Kind.BIG_BONED, Kind.HYDROPHILIC)
                || this.pair(tag, Kind.SASSY, Kind.BEST_BEHAVIOR)
                || this.pair(tag, Kind.BRITTLE, Kind.FINAL_BOSS)
                || this.pair(tag, Kind.TANKY, Kind.FINAL_BOSS)
                || this.pair(tag, Kind.TROUBLEMAKER, Kind.LOW_PROFILE)
                || this.pair(tag, Kind.BOUNTY, Kind.FINAL_BOSS)
                || this.pair(tag, Kind.TERRORIST, Kind.FINAL_BOSS)
                || this.pair(tag, Kind.TERRORIST, Kind.BOUNTY)
                || this.pair(tag, Kind.TERRORIST, Kind.HOMEBODY)
                || this.pair(tag, Kind.TERRORIST, Kind.WANDERLUST)
                || this.pair(tag, Kind.TERRORIST, Kind.STALKER)) {
            return false;
        }

        if (this.kind == Kind.STATUE || tag.kind == Kind.STATUE) {
            // Uses the same side-swapping step as the MAILMAN block, so STATUE excludes these nine
            // kinds regardless of argument order.
            Kind otherKind = this.kind == Kind.STATUE ? tag.kind : this.kind;
            if (otherKind == Kind.HOMEBODY
                    || otherKind == Kind.WANDERLUST
                    || otherKind == Kind.RINGLEADER
                    || otherKind == Kind.LIFELINE
                    || otherKind == Kind.ESCAPE_ARTIST
                    || otherKind == Kind.BABYSITTER
                    || otherKind == Kind.GUARDIAN
                    || otherKind == Kind.STALKER
                    || otherKind == Kind.TERRORIST) {
                return false;
            }
        }

        // A tag pairing that passes every rule above still needs the superclass check to succeed.
        return super.m_5975_(other);
    }

    private boolean pair(NameTagEnchantment other, Kind first, Kind second) {
        // Tests both orientations, so each unordered pair needs to be listed only once in m_5975_.
        return (this.kind == first && other.kind == second) || (this.kind == second && other.kind == first);
    }

    /**
     * Each constant is (maxLevel, rarity, baseCost), which feed m_6586_, the constructor and
     * m_6183_ respectively. maxLevel is 1 or 3 for every constant.
     */
    public enum Kind {
        AGELESS(1, Rarity.UNCOMMON, 12),
        INDOOR_VOICE(1, Rarity.COMMON, 5),
        NEON_SIGN(1, Rarity.UNCOMMON, 10),
        HOMEBODY(1, Rarity.UNCOMMON, 12),

        RINGLEADER(3, Rarity.RARE, 16),
        KEEPSAKE(1, Rarity.RARE, 18),
        WATCHDOG(3, Rarity.UNCOMMON, 12),
        TROUBLEMAKER(3, Rarity.RARE, 17),

        BEST_BEHAVIOR(1, Rarity.UNCOMMON, 10),
        CELEBRITY(3, Rarity.UNCOMMON, 11),
        VITAL_SIGNS(1, Rarity.COMMON, 5),
        MOOD_RING(1, Rarity.COMMON, 7),

        BREADCRUMBS(3, Rarity.COMMON, 6),
        LIFELINE(1, Rarity.RARE, 18),
        LOW_PROFILE(1, Rarity.VERY_RARE, 25),
        DRAMATIC_EXIT(3, Rarity.UNCOMMON, 10),

        PARTY_ANIMAL(1, Rarity.COMMON, 6),
        LOUDMOUTH(3, Rarity.COMMON, 6),
        FAMILY_NAME(1, Rarity.RARE, 18),
        BABYSITTER(3, Rarity.UNCOMMON, 11),

        GUARDIAN(3, Rarity.RARE, 17),
        SECOND_WIND(1, Rarity.VERY_RARE, 28),
        ESCAPE_ARTIST(1, Rarity.RARE, 17),
        SHOWBOAT(1, Rarity.COMMON, 7),

        PINATA(1, Rarity.COMMON, 5),
        DOPPELGANGER(1, Rarity.UNCOMMON, 11),
        WANDERLUST(3, Rarity.UNCOMMON, 10),
        BOUNTY(3, Rarity.RARE, 19),

        FINAL_BOSS(1, Rarity.VERY_RARE, 30),
        PHOTOGENIC(1, Rarity.COMMON, 6),
        HEADLINER(1, Rarity.UNCOMMON, 12),
        STATUE(1, Rarity.RARE, 17),

        STALKER(1, Rarity.RARE, 20),
        PRODUCTIVE(3, Rarity.UNCOMMON, 12),
        BUTCHERED(3, Rarity.RARE, 19),
        TEENIE(1, Rarity.COMMON, 6),

        BIG_GUY(1, Rarity.UNCOMMON, 11),
        BRITTLE(3, Rarity.COMMON, 7),
        TANKY(3, Rarity.RARE, 17),
        BIG_BONED(1, Rarity.UNCOMMON, 10),

        HYDROPHILIC(3, Rarity.RARE, 16),
        OBSIDIAN_SKINNED(1, Rarity.VERY_RARE, 24),
        AGGRO(3, Rarity.UNCOMMON, 12),
        ARMORED(3, Rarity.RARE, 17),

        SASSY(1, Rarity.UNCOMMON, 11),
        GENETICS(1, Rarity.RARE, 18),
        TERRORIST(1, Rarity.RARE, 21),
        MIMIC(1, Rarity.RARE, 20),
        MAILMAN(1, Rarity.RARE, 18);

        private final int maxLevel;
        private final Rarity rarity;
        private final int baseCost;

        Kind(int maxLevel, Rarity rarity, int baseCost) {
            this.maxLevel = maxLevel;
            this.rarity = rarity;
            this.baseCost = baseCost;
        }
    }
}
