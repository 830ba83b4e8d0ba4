package com.norlalia.enchantaporeum.registry;
import com.norlalia.enchantaporeum.enchantment.KineticReboundEnchantment;
import com.norlalia.enchantaporeum.enchantment.ThunderousRetortEnchantment;

import java.util.List;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the enchantment registry objects and the master list ALL. ALL is built with List.of, which
 * throws NullPointerException if any element is null. So every field it names must be assigned
 * before ALL in this class's static initializer, or a null would make class loading fail. The list
 * is also immutable, and it does not reject duplicates, so listing the same object twice would not
 * be caught here.
 */
public final class ModEnchantments {

    /**
     * The register call runs once, when this class is first initialized. It returns a
     * RegistryObject handle rather than the enchantment itself, and the Enchantment is only
     * constructed through the supplier later, when Forge fires the registry event. Calling get()
     * on the handle before that event has fired throws, so the handle must not be resolved during
     * static initialization.
     */
    public static final RegistryObject<Enchantment> KINETIC_REBOUND =
            ENCHANTMENTS.register("kinetic_rebound", KineticReboundEnchantment::new);

    /**
     * Registered the same deferred way as KINETIC_REBOUND. The string ID must be unique within
     * ENCHANTMENTS, and registering a duplicate ID fails. Renaming it changes the saved key, so
     * enchantments already stored on items under the old name will not match.
     */
    public static final RegistryObject<Enchantment> THUNDEROUS_RETORT =
            ENCHANTMENTS.register("thunderous_retort", ThunderousRetortEnchantment::new);

