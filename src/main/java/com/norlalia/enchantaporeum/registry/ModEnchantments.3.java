package com.norlalia.enchantaporeum.registry;
import com.norlalia.enchantaporeum.enchantment.CrackleshotEnchantment;
import com.norlalia.enchantaporeum.enchantment.ElytraEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishingRodEnchantment;
import com.norlalia.enchantaporeum.enchantment.FrostbiteEnchantment;
import com.norlalia.enchantaporeum.enchantment.GamblersBlightEnchantment;
import com.norlalia.enchantaporeum.enchantment.GrowthEnchantment;
import com.norlalia.enchantaporeum.enchantment.HorseArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.HydrodynamicEnchantment;
import com.norlalia.enchantaporeum.enchantment.OverloadEnchantment;
import com.norlalia.enchantaporeum.enchantment.QuickdrawEnchantment;
import com.norlalia.enchantaporeum.enchantment.RecallEnchantment;
import com.norlalia.enchantaporeum.enchantment.RidingControlEnchantment;
import com.norlalia.enchantaporeum.enchantment.SaddleEnchantment;
import com.norlalia.enchantaporeum.enchantment.SeekingEnchantment;
import com.norlalia.enchantaporeum.enchantment.SplinterEnchantment;
import com.norlalia.enchantaporeum.enchantment.SwiftflightEnchantment;
import com.norlalia.enchantaporeum.enchantment.TorchshotEnchantment;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.enchantment.ViperEnchantment;
import com.norlalia.enchantaporeum.enchantment.VolleyEnchantment;
import com.norlalia.enchantaporeum.enchantment.WhenBoarsSoarEnchantment;
import com.norlalia.enchantaporeum.enchantment.WitheringEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every enchantment this mod registers. The static fields are created when the class is
 * first loaded, so the class must be loaded before Forge's registry event fires, or none of these
 * entries is registered.
 */
public final class ModEnchantments {

    /**
     * Must stay above every field that registers through it. Java runs static initializers in
     * source order, so a field placed earlier would see null here and throw during class loading.
     * The namespace combines with each path below to form the full id, for example
     * "enchantaporeum:double_hook".
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    // Fishing-Rod System

    public static final RegistryObject<Enchantment> CRATE_FISHING =
            fishing("crate_fishing", FishingRodEnchantment.Kind.CRATE_FISHING);


    /**
     * Each string is the saved registry id. Renaming one makes enchantments already stored on
     * items in existing worlds unresolvable, so ids should only be added, never changed. Ids may
     * only contain lowercase letters, digits, and the characters _ . / - .
     */
    public static final RegistryObject<Enchantment> DOUBLE_HOOK   = fishing("double_hook",   FishingRodEnchantment.Kind.DOUBLE_HOOK);


    public static final RegistryObject<Enchantment> BARBED        = fishing("barbed",        FishingRodEnchantment.Kind.BARBED);


    public static final RegistryObject<Enchantment> SCHOOLING     = fishing("schooling",     FishingRodEnchantment.Kind.SCHOOLING);


    public static final RegistryObject<Enchantment> DEEPCAST      = fishing("deepcast",      FishingRodEnchantment.Kind.DEEPCAST);


    public static final RegistryObject<Enchantment> ANGLERS_EYE   = fishing("anglers_eye",   FishingRodEnchantment.Kind.ANGLERS_EYE);


    public static final RegistryObject<Enchantment> HOOKSHOT      = fishing("hookshot",      FishingRodEnchantment.Kind.HOOKSHOT);


    public static final RegistryObject<Enchantment> GONE_FISHING  = fishing("gone_fishing",  FishingRodEnchantment.Kind.GONE_FISHING);


    /**
     * The field name, id, and Kind constant line up one-to-one here. Keep them matched when adding
     * entries, so a lookup by field gives the same enchantment as a lookup by id.
     */
    public static final RegistryObject<Enchantment> SOMETHINGS_BITING = fishing("somethings_biting", FishingRodEnchantment.Kind.SOMETHINGS_BITING);


    public static final RegistryObject<Enchantment> A_BIGGER_FISH      = fishing("a_bigger_fish",      FishingRodEnchantment.Kind.A_BIGGER_FISH);


    public static final RegistryObject<Enchantment> DEADLIEST_CATCH    = fishing("deadliest_catch",    FishingRodEnchantment.Kind.DEADLIEST_CATCH);


