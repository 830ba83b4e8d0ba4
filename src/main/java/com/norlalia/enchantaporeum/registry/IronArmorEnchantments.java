/*
 * Builds one IronArmorEnchantment per Kind, stores each under its string id in an
 * insertion-ordered map, and exposes each one as a constant. Two mod-bus listeners walk that map.
 * One hands every entry to the enchantment registry under the "enchantaporeum" namespace. The
 * other adds books to the mod's creative tab for every entry except MAN_AT_ARMS. tableEnchantments
 * and isIronFamily let other code treat IRONBOUND, which MaterialBoundEnchantments creates, as
 * part of this iron set.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;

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

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class IronArmorEnchantments {
    /**
     * This map must stay declared above the constants, because static initializers run top to
     * bottom and add() would otherwise hit a null map. Insertion order sets the order of
     * registration and of the creative-tab books. A repeated id would replace the earlier map
     * entry, so that constant would never be registered.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment VANGUARD = add("vanguard", IronArmorEnchantment.Kind.VANGUARD);
    public static final Enchantment SHOULDERPLATE = add("shoulderplate", IronArmorEnchantment.Kind.SHOULDERPLATE);
    public static final Enchantment BRACEWORK = add("bracework", IronArmorEnchantment.Kind.BRACEWORK);
    public static final Enchantment GARRISON = add("garrison", IronArmorEnchantment.Kind.GARRISON);
    public static final Enchantment GOLEMHEART = add("golemheart", IronArmorEnchantment.Kind.GOLEMHEART);
    public static final Enchantment FIELD_REPAIR = add("field_repair", IronArmorEnchantment.Kind.FIELD_REPAIR);
    public static final Enchantment MAGNETIC = add("magnetic", IronArmorEnchantment.Kind.MAGNETIC);
    public static final Enchantment ANCHORPOINT = add("anchorpoint", IronArmorEnchantment.Kind.ANCHORPOINT);
    public static final Enchantment BRACE = add("brace", IronArmorEnchantment.Kind.BRACE);
    public static final Enchantment FIELD_DRESSING = add("field_dressing", IronArmorEnchantment.Kind.FIELD_DRESSING);
    public static final Enchantment DENTED_NOT_BROKEN = add("dented_not_broken", IronArmorEnchantment.Kind.DENTED_NOT_BROKEN);
    public static final Enchantment VISOR = add("visor", IronArmorEnchantment.Kind.VISOR);
    public static final Enchantment LOADBEARER = add("loadbearer", IronArmorEnchantment.Kind.LOADBEARER);
    public static final Enchantment AEON = add("aeon", IronArmorEnchantment.Kind.AEON);
    public static final Enchantment MAN_AT_ARMS = add("man_at_arms", IronArmorEnchantment.Kind.MAN_AT_ARMS);

    private IronArmorEnchantments() {
    }

    /**
     * Returns a fresh mutable list on every call. It holds the 14 map entries other than
     * MAN_AT_ARMS in declaration order, then IRONBOUND last, for 15 in all. Reading IRONBOUND here
     * initializes MaterialBoundEnchantments if that class has not been initialized yet.
     */
    public static List<Enchantment> tableEnchantments() {
        List<Enchantment> enchantments = new ArrayList<>();
        ALL.values().stream()
                // Man-at-Arms is kept out of the table roll.
                .filter(enchantment -> enchantment != MAN_AT_ARMS)
                .forEach(enchantments::add);
        // Ironbound lives in MaterialBoundEnchantments but joins the iron table pool.
        enchantments.add(MaterialBoundEnchantments.IRONBOUND);
        return enchantments;
    }

    /**
     * True for every IronArmorEnchantment instance, including MAN_AT_ARMS even though the table
     * pool leaves it out, and for IRONBOUND by identity.
     */
    public static boolean isIronFamily(Enchantment enchantment) {
        return enchantment instanceof IronArmorEnchantment || enchantment == MaterialBoundEnchantments.IRONBOUND;
    }

    private static Enchantment add(String id, IronArmorEnchantment.Kind kind) {
        Enchantment enchantment = new IronArmorEnchantment(kind);
        ALL.put(id, enchantment);
        return enchantment;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every registry other than enchantments is
        // ignored.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        ALL.forEach((id, enchantment) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", id), () -> enchantment));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets books, and get() needs ModCreativeTabs to have registered
        // that tab by this point.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        ALL.values().stream().filter(enchantment -> enchantment != MAN_AT_ARMS).forEach(enchantment -> {
            // Adds one book per level, from 1 up to m_6586_(). A result of 3 yields three books,
            // and 0 or less yields none.
            for (int level = 1; level <= enchantment.m_6586_(); level++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(enchantment, level)));
            }
        });
    }
}
