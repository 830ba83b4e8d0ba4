/*
 * One class backs a family of diamond armour enchantments, each a Kind constant that fixes its
 * slots, rarity, level count, base value and crossTailor flag. The constructor derives the
 * category and slot array from those slots. m_6081_ and the enchanting table both accept a stack
 * only if it is an ArmorItem for one of the Kind's slots and isDiamondArmor approves it. Values
 * rise by 10 per level from the Kind's base, and only FLAWLESS reports true from m_6591_.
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

public final class DiamondArmorEnchantment extends Enchantment {

    /**
     * Item tag whose members count as diamond armour even when their material is not
     * ArmorMaterials.DIAMOND.
     */
    public static final TagKey<Item> DIAMOND_ARMOR =
            TagKey.m_203882_(Registries.f_256913_,
                    ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/diamond_armor"));
    public static final TagKey<Item> DIAMOND_EQUIPMENT =
            TagKey.m_203882_(Registries.f_256913_,
                    ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/diamond_equipment"));

    /**
     * Each constant gives its slots, rarity, level count, base value for m_6183_ and crossTailor
     * flag. Except FLAWLESS, RARE kinds use base 18, VERY_RARE kinds 24 and UNCOMMON kinds 12.
     */
    public enum Kind {
        CLARITY(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        CRYSTAL_FOCUS(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        LAPIDARY(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        BRILLIANCE(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        CROWN_JEWEL(slots(EquipmentSlot.HEAD), Rarity.VERY_RARE, 3, 24, true),
        CRYSTALHEART(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        FACETGUARD(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        SHATTERPROOF(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, true),
        LATTICEWORK(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        GEMGUARD(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        PERFECT_FIT(slots(EquipmentSlot.CHEST), Rarity.UNCOMMON, 3, 12, true),
        REFRACTION(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, true),
        FACETWORK(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        REFINED(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        PERFECT_FORM(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        DIAMOND_STANDARD(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        KEYSTONE(slots(EquipmentSlot.LEGS), Rarity.VERY_RARE, 3, 24, true),
        PERFECT_CONDITION(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        GEMSTEP(slots(EquipmentSlot.FEET), Rarity.UNCOMMON, 3, 12, true),
        PRISMWALK(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        UNBLEMISHED(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        HARDLIGHT(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        /**
         * The only kind spanning all four armour slots, so category falls back to plain ARMOR for
         * it.
         */
        MASTERWORK(EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
                Rarity.VERY_RARE, 3, 24, true),
        /**
         * A single level with a base of 1000, so m_6183_ gives 1000 and m_6175_ gives 1018. It is
         * the only kind with crossTailor false.
         */
        FLAWLESS(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 1, 1000, false);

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

    public DiamondArmorEnchantment(Kind kind) {
        // Category and slot array both come from kind.slots, so a Kind's slots decide both where
        // it is listed and which armour piece m_6081_ accepts.
        super(kind.rarity, category(kind.slots), kind.slots.toArray(EquipmentSlot[]::new));
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    public boolean supports(EquipmentSlot slot) {
        return this.kind.slots.contains(slot);
    }

    public boolean canCrossTailor() {
        return this.kind.crossTailor;
    }

    /**
     * Caps the result at 3. Every current kind returns its own levels, 3 or 1 for FLAWLESS, so the
     * cap matters only for a kind with more than three levels.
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
        // Base plus 10 for each level above 1; Math.max keeps level 0 or below at the base.
        // CLARITY gives 18, 28 and 38 for levels 1 to 3.
        return this.kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return this.kind == Kind.FLAWLESS;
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
        // The item must be an ArmorItem whose m_40402_ slot is among the kind's slots before the
        // diamond test runs. A chest-slot piece is therefore refused by a HEAD-only kind even if
        // it is diamond.
        if (stack.m_41720_() instanceof ArmorItem armor && this.kind.slots.contains(armor.m_40402_())) {
            return isDiamondArmor(stack);
        }
        return false;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return m_6081_(stack);
    }

    /**
     * A single slot maps to its own armour category, while several slots, or a non-armour slot,
     * fall back to ARMOR. MASTERWORK gets ARMOR and CLARITY gets ARMOR_HEAD.
     */
    private static EnchantmentCategory category(EnumSet<EquipmentSlot> slots) {
        if (slots.size() != 1) {
            return EnchantmentCategory.ARMOR;
        }
        return switch (slots.iterator().next()) {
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

    public static boolean isDiamondArmor(ItemStack stack) {
        // Either the tag or the DIAMOND material is enough, so tagged items of other materials
        // count too, and a non-ArmorItem counts only through the tag.
        return stack.m_204117_(DIAMOND_ARMOR)
                || stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.DIAMOND;
    }

}
