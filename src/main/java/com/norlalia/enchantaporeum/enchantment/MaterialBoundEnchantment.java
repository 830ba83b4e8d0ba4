/*
 * Defines a chest-only armor enchantment, with one instance per Kind, and each Kind ties it to a
 * single armor material. A Kind holds a mod item tag, a vanilla ArmorMaterials value, a rarity and
 * a base cost. The constructor takes the rarity from the Kind, and the cost methods and matches
 * read the remaining values. matches accepts a stack either by tag or by material. m_6081_ adds
 * the rule that the item is an ArmorItem for the chest slot, and the enchanting-table check
 * delegates to m_6081_.
 */
package com.norlalia.enchantaporeum.enchantment;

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

public final class MaterialBoundEnchantment extends Enchantment {
    /**
     * CHAIN has the lowest base cost, 14, and it is the only Kind for which m_6592_ and m_6594_
     * return false.
     */
    public enum Kind {
        CHAIN("chain", "chain_armor", ArmorMaterials.CHAIN, Rarity.UNCOMMON, 14),
        IRON("iron", "iron_armor", ArmorMaterials.IRON, Rarity.RARE, 18),
        GOLD("gold", "gold_armor", ArmorMaterials.GOLD, Rarity.RARE, 18),
        DIAMOND("diamond", "diamond_armor", ArmorMaterials.DIAMOND, Rarity.VERY_RARE, 24),
        NETHER("netherite", "netherite_armor", ArmorMaterials.NETHERITE, Rarity.VERY_RARE, 28);

        final String materialKey;
        final TagKey<Item> armorTag;
        final ArmorMaterials vanillaMaterial;
        final Rarity rarity;
        final int baseCost;

        Kind(String materialKey, String tag, ArmorMaterials material, Rarity rarity, int baseCost) {
            this.materialKey = materialKey;
            // The tag is built once per constant under the enchantaporeum namespace; for example,
            // IRON gives enchantaporeum:enchantable/iron_armor.
            this.armorTag = TagKey.m_203882_(
                    Registries.f_256913_,
                    ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/" + tag)
            );
            this.vanillaMaterial = material;
            this.rarity = rarity;
            this.baseCost = baseCost;
        }
    }

    private final Kind kind;

    public MaterialBoundEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.ARMOR_CHEST, new EquipmentSlot[]{EquipmentSlot.CHEST});
        this.kind = kind;
    }

    public Kind kind() { return kind; }
    public String materialKey() { return kind.materialKey; }

    @Override public int m_6586_() { return 3; }
    /**
     * Adds 12 for each level above the first, and the max keeps level 0 or below at baseCost. For
     * example, DIAMOND at level 3 gives 24 + 2*12 = 48, and m_6175_ then gives 66.
     */
    @Override public int m_6183_(int level) { return kind.baseCost + Math.max(0, level - 1) * 12; }
    @Override public int m_6175_(int level) { return m_6183_(level) + 18; }
    @Override public boolean m_6592_() { return kind != Kind.CHAIN; }
    public boolean m_6594_() { return kind != Kind.CHAIN; }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // The pattern variable binds only when the item is an ArmorItem, so the slot test never
        // runs on other items, and matches is reached only for chest armor.
        return stack.m_41720_() instanceof ArmorItem armor
                && armor.m_40402_() == EquipmentSlot.CHEST
                && matches(stack, kind);
    }

    @Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return m_6081_(stack); }


    @Override
    protected boolean m_5975_(Enchantment other) {
        // Rejects every other MaterialBoundEnchantment whatever its Kind, so this check never lets
        // two material-bound enchantments sit together.
        if (other instanceof MaterialBoundEnchantment) return false;
        if (other instanceof LeatherArmorEnchantment leather
                && leather.kind() == LeatherArmorEnchantment.Kind.LEATHERBOUND) return false;
        // Any pair not rejected above falls through to the superclass rule.
        return super.m_5975_(other);
    }

    public static boolean matches(ItemStack stack, Kind kind) {
        // Matches either the mod's armor tag for this material or the vanilla armor material.
        return stack.m_204117_(kind.armorTag)
                || stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == kind.vanillaMaterial;
    }
}
