/*
 * One class backs twenty-two armor enchantments. Each Kind carries a display name, a category, its
 * allowed slots, rarity, base cost, maximum level and treasure and discoverable flags. The
 * constructor passes rarity, category and slots to the base class, and the overrides read the
 * remaining fields. Item fit depends on whether the armor item's own slot appears in the kind's
 * slot list, not on the category. Higher levels of three kinds get costs above 1000, and one kind
 * is treasure and not discoverable.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class UniversalArmorUtilityEnchantment extends Enchantment {

    public enum Kind {
        HEADLAMP("Headlamp", EnchantmentCategory.ARMOR_HEAD, Rarity.UNCOMMON, 8, 3, EquipmentSlot.HEAD),
        TOOLBELT("Toolbelt", EnchantmentCategory.ARMOR_LEGS, Rarity.RARE, 14, 1, EquipmentSlot.LEGS),
        BACKPACK("Backpack", EnchantmentCategory.ARMOR_CHEST, Rarity.RARE, 16, 5, EquipmentSlot.CHEST),
        VITALITY("Vitality", EnchantmentCategory.ARMOR_CHEST, Rarity.UNCOMMON, 12, 3, EquipmentSlot.CHEST),
        FLEETNESS("Fleetness", EnchantmentCategory.ARMOR_FEET, Rarity.UNCOMMON, 10, 3, EquipmentSlot.FEET),
        SPRINGHEEL("Springheel", EnchantmentCategory.ARMOR_FEET, Rarity.UNCOMMON, 12, 3, EquipmentSlot.FEET),
        AIR_STEP("Air Step", EnchantmentCategory.ARMOR_FEET, Rarity.RARE, 18, 3, EquipmentSlot.FEET),
        /**
         * TEMPORAL_BLINK is the only kind built with the long constructor. It is treasure and not
         * discoverable, with a base cost of 1000 at its single level, so canApplyAtEnchantingTable
         * and m_6594_ both return false for it.
         */
        TEMPORAL_BLINK("Temporal Blink", EnchantmentCategory.ARMOR_FEET, Rarity.VERY_RARE, 1000, 1,
                true, false, EquipmentSlot.FEET),
        READINESS("Readiness", EnchantmentCategory.ARMOR_LEGS, Rarity.UNCOMMON, 12, 3, EquipmentSlot.LEGS),
        WISDOM("Wisdom", EnchantmentCategory.ARMOR_HEAD, Rarity.UNCOMMON, 14, 3, EquipmentSlot.HEAD),
        ATTUNEMENT("Attunement", EnchantmentCategory.ARMOR_CHEST, Rarity.RARE, 16, 3, EquipmentSlot.CHEST),
        /**
         * REPOSE, SOULBINDING and INLAY list all four armor slots, so they fit any ArmorItem.
         * Every other kind names one slot that matches its category.
         */
        REPOSE("Repose", EnchantmentCategory.ARMOR, Rarity.RARE, 18, 3,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
        SOULBINDING("Soulbinding", EnchantmentCategory.ARMOR, Rarity.RARE, 20, 3,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
        RETENTION("Retention", EnchantmentCategory.ARMOR_HEAD, Rarity.UNCOMMON, 14, 3, EquipmentSlot.HEAD),
        CLAMBER("Clamber", EnchantmentCategory.ARMOR_LEGS, Rarity.UNCOMMON, 12, 3, EquipmentSlot.LEGS),
        INSULATION("Insulation", EnchantmentCategory.ARMOR_FEET, Rarity.UNCOMMON, 14, 3, EquipmentSlot.FEET),
        FARHAND("Farhand", EnchantmentCategory.ARMOR_CHEST, Rarity.UNCOMMON, 16, 3, EquipmentSlot.CHEST),
        /**
         * RELIQUARY keeps normal costs through level 3 of its four levels, and level 4 jumps to
         * 1004.
         */
        RELIQUARY("Reliquary", EnchantmentCategory.ARMOR_CHEST, Rarity.RARE, 18, 4, EquipmentSlot.CHEST),
        QUICKENED("Quickened", EnchantmentCategory.ARMOR_CHEST, Rarity.RARE, 18, 3, EquipmentSlot.CHEST),
        COMPOSURE("Composure", EnchantmentCategory.ARMOR_LEGS, Rarity.UNCOMMON, 14, 3, EquipmentSlot.LEGS),
        /**
         * YEETICUS allows ten levels, but only level 1 uses the normal formula; levels 2 to 10
         * cost 1000 + level.
         */
        YEETICUS("Yeeticus", EnchantmentCategory.ARMOR_LEGS, Rarity.RARE, 20, 10, EquipmentSlot.LEGS),
        INLAY("Inlay", EnchantmentCategory.ARMOR, Rarity.RARE, 22, 1,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

        private final String displayName;
        private final EnchantmentCategory category;
        /**
         * m_6081_ also iterates this list, so the list, not the category, decides which armor
         * fits.
         */
        private final EquipmentSlot[] slots;
        private final Rarity rarity;
        private final int minCost;
        private final int maxLevel;
        private final boolean treasure;
        private final boolean discoverable;

        Kind(String displayName, EnchantmentCategory category, Rarity rarity, int minCost, int maxLevel,
             EquipmentSlot... slots) {
            // The short form defaults to not treasure and discoverable, so
            // canApplyAtEnchantingTable depends only on whether the item fits.
            this(displayName, category, rarity, minCost, maxLevel, false, true, slots);
        }

        Kind(String displayName, EnchantmentCategory category, Rarity rarity, int minCost, int maxLevel,
             boolean treasure, boolean discoverable, EquipmentSlot... slots) {
            this.displayName = displayName;
            this.category = category;
            this.slots = slots;
            this.rarity = rarity;
            this.minCost = minCost;
            this.maxLevel = maxLevel;
            this.treasure = treasure;
            this.discoverable = discoverable;
        }
    }

    private final Kind kind;

    public UniversalArmorUtilityEnchantment(Kind kind) {
        super(kind.rarity, kind.category, kind.slots);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public int m_6586_() {
        return kind.maxLevel;
    }

    @Override
    public int m_6183_(int level) {
        // Higher levels of these kinds get costs the enchanting table can never reach.
        if (kind == Kind.BACKPACK && level > 1) return 1000 + level;
        if (kind == Kind.RELIQUARY && level > 3) return 1000 + level;
        if (kind == Kind.YEETICUS && level > 1) return 1000 + level;
        // The base cost plus 10 per level above 1, with Math.max keeping level 0 at the base. For
        // example, FARHAND level 3 gives 16 + 20 = 36, and m_6175_ gives 56.
        return kind.minCost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // These three conditions mirror those in m_6183_ and must stay in step with them. For
        // those levels the range collapses to one value, e.g. BACKPACK level 2 gives 1002 for both
        // methods; every other level gets a gap of 20.
        if ((kind == Kind.BACKPACK && level > 1)
                || (kind == Kind.RELIQUARY && level > 3)
                || (kind == Kind.YEETICUS && level > 1)) {
            return m_6183_(level);
        }
        return m_6183_(level) + 20;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Any stack that is not an ArmorItem fails even if the category would accept it. An
        // ArmorItem passes as soon as its slot matches one entry in kind.slots.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            EquipmentSlot armorSlot = armor.m_40402_();
            for (EquipmentSlot slot : kind.slots) {
                if (slot == armorSlot) return true;
            }
        }

        return false;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // The item must fit and both flags must allow it, so among the listed kinds only
        // TEMPORAL_BLINK is refused by its flags.
        return kind.discoverable && !kind.treasure && m_6081_(stack);
    }

    @Override
    public boolean m_6591_() {
        // Both flags come straight from the kind, and only TEMPORAL_BLINK differs from the
        // defaults of not treasure and discoverable.
        return kind.treasure;
    }

    @Override
    public boolean m_6592_() {
        return kind.discoverable;
    }

    public boolean m_6594_() {
        return kind.discoverable && !kind.treasure;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // SOULBINDING rejects Enchantments.f_44963_ before the base check runs, and the rule is
        // declared only from SOULBINDING's side.
        if (kind == Kind.SOULBINDING && other == Enchantments.f_44963_) return false;

        // Checked in both directions, so AIR_STEP and TEMPORAL_BLINK exclude each other whichever
        // one is asked.
        if (other instanceof UniversalArmorUtilityEnchantment utility
                && ((kind == Kind.AIR_STEP && utility.kind == Kind.TEMPORAL_BLINK)
                || (kind == Kind.TEMPORAL_BLINK && utility.kind == Kind.AIR_STEP))) {
            return false;
        }

        return super.m_5975_(other);
    }

    @Override
    public Component m_44700_(int level) {
        Component name = Component.m_237113_(kind.displayName).m_130940_(ChatFormatting.GRAY);
        // Single-level kinds (TOOLBELT, TEMPORAL_BLINK, INLAY) show only the gray name, with no
        // numeral.
        if (kind.maxLevel <= 1) return name;

        // The name is kind.displayName as written, and the numeral comes from the key string
        // enchantment.level.N. N is clamped to 1 through maxLevel, so level 7 on a three-level
        // kind uses enchantment.level.3, and level 0 uses enchantment.level.1.
        return name.m_6881_()
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237115_("enchantment.level." + Math.max(1, Math.min(level, kind.maxLevel)))
                        .m_130940_(ChatFormatting.GRAY));
    }
}