    public static final RegistryObject<Enchantment> OLD_BOOT           = fishing("old_boot",           FishingRodEnchantment.Kind.OLD_BOOT);


    public static final RegistryObject<Enchantment> ABYSSAL            = fishing("abyssal",            FishingRodEnchantment.Kind.ABYSSAL);


    public static final RegistryObject<Enchantment> WRONG_BAIT   = fishing("wrong_bait",   FishingRodEnchantment.Kind.WRONG_BAIT);


    /**
     * Registering the same id twice in one DeferredRegister throws at registration. Check new
     * fishing ids against the whole list, not just this section.
     */
    public static final RegistryObject<Enchantment> CHUMMED      = fishing("chummed",       FishingRodEnchantment.Kind.CHUMMED);

    public static final RegistryObject<Enchantment> HELLBAIT     = fishing("hellbait",      FishingRodEnchantment.Kind.HELLBAIT);

    public static final RegistryObject<Enchantment> FROSTBAIT    = fishing("frostbait",     FishingRodEnchantment.Kind.FROSTBAIT);

    public static final RegistryObject<Enchantment> VOIDBAIT     = fishing("voidbait",      FishingRodEnchantment.Kind.VOIDBAIT);

    public static final RegistryObject<Enchantment> SURELINE     = fishing("sureline",      FishingRodEnchantment.Kind.SURELINE);

    public static final RegistryObject<Enchantment> SWIFT_REEL   = fishing("swift_reel",    FishingRodEnchantment.Kind.SWIFT_REEL);

    public static final RegistryObject<Enchantment> WELL_KEPT    = fishing("well_kept",     FishingRodEnchantment.Kind.WELL_KEPT);

    public static final RegistryObject<Enchantment> EXPERIENCED_ANGLER = fishing("experienced_angler", FishingRodEnchantment.Kind.EXPERIENCED_ANGLER);

    public static final RegistryObject<Enchantment> PATIENT_LINE = fishing("patient_line",   FishingRodEnchantment.Kind.PATIENT_LINE);

    public static final RegistryObject<Enchantment> FRESH_CATCH  = fishing("fresh_catch",    FishingRodEnchantment.Kind.FRESH_CATCH);

    public static final RegistryObject<Enchantment> LOCAL_WATERS = fishing("local_waters",   FishingRodEnchantment.Kind.LOCAL_WATERS);

    public static final RegistryObject<Enchantment> BIG_BOBBER    = fishing("big_bobber",    FishingRodEnchantment.Kind.BIG_BOBBER);

    public static final RegistryObject<Enchantment> STORMCHASER   = fishing("stormchaser",   FishingRodEnchantment.Kind.STORMCHASER);

    public static final RegistryObject<Enchantment> BAITED_HOOK          = fishing("baited_hook",          FishingRodEnchantment.Kind.BAITED_HOOK);

    public static final RegistryObject<Enchantment> THE_ONE_THAT_GOT_AWAY = fishing("the_one_that_got_away", FishingRodEnchantment.Kind.THE_ONE_THAT_GOT_AWAY);


    // Minecart System

    public static final RegistryObject<Enchantment> OVERCLOCK_CART  = vehicle("overclock_cart", VehicleEnchantment.Kind.OVERCLOCK);


    /**
     * Minecart ids follow no single pattern. Some add a "_cart" suffix to the Kind name and others
     * use it bare, so always copy the string as written rather than deriving it from the Kind.
     */
    public static final RegistryObject<Enchantment> MOMENTUM_CART   = vehicle("momentum_cart",  VehicleEnchantment.Kind.MOMENTUM);


    public static final RegistryObject<Enchantment> DEADRAIL        = vehicle("deadrail",       VehicleEnchantment.Kind.DEADRAIL);


    public static final RegistryObject<Enchantment> RAILGUARD       = vehicle("railguard",      VehicleEnchantment.Kind.RAILGUARD);


    public static final RegistryObject<Enchantment> COWCATCHER      = vehicle("cowcatcher",     VehicleEnchantment.Kind.COWCATCHER);


    public static final RegistryObject<Enchantment> COUPLING        = vehicle("coupling",       VehicleEnchantment.Kind.COUPLING);


    public static final RegistryObject<Enchantment> CONDUCTOR       = vehicle("conductor",      VehicleEnchantment.Kind.CONDUCTOR);


    public static final RegistryObject<Enchantment> TUNNEL_VISION   = vehicle("tunnel_vision",  VehicleEnchantment.Kind.TUNNEL_VISION);


