/*
 * Defines iron armour enchantments whose Kind fixes the armour slots, rarity, level count, base
 * cost and a crossTailor flag. The constructor turns the slot set into both a vanilla armour
 * category and the equipment slot array, so a single-slot kind targets that piece and a multi-slot
 * kind falls back to ARMOR. A stack qualifies only if it is an ArmorItem for one of the kind's
 * slots and is iron by tag or by material, and the table check reuses this test. Only MAN_AT_ARMS
 * reports true from m_6591_, and m_6592_ and m_6594_ are false for every kind.
 */
package com.norlalia.enchantaporeum.enchantment;

import java.util.EnumSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class IronArmorEnchantment extends Enchantment {
    public static final TagKey<Item> IRON_ARMOR = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/iron_armor"));
    public static final TagKey<Item> IRON_EQUIPMENT = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/iron_equipment"));

    public enum Kind {
        VANGUARD(slots(EquipmentSlot.CHEST), Rarity.UNCOMMON, 3, 12, true),
        SHOULDERPLATE(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        BRACEWORK(slots(EquipmentSlot.FEET), Rarity.UNCOMMON, 3, 12, true),
        GARRISON(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        GOLEMHEART(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, false),
        /**
         * FIELD_REPAIR and DENTED_NOT_BROKEN are the only kinds that span all four armour slots,
         * which makes isGeneral true for them.
         */
        FIELD_REPAIR(allArmor(), Rarity.RARE, 3, 18, false),
        MAGNETIC(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, false),
        ANCHORPOINT(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        BRACE(slots(EquipmentSlot.LEGS), Rarity.UNCOMMON, 3, 12, true),
        FIELD_DRESSING(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        DENTED_NOT_BROKEN(allArmor(), Rarity.RARE, 3, 18, true),
        VISOR(slots(EquipmentSlot.HEAD), Rarity.UNCOMMON, 3, 12, true),
        LOADBEARER(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        AEON(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, true),
        /**
         * MAN_AT_ARMS has one level and a base cost of 1000, and it is the only kind for which
         * m_6591_ returns true.
         */
        MAN_AT_ARMS(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 1, 1000, false);

        final EnumSet<EquipmentSlot> slots;
        final Rarity rarity;
        final int levels;
        final int cost;
        final boolean crossTailor;

        Kind(EnumSet<EquipmentSlot> slots, Rarity rarity, int levels, int cost, boolean crossTailor) {
            this.slots = slots;
            this.rarity = rarity;
            this.levels = levels;
            this.cost = cost;
            this.crossTailor = crossTailor;
        }
    }

    private final Kind kind;

    public IronArmorEnchantment(Kind kind) {
        // category is static because it runs before super; the slot array comes from the EnumSet,
        // so it lists slots in enum declaration order.
        super(kind.rarity, category(kind.slots), kind.slots.toArray(EquipmentSlot[]::new));
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public boolean supports(EquipmentSlot slot) {
        return kind.slots.contains(slot);
    }

    public boolean isGeneral() {
        return kind.slots.size() > 1;
    }

    public boolean canCrossTailor() {
        return kind.crossTailor;
    }

    /**
     * Capped at 3 even for kinds that declare more levels; every listed kind has 1 or 3 levels, so
     * this currently equals kind.levels.
     */
    public int tableMaxLevel() {
        return Math.min(3, kind.levels);
    }

    @Override
    public int m_6586_() {
        return kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Base cost plus 10 for each level above the first, held at the base for level 1 or below;
        // e.g. GARRISON at level 2 gives 18 + 10 = 28, and m_6175_ adds 18 for 46.
        return kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return kind == Kind.MAN_AT_ARMS;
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
        // Non-armour items, and armour for a slot outside the kind's set, fail before the iron
        // test; e.g. iron boots are rejected for a CHEST kind.
        if (!(stack.m_41720_() instanceof ArmorItem armor) || !kind.slots.contains(armor.m_40402_())) return false;
        return isIronArmor(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Delegates to m_6081_, so both checks accept exactly the same stacks.
        return m_6081_(stack);
    }

    private static EnchantmentCategory category(EnumSet<EquipmentSlot> slots) {
        // Any set other than a single slot, including the four-slot sets, maps to ARMOR; the
        // default branch covers slots without their own armour category, such as the hands.
        if (slots.size() != 1) return EnchantmentCategory.ARMOR;
        EquipmentSlot slot = slots.iterator().next();
        return switch (slot) {
            case HEAD -> EnchantmentCategory.ARMOR_HEAD;
            case CHEST -> EnchantmentCategory.ARMOR_CHEST;
            case LEGS -> EnchantmentCategory.ARMOR_LEGS;
            case FEET -> EnchantmentCategory.ARMOR_FEET;
            default -> EnchantmentCategory.ARMOR;
        };
    }

    private static EnumSet<EquipmentSlot> slots(EquipmentSlot slot) {
        return EnumSet.of(slot);
    }

    private static EnumSet<EquipmentSlot> allArmor() {
        return EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    }

    public static boolean isIronArmor(ItemStack stack) {
        // Tag membership is checked first; otherwise the item must be an ArmorItem whose m_40401_
        // result is ArmorMaterials.IRON.
        return stack.m_204117_(IRON_ARMOR) || stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.IRON;
    }
}
