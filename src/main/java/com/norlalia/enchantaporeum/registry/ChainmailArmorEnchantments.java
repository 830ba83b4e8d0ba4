/*
 * Builds one ChainmailArmorEnchantment per Kind through add, which stores each under its id in the
 * insertion-ordered map ALL and returns it as a public constant. register puts all 18 map entries
 * into the enchantment registry, while creativeTab and tableEnchantments both leave out GREYCLOAK.
 * tableEnchantments appends MaterialBoundEnchantments.CHAINBOUND, and isChainmailFamily counts
 * that same object as a member. This class neither registers CHAINBOUND nor adds it to the tab.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;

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
 * Chainmail armor enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ChainmailArmorEnchantments {
    /**
     * Must be declared above the constants: static initializers run top to bottom and add writes
     * into this map, so declaring it lower would make the first add throw a NullPointerException.
     * LinkedHashMap keeps declaration order for registration, the tab and the table list.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment BOWMANS_FOOTWORK = add("bowmans_footwork",
            ChainmailArmorEnchantment.Kind.BOWMANS_FOOTWORK);
    public static final Enchantment SIGHTLINE = add("sightline",
            ChainmailArmorEnchantment.Kind.SIGHTLINE);
    public static final Enchantment WINDREAD = add("windread",
            ChainmailArmorEnchantment.Kind.WINDREAD);
    public static final Enchantment LOOSE_FORMATION = add("loose_formation",
            ChainmailArmorEnchantment.Kind.LOOSE_FORMATION);

    public static final Enchantment CAMOUFLAGE = add("camouflage",
            ChainmailArmorEnchantment.Kind.CAMOUFLAGE);
    public static final Enchantment BRACED_DRAW = add("braced_draw",
            ChainmailArmorEnchantment.Kind.BRACED_DRAW);
    public static final Enchantment CHAINCATCH = add("chaincatch",
            ChainmailArmorEnchantment.Kind.CHAINCATCH);
    public static final Enchantment FLETCHERS_THRIFT = add("fletchers_thrift",
            ChainmailArmorEnchantment.Kind.FLETCHERS_THRIFT);
    public static final Enchantment TRAILMARK = add("trailmark",
            ChainmailArmorEnchantment.Kind.TRAILMARK);

    public static final Enchantment STRINGKEEPER = add("stringkeeper",
            ChainmailArmorEnchantment.Kind.STRINGKEEPER);
    public static final Enchantment FLETCHERS_REACH = add("fletchers_reach",
            ChainmailArmorEnchantment.Kind.FLETCHERS_REACH);
    public static final Enchantment HUNTSTEP = add("huntstep",
            ChainmailArmorEnchantment.Kind.HUNTSTEP);
    public static final Enchantment QUIVER = add("quiver",
            ChainmailArmorEnchantment.Kind.QUIVER);
    public static final Enchantment QUILLBURST = add("quillburst",
            ChainmailArmorEnchantment.Kind.QUILLBURST);

    public static final Enchantment KITING = add("kiting",
            ChainmailArmorEnchantment.Kind.KITING);
    public static final Enchantment HOUNDMASTER = add("houndmaster",
            ChainmailArmorEnchantment.Kind.HOUNDMASTER);
    public static final Enchantment LOOKOUT = add("lookout",
            ChainmailArmorEnchantment.Kind.LOOKOUT);

    /**
     * Registered like the others, but filtered out of both tableEnchantments and the creative tab.
     */
    public static final Enchantment GREYCLOAK = add("greycloak",
            ChainmailArmorEnchantment.Kind.GREYCLOAK);

    private ChainmailArmorEnchantments() {
    }

    /** Table enchantments: all but greycloak, plus Chainbound. */
    public static List<Enchantment> tableEnchantments() {
        // A new mutable list is built on each call, so callers can change it without affecting
        // ALL. The result holds the 17 entries other than GREYCLOAK in declaration order, then
        // CHAINBOUND last, for 18 in total.
        List<Enchantment> list = new ArrayList<>();
        ALL.values().stream()
                .filter(e -> e != GREYCLOAK)
                .forEach(list::add);
        list.add(MaterialBoundEnchantments.CHAINBOUND);
        return list;
    }

    /** True for chainmail enchantments and Chainbound. */
    public static boolean isChainmailFamily(Enchantment e) {
        // The instanceof test matches every ChainmailArmorEnchantment, GREYCLOAK included, even
        // though GREYCLOAK is absent from the table list. CHAINBOUND is matched by reference only.
        return e instanceof ChainmailArmorEnchantment
                || e == MaterialBoundEnchantments.CHAINBOUND;
    }

    /**
     * If an id repeated, LinkedHashMap.put would replace the earlier value in its original slot.
     * The first enchantment would then still exist as a constant but would never be registered or
     * shown.
     */
    private static Enchantment add(String id, ChainmailArmorEnchantment.Kind kind) {
        Enchantment e = new ChainmailArmorEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Only the enchantment registry is handled here, although the event is also raised for
        // other registries.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        // Each map entry registers as enchantaporeum:<id>, so "braced_draw" becomes
        // enchantaporeum:braced_draw, and the supplier hands back the instance already stored in
        // ALL.
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Books are added only when the tab being built is the mod's own tab, checked by
        // reference.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        ALL.values().stream()
                .filter(e -> e != GREYCLOAK)
                .forEach(e -> {
            // Adds one book per level, from 1 through the value of m_6586_, so a result of 2 gives
            // two books. The filter above keeps GREYCLOAK out of the tab entirely.
            for (int lvl = 1; lvl <= e.m_6586_(); lvl++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, lvl)));
            }
        });
    }
}
