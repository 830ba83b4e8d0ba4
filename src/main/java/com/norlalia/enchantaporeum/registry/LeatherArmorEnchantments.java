/*
 * Defines the leather-armor enchantments, one LeatherArmorEnchantment per Kind, and records each
 * under its id in an insertion-ordered map as its constant is initialized. The same map drives
 * registration into the enchantment registry under the "enchantaporeum" namespace and the books
 * added to the mod's creative tab, both in declaration order. LONG_HAUL is registered like the
 * rest but kept out of the creative tab and out of tableEnchantments. isLeatherFamily groups
 * enchantments by class instead.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;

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

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LeatherArmorEnchantments {
    /**
     * Declared before the constants because they are initialized in textual order and add() writes
     * into this map; moving it below them would make add() fail on a null map. Each id becomes the
     * registry path, so ids must be unique. A repeated id replaces the earlier entry, and that
     * constant would never be registered.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    /**
     * The position of each constant below sets where its books appear in the creative tab and
     * where it sits in tableEnchantments.
     */
    public static final Enchantment WORKWORN = add("workworn", LeatherArmorEnchantment.Kind.WORKWORN);
    public static final Enchantment DEEP_RATIONS = add("deep_rations", LeatherArmorEnchantment.Kind.DEEP_RATIONS);
    public static final Enchantment WORK_RHYTHM = add("work_rhythm", LeatherArmorEnchantment.Kind.WORK_RHYTHM);
    public static final Enchantment STONECAP = add("stonecap", LeatherArmorEnchantment.Kind.STONECAP);
    public static final Enchantment SCREEBURST = add("screeburst", LeatherArmorEnchantment.Kind.SCREEBURST);
    public static final Enchantment LAMPLIGHTER = add("lamplighter", LeatherArmorEnchantment.Kind.LAMPLIGHTER);
    public static final Enchantment ASSAYER = add("assayer", LeatherArmorEnchantment.Kind.ASSAYER);
    public static final Enchantment TREADING = add("treading", LeatherArmorEnchantment.Kind.TREADING);
    public static final Enchantment WADER = add("wader", LeatherArmorEnchantment.Kind.WADER);
    public static final Enchantment CALLOUSED = add("calloused", LeatherArmorEnchantment.Kind.CALLOUSED);
    public static final Enchantment SURE_GRIP = add("sure_grip", LeatherArmorEnchantment.Kind.SURE_GRIP);
    public static final Enchantment POCKETSMITH = add("pocketsmith", LeatherArmorEnchantment.Kind.POCKETSMITH);
    public static final Enchantment EXTRICPICKER = add("extricpicker", LeatherArmorEnchantment.Kind.EXTRICPICKER);
    public static final Enchantment CREELKEEPER = add("creelkeeper", LeatherArmorEnchantment.Kind.CREELKEEPER);
    public static final Enchantment LINESENSE = add("linesense", LeatherArmorEnchantment.Kind.LINESENSE);
    public static final Enchantment LINEKEEPER = add("linekeeper", LeatherArmorEnchantment.Kind.LINEKEEPER);
    public static final Enchantment CREELBOUND = add("creelbound", LeatherArmorEnchantment.Kind.CREELBOUND);
    public static final Enchantment HOOKPROOF = add("hookproof", LeatherArmorEnchantment.Kind.HOOKPROOF);
    public static final Enchantment CATCH_AND_RELEASE = add("catch_and_release", LeatherArmorEnchantment.Kind.CATCH_AND_RELEASE);
    public static final Enchantment LEATHERBOUND = add("leatherbound", LeatherArmorEnchantment.Kind.LEATHERBOUND);
    public static final Enchantment BEEKEEPER = add("beekeeper", LeatherArmorEnchantment.Kind.BEEKEEPER);
    public static final Enchantment BUMPER_CROP = add("bumper_crop", LeatherArmorEnchantment.Kind.BUMPER_CROP);
    public static final Enchantment FIELD_SWEEP = add("field_sweep", LeatherArmorEnchantment.Kind.FIELD_SWEEP);
    public static final Enchantment RESEEDER = add("reseeder", LeatherArmorEnchantment.Kind.RESEEDER);
    public static final Enchantment CROPSTRIDER = add("cropstrider", LeatherArmorEnchantment.Kind.CROPSTRIDER);
    public static final Enchantment BRIARPROOF = add("briarproof", LeatherArmorEnchantment.Kind.BRIARPROOF);
    public static final Enchantment BRUSHWALKER = add("brushwalker", LeatherArmorEnchantment.Kind.BRUSHWALKER);
    public static final Enchantment RANCHERS_YIELD = add("ranchers_yield", LeatherArmorEnchantment.Kind.RANCHERS_YIELD);
    public static final Enchantment HUSBANDRY = add("husbandry", LeatherArmorEnchantment.Kind.HUSBANDRY);
    public static final Enchantment SOFTSTEP = add("softstep", LeatherArmorEnchantment.Kind.SOFTSTEP);
    public static final Enchantment WARM_LINING = add("warm_lining", LeatherArmorEnchantment.Kind.WARM_LINING);
    /**
     * Unlike the 31 entries above it, LONG_HAUL is registered but skipped by both
     * tableEnchantments and creativeTab.
     */
    public static final Enchantment LONG_HAUL = add("long_haul", LeatherArmorEnchantment.Kind.LONG_HAUL);

    private LeatherArmorEnchantments() {
    }

    /**
     * This is a class test only, so LONG_HAUL counts as leather even though the table and tab
     * exclude it. Unlike the iron check, no material-bound enchantment is included.
     */
    public static boolean isLeatherFamily(Enchantment enchantment) {
        return enchantment instanceof LeatherArmorEnchantment;
    }

    /**
     * Yields 31 of the 32 entries in declaration order. Stream.toList returns an unmodifiable
     * list, so callers cannot append to it the way they can to the iron table list.
     */
    public static List<Enchantment> tableEnchantments() {
        return ALL.values().stream().filter(enchantment -> enchantment != LONG_HAUL).toList();
    }

    /**
     * Called only from the constant initializers. Each instance is built once, so the map and the
     * public field hold the same object.
     */
    private static Enchantment add(String id, LeatherArmorEnchantment.Kind kind) {
        Enchantment enchantment = new LeatherArmorEnchantment(kind);
        ALL.put(id, enchantment);
        return enchantment;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // RegisterEvent fires for each registry, so every registry other than enchantments is
        // skipped.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        // The supplier returns the instance built at class load rather than a new one, so the
        // registry receives the same objects the public constants refer to.
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        ALL.values().stream().filter(enchantment -> enchantment != LONG_HAUL).forEach(enchantment -> {
            // Adds books for levels 1 through m_6586_() of each enchantment, so one whose
            // m_6586_() is 2 contributes two books.
            for (int level = 1; level <= enchantment.m_6586_(); level++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level)));
            }
        });
    }
}
