/*
 * Creates one UniversalArmorUtilityEnchantment per listed Kind as static constants and pairs each
 * with a registry path in ENTRIES. Two mod-bus handlers then read that list. register adds all 22
 * entries to the enchantment registry under the "enchantaporeum" namespace, and creativeTab turns
 * every entry into one book per level for the mod's creative tab. Both handlers walk ENTRIES in
 * the same order and reuse the same objects, which are built when the class loads, before either
 * event runs.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.UniversalArmorUtilityEnchantment;

import java.util.List;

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
 * Universal armor utility enchantments.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArmorUtilityEnchantments {
    /**
     * Each constant is a separate instance made during static initialization, and register later
     * hands this exact object to the registry.
     */
    public static final Enchantment HEADLAMP = universal(UniversalArmorUtilityEnchantment.Kind.HEADLAMP);
    public static final Enchantment TOOLBELT = universal(UniversalArmorUtilityEnchantment.Kind.TOOLBELT);
    public static final Enchantment BACKPACK = universal(UniversalArmorUtilityEnchantment.Kind.BACKPACK);
    public static final Enchantment VITALITY = universal(UniversalArmorUtilityEnchantment.Kind.VITALITY);

    public static final Enchantment FLEETNESS = universal(UniversalArmorUtilityEnchantment.Kind.FLEETNESS);
    public static final Enchantment SPRINGHEEL = universal(UniversalArmorUtilityEnchantment.Kind.SPRINGHEEL);
    public static final Enchantment AIR_STEP = universal(UniversalArmorUtilityEnchantment.Kind.AIR_STEP);
    public static final Enchantment TEMPORAL_BLINK = universal(UniversalArmorUtilityEnchantment.Kind.TEMPORAL_BLINK);

    public static final Enchantment READINESS = universal(UniversalArmorUtilityEnchantment.Kind.READINESS);
    public static final Enchantment WISDOM = universal(UniversalArmorUtilityEnchantment.Kind.WISDOM);
    public static final Enchantment ATTUNEMENT = universal(UniversalArmorUtilityEnchantment.Kind.ATTUNEMENT);
    public static final Enchantment REPOSE = universal(UniversalArmorUtilityEnchantment.Kind.REPOSE);

    public static final Enchantment SOULBINDING = universal(UniversalArmorUtilityEnchantment.Kind.SOULBINDING);
    public static final Enchantment RETENTION = universal(UniversalArmorUtilityEnchantment.Kind.RETENTION);
    public static final Enchantment CLAMBER = universal(UniversalArmorUtilityEnchantment.Kind.CLAMBER);
    public static final Enchantment INSULATION = universal(UniversalArmorUtilityEnchantment.Kind.INSULATION);

    public static final Enchantment FARHAND = universal(UniversalArmorUtilityEnchantment.Kind.FARHAND);
    public static final Enchantment RELIQUARY = universal(UniversalArmorUtilityEnchantment.Kind.RELIQUARY);

    public static final Enchantment QUICKENED = universal(UniversalArmorUtilityEnchantment.Kind.QUICKENED);
    public static final Enchantment COMPOSURE = universal(UniversalArmorUtilityEnchantment.Kind.COMPOSURE);
    public static final Enchantment YEETICUS = universal(UniversalArmorUtilityEnchantment.Kind.YEETICUS);
    public static final Enchantment INLAY = universal(UniversalArmorUtilityEnchantment.Kind.INLAY);

    /**
     * Pairs a registry path with its enchantment, so both handlers can walk a single list instead
     * of the individual fields.
     */
    private record Entry(String id, net.minecraft.world.item.enchantment.Enchantment enchantment) {
    }

    /**
     * This list must stay below the constants: static fields initialize in source order, so moving
     * it above them would fill it with nulls. A constant left out of this list is neither
     * registered nor shown in the tab.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry("headlamp", HEADLAMP),
            new Entry("toolbelt", TOOLBELT),
            new Entry("backpack", BACKPACK),
            new Entry("vitality", VITALITY),
            new Entry("fleetness", FLEETNESS),
            new Entry("springheel", SPRINGHEEL),
            new Entry("air_step", AIR_STEP),
            new Entry("temporal_blink", TEMPORAL_BLINK),
            new Entry("readiness", READINESS),
            new Entry("wisdom", WISDOM),
            new Entry("attunement", ATTUNEMENT),
            new Entry("repose", REPOSE),
            new Entry("soulbinding", SOULBINDING),
            new Entry("retention", RETENTION),
            new Entry("clamber", CLAMBER),
            new Entry("insulation", INSULATION),
            new Entry("farhand", FARHAND),
            new Entry("reliquary", RELIQUARY),
            new Entry("quickened", QUICKENED),
            new Entry("composure", COMPOSURE),
            new Entry("yeeticus", YEETICUS),
            new Entry("inlay", INLAY));

    private ArmorUtilityEnchantments() {
    }

    /**
     * Builds a new object on each call, so every constant gets its own instance even if two fields
     * passed the same kind.
     */
    private static Enchantment universal(UniversalArmorUtilityEnchantment.Kind kind) {
        return new UniversalArmorUtilityEnchantment(kind);
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // RegisterEvent is raised for each registry type, so every registry other than
        // enchantments returns here without registering anything.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        for (Entry e : ENTRIES) {
            // The supplier returns the instance built at class load rather than constructing one,
            // so the registry entry and the public constant are the same object. For example,
            // ("air_step", AIR_STEP) registers AIR_STEP as enchantaporeum:air_step.
            event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                    ResourceLocation.fromNamespaceAndPath("enchantaporeum", e.id), () -> e.enchantment);
        }
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The tab is compared by reference with the mod's own tab, and the handler adds nothing to
        // any other tab.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        for (Entry e : ENTRIES) {
            // Levels run from 1 up to and including the value m_6586_ returns. A result of 3 gives
            // books at levels 1, 2 and 3, and anything below 1 gives none. No entry is skipped
            // here, unlike the material classes.
            for (int lvl = 1; lvl <= e.enchantment.m_6586_(); lvl++) {
                // Each pass wraps a fresh EnchantmentInstance at this level through
                // EnchantedBookItem.m_41161_ and hands the result to m_246342_. Books therefore
                // appear in ENTRIES order, with levels ascending within each enchantment.
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e.enchantment, lvl)));
            }
        }
    }
}
