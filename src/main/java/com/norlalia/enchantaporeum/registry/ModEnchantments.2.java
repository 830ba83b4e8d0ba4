package com.norlalia.enchantaporeum.registry;
import com.norlalia.enchantaporeum.enchantment.CrossbowTetherEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishingRodEnchantment;
import com.norlalia.enchantaporeum.enchantment.ItemFrameEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiniFigEnchantment;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds one RegistryObject per enchantment. Calling get() on any of them before the registry event
 * has run throws, so code that runs during static setup must keep the handle and resolve it later.
 */
public final class ModEnchantments {

    /**
     * Static fields initialise in the order they are written, so this register must stay above
     * every field below that registers through it; moved lower, it would still be null when those
     * initialisers run. Each entry only stores a supplier here; the enchantment object is built
     * when Forge fires the enchantment registry event, provided this register has been attached to
     * the mod event bus.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * The path string is the saved id. Enchanted items store this name rather than the Java field
     * name, so renaming a path leaves existing enchanted items pointing at an id that no longer
     * exists. The field name can change freely.
     */
    public static final RegistryObject<Enchantment> FAMILY_NAME =
            nameTag("family_name", NameTagEnchantment.Kind.FAMILY_NAME);
    public static final RegistryObject<Enchantment> BABYSITTER =
            nameTag("babysitter", NameTagEnchantment.Kind.BABYSITTER);
    public static final RegistryObject<Enchantment> GUARDIAN =
            nameTag("guardian", NameTagEnchantment.Kind.GUARDIAN);
    public static final RegistryObject<Enchantment> SECOND_WIND =
            nameTag("second_wind", NameTagEnchantment.Kind.SECOND_WIND);
    public static final RegistryObject<Enchantment> ESCAPE_ARTIST =
            nameTag("escape_artist", NameTagEnchantment.Kind.ESCAPE_ARTIST);
    public static final RegistryObject<Enchantment> SHOWBOAT =
            nameTag("showboat", NameTagEnchantment.Kind.SHOWBOAT);
    public static final RegistryObject<Enchantment> PINATA =
            nameTag("pinata", NameTagEnchantment.Kind.PINATA);
    public static final RegistryObject<Enchantment> DOPPELGANGER =
            nameTag("doppelganger", NameTagEnchantment.Kind.DOPPELGANGER);
    public static final RegistryObject<Enchantment> WANDERLUST =
            nameTag("wanderlust", NameTagEnchantment.Kind.WANDERLUST);
    public static final RegistryObject<Enchantment> BOUNTY =
            nameTag("bounty", NameTagEnchantment.Kind.BOUNTY);

    public static final RegistryObject<Enchantment> FINAL_BOSS =
            nameTag("final_boss", NameTagEnchantment.Kind.FINAL_BOSS);
    public static final RegistryObject<Enchantment> PHOTOGENIC =
            nameTag("photogenic", NameTagEnchantment.Kind.PHOTOGENIC);
    public static final RegistryObject<Enchantment> HEADLINER =
            nameTag("headliner", NameTagEnchantment.Kind.HEADLINER);
    public static final RegistryObject<Enchantment> STATUE =
            nameTag("statue", NameTagEnchantment.Kind.STATUE);
    public static final RegistryObject<Enchantment> STALKER =
            nameTag("stalker", NameTagEnchantment.Kind.STALKER);
    public static final RegistryObject<Enchantment> PRODUCTIVE =
            nameTag("productive", NameTagEnchantment.Kind.PRODUCTIVE);
    public static final RegistryObject<Enchantment> BUTCHERED =
            nameTag("butchered", NameTagEnchantment.Kind.BUTCHERED);
    public static final RegistryObject<Enchantment> TEENIE =
            nameTag("teenie", NameTagEnchantment.Kind.TEENIE);
    public static final RegistryObject<Enchantment> BIG_GUY =
            nameTag("big_guy", NameTagEnchantment.Kind.BIG_GUY);
    public static final RegistryObject<Enchantment> BRITTLE =
            nameTag("brittle", NameTagEnchantment.Kind.BRITTLE);

