/*
 * Builds the turtle helmet enchantment family: one TurtleHelmetEnchantment per Kind, stored under
 * its registry path in an insertion-ordered map. Forge registration, the creative-tab books and
 * the table list all read that map. Unlike the other families, no member is held back, so all 8
 * entries reach the table and the tab.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.TurtleHelmetEnchantment;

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

/** The turtle helmet enchantment family. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TurtleHelmetEnchantments {

    /**
     * Must be declared above the fields, since add writes to it while they initialise; insertion
     * order fixes registration and display order.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment AQUANAUT = add("aquanaut", TurtleHelmetEnchantment.Kind.AQUANAUT);
    public static final Enchantment PRESSUREPROOF = add("pressureproof", TurtleHelmetEnchantment.Kind.PRESSUREPROOF);
    public static final Enchantment KELPSITE = add("kelpsite", TurtleHelmetEnchantment.Kind.KELPSITE);
    public static final Enchantment BRINEBOUND = add("brinebound", TurtleHelmetEnchantment.Kind.BRINEBOUND);
    public static final Enchantment PEARL_DIVER = add("pearl_diver", TurtleHelmetEnchantment.Kind.PEARL_DIVER);
    public static final Enchantment SHELLBACK = add("shellback", TurtleHelmetEnchantment.Kind.SHELLBACK);
    public static final Enchantment DEEPBREATH = add("deepbreath", TurtleHelmetEnchantment.Kind.DEEPBREATH);
    public static final Enchantment SEA_GLASS = add("sea_glass", TurtleHelmetEnchantment.Kind.SEA_GLASS);

    private TurtleHelmetEnchantments() {}

    /** The table's enchantments: every family member. */
    public static List<Enchantment> tableEnchantments() {
        // A copy, so changes to the returned list leave ALL untouched; it holds 8 entries.
        return new ArrayList<>(ALL.values());
    }

    /** Does this enchantment belong to the turtle helmet family? */
    public static boolean isTurtleFamily(Enchantment e) {
        // Matches any TurtleHelmetEnchantment by type.
        return e instanceof TurtleHelmetEnchantment;
    }

    /**
     * Reusing an id would overwrite the earlier entry and stop that instance from being
     * registered.
     */
    private static Enchantment add(String id, TurtleHelmetEnchantment.Kind kind) {
        Enchantment e = new TurtleHelmetEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Returns early for every registry except enchantments.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        ALL.forEach((name, e) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", name), () -> e));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Returns early for every tab except the mod's own.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        for (Enchantment e : ALL.values()) {
            // One book per level, from 1 to the value of m_6586_; no member is skipped here.
            for (int l = 1; l <= e.m_6586_(); l++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, l)));
            }
        }
    }
}