    public static final RegistryObject<Enchantment> SWITCHBACK      = vehicle("switchback",     VehicleEnchantment.Kind.SWITCHBACK);


    public static final RegistryObject<Enchantment> FREIGHT         = vehicle("freight",        VehicleEnchantment.Kind.FREIGHT);


    public static final RegistryObject<Enchantment> SMOKESTACK      = vehicle("smokestack",     VehicleEnchantment.Kind.SMOKESTACK);


    public static final RegistryObject<Enchantment> RUNAWAY         = vehicle("runaway",        VehicleEnchantment.Kind.RUNAWAY);


    public static final RegistryObject<Enchantment> GHOST_LINE      = vehicle("ghost_line",     VehicleEnchantment.Kind.GHOST_LINE);


    public static final RegistryObject<Enchantment> LIVE_RAIL       = vehicle("live_rail",      VehicleEnchantment.Kind.LIVE_RAIL);


    public static final RegistryObject<Enchantment> HOLDFAST        = vehicle("holdfast",       VehicleEnchantment.Kind.HOLDFAST);


    public static final RegistryObject<Enchantment> IRON_SERPENT    = vehicle("iron_serpent",   VehicleEnchantment.Kind.IRON_SERPENT);



    // Saddle System

    public static final RegistryObject<Enchantment> SUREFOOTED       = saddle("surefooted",        SaddleEnchantment.Kind.SUREFOOTED);

    public static final RegistryObject<Enchantment> SPURRED          = saddle("spurred",           SaddleEnchantment.Kind.SPURRED);

    /**
     * The id carries a "saddle_" prefix while the Kind is plain SECOND_WIND. The prefix is part of
     * the saved id and must be kept even if the Kind is renamed.
     */
    public static final RegistryObject<Enchantment> SADDLE_SECOND_WIND = saddle("saddle_second_wind", SaddleEnchantment.Kind.SECOND_WIND);

    public static final RegistryObject<Enchantment> TRAILBLAZER      = saddle("trailblazer",       SaddleEnchantment.Kind.TRAILBLAZER);

    /**
     * Same as above: the id is "saddle_lifeline" although the Kind is LIFELINE.
     */
    public static final RegistryObject<Enchantment> SADDLE_LIFELINE  = saddle("saddle_lifeline",   SaddleEnchantment.Kind.LIFELINE);

    public static final RegistryObject<Enchantment> TRAMPLE          = saddle("trample",           SaddleEnchantment.Kind.TRAMPLE);

    public static final RegistryObject<Enchantment> CAVALIER         = saddle("cavalier",          SaddleEnchantment.Kind.CAVALIER);

    public static final RegistryObject<Enchantment> RETALIATION      = saddle("retaliation",       SaddleEnchantment.Kind.RETALIATION);

    public static final RegistryObject<Enchantment> SADDLEBAGS       = saddle("saddlebags",        SaddleEnchantment.Kind.SADDLEBAGS);

    public static final RegistryObject<Enchantment> PILLION          = saddle("pillion",           SaddleEnchantment.Kind.PILLION);

    public static final RegistryObject<Enchantment> PHANTOM_GALLOP   = saddle("phantom_gallop",    SaddleEnchantment.Kind.PHANTOM_GALLOP);

    public static final RegistryObject<Enchantment> WARPATH          = saddle("warpath",           SaddleEnchantment.Kind.WARPATH);

    public static final RegistryObject<Enchantment> WAYGATE          = saddle("waygate",           SaddleEnchantment.Kind.WAYGATE);

    public static final RegistryObject<Enchantment> PALE_RIDER       = saddle("pale_rider",        SaddleEnchantment.Kind.PALE_RIDER);

    public static final RegistryObject<Enchantment> DESERT_STRIDE    = saddle("desert_stride",     SaddleEnchantment.Kind.DESERT_STRIDE);

    public static final RegistryObject<Enchantment> NETHER_STRIDE    = saddle("nether_stride",     SaddleEnchantment.Kind.NETHER_STRIDE);

    public static final RegistryObject<Enchantment> GOLDEN_CARROT    = saddle("golden_carrot",     SaddleEnchantment.Kind.GOLDEN_CARROT);

    public static final RegistryObject<Enchantment> WHEN_PIGS_FLY    = saddle("when_pigs_fly",     SaddleEnchantment.Kind.WHEN_PIGS_FLY);

    public static final RegistryObject<Enchantment> BEHEMOTH         = saddle("behemoth",          SaddleEnchantment.Kind.BEHEMOTH);