    public static final RegistryObject<Enchantment> TANKY =
            nameTag("tanky", NameTagEnchantment.Kind.TANKY);
    public static final RegistryObject<Enchantment> BIG_BONED =
            nameTag("big_boned", NameTagEnchantment.Kind.BIG_BONED);
    public static final RegistryObject<Enchantment> HYDROPHILIC =
            nameTag("hydrophilic", NameTagEnchantment.Kind.HYDROPHILIC);
    public static final RegistryObject<Enchantment> OBSIDIAN_SKINNED =
            nameTag("obsidian_skinned", NameTagEnchantment.Kind.OBSIDIAN_SKINNED);
    public static final RegistryObject<Enchantment> AGGRO =
            nameTag("aggro", NameTagEnchantment.Kind.AGGRO);
    public static final RegistryObject<Enchantment> ARMORED =
            nameTag("armored", NameTagEnchantment.Kind.ARMORED);
    public static final RegistryObject<Enchantment> SASSY =
            nameTag("sassy", NameTagEnchantment.Kind.SASSY);
    public static final RegistryObject<Enchantment> GENETICS =
            nameTag("genetics", NameTagEnchantment.Kind.GENETICS);
    public static final RegistryObject<Enchantment> TERRORIST =
            nameTag("terrorist", NameTagEnchantment.Kind.TERRORIST);
    public static final RegistryObject<Enchantment> MIMIC =
            nameTag("mimic", NameTagEnchantment.Kind.MIMIC);

    public static final RegistryObject<Enchantment> MAILMAN =
            nameTag("mailman", NameTagEnchantment.Kind.MAILMAN);
    /**
     * Unlike its neighbours, this entry does not go through a helper. The constructor reference is
     * the supplier, so MiniFigEnchantment must keep a no-argument constructor for this line to
     * compile.
     */
    public static final RegistryObject<Enchantment> MINI_FIG =
            ENCHANTMENTS.register("mini_fig", MiniFigEnchantment::new);

    /**
     * Item-frame entries take an ItemFrameEnchantment.Kind, so adding one also needs a new
     * constant in that enum.
     */
    public static final RegistryObject<Enchantment> FRAMELESS =
            itemFrame("frameless", ItemFrameEnchantment.Kind.FRAMELESS);
    public static final RegistryObject<Enchantment> HIGHLIGHT =
            itemFrame("highlight", ItemFrameEnchantment.Kind.HIGHLIGHT);
    public static final RegistryObject<Enchantment> FASTENED =
            itemFrame("fastened", ItemFrameEnchantment.Kind.FASTENED);

    /**
     * Crossbow tether entries take a CrossbowTetherEnchantment.Kind. As with the other groups, the
     * id string and the enum constant are kept under matching names.
     */
    public static final RegistryObject<Enchantment> GRAPPLE_HOOK =
            crossbowTether("grapple_hook", CrossbowTetherEnchantment.Kind.GRAPPLE_HOOK);
    public static final RegistryObject<Enchantment> PULLEY =
            crossbowTether("pulley", CrossbowTetherEnchantment.Kind.PULLEY);

    /**
     * Every entry from here through DEAD_AIR shares the WorkstationEnchantment class, each with
     * its own Kind constant. Registration order does not affect the saved ids, so the blank-line
     * groupings can be rearranged, but each path must stay exactly as written.
     */
    public static final RegistryObject<Enchantment> REINFORCED =
            workstation("reinforced", WorkstationEnchantment.Kind.REINFORCED);
    public static final RegistryObject<Enchantment> UNBOUNDED =
            workstation("unbounded", WorkstationEnchantment.Kind.UNBOUNDED);
    public static final RegistryObject<Enchantment> FRUGALITY =
            workstation("frugality", WorkstationEnchantment.Kind.FRUGALITY);
    public static final RegistryObject<Enchantment> BLACKWORK =
            workstation("blackwork", WorkstationEnchantment.Kind.BLACKWORK);
    public static final RegistryObject<Enchantment> POTENT_BREWING =
            workstation("potent_brewing", WorkstationEnchantment.Kind.POTENT_BREWING);
    public static final RegistryObject<Enchantment> ACCELERANT =
            workstation("accelerant", WorkstationEnchantment.Kind.ACCELERANT);
    public static final RegistryObject<Enchantment> CONSERVATION =
            workstation("conservation", WorkstationEnchantment.Kind.CONSERVATION);
    public static final RegistryObject<Enchantment> VOLATILE_INFUSION =
            workstation("volatile_infusion", WorkstationEnchantment.Kind.VOLATILE_INFUSION);
    public static final RegistryObject<Enchantment> SCRIBING =
            workstation("scribing", WorkstationEnchantment.Kind.SCRIBING);
    public static final RegistryObject<Enchantment> HONED =
            workstation("honed", WorkstationEnchantment.Kind.HONED);

