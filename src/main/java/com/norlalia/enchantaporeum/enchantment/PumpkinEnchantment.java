/*
 * Implements a family of head-slot enchantments, one instance per Kind constant, that accept
 * stacks passing isPumpkin. Each Kind carries its rarity, level count, base value and crossTailor
 * flag. The overridden methods read these from the instance's kind, so all variants share one set
 * of formulas. isPumpkin is public and static, usable without an instance.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class PumpkinEnchantment extends Enchantment {
    /**
     * Item tag key in the mod's own namespace; items carrying it pass isPumpkin alongside the
     * single item constant tested there.
     */
    public static final TagKey<Item> PUMPKIN_HEADS =
            TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/pumpkin_heads"));

    /**
     * Per-variant settings: rarity passed to the superclass, number of levels returned by m_6586_,
     * base value used by m_6183_, and the flag canCrossTailor returns.
     */
    public enum Kind {
        EYEHOLES(Rarity.COMMON, 1, 6, false),
        FALSE_FACE(Rarity.UNCOMMON, 3, 10, true),
        SCARECROW(Rarity.RARE, 3, 16, false),
        GOURD_GUARD(Rarity.UNCOMMON, 3, 12, true),
        ENDERSHADE(Rarity.RARE, 3, 16, true),
        SNOWBOUND(Rarity.UNCOMMON, 3, 12, true),
        GOLEMWRIGHT(Rarity.RARE, 3, 18, false),
        EFFIGY(Rarity.VERY_RARE, 3, 22, true),
        JACKLIGHT(Rarity.RARE, 3, 16, false),
        LANTERNJAW(Rarity.RARE, 3, 18, true),
        BOGEYMAN(Rarity.RARE, 3, 18, true),
        HEADLESS(Rarity.VERY_RARE, 1, 30, false),
        /**
         * HOLLOW_KING is the only kind for which m_6591_ returns true.
         */
        HOLLOW_KING(Rarity.VERY_RARE, 1, 1000, false);

        final Rarity rarity;
        final int levels;
        final int cost;
        final boolean crossTailor;

        Kind(Rarity rarity, int levels, int cost, boolean crossTailor) {
            this.rarity = rarity;
            this.levels = levels;
            this.cost = cost;
            this.crossTailor = crossTailor;
        }
    }

    private final Kind kind;

    public PumpkinEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.WEARABLE, new EquipmentSlot[]{EquipmentSlot.HEAD});
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    public boolean canCrossTailor() {
        return this.kind.crossTailor;
    }

    /**
     * Caps the result at 3 even if a Kind declares more levels; for every listed kind, levels is 1
     * or 3, so this equals levels.
     */
    public int tableMaxLevel() {
        return Math.min(3, this.kind.levels);
    }

    @Override
    public int m_6586_() {
        return this.kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Base value from the Kind plus 10 per level above 1, e.g. FALSE_FACE gives 10, 20 and 30
        // for levels 1 to 3; Math.max keeps level 0 or below at the base value instead of going
        // under it.
        return this.kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // 18 above m_6183_, so EYEHOLES at level 1 gives 24.
        return this.m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return this.kind == Kind.HOLLOW_KING;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return isPumpkin(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Delegates to the same pumpkin test, so both item checks accept exactly the same stacks.
        return this.m_6081_(stack);
    }

    public static boolean isPumpkin(ItemStack stack) {
        // True if m_150930_ holds for the one item constant or m_204117_ holds for the
        // PUMPKIN_HEADS tag.
        return stack.m_150930_(Items.f_42047_) || stack.m_204117_(PUMPKIN_HEADS);
    }
}
