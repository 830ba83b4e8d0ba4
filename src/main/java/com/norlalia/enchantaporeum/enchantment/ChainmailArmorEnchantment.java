/*
 * Each Kind fixes the one armor slot it works in, along with its rarity, level cap and base cost,
 * and the constructor maps that slot to a vanilla armor category. A stack qualifies only when it
 * is an ArmorItem for that slot and is either in the enchantaporeum enchantable/chain_armor item
 * tag or made of chain material. Accessors expose the kind, the slot, a cross-tailoring flag and a
 * table level cap to callers. CHAINCATCH and QUILLBURST refuse each other.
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

/** Effects that only apply to chainmail armor in a given slot. */
public final class ChainmailArmorEnchantment extends Enchantment {

    /**
     * Item-registry tag key. Membership lets an item count as chainmail even when its armor
     * material is not chain.
     */
    public static final TagKey<Item> CHAINMAIL_ARMOR = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/chain_armor"));

    /**
     * The constructor arguments are slot, rarity, level cap and base cost. QUIVER is the only kind
     * with four levels, and GREYCLOAK the only one with a single level.
     */
    public enum Kind {
        BOWMANS_FOOTWORK(EquipmentSlot.FEET, Rarity.UNCOMMON, 3, 10),
        SIGHTLINE(EquipmentSlot.HEAD, Rarity.UNCOMMON, 3, 12),
        WINDREAD(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
        LOOSE_FORMATION(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 12),
        CAMOUFLAGE(EquipmentSlot.CHEST, Rarity.RARE, 3, 18),
        BRACED_DRAW(EquipmentSlot.LEGS, Rarity.UNCOMMON, 3, 12),
        CHAINCATCH(EquipmentSlot.CHEST, Rarity.RARE, 3, 18),
        FLETCHERS_THRIFT(EquipmentSlot.LEGS, Rarity.RARE, 3, 18),

        TRAILMARK(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
        STRINGKEEPER(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 14),
        FLETCHERS_REACH(EquipmentSlot.LEGS, Rarity.UNCOMMON, 3, 14),
        HUNTSTEP(EquipmentSlot.FEET, Rarity.UNCOMMON, 3, 14),
        QUIVER(EquipmentSlot.LEGS, Rarity.RARE, 4, 18),
        QUILLBURST(EquipmentSlot.CHEST, Rarity.RARE, 3, 20),
        KITING(EquipmentSlot.FEET, Rarity.RARE, 3, 20),
        HOUNDMASTER(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
        LOOKOUT(EquipmentSlot.HEAD, Rarity.RARE, 3, 16),
        /**
         * With a base of 1000, GREYCLOAK costs 1000 to 1018, and it is the only kind for which
         * m_6591_ returns true.
         */
        GREYCLOAK(EquipmentSlot.CHEST, Rarity.VERY_RARE, 1, 1000);

        final EquipmentSlot slot;
        final Rarity rarity;
        final int levels;
        final int cost;

        Kind(EquipmentSlot slot, Rarity rarity, int levels, int cost) {
            this.slot = slot;
            this.rarity = rarity;
            this.levels = levels;
            this.cost = cost;
        }
    }

    private final Kind kind;

    public ChainmailArmorEnchantment(Kind kind) {
        super(kind.rarity, category(kind.slot), new EquipmentSlot[] {kind.slot});
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public EquipmentSlot slot() {
        return kind.slot;
    }

    /**
     * Returns false for QUIVER, CHAINCATCH and GREYCLOAK. This class itself never reads the flag.
     */
    public boolean canCrossTailor() {
        return kind != Kind.QUIVER && kind != Kind.CHAINCATCH && kind != Kind.GREYCLOAK;
    }

    /**
     * Caps at 3 even when the kind allows more; for example, QUIVER reports 3 here while its
     * m_6586_ cap is 4.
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
        // Math.max keeps level 0 or below at the base cost. For example, QUIVER level 4 gives 18 +
        // 3 * 10 = 48, with an upper bound of 66.
        return kind.cost + Math.max(0, level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public boolean m_6591_() {
        return kind == Kind.GREYCLOAK;
    }

    /**
     * This flag and m_6594_ below return false for every kind.
     */
    @Override
    public boolean m_6592_() {
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Non-armor items, and armor for a different slot, are refused before the chainmail test
        // runs.
        if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == kind.slot) {
            return isChainmailArmor(stack);
        }
        return false;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return m_6081_(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The exclusion is written in both directions. Every other pair goes to the base check.
        if (other instanceof ChainmailArmorEnchantment chain) {
            if (kind == Kind.CHAINCATCH && chain.kind == Kind.QUILLBURST) {
                return false;
            }
            if (kind == Kind.QUILLBURST && chain.kind == Kind.CHAINCATCH) {
                return false;
            }
        }
        return super.m_5975_(other);
    }

    /**
     * Slots other than the four armor slots fall back to the general ARMOR category, although no
     * Kind uses such a slot.
     */
    private static EnchantmentCategory category(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> EnchantmentCategory.ARMOR_HEAD;
            case CHEST -> EnchantmentCategory.ARMOR_CHEST;
            case LEGS -> EnchantmentCategory.ARMOR_LEGS;
            case FEET -> EnchantmentCategory.ARMOR_FEET;
            default -> EnchantmentCategory.ARMOR;
        };
    }

    public static boolean isChainmailArmor(ItemStack stack) {
        // Tag membership is tested first. Because && binds tighter than ||, the ArmorItem pattern
        // guards only the material fallback, which compares against ArmorMaterials.CHAIN.
        return stack.m_204117_(CHAINMAIL_ARMOR)
                || stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.CHAIN;
    }
}