    public static final RegistryObject<Enchantment> RECLAMATION =
            workstation("reclamation", WorkstationEnchantment.Kind.RECLAMATION);
    public static final RegistryObject<Enchantment> PURIFICATION =
            workstation("purification", WorkstationEnchantment.Kind.PURIFICATION);

    public static final RegistryObject<Enchantment> BELLOWS =
            workstation("bellows", WorkstationEnchantment.Kind.BELLOWS);
    public static final RegistryObject<Enchantment> ABUNDANCE =
            workstation("abundance", WorkstationEnchantment.Kind.ABUNDANCE);
    public static final RegistryObject<Enchantment> FUEL_ECONOMY =
            workstation("fuel_economy", WorkstationEnchantment.Kind.FUEL_ECONOMY);
    public static final RegistryObject<Enchantment> ARCANE_REACH =
            workstation("arcane_reach", WorkstationEnchantment.Kind.ARCANE_REACH);
    public static final RegistryObject<Enchantment> CALIBRATION =
            workstation("calibration", WorkstationEnchantment.Kind.CALIBRATION);
    public static final RegistryObject<Enchantment> RUNIC_ECHO =
            workstation("runic_echo", WorkstationEnchantment.Kind.RUNIC_ECHO);
    public static final RegistryObject<Enchantment> GILDED_APOTHEOSIS =
            workstation("gilded_apotheosis", WorkstationEnchantment.Kind.GILDED_APOTHEOSIS);

    public static final RegistryObject<Enchantment> WAYLIGHT =
            workstation("waylight", WorkstationEnchantment.Kind.WAYLIGHT);
    public static final RegistryObject<Enchantment> WARDING_FLAME =
            workstation("warding_flame", WorkstationEnchantment.Kind.WARDING_FLAME);
    public static final RegistryObject<Enchantment> HEARTHLIGHT =
            workstation("hearthlight", WorkstationEnchantment.Kind.HEARTHLIGHT);
    public static final RegistryObject<Enchantment> WATCHFIRE =
            workstation("watchfire", WorkstationEnchantment.Kind.WATCHFIRE);

    public static final RegistryObject<Enchantment> RESTLESS_CAGE =
            workstation("restless_cage", WorkstationEnchantment.Kind.RESTLESS_CAGE);
    public static final RegistryObject<Enchantment> BROOD =
            workstation("brood", WorkstationEnchantment.Kind.BROOD);

    public static final RegistryObject<Enchantment> FARWATCH =
            workstation("farwatch", WorkstationEnchantment.Kind.FARWATCH);
    public static final RegistryObject<Enchantment> NARROWCAST =
            workstation("narrowcast", WorkstationEnchantment.Kind.NARROWCAST);

    public static final RegistryObject<Enchantment> PROSPERITY =
            workstation("prosperity", WorkstationEnchantment.Kind.PROSPERITY);

    public static final RegistryObject<Enchantment> CONDENSED =
            workstation("condensed", WorkstationEnchantment.Kind.CONDENSED);
    public static final RegistryObject<Enchantment> UNSHADED =
            workstation("unshaded", WorkstationEnchantment.Kind.UNSHADED);

    public static final RegistryObject<Enchantment> BOTTOMLESS =
            workstation("bottomless", WorkstationEnchantment.Kind.BOTTOMLESS);
    public static final RegistryObject<Enchantment> RESERVOIR =
            workstation("reservoir", WorkstationEnchantment.Kind.RESERVOIR);
    public static final RegistryObject<Enchantment> RAINKEEPER =
            workstation("rainkeeper", WorkstationEnchantment.Kind.RAINKEEPER);

    public static final RegistryObject<Enchantment> MATURATION =
            workstation("maturation", WorkstationEnchantment.Kind.MATURATION);

