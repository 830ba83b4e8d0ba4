package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.AdvancedBowEnchantment;
import com.norlalia.enchantaporeum.enchantment.ApotasisEnchantment;
import com.norlalia.enchantaporeum.enchantment.ArchersTempoEnchantment;
import com.norlalia.enchantaporeum.enchantment.BubblyEnchantment;
import com.norlalia.enchantaporeum.enchantment.ClownfishEnchantment;
import com.norlalia.enchantaporeum.enchantment.CluckedUpEnchantment;
import com.norlalia.enchantaporeum.enchantment.ConvergenceEnchantment;
import com.norlalia.enchantaporeum.enchantment.DimensionalTreasureEnchantment;
import com.norlalia.enchantaporeum.enchantment.EvokersWillEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishpocalypseEnchantment;
import com.norlalia.enchantaporeum.enchantment.GatlingEnchantment;
import com.norlalia.enchantaporeum.enchantment.IceTridentEnchantment;
import com.norlalia.enchantaporeum.enchantment.LiquidLungEnchantment;
import com.norlalia.enchantaporeum.enchantment.MuggingEnchantment;
import com.norlalia.enchantaporeum.enchantment.OceanTempleEnchantment;
import com.norlalia.enchantaporeum.enchantment.PhaserEnchantment;
import com.norlalia.enchantaporeum.enchantment.PolymorphEnchantment;
import com.norlalia.enchantaporeum.enchantment.ProvocationEnchantment;
import com.norlalia.enchantaporeum.enchantment.RailgunEnchantment;
import com.norlalia.enchantaporeum.enchantment.RepulsionEnchantment;
import com.norlalia.enchantaporeum.enchantment.SculkBowEnchantment;
import com.norlalia.enchantaporeum.enchantment.SniperEnchantment;
import com.norlalia.enchantaporeum.enchantment.TridentCombatEnchantment;
import com.norlalia.enchantaporeum.enchantment.TridentPartnershipEnchantment;
import com.norlalia.enchantaporeum.enchantment.VexSprayEnchantment;
import com.norlalia.enchantaporeum.enchantment.WardensPresenceEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds one RegistryObject per enchantment under the "enchantaporeum" namespace. Each constructor
 * sits inside a supplier, so no Enchantment instance is built when this class loads; Forge builds
 * it later, when the enchantment registry is populated. Until then, calling get() on one of these
 * fields fails, so callers should read them only after registration.
 */
public final class ModEnchantments {

    /**
     * This field must stay above every RegistryObject below. Static initializers run in source
     * order, so any entry placed earlier would call register on a null field and fail while the
     * class is loading.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * Each string passed to register becomes the path of the registry id, for example
     * "enchantaporeum:apotasis". That id is what saved item stacks store. Renaming one makes
     * existing enchanted items lose that enchantment, so ids must stay stable. They must also be
     * unique here, because DeferredRegister rejects a duplicate name.
     */
    public static final RegistryObject<Enchantment> APOTASIS =
            ENCHANTMENTS.register("apotasis", () -> new ApotasisEnchantment());

