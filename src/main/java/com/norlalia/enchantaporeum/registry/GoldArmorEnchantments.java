/*
 * Creates the gold-themed enchantments through add, which puts each into the ordered map ALL under
 * its id and returns it for a public constant. register sends all 22 entries to the enchantment
 * registry. creativeTab adds books for every entry except AVARICE. tableEnchantments gives the
 * same set minus AVARICE plus MaterialBoundEnchantments.GOLDBOUND, and isGoldFamily tests
 * membership in the wider group.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Gold-armor theme armor enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GoldArmorEnchantments {
    /**
     * Sits above the constants because static fields initialize in source order and every
     * constant's add call writes into this map. A LinkedHashMap keeps that declaration order for
     * all later iteration.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment GILDED_TONGUE = add("gilded_tongue",
            GoldArmorEnchantment.Kind.GILDED_TONGUE);
    public static final Enchantment LAVASIGHT = add("lavasight",
            GoldArmorEnchantment.Kind.LAVASIGHT);
    public static final Enchantment HOARDLIGHT = add("hoardlight",
            GoldArmorEnchantment.Kind.HOARDLIGHT);
    public static final Enchantment SKULLGUARD = add("skullguard",
            GoldArmorEnchantment.Kind.SKULLGUARD);
    public static final Enchantment FINERY = add("finery",
            GoldArmorEnchantment.Kind.FINERY);
    public static final Enchantment AUREATE_APPETITE = add("aureate_appetite",
            GoldArmorEnchantment.Kind.AUREATE_APPETITE);

    public static final Enchantment RANSOM = add("ransom",
            GoldArmorEnchantment.Kind.RANSOM);
    public static final Enchantment NETHER_TEMPER = add("nether_temper",
            GoldArmorEnchantment.Kind.NETHER_TEMPER);
    public static final Enchantment TUSKGUARD = add("tuskguard",
            GoldArmorEnchantment.Kind.TUSKGUARD);
    public static final Enchantment GHASTGUARD = add("ghastguard",
            GoldArmorEnchantment.Kind.GHASTGUARD);
    public static final Enchantment HAZARD_PAY = add("hazard_pay",
            GoldArmorEnchantment.Kind.HAZARD_PAY);

    public static final Enchantment CINDERPROOF = add("cinderproof",
            GoldArmorEnchantment.Kind.CINDERPROOF);
    public static final Enchantment GILTWORK = add("giltwork",
            GoldArmorEnchantment.Kind.GILTWORK);
    public static final Enchantment FORTRESSBORN = add("fortressborn",
            GoldArmorEnchantment.Kind.FORTRESSBORN);
    public static final Enchantment GOLDEN_STANDARD = add("golden_standard",
            GoldArmorEnchantment.Kind.GOLDEN_STANDARD);

    public static final Enchantment GOLD_RUSH = add("gold_rush",
            GoldArmorEnchantment.Kind.GOLD_RUSH);
    public static final Enchantment MAGMA_TREAD = add("magma_tread",
            GoldArmorEnchantment.Kind.MAGMA_TREAD);
    public static final Enchantment CROWNWEIGHT = add("crownweight",
            GoldArmorEnchantment.Kind.CROWNWEIGHT);
    public static final Enchantment BASTIONBORN = add("bastionborn",
            GoldArmorEnchantment.Kind.BASTIONBORN);
    public static final Enchantment BASALTWALKER = add("basaltwalker",
            GoldArmorEnchantment.Kind.BASALTWALKER);

    public static final Enchantment ASHWALKER = add("ashwalker",
            GoldArmorEnchantment.Kind.ASHWALKER);
    /**
     * Still registered, but excluded by identity from both tableEnchantments and the creative tab.
     */
    public static final Enchantment AVARICE = add("avarice",
            GoldArmorEnchantment.Kind.AVARICE);

    private GoldArmorEnchantments() {
    }

    /**
     * Builds a new list on each call: the 21 entries other than AVARICE in declaration order,
     * followed by GOLDBOUND, for 22 in total. Callers may modify it freely without touching ALL.
     */
    public static List<Enchantment> tableEnchantments() {
        List<Enchantment> list = new ArrayList<>();
        ALL.values().stream()
                .filter(e -> e != AVARICE)
                .forEach(list::add);
        list.add(MaterialBoundEnchantments.GOLDBOUND);
        return list;
    }

    /**
     * True for any GoldArmorEnchantment instance, AVARICE included, and for GOLDBOUND by
     * reference. Any other enchantment gives false.
     */
    public static boolean isGoldFamily(Enchantment e) {
        return e instanceof GoldArmorEnchantment
                || e == MaterialBoundEnchantments.GOLDBOUND;
    }

    /**
     * Stores the new instance in ALL before returning it. A duplicate id would replace the earlier
     * map value, so that earlier constant would never be registered.
     */
    private static Enchantment add(String id, GoldArmorEnchantment.Kind kind) {
        Enchantment e = new GoldArmorEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Other registries trigger this handler as well, so it stops unless the key is the
        // enchantment registry.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        // Registers each entry as enchantaporeum:<id>, so "hazard_pay" becomes
        // enchantaporeum:hazard_pay. The supplier returns the stored instance, keeping it
        // identical to its constant.
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab, matched by reference, gets these books.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        ALL.values().stream()
                .filter(e -> e != AVARICE)
                .forEach(e -> {
            // Produces one book per level, from 1 to the m_6586_ value inclusive: a result of 3
            // gives levels 1, 2 and 3. Books come in ALL order, with AVARICE skipped.
            for (int lvl = 1; lvl <= e.m_6586_(); lvl++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, lvl)));
            }
        });
    }
}
