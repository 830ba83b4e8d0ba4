/*
 * Builds the netherite armour enchantment family: one NetheriteArmorEnchantment per Kind, stored
 * under its registry path in an insertion-ordered map as the static fields initialise. That map
 * drives three things: registration under the enchantaporeum namespace when Forge fires the
 * enchantment RegisterEvent on the mod bus, the enchanted books added to the mod's creative tab,
 * and the list returned for the table. DREADNOUGHT is registered but left out of the table list
 * and the tab, while MaterialBoundEnchantments.NETHERBOUND joins the table list and the family
 * check.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.NetheriteArmorEnchantment;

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

/** The netherite armour enchantment family. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NetheriteArmorEnchantments {

    /**
     * Maps registry path to instance in declaration order, so registration, table and tab order
     * all follow the field order below. It must be declared above those fields: static
     * initialisers run top to bottom, and add would otherwise find a null map.
     */
    private static final Map<String, Enchantment> ALL = new LinkedHashMap<>();

    public static final Enchantment RATTLEPROOF = add("rattleproof", NetheriteArmorEnchantment.Kind.RATTLEPROOF);
    public static final Enchantment BLACKGUARD = add("blackguard", NetheriteArmorEnchantment.Kind.BLACKGUARD);
    public static final Enchantment OBDURATE = add("obdurate", NetheriteArmorEnchantment.Kind.OBDURATE);
    public static final Enchantment LODEMARK = add("lodemark", NetheriteArmorEnchantment.Kind.LODEMARK);
    public static final Enchantment SMELTERS_REACH = add("smelters_reach", NetheriteArmorEnchantment.Kind.SMELTERS_REACH);
    public static final Enchantment JUGGERNAUT = add("juggernaut", NetheriteArmorEnchantment.Kind.JUGGERNAUT);
    public static final Enchantment BATTLEWORN = add("battleworn", NetheriteArmorEnchantment.Kind.BATTLEWORN);
    public static final Enchantment ANVILHEART = add("anvilheart", NetheriteArmorEnchantment.Kind.ANVILHEART);
    public static final Enchantment ATTRITION = add("attrition", NetheriteArmorEnchantment.Kind.ATTRITION);
    public static final Enchantment CRUSHPROOF = add("crushproof", NetheriteArmorEnchantment.Kind.CRUSHPROOF);
    public static final Enchantment CINDERLOCK = add("cinderlock", NetheriteArmorEnchantment.Kind.CINDERLOCK);
    public static final Enchantment SCRAPWORK = add("scrapwork", NetheriteArmorEnchantment.Kind.SCRAPWORK);
    public static final Enchantment IMPLACABLE = add("implacable", NetheriteArmorEnchantment.Kind.IMPLACABLE);
    public static final Enchantment RIVETGRIP = add("rivetgrip", NetheriteArmorEnchantment.Kind.RIVETGRIP);
    public static final Enchantment WAR_ENGINE = add("war_engine", NetheriteArmorEnchantment.Kind.WAR_ENGINE);
    public static final Enchantment DEADWEIGHT = add("deadweight", NetheriteArmorEnchantment.Kind.DEADWEIGHT);
    public static final Enchantment DEEPFORGE = add("deepforge", NetheriteArmorEnchantment.Kind.DEEPFORGE);
    public static final Enchantment FORGEHAND = add("forgehand", NetheriteArmorEnchantment.Kind.FORGEHAND);
    public static final Enchantment CINDERCATCH = add("cindercatch", NetheriteArmorEnchantment.Kind.CINDERCATCH);
    public static final Enchantment GRAVITAS = add("gravitas", NetheriteArmorEnchantment.Kind.GRAVITAS);
    public static final Enchantment TEMPERED_POCKETS = add("tempered_pockets", NetheriteArmorEnchantment.Kind.TEMPERED_POCKETS);
    public static final Enchantment FULL_TILT = add("full_tilt", NetheriteArmorEnchantment.Kind.FULL_TILT);
    public static final Enchantment OVERRUN = add("overrun", NetheriteArmorEnchantment.Kind.OVERRUN);
    public static final Enchantment BATTERING_RAM = add("battering_ram", NetheriteArmorEnchantment.Kind.BATTERING_RAM);
    public static final Enchantment RUINWALKER = add("ruinwalker", NetheriteArmorEnchantment.Kind.RUINWALKER);
    public static final Enchantment COUNTERWEIGHT = add("counterweight", NetheriteArmorEnchantment.Kind.COUNTERWEIGHT);
    public static final Enchantment DEEPSTEP = add("deepstep", NetheriteArmorEnchantment.Kind.DEEPSTEP);
    public static final Enchantment LAVAFORGED = add("lavaforged", NetheriteArmorEnchantment.Kind.LAVAFORGED);
    public static final Enchantment HARDCASE = add("hardcase", NetheriteArmorEnchantment.Kind.HARDCASE);
    public static final Enchantment RECLAIMER = add("reclaimer", NetheriteArmorEnchantment.Kind.RECLAIMER);
    public static final Enchantment DREADNOUGHT =
            add("dreadnought", NetheriteArmorEnchantment.Kind.DREADNOUGHT); // kept out of the table and the creative tab

    private NetheriteArmorEnchantments() {}

    /** The table's enchantments: every family member except DREADNOUGHT, plus NETHERBOUND. */
    public static List<Enchantment> tableEnchantments() {
        // A new list is built on every call, so callers can change it without touching ALL; with
        // 31 family fields this gives 30 members plus NETHERBOUND.
        List<Enchantment> list = new ArrayList<>();
        for (Enchantment e : ALL.values()) {
            if (e != DREADNOUGHT) list.add(e);
        }
        // Appended after the loop, so NETHERBOUND is always the last entry.
        list.add(MaterialBoundEnchantments.NETHERBOUND);
        return list;
    }

    /** Does this enchantment belong to the netherite family (including netherbound)? */
    public static boolean isNetheriteFamily(Enchantment e) {
        // True for every NetheriteArmorEnchantment, including DREADNOUGHT, even though the table
        // list omits it; NETHERBOUND is matched by identity.
        return e instanceof NetheriteArmorEnchantment || e == MaterialBoundEnchantments.NETHERBOUND;
    }

    /**
     * Makes a new instance per call and files it under id; a repeated id would overwrite the
     * earlier map entry, and that enchantment would then never be registered even though its field
     * still holds it.
     */
    private static Enchantment add(String id, NetheriteArmorEnchantment.Kind kind) {
        Enchantment e = new NetheriteArmorEnchantment(kind);
        ALL.put(id, e);
        return e;
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every key other than enchantments is ignored.
        if (!event.getRegistryKey().equals(ForgeRegistries.Keys.ENCHANTMENTS)) return;
        // The supplier hands back the already-built instance, so the registered object is the same
        // one held in the static field and compared by identity in this class.
        ALL.forEach((name, e) -> event.register(ForgeRegistries.Keys.ENCHANTMENTS,
                ResourceLocation.fromNamespaceAndPath("enchantaporeum", name), () -> e));
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // This event fires for every creative tab; only the mod's own tab, compared by identity,
        // receives books.
        if (event.getTab() != ModCreativeTabs.ENCHANTAPOREUM.get()) return;
        for (Enchantment e : ALL.values()) {
            if (e == DREADNOUGHT) continue;
            // Adds one book per level from 1 up to the value of m_6586_, so a value of 3 adds
            // three books; entries are ordered by ALL first, then by level.
            for (int l = 1; l <= e.m_6586_(); l++) {
                event.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(e, l)));
            }
        }
    }
}
