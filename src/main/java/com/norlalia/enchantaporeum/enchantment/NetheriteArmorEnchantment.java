/*
 * Defines armor enchantments limited to netherite pieces, one instance per Kind. Each Kind fixes
 * the armor slots it covers, its rarity, level count, base cost and a crossTailor flag. The
 * constructor derives both the enchantment category and the slot array from the Kind's slot set.
 * m_6081_ accepts a stack only if it is an ArmorItem whose own slot is in that set and
 * isNetheriteArmor passes, and the table check reuses that test. Costs rise by 10 per level, and
 * tableMaxLevel caps table offers at 3.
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

public final class NetheriteArmorEnchantment extends Enchantment {
    /**
     * isNetheriteArmor checks this item tag first, so any item listed in it passes that test even
     * if its armor material is not ArmorMaterials.NETHERITE.
     */
    public static final TagKey<Item> NETHERITE_ARMOR = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/netherite_armor"));
    public static final TagKey<Item> NETHERITE_EQUIPMENT = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/netherite_equipment"));

    private final Kind kind;

    public NetheriteArmorEnchantment(Kind kind) {
        // category and the slot array both come from kind.slots, so a single-slot Kind gets a
        // slot-specific category and a multi-slot Kind gets ARMOR.
        super(kind.rarity, category(kind.slots), kind.slots.toArray(EquipmentSlot[]::new));
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    public boolean supports(EquipmentSlot slot) {
        // HARDCASE and RECLAIMER answer true for all four armor slots, and every other kind
        // answers true for exactly one slot.
        return this.kind.slots.contains(slot);
    }

    public boolean canCrossTailor() {
        // Every kind except DREADNOUGHT returns true.
        return this.kind.crossTailor;
    }

    public int tableMaxLevel() {
        // Each kind has 3 levels or 1, so this yields 3 for most kinds and 1 for DREADNOUGHT.
        return Math.min(3, this.kind.levels);
    }

    @Override
    public int m_6586_() {
        return this.kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Math.max keeps level 0 or below at the base cost. With cost 18, levels 1 to 3 give 18,
        // 28 and 38, while DREADNOUGHT's single level costs 1000.
        return this.kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // The window is 18 wide, for example 18 to 36 for an 18-cost kind at level 1.
        return this.m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        // Only DREADNOUGHT returns true.
        return this.kind == Kind.DREADNOUGHT;
    }

    @Override
    public boolean m_6592_() {
        // Both m_6592_ and m_6594_ return false for every kind.
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // The item's slot from m_40402_ must be one this kind covers, so a chest-only kind rejects
        // a netherite helmet before the material is checked.
        if (stack.m_41720_() instanceof ArmorItem armor && this.kind.slots.contains(armor.m_40402_())) {
            return isNetheriteArmor(stack);
        }
        return false;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Table eligibility is identical to m_6081_, and no kind is filtered out here.
        return this.m_6081_(stack);
    }

    private static EnchantmentCategory category(EnumSet<EquipmentSlot> slots) {
        // Any set with zero or several slots maps to ARMOR, which is where the armorSlots() kinds
        // land.
        if (slots.size() != 1) return EnchantmentCategory.ARMOR;
        return switch (slots.iterator().next()) {
            case HEAD -> EnchantmentCategory.ARMOR_HEAD;
            case CHEST -> EnchantmentCategory.ARMOR_CHEST;
            case LEGS -> EnchantmentCategory.ARMOR_LEGS;
            case FEET -> EnchantmentCategory.ARMOR_FEET;
            // This default covers slots other than the four armor slots, and no Kind here uses one
            // of them.
            default -> EnchantmentCategory.ARMOR;
        };
    }

    private static EnumSet<EquipmentSlot> slots(EquipmentSlot slot) {
        // Each call returns a new EnumSet, so no two constants share a set instance.
        return EnumSet.of(slot);
    }

    private static EnumSet<EquipmentSlot> armorSlots() {
        return EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    }

    public static boolean isNetheriteArmor(ItemStack stack) {
        // Tag membership is tried first. Because && binds tighter than ||, the instanceof pattern
        // guards only the material comparison against ArmorMaterials.NETHERITE.
        return stack.m_204117_(NETHERITE_ARMOR)
                || stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.NETHERITE;
    }

    /**
     * Each constant is (slots, rarity, levels, cost, crossTailor), grouped by head, chest, legs
     * and feet, then the all-armor kinds, with the single-level DREADNOUGHT last.
     */
    public enum Kind {
        RATTLEPROOF(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        BLACKGUARD(slots(EquipmentSlot.HEAD), Rarity.VERY_RARE, 3, 24, true),
        OBDURATE(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        LODEMARK(slots(EquipmentSlot.HEAD), Rarity.RARE, 3, 18, true),
        SMELTERS_REACH(slots(EquipmentSlot.HEAD), Rarity.UNCOMMON, 3, 12, true),

        JUGGERNAUT(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, true),
        BATTLEWORN(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        ANVILHEART(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 3, 24, true),
        ATTRITION(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        CRUSHPROOF(slots(EquipmentSlot.CHEST), Rarity.UNCOMMON, 3, 12, true),
        CINDERLOCK(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),
        SCRAPWORK(slots(EquipmentSlot.CHEST), Rarity.RARE, 3, 18, true),

        IMPLACABLE(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        RIVETGRIP(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        WAR_ENGINE(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        DEADWEIGHT(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        DEEPFORGE(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        FORGEHAND(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        CINDERCATCH(slots(EquipmentSlot.LEGS), Rarity.UNCOMMON, 3, 12, true),
        GRAVITAS(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),
        TEMPERED_POCKETS(slots(EquipmentSlot.LEGS), Rarity.RARE, 3, 18, true),

        FULL_TILT(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        OVERRUN(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        BATTERING_RAM(slots(EquipmentSlot.FEET), Rarity.VERY_RARE, 3, 24, true),
        RUINWALKER(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        COUNTERWEIGHT(slots(EquipmentSlot.FEET), Rarity.RARE, 3, 18, true),
        DEEPSTEP(slots(EquipmentSlot.FEET), Rarity.VERY_RARE, 3, 24, true),
        LAVAFORGED(slots(EquipmentSlot.FEET), Rarity.VERY_RARE, 3, 24, true),

        HARDCASE(armorSlots(), Rarity.RARE, 3, 18, true),
        RECLAIMER(armorSlots(), Rarity.VERY_RARE, 3, 24, true),

        DREADNOUGHT(slots(EquipmentSlot.CHEST), Rarity.VERY_RARE, 1, 1000, false);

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
}
