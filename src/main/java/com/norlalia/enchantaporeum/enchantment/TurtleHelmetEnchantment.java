/*
 * One class backs eight helmet enchantments. Each Kind sets the rarity, the level count, a base
 * cost and a crossTailor flag. A stack qualifies if it is Items.f_42354_ or carries the
 * TURTLE_HELMETS tag. The item test is shared by m_6081_ and canApplyAtEnchantingTable, and costs
 * grow by 10 per level from the kind's base.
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

public final class TurtleHelmetEnchantment extends Enchantment {

    /**
     * Item tag under the enchantaporeum namespace, checked in isTurtleHelmet alongside
     * Items.f_42354_.
     */
    public static final TagKey<Item> TURTLE_HELMETS = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/turtle_helmets"));

    public enum Kind {
        AQUANAUT(Rarity.UNCOMMON, 3, 10, true),
        PRESSUREPROOF(Rarity.RARE, 3, 16, true),
        KELPSITE(Rarity.UNCOMMON, 3, 10, true),
        BRINEBOUND(Rarity.RARE, 3, 16, true),
        PEARL_DIVER(Rarity.RARE, 3, 18, true),
        SHELLBACK(Rarity.RARE, 3, 18, true),
        DEEPBREATH(Rarity.VERY_RARE, 3, 22, true),
        SEA_GLASS(Rarity.RARE, 3, 18, true);

        final Rarity rarity;
        final int levels;
        final int cost;
        /**
         * True for all eight kinds, so canCrossTailor returns true for every instance.
         */
        final boolean crossTailor;

        Kind(Rarity rarity, int levels, int cost, boolean crossTailor) {
            this.rarity = rarity;
            this.levels = levels;
            this.cost = cost;
            this.crossTailor = crossTailor;
        }
    }

    private final Kind kind;

    public TurtleHelmetEnchantment(Kind kind) {
        super(kind.rarity, EnchantmentCategory.ARMOR_HEAD, new EquipmentSlot[]{EquipmentSlot.HEAD});
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public boolean canCrossTailor() {
        return kind.crossTailor;
    }

    public int tableMaxLevel() {
        // Capped at 3. Every kind has exactly 3 levels, so this equals m_6586_ for all of them; a
        // kind with 5 levels would still return 3.
        return Math.min(3, kind.levels);
    }

    @Override
    public int m_6586_() {
        return kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Math.max keeps level 0 or below at the base cost. For example, DEEPBREATH level 3 gives
        // 22 + 20 = 42, and m_6175_ gives 60.
        return kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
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
        return isTurtleHelmet(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Uses the same test as m_6081_, so tagged items qualify here too.
        return m_6081_(stack);
    }

    public static boolean isTurtleHelmet(ItemStack stack) {
        // Either test is enough, so a tagged item other than Items.f_42354_ still passes.
        return stack.m_150930_(Items.f_42354_) || stack.m_204117_(TURTLE_HELMETS);
    }
}