    // Cross-references to curses registered in ModCurseEnchantments.
    public static final RegistryObject<Enchantment> CURSE_OF_CONDUCTION    = ModCurseEnchantments.CURSE_OF_CONDUCTION;
    /**
     * These fields copy the handle references from ModCurseEnchantments, so reading them forces
     * that class to initialize first. If ModCurseEnchantments read a field of this class during
     * its own static initialization, the cycle would leave these copies null. ALL would then throw
     * while being built.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_HARMING       = ModCurseEnchantments.CURSE_OF_HARMING;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MONSTER   = ModCurseEnchantments.CURSE_OF_THE_MONSTER;
    public static final RegistryObject<Enchantment> CURSE_OF_FRAMELOSS     = ModCurseEnchantments.CURSE_OF_FRAMELOSS;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_END       = ModCurseEnchantments.CURSE_OF_THE_END;
    /**
     * This is the same handle object as in ModCurseEnchantments, not a second registration, so
     * both names resolve to one Enchantment.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_UNDYING       = ModCurseEnchantments.CURSE_OF_UNDYING;
    /**
     * The name is kept exactly as ModCurseEnchantments declares it. Changing it here alone would
     * break the field reference.
     */
    public static final RegistryObject<Enchantment> ILLITERATE             = ModCurseEnchantments.ILLITERATE;
    public static final RegistryObject<Enchantment> CURSE_OF_DYSMORPHIA    = ModCurseEnchantments.CURSE_OF_DYSMORPHIA;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_TREES     = ModCurseEnchantments.CURSE_OF_THE_TREES;
    public static final RegistryObject<Enchantment> CURSE_OF_SNEEZING      = ModCurseEnchantments.CURSE_OF_SNEEZING;
    public static final RegistryObject<Enchantment> CURSE_OF_BUTTERFINGERS = ModCurseEnchantments.CURSE_OF_BUTTERFINGERS;
    public static final RegistryObject<Enchantment> CURSE_OF_VERTIGO       = ModCurseEnchantments.CURSE_OF_VERTIGO;
    public static final RegistryObject<Enchantment> CURSE_OF_ALLERGIES     = ModCurseEnchantments.CURSE_OF_ALLERGIES;
    /**
     * Whether a curse is included in ALL depends only on it being listed there. Adding a field
     * here without adding it to ALL leaves it out of anything that iterates the list.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_BAD_KNEES    = ModCurseEnchantments.CURSE_OF_BAD_KNEES;
    public static final RegistryObject<Enchantment> CURSE_OF_BEES         = ModCurseEnchantments.CURSE_OF_BEES;
    public static final RegistryObject<Enchantment> CURSE_OF_DISARRAY     = ModCurseEnchantments.CURSE_OF_DISARRAY;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_IDIOT    = ModCurseEnchantments.CURSE_OF_THE_IDIOT;
    public static final RegistryObject<Enchantment> CURSE_OF_FUMBLING     = ModCurseEnchantments.CURSE_OF_FUMBLING;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MITE    = ModCurseEnchantments.CURSE_OF_THE_MITE;
    public static final RegistryObject<Enchantment> CURSE_OF_SILVER      = ModCurseEnchantments.CURSE_OF_SILVER;
    public static final RegistryObject<Enchantment> CURSE_OF_INSOMNIA    = ModCurseEnchantments.CURSE_OF_INSOMNIA;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_HATED   = ModCurseEnchantments.CURSE_OF_THE_HATED;
    public static final RegistryObject<Enchantment> CURSE_OF_REJECTION   = ModCurseEnchantments.CURSE_OF_REJECTION;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_STINK   = ModCurseEnchantments.CURSE_OF_THE_STINK;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_CHICKEN = ModCurseEnchantments.CURSE_OF_THE_CHICKEN;
    /**
     * The alignment change has no effect on the code. Each field must still point at the matching
     * ModCurseEnchantments constant, because a mismatched pair would silently alias two names to
     * one curse.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_STICKY_FINGERS    = ModCurseEnchantments.CURSE_OF_STICKY_FINGERS;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_DRUNKARD      = ModCurseEnchantments.CURSE_OF_THE_DRUNKARD;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_INVERTED      = ModCurseEnchantments.CURSE_OF_THE_INVERTED;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_DYSFUNCTIONAL = ModCurseEnchantments.CURSE_OF_THE_DYSFUNCTIONAL;
    /**
     * This is the last curse copied in this block, but ALL lists further curses after it by simple
     * name. Each of those names must resolve to a static field already initialized when ALL is
     * built.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_MYOPIA           = ModCurseEnchantments.CURSE_OF_MYOPIA;

    // =========================================================================
    // Master list of all enchantment registry objects
    // =========================================================================

    public static final List<RegistryObject<Enchantment>> ALL = List.of(
            KINETIC_REBOUND, THUNDEROUS_RETORT,
            CURSE_OF_CONDUCTION, CURSE_OF_HARMING, CURSE_OF_THE_MONSTER,
            CURSE_OF_FRAMELOSS, CURSE_OF_THE_END, CURSE_OF_UNDYING,
            ILLITERATE, CURSE_OF_DYSMORPHIA,
            CURSE_OF_THE_TREES, CURSE_OF_SNEEZING, CURSE_OF_BUTTERFINGERS,
            CURSE_OF_VERTIGO, CURSE_OF_ALLERGIES,
            CURSE_OF_BAD_KNEES, CURSE_OF_BEES, CURSE_OF_DISARRAY,
            CURSE_OF_THE_IDIOT, CURSE_OF_FUMBLING, CURSE_OF_THE_MITE, CURSE_OF_SILVER,
            CURSE_OF_INSOMNIA, CURSE_OF_THE_HATED, CURSE_OF_REJECTION, CURSE_OF_THE_STINK,
            CURSE_OF_THE_CHICKEN,
            CURSE_OF_STICKY_FINGERS,
            CURSE_OF_THE_DRUNKARD, CURSE_OF_THE_INVERTED, CURSE_OF_THE_DYSFUNCTIONAL,
            CURSE_OF_MYOPIA, CURSE_OF_FALSE_FOOTING, CURSE_OF_REFUSAL, CURSE_OF_THE_BRINE,
            CURSE_OF_THE_DAMNED, CURSE_OF_THE_ASTHMATIC, CURSE_OF_THE_CRIPPLE, CURSE_OF_INFLATION, CURSE_OF_THE_PIGLINS,
            CURSE_OF_THE_PEBBLE, CURSE_OF_MISPLACEMENT,
            CURSE_OF_THE_LEFT_SHOE, CURSE_OF_CLUMSINESS, CURSE_OF_STAGE_FRIGHT,
            CURSE_OF_SEASICKNESS, CURSE_OF_FARTING, CURSE_OF_DREAD, CURSE_OF_DARKNESS,
            CURSE_OF_HALLUCINATION, CURSE_OF_MISCLICK, CURSE_OF_THE_MAD_COW,
            CURSE_OF_THE_POSSESSED, CURSE_OF_MISFIRE, CURSE_OF_THE_SINKING,
            CURSE_OF_THE_LIGHT, CURSE_OF_THE_NIGHT_SKY,
            CURSE_OF_THE_TRICKSTER, CURSE_OF_POVERTY, CURSE_OF_303, CURSE_OF_THE_NARRATOR,
            TRAINING_DUMMY, POSER, ARMED_STAND, LIVING_ATLAS, LUCKY_FOOT,
            SHOCK_ABSORPTION, BREAK_PROTECTION, DEAD_STOP, BACKSTOP, RETURN_FIRE,
            CATCHPLATE, HARDPOINT, SHIELDRUSH, LAST_BRACE, CROSSGUARD,
            REPRISAL, TESTUDO, EMPERORS_DIVIDE, BLAST_WAVE, CHARGEBACK,
            MAGNETIC_PERSONALITY, MIRROR_FINISH, PAVISE, SPELLBREAKER, FUSEBOX,
            HEAT_SHIELD, BELLRINGER, PINCUSHION, UNDERDOG, UNSHAKEN,
            DRAWBRIDGE, FINAL_NOTICE, REARGUARD, IRON_MAIDEN, WRATH_SHIELD,
            BLOOD_SACRIFICE, OVERGROWTH, QUASAR, FLAMBAE, GIANT_DOOR,
            BANKSHOT, AGELESS, INDOOR_VOICE, NEON_SIGN, HOMEBODY,
            RINGLEADER, KEEPSAKE, WATCHDOG, TROUBLEMAKER, BEST_BEHAVIOR,
            CELEBRITY, VITAL_SIGNS, MOOD_RING, BREADCRUMBS, LIFELINE,
            LOW_PROFILE, DRAMATIC_EXIT, PARTY_ANIMAL, LOUDMOUTH, FAMILY_NAME,
            BABYSITTER, GUARDIAN, SECOND_WIND, ESCAPE_ARTIST, SHOWBOAT,
            PINATA, DOPPELGANGER, WANDERLUST, BOUNTY, FINAL_BOSS,
            PHOTOGENIC, HEADLINER, STATUE, STALKER, PRODUCTIVE,
            BUTCHERED, TEENIE, BIG_GUY, BRITTLE, TANKY,
            BIG_BONED, HYDROPHILIC, OBSIDIAN_SKINNED, AGGRO, ARMORED,
            SASSY, GENETICS, TERRORIST, MIMIC, MAILMAN,
            MINI_FIG, FRAMELESS, HIGHLIGHT, FASTENED, GRAPPLE_HOOK,
            PULLEY, REINFORCED, UNBOUNDED, FRUGALITY, BLACKWORK,
            POTENT_BREWING, ACCELERANT, CONSERVATION, VOLATILE_INFUSION, SCRIBING,
            HONED, RECLAMATION, PURIFICATION, BELLOWS, ABUNDANCE,
            FUEL_ECONOMY, ARCANE_REACH, CALIBRATION, RUNIC_ECHO, GILDED_APOTHEOSIS,
            WAYLIGHT, WARDING_FLAME, HEARTHLIGHT, WATCHFIRE, RESTLESS_CAGE,
            BROOD, FARWATCH, NARROWCAST, PROSPERITY, CONDENSED,
            UNSHADED, SPAWNWRIGHT, BOTTOMLESS, RESERVOIR, RAINKEEPER,
            MATURATION, CULTURED, MARINATION, ARROWBATH, CLUSTERBOMB,
            EXCAVATOR, CONTAINMENT, FLASHPOINT, BLOODHOUND, FALSE_ALARM,
            MORTAR, DRY_FUSE, INCENDIARY, INSTANTANEOUS, BACKFILL,
            CRITICAL_MASS, STOKED, HOMEFIRE, FEASTFIRE, WITCHSMOKE,
            SIGNAL_PYRE, SINGULARITY, VACUUM, FILTRATION, APIARY,
            ENCORE, BATTLE_HYMN, SHUFFLE, RICH_YIELD, SCAVENGER,
            MYCOLOGIST, VERDANT_PULSE, SPRINKLER, DECOMPOSITION, FORBIDDEN_INDEX,
            ARCHIVIST, SCHOLARS_CHIME, PROJECTION, DEAD_AIR, WAKEGLIDE,
            SUREWAKE, IRONKEEL, RAMMING_SPEED, AMPHIBIOUS, WHITEWATER,
            LIFEBOAT, BROADSIDE, DEEP_LANTERN, FERRYMAN, NETHERWAKE,
            ICEWAKE, TRAWLER, STARWAKE, LEVIATHAN, LONGCAST,
            CRATE_FISHING, DOUBLE_HOOK, BARBED, SCHOOLING, DEEPCAST,
            ANGLERS_EYE, HOOKSHOT, GONE_FISHING, SOMETHINGS_BITING, A_BIGGER_FISH,
            DEADLIEST_CATCH, OLD_BOOT, ABYSSAL, WRONG_BAIT, CHUMMED,
            HELLBAIT, FROSTBAIT, VOIDBAIT, SURELINE, SWIFT_REEL,
            WELL_KEPT, EXPERIENCED_ANGLER, PATIENT_LINE, FRESH_CATCH, LOCAL_WATERS,
            BIG_BOBBER, STORMCHASER, BAITED_HOOK, THE_ONE_THAT_GOT_AWAY, OVERCLOCK_CART,
            MOMENTUM_CART, DEADRAIL, RAILGUARD, COWCATCHER, COUPLING,
            CONDUCTOR, TUNNEL_VISION, SWITCHBACK, FREIGHT, SMOKESTACK,
            RUNAWAY, GHOST_LINE, LIVE_RAIL, HOLDFAST, IRON_SERPENT,
            SUREFOOTED, SPURRED, SADDLE_SECOND_WIND, TRAILBLAZER, SADDLE_LIFELINE,
            TRAMPLE, CAVALIER, RETALIATION, SADDLEBAGS, PILLION,
            PHANTOM_GALLOP, WARPATH, WAYGATE, PALE_RIDER, DESERT_STRIDE,
            NETHER_STRIDE, GOLDEN_CARROT, WHEN_PIGS_FLY, BEHEMOTH, BARDING,
            FLEETPLATE, STABLEHEART, HORSE_DEFLECTION, REBUFF, HORSING_AROUND,
            SEISMIC_FART, GHOST_CHARGE, ESCORT, SPECTRAL_GUARD, TROJAN,
            WILD_HUNT, PALE_BASTION, WHEN_BOARS_SOAR, FULL_THROTTLE, HAIRPIN,
            BRAKEBIT, CALDERA_CLIMBER, TAILWIND, AERODYNAMIC, AIRBRAKE,
            UPDRAFT, CUSHIONED, SKIMMER, AFTERBURNER, STORMWING,
            PHANTOM_VEIL, VOIDWARD, AIRBAGS, TERMINAL_IMPACT, WINGBINDING,
            DRAGONWAKE, REDLINE, SWIFTFLIGHT, OVERLOAD, QUICKDRAW,
            SPLINTER, SEEKING, TORCHSHOT, CRACKLESHOT, RECALL,
            HYDRODYNAMIC, VOLLEY, FROSTBITE, WITHERING, VIPER,
            GAMBLERS_BLIGHT, GROWTH, APOTASIS, ANCHOR, PARTING_SHOT,
            UNDERTOW, STASIS, DOWNPOUR, DEADEYE, BACKLASH,
            BACKSHOT, RICOCHET, FISSION, ENDBURST, REPULSION,
            LIQUID_LUNG, POLYMORPH, PROVOCATION, SONIC_COLLAPSE, DEATH_ECHO,
            SCULKSTEP, SOUL_HARVEST, RESONANCE, SHRIEK, SONIC_RUPTURE,
            PHASER, WARDENS_PRESENCE, CLOWNFISH, ARCHERS_TEMPO, MUGGING,
            GATLING, CONVERGENCE, SNIPER, CLUCKED_UP, EVOKERS_WILL,
            VEX_SPRAY, CHORUS_VEIL, BROODMARK, BLAZEBLOOD, WITHERSHOT,
            DRAGONFANG, GHASTCALL, CINDERHEW, RIFTSTEP, VOIDFELL,
            VOIDTINE, TRANSFIX, BACKCAST, TRIFURCATION, BALLAST,
            CRUSHING_DEPTHS, RETURN_STROKE, DEPTH_CHARGE, SKEWER, DRAGLINE,
            REENTRY, CATCH, ORBIT, CAPACITOR, GROUNDING,
            STORMFRONT, ARC, AFTERSHOCK, WAKEBREAKER, SLIPSTREAM,
            BATTERING_CURRENT, VORTEX_GUARD, HYDROPLANE, PREDATION, OPEN_WOUND,
            BREACHPOINT, FEEDING_FRENZY, SALVAGE, TEMPERED_SHAFT, SEISMIC_CAST,
            WATERSPOUT, BUBBLY, MONUMENTAL, BEAMLOCK, ELDER_MARK,
            SPONGEBOUND, SPONGEWAKE, PUFFER_SPINE, REEFBOUND, CALL_OF_THE_NAUTILUS,
            GUARDIAN_SLAYER, PERMAFROST, GLACIAL_PIN, BLACK_ICE, ICEBREAKER,
            ICE_FISHING, WHITEOUT, JAGGED, TOMAHAWK, RECOLLECTION,
            SPECTRAL_HURL, EMBEDDED, VORTEX, REBOUND, LUMBERJACK,
            DECAPITATION, CLEAVE, SUNDER, BOUGHS_BOUNTY, BREACH,
            CULLING, BLOODRUSH, QUARTERING, BACKSPLITTER, REND,
            TOPPLE, OVERHEAD, GRIEVOUS_WOUND, WEDGE, EMBERCLEAVE,
            HARVESTMANS_EDGE, DEBARKER, WHITTLING, CINDERFELL, SKILLET,
            VINDICATORS_RAGE, TOMB_RAIDER, PIGLINS_DUE, WHIRLWIND, RUPTURE,
            WAXWRIGHT, HIVEKEEPER, TANGLECLEAVER, REFORESTER, CONCUSSIVE_BLOW,
            WOODCHUCK, RIPOSTE, HEMORRHAGE, FLURRY, DUELIST,
            CROSSCUT, DEFLECTION, POMMEL_STRIKE, BLADEBOUND, DISARMING_EDGE,
            AFTERIMAGE, MIRAGE, RAZOR_WALTZ, PHANTASMAL_RETINUE, WINDSCAR,
            COUNTERSTEP, EARTHSPLITTER, BLACK_METEOR, JUDGEMENT, SURROUNDED,
            SCARLET_IAI, SWORD_FISH, APOTHIC_BLADE, WITHERWROUGHT, BASTIONS_CLAIM,
            BLACKSMITHS_PRIDE, HUSHED_STEEL, EYESUNDER, GUARDING, BLADE_WAVE,
            VENGEANCE, LONGBLADE, OPENING_CUT, REPRIEVE, PURSUIT,
            BLADEGARDEN, SECOND_SELF, GROUNDSKEEPER, SPELLTHIEF, BLOOD_PRICE,
            OATHKEEPER, EXCAVATION, VEINBURST, PROSPECTOR, DELVER,
            EARTHSHAKER, STONEHUNGER, MASONS_TOUCH, MINING_RECLAMATION, LODESTONE,
            BEDROCK_ECHO, GEMCUTTER, SEISMIC_SENSE, CAGE_ECHO, SPAWNERS_GRASP,
            KILNWORK, MOTHERLODE, RELIC_SENSE, PALEONTOLOGIST, DIRT_EATER,
            STONECHUCK, DIRTCHUCK, BLAST_MINING, PATHFINDER, SNOWPLOW,
            SIFTER, MUDLARK, GRAVEDIGGER, FOUNDATION, LANDSCAPER,
            BRUSHCUTTER, PRESERVATION, FIRED_EARTH, TRENCHER, BURIED_BOUNTY,
            TIDECUTTER, LOBBER, BIG_STICK, STICKY, SLAPSTICK,
            MAGIC_STICK, CHOPSTICKS, WALKING_STICK, DRUMSTICK, VAULT,
            SHEPHERD, POINTY, FETCH, GLOWSTICK, STICK,
            SPLINTERLASH, STICK_OF_LIES, STICKUP, FIRM_STICK, FRICTION_FIRE,
            SPLINT, POINT_AND_LAUGH, POKE, SURVEYOR, STATISTICS,
            WAYFINDER, POINTER, MEAN, PICK_UP, EXTRA_SCOOP,
            WIDE_MOUTH, PRESSURE_VESSEL, MILKING_IT,
            BAILOUT, LIVEWELL, CLEAN_CUT, TOPIARY,
            MOULT, GOLDEN_FLEECE, SHEAR_PANIC, SNIP_SNIP, BEARING, TRAIL,
            LOST_AND_FOUND, WAYWARD, TRUE_NORTH, ALARM,
            BEDTIME, MOONPHASE, TIME_FLIES, ELEVENTH_HOUR,
            REVERBERATION, WARCRY,
            MOUNT_CALL, DEEP_CALL, DREAD_REQUIEM,
            GENTLE_HAND, RESTORATION, FINE_TOOTH, BRUSH_OFF,
            EGGSPERT, FIREBOLT,
            KINDLING, SOULKINDLE,
            FIRESTARTER, BLAZEWATCH, MAGNIFICATION, RANGEFINDER,
            APPRAISAL, SPOTTER, STARSTRUCK,
            TARGET_ACQUISITION, X_MARKS_THE_SPOT,
            ZOOMIES, GREEN_THUMB, BOUNTIFUL, CULTIVATOR,
            SCYTHE, VINICULTURE, IRRIGATION, DEEP_FURROW,
            SOILKEEPER, COMPOST_TOUCH, FALLOW, MYCELIAL_CARE,
            SPRINGTIDE,
            OVERRIPE, MOONCROP, SUNFED, ROWMAKER,
            HEDGETRIMMER, MULCHER,
            ROOTBOUND, ANCIENT_SEED, GOLDEN_HARVEST, BLIGHTWARD,
            GLEANER,
            BLOODROOT, END_GARDEN, NETHERBLOOM, KNEECAPPER,
            REAPERS_REACH,
            HOOK, RAKE_OVER, BONK, TETANUS,
            TURNIP_THE_PAIN,
            GARDEN_WARFARE, TURKEY_BASTER
    );
}