    /**
     * Several ids share the AdvancedBowEnchantment class and differ only by Kind. Each supplier
     * still creates its own instance, so every Kind is a separate enchantment with its own
     * registry id.
     */
    public static final RegistryObject<Enchantment> ANCHOR =
            ENCHANTMENTS.register("anchor", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.ANCHOR));
    public static final RegistryObject<Enchantment> PARTING_SHOT =
            ENCHANTMENTS.register("parting_shot", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.PARTING_SHOT));
    public static final RegistryObject<Enchantment> UNDERTOW =
            ENCHANTMENTS.register("undertow", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.UNDERTOW));
    public static final RegistryObject<Enchantment> STASIS =
            ENCHANTMENTS.register("stasis", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.STASIS));
    public static final RegistryObject<Enchantment> DOWNPOUR =
            ENCHANTMENTS.register("downpour", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.DOWNPOUR));

    public static final RegistryObject<Enchantment> DEADEYE =
            ENCHANTMENTS.register("deadeye", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.DEADEYE));
    public static final RegistryObject<Enchantment> BACKLASH =
            ENCHANTMENTS.register("backlash", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.BACKLASH));
    public static final RegistryObject<Enchantment> BACKSHOT =
            ENCHANTMENTS.register("backshot", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.BACKSHOT));
    public static final RegistryObject<Enchantment> RICOCHET =
            ENCHANTMENTS.register("ricochet", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.RICOCHET));
    public static final RegistryObject<Enchantment> FISSION =
            ENCHANTMENTS.register("fission", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.FISSION));
    public static final RegistryObject<Enchantment> ENDBURST =
            ENCHANTMENTS.register("endburst", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.ENDBURST));

    public static final RegistryObject<Enchantment> REPULSION =
            ENCHANTMENTS.register("repulsion", () -> new RepulsionEnchantment());
    public static final RegistryObject<Enchantment> LIQUID_LUNG =
            ENCHANTMENTS.register("liquid_lung", () -> new LiquidLungEnchantment());
    public static final RegistryObject<Enchantment> POLYMORPH =
            ENCHANTMENTS.register("polymorph", () -> new PolymorphEnchantment());
    public static final RegistryObject<Enchantment> PROVOCATION =
            ENCHANTMENTS.register("provocation", () -> new ProvocationEnchantment());

    /**
     * The SculkBowEnchantment entries follow the same rule. There is one class and one Kind per
     * id, and each id gets a distinct instance.
     */
    public static final RegistryObject<Enchantment> SONIC_COLLAPSE =
            ENCHANTMENTS.register("sonic_collapse", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SONIC_COLLAPSE));
    public static final RegistryObject<Enchantment> DEATH_ECHO =
            ENCHANTMENTS.register("death_echo", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.DEATH_ECHO));
    public static final RegistryObject<Enchantment> SCULKSTEP =
            ENCHANTMENTS.register("sculkstep", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SCULKSTEP));

    public static final RegistryObject<Enchantment> SOUL_HARVEST =
            ENCHANTMENTS.register("soul_harvest", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SOUL_HARVEST));
    public static final RegistryObject<Enchantment> RESONANCE =
            ENCHANTMENTS.register("resonance", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.RESONANCE));
    public static final RegistryObject<Enchantment> SHRIEK =
            ENCHANTMENTS.register("shriek", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SHRIEK));
    public static final RegistryObject<Enchantment> SONIC_RUPTURE =
            ENCHANTMENTS.register("sonic_rupture", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SONIC_RUPTURE));

    public static final RegistryObject<Enchantment> PHASER =
            ENCHANTMENTS.register("phaser", () -> new PhaserEnchantment());
    public static final RegistryObject<Enchantment> WARDENS_PRESENCE =
            ENCHANTMENTS.register("wardens_presence", () -> new WardensPresenceEnchantment());
    public static final RegistryObject<Enchantment> SNIPER =
            ENCHANTMENTS.register("sniper", () -> new SniperEnchantment());
    public static final RegistryObject<Enchantment> RAILGUN =
            ENCHANTMENTS.register("railgun", () -> new RailgunEnchantment());

    public static final RegistryObject<Enchantment> CLOWNFISH =
            ENCHANTMENTS.register("clownfish", () -> new ClownfishEnchantment());
    public static final RegistryObject<Enchantment> ARCHERS_TEMPO =
            ENCHANTMENTS.register("archers_tempo", () -> new ArchersTempoEnchantment());
    public static final RegistryObject<Enchantment> MUGGING =
            ENCHANTMENTS.register("mugging", () -> new MuggingEnchantment());
    public static final RegistryObject<Enchantment> GATLING =
            ENCHANTMENTS.register("gatling", () -> new GatlingEnchantment());
    public static final RegistryObject<Enchantment> CONVERGENCE =
            ENCHANTMENTS.register("convergence", () -> new ConvergenceEnchantment());

    /**
     * The registry id "codaclysm" is what gets persisted, not the Java class name. Renaming
     * FishpocalypseEnchantment is safe for saves, but changing this string is not.
     */
    public static final RegistryObject<Enchantment> CODACLYSM =
            ENCHANTMENTS.register("codaclysm", () -> new FishpocalypseEnchantment());
    public static final RegistryObject<Enchantment> CLUCKED_UP =
            ENCHANTMENTS.register("clucked_up", () -> new CluckedUpEnchantment());
    public static final RegistryObject<Enchantment> EVOKERS_WILL =
            ENCHANTMENTS.register("evokers_will", () -> new EvokersWillEnchantment());
    public static final RegistryObject<Enchantment> VEX_SPRAY =
            ENCHANTMENTS.register("vex_spray", () -> new VexSprayEnchantment());

    /**
     * The DimensionalTreasureEnchantment entries are Kind variants of one class. The Kind passed
     * to each one must match its id, because nothing here checks that pairing.
     */
    public static final RegistryObject<Enchantment> CHORUS_VEIL =
            ENCHANTMENTS.register("chorus_veil", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.CHORUS_VEIL));
    public static final RegistryObject<Enchantment> BROODMARK =
            ENCHANTMENTS.register("broodmark", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.BROODMARK));
    public static final RegistryObject<Enchantment> BLAZEBLOOD =
            ENCHANTMENTS.register("blazeblood", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.BLAZEBLOOD));
    public static final RegistryObject<Enchantment> WITHERSHOT =
            ENCHANTMENTS.register("withershot", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.WITHERSHOT));
    public static final RegistryObject<Enchantment> DRAGONFANG =
            ENCHANTMENTS.register("dragonfang", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.DRAGONFANG));
    public static final RegistryObject<Enchantment> GHASTCALL =
            ENCHANTMENTS.register("ghastcall", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.GHASTCALL));
    public static final RegistryObject<Enchantment> CINDERHEW =
            ENCHANTMENTS.register("cinderhew", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.CINDERHEW));
    public static final RegistryObject<Enchantment> RIFTSTEP =
            ENCHANTMENTS.register("riftstep", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.RIFTSTEP));
    public static final RegistryObject<Enchantment> VOIDFELL =
            ENCHANTMENTS.register("voidfell", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.VOIDFELL));
    public static final RegistryObject<Enchantment> VOIDTINE =
            ENCHANTMENTS.register("voidtine", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.VOIDTINE));

    /**
     * The TridentCombatEnchantment entries are Kind variants as well. Each one must have a unique
     * id and gets a separate instance.
     */
    public static final RegistryObject<Enchantment> TRANSFIX =
            ENCHANTMENTS.register("transfix", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.TRANSFIX));
    public static final RegistryObject<Enchantment> BACKCAST =
            ENCHANTMENTS.register("backcast", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.BACKCAST));
    public static final RegistryObject<Enchantment> TRIFURCATION =
            ENCHANTMENTS.register("trifurcation", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.TRIFURCATION));
    public static final RegistryObject<Enchantment> BALLAST =
            ENCHANTMENTS.register("ballast", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.BALLAST));
    public static final RegistryObject<Enchantment> CRUSHING_DEPTHS =
            ENCHANTMENTS.register("crushing_depths", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.CRUSHING_DEPTHS));
    public static final RegistryObject<Enchantment> RETURN_STROKE =
            ENCHANTMENTS.register("return_stroke", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.RETURN_STROKE));
    public static final RegistryObject<Enchantment> DEPTH_CHARGE =
            ENCHANTMENTS.register("depth_charge", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.DEPTH_CHARGE));
    public static final RegistryObject<Enchantment> SKEWER =
            ENCHANTMENTS.register("skewer", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.SKEWER));

    /**
     * From here on, the trident partnership entries go through the tridentPartnership helper
     * instead of calling ENCHANTMENTS.register directly. The helper is called while static fields
     * are being initialized, so it must not read any field declared after the entry that calls it.
     */
    public static final RegistryObject<Enchantment> DRAGLINE =
            tridentPartnership("dragline", TridentPartnershipEnchantment.Kind.DRAGLINE);
    public static final RegistryObject<Enchantment> REENTRY =
            tridentPartnership("reentry", TridentPartnershipEnchantment.Kind.REENTRY);
    public static final RegistryObject<Enchantment> CATCH =
            tridentPartnership("catch", TridentPartnershipEnchantment.Kind.CATCH);
    public static final RegistryObject<Enchantment> ORBIT =
            tridentPartnership("orbit", TridentPartnershipEnchantment.Kind.ORBIT);

    public static final RegistryObject<Enchantment> CAPACITOR =
            tridentPartnership("capacitor", TridentPartnershipEnchantment.Kind.CAPACITOR);
    public static final RegistryObject<Enchantment> GROUNDING =
            tridentPartnership("grounding", TridentPartnershipEnchantment.Kind.GROUNDING);
    public static final RegistryObject<Enchantment> STORMFRONT =
            tridentPartnership("stormfront", TridentPartnershipEnchantment.Kind.STORMFRONT);
    public static final RegistryObject<Enchantment> ARC =
            tridentPartnership("arc", TridentPartnershipEnchantment.Kind.ARC);
    public static final RegistryObject<Enchantment> AFTERSHOCK =
            tridentPartnership("aftershock", TridentPartnershipEnchantment.Kind.AFTERSHOCK);

    public static final RegistryObject<Enchantment> WAKEBREAKER =
            tridentPartnership("wakebreaker", TridentPartnershipEnchantment.Kind.WAKEBREAKER);
    public static final RegistryObject<Enchantment> SLIPSTREAM =
            tridentPartnership("slipstream", TridentPartnershipEnchantment.Kind.SLIPSTREAM);
    public static final RegistryObject<Enchantment> BATTERING_CURRENT =
            tridentPartnership("battering_current", TridentPartnershipEnchantment.Kind.BATTERING_CURRENT);
    public static final RegistryObject<Enchantment> VORTEX_GUARD =
            tridentPartnership("vortex_guard", TridentPartnershipEnchantment.Kind.VORTEX_GUARD);
    public static final RegistryObject<Enchantment> HYDROPLANE =
            tridentPartnership("hydroplane", TridentPartnershipEnchantment.Kind.HYDROPLANE);

    public static final RegistryObject<Enchantment> PREDATION =
            tridentPartnership("predation", TridentPartnershipEnchantment.Kind.PREDATION);
    public static final RegistryObject<Enchantment> OPEN_WOUND =
            tridentPartnership("open_wound", TridentPartnershipEnchantment.Kind.OPEN_WOUND);
    public static final RegistryObject<Enchantment> BREACHPOINT =
            tridentPartnership("breachpoint", TridentPartnershipEnchantment.Kind.BREACHPOINT);
    public static final RegistryObject<Enchantment> FEEDING_FRENZY =
            tridentPartnership("feeding_frenzy", TridentPartnershipEnchantment.Kind.FEEDING_FRENZY);
    public static final RegistryObject<Enchantment> SALVAGE =
            tridentPartnership("salvage", TridentPartnershipEnchantment.Kind.SALVAGE);

    public static final RegistryObject<Enchantment> TEMPERED_SHAFT =
            tridentPartnership("tempered_shaft", TridentPartnershipEnchantment.Kind.TEMPERED_SHAFT);
    public static final RegistryObject<Enchantment> SEISMIC_CAST =
            tridentPartnership("seismic_cast", TridentPartnershipEnchantment.Kind.SEISMIC_CAST);
    public static final RegistryObject<Enchantment> WATERSPOUT =
            tridentPartnership("waterspout", TridentPartnershipEnchantment.Kind.WATERSPOUT);

    /**
     * BubblyEnchantment is registered directly, even though it sits between the helper-based
     * groups. Its place in the file has no effect on its id.
     */
    public static final RegistryObject<Enchantment> BUBBLY =
            ENCHANTMENTS.register("bubbly", () -> new BubblyEnchantment());

    /**
     * The ocean temple entries use the oceanTemple helper. The same initialization-order rule
     * applies as for tridentPartnership.
     */
    public static final RegistryObject<Enchantment> MONUMENTAL =
            oceanTemple("monumental", OceanTempleEnchantment.Kind.MONUMENTAL);
    public static final RegistryObject<Enchantment> BEAMLOCK =
            oceanTemple("beamlock", OceanTempleEnchantment.Kind.BEAMLOCK);
    public static final RegistryObject<Enchantment> ELDER_MARK =
            oceanTemple("elder_mark", OceanTempleEnchantment.Kind.ELDER_MARK);
    public static final RegistryObject<Enchantment> SPONGEBOUND =
            oceanTemple("spongebound", OceanTempleEnchantment.Kind.SPONGEBOUND);
    public static final RegistryObject<Enchantment> SPONGEWAKE =
            oceanTemple("spongewake", OceanTempleEnchantment.Kind.SPONGEWAKE);
    public static final RegistryObject<Enchantment> PUFFER_SPINE =
            oceanTemple("puffer_spine", OceanTempleEnchantment.Kind.PUFFER_SPINE);
    public static final RegistryObject<Enchantment> REEFBOUND =
            oceanTemple("reefbound", OceanTempleEnchantment.Kind.REEFBOUND);
    public static final RegistryObject<Enchantment> CALL_OF_THE_NAUTILUS =
            oceanTemple("call_of_the_nautilus", OceanTempleEnchantment.Kind.CALL_OF_THE_NAUTILUS);
    public static final RegistryObject<Enchantment> GUARDIAN_SLAYER =
            oceanTemple("guardian_slayer", OceanTempleEnchantment.Kind.GUARDIAN_SLAYER);

    /**
     * PERMAFROST is created through the iceTrident helper with a single Kind. It follows the same
     * id-stability and ordering rules as the entries above.
     */
    public static final RegistryObject<Enchantment> PERMAFROST =
            iceTrident("permafrost", IceTridentEnchantment.Kind.PERMAFROST);
}
