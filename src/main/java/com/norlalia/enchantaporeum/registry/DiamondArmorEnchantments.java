/*
 * Creates the diamond-themed enchantments through add, which records each under its id in the
 * ordered map ALL and returns it for a public constant. The two mod-bus handlers read ALL.
 * register sends all 24 entries to the enchantment registry, and creativeTab adds books for every
 * entry except FLAWLESS. tableEnchantments and isDiamondFamily tie the set to
 * MaterialBoundEnchantments.DIAMONDBOUND, which this class neither registers nor puts in the tab.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;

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
 * Diamond-armor theme armor enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DiamondArmorEnchantments {
    /**
     * Has to be initialized before any constant below, because each constant's initializer calls
     * add, which writes here. Insertion order fixes the order of registration, tab books and the
     * table list.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment CLARITY = add("clarity",
            DiamondArmorEnchantment.Kind.CLARITY);
    public static final Enchantment CRYSTAL_FOCUS = add("crystal_focus",
            DiamondArmorEnchantment.Kind.CRYSTAL_FOCUS);
    public static final Enchantment LAPIDARY = add("lapidary",
            DiamondArmorEnchantment.Kind.LAPIDARY);
    public static final Enchantment BRILLIANCE = add("brilliance",
            DiamondArmorEnchantment.Kind.BRILLIANCE);
    public static final Enchantment CROWN_JEWEL = add("crown_jewel",
            DiamondArmorEnchantment.Kind.CROWN_JEWEL);

    public static final Enchantment CRYSTALHEART = add("crystalheart",
            DiamondArmorEnchantment.Kind.CRYSTALHEART);
    public static final Enchantment FACETGUARD = add("facetguard",
            DiamondArmorEnchantment.Kind.FACETGUARD);
    public static final Enchantment SHATTERPROOF = add("shatterproof",
            DiamondArmorEnchantment.Kind.SHATTERPROOF);
    public static final Enchantment LATTICEWORK = add("latticework",
            DiamondArmorEnchantment.Kind.LATTICEWORK);
    public static final Enchantment GEMGUARD = add("gemguard",
            DiamondArmorEnchantment.Kind.GEMGUARD);

    public static final Enchantment PERFECT_FIT = add("perfect_fit",
            DiamondArmorEnchantment.Kind.PERFECT_FIT);
    public static final Enchantment REFRACTION = add("refraction",
            DiamondArmorEnchantment.Kind.REFRACTION);
    public static final Enchantment FACETWORK = add("facetwork",
            DiamondArmorEnchantment.Kind.FACETWORK);
    public static final Enchantment REFINED = add("refined",
            DiamondArmorEnchantment.Kind.REFINED);
    public static final Enchantment PERFECT_FORM = add("perfect_form",
            DiamondArmorEnchantment.Kind.PERFECT_FORM);

    public static final Enchantment DIAMOND_STANDARD = add("diamond_standard",
            DiamondArmorEnchantment.Kind.DIAMOND_STANDARD);
    public static final Enchantment KEYSTONE = add("keystone",
            DiamondArmorEnchantment.Kind.KEYSTONE);
    public static final Enchantment PERFECT_CONDITION = add("perfect_condition",
            DiamondArmorEnchantment.Kind.PERFECT_CONDITION);
    public static final Enchantment GEMSTEP = add("gemstep",
            DiamondArmorEnchantment.Kind.GEMSTEP);
    public static final Enchantment PRISMWALK = add("prismwalk",
            DiamondArmorEnchantment.Kind.PRISMWALK);

    public static final Enchantment UNBLEMISHED = add("unblemished",
            DiamondArmorEnchantment.Kind.UNBLEMISHED);
    public static final Enchantment HARDLIGHT = add("hardlight",
            DiamondArmorEnchantment.Kind.HARDLIGHT);

    public static final Enchantment MASTERWORK = add("masterwork",
            DiamondArmorEnchantment.Kind.MASTERWORK);
    /**
     * Registered with the rest, but dropped from both the table list and the creative tab by
     * reference comparison.
     */
    public static final Enchantment FLAWLESS = add("flawless",
            DiamondArmorEnchantment.Kind.FLAWLESS);

    private DiamondArmorEnchantments() {
    }

    /** Table enchantments: all but flawless, plus Diamondbound. */
    public static List<Enchantment> tableEnchantments() {
        // Returns a fresh ArrayList on each call: 23 entries in ALL order, with DIAMONDBOUND
        // appended as the 24th. Editing the returned list does not change ALL.
        List<Enchantment> list = new ArrayList<>();
        ALL.values().stream()
                .filter(e -> e != FLAWLESS)
                .forEach(list::add);
        list.add(MaterialBoundEnchantments.DIAMONDBOUND);
        return list;
    }

    /** True for diamond enchantments and Diamondbound. */
    public static boolean isDiamondFamily(Enchantment e) {
        // The instanceof test makes FLAWLESS a family member too, even though it is not in the
        // table list, and it also accepts subclasses of DiamondArmorEnchantment.
        return e instanceof DiamondArmorEnchantment
                || e == MaterialBoundEnchantments.DIAMONDBOUND;
    }

    /**
     * The constructed instance is both stored in ALL and returned. A repeated id would overwrite
     * the earlier map value, leaving that earlier constant unregistered.
     */
    private static Enchantment add(String id, DiamondArmorEnchantment.Kind kind) {
        Enchantment e = new DiamondArmorEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Returns unless this event is for the enchantment registry, since the same handler is
        // called for other registries too.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        // The map key becomes the path in enchantaporeum:<id>, for example "crown_jewel" to
        // enchantaporeum:crown_jewel. The supplier yields the object already held in ALL rather
        // than a new one.
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tabs other than the mod's own, checked by reference, receive nothing.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        ALL.values().stream()
                .filter(e -> e != FLAWLESS)
                .forEach(e -> {
            // Loops from level 1 through the m_6586_ result inclusive, so a value of 4 yields four
            // books and a value of 0 yields none. Books follow ALL order, with FLAWLESS skipped.
            for (int lvl = 1; lvl <= e.m_6586_(); lvl++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, lvl)));
            }
        });
    }
}