    public static final RegistryObject<Enchantment> CULTURED =
            workstation("cultured", WorkstationEnchantment.Kind.CULTURED);
    public static final RegistryObject<Enchantment> MARINATION =
            workstation("marination", WorkstationEnchantment.Kind.MARINATION);

    public static final RegistryObject<Enchantment> ARROWBATH =
            workstation("arrowbath", WorkstationEnchantment.Kind.ARROWBATH);
    public static final RegistryObject<Enchantment> CLUSTERBOMB =
            workstation("clusterbomb", WorkstationEnchantment.Kind.CLUSTERBOMB);

    public static final RegistryObject<Enchantment> EXCAVATOR =
            workstation("excavator", WorkstationEnchantment.Kind.EXCAVATOR);
    public static final RegistryObject<Enchantment> CONTAINMENT =
            workstation("containment", WorkstationEnchantment.Kind.CONTAINMENT);
    public static final RegistryObject<Enchantment> FLASHPOINT =
            workstation("flashpoint", WorkstationEnchantment.Kind.FLASHPOINT);
    public static final RegistryObject<Enchantment> BLOODHOUND =
            workstation("bloodhound", WorkstationEnchantment.Kind.BLOODHOUND);
    public static final RegistryObject<Enchantment> FALSE_ALARM =
            workstation("false_alarm", WorkstationEnchantment.Kind.FALSE_ALARM);

    public static final RegistryObject<Enchantment> MORTAR =
            workstation("mortar", WorkstationEnchantment.Kind.MORTAR);
    public static final RegistryObject<Enchantment> DRY_FUSE =
            workstation("dry_fuse", WorkstationEnchantment.Kind.DRY_FUSE);
    public static final RegistryObject<Enchantment> INCENDIARY =
            workstation("incendiary", WorkstationEnchantment.Kind.INCENDIARY);
    public static final RegistryObject<Enchantment> INSTANTANEOUS =
            workstation("instantaneous", WorkstationEnchantment.Kind.INSTANTANEOUS);

    public static final RegistryObject<Enchantment> BACKFILL =
            workstation("backfill", WorkstationEnchantment.Kind.BACKFILL);
    public static final RegistryObject<Enchantment> CRITICAL_MASS =
            workstation("critical_mass", WorkstationEnchantment.Kind.CRITICAL_MASS);
    public static final RegistryObject<Enchantment> STOKED =
            workstation("stoked", WorkstationEnchantment.Kind.STOKED);

    public static final RegistryObject<Enchantment> HOMEFIRE =
            workstation("homefire", WorkstationEnchantment.Kind.HOMEFIRE);
    public static final RegistryObject<Enchantment> FEASTFIRE =
            workstation("feastfire", WorkstationEnchantment.Kind.FEASTFIRE);
    public static final RegistryObject<Enchantment> WITCHSMOKE =
            workstation("witchsmoke", WorkstationEnchantment.Kind.WITCHSMOKE);
    public static final RegistryObject<Enchantment> SIGNAL_PYRE =
            workstation("signal_pyre", WorkstationEnchantment.Kind.SIGNAL_PYRE);

    public static final RegistryObject<Enchantment> SINGULARITY =
            workstation("singularity", WorkstationEnchantment.Kind.SINGULARITY);
    public static final RegistryObject<Enchantment> VACUUM =
            workstation("vacuum", WorkstationEnchantment.Kind.VACUUM);
    public static final RegistryObject<Enchantment> FILTRATION =
            workstation("filtration", WorkstationEnchantment.Kind.FILTRATION);
    public static final RegistryObject<Enchantment> APIARY =
            workstation("apiary", WorkstationEnchantment.Kind.APIARY);

    public static final RegistryObject<Enchantment> ENCORE =
            workstation("encore", WorkstationEnchantment.Kind.ENCORE);
    public static final RegistryObject<Enchantment> BATTLE_HYMN =
            workstation("battle_hymn", WorkstationEnchantment.Kind.BATTLE_HYMN);
    public static final RegistryObject<Enchantment> SHUFFLE =
            workstation("shuffle", WorkstationEnchantment.Kind.SHUFFLE);
    public static final RegistryObject<Enchantment> RICH_YIELD =
            workstation("rich_yield", WorkstationEnchantment.Kind.RICH_YIELD);
    public static final RegistryObject<Enchantment> SCAVENGER =
            workstation("scavenger", WorkstationEnchantment.Kind.SCAVENGER);
    public static final RegistryObject<Enchantment> MYCOLOGIST =
            workstation("mycologist", WorkstationEnchantment.Kind.MYCOLOGIST);

