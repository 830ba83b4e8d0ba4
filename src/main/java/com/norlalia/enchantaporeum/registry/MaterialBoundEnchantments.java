/*
 * Creates five MaterialBoundEnchantments, one per Kind, and collects them by id in an
 * insertion-ordered map. On the mod bus it registers them all as enchantments under the
 * "enchantaporeum" namespace and adds their books to the mod's creative tab. IronArmorEnchantments
 * also reads IRONBOUND, adding it to the iron table pool and to its family test.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.MaterialBoundEnchantment;

import java.util.LinkedHashMap;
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
public final class MaterialBoundEnchantments {
    /**
     * Must come before the constants, which call add() during static initialization in textual
     * order.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment CHAINBOUND = add("chainbound", MaterialBoundEnchantment.Kind.CHAIN);
    /**
     * IronArmorEnchantments refers to this constant, so that class can trigger this one's
     * initialization.
     */
    public static final Enchantment IRONBOUND = add("ironbound", MaterialBoundEnchantment.Kind.IRON);
    public static final Enchantment GOLDBOUND = add("goldbound", MaterialBoundEnchantment.Kind.GOLD);
    public static final Enchantment DIAMONDBOUND = add("diamondbound", MaterialBoundEnchantment.Kind.DIAMOND);
    public static final Enchantment NETHERBOUND = add("netherbound", MaterialBoundEnchantment.Kind.NETHER);

    private MaterialBoundEnchantments() {
    }

    private static Enchantment add(String id, MaterialBoundEnchantment.Kind kind) {
        Enchantment enchantment = new MaterialBoundEnchantment(kind);
        ALL.put(id, enchantment);
        return enchantment;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Only the enchantment registry is handled; other RegisterEvent firings return at once.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        // Unlike the armor registries, this one filters out no entry, so each of the five adds
        // books for levels 1 through m_6586_().
        ALL.values().forEach(enchantment -> {
            for (int level = 1; level <= enchantment.m_6586_(); level++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level)));
            }
        });
    }
}
