package net.minecraft.world.item.enchantment;

import static net.minecraft.world.item.enchantment.Enchantment.Rarity.*;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Enchantments: the vanilla enchantments, registered as minecraft:<name>. */
public final class Enchantments {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final EquipmentSlot[] MAIN = {EquipmentSlot.MAINHAND};
    public static final Enchantment f_44965_ = reg("protection", new ProtectionEnchantment(COMMON, ProtectionEnchantment.Type.ALL, ARMOR_SLOTS));
    public static final Enchantment f_44966_ = reg("fire_protection", new ProtectionEnchantment(UNCOMMON, ProtectionEnchantment.Type.FIRE, ARMOR_SLOTS));
    public static final Enchantment f_44967_ = reg("feather_falling", new ProtectionEnchantment(UNCOMMON, ProtectionEnchantment.Type.FALL, ARMOR_SLOTS));
    public static final Enchantment f_44968_ = reg("blast_protection", new ProtectionEnchantment(RARE, ProtectionEnchantment.Type.EXPLOSION, ARMOR_SLOTS));
    public static final Enchantment f_44969_ = reg("projectile_protection", new ProtectionEnchantment(UNCOMMON, ProtectionEnchantment.Type.PROJECTILE, ARMOR_SLOTS));
    public static final Enchantment f_44970_ = reg("respiration", new VanillaEnchantment(RARE, ARMOR_HEAD, ARMOR_SLOTS, 3, l -> 10 * l, l -> 10 * l + 30));
    public static final Enchantment f_44971_ = reg("aqua_affinity", new VanillaEnchantment(RARE, ARMOR_HEAD, ARMOR_SLOTS, 1, l -> 1, l -> 41));
    /**
     * The post-hurt hook stays empty here, so thorns never hurts an attacker; Minecraft's thorns
     * does so by chance per level.
     */
    public static final Enchantment f_44972_ = reg("thorns", new VanillaEnchantment(VERY_RARE, ARMOR_CHEST, ARMOR_SLOTS, 3, l -> 10 + 20 * (l - 1), l -> 1 + l * 10 + 50) {
        @Override
        public boolean m_6081_(ItemStack stack) { return ARMOR.m_7454_(stack.m_41720_()) || super.m_6081_(stack); }
    });
    public static final Enchantment f_44973_ = reg("depth_strider", new VanillaEnchantment(RARE, ARMOR_FEET, ARMOR_SLOTS, 3, l -> 10 * l, l -> 10 * l + 15).except("frost_walker"));
    public static final Enchantment f_44974_ = reg("frost_walker", new FrostWalkerEnchantment(RARE, EquipmentSlot.FEET));
    public static final Enchantment f_44975_ = reg("binding_curse", new VanillaEnchantment(VERY_RARE, WEARABLE, ARMOR_SLOTS, 1, l -> 25, l -> 50).treasure().curse());
    public static final Enchantment f_44976_ = reg("soul_speed", new VanillaEnchantment(VERY_RARE, ARMOR_FEET, new EquipmentSlot[] {EquipmentSlot.FEET}, 3, l -> 10 * l, l -> 10 * l + 15).treasure().hidden());
    public static final Enchantment f_220304_ = reg("swift_sneak", new VanillaEnchantment(VERY_RARE, ARMOR_LEGS, new EquipmentSlot[] {EquipmentSlot.LEGS}, 3, l -> 25 * l, l -> 25 * l + 50).treasure().hidden());
    public static final Enchantment f_44977_ = reg("sharpness", new DamageEnchantment(COMMON, 0, EquipmentSlot.MAINHAND));
    public static final Enchantment f_44978_ = reg("smite", new DamageEnchantment(UNCOMMON, 1, EquipmentSlot.MAINHAND));
    public static final Enchantment f_44979_ = reg("bane_of_arthropods", new DamageEnchantment(UNCOMMON, 2, EquipmentSlot.MAINHAND));
    public static final Enchantment f_44980_ = reg("knockback", new VanillaEnchantment(UNCOMMON, WEAPON, MAIN, 2, l -> 5 + 20 * (l - 1), l -> 1 + l * 10 + 50));
    public static final Enchantment f_44981_ = reg("fire_aspect", new VanillaEnchantment(RARE, WEAPON, MAIN, 2, l -> 10 + 20 * (l - 1), l -> 1 + l * 10 + 50));
    public static final Enchantment f_44982_ = reg("looting", new VanillaEnchantment(RARE, WEAPON, MAIN, 3, l -> 15 + (l - 1) * 9, l -> 1 + l * 10 + 50).except("silk_touch"));
    public static final Enchantment f_44983_ = reg("sweeping", new VanillaEnchantment(RARE, WEAPON, MAIN, 3, l -> 5 + (l - 1) * 9, l -> 5 + (l - 1) * 9 + 15));
    public static final Enchantment f_44984_ = reg("efficiency", new VanillaEnchantment(COMMON, DIGGER, MAIN, 5, l -> 1 + 10 * (l - 1), l -> 1 + l * 10 + 50) {
        @Override
        public boolean m_6081_(ItemStack stack) { return stack.m_41720_() instanceof ShearsItem || super.m_6081_(stack); }
    });
    public static final Enchantment f_44985_ = reg("silk_touch", new VanillaEnchantment(VERY_RARE, DIGGER, MAIN, 1, l -> 15, l -> 1 + l * 10 + 50).except("fortune", "looting", "luck_of_the_sea"));
    public static final Enchantment f_44986_ = reg("unbreaking", new DigDurabilityEnchantment(UNCOMMON, EquipmentSlot.values()));
    public static final Enchantment f_44987_ = reg("fortune", new VanillaEnchantment(RARE, DIGGER, MAIN, 3, l -> 15 + (l - 1) * 9, l -> 1 + l * 10 + 50).except("silk_touch"));
    public static final Enchantment f_44988_ = reg("power", new VanillaEnchantment(COMMON, BOW, MAIN, 5, l -> 1 + (l - 1) * 10, l -> 1 + (l - 1) * 10 + 15));
    public static final Enchantment f_44989_ = reg("punch", new VanillaEnchantment(RARE, BOW, MAIN, 2, l -> 12 + (l - 1) * 20, l -> 12 + (l - 1) * 20 + 25));
    public static final Enchantment f_44990_ = reg("flame", new VanillaEnchantment(RARE, BOW, MAIN, 1, l -> 20, l -> 50));
    public static final Enchantment f_44952_ = reg("infinity", new VanillaEnchantment(VERY_RARE, BOW, MAIN, 1, l -> 20, l -> 50).except("mending"));
    public static final Enchantment f_44953_ = reg("luck_of_the_sea", new VanillaEnchantment(RARE, FISHING_ROD, MAIN, 3, l -> 15 + (l - 1) * 9, l -> 1 + l * 10 + 50).except("silk_touch"));
    public static final Enchantment f_44954_ = reg("lure", new VanillaEnchantment(RARE, FISHING_ROD, MAIN, 3, l -> 15 + (l - 1) * 9, l -> 1 + l * 10 + 50));
    public static final Enchantment f_44955_ = reg("loyalty", new VanillaEnchantment(UNCOMMON, TRIDENT, MAIN, 3, l -> 5 + l * 7, l -> 50));
    /**
     * No damage bonus is overridden here, so impaling adds 0; Minecraft's impaling adds 2.5 per
     * level against water mobs.
     */
    public static final Enchantment f_44956_ = reg("impaling", new VanillaEnchantment(RARE, TRIDENT, MAIN, 5, l -> 1 + (l - 1) * 8, l -> 1 + (l - 1) * 8 + 20));
    public static final Enchantment f_44957_ = reg("riptide", new VanillaEnchantment(RARE, TRIDENT, MAIN, 3, l -> 10 + l * 7, l -> 50).except("loyalty", "channeling"));
    public static final Enchantment f_44958_ = reg("channeling", new VanillaEnchantment(VERY_RARE, TRIDENT, MAIN, 1, l -> 25, l -> 50));
    public static final Enchantment f_44959_ = reg("multishot", new VanillaEnchantment(RARE, CROSSBOW, MAIN, 1, l -> 20, l -> 50).except("piercing"));
    public static final Enchantment f_44960_ = reg("quick_charge", new VanillaEnchantment(UNCOMMON, CROSSBOW, MAIN, 3, l -> 12 + (l - 1) * 20, l -> 50));
    public static final Enchantment f_44961_ = reg("piercing", new VanillaEnchantment(COMMON, CROSSBOW, MAIN, 4, l -> 1 + (l - 1) * 10, l -> 50).except("multishot"));
    public static final Enchantment f_44962_ = reg("mending", new VanillaEnchantment(RARE, BREAKABLE, EquipmentSlot.values(), 1, l -> l * 25, l -> l * 25 + 50).treasure().except("infinity"));
    public static final Enchantment f_44963_ = reg("vanishing_curse", new VanillaEnchantment(VERY_RARE, VANISHABLE, EquipmentSlot.values(), 1, l -> 25, l -> 50).treasure().curse());

    private Enchantments() {}

    private static Enchantment reg(String name, Enchantment enchantment) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), enchantment);
        return enchantment;
    }
}