    // Horse Armor

    public static final RegistryObject<Enchantment> BARDING        = horseArmor("barding", HorseArmorEnchantment.Kind.BARDING);

    public static final RegistryObject<Enchantment> FLEETPLATE     = horseArmor("fleetplate", HorseArmorEnchantment.Kind.FLEETPLATE);

    public static final RegistryObject<Enchantment> STABLEHEART    = horseArmor("stableheart", HorseArmorEnchantment.Kind.STABLEHEART);

    /**
     * The id is "horse_deflection" while the Kind is DEFLECTION. The "horse_" prefix belongs to
     * the stored id.
     */
    public static final RegistryObject<Enchantment> HORSE_DEFLECTION = horseArmor("horse_deflection", HorseArmorEnchantment.Kind.DEFLECTION);

    public static final RegistryObject<Enchantment> REBUFF          = horseArmor("rebuff", HorseArmorEnchantment.Kind.REBUFF);

    public static final RegistryObject<Enchantment> HORSING_AROUND = horseArmor("horsing_around", HorseArmorEnchantment.Kind.HORSING_AROUND);

    public static final RegistryObject<Enchantment> SEISMIC_FART     = horseArmor("seismic_fart",     HorseArmorEnchantment.Kind.SEISMIC_FART);

    public static final RegistryObject<Enchantment> GHOST_CHARGE     = horseArmor("ghost_charge",     HorseArmorEnchantment.Kind.GHOST_CHARGE);

    public static final RegistryObject<Enchantment> ESCORT           = horseArmor("escort",           HorseArmorEnchantment.Kind.ESCORT);

    public static final RegistryObject<Enchantment> SPECTRAL_GUARD   = horseArmor("spectral_guard",   HorseArmorEnchantment.Kind.SPECTRAL_GUARD);

    public static final RegistryObject<Enchantment> TROJAN           = horseArmor("trojan",           HorseArmorEnchantment.Kind.TROJAN);

    public static final RegistryObject<Enchantment> WILD_HUNT   = horseArmor("wild_hunt",   HorseArmorEnchantment.Kind.WILD_HUNT);

    public static final RegistryObject<Enchantment> PALE_BASTION = horseArmor("pale_bastion", HorseArmorEnchantment.Kind.PALE_BASTION);

    /**
     * Sits under Horse Armor but is registered directly with its own class instead of through a
     * Kind. It is therefore built by WhenBoarsSoarEnchantment's no-argument constructor.
     */
    public static final RegistryObject<Enchantment> WHEN_BOARS_SOAR = ENCHANTMENTS.register("when_boars_soar", WhenBoarsSoarEnchantment::new);


    // Riding Control

    public static final RegistryObject<Enchantment> FULL_THROTTLE    = ridingControl("full_throttle", RidingControlEnchantment.Kind.FULL_THROTTLE);
    /**
     * A RegistryObject is only a handle. Calling get() on it before the registry event has
     * populated the entry throws, so game logic should resolve these lazily rather than in static
     * initializers.
     */
    public static final RegistryObject<Enchantment> HAIRPIN          = ridingControl("hairpin",       RidingControlEnchantment.Kind.HAIRPIN);
    public static final RegistryObject<Enchantment> BRAKEBIT         = ridingControl("brakebit",      RidingControlEnchantment.Kind.BRAKEBIT);
    public static final RegistryObject<Enchantment> CALDERA_CLIMBER  = ridingControl("caldera_climber", RidingControlEnchantment.Kind.CALDERA_CLIMBER);

