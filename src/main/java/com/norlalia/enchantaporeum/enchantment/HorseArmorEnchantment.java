/*
 * Defines one enchantment class whose behaviour is set by a Kind constant carrying rarity, level
 * count, base cost and two flags. All instances share one custom category whose item test is
 * isHorseArmorItem, and isHorseArmor uses the same test, so the category and the per-stack check
 * agree. Treasure kinds get a coloured name, and the two secret kinds refuse to combine with any
 * other horse armour enchantment.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class HorseArmorEnchantment extends Enchantment {
    /**
     * Item tag used by isHorseArmorItem as its second check; items listed in it count as horse
     * armour even when they are not HorseArmorItem instances.
     */
    public static final TagKey<Item> HORSE_ARMOR_ITEMS = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/horse_armor"));

    public enum Kind {
        BARDING(Rarity.COMMON, 3, 8),
        FLEETPLATE(Rarity.UNCOMMON, 3, 12),
        STABLEHEART(Rarity.RARE, 3, 17),
        DEFLECTION(Rarity.UNCOMMON, 3, 13),
        REBUFF(Rarity.RARE, 3, 17),
        HORSING_AROUND(Rarity.UNCOMMON, 1, 16),
        SEISMIC_FART(Rarity.RARE, 1, 20),
        GHOST_CHARGE(Rarity.VERY_RARE, 3, 26, true, true),
        ESCORT(Rarity.VERY_RARE, 3, 28, true, true),
        SPECTRAL_GUARD(Rarity.VERY_RARE, 3, 27, true, true),
        TROJAN(Rarity.VERY_RARE, 1, 30, true, true),
        /**
         * WILD_HUNT and PALE_BASTION are the only treasure kinds with discoverable set to false,
         * and isSecret singles out exactly these two.
         */
        WILD_HUNT(Rarity.VERY_RARE, 1, 1000, true, false),
        PALE_BASTION(Rarity.VERY_RARE, 1, 1000, true, false);

        final Rarity rarity;
        final int levels;
        final int cost;
        final boolean treasure;
        final boolean discoverable;

        /**
         * Short form used by the seven non-treasure kinds, giving treasure false and discoverable
         * true.
         */
        Kind(Rarity rarity, int levels, int cost) {
            this(rarity, levels, cost, false, true);
        }

        Kind(Rarity rarity, int levels, int cost, boolean treasure, boolean discoverable) {
            this.rarity = rarity;
            this.levels = levels;
            this.cost = cost;
            this.treasure = treasure;
            this.discoverable = discoverable;
        }
    }

    private static final EnchantmentCategory HORSE_ARMOR = EnchantmentCategory.create("ENCHANTAPOREUM_HORSE_ARMOR", HorseArmorEnchantment::isHorseArmorItem);
    private final Kind kind;

    public HorseArmorEnchantment(Kind kind) {
        super(kind.rarity, HORSE_ARMOR, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public boolean isSecret() {
        return kind == Kind.WILD_HUNT || kind == Kind.PALE_BASTION;
    }

    @Override
    public int m_6586_() {
        return kind.levels;
    }

    @Override
    public int m_6183_(int level) {
        // Base cost plus 11 for each level above the first, and Math.max keeps level 0 or below at
        // the base; e.g. FLEETPLATE at level 3 gives 12 + 2 * 11 = 34.
        return kind.cost + Math.max(0, level - 1) * 11;
    }

    @Override
    public int m_6175_(int level) {
        // Always 18 above m_6183_ for the same level, so FLEETPLATE at level 3 gives 34 + 18 = 52.
        return m_6183_(level) + 18;
    }

    public boolean m_6591_() {
        return kind.treasure;
    }

    public boolean m_6592_() {
        return kind.discoverable;
    }

    public boolean m_6594_() {
        // True only for kinds that are discoverable and not treasure, the same kind test that
        // canApplyAtEnchantingTable adds on top of the stack check.
        return kind.discoverable && !kind.treasure;
    }

    public boolean m_6081_(ItemStack stack) {
        return isHorseArmor(stack);
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return kind.discoverable && !kind.treasure && isHorseArmor(stack);
    }

    protected boolean m_5975_(Enchantment other) {
        // The superclass verdict is checked first, so nothing here can allow a pair it rejects.
        if (!super.m_5975_(other)) return false;
        if (other instanceof HorseArmorEnchantment horse) {
            // Two instances of the same kind never combine; distinct kinds combine only when
            // neither one is WILD_HUNT or PALE_BASTION.
            if (kind == horse.kind) return false;
            return !isSecret() && !horse.isSecret();
        }
        return true;
    }

    public Component m_44700_(int level) {
        var base = super.m_44700_(level);
        // Non-treasure names are returned unchanged; treasure names get a text colour, one value
        // for the two secret kinds and another for the rest.
        if (!kind.treasure) return base;
        return base.m_6881_().m_6270_(base.m_7383_().m_131148_(
                TextColor.m_131266_(isSecret() ? 0x8FE7FF : 0xE7C66A)));
    }

    public static boolean isHorseArmor(ItemStack stack) {
        // Empty stacks are rejected before their item is examined.
        return !stack.m_41619_() && isHorseArmorItem(stack.m_41720_());
    }

    private static boolean isHorseArmorItem(Item item) {
        // Three checks run in order, the HorseArmorItem subclass, the HORSE_ARMOR_ITEMS tag and
        // then the registry path suffix, and the first match returns true.
        if (item instanceof HorseArmorItem) return true;
        if (ForgeRegistries.ITEMS.tags().getTag(HORSE_ARMOR_ITEMS).contains(item)) return true;
        // Fall back to the registry path for modded armor that is neither subclassed nor tagged
        var key = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key yields false; a path ending in horse_barding passes just as
        // one ending in horse_armor does.
        return key != null && (key.m_135815_().endsWith("horse_armor") || key.m_135815_().endsWith("horse_barding"));
    }
}
