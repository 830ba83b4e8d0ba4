/*
 * A plain final class here, where Minecraft's EnchantmentCategory is a Java enum that Forge lets
 * create extend, so EnumSet, EnumMap and valueOf do not apply to it; values() copies the
 * registration list, and create gives each new category the next ordinal.
 */
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.*;

/** Stand-in for Forge's extensible EnchantmentCategory: a named test of which items an enchantment fits. */
public final class EnchantmentCategory {
    private static final List<EnchantmentCategory> VALUES = new ArrayList<>();
    public static final EnchantmentCategory ARMOR = create("ARMOR", item -> item instanceof ArmorItem);
    public static final EnchantmentCategory ARMOR_FEET = create("ARMOR_FEET", item -> item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.FEET);
    public static final EnchantmentCategory ARMOR_LEGS = create("ARMOR_LEGS", item -> item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.LEGS);
    public static final EnchantmentCategory ARMOR_CHEST = create("ARMOR_CHEST", item -> item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.CHEST);
    public static final EnchantmentCategory ARMOR_HEAD = create("ARMOR_HEAD", item -> item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.HEAD);
    public static final EnchantmentCategory WEAPON = create("WEAPON", item -> item instanceof SwordItem);
    public static final EnchantmentCategory DIGGER = create("DIGGER", item -> item instanceof DiggerItem);
    public static final EnchantmentCategory FISHING_ROD = create("FISHING_ROD", item -> item instanceof FishingRodItem);
    public static final EnchantmentCategory TRIDENT = create("TRIDENT", item -> item instanceof TridentItem);
    public static final EnchantmentCategory BREAKABLE = create("BREAKABLE", Item::m_41465_);
    public static final EnchantmentCategory BOW = create("BOW", item -> item instanceof BowItem);
    public static final EnchantmentCategory WEARABLE = create("WEARABLE", item -> item instanceof Equipable || item instanceof BlockItem b && b.m_40614_() instanceof Equipable);
    public static final EnchantmentCategory CROSSBOW = create("CROSSBOW", item -> item instanceof CrossbowItem);
    public static final EnchantmentCategory VANISHABLE = create("VANISHABLE", item -> item instanceof Vanishable
        || item instanceof BlockItem b && b.m_40614_() instanceof Vanishable || item.m_41465_());

    private final String name;
    private final int ordinal;
    private final Predicate<Item> test;

    private EnchantmentCategory(String name, int ordinal, Predicate<Item> test) { this.name = name; this.ordinal = ordinal; this.test = test; }

    public static synchronized EnchantmentCategory create(String name, Predicate<Item> test) {
        EnchantmentCategory c = new EnchantmentCategory(name, VALUES.size(), test);
        VALUES.add(c);
        return c;
    }

    public boolean m_7454_(Item item) { return item != null && test.test(item); }

    public String name() { return name; }

    public int ordinal() { return ordinal; }

    public static EnchantmentCategory[] values() { return VALUES.toArray(EnchantmentCategory[]::new); }

    @Override
    public String toString() { return name; }
}