    // === Elytra System ===
    public static final RegistryObject<Enchantment> TAILWIND         = elytra("tailwind",         ElytraEnchantment.Kind.TAILWIND);
    /**
     * Elytra entries use the same id-to-Kind scheme as the sections above. Adding one needs a
     * matching ElytraEnchantment.Kind constant, or this line will not compile.
     */
    public static final RegistryObject<Enchantment> AERODYNAMIC      = elytra("aerodynamic",       ElytraEnchantment.Kind.AERODYNAMIC);
    public static final RegistryObject<Enchantment> AIRBRAKE         = elytra("airbrake",          ElytraEnchantment.Kind.AIRBRAKE);
    public static final RegistryObject<Enchantment> UPDRAFT          = elytra("updraft",           ElytraEnchantment.Kind.UPDRAFT);
    public static final RegistryObject<Enchantment> CUSHIONED        = elytra("cushioned",         ElytraEnchantment.Kind.CUSHIONED);
    public static final RegistryObject<Enchantment> SKIMMER          = elytra("skimmer",           ElytraEnchantment.Kind.SKIMMER);
    public static final RegistryObject<Enchantment> AFTERBURNER      = elytra("afterburner",       ElytraEnchantment.Kind.AFTERBURNER);
    public static final RegistryObject<Enchantment> STORMWING        = elytra("stormwing",         ElytraEnchantment.Kind.STORMWING);
    public static final RegistryObject<Enchantment> PHANTOM_VEIL     = elytra("phantom_veil",      ElytraEnchantment.Kind.PHANTOM_VEIL);
    public static final RegistryObject<Enchantment> VOIDWARD         = elytra("voidward",          ElytraEnchantment.Kind.VOIDWARD);
    public static final RegistryObject<Enchantment> AIRBAGS          = elytra("airbags",           ElytraEnchantment.Kind.AIRBAGS);
    public static final RegistryObject<Enchantment> TERMINAL_IMPACT  = elytra("terminal_impact",   ElytraEnchantment.Kind.TERMINAL_IMPACT);
    public static final RegistryObject<Enchantment> WINGBINDING      = elytra("wingbinding",       ElytraEnchantment.Kind.WINGBINDING);
    public static final RegistryObject<Enchantment> DRAGONWAKE       = elytra("dragonwake",        ElytraEnchantment.Kind.DRAGONWAKE);
    public static final RegistryObject<Enchantment> REDLINE          = elytra("redline",           ElytraEnchantment.Kind.REDLINE);

    /**
     * From here on, each enchantment has its own class. The constructor reference is passed as a
     * Supplier and only invoked when the registry event runs, not when this class loads.
     */
    public static final RegistryObject<Enchantment> SWIFTFLIGHT = ENCHANTMENTS.register("swiftflight", SwiftflightEnchantment::new);
    /**
     * Each class used this way needs a public or accessible constructor that takes no arguments.
     */
    public static final RegistryObject<Enchantment> OVERLOAD    = ENCHANTMENTS.register("overload",    OverloadEnchantment::new);
    public static final RegistryObject<Enchantment> QUICKDRAW   = ENCHANTMENTS.register("quickdraw",   QuickdrawEnchantment::new);
    public static final RegistryObject<Enchantment> SPLINTER    = ENCHANTMENTS.register("splinter",    SplinterEnchantment::new);
    public static final RegistryObject<Enchantment> SEEKING     = ENCHANTMENTS.register("seeking",     SeekingEnchantment::new);
    public static final RegistryObject<Enchantment> TORCHSHOT   = ENCHANTMENTS.register("torchshot",   TorchshotEnchantment::new);
    public static final RegistryObject<Enchantment> CRACKLESHOT = ENCHANTMENTS.register("crackleshot", CrackleshotEnchantment::new);
    public static final RegistryObject<Enchantment> RECALL      = ENCHANTMENTS.register("recall",      RecallEnchantment::new);
    /**
     * The id and field name match exactly. Keep the lowercase id even if the class is renamed, so
     * saved items still resolve.
     */
    public static final RegistryObject<Enchantment> HYDRODYNAMIC = ENCHANTMENTS.register("hydrodynamic", HydrodynamicEnchantment::new);
    public static final RegistryObject<Enchantment> VOLLEY      = ENCHANTMENTS.register("volley",      VolleyEnchantment::new);
    public static final RegistryObject<Enchantment> FROSTBITE   = ENCHANTMENTS.register("frostbite",   FrostbiteEnchantment::new);
    public static final RegistryObject<Enchantment> WITHERING   = ENCHANTMENTS.register("withering",   WitheringEnchantment::new);
    public static final RegistryObject<Enchantment> VIPER       = ENCHANTMENTS.register("viper",       ViperEnchantment::new);
    /**
     * The id "gamblers_blight" has no apostrophe, because registry paths reject that character.
     */
    public static final RegistryObject<Enchantment> GAMBLERS_BLIGHT = ENCHANTMENTS.register("gamblers_blight", GamblersBlightEnchantment::new);
    /**
     * This is the last entry. Fields added after it still register, since DeferredRegister
     * collects every entry created before its event fires, regardless of position in the file.
     */
    public static final RegistryObject<Enchantment> GROWTH      = ENCHANTMENTS.register("growth",      GrowthEnchantment::new);

}
