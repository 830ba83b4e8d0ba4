/*
 * Implements a family of enchantments for either hand, one instance per Kind, that accept stacks
 * passing isSaddle. Each Kind supplies rarity, level count, base value, and treasure and
 * discoverable flags, and the methods read these from the instance's kind. The exclusion check,
 * among saddle enchantments, refuses two of the same kind, five named pairs, and BEHEMOTH combined
 * with any of nine listed kinds.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class SaddleEnchantment extends Enchantment {
    public enum Kind {
        /**
         * Constants with three arguments are non-treasure and discoverable; the five-argument ones
         * all set treasure, and BEHEMOTH is the only one with discoverable false.
         */
        SUREFOOTED(Rarity.COMMON, 3, 7),
        SPURRED(Rarity.UNCOMMON, 3, 12),
        SECOND_WIND(Rarity.RARE, 3, 18),
        TRAILBLAZER(Rarity.UNCOMMON, 3, 11),
        LIFELINE(Rarity.VERY_RARE, 1, 27),
        TRAMPLE(Rarity.RARE, 3, 17),
        CAVALIER(Rarity.RARE, 3, 18),
        RETALIATION(Rarity.UNCOMMON, 3, 13),
        SADDLEBAGS(Rarity.RARE, 3, 18),
        PILLION(Rarity.RARE, 1, 24),
        PHANTOM_GALLOP(Rarity.VERY_RARE, 1, 30, true, true),
        WARPATH(Rarity.VERY_RARE, 1, 30, true, true),
        WAYGATE(Rarity.VERY_RARE, 1, 30, true, true),
        PALE_RIDER(Rarity.VERY_RARE, 1, 30, true, true),
        DESERT_STRIDE(Rarity.RARE, 3, 20, true, true),
        NETHER_STRIDE(Rarity.RARE, 3, 20, true, true),
        GOLDEN_CARROT(Rarity.RARE, 3, 19, true, true),
        WHEN_PIGS_FLY(Rarity.VERY_RARE, 1, 28, true, true),
        BEHEMOTH(Rarity.VERY_RARE, 1, 40, true, false);

        private final Rarity rarity;
        private final int maxLevel;
        private final int baseCost;
        private final boolean treasure;
        private final boolean discoverable;

        /**
         * Short form used by the first ten constants: treasure false, discoverable true.
         */
        Kind(Rarity rarity, int maxLevel, int baseCost) {
            this(rarity, maxLevel, baseCost, false, true);
        }

        Kind(Rarity rarity, int maxLevel, int baseCost, boolean treasure, boolean discoverable) {
            this.rarity = rarity;
            this.maxLevel = maxLevel;
            this.baseCost = baseCost;
            this.treasure = treasure;
            this.discoverable = discoverable;
        }
    }

    private final Kind kind;

    public SaddleEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public int m_6586_() {
        return this.kind.maxLevel;
    }

    @Override
    public int m_6183_(int level) {
        // Base value from the Kind plus 10 per level above 1, e.g. SUREFOOTED gives 7, 17 and 27;
        // there is no lower floor, so level 0 gives the base minus 10.
        return this.kind.baseCost + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // 18 above m_6183_, so SUREFOOTED at level 1 gives 25.
        return this.m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return this.kind.treasure;
    }

    @Override
    public boolean m_6592_() {
        return this.kind.discoverable;
    }

    public boolean m_6594_() {
        // True only for the ten kinds built with the short constructor, since every five-argument
        // kind has treasure set.
        return this.kind.discoverable && !this.kind.treasure;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return isSaddle(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // The same flag test as m_6594_ plus the saddle check, so treasure kinds, BEHEMOTH
        // included, are refused here even on a saddle.
        return this.kind.discoverable && !this.kind.treasure && isSaddle(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Saddle-specific rules are checked only after the superclass check passes.
        if (!super.m_5975_(other)) {
            return false;
        }
        if (other instanceof SaddleEnchantment saddle) {
            // Compares kinds rather than objects, so two separate instances sharing one Kind are
            // also refused.
            if (this.kind == saddle.kind) {
                return false;
            }
            // pair tests each named pair in both orders, so the result is the same whichever side
            // is this.
            if (this.pair(saddle, Kind.PHANTOM_GALLOP, Kind.WAYGATE)
                    || this.pair(saddle, Kind.WARPATH, Kind.TRAMPLE)
                    || this.pair(saddle, Kind.DESERT_STRIDE, Kind.NETHER_STRIDE)
                    || this.pair(saddle, Kind.DESERT_STRIDE, Kind.WHEN_PIGS_FLY)
                    || this.pair(saddle, Kind.NETHER_STRIDE, Kind.WHEN_PIGS_FLY)) {
                return false;
            }
            // With BEHEMOTH on either side, the other side's kind is checked against nine kinds:
            // BEHEMOTH with SPURRED gives false, with TRAMPLE true. BEHEMOTH with BEHEMOTH never
            // reaches here because the same-kind test already returned false.
            if (this.kind == Kind.BEHEMOTH || saddle.kind == Kind.BEHEMOTH) {
                Kind otherKind = this.kind == Kind.BEHEMOTH ? saddle.kind : this.kind;
                return otherKind != Kind.SADDLEBAGS
                        && otherKind != Kind.SUREFOOTED
                        && otherKind != Kind.TRAILBLAZER
                        && otherKind != Kind.LIFELINE
                        && otherKind != Kind.RETALIATION
                        && otherKind != Kind.SPURRED
                        && otherKind != Kind.PHANTOM_GALLOP
                        && otherKind != Kind.WAYGATE
                        && otherKind != Kind.WHEN_PIGS_FLY;
            }
        }
        // Any other enchantment class, and any saddle combination not caught above, passes.
        return true;
    }

    private boolean pair(SaddleEnchantment other, Kind first, Kind second) {
        // True if this and other hold first and second in either order.
        return this.kind == first && other.kind == second || this.kind == second && other.kind == first;
    }

    public static boolean isSaddle(ItemStack stack) {
        // An m_150930_ match against the one item constant returns true before any registry
        // lookup.
        if (stack.m_150930_(Items.f_42450_)) {
            return true;
        }
        // A null registry key gives false; otherwise the m_135815_ string of the key must equal
        // saddle or end with _saddle, so war_saddle matches but saddlebag does not.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && (key.m_135815_().equals("saddle") || key.m_135815_().endsWith("_saddle"));
    }
}