    public static final RegistryObject<Enchantment> VERDANT_PULSE =
            workstation("verdant_pulse", WorkstationEnchantment.Kind.VERDANT_PULSE);

    public static final RegistryObject<Enchantment> SPRINKLER =
            workstation("sprinkler", WorkstationEnchantment.Kind.SPRINKLER);

    public static final RegistryObject<Enchantment> DECOMPOSITION =
            workstation("decomposition", WorkstationEnchantment.Kind.DECOMPOSITION);
    public static final RegistryObject<Enchantment> FORBIDDEN_INDEX =
            workstation("forbidden_index", WorkstationEnchantment.Kind.FORBIDDEN_INDEX);

    public static final RegistryObject<Enchantment> ARCHIVIST =
            workstation("archivist", WorkstationEnchantment.Kind.ARCHIVIST);

    public static final RegistryObject<Enchantment> SCHOLARS_CHIME =
            workstation("scholars_chime", WorkstationEnchantment.Kind.SCHOLARS_CHIME);

    public static final RegistryObject<Enchantment> PROJECTION =
            workstation("projection", WorkstationEnchantment.Kind.PROJECTION);
    public static final RegistryObject<Enchantment> DEAD_AIR =
            workstation("dead_air", WorkstationEnchantment.Kind.DEAD_AIR);

    /**
     * Vehicle entries use VehicleEnchantment.Kind. Removing one of these paths does not remove the
     * id from items that already carry it.
     */
    public static final RegistryObject<Enchantment> WAKEGLIDE =
            vehicle("wakeglide", VehicleEnchantment.Kind.WAKEGLIDE);
    public static final RegistryObject<Enchantment> SUREWAKE =
            vehicle("surewake", VehicleEnchantment.Kind.SUREWAKE);
    public static final RegistryObject<Enchantment> IRONKEEL =
            vehicle("ironkeel", VehicleEnchantment.Kind.IRONKEEL);
    public static final RegistryObject<Enchantment> RAMMING_SPEED =
            vehicle("ramming_speed", VehicleEnchantment.Kind.RAMMING_SPEED);

    public static final RegistryObject<Enchantment> AMPHIBIOUS =
            vehicle("amphibious", VehicleEnchantment.Kind.AMPHIBIOUS);
    public static final RegistryObject<Enchantment> WHITEWATER =
            vehicle("whitewater", VehicleEnchantment.Kind.WHITEWATER);
    public static final RegistryObject<Enchantment> LIFEBOAT =
            vehicle("lifeboat", VehicleEnchantment.Kind.LIFEBOAT);
    public static final RegistryObject<Enchantment> BROADSIDE =
            vehicle("broadside", VehicleEnchantment.Kind.BROADSIDE);
    public static final RegistryObject<Enchantment> DEEP_LANTERN =
            vehicle("deep_lantern", VehicleEnchantment.Kind.DEEP_LANTERN);
    public static final RegistryObject<Enchantment> FERRYMAN =
            vehicle("ferryman", VehicleEnchantment.Kind.FERRYMAN);

    public static final RegistryObject<Enchantment> NETHERWAKE =
            vehicle("netherwake", VehicleEnchantment.Kind.NETHERWAKE);
    public static final RegistryObject<Enchantment> ICEWAKE =
            vehicle("icewake", VehicleEnchantment.Kind.ICEWAKE);
    public static final RegistryObject<Enchantment> TRAWLER =
            vehicle("trawler", VehicleEnchantment.Kind.TRAWLER);
    public static final RegistryObject<Enchantment> STARWAKE =
            vehicle("starwake", VehicleEnchantment.Kind.STARWAKE);
    public static final RegistryObject<Enchantment> LEVIATHAN =
            vehicle("leviathan", VehicleEnchantment.Kind.LEVIATHAN);

    /**
     * This is the only fishing-rod entry. It uses the same pattern as the other groups, with a
     * FishingRodEnchantment.Kind constant.
     */
    public static final RegistryObject<Enchantment> LONGCAST =
            fishing("longcast", FishingRodEnchantment.Kind.LONGCAST);

}
