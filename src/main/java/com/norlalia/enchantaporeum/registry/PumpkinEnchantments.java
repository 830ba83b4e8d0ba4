/*
 * Builds the pumpkin enchantment family: one PumpkinEnchantment per Kind, stored under its
 * registry path in an insertion-ordered map as the static fields initialise. The same map feeds
 * Forge registration under the enchantaporeum namespace, the enchanted books added to the mod's
 * creative tab, and the list returned for the table. HOLLOW_KING is registered like the rest but
 * skipped by the table list and the tab.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.PumpkinEnchantment;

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

/** The pumpkin enchantment family. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PumpkinEnchantments {

    /**
     * Holds registry path to instance in field order; it must come before the fields, because add
     * runs during their static initialisation.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment EYEHOLES = add("eyeholes", PumpkinEnchantment.Kind.EYEHOLES);
    public static final Enchantment FALSE_FACE = add("false_face", PumpkinEnchantment.Kind.FALSE_FACE);
    public static final Enchantment SCARECROW = add("scarecrow", PumpkinEnchantment.Kind.SCARECROW);
    public static final Enchantment GOURD_GUARD = add("gourd_guard", PumpkinEnchantment.Kind.GOURD_GUARD);
    public static final Enchantment ENDERSHADE = add("endershade", PumpkinEnchantment.Kind.ENDERSHADE);
    public static final Enchantment SNOWBOUND = add("snowbound", PumpkinEnchantment.Kind.SNOWBOUND);
    public static final Enchantment GOLEMWRIGHT = add("golemwright", PumpkinEnchantment.Kind.GOLEMWRIGHT);
    public static final Enchantment EFFIGY = add("effigy", PumpkinEnchantment.Kind.EFFIGY);
    public static final Enchantment JACKLIGHT = add("jacklight", PumpkinEnchantment.Kind.JACKLIGHT);
    public static final Enchantment LANTERNJAW = add("lanternjaw", PumpkinEnchantment.Kind.LANTERNJAW);
    public static final Enchantment BOGEYMAN = add("bogeyman", PumpkinEnchantment.Kind.BOGEYMAN);
    public static final Enchantment HEADLESS = add("headless", PumpkinEnchantment.Kind.HEADLESS);
    public static final Enchantment HOLLOW_KING =
            add("hollow_king", PumpkinEnchantment.Kind.HOLLOW_KING); // kept out of the table and the creative tab

    private PumpkinEnchantments() {}

    /** The table's enchantments: every family member except HOLLOW_KING. */
    public static List<Enchantment> tableEnchantments() {
        // Builds a fresh list on every call; the 13 fields yield 12 entries once HOLLOW_KING is
        // dropped.
        List<Enchantment> list = new ArrayList<>();
        for (Enchantment e : ALL.values()) {
            if (e != HOLLOW_KING) list.add(e);
        }
        return list;
    }

    /** Does this enchantment belong to the pumpkin family? */
    public static boolean isPumpkinFamily(Enchantment e) {
        // Type check only, so HOLLOW_KING counts as a member even though the table list leaves it
        // out.
        return e instanceof PumpkinEnchantment;
    }

    /**
     * A duplicate id would replace the earlier map entry, so that instance would not be
     * registered.
     */
    private static Enchantment add(String id, PumpkinEnchantment.Kind kind) {
        Enchantment e = new PumpkinEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Other registries also fire this event; only the enchantment registry is handled.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        ALL.forEach((name, e) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", name), () -> e));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets books; the tab is compared by identity.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        for (Enchantment e : ALL.values()) {
            if (e == HOLLOW_KING) continue;
            // Adds one book for each level from 1 to the value of m_6586_, inclusive.
            for (int l = 1; l <= e.m_6586_(); l++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, l)));
            }
        }
    }
}
