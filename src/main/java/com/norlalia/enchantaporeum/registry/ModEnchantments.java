/*
 * Queues every enchantment of the mod with one Forge DeferredRegister under the enchantaporeum
 * namespace, and exposes one RegistryObject handle per entry as a public static field. Class
 * initialisation runs the field initialisers from top to bottom. Most of them call
 * ENCHANTMENTS.register directly, or through a private helper that wraps one Kind constant of a
 * shared enchantment class in a supplier; the curse fields only copy handles from
 * ModCurseEnchantments. ALL then gathers handles into an immutable list. register(IEventBus) hands
 * the bus to ModCurseEnchantments.register and then attaches ENCHANTMENTS, after which
 * isSecretCombination and any get() may run.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.AdvancedBowEnchantment;
import com.norlalia.enchantaporeum.enchantment.ApotasisEnchantment;
import com.norlalia.enchantaporeum.enchantment.ArchersTempoEnchantment;
import com.norlalia.enchantaporeum.enchantment.ArmorStandEnchantment;
import com.norlalia.enchantaporeum.enchantment.AxeEnchantment;
import com.norlalia.enchantaporeum.enchantment.AxeThrowingEnchantment;
import com.norlalia.enchantaporeum.enchantment.BreakProtectionEnchantment;
import com.norlalia.enchantaporeum.enchantment.BubblyEnchantment;
import com.norlalia.enchantaporeum.enchantment.ClownfishEnchantment;
import com.norlalia.enchantaporeum.enchantment.CluckedUpEnchantment;
import com.norlalia.enchantaporeum.enchantment.ConvergenceEnchantment;
import com.norlalia.enchantaporeum.enchantment.CrackleshotEnchantment;
import com.norlalia.enchantaporeum.enchantment.CrossbowTetherEnchantment;
import com.norlalia.enchantaporeum.enchantment.DimensionalTreasureEnchantment;
import com.norlalia.enchantaporeum.enchantment.ElytraEnchantment;
import com.norlalia.enchantaporeum.enchantment.EvokersWillEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishingRodEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishpocalypseEnchantment;
import com.norlalia.enchantaporeum.enchantment.FrostbiteEnchantment;
import com.norlalia.enchantaporeum.enchantment.GamblersBlightEnchantment;
import com.norlalia.enchantaporeum.enchantment.GatlingEnchantment;
import com.norlalia.enchantaporeum.enchantment.GrowthEnchantment;
import com.norlalia.enchantaporeum.enchantment.HoeEnchantment;
import com.norlalia.enchantaporeum.enchantment.HorseArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.HydrodynamicEnchantment;
import com.norlalia.enchantaporeum.enchantment.IceTridentEnchantment;
import com.norlalia.enchantaporeum.enchantment.ItemFrameEnchantment;
import com.norlalia.enchantaporeum.enchantment.JaggedEnchantment;
import com.norlalia.enchantaporeum.enchantment.KineticReboundEnchantment;
import com.norlalia.enchantaporeum.enchantment.LesserToolEnchantment;
import com.norlalia.enchantaporeum.enchantment.LiquidLungEnchantment;
import com.norlalia.enchantaporeum.enchantment.LivingAtlasEnchantment;
import com.norlalia.enchantaporeum.enchantment.LuckyFootEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiniFigEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.enchantment.MoosebornEnchantment;
import com.norlalia.enchantaporeum.enchantment.MuggingEnchantment;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;
import com.norlalia.enchantaporeum.enchantment.OceanTempleEnchantment;
import com.norlalia.enchantaporeum.enchantment.OverloadEnchantment;
import com.norlalia.enchantaporeum.enchantment.PhaserEnchantment;
import com.norlalia.enchantaporeum.enchantment.PolymorphEnchantment;
import com.norlalia.enchantaporeum.enchantment.ProvocationEnchantment;
import com.norlalia.enchantaporeum.enchantment.QuickdrawEnchantment;
import com.norlalia.enchantaporeum.enchantment.RailgunEnchantment;
import com.norlalia.enchantaporeum.enchantment.ReboundEnchantment;
import com.norlalia.enchantaporeum.enchantment.RecallEnchantment;
import com.norlalia.enchantaporeum.enchantment.RepulsionEnchantment;
import com.norlalia.enchantaporeum.enchantment.RidingControlEnchantment;
import com.norlalia.enchantaporeum.enchantment.SaddleEnchantment;
import com.norlalia.enchantaporeum.enchantment.SculkBowEnchantment;
import com.norlalia.enchantaporeum.enchantment.SeekingEnchantment;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.enchantment.ShockAbsorptionEnchantment;
import com.norlalia.enchantaporeum.enchantment.SniperEnchantment;
import com.norlalia.enchantaporeum.enchantment.SplinterEnchantment;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.enchantment.SwiftflightEnchantment;
import com.norlalia.enchantaporeum.enchantment.SwordEnchantment;
import com.norlalia.enchantaporeum.enchantment.ThunderousRetortEnchantment;
import com.norlalia.enchantaporeum.enchantment.TorchshotEnchantment;
import com.norlalia.enchantaporeum.enchantment.TridentCombatEnchantment;
import com.norlalia.enchantaporeum.enchantment.TridentPartnershipEnchantment;
import com.norlalia.enchantaporeum.enchantment.TurkeyBasterEnchantment;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.enchantment.VexSprayEnchantment;
import com.norlalia.enchantaporeum.enchantment.ViperEnchantment;
import com.norlalia.enchantaporeum.enchantment.VolleyEnchantment;
import com.norlalia.enchantaporeum.enchantment.WardensPresenceEnchantment;
import com.norlalia.enchantaporeum.enchantment.WhenBoarsSoarEnchantment;
import com.norlalia.enchantaporeum.enchantment.WitheringEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import java.util.List;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

// Declares the registry of custom enchantments, their registry handles, a check for the
// special enchantment set, and the helper factories that create each enchantment kind and register it.
/**
 * Holder for every enchantment in the mod. Each string passed to register or to a helper becomes
 * the path of a registry id in the "enchantaporeum" namespace. Those ids are written into item
 * data, so renaming one detaches it from enchanted items that already exist.
 *
 * Holds one RegistryObject per enchantment. Calling get() on any of them before the registry event
 * has run throws, so code that runs during static setup must keep the handle and resolve it later.
 *
 * Holds every enchantment this mod registers. The static fields are created when the class is
 * first loaded, so the class must be loaded before Forge's registry event fires, or none of these
 * entries is registered.
 *
 * Holds one RegistryObject per enchantment under the "enchantaporeum" namespace. Each constructor
 * sits inside a supplier, so no Enchantment instance is built when this class loads; Forge builds
 * it later, when the enchantment registry is populated. Until then, calling get() on one of these
 * fields fails, so callers should read them only after registration.
 *
 * Holds the mod's enchantment registrations. Each field is a handle that resolves once Forge fires
 * the enchantment registry event, and calling get() on it before then throws.
 *
 * Registry entries for the mod's enchantments.
 *
 * Holds the enchantment registry objects and the master list ALL. ALL is built with List.of, which
 * throws NullPointerException if any element is null. So every field it names must be assigned
 * before ALL in this class's static initializer, or a null would make class loading fail. The list
 * is also immutable, and it does not reject duplicates, so listing the same object twice would not
 * be caught here.
 */
public final class ModEnchantments {

    /**
     * Registration is deferred. The suppliers passed to register are not run when this class
     * loads; they run only when the Forge enchantment registry fires its event. Within this
     * register, each name must be unique; registering the same name twice fails.
     *
     * Static fields initialise in the order they are written, so this register must stay above
     * every field below that registers through it; moved lower, it would still be null when those
     * initialisers run. Each entry only stores a supplier here; the enchantment object is built
     * when Forge fires the enchantment registry event, provided this register has been attached to
     * the mod event bus.
     *
     * Must stay above every field that registers through it. Java runs static initializers in
     * source order, so a field placed earlier would see null here and throw during class loading.
     * The namespace combines with each path below to form the full id, for example
     * "enchantaporeum:double_hook".
     *
     * This field must stay above every RegistryObject below. Static initializers run in source
     * order, so any entry placed earlier would call register on a null field and fail while the
     * class is loading.
     *
     * This must stay declared above every field that registers through it. Static fields
     * initialise in textual order, so a registration placed above it would see null. The namespace
     * "enchantaporeum" prefixes every id below, so renaming it changes all saved ids.
     *
     * Must stay declared above every field below. Static fields initialise in source order, so
     * moving this down would leave it null when TURKEY_BASTER calls register on it, and class
     * initialisation would fail.
     *
     * Must stay above every RegistryObject field. Static fields initialise top to bottom, and the
     * helpers below call register on this field. If it were declared later it would still be null
     * at that point, and class loading would fail.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * The RegistryObject is only a handle. Calling get() on it before the registry event has
     * filled it throws, so nothing created during static init may read the enchantment itself.
     *
     * The register call runs once, when this class is first initialized. It returns a
     * RegistryObject handle rather than the enchantment itself, and the Enchantment is only
     * constructed through the supplier later, when Forge fires the registry event. Calling get()
     * on the handle before that event has fired throws, so the handle must not be resolved during
     * static initialization.
     */
    public static final RegistryObject<Enchantment> KINETIC_REBOUND =
            ENCHANTMENTS.register("kinetic_rebound", KineticReboundEnchantment::new);

    /**
     * Static fields initialise top to bottom, so register calls are queued in declaration order.
     * Moving a field changes only that order, not its id.
     *
     * Registered the same deferred way as KINETIC_REBOUND. The string ID must be unique within
     * ENCHANTMENTS, and registering a duplicate ID fails. Renaming it changes the saved key, so
     * enchantments already stored on items under the old name will not match.
     */
    public static final RegistryObject<Enchantment> THUNDEROUS_RETORT =
            ENCHANTMENTS.register("thunderous_retort", ThunderousRetortEnchantment::new);

    // -------------------------------------------------------------------------
    // Curses
    // -------------------------------------------------------------------------

    // Cross-references to curses registered in ModCurseEnchantments.
    public static final RegistryObject<Enchantment> CURSE_OF_CONDUCTION     = ModCurseEnchantments.CURSE_OF_CONDUCTION;
    /**
     * The curse fields are aliases of the handles in ModCurseEnchantments, not new registrations.
     * The first read of any of them runs that class's static initialiser. The curses are
     * registered wherever that class registers them, not through ENCHANTMENTS here.
     *
     * These fields copy the handle references from ModCurseEnchantments, so reading them forces
     * that class to initialize first. If ModCurseEnchantments read a field of this class during
     * its own static initialization, the cycle would leave these copies null. ALL would then throw
     * while being built.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_HARMING        = ModCurseEnchantments.CURSE_OF_HARMING;
    /**
     * Each alias line copies one reference while this class initialises. If the source field in
     * ModCurseEnchantments were reassigned afterwards, this copy would keep the earlier handle.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MONSTER    = ModCurseEnchantments.CURSE_OF_THE_MONSTER;
    /**
     * ALL repeats these aliases in their declared order, CURSE_OF_CONDUCTION first and
     * CURSE_OF_THE_NARRATOR last, but it does not name CURSE_OF_THE_LUCKY_FOOT.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_FRAMELOSS      = ModCurseEnchantments.CURSE_OF_FRAMELOSS;
    /**
     * This line registers and builds nothing. It only reads a static field of another class in the
     * same package, which is why no import is needed.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_THE_END        = ModCurseEnchantments.CURSE_OF_THE_END;
    /**
     * Generic types are invariant in Java, so this assignment compiles only while the source field
     * is declared exactly as RegistryObject<Enchantment>. A narrower type argument there would
     * break every alias line.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_UNDYING        = ModCurseEnchantments.CURSE_OF_UNDYING;
    /**
     * ILLITERATE drops the CURSE_OF_ prefix used by its neighbours. The alias must match the field
     * name in ModCurseEnchantments exactly, whatever it is called.
     *
     * The name is kept exactly as ModCurseEnchantments declares it. Changing it here alone would
     * break the field reference.
     */
    public static final RegistryObject<Enchantment> ILLITERATE              = ModCurseEnchantments.ILLITERATE;
    /**
     * The curse aliases feed ALL and nothing else in this class. isSecretCombination compares
     * against none of them, and register touches them only through ModCurseEnchantments.register.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_DYSMORPHIA     = ModCurseEnchantments.CURSE_OF_DYSMORPHIA;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_TREES      = ModCurseEnchantments.CURSE_OF_THE_TREES;
    public static final RegistryObject<Enchantment> CURSE_OF_SNEEZING       = ModCurseEnchantments.CURSE_OF_SNEEZING;
    public static final RegistryObject<Enchantment> CURSE_OF_BUTTERFINGERS  = ModCurseEnchantments.CURSE_OF_BUTTERFINGERS;
    public static final RegistryObject<Enchantment> CURSE_OF_VERTIGO        = ModCurseEnchantments.CURSE_OF_VERTIGO;
    public static final RegistryObject<Enchantment> CURSE_OF_ALLERGIES      = ModCurseEnchantments.CURSE_OF_ALLERGIES;
    public static final RegistryObject<Enchantment> CURSE_OF_BAD_KNEES      = ModCurseEnchantments.CURSE_OF_BAD_KNEES;
    public static final RegistryObject<Enchantment> CURSE_OF_BEES           = ModCurseEnchantments.CURSE_OF_BEES;
    public static final RegistryObject<Enchantment> CURSE_OF_DISARRAY       = ModCurseEnchantments.CURSE_OF_DISARRAY;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_IDIOT      = ModCurseEnchantments.CURSE_OF_THE_IDIOT;
    public static final RegistryObject<Enchantment> CURSE_OF_FUMBLING       = ModCurseEnchantments.CURSE_OF_FUMBLING;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MITE       = ModCurseEnchantments.CURSE_OF_THE_MITE;
    public static final RegistryObject<Enchantment> CURSE_OF_SILVER         = ModCurseEnchantments.CURSE_OF_SILVER;
    public static final RegistryObject<Enchantment> CURSE_OF_INSOMNIA       = ModCurseEnchantments.CURSE_OF_INSOMNIA;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_HATED      = ModCurseEnchantments.CURSE_OF_THE_HATED;
    public static final RegistryObject<Enchantment> CURSE_OF_REJECTION      = ModCurseEnchantments.CURSE_OF_REJECTION;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_STINK      = ModCurseEnchantments.CURSE_OF_THE_STINK;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_CHICKEN    = ModCurseEnchantments.CURSE_OF_THE_CHICKEN;
    public static final RegistryObject<Enchantment> CURSE_OF_STICKY_FINGERS = ModCurseEnchantments.CURSE_OF_STICKY_FINGERS;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_DRUNKARD    = ModCurseEnchantments.CURSE_OF_THE_DRUNKARD;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_INVERTED     = ModCurseEnchantments.CURSE_OF_THE_INVERTED;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_DYSFUNCTIONAL = ModCurseEnchantments.CURSE_OF_THE_DYSFUNCTIONAL;
    public static final RegistryObject<Enchantment> CURSE_OF_MYOPIA           = ModCurseEnchantments.CURSE_OF_MYOPIA;
    public static final RegistryObject<Enchantment> CURSE_OF_FALSE_FOOTING    = ModCurseEnchantments.CURSE_OF_FALSE_FOOTING;
    public static final RegistryObject<Enchantment> CURSE_OF_REFUSAL          = ModCurseEnchantments.CURSE_OF_REFUSAL;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_BRINE        = ModCurseEnchantments.CURSE_OF_THE_BRINE;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_DAMNED       = ModCurseEnchantments.CURSE_OF_THE_DAMNED;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_ASTHMATIC    = ModCurseEnchantments.CURSE_OF_THE_ASTHMATIC;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_CRIPPLE      = ModCurseEnchantments.CURSE_OF_THE_CRIPPLE;
    public static final RegistryObject<Enchantment> CURSE_OF_INFLATION        = ModCurseEnchantments.CURSE_OF_INFLATION;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_PIGLINS      = ModCurseEnchantments.CURSE_OF_THE_PIGLINS;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_PEBBLE       = ModCurseEnchantments.CURSE_OF_THE_PEBBLE;
    public static final RegistryObject<Enchantment> CURSE_OF_MISPLACEMENT     = ModCurseEnchantments.CURSE_OF_MISPLACEMENT;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_LEFT_SHOE    = ModCurseEnchantments.CURSE_OF_THE_LEFT_SHOE;
    public static final RegistryObject<Enchantment> CURSE_OF_CLUMSINESS       = ModCurseEnchantments.CURSE_OF_CLUMSINESS;
    public static final RegistryObject<Enchantment> CURSE_OF_STAGE_FRIGHT     = ModCurseEnchantments.CURSE_OF_STAGE_FRIGHT;
    public static final RegistryObject<Enchantment> CURSE_OF_SEASICKNESS      = ModCurseEnchantments.CURSE_OF_SEASICKNESS;
    public static final RegistryObject<Enchantment> CURSE_OF_FARTING          = ModCurseEnchantments.CURSE_OF_FARTING;
    public static final RegistryObject<Enchantment> CURSE_OF_DREAD            = ModCurseEnchantments.CURSE_OF_DREAD;
    public static final RegistryObject<Enchantment> CURSE_OF_DARKNESS         = ModCurseEnchantments.CURSE_OF_DARKNESS;
    public static final RegistryObject<Enchantment> CURSE_OF_HALLUCINATION    = ModCurseEnchantments.CURSE_OF_HALLUCINATION;
    public static final RegistryObject<Enchantment> CURSE_OF_MISCLICK         = ModCurseEnchantments.CURSE_OF_MISCLICK;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MAD_COW      = ModCurseEnchantments.CURSE_OF_THE_MAD_COW;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_POSSESSED    = ModCurseEnchantments.CURSE_OF_THE_POSSESSED;
    public static final RegistryObject<Enchantment> CURSE_OF_MISFIRE          = ModCurseEnchantments.CURSE_OF_MISFIRE;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_SINKING      = ModCurseEnchantments.CURSE_OF_THE_SINKING;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_LIGHT        = ModCurseEnchantments.CURSE_OF_THE_LIGHT;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_NIGHT_SKY    = ModCurseEnchantments.CURSE_OF_THE_NIGHT_SKY;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_TRICKSTER    = ModCurseEnchantments.CURSE_OF_THE_TRICKSTER;
    public static final RegistryObject<Enchantment> CURSE_OF_POVERTY          = ModCurseEnchantments.CURSE_OF_POVERTY;
    /**
     * ALL does not list this handle, so code that walks ALL never meets it, and it stays reachable
     * only through this field. In this class it has no tie to LUCKY_FOOT, which is registered here
     * through ENCHANTMENTS under the path lucky_foot.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_THE_LUCKY_FOOT   = ModCurseEnchantments.CURSE_OF_THE_LUCKY_FOOT;
    /**
     * The digits may appear here only because they follow the CURSE_OF_ prefix; a Java identifier
     * cannot begin with a digit.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_303              = ModCurseEnchantments.CURSE_OF_303;
    /**
     * Last alias. In ALL it is the final curse, directly ahead of TRAINING_DUMMY.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_THE_NARRATOR     = ModCurseEnchantments.CURSE_OF_THE_NARRATOR;

    // -------------------------------------------------------------------------
    // Misc
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> LIVING_ATLAS =
            ENCHANTMENTS.register("living_atlas", LivingAtlasEnchantment::new);

    /**
     * Id enchantaporeum:lucky_foot. The method reference LuckyFootEnchantment::new is itself the
     * supplier, and nothing calls it until the registry event.
     */
    public static final RegistryObject<Enchantment> LUCKY_FOOT =
            ENCHANTMENTS.register("lucky_foot", LuckyFootEnchantment::new);

    // -------------------------------------------------------------------------
    // Armor Stand
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> TRAINING_DUMMY =
            armorStand("training_dummy", ArmorStandEnchantment.Kind.TRAINING_DUMMY);

    /**
     * Id enchantaporeum:poser. armorStand is declared near the end of the class, and that is
     * allowed: static methods, unlike static fields, may be called from initialisers that sit
     * above their declaration.
     */
    public static final RegistryObject<Enchantment> POSER =
            armorStand("poser", ArmorStandEnchantment.Kind.POSER);

    /**
     * The field and the path read armed_stand while the Kind constant is ARMED. Only the path
     * string feeds the registry id.
     */
    public static final RegistryObject<Enchantment> ARMED_STAND =
            armorStand("armed_stand", ArmorStandEnchantment.Kind.ARMED);

    // -------------------------------------------------------------------------
    // Misc
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> SHOCK_ABSORPTION =
            ENCHANTMENTS.register("shock_absorption", ShockAbsorptionEnchantment::new);

    /**
     * Id enchantaporeum:break_protection. It is registered with a no-argument constructor
     * reference, in the same way as SHOCK_ABSORPTION above.
     */
    public static final RegistryObject<Enchantment> BREAK_PROTECTION =
            ENCHANTMENTS.register("break_protection", BreakProtectionEnchantment::new);

    // -------------------------------------------------------------------------
    // Shield
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> DEAD_STOP =
            shield("dead_stop", ShieldEnchantment.Kind.DEAD_STOP);

    /**
     * Id enchantaporeum:backstop. Each shield call builds a separate ShieldEnchantment, so no two
     * handles in this block ever resolve to a shared instance, even though they share a class.
     */
    public static final RegistryObject<Enchantment> BACKSTOP =
            shield("backstop", ShieldEnchantment.Kind.BACKSTOP);

    /**
     * Id enchantaporeum:return_fire. Once the registry event has run, get() returns the
     * ShieldEnchantment built with Kind.RETURN_FIRE.
     */
    public static final RegistryObject<Enchantment> RETURN_FIRE =
            shield("return_fire", ShieldEnchantment.Kind.RETURN_FIRE);

    /**
     * Id enchantaporeum:catchplate, from a supplier that captures Kind.CATCHPLATE.
     */
    public static final RegistryObject<Enchantment> CATCHPLATE =
            shield("catchplate", ShieldEnchantment.Kind.CATCHPLATE);

    /**
     * Id enchantaporeum:hardpoint; the ShieldEnchantment holds Kind.HARDPOINT.
     */
    public static final RegistryObject<Enchantment> HARDPOINT =
            shield("hardpoint", ShieldEnchantment.Kind.HARDPOINT);

    /**
     * Id enchantaporeum:shieldrush. The path and the Kind constant match apart from case, as they
     * do throughout this block.
     */
    public static final RegistryObject<Enchantment> SHIELDRUSH =
            shield("shieldrush", ShieldEnchantment.Kind.SHIELDRUSH);

    /**
     * Id enchantaporeum:last_brace. The path keeps the underscore of the constant name, written in
     * lowercase.
     */
    public static final RegistryObject<Enchantment> LAST_BRACE =
            shield("last_brace", ShieldEnchantment.Kind.LAST_BRACE);

    /**
     * Id enchantaporeum:crossguard; the ShieldEnchantment holds Kind.CROSSGUARD.
     */
    public static final RegistryObject<Enchantment> CROSSGUARD =
            shield("crossguard", ShieldEnchantment.Kind.CROSSGUARD);

    /**
     * Id enchantaporeum:reprisal; the ShieldEnchantment holds Kind.REPRISAL.
     */
    public static final RegistryObject<Enchantment> REPRISAL =
            shield("reprisal", ShieldEnchantment.Kind.REPRISAL);

    /**
     * Id enchantaporeum:testudo; the ShieldEnchantment holds Kind.TESTUDO.
     */
    public static final RegistryObject<Enchantment> TESTUDO =
            shield("testudo", ShieldEnchantment.Kind.TESTUDO);

    /**
     * Id enchantaporeum:emperors_divide. A registry path may hold only lowercase letters, digits,
     * underscore, hyphen, dot and slash, so an apostrophe or an uppercase letter here would make
     * id creation fail.
     */
    public static final RegistryObject<Enchantment> EMPERORS_DIVIDE =
            shield("emperors_divide", ShieldEnchantment.Kind.EMPERORS_DIVIDE);

    /**
     * Id enchantaporeum:blast_wave; the ShieldEnchantment holds Kind.BLAST_WAVE.
     */
    public static final RegistryObject<Enchantment> BLAST_WAVE =
            shield("blast_wave", ShieldEnchantment.Kind.BLAST_WAVE);

    /**
     * Id enchantaporeum:chargeback; the ShieldEnchantment holds Kind.CHARGEBACK.
     */
    public static final RegistryObject<Enchantment> CHARGEBACK =
            shield("chargeback", ShieldEnchantment.Kind.CHARGEBACK);

    /**
     * Id enchantaporeum:magnetic_personality; the ShieldEnchantment holds
     * Kind.MAGNETIC_PERSONALITY.
     */
    public static final RegistryObject<Enchantment> MAGNETIC_PERSONALITY =
            shield("magnetic_personality", ShieldEnchantment.Kind.MAGNETIC_PERSONALITY);

    /**
     * Id enchantaporeum:mirror_finish; the ShieldEnchantment holds Kind.MIRROR_FINISH.
     */
    public static final RegistryObject<Enchantment> MIRROR_FINISH =
            shield("mirror_finish", ShieldEnchantment.Kind.MIRROR_FINISH);

    /**
     * Id enchantaporeum:pavise; the ShieldEnchantment holds Kind.PAVISE.
     */
    public static final RegistryObject<Enchantment> PAVISE =
            shield("pavise", ShieldEnchantment.Kind.PAVISE);

    /**
     * Id enchantaporeum:spellbreaker; the ShieldEnchantment holds Kind.SPELLBREAKER.
     */
    public static final RegistryObject<Enchantment> SPELLBREAKER =
            shield("spellbreaker", ShieldEnchantment.Kind.SPELLBREAKER);

    /**
     * Id enchantaporeum:fusebox; the ShieldEnchantment holds Kind.FUSEBOX.
     */
    public static final RegistryObject<Enchantment> FUSEBOX =
            shield("fusebox", ShieldEnchantment.Kind.FUSEBOX);

    /**
     * Id enchantaporeum:heat_shield; the ShieldEnchantment holds Kind.HEAT_SHIELD.
     */
    public static final RegistryObject<Enchantment> HEAT_SHIELD =
            shield("heat_shield", ShieldEnchantment.Kind.HEAT_SHIELD);

    /**
     * Id enchantaporeum:bellringer; the ShieldEnchantment holds Kind.BELLRINGER.
     */
    public static final RegistryObject<Enchantment> BELLRINGER =
            shield("bellringer", ShieldEnchantment.Kind.BELLRINGER);

    /**
     * Id enchantaporeum:pincushion; the ShieldEnchantment holds Kind.PINCUSHION.
     */
    public static final RegistryObject<Enchantment> PINCUSHION =
            shield("pincushion", ShieldEnchantment.Kind.PINCUSHION);

    /**
     * Id enchantaporeum:underdog; the ShieldEnchantment holds Kind.UNDERDOG.
     */
    public static final RegistryObject<Enchantment> UNDERDOG =
            shield("underdog", ShieldEnchantment.Kind.UNDERDOG);

    /**
     * Id enchantaporeum:unshaken; the ShieldEnchantment holds Kind.UNSHAKEN.
     */
    public static final RegistryObject<Enchantment> UNSHAKEN =
            shield("unshaken", ShieldEnchantment.Kind.UNSHAKEN);

    /**
     * Id enchantaporeum:drawbridge; the ShieldEnchantment holds Kind.DRAWBRIDGE.
     */
    public static final RegistryObject<Enchantment> DRAWBRIDGE =
            shield("drawbridge", ShieldEnchantment.Kind.DRAWBRIDGE);

    /**
     * Id enchantaporeum:final_notice; the ShieldEnchantment holds Kind.FINAL_NOTICE.
     */
    public static final RegistryObject<Enchantment> FINAL_NOTICE =
            shield("final_notice", ShieldEnchantment.Kind.FINAL_NOTICE);

    /**
     * Id enchantaporeum:rearguard; the ShieldEnchantment holds Kind.REARGUARD.
     */
    public static final RegistryObject<Enchantment> REARGUARD =
            shield("rearguard", ShieldEnchantment.Kind.REARGUARD);

    /**
     * Id enchantaporeum:iron_maiden; the ShieldEnchantment holds Kind.IRON_MAIDEN.
     */
    public static final RegistryObject<Enchantment> IRON_MAIDEN =
            shield("iron_maiden", ShieldEnchantment.Kind.IRON_MAIDEN);

    /**
     * Id enchantaporeum:wrath_shield; the ShieldEnchantment holds Kind.WRATH_SHIELD.
     */
    public static final RegistryObject<Enchantment> WRATH_SHIELD =
            shield("wrath_shield", ShieldEnchantment.Kind.WRATH_SHIELD);

    /**
     * Id enchantaporeum:blood_sacrifice; the ShieldEnchantment holds Kind.BLOOD_SACRIFICE.
     */
    public static final RegistryObject<Enchantment> BLOOD_SACRIFICE =
            shield("blood_sacrifice", ShieldEnchantment.Kind.BLOOD_SACRIFICE);

    /**
     * Id enchantaporeum:overgrowth; the ShieldEnchantment holds Kind.OVERGROWTH.
     */
    public static final RegistryObject<Enchantment> OVERGROWTH =
            shield("overgrowth", ShieldEnchantment.Kind.OVERGROWTH);

    /**
     * Id enchantaporeum:quasar; the ShieldEnchantment holds Kind.QUASAR.
     */
    public static final RegistryObject<Enchantment> QUASAR =
            shield("quasar", ShieldEnchantment.Kind.QUASAR);

    /**
     * Id enchantaporeum:flambae; the ShieldEnchantment holds Kind.FLAMBAE.
     */
    public static final RegistryObject<Enchantment> FLAMBAE =
            shield("flambae", ShieldEnchantment.Kind.FLAMBAE);

    /**
     * Id enchantaporeum:giant_door; the ShieldEnchantment holds Kind.GIANT_DOOR.
     */
    public static final RegistryObject<Enchantment> GIANT_DOOR =
            shield("giant_door", ShieldEnchantment.Kind.GIANT_DOOR);

    /**
     * Id enchantaporeum:bankshot, the last shield entry. ALL follows it with AGELESS, so this
     * block keeps its declared order there.
     */
    public static final RegistryObject<Enchantment> BANKSHOT =
            shield("bankshot", ShieldEnchantment.Kind.BANKSHOT);

    // -------------------------------------------------------------------------
    // Name Tag
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> AGELESS =
            nameTag("ageless", NameTagEnchantment.Kind.AGELESS);

    /**
     * Id enchantaporeum:indoor_voice. get() returns the NameTagEnchantment built with
     * Kind.INDOOR_VOICE.
     */
    public static final RegistryObject<Enchantment> INDOOR_VOICE =
            nameTag("indoor_voice", NameTagEnchantment.Kind.INDOOR_VOICE);

    /**
     * Id enchantaporeum:neon_sign; the NameTagEnchantment holds Kind.NEON_SIGN.
     */
    public static final RegistryObject<Enchantment> NEON_SIGN =
            nameTag("neon_sign", NameTagEnchantment.Kind.NEON_SIGN);

    /**
     * Id enchantaporeum:homebody; the NameTagEnchantment holds Kind.HOMEBODY.
     */
    public static final RegistryObject<Enchantment> HOMEBODY =
            nameTag("homebody", NameTagEnchantment.Kind.HOMEBODY);

    /**
     * Id enchantaporeum:ringleader; the NameTagEnchantment holds Kind.RINGLEADER.
     */
    public static final RegistryObject<Enchantment> RINGLEADER =
            nameTag("ringleader", NameTagEnchantment.Kind.RINGLEADER);

    /**
     * Id enchantaporeum:keepsake; the NameTagEnchantment holds Kind.KEEPSAKE.
     */
    public static final RegistryObject<Enchantment> KEEPSAKE =
            nameTag("keepsake", NameTagEnchantment.Kind.KEEPSAKE);

    /**
     * Id enchantaporeum:watchdog; the NameTagEnchantment holds Kind.WATCHDOG.
     */
    public static final RegistryObject<Enchantment> WATCHDOG =
            nameTag("watchdog", NameTagEnchantment.Kind.WATCHDOG);

    /**
     * Id enchantaporeum:troublemaker; the NameTagEnchantment holds Kind.TROUBLEMAKER.
     */
    public static final RegistryObject<Enchantment> TROUBLEMAKER =
            nameTag("troublemaker", NameTagEnchantment.Kind.TROUBLEMAKER);

    /**
     * Id enchantaporeum:best_behavior; the NameTagEnchantment holds Kind.BEST_BEHAVIOR.
     */
    public static final RegistryObject<Enchantment> BEST_BEHAVIOR =
            nameTag("best_behavior", NameTagEnchantment.Kind.BEST_BEHAVIOR);

    /**
     * Id enchantaporeum:celebrity; the NameTagEnchantment holds Kind.CELEBRITY.
     */
    public static final RegistryObject<Enchantment> CELEBRITY =
            nameTag("celebrity", NameTagEnchantment.Kind.CELEBRITY);

    /**
     * Id enchantaporeum:vital_signs; the NameTagEnchantment holds Kind.VITAL_SIGNS.
     */
    public static final RegistryObject<Enchantment> VITAL_SIGNS =
            nameTag("vital_signs", NameTagEnchantment.Kind.VITAL_SIGNS);

    /**
     * Id enchantaporeum:mood_ring; the NameTagEnchantment holds Kind.MOOD_RING.
     */
    public static final RegistryObject<Enchantment> MOOD_RING =
            nameTag("mood_ring", NameTagEnchantment.Kind.MOOD_RING);

    /**
     * Id enchantaporeum:breadcrumbs; the NameTagEnchantment holds Kind.BREADCRUMBS.
     */
    public static final RegistryObject<Enchantment> BREADCRUMBS =
            nameTag("breadcrumbs", NameTagEnchantment.Kind.BREADCRUMBS);

    /**
     * Id enchantaporeum:lifeline. SaddleEnchantment.Kind also has a LIFELINE constant, and because
     * the two enums are separate types both compile. The saddle entry still needs its own path,
     * saddle_lifeline, to stay unique in this register.
     */
    public static final RegistryObject<Enchantment> LIFELINE =
            nameTag("lifeline", NameTagEnchantment.Kind.LIFELINE);

    /**
     * Id enchantaporeum:low_profile; the NameTagEnchantment holds Kind.LOW_PROFILE.
     */
    public static final RegistryObject<Enchantment> LOW_PROFILE =
            nameTag("low_profile", NameTagEnchantment.Kind.LOW_PROFILE);

    /**
     * Id enchantaporeum:dramatic_exit; the NameTagEnchantment holds Kind.DRAMATIC_EXIT.
     */
    public static final RegistryObject<Enchantment> DRAMATIC_EXIT =
            nameTag("dramatic_exit", NameTagEnchantment.Kind.DRAMATIC_EXIT);

    /**
     * Id enchantaporeum:party_animal; the NameTagEnchantment holds Kind.PARTY_ANIMAL.
     */
    public static final RegistryObject<Enchantment> PARTY_ANIMAL =
            nameTag("party_animal", NameTagEnchantment.Kind.PARTY_ANIMAL);

    /**
     * Id enchantaporeum:loudmouth; the NameTagEnchantment holds Kind.LOUDMOUTH.
     */
    public static final RegistryObject<Enchantment> LOUDMOUTH =
            nameTag("loudmouth", NameTagEnchantment.Kind.LOUDMOUTH);

    /**
     * Id enchantaporeum:family_name; the NameTagEnchantment holds Kind.FAMILY_NAME.
     */
    public static final RegistryObject<Enchantment> FAMILY_NAME =
            nameTag("family_name", NameTagEnchantment.Kind.FAMILY_NAME);
    /**
     * Id enchantaporeum:babysitter; the NameTagEnchantment holds Kind.BABYSITTER.
     */
    public static final RegistryObject<Enchantment> BABYSITTER =
            nameTag("babysitter", NameTagEnchantment.Kind.BABYSITTER);
    /**
     * Id enchantaporeum:guardian. The later path guardian_slayer is a different string, so the two
     * ids never collide.
     */
    public static final RegistryObject<Enchantment> GUARDIAN =
            nameTag("guardian", NameTagEnchantment.Kind.GUARDIAN);
    /**
     * Id enchantaporeum:second_wind. The saddle entry built on SaddleEnchantment.Kind.SECOND_WIND
     * is registered as saddle_second_wind, which keeps both names unique within ENCHANTMENTS.
     */
    public static final RegistryObject<Enchantment> SECOND_WIND =
            nameTag("second_wind", NameTagEnchantment.Kind.SECOND_WIND);
    /**
     * Id enchantaporeum:escape_artist; the NameTagEnchantment holds Kind.ESCAPE_ARTIST.
     */
    public static final RegistryObject<Enchantment> ESCAPE_ARTIST =
            nameTag("escape_artist", NameTagEnchantment.Kind.ESCAPE_ARTIST);
    /**
     * Id enchantaporeum:showboat; the NameTagEnchantment holds Kind.SHOWBOAT.
     */
    public static final RegistryObject<Enchantment> SHOWBOAT =
            nameTag("showboat", NameTagEnchantment.Kind.SHOWBOAT);
    /**
     * Id enchantaporeum:pinata. The path is plain ASCII, as registry paths require.
     */
    public static final RegistryObject<Enchantment> PINATA =
            nameTag("pinata", NameTagEnchantment.Kind.PINATA);
    /**
     * Id enchantaporeum:doppelganger; the NameTagEnchantment holds Kind.DOPPELGANGER.
     */
    public static final RegistryObject<Enchantment> DOPPELGANGER =
            nameTag("doppelganger", NameTagEnchantment.Kind.DOPPELGANGER);
    /**
     * Id enchantaporeum:wanderlust; the NameTagEnchantment holds Kind.WANDERLUST.
     */
    public static final RegistryObject<Enchantment> WANDERLUST =
            nameTag("wanderlust", NameTagEnchantment.Kind.WANDERLUST);
    /**
     * Id enchantaporeum:bounty; the NameTagEnchantment holds Kind.BOUNTY.
     */
    public static final RegistryObject<Enchantment> BOUNTY =
            nameTag("bounty", NameTagEnchantment.Kind.BOUNTY);

    /**
     * Id enchantaporeum:final_boss; the NameTagEnchantment holds Kind.FINAL_BOSS.
     */
    public static final RegistryObject<Enchantment> FINAL_BOSS =
            nameTag("final_boss", NameTagEnchantment.Kind.FINAL_BOSS);
    /**
     * Id enchantaporeum:photogenic; the NameTagEnchantment holds Kind.PHOTOGENIC.
     */
    public static final RegistryObject<Enchantment> PHOTOGENIC =
            nameTag("photogenic", NameTagEnchantment.Kind.PHOTOGENIC);
    /**
     * Id enchantaporeum:headliner; the NameTagEnchantment holds Kind.HEADLINER.
     */
    public static final RegistryObject<Enchantment> HEADLINER =
            nameTag("headliner", NameTagEnchantment.Kind.HEADLINER);
    /**
     * Id enchantaporeum:statue; the NameTagEnchantment holds Kind.STATUE.
     */
    public static final RegistryObject<Enchantment> STATUE =
            nameTag("statue", NameTagEnchantment.Kind.STATUE);
    /**
     * Id enchantaporeum:stalker; the NameTagEnchantment holds Kind.STALKER.
     */
    public static final RegistryObject<Enchantment> STALKER =
            nameTag("stalker", NameTagEnchantment.Kind.STALKER);
    /**
     * Id enchantaporeum:productive; the NameTagEnchantment holds Kind.PRODUCTIVE.
     */
    public static final RegistryObject<Enchantment> PRODUCTIVE =
            nameTag("productive", NameTagEnchantment.Kind.PRODUCTIVE);
    /**
     * Id enchantaporeum:butchered; the NameTagEnchantment holds Kind.BUTCHERED.
     */
    public static final RegistryObject<Enchantment> BUTCHERED =
            nameTag("butchered", NameTagEnchantment.Kind.BUTCHERED);
    /**
     * Id enchantaporeum:teenie; the NameTagEnchantment holds Kind.TEENIE.
     */
    public static final RegistryObject<Enchantment> TEENIE =
            nameTag("teenie", NameTagEnchantment.Kind.TEENIE);
    /**
     * Id enchantaporeum:big_guy; the NameTagEnchantment holds Kind.BIG_GUY.
     */
    public static final RegistryObject<Enchantment> BIG_GUY =
            nameTag("big_guy", NameTagEnchantment.Kind.BIG_GUY);
    /**
     * Id enchantaporeum:brittle; the NameTagEnchantment holds Kind.BRITTLE.
     */
    public static final RegistryObject<Enchantment> BRITTLE =
            nameTag("brittle", NameTagEnchantment.Kind.BRITTLE);

    /**
     * Id enchantaporeum:tanky; the NameTagEnchantment holds Kind.TANKY.
     */
    public static final RegistryObject<Enchantment> TANKY =
            nameTag("tanky", NameTagEnchantment.Kind.TANKY);
    /**
     * Id enchantaporeum:big_boned; the NameTagEnchantment holds Kind.BIG_BONED.
     */
    public static final RegistryObject<Enchantment> BIG_BONED =
            nameTag("big_boned", NameTagEnchantment.Kind.BIG_BONED);
    /**
     * Id enchantaporeum:hydrophilic; the NameTagEnchantment holds Kind.HYDROPHILIC.
     */
    public static final RegistryObject<Enchantment> HYDROPHILIC =
            nameTag("hydrophilic", NameTagEnchantment.Kind.HYDROPHILIC);
    /**
     * Id enchantaporeum:obsidian_skinned; the NameTagEnchantment holds Kind.OBSIDIAN_SKINNED.
     */
    public static final RegistryObject<Enchantment> OBSIDIAN_SKINNED =
            nameTag("obsidian_skinned", NameTagEnchantment.Kind.OBSIDIAN_SKINNED);
    /**
     * Id enchantaporeum:aggro; the NameTagEnchantment holds Kind.AGGRO.
     */
    public static final RegistryObject<Enchantment> AGGRO =
            nameTag("aggro", NameTagEnchantment.Kind.AGGRO);
    /**
     * Id enchantaporeum:armored; the NameTagEnchantment holds Kind.ARMORED.
     */
    public static final RegistryObject<Enchantment> ARMORED =
            nameTag("armored", NameTagEnchantment.Kind.ARMORED);
    /**
     * Id enchantaporeum:sassy; the NameTagEnchantment holds Kind.SASSY.
     */
    public static final RegistryObject<Enchantment> SASSY =
            nameTag("sassy", NameTagEnchantment.Kind.SASSY);
    /**
     * Id enchantaporeum:genetics; the NameTagEnchantment holds Kind.GENETICS.
     */
    public static final RegistryObject<Enchantment> GENETICS =
            nameTag("genetics", NameTagEnchantment.Kind.GENETICS);
    /**
     * Id enchantaporeum:terrorist; the NameTagEnchantment holds Kind.TERRORIST.
     */
    public static final RegistryObject<Enchantment> TERRORIST =
            nameTag("terrorist", NameTagEnchantment.Kind.TERRORIST);
    /**
     * Id enchantaporeum:mimic; the NameTagEnchantment holds Kind.MIMIC.
     */
    public static final RegistryObject<Enchantment> MIMIC =
            nameTag("mimic", NameTagEnchantment.Kind.MIMIC);

    /**
     * Id enchantaporeum:mailman, the last name tag entry. ALL lists it directly before MINI_FIG,
     * matching the declaration order.
     */
    public static final RegistryObject<Enchantment> MAILMAN =
            nameTag("mailman", NameTagEnchantment.Kind.MAILMAN);
    /**
     * Registered directly with MiniFigEnchantment::new, between the name tag and item frame
     * groups; the id is enchantaporeum:mini_fig.
     */
    public static final RegistryObject<Enchantment> MINI_FIG =
            ENCHANTMENTS.register("mini_fig", MiniFigEnchantment::new);

    /**
     * Id enchantaporeum:frameless. The ItemFrameEnchantment is built with Kind.FRAMELESS when the
     * supplier runs.
     */
    public static final RegistryObject<Enchantment> FRAMELESS =
            itemFrame("frameless", ItemFrameEnchantment.Kind.FRAMELESS);
    /**
     * Id enchantaporeum:highlight; the ItemFrameEnchantment holds Kind.HIGHLIGHT.
     */
    public static final RegistryObject<Enchantment> HIGHLIGHT =
            itemFrame("highlight", ItemFrameEnchantment.Kind.HIGHLIGHT);
    /**
     * Id enchantaporeum:fastened, the third and last itemFrame entry.
     */
    public static final RegistryObject<Enchantment> FASTENED =
            itemFrame("fastened", ItemFrameEnchantment.Kind.FASTENED);

    /**
     * Id enchantaporeum:grapple_hook. crossbowTether wraps Kind.GRAPPLE_HOOK the same way the
     * other helpers wrap their kinds.
     */
    public static final RegistryObject<Enchantment> GRAPPLE_HOOK =
            crossbowTether("grapple_hook", CrossbowTetherEnchantment.Kind.GRAPPLE_HOOK);
    /**
     * Id enchantaporeum:pulley, the second and last crossbowTether entry.
     */
    public static final RegistryObject<Enchantment> PULLEY =
            crossbowTether("pulley", CrossbowTetherEnchantment.Kind.PULLEY);

    /**
     * Id enchantaporeum:reinforced. This opens the workstation group, and every entry here goes
     * through workstation with its own Kind.
     */
    public static final RegistryObject<Enchantment> REINFORCED =
            workstation("reinforced", WorkstationEnchantment.Kind.REINFORCED);
    /**
     * Id enchantaporeum:unbounded; the WorkstationEnchantment holds Kind.UNBOUNDED.
     */
    public static final RegistryObject<Enchantment> UNBOUNDED =
            workstation("unbounded", WorkstationEnchantment.Kind.UNBOUNDED);
    /**
     * Id enchantaporeum:frugality; the WorkstationEnchantment holds Kind.FRUGALITY.
     */
    public static final RegistryObject<Enchantment> FRUGALITY =
            workstation("frugality", WorkstationEnchantment.Kind.FRUGALITY);
    /**
     * Id enchantaporeum:blackwork; the WorkstationEnchantment holds Kind.BLACKWORK.
     */
    public static final RegistryObject<Enchantment> BLACKWORK =
            workstation("blackwork", WorkstationEnchantment.Kind.BLACKWORK);
    /**
     * Id enchantaporeum:potent_brewing; the WorkstationEnchantment holds Kind.POTENT_BREWING.
     */
    public static final RegistryObject<Enchantment> POTENT_BREWING =
            workstation("potent_brewing", WorkstationEnchantment.Kind.POTENT_BREWING);
    /**
     * Id enchantaporeum:accelerant; the WorkstationEnchantment holds Kind.ACCELERANT.
     */
    public static final RegistryObject<Enchantment> ACCELERANT =
            workstation("accelerant", WorkstationEnchantment.Kind.ACCELERANT);
    /**
     * Id enchantaporeum:conservation; the WorkstationEnchantment holds Kind.CONSERVATION.
     */
    public static final RegistryObject<Enchantment> CONSERVATION =
            workstation("conservation", WorkstationEnchantment.Kind.CONSERVATION);
    /**
     * Id enchantaporeum:volatile_infusion; the WorkstationEnchantment holds
     * Kind.VOLATILE_INFUSION.
     */
    public static final RegistryObject<Enchantment> VOLATILE_INFUSION =
            workstation("volatile_infusion", WorkstationEnchantment.Kind.VOLATILE_INFUSION);
    /**
     * Id enchantaporeum:scribing; the WorkstationEnchantment holds Kind.SCRIBING.
     */
    public static final RegistryObject<Enchantment> SCRIBING =
            workstation("scribing", WorkstationEnchantment.Kind.SCRIBING);
    /**
     * Id enchantaporeum:honed; the WorkstationEnchantment holds Kind.HONED.
     */
    public static final RegistryObject<Enchantment> HONED =
            workstation("honed", WorkstationEnchantment.Kind.HONED);

    /**
     * Id enchantaporeum:reclamation. MiningEnchantment.Kind has a RECLAMATION constant too, so the
     * mining entry is registered as mining_reclamation to keep the paths distinct.
     */
    public static final RegistryObject<Enchantment> RECLAMATION =
            workstation("reclamation", WorkstationEnchantment.Kind.RECLAMATION);
    /**
     * Id enchantaporeum:purification; the WorkstationEnchantment holds Kind.PURIFICATION.
     */
    public static final RegistryObject<Enchantment> PURIFICATION =
            workstation("purification", WorkstationEnchantment.Kind.PURIFICATION);

    /**
     * Id enchantaporeum:bellows; the WorkstationEnchantment holds Kind.BELLOWS.
     */
    public static final RegistryObject<Enchantment> BELLOWS =
            workstation("bellows", WorkstationEnchantment.Kind.BELLOWS);
    /**
     * Id enchantaporeum:abundance; the WorkstationEnchantment holds Kind.ABUNDANCE.
     */
    public static final RegistryObject<Enchantment> ABUNDANCE =
            workstation("abundance", WorkstationEnchantment.Kind.ABUNDANCE);
    /**
     * Id enchantaporeum:fuel_economy; the WorkstationEnchantment holds Kind.FUEL_ECONOMY.
     */
    public static final RegistryObject<Enchantment> FUEL_ECONOMY =
            workstation("fuel_economy", WorkstationEnchantment.Kind.FUEL_ECONOMY);
    /**
     * Id enchantaporeum:arcane_reach; the WorkstationEnchantment holds Kind.ARCANE_REACH.
     */
    public static final RegistryObject<Enchantment> ARCANE_REACH =
            workstation("arcane_reach", WorkstationEnchantment.Kind.ARCANE_REACH);
    /**
     * Id enchantaporeum:calibration; the WorkstationEnchantment holds Kind.CALIBRATION.
     */
    public static final RegistryObject<Enchantment> CALIBRATION =
            workstation("calibration", WorkstationEnchantment.Kind.CALIBRATION);
    /**
     * Id enchantaporeum:runic_echo; the WorkstationEnchantment holds Kind.RUNIC_ECHO.
     */
    public static final RegistryObject<Enchantment> RUNIC_ECHO =
            workstation("runic_echo", WorkstationEnchantment.Kind.RUNIC_ECHO);
    /**
     * Id enchantaporeum:gilded_apotheosis; the WorkstationEnchantment holds
     * Kind.GILDED_APOTHEOSIS.
     */
    public static final RegistryObject<Enchantment> GILDED_APOTHEOSIS =
            workstation("gilded_apotheosis", WorkstationEnchantment.Kind.GILDED_APOTHEOSIS);

    /**
     * Id enchantaporeum:waylight; the WorkstationEnchantment holds Kind.WAYLIGHT.
     */
    public static final RegistryObject<Enchantment> WAYLIGHT =
            workstation("waylight", WorkstationEnchantment.Kind.WAYLIGHT);
    /**
     * Id enchantaporeum:warding_flame; the WorkstationEnchantment holds Kind.WARDING_FLAME.
     */
    public static final RegistryObject<Enchantment> WARDING_FLAME =
            workstation("warding_flame", WorkstationEnchantment.Kind.WARDING_FLAME);
    /**
     * Id enchantaporeum:hearthlight; the WorkstationEnchantment holds Kind.HEARTHLIGHT.
     */
    public static final RegistryObject<Enchantment> HEARTHLIGHT =
            workstation("hearthlight", WorkstationEnchantment.Kind.HEARTHLIGHT);
    /**
     * Id enchantaporeum:watchfire; the WorkstationEnchantment holds Kind.WATCHFIRE.
     */
    public static final RegistryObject<Enchantment> WATCHFIRE =
            workstation("watchfire", WorkstationEnchantment.Kind.WATCHFIRE);

    /**
     * Id enchantaporeum:restless_cage; the WorkstationEnchantment holds Kind.RESTLESS_CAGE.
     */
    public static final RegistryObject<Enchantment> RESTLESS_CAGE =
            workstation("restless_cage", WorkstationEnchantment.Kind.RESTLESS_CAGE);
    /**
     * Id enchantaporeum:brood. The later path broodmark is a separate string, so the two do not
     * clash.
     */
    public static final RegistryObject<Enchantment> BROOD =
            workstation("brood", WorkstationEnchantment.Kind.BROOD);

    /**
     * Id enchantaporeum:farwatch; the WorkstationEnchantment holds Kind.FARWATCH.
     */
    public static final RegistryObject<Enchantment> FARWATCH =
            workstation("farwatch", WorkstationEnchantment.Kind.FARWATCH);
    /**
     * Id enchantaporeum:narrowcast; the WorkstationEnchantment holds Kind.NARROWCAST.
     */
    public static final RegistryObject<Enchantment> NARROWCAST =
            workstation("narrowcast", WorkstationEnchantment.Kind.NARROWCAST);

    /**
     * Id enchantaporeum:prosperity; the WorkstationEnchantment holds Kind.PROSPERITY.
     */
    public static final RegistryObject<Enchantment> PROSPERITY =
            workstation("prosperity", WorkstationEnchantment.Kind.PROSPERITY);

    /**
     * Id enchantaporeum:condensed; the WorkstationEnchantment holds Kind.CONDENSED.
     */
    public static final RegistryObject<Enchantment> CONDENSED =
            workstation("condensed", WorkstationEnchantment.Kind.CONDENSED);
    /**
     * Id enchantaporeum:unshaded. In ALL it is followed by SPAWNWRIGHT, a workstation entry
     * declared much further down among the mining fields.
     */
    public static final RegistryObject<Enchantment> UNSHADED =
            workstation("unshaded", WorkstationEnchantment.Kind.UNSHADED);

    /**
     * Id enchantaporeum:bottomless; the WorkstationEnchantment holds Kind.BOTTOMLESS.
     */
    public static final RegistryObject<Enchantment> BOTTOMLESS =
            workstation("bottomless", WorkstationEnchantment.Kind.BOTTOMLESS);
    /**
     * Id enchantaporeum:reservoir; the WorkstationEnchantment holds Kind.RESERVOIR.
     */
    public static final RegistryObject<Enchantment> RESERVOIR =
            workstation("reservoir", WorkstationEnchantment.Kind.RESERVOIR);
    /**
     * Id enchantaporeum:rainkeeper; the WorkstationEnchantment holds Kind.RAINKEEPER.
     */
    public static final RegistryObject<Enchantment> RAINKEEPER =
            workstation("rainkeeper", WorkstationEnchantment.Kind.RAINKEEPER);

    /**
     * Id enchantaporeum:maturation; the WorkstationEnchantment holds Kind.MATURATION.
     */
    public static final RegistryObject<Enchantment> MATURATION =
            workstation("maturation", WorkstationEnchantment.Kind.MATURATION);

    /**
     * Id enchantaporeum:cultured; the WorkstationEnchantment holds Kind.CULTURED.
     */
    public static final RegistryObject<Enchantment> CULTURED =
            workstation("cultured", WorkstationEnchantment.Kind.CULTURED);
    /**
     * Id enchantaporeum:marination; the WorkstationEnchantment holds Kind.MARINATION.
     */
    public static final RegistryObject<Enchantment> MARINATION =
            workstation("marination", WorkstationEnchantment.Kind.MARINATION);

    /**
     * Id enchantaporeum:arrowbath; the WorkstationEnchantment holds Kind.ARROWBATH.
     */
    public static final RegistryObject<Enchantment> ARROWBATH =
            workstation("arrowbath", WorkstationEnchantment.Kind.ARROWBATH);
    /**
     * Id enchantaporeum:clusterbomb; the WorkstationEnchantment holds Kind.CLUSTERBOMB.
     */
    public static final RegistryObject<Enchantment> CLUSTERBOMB =
            workstation("clusterbomb", WorkstationEnchantment.Kind.CLUSTERBOMB);

    /**
     * Id enchantaporeum:excavator. The mining path excavation differs by its ending, so the two
     * stay separate ids.
     */
    public static final RegistryObject<Enchantment> EXCAVATOR =
            workstation("excavator", WorkstationEnchantment.Kind.EXCAVATOR);
    /**
     * Id enchantaporeum:containment; the WorkstationEnchantment holds Kind.CONTAINMENT.
     */
    public static final RegistryObject<Enchantment> CONTAINMENT =
            workstation("containment", WorkstationEnchantment.Kind.CONTAINMENT);
    /**
     * Id enchantaporeum:flashpoint; the WorkstationEnchantment holds Kind.FLASHPOINT.
     */
    public static final RegistryObject<Enchantment> FLASHPOINT =
            workstation("flashpoint", WorkstationEnchantment.Kind.FLASHPOINT);
    /**
     * Id enchantaporeum:bloodhound; the WorkstationEnchantment holds Kind.BLOODHOUND.
     */
    public static final RegistryObject<Enchantment> BLOODHOUND =
            workstation("bloodhound", WorkstationEnchantment.Kind.BLOODHOUND);
    /**
     * Id enchantaporeum:false_alarm; the WorkstationEnchantment holds Kind.FALSE_ALARM.
     */
    public static final RegistryObject<Enchantment> FALSE_ALARM =
            workstation("false_alarm", WorkstationEnchantment.Kind.FALSE_ALARM);

    /**
     * Id enchantaporeum:mortar; the WorkstationEnchantment holds Kind.MORTAR.
     */
    public static final RegistryObject<Enchantment> MORTAR =
            workstation("mortar", WorkstationEnchantment.Kind.MORTAR);
    /**
     * Id enchantaporeum:dry_fuse; the WorkstationEnchantment holds Kind.DRY_FUSE.
     */
    public static final RegistryObject<Enchantment> DRY_FUSE =
            workstation("dry_fuse", WorkstationEnchantment.Kind.DRY_FUSE);
    /**
     * Id enchantaporeum:incendiary; the WorkstationEnchantment holds Kind.INCENDIARY.
     */
    public static final RegistryObject<Enchantment> INCENDIARY =
            workstation("incendiary", WorkstationEnchantment.Kind.INCENDIARY);
    /**
     * Id enchantaporeum:instantaneous; the WorkstationEnchantment holds Kind.INSTANTANEOUS.
     */
    public static final RegistryObject<Enchantment> INSTANTANEOUS =
            workstation("instantaneous", WorkstationEnchantment.Kind.INSTANTANEOUS);

    /**
     * Id enchantaporeum:backfill; the WorkstationEnchantment holds Kind.BACKFILL.
     */
    public static final RegistryObject<Enchantment> BACKFILL =
            workstation("backfill", WorkstationEnchantment.Kind.BACKFILL);
    /**
     * Id enchantaporeum:critical_mass. isSecretCombination compares against this handle third,
     * after RAILGUN and CODACLYSM, so a match here resolves three handles.
     */
    public static final RegistryObject<Enchantment> CRITICAL_MASS =
            workstation("critical_mass", WorkstationEnchantment.Kind.CRITICAL_MASS);
    /**
     * Id enchantaporeum:stoked; the WorkstationEnchantment holds Kind.STOKED.
     */
    public static final RegistryObject<Enchantment> STOKED =
            workstation("stoked", WorkstationEnchantment.Kind.STOKED);

    /**
     * Id enchantaporeum:homefire; the WorkstationEnchantment holds Kind.HOMEFIRE.
     */
    public static final RegistryObject<Enchantment> HOMEFIRE =
            workstation("homefire", WorkstationEnchantment.Kind.HOMEFIRE);
    /**
     * Id enchantaporeum:feastfire; the WorkstationEnchantment holds Kind.FEASTFIRE.
     */
    public static final RegistryObject<Enchantment> FEASTFIRE =
            workstation("feastfire", WorkstationEnchantment.Kind.FEASTFIRE);
    /**
     * Id enchantaporeum:witchsmoke; the WorkstationEnchantment holds Kind.WITCHSMOKE.
     */
    public static final RegistryObject<Enchantment> WITCHSMOKE =
            workstation("witchsmoke", WorkstationEnchantment.Kind.WITCHSMOKE);
    /**
     * Id enchantaporeum:signal_pyre; the WorkstationEnchantment holds Kind.SIGNAL_PYRE.
     */
    public static final RegistryObject<Enchantment> SIGNAL_PYRE =
            workstation("signal_pyre", WorkstationEnchantment.Kind.SIGNAL_PYRE);

    /**
     * Id enchantaporeum:singularity; the WorkstationEnchantment holds Kind.SINGULARITY.
     */
    public static final RegistryObject<Enchantment> SINGULARITY =
            workstation("singularity", WorkstationEnchantment.Kind.SINGULARITY);
    /**
     * Id enchantaporeum:vacuum; the WorkstationEnchantment holds Kind.VACUUM.
     */
    public static final RegistryObject<Enchantment> VACUUM =
            workstation("vacuum", WorkstationEnchantment.Kind.VACUUM);
    /**
     * Id enchantaporeum:filtration; the WorkstationEnchantment holds Kind.FILTRATION.
     */
    public static final RegistryObject<Enchantment> FILTRATION =
            workstation("filtration", WorkstationEnchantment.Kind.FILTRATION);
    /**
     * Id enchantaporeum:apiary; the WorkstationEnchantment holds Kind.APIARY.
     */
    public static final RegistryObject<Enchantment> APIARY =
            workstation("apiary", WorkstationEnchantment.Kind.APIARY);

    /**
     * Id enchantaporeum:encore; the WorkstationEnchantment holds Kind.ENCORE.
     */
    public static final RegistryObject<Enchantment> ENCORE =
            workstation("encore", WorkstationEnchantment.Kind.ENCORE);
    /**
     * Id enchantaporeum:battle_hymn; the WorkstationEnchantment holds Kind.BATTLE_HYMN.
     */
    public static final RegistryObject<Enchantment> BATTLE_HYMN =
            workstation("battle_hymn", WorkstationEnchantment.Kind.BATTLE_HYMN);
    /**
     * Id enchantaporeum:shuffle; the WorkstationEnchantment holds Kind.SHUFFLE.
     */
    public static final RegistryObject<Enchantment> SHUFFLE =
            workstation("shuffle", WorkstationEnchantment.Kind.SHUFFLE);
    /**
     * Id enchantaporeum:rich_yield; the WorkstationEnchantment holds Kind.RICH_YIELD.
     */
    public static final RegistryObject<Enchantment> RICH_YIELD =
            workstation("rich_yield", WorkstationEnchantment.Kind.RICH_YIELD);
    /**
     * Id enchantaporeum:scavenger; the WorkstationEnchantment holds Kind.SCAVENGER.
     */
    public static final RegistryObject<Enchantment> SCAVENGER =
            workstation("scavenger", WorkstationEnchantment.Kind.SCAVENGER);
    /**
     * Id enchantaporeum:mycologist; the WorkstationEnchantment holds Kind.MYCOLOGIST.
     */
    public static final RegistryObject<Enchantment> MYCOLOGIST =
            workstation("mycologist", WorkstationEnchantment.Kind.MYCOLOGIST);

    /**
     * Id enchantaporeum:verdant_pulse; the WorkstationEnchantment holds Kind.VERDANT_PULSE.
     */
    public static final RegistryObject<Enchantment> VERDANT_PULSE =
            workstation("verdant_pulse", WorkstationEnchantment.Kind.VERDANT_PULSE);

    /**
     * Id enchantaporeum:sprinkler; the WorkstationEnchantment holds Kind.SPRINKLER.
     */
    public static final RegistryObject<Enchantment> SPRINKLER =
            workstation("sprinkler", WorkstationEnchantment.Kind.SPRINKLER);

    /**
     * Id enchantaporeum:decomposition; the WorkstationEnchantment holds Kind.DECOMPOSITION.
     */
    public static final RegistryObject<Enchantment> DECOMPOSITION =
            workstation("decomposition", WorkstationEnchantment.Kind.DECOMPOSITION);
    /**
     * Id enchantaporeum:forbidden_index; the WorkstationEnchantment holds Kind.FORBIDDEN_INDEX.
     */
    public static final RegistryObject<Enchantment> FORBIDDEN_INDEX =
            workstation("forbidden_index", WorkstationEnchantment.Kind.FORBIDDEN_INDEX);

    /**
     * Id enchantaporeum:archivist; the WorkstationEnchantment holds Kind.ARCHIVIST.
     */
    public static final RegistryObject<Enchantment> ARCHIVIST =
            workstation("archivist", WorkstationEnchantment.Kind.ARCHIVIST);

    /**
     * Id enchantaporeum:scholars_chime; the WorkstationEnchantment holds Kind.SCHOLARS_CHIME.
     */
    public static final RegistryObject<Enchantment> SCHOLARS_CHIME =
            workstation("scholars_chime", WorkstationEnchantment.Kind.SCHOLARS_CHIME);

    /**
     * Id enchantaporeum:projection; the WorkstationEnchantment holds Kind.PROJECTION.
     */
    public static final RegistryObject<Enchantment> PROJECTION =
            workstation("projection", WorkstationEnchantment.Kind.PROJECTION);
    /**
     * Id enchantaporeum:dead_air, the last workstation entry in this stretch of the file.
     */
    public static final RegistryObject<Enchantment> DEAD_AIR =
            workstation("dead_air", WorkstationEnchantment.Kind.DEAD_AIR);

    /**
     * Id enchantaporeum:wakeglide. This is the first vehicle entry; the same helper is used again
     * below for the entries whose paths end in cart.
     */
    public static final RegistryObject<Enchantment> WAKEGLIDE =
            vehicle("wakeglide", VehicleEnchantment.Kind.WAKEGLIDE);
    /**
     * Id enchantaporeum:surewake; the VehicleEnchantment holds Kind.SUREWAKE.
     */
    public static final RegistryObject<Enchantment> SUREWAKE =
            vehicle("surewake", VehicleEnchantment.Kind.SUREWAKE);
    /**
     * Id enchantaporeum:ironkeel; the VehicleEnchantment holds Kind.IRONKEEL.
     */
    public static final RegistryObject<Enchantment> IRONKEEL =
            vehicle("ironkeel", VehicleEnchantment.Kind.IRONKEEL);
    /**
     * Id enchantaporeum:ramming_speed; the VehicleEnchantment holds Kind.RAMMING_SPEED.
     */
    public static final RegistryObject<Enchantment> RAMMING_SPEED =
            vehicle("ramming_speed", VehicleEnchantment.Kind.RAMMING_SPEED);

    /**
     * Id enchantaporeum:amphibious; the VehicleEnchantment holds Kind.AMPHIBIOUS.
     */
    public static final RegistryObject<Enchantment> AMPHIBIOUS =
            vehicle("amphibious", VehicleEnchantment.Kind.AMPHIBIOUS);
    /**
     * Id enchantaporeum:whitewater; the VehicleEnchantment holds Kind.WHITEWATER.
     */
    public static final RegistryObject<Enchantment> WHITEWATER =
            vehicle("whitewater", VehicleEnchantment.Kind.WHITEWATER);
    /**
     * Id enchantaporeum:lifeboat; the VehicleEnchantment holds Kind.LIFEBOAT.
     */
    public static final RegistryObject<Enchantment> LIFEBOAT =
            vehicle("lifeboat", VehicleEnchantment.Kind.LIFEBOAT);
    /**
     * Id enchantaporeum:broadside; the VehicleEnchantment holds Kind.BROADSIDE.
     */
    public static final RegistryObject<Enchantment> BROADSIDE =
            vehicle("broadside", VehicleEnchantment.Kind.BROADSIDE);
    /**
     * Id enchantaporeum:deep_lantern; the VehicleEnchantment holds Kind.DEEP_LANTERN.
     */
    public static final RegistryObject<Enchantment> DEEP_LANTERN =
            vehicle("deep_lantern", VehicleEnchantment.Kind.DEEP_LANTERN);
    /**
     * Id enchantaporeum:ferryman; the VehicleEnchantment holds Kind.FERRYMAN.
     */
    public static final RegistryObject<Enchantment> FERRYMAN =
            vehicle("ferryman", VehicleEnchantment.Kind.FERRYMAN);

    /**
     * Id enchantaporeum:netherwake; the VehicleEnchantment holds Kind.NETHERWAKE.
     */
    public static final RegistryObject<Enchantment> NETHERWAKE =
            vehicle("netherwake", VehicleEnchantment.Kind.NETHERWAKE);
    /**
     * Id enchantaporeum:icewake; the VehicleEnchantment holds Kind.ICEWAKE.
     */
    public static final RegistryObject<Enchantment> ICEWAKE =
            vehicle("icewake", VehicleEnchantment.Kind.ICEWAKE);
    /**
     * Id enchantaporeum:trawler; the VehicleEnchantment holds Kind.TRAWLER.
     */
    public static final RegistryObject<Enchantment> TRAWLER =
            vehicle("trawler", VehicleEnchantment.Kind.TRAWLER);
    /**
     * Id enchantaporeum:starwake; the VehicleEnchantment holds Kind.STARWAKE.
     */
    public static final RegistryObject<Enchantment> STARWAKE =
            vehicle("starwake", VehicleEnchantment.Kind.STARWAKE);
    /**
     * Id enchantaporeum:leviathan. isSecretCombination compares against this handle fourth, so a
     * LEVIATHAN match resolves RAILGUN, CODACLYSM, CRITICAL_MASS and this one.
     */
    public static final RegistryObject<Enchantment> LEVIATHAN =
            vehicle("leviathan", VehicleEnchantment.Kind.LEVIATHAN);

    /**
     * Id enchantaporeum:longcast. It sits above the fishing section heading, but the fishing
     * helper, not the heading, is what groups it with the entries below.
     */
    public static final RegistryObject<Enchantment> LONGCAST =
            fishing("longcast", FishingRodEnchantment.Kind.LONGCAST);

    // Fishing-Rod System

    public static final RegistryObject<Enchantment> CRATE_FISHING =
            fishing("crate_fishing", FishingRodEnchantment.Kind.CRATE_FISHING);


    /**
     * Id enchantaporeum:double_hook; the FishingRodEnchantment holds Kind.DOUBLE_HOOK.
     */
    public static final RegistryObject<Enchantment> DOUBLE_HOOK   = fishing("double_hook",   FishingRodEnchantment.Kind.DOUBLE_HOOK);


    /**
     * Id enchantaporeum:barbed; the FishingRodEnchantment holds Kind.BARBED.
     */
    public static final RegistryObject<Enchantment> BARBED        = fishing("barbed",        FishingRodEnchantment.Kind.BARBED);


    /**
     * Id enchantaporeum:schooling; the FishingRodEnchantment holds Kind.SCHOOLING.
     */
    public static final RegistryObject<Enchantment> SCHOOLING     = fishing("schooling",     FishingRodEnchantment.Kind.SCHOOLING);


    /**
     * Id enchantaporeum:deepcast; the FishingRodEnchantment holds Kind.DEEPCAST.
     */
    public static final RegistryObject<Enchantment> DEEPCAST      = fishing("deepcast",      FishingRodEnchantment.Kind.DEEPCAST);


    /**
     * Id enchantaporeum:anglers_eye; the FishingRodEnchantment holds Kind.ANGLERS_EYE.
     */
    public static final RegistryObject<Enchantment> ANGLERS_EYE   = fishing("anglers_eye",   FishingRodEnchantment.Kind.ANGLERS_EYE);


    /**
     * Id enchantaporeum:hookshot; the FishingRodEnchantment holds Kind.HOOKSHOT.
     */
    public static final RegistryObject<Enchantment> HOOKSHOT      = fishing("hookshot",      FishingRodEnchantment.Kind.HOOKSHOT);


    /**
     * Id enchantaporeum:gone_fishing; the FishingRodEnchantment holds Kind.GONE_FISHING.
     */
    public static final RegistryObject<Enchantment> GONE_FISHING  = fishing("gone_fishing",  FishingRodEnchantment.Kind.GONE_FISHING);


    /**
     * Id enchantaporeum:somethings_biting; the FishingRodEnchantment holds Kind.SOMETHINGS_BITING.
     */
    public static final RegistryObject<Enchantment> SOMETHINGS_BITING = fishing("somethings_biting", FishingRodEnchantment.Kind.SOMETHINGS_BITING);


    /**
     * Id enchantaporeum:a_bigger_fish. A path may start with a single letter followed by an
     * underscore; it is still a valid registry path.
     */
    public static final RegistryObject<Enchantment> A_BIGGER_FISH      = fishing("a_bigger_fish",      FishingRodEnchantment.Kind.A_BIGGER_FISH);


    /**
     * Id enchantaporeum:deadliest_catch; the FishingRodEnchantment holds Kind.DEADLIEST_CATCH.
     */
    public static final RegistryObject<Enchantment> DEADLIEST_CATCH    = fishing("deadliest_catch",    FishingRodEnchantment.Kind.DEADLIEST_CATCH);


    /**
     * Id enchantaporeum:old_boot; the FishingRodEnchantment holds Kind.OLD_BOOT.
     */
    public static final RegistryObject<Enchantment> OLD_BOOT           = fishing("old_boot",           FishingRodEnchantment.Kind.OLD_BOOT);


    /**
     * Id enchantaporeum:abyssal; the FishingRodEnchantment holds Kind.ABYSSAL.
     */
    public static final RegistryObject<Enchantment> ABYSSAL            = fishing("abyssal",            FishingRodEnchantment.Kind.ABYSSAL);


    /**
     * Id enchantaporeum:wrong_bait; the FishingRodEnchantment holds Kind.WRONG_BAIT.
     */
    public static final RegistryObject<Enchantment> WRONG_BAIT   = fishing("wrong_bait",   FishingRodEnchantment.Kind.WRONG_BAIT);


    /**
     * Id enchantaporeum:chummed; the FishingRodEnchantment holds Kind.CHUMMED.
     */
    public static final RegistryObject<Enchantment> CHUMMED      = fishing("chummed",       FishingRodEnchantment.Kind.CHUMMED);

    /**
     * Id enchantaporeum:hellbait; the FishingRodEnchantment holds Kind.HELLBAIT.
     */
    public static final RegistryObject<Enchantment> HELLBAIT     = fishing("hellbait",      FishingRodEnchantment.Kind.HELLBAIT);

    /**
     * Id enchantaporeum:frostbait. The later path frostbite is a different string, so the two do
     * not collide.
     */
    public static final RegistryObject<Enchantment> FROSTBAIT    = fishing("frostbait",     FishingRodEnchantment.Kind.FROSTBAIT);

    /**
     * Id enchantaporeum:voidbait; the FishingRodEnchantment holds Kind.VOIDBAIT.
     */
    public static final RegistryObject<Enchantment> VOIDBAIT     = fishing("voidbait",      FishingRodEnchantment.Kind.VOIDBAIT);

    /**
     * Id enchantaporeum:sureline; the FishingRodEnchantment holds Kind.SURELINE.
     */
    public static final RegistryObject<Enchantment> SURELINE     = fishing("sureline",      FishingRodEnchantment.Kind.SURELINE);

    /**
     * Id enchantaporeum:swift_reel; the FishingRodEnchantment holds Kind.SWIFT_REEL.
     */
    public static final RegistryObject<Enchantment> SWIFT_REEL   = fishing("swift_reel",    FishingRodEnchantment.Kind.SWIFT_REEL);

    /**
     * Id enchantaporeum:well_kept; the FishingRodEnchantment holds Kind.WELL_KEPT.
     */
    public static final RegistryObject<Enchantment> WELL_KEPT    = fishing("well_kept",     FishingRodEnchantment.Kind.WELL_KEPT);

    /**
     * Id enchantaporeum:experienced_angler; the FishingRodEnchantment holds
     * Kind.EXPERIENCED_ANGLER.
     */
    public static final RegistryObject<Enchantment> EXPERIENCED_ANGLER = fishing("experienced_angler", FishingRodEnchantment.Kind.EXPERIENCED_ANGLER);

    /**
     * Id enchantaporeum:patient_line; the FishingRodEnchantment holds Kind.PATIENT_LINE.
     */
    public static final RegistryObject<Enchantment> PATIENT_LINE = fishing("patient_line",   FishingRodEnchantment.Kind.PATIENT_LINE);

    /**
     * Id enchantaporeum:fresh_catch; the FishingRodEnchantment holds Kind.FRESH_CATCH.
     */
    public static final RegistryObject<Enchantment> FRESH_CATCH  = fishing("fresh_catch",    FishingRodEnchantment.Kind.FRESH_CATCH);

    /**
     * Id enchantaporeum:local_waters; the FishingRodEnchantment holds Kind.LOCAL_WATERS.
     */
    public static final RegistryObject<Enchantment> LOCAL_WATERS = fishing("local_waters",   FishingRodEnchantment.Kind.LOCAL_WATERS);

    /**
     * Id enchantaporeum:big_bobber; the FishingRodEnchantment holds Kind.BIG_BOBBER.
     */
    public static final RegistryObject<Enchantment> BIG_BOBBER    = fishing("big_bobber",    FishingRodEnchantment.Kind.BIG_BOBBER);

    /**
     * Id enchantaporeum:stormchaser; the FishingRodEnchantment holds Kind.STORMCHASER.
     */
    public static final RegistryObject<Enchantment> STORMCHASER   = fishing("stormchaser",   FishingRodEnchantment.Kind.STORMCHASER);

    /**
     * Id enchantaporeum:baited_hook; the FishingRodEnchantment holds Kind.BAITED_HOOK.
     */
    public static final RegistryObject<Enchantment> BAITED_HOOK          = fishing("baited_hook",          FishingRodEnchantment.Kind.BAITED_HOOK);

    /**
     * Id enchantaporeum:the_one_that_got_away. isSecretCombination checks this handle seventeenth
     * and last among its get() calls, so only an input that matches none of the earlier sixteen
     * gets this far.
     */
    public static final RegistryObject<Enchantment> THE_ONE_THAT_GOT_AWAY = fishing("the_one_that_got_away", FishingRodEnchantment.Kind.THE_ONE_THAT_GOT_AWAY);


    // Minecart System

    public static final RegistryObject<Enchantment> OVERCLOCK_CART  = vehicle("overclock_cart", VehicleEnchantment.Kind.OVERCLOCK);


    /**
     * The path is momentum_cart while the Kind constant is MOMENTUM. As with OVERCLOCK_CART above,
     * only the string sets the saved id.
     */
    public static final RegistryObject<Enchantment> MOMENTUM_CART   = vehicle("momentum_cart",  VehicleEnchantment.Kind.MOMENTUM);


    /**
     * Id enchantaporeum:deadrail; the VehicleEnchantment holds Kind.DEADRAIL.
     */
    public static final RegistryObject<Enchantment> DEADRAIL        = vehicle("deadrail",       VehicleEnchantment.Kind.DEADRAIL);


    /**
     * Id enchantaporeum:railguard. The earlier path railgun, belonging to a different field, is a
     * separate string.
     */
    public static final RegistryObject<Enchantment> RAILGUARD       = vehicle("railguard",      VehicleEnchantment.Kind.RAILGUARD);


    /**
     * Id enchantaporeum:cowcatcher; the VehicleEnchantment holds Kind.COWCATCHER.
     */
    public static final RegistryObject<Enchantment> COWCATCHER      = vehicle("cowcatcher",     VehicleEnchantment.Kind.COWCATCHER);


    /**
     * Id enchantaporeum:coupling; the VehicleEnchantment holds Kind.COUPLING.
     */
    public static final RegistryObject<Enchantment> COUPLING        = vehicle("coupling",       VehicleEnchantment.Kind.COUPLING);


    /**
     * Id enchantaporeum:conductor. The curse alias with a similar name is a ModCurseEnchantments
     * handle and is not registered through ENCHANTMENTS.
     */
    public static final RegistryObject<Enchantment> CONDUCTOR       = vehicle("conductor",      VehicleEnchantment.Kind.CONDUCTOR);


    /**
     * Id enchantaporeum:tunnel_vision; the VehicleEnchantment holds Kind.TUNNEL_VISION.
     */
    public static final RegistryObject<Enchantment> TUNNEL_VISION   = vehicle("tunnel_vision",  VehicleEnchantment.Kind.TUNNEL_VISION);


    /**
     * Id enchantaporeum:switchback; the VehicleEnchantment holds Kind.SWITCHBACK.
     */
    public static final RegistryObject<Enchantment> SWITCHBACK      = vehicle("switchback",     VehicleEnchantment.Kind.SWITCHBACK);


    /**
     * Id enchantaporeum:freight; the VehicleEnchantment holds Kind.FREIGHT.
     */
    public static final RegistryObject<Enchantment> FREIGHT         = vehicle("freight",        VehicleEnchantment.Kind.FREIGHT);


    /**
     * Id enchantaporeum:smokestack; the VehicleEnchantment holds Kind.SMOKESTACK.
     */
    public static final RegistryObject<Enchantment> SMOKESTACK      = vehicle("smokestack",     VehicleEnchantment.Kind.SMOKESTACK);


    /**
     * Id enchantaporeum:runaway; the VehicleEnchantment holds Kind.RUNAWAY.
     */
    public static final RegistryObject<Enchantment> RUNAWAY         = vehicle("runaway",        VehicleEnchantment.Kind.RUNAWAY);


    /**
     * Id enchantaporeum:ghost_line; the VehicleEnchantment holds Kind.GHOST_LINE.
     */
    public static final RegistryObject<Enchantment> GHOST_LINE      = vehicle("ghost_line",     VehicleEnchantment.Kind.GHOST_LINE);


    /**
     * Id enchantaporeum:live_rail; the VehicleEnchantment holds Kind.LIVE_RAIL.
     */
    public static final RegistryObject<Enchantment> LIVE_RAIL       = vehicle("live_rail",      VehicleEnchantment.Kind.LIVE_RAIL);


    /**
     * Id enchantaporeum:holdfast; the VehicleEnchantment holds Kind.HOLDFAST.
     */
    public static final RegistryObject<Enchantment> HOLDFAST        = vehicle("holdfast",       VehicleEnchantment.Kind.HOLDFAST);


    /**
     * Id enchantaporeum:iron_serpent. isSecretCombination compares against this handle fifth.
     */
    public static final RegistryObject<Enchantment> IRON_SERPENT    = vehicle("iron_serpent",   VehicleEnchantment.Kind.IRON_SERPENT);



    // Saddle System

    public static final RegistryObject<Enchantment> SUREFOOTED       = saddle("surefooted",        SaddleEnchantment.Kind.SUREFOOTED);

    /**
     * Id enchantaporeum:spurred; the SaddleEnchantment holds Kind.SPURRED.
     */
    public static final RegistryObject<Enchantment> SPURRED          = saddle("spurred",           SaddleEnchantment.Kind.SPURRED);

    /**
     * The path is saddle_second_wind while the Kind is SECOND_WIND. The prefix keeps the id apart
     * from the name tag entry second_wind, and without it the register would hold the same name
     * twice.
     */
    public static final RegistryObject<Enchantment> SADDLE_SECOND_WIND = saddle("saddle_second_wind", SaddleEnchantment.Kind.SECOND_WIND);

    /**
     * Id enchantaporeum:trailblazer; the SaddleEnchantment holds Kind.TRAILBLAZER.
     */
    public static final RegistryObject<Enchantment> TRAILBLAZER      = saddle("trailblazer",       SaddleEnchantment.Kind.TRAILBLAZER);

    /**
     * The path is saddle_lifeline for Kind.LIFELINE. The prefix separates it from the name tag
     * path lifeline in the same register.
     */
    public static final RegistryObject<Enchantment> SADDLE_LIFELINE  = saddle("saddle_lifeline",   SaddleEnchantment.Kind.LIFELINE);

    /**
     * Id enchantaporeum:trample; the SaddleEnchantment holds Kind.TRAMPLE.
     */
    public static final RegistryObject<Enchantment> TRAMPLE          = saddle("trample",           SaddleEnchantment.Kind.TRAMPLE);

    /**
     * Id enchantaporeum:cavalier; the SaddleEnchantment holds Kind.CAVALIER.
     */
    public static final RegistryObject<Enchantment> CAVALIER         = saddle("cavalier",          SaddleEnchantment.Kind.CAVALIER);

    /**
     * Id enchantaporeum:retaliation; the SaddleEnchantment holds Kind.RETALIATION.
     */
    public static final RegistryObject<Enchantment> RETALIATION      = saddle("retaliation",       SaddleEnchantment.Kind.RETALIATION);

    /**
     * Id enchantaporeum:saddlebags. This prefix is part of the name itself, not a guard against a
     * clash.
     */
    public static final RegistryObject<Enchantment> SADDLEBAGS       = saddle("saddlebags",        SaddleEnchantment.Kind.SADDLEBAGS);

    /**
     * Id enchantaporeum:pillion; the SaddleEnchantment holds Kind.PILLION.
     */
    public static final RegistryObject<Enchantment> PILLION          = saddle("pillion",           SaddleEnchantment.Kind.PILLION);

    /**
     * Id enchantaporeum:phantom_gallop; the SaddleEnchantment holds Kind.PHANTOM_GALLOP.
     */
    public static final RegistryObject<Enchantment> PHANTOM_GALLOP   = saddle("phantom_gallop",    SaddleEnchantment.Kind.PHANTOM_GALLOP);

    /**
     * Id enchantaporeum:warpath; the SaddleEnchantment holds Kind.WARPATH.
     */
    public static final RegistryObject<Enchantment> WARPATH          = saddle("warpath",           SaddleEnchantment.Kind.WARPATH);

    /**
     * Id enchantaporeum:waygate; the SaddleEnchantment holds Kind.WAYGATE.
     */
    public static final RegistryObject<Enchantment> WAYGATE          = saddle("waygate",           SaddleEnchantment.Kind.WAYGATE);

    /**
     * Id enchantaporeum:pale_rider; the SaddleEnchantment holds Kind.PALE_RIDER.
     */
    public static final RegistryObject<Enchantment> PALE_RIDER       = saddle("pale_rider",        SaddleEnchantment.Kind.PALE_RIDER);

    /**
     * Id enchantaporeum:desert_stride; the SaddleEnchantment holds Kind.DESERT_STRIDE.
     */
    public static final RegistryObject<Enchantment> DESERT_STRIDE    = saddle("desert_stride",     SaddleEnchantment.Kind.DESERT_STRIDE);

    /**
     * Id enchantaporeum:nether_stride; the SaddleEnchantment holds Kind.NETHER_STRIDE.
     */
    public static final RegistryObject<Enchantment> NETHER_STRIDE    = saddle("nether_stride",     SaddleEnchantment.Kind.NETHER_STRIDE);

    /**
     * Id enchantaporeum:golden_carrot; the SaddleEnchantment holds Kind.GOLDEN_CARROT.
     */
    public static final RegistryObject<Enchantment> GOLDEN_CARROT    = saddle("golden_carrot",     SaddleEnchantment.Kind.GOLDEN_CARROT);

    /**
     * Id enchantaporeum:when_pigs_fly; the SaddleEnchantment holds Kind.WHEN_PIGS_FLY.
     */
    public static final RegistryObject<Enchantment> WHEN_PIGS_FLY    = saddle("when_pigs_fly",     SaddleEnchantment.Kind.WHEN_PIGS_FLY);

    /**
     * Id enchantaporeum:behemoth, the last saddle entry. isSecretCombination compares against this
     * handle seventh.
     */
    public static final RegistryObject<Enchantment> BEHEMOTH         = saddle("behemoth",          SaddleEnchantment.Kind.BEHEMOTH);

    // Horse Armor

    public static final RegistryObject<Enchantment> BARDING        = horseArmor("barding", HorseArmorEnchantment.Kind.BARDING);

    /**
     * Id enchantaporeum:fleetplate; the HorseArmorEnchantment holds Kind.FLEETPLATE.
     */
    public static final RegistryObject<Enchantment> FLEETPLATE     = horseArmor("fleetplate", HorseArmorEnchantment.Kind.FLEETPLATE);

    /**
     * Id enchantaporeum:stableheart; the HorseArmorEnchantment holds Kind.STABLEHEART.
     */
    public static final RegistryObject<Enchantment> STABLEHEART    = horseArmor("stableheart", HorseArmorEnchantment.Kind.STABLEHEART);

    /**
     * Kind.DEFLECTION is registered here as horse_deflection, because the sword entry already uses
     * the path deflection. Each path must be unique within ENCHANTMENTS, while equal Kind names in
     * different enums never clash.
     */
    public static final RegistryObject<Enchantment> HORSE_DEFLECTION = horseArmor("horse_deflection", HorseArmorEnchantment.Kind.DEFLECTION);

    /**
     * Id enchantaporeum:rebuff; the HorseArmorEnchantment holds Kind.REBUFF.
     */
    public static final RegistryObject<Enchantment> REBUFF          = horseArmor("rebuff", HorseArmorEnchantment.Kind.REBUFF);

    /**
     * Id enchantaporeum:horsing_around; the HorseArmorEnchantment holds Kind.HORSING_AROUND.
     */
    public static final RegistryObject<Enchantment> HORSING_AROUND = horseArmor("horsing_around", HorseArmorEnchantment.Kind.HORSING_AROUND);

    /**
     * Id enchantaporeum:seismic_fart; the HorseArmorEnchantment holds Kind.SEISMIC_FART.
     */
    public static final RegistryObject<Enchantment> SEISMIC_FART     = horseArmor("seismic_fart",     HorseArmorEnchantment.Kind.SEISMIC_FART);

    /**
     * Id enchantaporeum:ghost_charge; the HorseArmorEnchantment holds Kind.GHOST_CHARGE.
     */
    public static final RegistryObject<Enchantment> GHOST_CHARGE     = horseArmor("ghost_charge",     HorseArmorEnchantment.Kind.GHOST_CHARGE);

    /**
     * Id enchantaporeum:escort; the HorseArmorEnchantment holds Kind.ESCORT.
     */
    public static final RegistryObject<Enchantment> ESCORT           = horseArmor("escort",           HorseArmorEnchantment.Kind.ESCORT);

    /**
     * Id enchantaporeum:spectral_guard; the HorseArmorEnchantment holds Kind.SPECTRAL_GUARD.
     */
    public static final RegistryObject<Enchantment> SPECTRAL_GUARD   = horseArmor("spectral_guard",   HorseArmorEnchantment.Kind.SPECTRAL_GUARD);

    /**
     * Id enchantaporeum:trojan; the HorseArmorEnchantment holds Kind.TROJAN.
     */
    public static final RegistryObject<Enchantment> TROJAN           = horseArmor("trojan",           HorseArmorEnchantment.Kind.TROJAN);

    /**
     * Id enchantaporeum:wild_hunt. isSecretCombination compares against this handle eighth.
     */
    public static final RegistryObject<Enchantment> WILD_HUNT   = horseArmor("wild_hunt",   HorseArmorEnchantment.Kind.WILD_HUNT);

    /**
     * Id enchantaporeum:pale_bastion. isSecretCombination compares against this handle ninth,
     * right after WILD_HUNT.
     */
    public static final RegistryObject<Enchantment> PALE_BASTION = horseArmor("pale_bastion", HorseArmorEnchantment.Kind.PALE_BASTION);

    /**
     * It is registered directly with its own class rather than through horseArmor, though it sits
     * at the end of that group. ALL lists it after PALE_BASTION.
     */
    public static final RegistryObject<Enchantment> WHEN_BOARS_SOAR = ENCHANTMENTS.register("when_boars_soar", WhenBoarsSoarEnchantment::new);


    // Riding Control

    public static final RegistryObject<Enchantment> FULL_THROTTLE    = ridingControl("full_throttle", RidingControlEnchantment.Kind.FULL_THROTTLE);
    /**
     * Id enchantaporeum:hairpin; the RidingControlEnchantment holds Kind.HAIRPIN.
     */
    public static final RegistryObject<Enchantment> HAIRPIN          = ridingControl("hairpin",       RidingControlEnchantment.Kind.HAIRPIN);
    /**
     * Id enchantaporeum:brakebit; the RidingControlEnchantment holds Kind.BRAKEBIT.
     */
    public static final RegistryObject<Enchantment> BRAKEBIT         = ridingControl("brakebit",      RidingControlEnchantment.Kind.BRAKEBIT);
    /**
     * Id enchantaporeum:caldera_climber, the fourth and last ridingControl entry.
     */
    public static final RegistryObject<Enchantment> CALDERA_CLIMBER  = ridingControl("caldera_climber", RidingControlEnchantment.Kind.CALDERA_CLIMBER);

    // === Elytra System ===
    public static final RegistryObject<Enchantment> TAILWIND         = elytra("tailwind",         ElytraEnchantment.Kind.TAILWIND);
    /**
     * Id enchantaporeum:aerodynamic; the ElytraEnchantment holds Kind.AERODYNAMIC.
     */
    public static final RegistryObject<Enchantment> AERODYNAMIC      = elytra("aerodynamic",       ElytraEnchantment.Kind.AERODYNAMIC);
    /**
     * Id enchantaporeum:airbrake; the ElytraEnchantment holds Kind.AIRBRAKE.
     */
    public static final RegistryObject<Enchantment> AIRBRAKE         = elytra("airbrake",          ElytraEnchantment.Kind.AIRBRAKE);
    /**
     * Id enchantaporeum:updraft; the ElytraEnchantment holds Kind.UPDRAFT.
     */
    public static final RegistryObject<Enchantment> UPDRAFT          = elytra("updraft",           ElytraEnchantment.Kind.UPDRAFT);
    /**
     * Id enchantaporeum:cushioned; the ElytraEnchantment holds Kind.CUSHIONED.
     */
    public static final RegistryObject<Enchantment> CUSHIONED        = elytra("cushioned",         ElytraEnchantment.Kind.CUSHIONED);
    /**
     * Id enchantaporeum:skimmer; the ElytraEnchantment holds Kind.SKIMMER.
     */
    public static final RegistryObject<Enchantment> SKIMMER          = elytra("skimmer",           ElytraEnchantment.Kind.SKIMMER);
    /**
     * Id enchantaporeum:afterburner; the ElytraEnchantment holds Kind.AFTERBURNER.
     */
    public static final RegistryObject<Enchantment> AFTERBURNER      = elytra("afterburner",       ElytraEnchantment.Kind.AFTERBURNER);
    /**
     * Id enchantaporeum:stormwing; the ElytraEnchantment holds Kind.STORMWING.
     */
    public static final RegistryObject<Enchantment> STORMWING        = elytra("stormwing",         ElytraEnchantment.Kind.STORMWING);
    /**
     * Id enchantaporeum:phantom_veil; the ElytraEnchantment holds Kind.PHANTOM_VEIL.
     */
    public static final RegistryObject<Enchantment> PHANTOM_VEIL     = elytra("phantom_veil",      ElytraEnchantment.Kind.PHANTOM_VEIL);
    /**
     * Id enchantaporeum:voidward; the ElytraEnchantment holds Kind.VOIDWARD.
     */
    public static final RegistryObject<Enchantment> VOIDWARD         = elytra("voidward",          ElytraEnchantment.Kind.VOIDWARD);
    /**
     * Id enchantaporeum:airbags; the ElytraEnchantment holds Kind.AIRBAGS.
     */
    public static final RegistryObject<Enchantment> AIRBAGS          = elytra("airbags",           ElytraEnchantment.Kind.AIRBAGS);
    /**
     * Id enchantaporeum:terminal_impact; the ElytraEnchantment holds Kind.TERMINAL_IMPACT.
     */
    public static final RegistryObject<Enchantment> TERMINAL_IMPACT  = elytra("terminal_impact",   ElytraEnchantment.Kind.TERMINAL_IMPACT);
    /**
     * Id enchantaporeum:wingbinding; the ElytraEnchantment holds Kind.WINGBINDING.
     */
    public static final RegistryObject<Enchantment> WINGBINDING      = elytra("wingbinding",       ElytraEnchantment.Kind.WINGBINDING);
    /**
     * Id enchantaporeum:dragonwake; the ElytraEnchantment holds Kind.DRAGONWAKE.
     */
    public static final RegistryObject<Enchantment> DRAGONWAKE       = elytra("dragonwake",        ElytraEnchantment.Kind.DRAGONWAKE);
    /**
     * Id enchantaporeum:redline, the last elytra entry. isSecretCombination compares against this
     * handle sixth.
     */
    public static final RegistryObject<Enchantment> REDLINE          = elytra("redline",           ElytraEnchantment.Kind.REDLINE);

    /**
     * Id enchantaporeum:swiftflight. It comes from its own class through a constructor reference,
     * not from the elytra helper, so it carries no ElytraEnchantment.Kind.
     */
    public static final RegistryObject<Enchantment> SWIFTFLIGHT = ENCHANTMENTS.register("swiftflight", SwiftflightEnchantment::new);
    /**
     * Id enchantaporeum:overload. The constructor reference is not invoked until the registry
     * event, so the class is not even constructed yet.
     */
    public static final RegistryObject<Enchantment> OVERLOAD    = ENCHANTMENTS.register("overload",    OverloadEnchantment::new);
    /**
     * Id enchantaporeum:quickdraw, built by QuickdrawEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> QUICKDRAW   = ENCHANTMENTS.register("quickdraw",   QuickdrawEnchantment::new);
    /**
     * Id enchantaporeum:splinter. The stick paths splinterlash and splint are different strings,
     * so these three ids stay distinct.
     */
    public static final RegistryObject<Enchantment> SPLINTER    = ENCHANTMENTS.register("splinter",    SplinterEnchantment::new);
    /**
     * Id enchantaporeum:seeking, built by SeekingEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> SEEKING     = ENCHANTMENTS.register("seeking",     SeekingEnchantment::new);
    /**
     * Id enchantaporeum:torchshot, built by TorchshotEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> TORCHSHOT   = ENCHANTMENTS.register("torchshot",   TorchshotEnchantment::new);
    /**
     * Id enchantaporeum:crackleshot, built by CrackleshotEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> CRACKLESHOT = ENCHANTMENTS.register("crackleshot", CrackleshotEnchantment::new);
    /**
     * Id enchantaporeum:recall. The axe path recollection is a different string.
     */
    public static final RegistryObject<Enchantment> RECALL      = ENCHANTMENTS.register("recall",      RecallEnchantment::new);
    /**
     * Id enchantaporeum:hydrodynamic, built by HydrodynamicEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> HYDRODYNAMIC = ENCHANTMENTS.register("hydrodynamic", HydrodynamicEnchantment::new);
    /**
     * Id enchantaporeum:volley, built by VolleyEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> VOLLEY      = ENCHANTMENTS.register("volley",      VolleyEnchantment::new);
    /**
     * Id enchantaporeum:frostbite, built by FrostbiteEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> FROSTBITE   = ENCHANTMENTS.register("frostbite",   FrostbiteEnchantment::new);
    /**
     * Id enchantaporeum:withering. The path withershot, used later, is a separate id.
     */
    public static final RegistryObject<Enchantment> WITHERING   = ENCHANTMENTS.register("withering",   WitheringEnchantment::new);
    /**
     * Id enchantaporeum:viper, built by ViperEnchantment::new during registration.
     */
    public static final RegistryObject<Enchantment> VIPER       = ENCHANTMENTS.register("viper",       ViperEnchantment::new);
    /**
     * Id enchantaporeum:gamblers_blight, built by GamblersBlightEnchantment::new during
     * registration.
     */
    public static final RegistryObject<Enchantment> GAMBLERS_BLIGHT = ENCHANTMENTS.register("gamblers_blight", GamblersBlightEnchantment::new);
    /**
     * Id enchantaporeum:growth, the last of this run of one-line direct registrations.
     */
    public static final RegistryObject<Enchantment> GROWTH      = ENCHANTMENTS.register("growth",      GrowthEnchantment::new);

    /**
     * Id enchantaporeum:apotasis. The lambda calling the no-argument constructor behaves the same
     * as ApotasisEnchantment::new would; either form defers construction to the registry event.
     */
    public static final RegistryObject<Enchantment> APOTASIS =
            ENCHANTMENTS.register("apotasis", () -> new ApotasisEnchantment());

    /**
     * Id enchantaporeum:anchor. No helper exists for AdvancedBowEnchantment, so each of its
     * entries spells out the lambda; the result is the same as a helper call, with Kind.ANCHOR
     * captured for later.
     */
    public static final RegistryObject<Enchantment> ANCHOR =
            ENCHANTMENTS.register("anchor", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.ANCHOR));
    /**
     * Id enchantaporeum:parting_shot; the AdvancedBowEnchantment holds Kind.PARTING_SHOT.
     */
    public static final RegistryObject<Enchantment> PARTING_SHOT =
            ENCHANTMENTS.register("parting_shot", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.PARTING_SHOT));
    /**
     * Id enchantaporeum:undertow; the AdvancedBowEnchantment holds Kind.UNDERTOW.
     */
    public static final RegistryObject<Enchantment> UNDERTOW =
            ENCHANTMENTS.register("undertow", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.UNDERTOW));
    /**
     * Id enchantaporeum:stasis; the AdvancedBowEnchantment holds Kind.STASIS.
     */
    public static final RegistryObject<Enchantment> STASIS =
            ENCHANTMENTS.register("stasis", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.STASIS));
    /**
     * Id enchantaporeum:downpour; the AdvancedBowEnchantment holds Kind.DOWNPOUR.
     */
    public static final RegistryObject<Enchantment> DOWNPOUR =
            ENCHANTMENTS.register("downpour", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.DOWNPOUR));

    /**
     * Id enchantaporeum:deadeye; the AdvancedBowEnchantment holds Kind.DEADEYE.
     */
    public static final RegistryObject<Enchantment> DEADEYE =
            ENCHANTMENTS.register("deadeye", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.DEADEYE));
    /**
     * Id enchantaporeum:backlash; the AdvancedBowEnchantment holds Kind.BACKLASH.
     */
    public static final RegistryObject<Enchantment> BACKLASH =
            ENCHANTMENTS.register("backlash", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.BACKLASH));
    /**
     * Id enchantaporeum:backshot. It differs from the shield path bankshot and the trident path
     * backcast, so all three ids are unique.
     */
    public static final RegistryObject<Enchantment> BACKSHOT =
            ENCHANTMENTS.register("backshot", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.BACKSHOT));
    /**
     * Id enchantaporeum:ricochet; the AdvancedBowEnchantment holds Kind.RICOCHET.
     */
    public static final RegistryObject<Enchantment> RICOCHET =
            ENCHANTMENTS.register("ricochet", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.RICOCHET));
    /**
     * Id enchantaporeum:fission; the AdvancedBowEnchantment holds Kind.FISSION.
     */
    public static final RegistryObject<Enchantment> FISSION =
            ENCHANTMENTS.register("fission", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.FISSION));
    /**
     * Id enchantaporeum:endburst, the last AdvancedBowEnchantment entry.
     */
    public static final RegistryObject<Enchantment> ENDBURST =
            ENCHANTMENTS.register("endburst", () -> new AdvancedBowEnchantment(AdvancedBowEnchantment.Kind.ENDBURST));

    /**
     * Id enchantaporeum:repulsion, built by a no-argument lambda when the registry event runs.
     */
    public static final RegistryObject<Enchantment> REPULSION =
            ENCHANTMENTS.register("repulsion", () -> new RepulsionEnchantment());
    /**
     * Id enchantaporeum:liquid_lung, built by a no-argument lambda when the registry event runs.
     */
    public static final RegistryObject<Enchantment> LIQUID_LUNG =
            ENCHANTMENTS.register("liquid_lung", () -> new LiquidLungEnchantment());
    /**
     * Id enchantaporeum:polymorph, built by a no-argument lambda when the registry event runs.
     */
    public static final RegistryObject<Enchantment> POLYMORPH =
            ENCHANTMENTS.register("polymorph", () -> new PolymorphEnchantment());
    /**
     * Id enchantaporeum:provocation, built by a no-argument lambda when the registry event runs.
     */
    public static final RegistryObject<Enchantment> PROVOCATION =
            ENCHANTMENTS.register("provocation", () -> new ProvocationEnchantment());

    /**
     * Id enchantaporeum:sonic_collapse. SculkBowEnchantment has no helper here either, so the
     * lambda capturing Kind.SONIC_COLLAPSE is written inline.
     */
    public static final RegistryObject<Enchantment> SONIC_COLLAPSE =
            ENCHANTMENTS.register("sonic_collapse", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SONIC_COLLAPSE));
    /**
     * Id enchantaporeum:death_echo; the SculkBowEnchantment holds Kind.DEATH_ECHO.
     */
    public static final RegistryObject<Enchantment> DEATH_ECHO =
            ENCHANTMENTS.register("death_echo", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.DEATH_ECHO));
    /**
     * Id enchantaporeum:sculkstep; the SculkBowEnchantment holds Kind.SCULKSTEP.
     */
    public static final RegistryObject<Enchantment> SCULKSTEP =
            ENCHANTMENTS.register("sculkstep", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SCULKSTEP));

    /**
     * Id enchantaporeum:soul_harvest; the SculkBowEnchantment holds Kind.SOUL_HARVEST.
     */
    public static final RegistryObject<Enchantment> SOUL_HARVEST =
            ENCHANTMENTS.register("soul_harvest", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SOUL_HARVEST));
    /**
     * Id enchantaporeum:resonance; the SculkBowEnchantment holds Kind.RESONANCE.
     */
    public static final RegistryObject<Enchantment> RESONANCE =
            ENCHANTMENTS.register("resonance", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.RESONANCE));
    /**
     * Id enchantaporeum:shriek; the SculkBowEnchantment holds Kind.SHRIEK.
     */
    public static final RegistryObject<Enchantment> SHRIEK =
            ENCHANTMENTS.register("shriek", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SHRIEK));
    /**
     * Id enchantaporeum:sonic_rupture, the last sculk bow entry. The axe path rupture is a
     * separate string.
     */
    public static final RegistryObject<Enchantment> SONIC_RUPTURE =
            ENCHANTMENTS.register("sonic_rupture", () -> new SculkBowEnchantment(SculkBowEnchantment.Kind.SONIC_RUPTURE));

    /**
     * Id enchantaporeum:phaser, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> PHASER =
            ENCHANTMENTS.register("phaser", () -> new PhaserEnchantment());
    /**
     * Id enchantaporeum:wardens_presence, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> WARDENS_PRESENCE =
            ENCHANTMENTS.register("wardens_presence", () -> new WardensPresenceEnchantment());
    /**
     * Id enchantaporeum:sniper. ALL places it after CONVERGENCE, not where it is declared; the
     * order of ALL does not follow the order of registration.
     */
    public static final RegistryObject<Enchantment> SNIPER =
            ENCHANTMENTS.register("sniper", () -> new SniperEnchantment());
    /**
     * Id enchantaporeum:railgun. isSecretCombination checks this handle first, so a RAILGUN match
     * returns after a single get(). ALL does not list this handle.
     */
    public static final RegistryObject<Enchantment> RAILGUN =
            ENCHANTMENTS.register("railgun", () -> new RailgunEnchantment());

    /**
     * Id enchantaporeum:clownfish, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> CLOWNFISH =
            ENCHANTMENTS.register("clownfish", () -> new ClownfishEnchantment());
    /**
     * Id enchantaporeum:archers_tempo, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> ARCHERS_TEMPO =
            ENCHANTMENTS.register("archers_tempo", () -> new ArchersTempoEnchantment());
    /**
     * Id enchantaporeum:mugging, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> MUGGING =
            ENCHANTMENTS.register("mugging", () -> new MuggingEnchantment());
    /**
     * Id enchantaporeum:gatling, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> GATLING =
            ENCHANTMENTS.register("gatling", () -> new GatlingEnchantment());
    /**
     * Id enchantaporeum:convergence, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> CONVERGENCE =
            ENCHANTMENTS.register("convergence", () -> new ConvergenceEnchantment());

    /**
     * The id comes from the string, not from the class, so it is enchantaporeum:codaclysm while
     * get() returns a FishpocalypseEnchantment. isSecretCombination checks it second, and ALL does
     * not list it.
     */
    public static final RegistryObject<Enchantment> CODACLYSM =
            ENCHANTMENTS.register("codaclysm", () -> new FishpocalypseEnchantment());
    /**
     * Id enchantaporeum:clucked_up. The ModCurseEnchantments alias with a similar name is a
     * separate handle from a separate class.
     */
    public static final RegistryObject<Enchantment> CLUCKED_UP =
            ENCHANTMENTS.register("clucked_up", () -> new CluckedUpEnchantment());
    /**
     * Id enchantaporeum:evokers_will, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> EVOKERS_WILL =
            ENCHANTMENTS.register("evokers_will", () -> new EvokersWillEnchantment());
    /**
     * Id enchantaporeum:vex_spray, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> VEX_SPRAY =
            ENCHANTMENTS.register("vex_spray", () -> new VexSprayEnchantment());

    /**
     * Id enchantaporeum:chorus_veil. DimensionalTreasureEnchantment entries use inline lambdas,
     * each capturing one Kind, here CHORUS_VEIL.
     */
    public static final RegistryObject<Enchantment> CHORUS_VEIL =
            ENCHANTMENTS.register("chorus_veil", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.CHORUS_VEIL));
    /**
     * Id enchantaporeum:broodmark; the DimensionalTreasureEnchantment holds Kind.BROODMARK.
     */
    public static final RegistryObject<Enchantment> BROODMARK =
            ENCHANTMENTS.register("broodmark", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.BROODMARK));
    /**
     * Id enchantaporeum:blazeblood; the DimensionalTreasureEnchantment holds Kind.BLAZEBLOOD.
     */
    public static final RegistryObject<Enchantment> BLAZEBLOOD =
            ENCHANTMENTS.register("blazeblood", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.BLAZEBLOOD));
    /**
     * Id enchantaporeum:withershot; the DimensionalTreasureEnchantment holds Kind.WITHERSHOT.
     */
    public static final RegistryObject<Enchantment> WITHERSHOT =
            ENCHANTMENTS.register("withershot", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.WITHERSHOT));
    /**
     * Id enchantaporeum:dragonfang; the DimensionalTreasureEnchantment holds Kind.DRAGONFANG.
     */
    public static final RegistryObject<Enchantment> DRAGONFANG =
            ENCHANTMENTS.register("dragonfang", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.DRAGONFANG));
    /**
     * Id enchantaporeum:ghastcall; the DimensionalTreasureEnchantment holds Kind.GHASTCALL.
     */
    public static final RegistryObject<Enchantment> GHASTCALL =
            ENCHANTMENTS.register("ghastcall", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.GHASTCALL));
    /**
     * Id enchantaporeum:cinderhew. The axe path cinderfell is a different string.
     */
    public static final RegistryObject<Enchantment> CINDERHEW =
            ENCHANTMENTS.register("cinderhew", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.CINDERHEW));
    /**
     * Id enchantaporeum:riftstep; the DimensionalTreasureEnchantment holds Kind.RIFTSTEP.
     */
    public static final RegistryObject<Enchantment> RIFTSTEP =
            ENCHANTMENTS.register("riftstep", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.RIFTSTEP));
    /**
     * Id enchantaporeum:voidfell; the DimensionalTreasureEnchantment holds Kind.VOIDFELL.
     */
    public static final RegistryObject<Enchantment> VOIDFELL =
            ENCHANTMENTS.register("voidfell", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.VOIDFELL));
    /**
     * Id enchantaporeum:voidtine, the last DimensionalTreasureEnchantment entry.
     */
    public static final RegistryObject<Enchantment> VOIDTINE =
            ENCHANTMENTS.register("voidtine", () -> new DimensionalTreasureEnchantment(DimensionalTreasureEnchantment.Kind.VOIDTINE));

    /**
     * Id enchantaporeum:transfix. TridentCombatEnchantment entries are inline lambdas, and are
     * separate from the tridentPartnership helper entries below.
     */
    public static final RegistryObject<Enchantment> TRANSFIX =
            ENCHANTMENTS.register("transfix", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.TRANSFIX));
    /**
     * Id enchantaporeum:backcast; the TridentCombatEnchantment holds Kind.BACKCAST.
     */
    public static final RegistryObject<Enchantment> BACKCAST =
            ENCHANTMENTS.register("backcast", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.BACKCAST));
    /**
     * Id enchantaporeum:trifurcation; the TridentCombatEnchantment holds Kind.TRIFURCATION.
     */
    public static final RegistryObject<Enchantment> TRIFURCATION =
            ENCHANTMENTS.register("trifurcation", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.TRIFURCATION));
    /**
     * Id enchantaporeum:ballast; the TridentCombatEnchantment holds Kind.BALLAST.
     */
    public static final RegistryObject<Enchantment> BALLAST =
            ENCHANTMENTS.register("ballast", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.BALLAST));
    /**
     * Id enchantaporeum:crushing_depths; the TridentCombatEnchantment holds Kind.CRUSHING_DEPTHS.
     */
    public static final RegistryObject<Enchantment> CRUSHING_DEPTHS =
            ENCHANTMENTS.register("crushing_depths", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.CRUSHING_DEPTHS));
    /**
     * Id enchantaporeum:return_stroke. The shield path return_fire differs after the underscore,
     * so the ids stay apart.
     */
    public static final RegistryObject<Enchantment> RETURN_STROKE =
            ENCHANTMENTS.register("return_stroke", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.RETURN_STROKE));
    /**
     * Id enchantaporeum:depth_charge; the TridentCombatEnchantment holds Kind.DEPTH_CHARGE.
     */
    public static final RegistryObject<Enchantment> DEPTH_CHARGE =
            ENCHANTMENTS.register("depth_charge", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.DEPTH_CHARGE));
    /**
     * Id enchantaporeum:skewer, the last TridentCombatEnchantment entry.
     */
    public static final RegistryObject<Enchantment> SKEWER =
            ENCHANTMENTS.register("skewer", () -> new TridentCombatEnchantment(TridentCombatEnchantment.Kind.SKEWER));

    /**
     * Id enchantaporeum:dragline. This is the first tridentPartnership entry.
     */
    public static final RegistryObject<Enchantment> DRAGLINE =
            tridentPartnership("dragline", TridentPartnershipEnchantment.Kind.DRAGLINE);
    /**
     * Id enchantaporeum:reentry; the TridentPartnershipEnchantment holds Kind.REENTRY.
     */
    public static final RegistryObject<Enchantment> REENTRY =
            tridentPartnership("reentry", TridentPartnershipEnchantment.Kind.REENTRY);
    /**
     * Id enchantaporeum:catch. Java keywords are lowercase, so the field CATCH is legal, and a
     * keyword means nothing inside the path string.
     */
    public static final RegistryObject<Enchantment> CATCH =
            tridentPartnership("catch", TridentPartnershipEnchantment.Kind.CATCH);
    /**
     * Id enchantaporeum:orbit; the TridentPartnershipEnchantment holds Kind.ORBIT.
     */
    public static final RegistryObject<Enchantment> ORBIT =
            tridentPartnership("orbit", TridentPartnershipEnchantment.Kind.ORBIT);

    /**
     * Id enchantaporeum:capacitor; the TridentPartnershipEnchantment holds Kind.CAPACITOR.
     */
    public static final RegistryObject<Enchantment> CAPACITOR =
            tridentPartnership("capacitor", TridentPartnershipEnchantment.Kind.CAPACITOR);
    /**
     * Id enchantaporeum:grounding; the TridentPartnershipEnchantment holds Kind.GROUNDING.
     */
    public static final RegistryObject<Enchantment> GROUNDING =
            tridentPartnership("grounding", TridentPartnershipEnchantment.Kind.GROUNDING);
    /**
     * Id enchantaporeum:stormfront; the TridentPartnershipEnchantment holds Kind.STORMFRONT.
     */
    public static final RegistryObject<Enchantment> STORMFRONT =
            tridentPartnership("stormfront", TridentPartnershipEnchantment.Kind.STORMFRONT);
    /**
     * Id enchantaporeum:arc; a three-letter path is as valid as any other.
     */
    public static final RegistryObject<Enchantment> ARC =
            tridentPartnership("arc", TridentPartnershipEnchantment.Kind.ARC);
    /**
     * Id enchantaporeum:aftershock; the TridentPartnershipEnchantment holds Kind.AFTERSHOCK.
     */
    public static final RegistryObject<Enchantment> AFTERSHOCK =
            tridentPartnership("aftershock", TridentPartnershipEnchantment.Kind.AFTERSHOCK);

    /**
     * Id enchantaporeum:wakebreaker; the TridentPartnershipEnchantment holds Kind.WAKEBREAKER.
     */
    public static final RegistryObject<Enchantment> WAKEBREAKER =
            tridentPartnership("wakebreaker", TridentPartnershipEnchantment.Kind.WAKEBREAKER);
    /**
     * Id enchantaporeum:slipstream; the TridentPartnershipEnchantment holds Kind.SLIPSTREAM.
     */
    public static final RegistryObject<Enchantment> SLIPSTREAM =
            tridentPartnership("slipstream", TridentPartnershipEnchantment.Kind.SLIPSTREAM);
    /**
     * Id enchantaporeum:battering_current; the TridentPartnershipEnchantment holds
     * Kind.BATTERING_CURRENT.
     */
    public static final RegistryObject<Enchantment> BATTERING_CURRENT =
            tridentPartnership("battering_current", TridentPartnershipEnchantment.Kind.BATTERING_CURRENT);
    /**
     * Id enchantaporeum:vortex_guard. The axe-throwing path vortex is a distinct, shorter string.
     */
    public static final RegistryObject<Enchantment> VORTEX_GUARD =
            tridentPartnership("vortex_guard", TridentPartnershipEnchantment.Kind.VORTEX_GUARD);
    /**
     * Id enchantaporeum:hydroplane; the TridentPartnershipEnchantment holds Kind.HYDROPLANE.
     */
    public static final RegistryObject<Enchantment> HYDROPLANE =
            tridentPartnership("hydroplane", TridentPartnershipEnchantment.Kind.HYDROPLANE);

    /**
     * Id enchantaporeum:predation; the TridentPartnershipEnchantment holds Kind.PREDATION.
     */
    public static final RegistryObject<Enchantment> PREDATION =
            tridentPartnership("predation", TridentPartnershipEnchantment.Kind.PREDATION);
    /**
     * Id enchantaporeum:open_wound; the TridentPartnershipEnchantment holds Kind.OPEN_WOUND.
     */
    public static final RegistryObject<Enchantment> OPEN_WOUND =
            tridentPartnership("open_wound", TridentPartnershipEnchantment.Kind.OPEN_WOUND);
    /**
     * Id enchantaporeum:breachpoint. The axe path breach is a distinct, shorter string.
     */
    public static final RegistryObject<Enchantment> BREACHPOINT =
            tridentPartnership("breachpoint", TridentPartnershipEnchantment.Kind.BREACHPOINT);
    /**
     * Id enchantaporeum:feeding_frenzy; the TridentPartnershipEnchantment holds
     * Kind.FEEDING_FRENZY.
     */
    public static final RegistryObject<Enchantment> FEEDING_FRENZY =
            tridentPartnership("feeding_frenzy", TridentPartnershipEnchantment.Kind.FEEDING_FRENZY);
    /**
     * Id enchantaporeum:salvage; the TridentPartnershipEnchantment holds Kind.SALVAGE.
     */
    public static final RegistryObject<Enchantment> SALVAGE =
            tridentPartnership("salvage", TridentPartnershipEnchantment.Kind.SALVAGE);

    /**
     * Id enchantaporeum:tempered_shaft; the TridentPartnershipEnchantment holds
     * Kind.TEMPERED_SHAFT.
     */
    public static final RegistryObject<Enchantment> TEMPERED_SHAFT =
            tridentPartnership("tempered_shaft", TridentPartnershipEnchantment.Kind.TEMPERED_SHAFT);
    /**
     * Id enchantaporeum:seismic_cast. The paths seismic_fart and seismic_sense elsewhere are
     * distinct strings.
     */
    public static final RegistryObject<Enchantment> SEISMIC_CAST =
            tridentPartnership("seismic_cast", TridentPartnershipEnchantment.Kind.SEISMIC_CAST);
    /**
     * Id enchantaporeum:waterspout, the last tridentPartnership entry.
     */
    public static final RegistryObject<Enchantment> WATERSPOUT =
            tridentPartnership("waterspout", TridentPartnershipEnchantment.Kind.WATERSPOUT);

    /**
     * Id enchantaporeum:bubbly, built by a no-argument lambda during registration.
     */
    public static final RegistryObject<Enchantment> BUBBLY =
            ENCHANTMENTS.register("bubbly", () -> new BubblyEnchantment());

    /**
     * Id enchantaporeum:monumental. This is the first of the oceanTemple entries.
     */
    public static final RegistryObject<Enchantment> MONUMENTAL =
            oceanTemple("monumental", OceanTempleEnchantment.Kind.MONUMENTAL);
    /**
     * Id enchantaporeum:beamlock; the OceanTempleEnchantment holds Kind.BEAMLOCK.
     */
    public static final RegistryObject<Enchantment> BEAMLOCK =
            oceanTemple("beamlock", OceanTempleEnchantment.Kind.BEAMLOCK);
    /**
     * Id enchantaporeum:elder_mark; the OceanTempleEnchantment holds Kind.ELDER_MARK.
     */
    public static final RegistryObject<Enchantment> ELDER_MARK =
            oceanTemple("elder_mark", OceanTempleEnchantment.Kind.ELDER_MARK);
    /**
     * Id enchantaporeum:spongebound; the OceanTempleEnchantment holds Kind.SPONGEBOUND.
     */
    public static final RegistryObject<Enchantment> SPONGEBOUND =
            oceanTemple("spongebound", OceanTempleEnchantment.Kind.SPONGEBOUND);
    /**
     * Id enchantaporeum:spongewake; the OceanTempleEnchantment holds Kind.SPONGEWAKE.
     */
    public static final RegistryObject<Enchantment> SPONGEWAKE =
            oceanTemple("spongewake", OceanTempleEnchantment.Kind.SPONGEWAKE);
    /**
     * Id enchantaporeum:puffer_spine; the OceanTempleEnchantment holds Kind.PUFFER_SPINE.
     */
    public static final RegistryObject<Enchantment> PUFFER_SPINE =
            oceanTemple("puffer_spine", OceanTempleEnchantment.Kind.PUFFER_SPINE);
    /**
     * Id enchantaporeum:reefbound; the OceanTempleEnchantment holds Kind.REEFBOUND.
     */
    public static final RegistryObject<Enchantment> REEFBOUND =
            oceanTemple("reefbound", OceanTempleEnchantment.Kind.REEFBOUND);
    /**
     * Id enchantaporeum:call_of_the_nautilus; the OceanTempleEnchantment holds
     * Kind.CALL_OF_THE_NAUTILUS.
     */
    public static final RegistryObject<Enchantment> CALL_OF_THE_NAUTILUS =
            oceanTemple("call_of_the_nautilus", OceanTempleEnchantment.Kind.CALL_OF_THE_NAUTILUS);
    /**
     * Id enchantaporeum:guardian_slayer. It does not collide with the name tag path guardian,
     * because registry ids compare whole strings, not prefixes.
     */
    public static final RegistryObject<Enchantment> GUARDIAN_SLAYER =
            oceanTemple("guardian_slayer", OceanTempleEnchantment.Kind.GUARDIAN_SLAYER);

    /**
     * Id enchantaporeum:permafrost. This is the first of the iceTrident entries.
     */
    public static final RegistryObject<Enchantment> PERMAFROST =
            iceTrident("permafrost", IceTridentEnchantment.Kind.PERMAFROST);

    /**
     * Id enchantaporeum:glacial_pin. The argument continues on the next line, which changes
     * nothing about the call.
     */
    public static final RegistryObject<Enchantment> GLACIAL_PIN = iceTrident("glacial_pin",
            IceTridentEnchantment.Kind.GLACIAL_PIN);
    /**
     * Id enchantaporeum:black_ice; the IceTridentEnchantment holds Kind.BLACK_ICE.
     */
    public static final RegistryObject<Enchantment> BLACK_ICE = iceTrident("black_ice",
            IceTridentEnchantment.Kind.BLACK_ICE);
    /**
     * Id enchantaporeum:icebreaker; the IceTridentEnchantment holds Kind.ICEBREAKER.
     */
    public static final RegistryObject<Enchantment> ICEBREAKER = iceTrident("icebreaker",
            IceTridentEnchantment.Kind.ICEBREAKER);
    /**
     * Id enchantaporeum:ice_fishing. It is separate from the fishing rod entries, because it goes
     * through iceTrident with its own Kind.
     */
    public static final RegistryObject<Enchantment> ICE_FISHING = iceTrident("ice_fishing",
            IceTridentEnchantment.Kind.ICE_FISHING);
    /**
     * Id enchantaporeum:whiteout, the last iceTrident entry.
     */
    public static final RegistryObject<Enchantment> WHITEOUT = iceTrident("whiteout",
            IceTridentEnchantment.Kind.WHITEOUT);
    /**
     * Id enchantaporeum:jagged, registered directly with JaggedEnchantment::new.
     */
    public static final RegistryObject<Enchantment> JAGGED = ENCHANTMENTS.register("jagged", JaggedEnchantment::new);

    /**
     * Id enchantaporeum:tomahawk. AxeThrowingEnchantment has no helper, so the lambda capturing
     * Kind.TOMAHAWK is written inline.
     */
    public static final RegistryObject<Enchantment> TOMAHAWK = ENCHANTMENTS.register("tomahawk",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.TOMAHAWK));
    /**
     * Id enchantaporeum:recollection; the AxeThrowingEnchantment holds Kind.RECOLLECTION.
     */
    public static final RegistryObject<Enchantment> RECOLLECTION = ENCHANTMENTS.register("recollection",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.RECOLLECTION));
    /**
     * Id enchantaporeum:spectral_hurl; the AxeThrowingEnchantment holds Kind.SPECTRAL_HURL.
     */
    public static final RegistryObject<Enchantment> SPECTRAL_HURL = ENCHANTMENTS.register("spectral_hurl",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.SPECTRAL_HURL));
    /**
     * Id enchantaporeum:embedded; the AxeThrowingEnchantment holds Kind.EMBEDDED.
     */
    public static final RegistryObject<Enchantment> EMBEDDED = ENCHANTMENTS.register("embedded",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.EMBEDDED));
    /**
     * Id enchantaporeum:vortex, the last AxeThrowingEnchantment entry.
     */
    public static final RegistryObject<Enchantment> VORTEX = ENCHANTMENTS.register("vortex",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.VORTEX));

    /**
     * Id enchantaporeum:rebound. KINETIC_REBOUND near the top uses the longer path
     * kinetic_rebound, so the two stay separate.
     */
    public static final RegistryObject<Enchantment> REBOUND = ENCHANTMENTS.register("rebound",
            ReboundEnchantment::new);

    // --- Axe ---
    public static final RegistryObject<Enchantment> LUMBERJACK = ENCHANTMENTS.register("lumberjack",
            () -> new AxeEnchantment(AxeEnchantment.Kind.LUMBERJACK));
    /**
     * Id enchantaporeum:decapitation. AxeEnchantment has no helper, so each axe entry writes its
     * own lambda capturing one Kind.
     */
    public static final RegistryObject<Enchantment> DECAPITATION = ENCHANTMENTS.register("decapitation",
            () -> new AxeEnchantment(AxeEnchantment.Kind.DECAPITATION));
    /**
     * Id enchantaporeum:cleave. The path embercleave is a separate id.
     */
    public static final RegistryObject<Enchantment> CLEAVE = ENCHANTMENTS.register("cleave",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CLEAVE));
    /**
     * Id enchantaporeum:sunder. The sword path eyesunder is a separate id.
     */
    public static final RegistryObject<Enchantment> SUNDER = ENCHANTMENTS.register("sunder",
            () -> new AxeEnchantment(AxeEnchantment.Kind.SUNDER));
    /**
     * Id enchantaporeum:boughs_bounty; the AxeEnchantment holds Kind.BOUGHS_BOUNTY.
     */
    public static final RegistryObject<Enchantment> BOUGHS_BOUNTY = ENCHANTMENTS.register("boughs_bounty",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BOUGHS_BOUNTY));
    /**
     * Id enchantaporeum:breach; the AxeEnchantment holds Kind.BREACH.
     */
    public static final RegistryObject<Enchantment> BREACH = ENCHANTMENTS.register("breach",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BREACH));
    /**
     * Id enchantaporeum:culling; the AxeEnchantment holds Kind.CULLING.
     */
    public static final RegistryObject<Enchantment> CULLING = ENCHANTMENTS.register("culling",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CULLING));
    /**
     * Id enchantaporeum:bloodrush; the AxeEnchantment holds Kind.BLOODRUSH.
     */
    public static final RegistryObject<Enchantment> BLOODRUSH = ENCHANTMENTS.register("bloodrush",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BLOODRUSH));
    /**
     * Id enchantaporeum:quartering; the AxeEnchantment holds Kind.QUARTERING.
     */
    public static final RegistryObject<Enchantment> QUARTERING = ENCHANTMENTS.register("quartering",
            () -> new AxeEnchantment(AxeEnchantment.Kind.QUARTERING));
    /**
     * Id enchantaporeum:backsplitter; the AxeEnchantment holds Kind.BACKSPLITTER.
     */
    public static final RegistryObject<Enchantment> BACKSPLITTER = ENCHANTMENTS.register("backsplitter",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BACKSPLITTER));
    /**
     * Id enchantaporeum:rend; the AxeEnchantment holds Kind.REND.
     */
    public static final RegistryObject<Enchantment> REND = ENCHANTMENTS.register("rend",
            () -> new AxeEnchantment(AxeEnchantment.Kind.REND));
    /**
     * Id enchantaporeum:topple; the AxeEnchantment holds Kind.TOPPLE.
     */
    public static final RegistryObject<Enchantment> TOPPLE = ENCHANTMENTS.register("topple",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TOPPLE));
    /**
     * Id enchantaporeum:overhead; the AxeEnchantment holds Kind.OVERHEAD.
     */
    public static final RegistryObject<Enchantment> OVERHEAD = ENCHANTMENTS.register("overhead",
            () -> new AxeEnchantment(AxeEnchantment.Kind.OVERHEAD));
    /**
     * Id enchantaporeum:grievous_wound. The trident path open_wound is a separate id.
     */
    public static final RegistryObject<Enchantment> GRIEVOUS_WOUND = ENCHANTMENTS.register("grievous_wound",
            () -> new AxeEnchantment(AxeEnchantment.Kind.GRIEVOUS_WOUND));
    /**
     * Id enchantaporeum:wedge; the AxeEnchantment holds Kind.WEDGE.
     */
    public static final RegistryObject<Enchantment> WEDGE = ENCHANTMENTS.register("wedge",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WEDGE));
    /**
     * Id enchantaporeum:embercleave; the AxeEnchantment holds Kind.EMBERCLEAVE.
     */
    public static final RegistryObject<Enchantment> EMBERCLEAVE = ENCHANTMENTS.register("embercleave",
            () -> new AxeEnchantment(AxeEnchantment.Kind.EMBERCLEAVE));
    /**
     * Id enchantaporeum:harvestmans_edge; the AxeEnchantment holds Kind.HARVESTMANS_EDGE.
     */
    public static final RegistryObject<Enchantment> HARVESTMANS_EDGE = ENCHANTMENTS.register("harvestmans_edge",
            () -> new AxeEnchantment(AxeEnchantment.Kind.HARVESTMANS_EDGE));
    /**
     * Id enchantaporeum:debarker; the AxeEnchantment holds Kind.DEBARKER.
     */
    public static final RegistryObject<Enchantment> DEBARKER = ENCHANTMENTS.register("debarker",
            () -> new AxeEnchantment(AxeEnchantment.Kind.DEBARKER));
    /**
     * Id enchantaporeum:whittling; the AxeEnchantment holds Kind.WHITTLING.
     */
    public static final RegistryObject<Enchantment> WHITTLING = ENCHANTMENTS.register("whittling",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WHITTLING));
    /**
     * Id enchantaporeum:cinderfell; the AxeEnchantment holds Kind.CINDERFELL.
     */
    public static final RegistryObject<Enchantment> CINDERFELL = ENCHANTMENTS.register("cinderfell",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CINDERFELL));
    /**
     * Id enchantaporeum:skillet; the AxeEnchantment holds Kind.SKILLET.
     */
    public static final RegistryObject<Enchantment> SKILLET = ENCHANTMENTS.register("skillet",
            () -> new AxeEnchantment(AxeEnchantment.Kind.SKILLET));
    /**
     * Id enchantaporeum:vindicators_rage; the AxeEnchantment holds Kind.VINDICATORS_RAGE.
     */
    public static final RegistryObject<Enchantment> VINDICATORS_RAGE = ENCHANTMENTS.register("vindicators_rage",
            () -> new AxeEnchantment(AxeEnchantment.Kind.VINDICATORS_RAGE));
    /**
     * Id enchantaporeum:tomb_raider; the AxeEnchantment holds Kind.TOMB_RAIDER.
     */
    public static final RegistryObject<Enchantment> TOMB_RAIDER = ENCHANTMENTS.register("tomb_raider",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TOMB_RAIDER));
    /**
     * Id enchantaporeum:piglins_due; the AxeEnchantment holds Kind.PIGLINS_DUE.
     */
    public static final RegistryObject<Enchantment> PIGLINS_DUE = ENCHANTMENTS.register("piglins_due",
            () -> new AxeEnchantment(AxeEnchantment.Kind.PIGLINS_DUE));
    /**
     * Id enchantaporeum:mooseborn. Unlike its neighbours, it is built by
     * MoosebornEnchantment::new, not by an AxeEnchantment lambda. isSecretCombination checks it
     * tenth, and ALL does not list it.
     */
    public static final RegistryObject<Enchantment> MOOSEBORN = ENCHANTMENTS.register("mooseborn",
            MoosebornEnchantment::new);
    /**
     * Id enchantaporeum:whirlwind; the AxeEnchantment holds Kind.WHIRLWIND.
     */
    public static final RegistryObject<Enchantment> WHIRLWIND = ENCHANTMENTS.register("whirlwind",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WHIRLWIND));

    /**
     * Id enchantaporeum:rupture; the AxeEnchantment holds Kind.RUPTURE.
     */
    public static final RegistryObject<Enchantment> RUPTURE = ENCHANTMENTS.register("rupture",
            () -> new AxeEnchantment(AxeEnchantment.Kind.RUPTURE));

    /**
     * Id enchantaporeum:waxwright; the AxeEnchantment holds Kind.WAXWRIGHT.
     */
    public static final RegistryObject<Enchantment> WAXWRIGHT = ENCHANTMENTS.register("waxwright",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WAXWRIGHT));

    /**
     * Id enchantaporeum:hivekeeper; the AxeEnchantment holds Kind.HIVEKEEPER.
     */
    public static final RegistryObject<Enchantment> HIVEKEEPER = ENCHANTMENTS.register("hivekeeper",
            () -> new AxeEnchantment(AxeEnchantment.Kind.HIVEKEEPER));
    /**
     * Id enchantaporeum:tanglecleaver; the AxeEnchantment holds Kind.TANGLECLEAVER.
     */
    public static final RegistryObject<Enchantment> TANGLECLEAVER = ENCHANTMENTS.register("tanglecleaver",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TANGLECLEAVER));
    /**
     * Id enchantaporeum:reforester; the AxeEnchantment holds Kind.REFORESTER.
     */
    public static final RegistryObject<Enchantment> REFORESTER = ENCHANTMENTS.register("reforester",
            () -> new AxeEnchantment(AxeEnchantment.Kind.REFORESTER));
    /**
     * Id enchantaporeum:concussive_blow; the AxeEnchantment holds Kind.CONCUSSIVE_BLOW.
     */
    public static final RegistryObject<Enchantment> CONCUSSIVE_BLOW = ENCHANTMENTS.register("concussive_blow",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CONCUSSIVE_BLOW));
    /**
     * Id enchantaporeum:woodchuck, the last axe entry. ALL follows it with RIPOSTE.
     */
    public static final RegistryObject<Enchantment> WOODCHUCK = ENCHANTMENTS.register("woodchuck",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WOODCHUCK));

    // --- Sword ---

    public static final RegistryObject<Enchantment> RIPOSTE = sword("riposte",
            SwordEnchantment.Kind.RIPOSTE);
    /**
     * Id enchantaporeum:hemorrhage; the SwordEnchantment holds Kind.HEMORRHAGE.
     */
    public static final RegistryObject<Enchantment> HEMORRHAGE = sword("hemorrhage",
            SwordEnchantment.Kind.HEMORRHAGE);
    /**
     * Id enchantaporeum:flurry; the SwordEnchantment holds Kind.FLURRY.
     */
    public static final RegistryObject<Enchantment> FLURRY = sword("flurry",
            SwordEnchantment.Kind.FLURRY);
    /**
     * Id enchantaporeum:duelist; the SwordEnchantment holds Kind.DUELIST.
     */
    public static final RegistryObject<Enchantment> DUELIST = sword("duelist",
            SwordEnchantment.Kind.DUELIST);
    /**
     * Id enchantaporeum:crosscut. The shield path crossguard is a separate id.
     */
    public static final RegistryObject<Enchantment> CROSSCUT = sword("crosscut",
            SwordEnchantment.Kind.CROSSCUT);
    /**
     * Id enchantaporeum:deflection. The horse armor entry built on its own DEFLECTION kind is
     * registered as horse_deflection, so this plain path stays unique.
     */
    public static final RegistryObject<Enchantment> DEFLECTION = sword("deflection",
            SwordEnchantment.Kind.DEFLECTION);
    /**
     * Id enchantaporeum:pommel_strike; the SwordEnchantment holds Kind.POMMEL_STRIKE.
     */
    public static final RegistryObject<Enchantment> POMMEL_STRIKE = sword("pommel_strike",
            SwordEnchantment.Kind.POMMEL_STRIKE);
    /**
     * Id enchantaporeum:bladebound; the SwordEnchantment holds Kind.BLADEBOUND.
     */
    public static final RegistryObject<Enchantment> BLADEBOUND = sword("bladebound",
            SwordEnchantment.Kind.BLADEBOUND);
    /**
     * Id enchantaporeum:disarming_edge; the SwordEnchantment holds Kind.DISARMING_EDGE.
     */
    public static final RegistryObject<Enchantment> DISARMING_EDGE = sword("disarming_edge",
            SwordEnchantment.Kind.DISARMING_EDGE);
    /**
     * Id enchantaporeum:afterimage; the SwordEnchantment holds Kind.AFTERIMAGE.
     */
    public static final RegistryObject<Enchantment> AFTERIMAGE = sword("afterimage",
            SwordEnchantment.Kind.AFTERIMAGE);
    /**
     * Id enchantaporeum:mirage; the SwordEnchantment holds Kind.MIRAGE.
     */
    public static final RegistryObject<Enchantment> MIRAGE = sword("mirage",
            SwordEnchantment.Kind.MIRAGE);
    /**
     * Id enchantaporeum:razor_waltz; the SwordEnchantment holds Kind.RAZOR_WALTZ.
     */
    public static final RegistryObject<Enchantment> RAZOR_WALTZ = sword("razor_waltz",
            SwordEnchantment.Kind.RAZOR_WALTZ);
    /**
     * Id enchantaporeum:phantasmal_retinue; the SwordEnchantment holds Kind.PHANTASMAL_RETINUE.
     */
    public static final RegistryObject<Enchantment> PHANTASMAL_RETINUE = sword("phantasmal_retinue",
            SwordEnchantment.Kind.PHANTASMAL_RETINUE);
    /**
     * Id enchantaporeum:windscar; the SwordEnchantment holds Kind.WINDSCAR.
     */
    public static final RegistryObject<Enchantment> WINDSCAR = sword("windscar",
            SwordEnchantment.Kind.WINDSCAR);
    /**
     * Id enchantaporeum:counterstep; the SwordEnchantment holds Kind.COUNTERSTEP.
     */
    public static final RegistryObject<Enchantment> COUNTERSTEP = sword("counterstep",
            SwordEnchantment.Kind.COUNTERSTEP);
    /**
     * Id enchantaporeum:earthsplitter. The mining path worldsplitter is a separate id.
     */
    public static final RegistryObject<Enchantment> EARTHSPLITTER = sword("earthsplitter",
            SwordEnchantment.Kind.EARTHSPLITTER);
    /**
     * Id enchantaporeum:black_meteor; the SwordEnchantment holds Kind.BLACK_METEOR.
     */
    public static final RegistryObject<Enchantment> BLACK_METEOR = sword("black_meteor",
            SwordEnchantment.Kind.BLACK_METEOR);
    /**
     * Id enchantaporeum:judgement; the SwordEnchantment holds Kind.JUDGEMENT.
     */
    public static final RegistryObject<Enchantment> JUDGEMENT = sword("judgement",
            SwordEnchantment.Kind.JUDGEMENT);
    /**
     * Id enchantaporeum:surrounded; the SwordEnchantment holds Kind.SURROUNDED.
     */
    public static final RegistryObject<Enchantment> SURROUNDED = sword("surrounded",
            SwordEnchantment.Kind.SURROUNDED);
    /**
     * Id enchantaporeum:scarlet_iai. isSecretCombination checks this handle eleventh, and only the
     * instance the registry built for this path matches there.
     */
    public static final RegistryObject<Enchantment> SCARLET_IAI = sword("scarlet_iai",
            SwordEnchantment.Kind.SCARLET_IAI);

    /**
     * The field is SWORD_FISH and the Kind is SWORD_FISH, but the path has no underscore, so the
     * saved id is enchantaporeum:swordfish.
     */
    public static final RegistryObject<Enchantment> SWORD_FISH = sword("swordfish",
            SwordEnchantment.Kind.SWORD_FISH);
    /**
     * Id enchantaporeum:apothic_blade; the SwordEnchantment holds Kind.APOTHIC_BLADE.
     */
    public static final RegistryObject<Enchantment> APOTHIC_BLADE = sword("apothic_blade",
            SwordEnchantment.Kind.APOTHIC_BLADE);

    /**
     * Id enchantaporeum:witherwrought; the SwordEnchantment holds Kind.WITHERWROUGHT.
     */
    public static final RegistryObject<Enchantment> WITHERWROUGHT = sword("witherwrought",
            SwordEnchantment.Kind.WITHERWROUGHT);
    /**
     * Id enchantaporeum:bastions_claim; the SwordEnchantment holds Kind.BASTIONS_CLAIM.
     */
    public static final RegistryObject<Enchantment> BASTIONS_CLAIM = sword("bastions_claim",
            SwordEnchantment.Kind.BASTIONS_CLAIM);
    /**
     * Id enchantaporeum:blacksmiths_pride; the SwordEnchantment holds Kind.BLACKSMITHS_PRIDE.
     */
    public static final RegistryObject<Enchantment> BLACKSMITHS_PRIDE = sword("blacksmiths_pride",
            SwordEnchantment.Kind.BLACKSMITHS_PRIDE);
    /**
     * Id enchantaporeum:hushed_steel; the SwordEnchantment holds Kind.HUSHED_STEEL.
     */
    public static final RegistryObject<Enchantment> HUSHED_STEEL = sword("hushed_steel",
            SwordEnchantment.Kind.HUSHED_STEEL);
    /**
     * Id enchantaporeum:eyesunder; the SwordEnchantment holds Kind.EYESUNDER.
     */
    public static final RegistryObject<Enchantment> EYESUNDER = sword("eyesunder",
            SwordEnchantment.Kind.EYESUNDER);
    /**
     * Id enchantaporeum:guarding; the SwordEnchantment holds Kind.GUARDING.
     */
    public static final RegistryObject<Enchantment> GUARDING = sword("guarding",
            SwordEnchantment.Kind.GUARDING);
    /**
     * Id enchantaporeum:blade_wave; the SwordEnchantment holds Kind.BLADE_WAVE.
     */
    public static final RegistryObject<Enchantment> BLADE_WAVE = sword("blade_wave",
            SwordEnchantment.Kind.BLADE_WAVE);
    /**
     * Id enchantaporeum:vengeance; the SwordEnchantment holds Kind.VENGEANCE.
     */
    public static final RegistryObject<Enchantment> VENGEANCE = sword("vengeance",
            SwordEnchantment.Kind.VENGEANCE);
    /**
     * Id enchantaporeum:longblade; the SwordEnchantment holds Kind.LONGBLADE.
     */
    public static final RegistryObject<Enchantment> LONGBLADE = sword("longblade",
            SwordEnchantment.Kind.LONGBLADE);

    /**
     * Id enchantaporeum:opening_cut; the SwordEnchantment holds Kind.OPENING_CUT.
     */
    public static final RegistryObject<Enchantment> OPENING_CUT = sword("opening_cut",
            SwordEnchantment.Kind.OPENING_CUT);
    /**
     * Id enchantaporeum:reprieve. The shield path reprisal is a separate id.
     */
    public static final RegistryObject<Enchantment> REPRIEVE = sword("reprieve",
            SwordEnchantment.Kind.REPRIEVE);
    /**
     * Id enchantaporeum:pursuit; the SwordEnchantment holds Kind.PURSUIT.
     */
    public static final RegistryObject<Enchantment> PURSUIT = sword("pursuit",
            SwordEnchantment.Kind.PURSUIT);
    /**
     * Id enchantaporeum:bladegarden; the SwordEnchantment holds Kind.BLADEGARDEN.
     */
    public static final RegistryObject<Enchantment> BLADEGARDEN = sword("bladegarden",
            SwordEnchantment.Kind.BLADEGARDEN);
    /**
     * Id enchantaporeum:second_self. The name tag path second_wind differs after the underscore.
     */
    public static final RegistryObject<Enchantment> SECOND_SELF = sword("second_self",
            SwordEnchantment.Kind.SECOND_SELF);
    /**
     * Id enchantaporeum:groundskeeper. The trident path grounding is a separate id.
     */
    public static final RegistryObject<Enchantment> GROUNDSKEEPER = sword("groundskeeper",
            SwordEnchantment.Kind.GROUNDSKEEPER);
    /**
     * Id enchantaporeum:spellthief. The shield path spellbreaker is a separate id.
     */
    public static final RegistryObject<Enchantment> SPELLTHIEF = sword("spellthief",
            SwordEnchantment.Kind.SPELLTHIEF);
    /**
     * Id enchantaporeum:blood_price; the SwordEnchantment holds Kind.BLOOD_PRICE.
     */
    public static final RegistryObject<Enchantment> BLOOD_PRICE = sword("blood_price",
            SwordEnchantment.Kind.BLOOD_PRICE);
    /**
     * Id enchantaporeum:oathkeeper, the last sword entry. ALL follows it with EXCAVATION.
     */
    public static final RegistryObject<Enchantment> OATHKEEPER = sword("oathkeeper",
            SwordEnchantment.Kind.OATHKEEPER);

    // --- Mining ---
    public static final RegistryObject<Enchantment> EXCAVATION = mining("excavation",
            MiningEnchantment.Kind.EXCAVATION);
    /**
     * Id enchantaporeum:veinburst; the MiningEnchantment holds Kind.VEINBURST.
     */
    public static final RegistryObject<Enchantment> VEINBURST = mining("veinburst",
            MiningEnchantment.Kind.VEINBURST);
    /**
     * Id enchantaporeum:prospector. The workstation path prosperity is a separate id.
     */
    public static final RegistryObject<Enchantment> PROSPECTOR = mining("prospector",
            MiningEnchantment.Kind.PROSPECTOR);
    /**
     * Id enchantaporeum:delver; the MiningEnchantment holds Kind.DELVER.
     */
    public static final RegistryObject<Enchantment> DELVER = mining("delver",
            MiningEnchantment.Kind.DELVER);
    /**
     * Id enchantaporeum:earthshaker; the MiningEnchantment holds Kind.EARTHSHAKER.
     */
    public static final RegistryObject<Enchantment> EARTHSHAKER = mining("earthshaker",
            MiningEnchantment.Kind.EARTHSHAKER);
    /**
     * Id enchantaporeum:stonehunger; the MiningEnchantment holds Kind.STONEHUNGER.
     */
    public static final RegistryObject<Enchantment> STONEHUNGER = mining("stonehunger",
            MiningEnchantment.Kind.STONEHUNGER);
    /**
     * Id enchantaporeum:masons_touch; the MiningEnchantment holds Kind.MASONS_TOUCH.
     */
    public static final RegistryObject<Enchantment> MASONS_TOUCH = mining("masons_touch",
            MiningEnchantment.Kind.MASONS_TOUCH);
    /**
     * Kind.RECLAMATION is registered as mining_reclamation, because the workstation entry already
     * holds the path reclamation. Each path may appear only once in ENCHANTMENTS.
     */
    public static final RegistryObject<Enchantment> MINING_RECLAMATION = mining("mining_reclamation",
            MiningEnchantment.Kind.RECLAMATION);
    /**
     * Id enchantaporeum:lodestone; the MiningEnchantment holds Kind.LODESTONE.
     */
    public static final RegistryObject<Enchantment> LODESTONE = mining("lodestone",
            MiningEnchantment.Kind.LODESTONE);
    /**
     * Id enchantaporeum:bedrock_echo; the MiningEnchantment holds Kind.BEDROCK_ECHO.
     */
    public static final RegistryObject<Enchantment> BEDROCK_ECHO = mining("bedrock_echo",
            MiningEnchantment.Kind.BEDROCK_ECHO);
    /**
     * Id enchantaporeum:gemcutter; the MiningEnchantment holds Kind.GEMCUTTER.
     */
    public static final RegistryObject<Enchantment> GEMCUTTER = mining("gemcutter",
            MiningEnchantment.Kind.GEMCUTTER);
    /**
     * Id enchantaporeum:seismic_sense; the MiningEnchantment holds Kind.SEISMIC_SENSE.
     */
    public static final RegistryObject<Enchantment> SEISMIC_SENSE = mining("seismic_sense",
            MiningEnchantment.Kind.SEISMIC_SENSE);
    /**
     * Id enchantaporeum:cage_echo; the MiningEnchantment holds Kind.CAGE_ECHO.
     */
    public static final RegistryObject<Enchantment> CAGE_ECHO = mining("cage_echo",
            MiningEnchantment.Kind.CAGE_ECHO);
    /**
     * Id enchantaporeum:spawners_grasp. The workstation path spawnwright is a separate id.
     */
    public static final RegistryObject<Enchantment> SPAWNERS_GRASP = mining("spawners_grasp",
            MiningEnchantment.Kind.SPAWNERS_GRASP);
    /**
     * Id enchantaporeum:kilnwork; the MiningEnchantment holds Kind.KILNWORK.
     */
    public static final RegistryObject<Enchantment> KILNWORK = mining("kilnwork",
            MiningEnchantment.Kind.KILNWORK);
    /**
     * Id enchantaporeum:motherlode; the MiningEnchantment holds Kind.MOTHERLODE.
     */
    public static final RegistryObject<Enchantment> MOTHERLODE = mining("motherlode",
            MiningEnchantment.Kind.MOTHERLODE);
    /**
     * Id enchantaporeum:relic_sense; the MiningEnchantment holds Kind.RELIC_SENSE.
     */
    public static final RegistryObject<Enchantment> RELIC_SENSE = mining("relic_sense",
            MiningEnchantment.Kind.RELIC_SENSE);
    /**
     * Id enchantaporeum:paleontologist; the MiningEnchantment holds Kind.PALEONTOLOGIST.
     */
    public static final RegistryObject<Enchantment> PALEONTOLOGIST = mining("paleontologist",
            MiningEnchantment.Kind.PALEONTOLOGIST);
    /**
     * Id enchantaporeum:dirt_eater; the MiningEnchantment holds Kind.DIRT_EATER.
     */
    public static final RegistryObject<Enchantment> DIRT_EATER = mining("dirt_eater",
            MiningEnchantment.Kind.DIRT_EATER);

    /**
     * Id enchantaporeum:stonechuck. The axe path woodchuck is a separate id.
     */
    public static final RegistryObject<Enchantment> STONECHUCK = mining("stonechuck",
            MiningEnchantment.Kind.STONECHUCK);
    /**
     * Id enchantaporeum:dirtchuck; the MiningEnchantment holds Kind.DIRTCHUCK.
     */
    public static final RegistryObject<Enchantment> DIRTCHUCK = mining("dirtchuck",
            MiningEnchantment.Kind.DIRTCHUCK);

    /**
     * Id enchantaporeum:pathfinder. The stick path wayfinder is a separate id.
     */
    public static final RegistryObject<Enchantment> PATHFINDER =
            mining("pathfinder", MiningEnchantment.Kind.PATHFINDER);

    /**
     * Id enchantaporeum:snowplow; the MiningEnchantment holds Kind.SNOWPLOW.
     */
    public static final RegistryObject<Enchantment> SNOWPLOW =
            mining("snowplow", MiningEnchantment.Kind.SNOWPLOW);

    /**
     * Id enchantaporeum:sifter; the MiningEnchantment holds Kind.SIFTER.
     */
    public static final RegistryObject<Enchantment> SIFTER =
            mining("sifter", MiningEnchantment.Kind.SIFTER);

    /**
     * Id enchantaporeum:mudlark; the MiningEnchantment holds Kind.MUDLARK.
     */
    public static final RegistryObject<Enchantment> MUDLARK =
            mining("mudlark", MiningEnchantment.Kind.MUDLARK);

    /**
     * Id enchantaporeum:gravedigger; the MiningEnchantment holds Kind.GRAVEDIGGER.
     */
    public static final RegistryObject<Enchantment> GRAVEDIGGER =
            mining("gravedigger", MiningEnchantment.Kind.GRAVEDIGGER);

    /**
     * Id enchantaporeum:foundation; the MiningEnchantment holds Kind.FOUNDATION.
     */
    public static final RegistryObject<Enchantment> FOUNDATION =
            mining("foundation", MiningEnchantment.Kind.FOUNDATION);

    /**
     * Id enchantaporeum:landscaper; the MiningEnchantment holds Kind.LANDSCAPER.
     */
    public static final RegistryObject<Enchantment> LANDSCAPER =
            mining("landscaper", MiningEnchantment.Kind.LANDSCAPER);

    /**
     * Id enchantaporeum:brushcutter. The lesser tool path brush_off is a separate id.
     */
    public static final RegistryObject<Enchantment> BRUSHCUTTER =
            mining("brushcutter", MiningEnchantment.Kind.BRUSHCUTTER);

    /**
     * Id enchantaporeum:preservation; the MiningEnchantment holds Kind.PRESERVATION.
     */
    public static final RegistryObject<Enchantment> PRESERVATION =
            mining("preservation", MiningEnchantment.Kind.PRESERVATION);

    /**
     * Id enchantaporeum:fired_earth; the MiningEnchantment holds Kind.FIRED_EARTH.
     */
    public static final RegistryObject<Enchantment> FIRED_EARTH =
            mining("fired_earth", MiningEnchantment.Kind.FIRED_EARTH);

    /**
     * Id enchantaporeum:trencher; the MiningEnchantment holds Kind.TRENCHER.
     */
    public static final RegistryObject<Enchantment> TRENCHER =
            mining("trencher", MiningEnchantment.Kind.TRENCHER);

    /**
     * Id enchantaporeum:buried_bounty. The name tag path bounty is a separate id.
     */
    public static final RegistryObject<Enchantment> BURIED_BOUNTY =
            mining("buried_bounty", MiningEnchantment.Kind.BURIED_BOUNTY);

    /**
     * Id enchantaporeum:tidecutter; the MiningEnchantment holds Kind.TIDECUTTER.
     */
    public static final RegistryObject<Enchantment> TIDECUTTER =
            mining("tidecutter", MiningEnchantment.Kind.TIDECUTTER);

    /**
     * Id enchantaporeum:lobber; the MiningEnchantment holds Kind.LOBBER.
     */
    public static final RegistryObject<Enchantment> LOBBER =
            mining("lobber", MiningEnchantment.Kind.LOBBER);

    /**
     * Id enchantaporeum:blast_mining. ALL lists it between DIRTCHUCK and PATHFINDER, earlier than
     * its place here, so ALL's order cannot be used to infer registration order.
     */
    public static final RegistryObject<Enchantment> BLAST_MINING =
            mining("blast_mining", MiningEnchantment.Kind.BLAST_MINING);

    /**
     * Id enchantaporeum:earthwright. isSecretCombination checks it twelfth, and ALL does not list
     * it.
     */
    public static final RegistryObject<Enchantment> EARTHWRIGHT =
            mining("earthwright", MiningEnchantment.Kind.EARTHWRIGHT);

    /**
     * Id enchantaporeum:spawnwright. It goes through workstation even though it sits among the
     * mining fields; in ALL it appears between UNSHADED and BOTTOMLESS.
     */
    public static final RegistryObject<Enchantment> SPAWNWRIGHT =
            workstation("spawnwright", WorkstationEnchantment.Kind.SPAWNWRIGHT);

    /**
     * Id enchantaporeum:turkey_baster. It is queued before every stick entry, yet ALL lists it
     * last, after GARDEN_WARFARE.
     */
    public static final RegistryObject<Enchantment> TURKEY_BASTER =
            ENCHANTMENTS.register("turkey_baster", TurkeyBasterEnchantment::new);

    /**
     * Id enchantaporeum:big_stick. This opens the stick group; every entry in it passes a
     * StickEnchantment.Kind to the stick helper.
     */
    public static final RegistryObject<Enchantment> BIG_STICK =
            stick("big_stick", StickEnchantment.Kind.BIG_STICK);

    /**
     * Id enchantaporeum:sticky; the StickEnchantment holds Kind.STICKY.
     */
    public static final RegistryObject<Enchantment> STICKY =
            stick("sticky", StickEnchantment.Kind.STICKY);

    /**
     * Id enchantaporeum:slapstick; the StickEnchantment holds Kind.SLAPSTICK.
     */
    public static final RegistryObject<Enchantment> SLAPSTICK =
            stick("slapstick", StickEnchantment.Kind.SLAPSTICK);

    /**
     * Id enchantaporeum:magic_stick; the StickEnchantment holds Kind.MAGIC_STICK.
     */
    public static final RegistryObject<Enchantment> MAGIC_STICK =
            stick("magic_stick", StickEnchantment.Kind.MAGIC_STICK);

    /**
     * Id enchantaporeum:chopsticks; the StickEnchantment holds Kind.CHOPSTICKS.
     */
    public static final RegistryObject<Enchantment> CHOPSTICKS =
            stick("chopsticks", StickEnchantment.Kind.CHOPSTICKS);

    /**
     * Id enchantaporeum:walking_stick; the StickEnchantment holds Kind.WALKING_STICK.
     */
    public static final RegistryObject<Enchantment> WALKING_STICK =
            stick("walking_stick", StickEnchantment.Kind.WALKING_STICK);

    /**
     * Id enchantaporeum:drumstick; the StickEnchantment holds Kind.DRUMSTICK.
     */
    public static final RegistryObject<Enchantment> DRUMSTICK =
            stick("drumstick", StickEnchantment.Kind.DRUMSTICK);

    /**
     * Id enchantaporeum:vault; the StickEnchantment holds Kind.VAULT.
     */
    public static final RegistryObject<Enchantment> VAULT =
            stick("vault", StickEnchantment.Kind.VAULT);

    /**
     * Id enchantaporeum:shepherd; the StickEnchantment holds Kind.SHEPHERD.
     */
    public static final RegistryObject<Enchantment> SHEPHERD =
            stick("shepherd", StickEnchantment.Kind.SHEPHERD);

    /**
     * Id enchantaporeum:pointy. The paths pointer and point_and_laugh are separate ids.
     */
    public static final RegistryObject<Enchantment> POINTY =
            stick("pointy", StickEnchantment.Kind.POINTY);

    /**
     * Id enchantaporeum:fetch; the StickEnchantment holds Kind.FETCH.
     */
    public static final RegistryObject<Enchantment> FETCH =
            stick("fetch", StickEnchantment.Kind.FETCH);

    /**
     * Id enchantaporeum:glowstick; the StickEnchantment holds Kind.GLOWSTICK.
     */
    public static final RegistryObject<Enchantment> GLOWSTICK =
            stick("glowstick", StickEnchantment.Kind.GLOWSTICK);

    /**
     * Id enchantaporeum:stick. The field STICK and the method stick do not clash, because Java
     * keeps field and method names apart and the identifiers differ in case.
     */
    public static final RegistryObject<Enchantment> STICK =
            stick("stick", StickEnchantment.Kind.STICK);

    /**
     * Id enchantaporeum:splinterlash; the StickEnchantment holds Kind.SPLINTERLASH.
     */
    public static final RegistryObject<Enchantment> SPLINTERLASH =
            stick("splinterlash", StickEnchantment.Kind.SPLINTERLASH);

    /**
     * Id enchantaporeum:stick_of_lies; the StickEnchantment holds Kind.STICK_OF_LIES.
     */
    public static final RegistryObject<Enchantment> STICK_OF_LIES =
            stick("stick_of_lies", StickEnchantment.Kind.STICK_OF_LIES);

    /**
     * Id enchantaporeum:stickup; the StickEnchantment holds Kind.STICKUP.
     */
    public static final RegistryObject<Enchantment> STICKUP =
            stick("stickup", StickEnchantment.Kind.STICKUP);

    /**
     * Id enchantaporeum:firm_stick; the StickEnchantment holds Kind.FIRM_STICK.
     */
    public static final RegistryObject<Enchantment> FIRM_STICK =
            stick("firm_stick", StickEnchantment.Kind.FIRM_STICK);

    /**
     * Id enchantaporeum:friction_fire; the StickEnchantment holds Kind.FRICTION_FIRE.
     */
    public static final RegistryObject<Enchantment> FRICTION_FIRE =
            stick("friction_fire", StickEnchantment.Kind.FRICTION_FIRE);

    /**
     * Id enchantaporeum:splint. It is shorter than splinter and splinterlash, and each of the
     * three is its own id.
     */
    public static final RegistryObject<Enchantment> SPLINT =
            stick("splint", StickEnchantment.Kind.SPLINT);

    /**
     * Id enchantaporeum:point_and_laugh; the StickEnchantment holds Kind.POINT_AND_LAUGH.
     */
    public static final RegistryObject<Enchantment> POINT_AND_LAUGH =
            stick("point_and_laugh", StickEnchantment.Kind.POINT_AND_LAUGH);

    /**
     * Id enchantaporeum:poke; the StickEnchantment holds Kind.POKE.
     */
    public static final RegistryObject<Enchantment> POKE =
            stick("poke", StickEnchantment.Kind.POKE);

    /**
     * Id enchantaporeum:surveyor; the StickEnchantment holds Kind.SURVEYOR.
     */
    public static final RegistryObject<Enchantment> SURVEYOR =
            stick("surveyor", StickEnchantment.Kind.SURVEYOR);

    /**
     * Id enchantaporeum:statistics; the StickEnchantment holds Kind.STATISTICS.
     */
    public static final RegistryObject<Enchantment> STATISTICS =
            stick("statistics", StickEnchantment.Kind.STATISTICS);

    /**
     * Id enchantaporeum:wayfinder; the StickEnchantment holds Kind.WAYFINDER.
     */
    public static final RegistryObject<Enchantment> WAYFINDER =
            stick("wayfinder", StickEnchantment.Kind.WAYFINDER);

    /**
     * Id enchantaporeum:pointer; the StickEnchantment holds Kind.POINTER.
     */
    public static final RegistryObject<Enchantment> POINTER =
            stick("pointer", StickEnchantment.Kind.POINTER);

    /**
     * Id enchantaporeum:mean; the StickEnchantment holds Kind.MEAN.
     */
    public static final RegistryObject<Enchantment> MEAN =
            stick("mean", StickEnchantment.Kind.MEAN);

    /**
     * Id enchantaporeum:pick_up, the last stick entry. ALL follows it with EXTRA_SCOOP.
     */
    public static final RegistryObject<Enchantment> PICK_UP =
            stick("pick_up", StickEnchantment.Kind.PICK_UP);

    /**
     * Id enchantaporeum:extra_scoop. This opens the lesserTool group.
     */
    public static final RegistryObject<Enchantment> EXTRA_SCOOP =
            lesserTool("extra_scoop", LesserToolEnchantment.Kind.EXTRA_SCOOP);

    /**
     * Id enchantaporeum:wide_mouth; the LesserToolEnchantment holds Kind.WIDE_MOUTH.
     */
    public static final RegistryObject<Enchantment> WIDE_MOUTH =
            lesserTool("wide_mouth", LesserToolEnchantment.Kind.WIDE_MOUTH);

    /**
     * Id enchantaporeum:pressure_vessel; the LesserToolEnchantment holds Kind.PRESSURE_VESSEL.
     */
    public static final RegistryObject<Enchantment> PRESSURE_VESSEL =
            lesserTool("pressure_vessel", LesserToolEnchantment.Kind.PRESSURE_VESSEL);

    /**
     * Id enchantaporeum:milking_it; the LesserToolEnchantment holds Kind.MILKING_IT.
     */
    public static final RegistryObject<Enchantment> MILKING_IT =
            lesserTool("milking_it", LesserToolEnchantment.Kind.MILKING_IT);

    /**
     * Id enchantaporeum:bailout; the LesserToolEnchantment holds Kind.BAILOUT.
     */
    public static final RegistryObject<Enchantment> BAILOUT =
            lesserTool("bailout", LesserToolEnchantment.Kind.BAILOUT);

    /**
     * Id enchantaporeum:livewell; the LesserToolEnchantment holds Kind.LIVEWELL.
     */
    public static final RegistryObject<Enchantment> LIVEWELL =
            lesserTool("livewell", LesserToolEnchantment.Kind.LIVEWELL);

    /**
     * Id enchantaporeum:clean_cut; the LesserToolEnchantment holds Kind.CLEAN_CUT.
     */
    public static final RegistryObject<Enchantment> CLEAN_CUT =
            lesserTool("clean_cut", LesserToolEnchantment.Kind.CLEAN_CUT);

    /**
     * Id enchantaporeum:topiary; the LesserToolEnchantment holds Kind.TOPIARY.
     */
    public static final RegistryObject<Enchantment> TOPIARY =
            lesserTool("topiary", LesserToolEnchantment.Kind.TOPIARY);

    /**
     * Id enchantaporeum:moult; the LesserToolEnchantment holds Kind.MOULT.
     */
    public static final RegistryObject<Enchantment> MOULT =
            lesserTool("moult", LesserToolEnchantment.Kind.MOULT);

    /**
     * Id enchantaporeum:golden_fleece. The saddle path golden_carrot and the hoe path
     * golden_harvest are separate ids.
     */
    public static final RegistryObject<Enchantment> GOLDEN_FLEECE =
            lesserTool("golden_fleece", LesserToolEnchantment.Kind.GOLDEN_FLEECE);

    /**
     * Id enchantaporeum:shear_panic; the LesserToolEnchantment holds Kind.SHEAR_PANIC.
     */
    public static final RegistryObject<Enchantment> SHEAR_PANIC =
            lesserTool("shear_panic", LesserToolEnchantment.Kind.SHEAR_PANIC);

    /**
     * Id enchantaporeum:snip_snip; the LesserToolEnchantment holds Kind.SNIP_SNIP.
     */
    public static final RegistryObject<Enchantment> SNIP_SNIP =
            lesserTool("snip_snip", LesserToolEnchantment.Kind.SNIP_SNIP);

    /**
     * Id enchantaporeum:bearing; the LesserToolEnchantment holds Kind.BEARING.
     */
    public static final RegistryObject<Enchantment> BEARING =
            lesserTool("bearing", LesserToolEnchantment.Kind.BEARING);

    /**
     * Id enchantaporeum:trail. The saddle path trailblazer is a separate id.
     */
    public static final RegistryObject<Enchantment> TRAIL =
            lesserTool("trail", LesserToolEnchantment.Kind.TRAIL);

    /**
     * Id enchantaporeum:lost_and_found; the LesserToolEnchantment holds Kind.LOST_AND_FOUND.
     */
    public static final RegistryObject<Enchantment> LOST_AND_FOUND =
            lesserTool("lost_and_found", LesserToolEnchantment.Kind.LOST_AND_FOUND);

    /**
     * Id enchantaporeum:wayward; the LesserToolEnchantment holds Kind.WAYWARD.
     */
    public static final RegistryObject<Enchantment> WAYWARD =
            lesserTool("wayward", LesserToolEnchantment.Kind.WAYWARD);

    /**
     * Id enchantaporeum:true_north; the LesserToolEnchantment holds Kind.TRUE_NORTH.
     */
    public static final RegistryObject<Enchantment> TRUE_NORTH =
            lesserTool("true_north", LesserToolEnchantment.Kind.TRUE_NORTH);

    /**
     * Id enchantaporeum:alarm. The workstation path false_alarm is a separate id.
     */
    public static final RegistryObject<Enchantment> ALARM =
            lesserTool("alarm", LesserToolEnchantment.Kind.ALARM);

    /**
     * Id enchantaporeum:bedtime; the LesserToolEnchantment holds Kind.BEDTIME.
     */
    public static final RegistryObject<Enchantment> BEDTIME =
            lesserTool("bedtime", LesserToolEnchantment.Kind.BEDTIME);

    /**
     * Id enchantaporeum:moonphase; the LesserToolEnchantment holds Kind.MOONPHASE.
     */
    public static final RegistryObject<Enchantment> MOONPHASE =
            lesserTool("moonphase", LesserToolEnchantment.Kind.MOONPHASE);

    /**
     * Id enchantaporeum:time_flies; the LesserToolEnchantment holds Kind.TIME_FLIES.
     */
    public static final RegistryObject<Enchantment> TIME_FLIES =
            lesserTool("time_flies", LesserToolEnchantment.Kind.TIME_FLIES);

    /**
     * Id enchantaporeum:eleventh_hour; the LesserToolEnchantment holds Kind.ELEVENTH_HOUR.
     */
    public static final RegistryObject<Enchantment> ELEVENTH_HOUR =
            lesserTool("eleventh_hour", LesserToolEnchantment.Kind.ELEVENTH_HOUR);

    /**
     * Id enchantaporeum:reverberation; the LesserToolEnchantment holds Kind.REVERBERATION.
     */
    public static final RegistryObject<Enchantment> REVERBERATION =
            lesserTool("reverberation", LesserToolEnchantment.Kind.REVERBERATION);

    /**
     * Id enchantaporeum:warcry; the LesserToolEnchantment holds Kind.WARCRY.
     */
    public static final RegistryObject<Enchantment> WARCRY =
            lesserTool("warcry", LesserToolEnchantment.Kind.WARCRY);

    /**
     * Id enchantaporeum:mount_call; the LesserToolEnchantment holds Kind.MOUNT_CALL.
     */
    public static final RegistryObject<Enchantment> MOUNT_CALL =
            lesserTool("mount_call", LesserToolEnchantment.Kind.MOUNT_CALL);

    /**
     * Id enchantaporeum:deep_call; the LesserToolEnchantment holds Kind.DEEP_CALL.
     */
    public static final RegistryObject<Enchantment> DEEP_CALL =
            lesserTool("deep_call", LesserToolEnchantment.Kind.DEEP_CALL);

    /**
     * Id enchantaporeum:dread_requiem; the LesserToolEnchantment holds Kind.DREAD_REQUIEM.
     */
    public static final RegistryObject<Enchantment> DREAD_REQUIEM =
            lesserTool("dread_requiem", LesserToolEnchantment.Kind.DREAD_REQUIEM);

    /**
     * Id enchantaporeum:gjallar. isSecretCombination checks it fifteenth, and ALL moves straight
     * from DREAD_REQUIEM to GENTLE_HAND without it.
     */
    public static final RegistryObject<Enchantment> GJALLAR =
            lesserTool("gjallar", LesserToolEnchantment.Kind.GJALLAR);

    /**
     * Id enchantaporeum:gentle_hand; the LesserToolEnchantment holds Kind.GENTLE_HAND.
     */
    public static final RegistryObject<Enchantment> GENTLE_HAND =
            lesserTool("gentle_hand", LesserToolEnchantment.Kind.GENTLE_HAND);

    /**
     * Id enchantaporeum:restoration; the LesserToolEnchantment holds Kind.RESTORATION.
     */
    public static final RegistryObject<Enchantment> RESTORATION =
            lesserTool("restoration", LesserToolEnchantment.Kind.RESTORATION);

    /**
     * Id enchantaporeum:fine_tooth; the LesserToolEnchantment holds Kind.FINE_TOOTH.
     */
    public static final RegistryObject<Enchantment> FINE_TOOTH =
            lesserTool("fine_tooth", LesserToolEnchantment.Kind.FINE_TOOTH);

    /**
     * Id enchantaporeum:brush_off; the LesserToolEnchantment holds Kind.BRUSH_OFF.
     */
    public static final RegistryObject<Enchantment> BRUSH_OFF =
            lesserTool("brush_off", LesserToolEnchantment.Kind.BRUSH_OFF);

    /**
     * Id enchantaporeum:eggspert; the LesserToolEnchantment holds Kind.EGGSPERT.
     */
    public static final RegistryObject<Enchantment> EGGSPERT =
            lesserTool("eggspert", LesserToolEnchantment.Kind.EGGSPERT);

    /**
     * Id enchantaporeum:firebolt; the LesserToolEnchantment holds Kind.FIREBOLT.
     */
    public static final RegistryObject<Enchantment> FIREBOLT =
            lesserTool("firebolt", LesserToolEnchantment.Kind.FIREBOLT);

    /**
     * Id enchantaporeum:kindling. The path soulkindle below is a separate id.
     */
    public static final RegistryObject<Enchantment> KINDLING =
            lesserTool("kindling", LesserToolEnchantment.Kind.KINDLING);

    /**
     * Id enchantaporeum:soulkindle; the LesserToolEnchantment holds Kind.SOULKINDLE.
     */
    public static final RegistryObject<Enchantment> SOULKINDLE =
            lesserTool("soulkindle", LesserToolEnchantment.Kind.SOULKINDLE);

    /**
     * Id enchantaporeum:firestarter; the LesserToolEnchantment holds Kind.FIRESTARTER.
     */
    public static final RegistryObject<Enchantment> FIRESTARTER =
            lesserTool("firestarter", LesserToolEnchantment.Kind.FIRESTARTER);

    /**
     * Id enchantaporeum:blazewatch; the LesserToolEnchantment holds Kind.BLAZEWATCH.
     */
    public static final RegistryObject<Enchantment> BLAZEWATCH =
            lesserTool("blazewatch", LesserToolEnchantment.Kind.BLAZEWATCH);

    /**
     * Id enchantaporeum:first_flame. isSecretCombination checks it sixteenth, and ALL passes from
     * BLAZEWATCH to MAGNIFICATION without it.
     */
    public static final RegistryObject<Enchantment> FIRST_FLAME =
            lesserTool("first_flame", LesserToolEnchantment.Kind.FIRST_FLAME);

    /**
     * Id enchantaporeum:magnification; the LesserToolEnchantment holds Kind.MAGNIFICATION.
     */
    public static final RegistryObject<Enchantment> MAGNIFICATION =
            lesserTool("magnification", LesserToolEnchantment.Kind.MAGNIFICATION);

    /**
     * Id enchantaporeum:rangefinder; the LesserToolEnchantment holds Kind.RANGEFINDER.
     */
    public static final RegistryObject<Enchantment> RANGEFINDER =
            lesserTool("rangefinder", LesserToolEnchantment.Kind.RANGEFINDER);

    /**
     * Id enchantaporeum:appraisal; the LesserToolEnchantment holds Kind.APPRAISAL.
     */
    public static final RegistryObject<Enchantment> APPRAISAL =
            lesserTool("appraisal", LesserToolEnchantment.Kind.APPRAISAL);

    /**
     * Id enchantaporeum:spotter; the LesserToolEnchantment holds Kind.SPOTTER.
     */
    public static final RegistryObject<Enchantment> SPOTTER =
            lesserTool("spotter", LesserToolEnchantment.Kind.SPOTTER);

    /**
     * Id enchantaporeum:starstruck; the LesserToolEnchantment holds Kind.STARSTRUCK.
     */
    public static final RegistryObject<Enchantment> STARSTRUCK =
            lesserTool("starstruck", LesserToolEnchantment.Kind.STARSTRUCK);

    /**
     * Id enchantaporeum:target_acquisition; the LesserToolEnchantment holds
     * Kind.TARGET_ACQUISITION.
     */
    public static final RegistryObject<Enchantment> TARGET_ACQUISITION =
            lesserTool("target_acquisition", LesserToolEnchantment.Kind.TARGET_ACQUISITION);

    /**
     * Id enchantaporeum:x_marks_the_spot. A single-letter first word is still a valid lowercase
     * path segment.
     */
    public static final RegistryObject<Enchantment> X_MARKS_THE_SPOT =
            lesserTool("x_marks_the_spot", LesserToolEnchantment.Kind.X_MARKS_THE_SPOT);

    /**
     * Id enchantaporeum:zoomies, the last lesserTool entry.
     */
    public static final RegistryObject<Enchantment> ZOOMIES =
            lesserTool("zoomies", LesserToolEnchantment.Kind.ZOOMIES);

    /**
     * Id enchantaporeum:green_thumb. This opens the hoe group.
     */
    public static final RegistryObject<Enchantment> GREEN_THUMB =
            hoe("green_thumb", HoeEnchantment.Kind.GREEN_THUMB);

    /**
     * Id enchantaporeum:bountiful; the HoeEnchantment holds Kind.BOUNTIFUL.
     */
    public static final RegistryObject<Enchantment> BOUNTIFUL =
            hoe("bountiful", HoeEnchantment.Kind.BOUNTIFUL);

    /**
     * Id enchantaporeum:cultivator; the HoeEnchantment holds Kind.CULTIVATOR.
     */
    public static final RegistryObject<Enchantment> CULTIVATOR =
            hoe("cultivator", HoeEnchantment.Kind.CULTIVATOR);

    /**
     * Id enchantaporeum:scythe; the HoeEnchantment holds Kind.SCYTHE.
     */
    public static final RegistryObject<Enchantment> SCYTHE =
            hoe("scythe", HoeEnchantment.Kind.SCYTHE);

    /**
     * Id enchantaporeum:viniculture; the HoeEnchantment holds Kind.VINICULTURE.
     */
    public static final RegistryObject<Enchantment> VINICULTURE =
            hoe("viniculture", HoeEnchantment.Kind.VINICULTURE);

    /**
     * Id enchantaporeum:irrigation; the HoeEnchantment holds Kind.IRRIGATION.
     */
    public static final RegistryObject<Enchantment> IRRIGATION =
            hoe("irrigation", HoeEnchantment.Kind.IRRIGATION);

    /**
     * Id enchantaporeum:deep_furrow; the HoeEnchantment holds Kind.DEEP_FURROW.
     */
    public static final RegistryObject<Enchantment> DEEP_FURROW =
            hoe("deep_furrow", HoeEnchantment.Kind.DEEP_FURROW);

    /**
     * Id enchantaporeum:soilkeeper; the HoeEnchantment holds Kind.SOILKEEPER.
     */
    public static final RegistryObject<Enchantment> SOILKEEPER =
            hoe("soilkeeper", HoeEnchantment.Kind.SOILKEEPER);

    /**
     * Id enchantaporeum:compost_touch; the HoeEnchantment holds Kind.COMPOST_TOUCH.
     */
    public static final RegistryObject<Enchantment> COMPOST_TOUCH =
            hoe("compost_touch", HoeEnchantment.Kind.COMPOST_TOUCH);

    /**
     * Id enchantaporeum:fallow; the HoeEnchantment holds Kind.FALLOW.
     */
    public static final RegistryObject<Enchantment> FALLOW =
            hoe("fallow", HoeEnchantment.Kind.FALLOW);

    /**
     * Id enchantaporeum:mycelial_care; the HoeEnchantment holds Kind.MYCELIAL_CARE.
     */
    public static final RegistryObject<Enchantment> MYCELIAL_CARE =
            hoe("mycelial_care", HoeEnchantment.Kind.MYCELIAL_CARE);

    /**
     * Id enchantaporeum:springtide; the HoeEnchantment holds Kind.SPRINGTIDE.
     */
    public static final RegistryObject<Enchantment> SPRINGTIDE =
            hoe("springtide", HoeEnchantment.Kind.SPRINGTIDE);

    /**
     * Id enchantaporeum:overripe; the HoeEnchantment holds Kind.OVERRIPE.
     */
    public static final RegistryObject<Enchantment> OVERRIPE =
            hoe("overripe", HoeEnchantment.Kind.OVERRIPE);

    /**
     * Id enchantaporeum:mooncrop. The lesser tool path moonphase is a separate id.
     */
    public static final RegistryObject<Enchantment> MOONCROP =
            hoe("mooncrop", HoeEnchantment.Kind.MOONCROP);

    /**
     * Id enchantaporeum:sunfed; the HoeEnchantment holds Kind.SUNFED.
     */
    public static final RegistryObject<Enchantment> SUNFED =
            hoe("sunfed", HoeEnchantment.Kind.SUNFED);

    /**
     * Id enchantaporeum:rowmaker; the HoeEnchantment holds Kind.ROWMAKER.
     */
    public static final RegistryObject<Enchantment> ROWMAKER =
            hoe("rowmaker", HoeEnchantment.Kind.ROWMAKER);

    /**
     * Id enchantaporeum:hedgetrimmer; the HoeEnchantment holds Kind.HEDGETRIMMER.
     */
    public static final RegistryObject<Enchantment> HEDGETRIMMER =
            hoe("hedgetrimmer", HoeEnchantment.Kind.HEDGETRIMMER);

    /**
     * Id enchantaporeum:mulcher; the HoeEnchantment holds Kind.MULCHER.
     */
    public static final RegistryObject<Enchantment> MULCHER =
            hoe("mulcher", HoeEnchantment.Kind.MULCHER);

    /**
     * Id enchantaporeum:rootbound; the HoeEnchantment holds Kind.ROOTBOUND.
     */
    public static final RegistryObject<Enchantment> ROOTBOUND =
            hoe("rootbound", HoeEnchantment.Kind.ROOTBOUND);

    /**
     * Id enchantaporeum:ancient_seed; the HoeEnchantment holds Kind.ANCIENT_SEED.
     */
    public static final RegistryObject<Enchantment> ANCIENT_SEED =
            hoe("ancient_seed", HoeEnchantment.Kind.ANCIENT_SEED);

    /**
     * Id enchantaporeum:golden_harvest; the HoeEnchantment holds Kind.GOLDEN_HARVEST.
     */
    public static final RegistryObject<Enchantment> GOLDEN_HARVEST =
            hoe("golden_harvest", HoeEnchantment.Kind.GOLDEN_HARVEST);

    /**
     * Id enchantaporeum:blightward; the HoeEnchantment holds Kind.BLIGHTWARD.
     */
    public static final RegistryObject<Enchantment> BLIGHTWARD =
            hoe("blightward", HoeEnchantment.Kind.BLIGHTWARD);

    /**
     * Id enchantaporeum:gleaner; the HoeEnchantment holds Kind.GLEANER.
     */
    public static final RegistryObject<Enchantment> GLEANER =
            hoe("gleaner", HoeEnchantment.Kind.GLEANER);

    /**
     * Id enchantaporeum:bloodroot. The axe path bloodrush and the workstation path bloodhound are
     * separate ids.
     */
    public static final RegistryObject<Enchantment> BLOODROOT =
            hoe("bloodroot", HoeEnchantment.Kind.BLOODROOT);

    /**
     * Id enchantaporeum:end_garden; the HoeEnchantment holds Kind.END_GARDEN.
     */
    public static final RegistryObject<Enchantment> END_GARDEN =
            hoe("end_garden", HoeEnchantment.Kind.END_GARDEN);

    /**
     * Id enchantaporeum:netherbloom; the HoeEnchantment holds Kind.NETHERBLOOM.
     */
    public static final RegistryObject<Enchantment> NETHERBLOOM =
            hoe("netherbloom", HoeEnchantment.Kind.NETHERBLOOM);

    /**
     * Id enchantaporeum:kneecapper; the HoeEnchantment holds Kind.KNEECAPPER.
     */
    public static final RegistryObject<Enchantment> KNEECAPPER =
            hoe("kneecapper", HoeEnchantment.Kind.KNEECAPPER);

    /**
     * Id enchantaporeum:reapers_reach; the HoeEnchantment holds Kind.REAPERS_REACH.
     */
    public static final RegistryObject<Enchantment> REAPERS_REACH =
            hoe("reapers_reach", HoeEnchantment.Kind.REAPERS_REACH);

    /**
     * Id enchantaporeum:hook. The whole-string comparison of registry names keeps it apart from
     * double_hook, baited_hook and grapple_hook.
     */
    public static final RegistryObject<Enchantment> HOOK =
            hoe("hook", HoeEnchantment.Kind.HOOK);

    /**
     * Id enchantaporeum:rake_over; the HoeEnchantment holds Kind.RAKE_OVER.
     */
    public static final RegistryObject<Enchantment> RAKE_OVER =
            hoe("rake_over", HoeEnchantment.Kind.RAKE_OVER);

    /**
     * Id enchantaporeum:bonk; the HoeEnchantment holds Kind.BONK.
     */
    public static final RegistryObject<Enchantment> BONK =
            hoe("bonk", HoeEnchantment.Kind.BONK);

    /**
     * Id enchantaporeum:tetanus; the HoeEnchantment holds Kind.TETANUS.
     */
    public static final RegistryObject<Enchantment> TETANUS =
            hoe("tetanus", HoeEnchantment.Kind.TETANUS);

    /**
     * Id enchantaporeum:turnip_the_pain; the HoeEnchantment holds Kind.TURNIP_THE_PAIN.
     */
    public static final RegistryObject<Enchantment> TURNIP_THE_PAIN =
            hoe("turnip_the_pain", HoeEnchantment.Kind.TURNIP_THE_PAIN);

    /**
     * Id enchantaporeum:garden_warfare. In ALL it comes just before TURKEY_BASTER, the final
     * element.
     */
    public static final RegistryObject<Enchantment> GARDEN_WARFARE =
            hoe("garden_warfare", HoeEnchantment.Kind.GARDEN_WARFARE);

    /**
     * Id enchantaporeum:demeter, the last hoe entry. isSecretCombination checks it thirteenth, and
     * ALL does not list it.
     */
    public static final RegistryObject<Enchantment> DEMETER =
            hoe("demeter", HoeEnchantment.Kind.DEMETER);

    /**
     * Id enchantaporeum:worldsplitter, queued last of all through the mining helper.
     * isSecretCombination checks it fourteenth, and ALL does not list it.
     */
    public static final RegistryObject<Enchantment> WORLDSPLITTER =
            mining("worldsplitter", MiningEnchantment.Kind.WORLDSPLITTER);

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

    /**
     * Tests reference identity against 24 fixed enchantments. Seventeen come from handles in this
     * class through get(); seven are static fields read directly from classes in this package,
     * with no get(), so those fields must already hold Enchantment-compatible values. Call it only
     * after the registry event has filled the handles. For example, an instance made elsewhere
     * with new SwordEnchantment(SwordEnchantment.Kind.SCARLET_IAI) returns false, because only the
     * object the registry built for SCARLET_IAI passes ==.
     */
    public static boolean isSecretCombination(Enchantment enchantment) {
        // The chain stops at the first match. The instance built for WORLDSPLITTER returns true
        // after 14 get() calls; any other enchantment makes all 17 get() calls and reads all 7
        // direct fields before returning false. The first call to reach a direct field also
        // initialises that field's class. A null argument never equals a resolved handle, so it
        // can match only a direct field that is itself null.
        return enchantment == RAILGUN.get()
                || enchantment == CODACLYSM.get()
                || enchantment == CRITICAL_MASS.get()
                || enchantment == LEVIATHAN.get()
                || enchantment == IRON_SERPENT.get()
                || enchantment == REDLINE.get()
                || enchantment == BEHEMOTH.get()
                || enchantment == WILD_HUNT.get()
                || enchantment == PALE_BASTION.get()
                || enchantment == MOOSEBORN.get()
                || enchantment == SCARLET_IAI.get()
                || enchantment == EARTHWRIGHT.get()
                || enchantment == DEMETER.get()
                || enchantment == WORLDSPLITTER.get()
                || enchantment == GJALLAR.get()
                || enchantment == FIRST_FLAME.get()
                || enchantment == THE_ONE_THAT_GOT_AWAY.get()
                || enchantment == LeatherArmorEnchantments.LONG_HAUL
                || enchantment == ChainmailArmorEnchantments.GREYCLOAK
                || enchantment == IronArmorEnchantments.MAN_AT_ARMS
                || enchantment == GoldArmorEnchantments.AVARICE
                || enchantment == DiamondArmorEnchantments.FLAWLESS
                || enchantment == NetheriteArmorEnchantments.DREADNOUGHT
                || enchantment == PumpkinEnchantments.HOLLOW_KING;
    }

    /**
     * Private and empty, so no instance can be made; the class is used only through its static
     * fields and its two public static methods.
     */
    private ModEnchantments() {
    }

    /**
     * Every helper follows the same pattern. The lambda captures kind, so each registry entry
     * builds its own instance with that variant. The name becomes the registry path, so it must be
     * unique within this register: registering the same name twice makes registration fail.
     *
     * Each helper only records a supplier under the "enchantaporeum" namespace. The enchantment
     * object itself is built later, when Forge fires the registry event for this register.
     */
    private static RegistryObject<Enchantment> sword(String name, SwordEnchantment.Kind kind) {
        // The Kind argument is evaluated and captured now, during class initialisation, while the
        // SwordEnchantment constructor runs only inside the supplier. An exception from that
        // constructor therefore surfaces during the registry event, not while this class loads.
        return ENCHANTMENTS.register(name, () -> new SwordEnchantment(kind));
    }

    /**
     * Takes the same name-and-Kind pair as every other helper. The handle's type argument is
     * Enchantment, so a caller that needs TridentPartnershipEnchantment members must cast what
     * get() returns.
     */
    private static RegistryObject<Enchantment> tridentPartnership(
            String name, TridentPartnershipEnchantment.Kind kind) {
        // Each call builds a fresh TridentPartnershipEnchantment when the supplier runs; entries
        // with different kinds never share an object.
        return ENCHANTMENTS.register(name, () -> new TridentPartnershipEnchantment(kind));
    }

    /**
     * A null kind is not rejected here. It is stored in the lambda and reaches the
     * ShieldEnchantment constructor only when the registry event runs the supplier.
     */
    private static RegistryObject<Enchantment> shield(String name, ShieldEnchantment.Kind kind) {
        // Reading ShieldEnchantment.Kind at the call site initialises only that enum now; the
        // ShieldEnchantment constructor waits for the supplier.
        return ENCHANTMENTS.register(name, () -> new ShieldEnchantment(kind));
    }

    /**
     * Several NameTagEnchantment.Kind constant names reappear in other Kind enums, such as
     * SECOND_WIND and LIFELINE in SaddleEnchantment.Kind. That is legal because each enum is its
     * own type; only the path strings must differ.
     */
    private static RegistryObject<Enchantment> nameTag(String name, NameTagEnchantment.Kind kind) {
        // The returned handle is the one stored in the calling field; the helper keeps no copy of
        // its own.
        return ENCHANTMENTS.register(name, () -> new NameTagEnchantment(kind));
    }

    /**
     * Serves exactly three fields: FRAMELESS, HIGHLIGHT and FASTENED.
     */
    private static RegistryObject<Enchantment> itemFrame(String name, ItemFrameEnchantment.Kind kind) {
        // Builds an ItemFrameEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new ItemFrameEnchantment(kind));
    }

    /**
     * Serves exactly two fields, GRAPPLE_HOOK and PULLEY.
     */
    private static RegistryObject<Enchantment> crossbowTether(
            String name, CrossbowTetherEnchantment.Kind kind) {
        // Builds a CrossbowTetherEnchantment around the captured kind when the registry event
        // runs.
        return ENCHANTMENTS.register(name, () -> new CrossbowTetherEnchantment(kind));
    }

    /**
     * Used by the large workstation group and also by SPAWNWRIGHT, which sits among the mining
     * fields; where the call sits changes only the queue position, not the class or the Kind
     * built.
     */
    private static RegistryObject<Enchantment> workstation(String name, WorkstationEnchantment.Kind kind) {
        // Builds a WorkstationEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new WorkstationEnchantment(kind));
    }

    /**
     * Used for two stretches of fields. In the later one, Kind.OVERCLOCK and Kind.MOMENTUM are
     * registered under paths ending in _cart, so the Kind name and the saved id differ there.
     */
    private static RegistryObject<Enchantment> vehicle(String name, VehicleEnchantment.Kind kind) {
        // Builds a VehicleEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new VehicleEnchantment(kind));
    }

    /**
     * Serves the fifteen fields from TAILWIND to REDLINE. SWIFTFLIGHT, declared right after them,
     * uses its own class instead.
     */
    private static RegistryObject<Enchantment> elytra(String name, ElytraEnchantment.Kind kind) {
        // Builds an ElytraEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new ElytraEnchantment(kind));
    }

    /**
     * Callers add a saddle_ prefix to the paths for Kind.SECOND_WIND and Kind.LIFELINE; the helper
     * itself passes the name through unchanged, so uniqueness is the caller's job.
     */
    private static RegistryObject<Enchantment> saddle(String name, SaddleEnchantment.Kind kind) {
        // Builds a SaddleEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new SaddleEnchantment(kind));
    }

    /**
     * Kind.DEFLECTION reaches this helper as horse_deflection. WHEN_BOARS_SOAR, declared beside
     * this group, bypasses the helper and registers its own class.
     */
    private static RegistryObject<Enchantment> horseArmor(String name, HorseArmorEnchantment.Kind kind) {
        // Builds a HorseArmorEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new HorseArmorEnchantment(kind));
    }

    /**
     * Serves exactly four fields: FULL_THROTTLE, HAIRPIN, BRAKEBIT and CALDERA_CLIMBER.
     */
    private static RegistryObject<Enchantment> ridingControl(String name, RidingControlEnchantment.Kind kind) {
        // Builds a RidingControlEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new RidingControlEnchantment(kind));
    }

    /**
     * Kind.RECLAMATION is passed in as mining_reclamation, and WORLDSPLITTER calls this helper
     * from after the hoe group; both show that the name, not the Kind or the position, fixes the
     * id.
     */
    private static RegistryObject<Enchantment> mining(String name, MiningEnchantment.Kind kind) {
        // Builds a MiningEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new MiningEnchantment(kind));
    }

    /**
     * Serves the group from EXTRA_SCOOP to ZOOMIES, including GJALLAR and FIRST_FLAME.
     */
    private static RegistryObject<Enchantment> lesserTool(String name, LesserToolEnchantment.Kind kind) {
        // Builds a LesserToolEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new LesserToolEnchantment(kind));
    }

    /**
     * The method name stick and the field STICK coexist, since Java resolves a call like
     * stick(...) only among methods.
     */
    private static RegistryObject<Enchantment> stick(String name, StickEnchantment.Kind kind) {
        // Builds a StickEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new StickEnchantment(kind));
    }

    /**
     * LONGCAST calls this helper above the fishing section heading. The heading is only a comment,
     * so LONGCAST is built exactly like the entries below it.
     */
    private static RegistryObject<Enchantment> fishing(String name, FishingRodEnchantment.Kind kind) {
        // Builds a FishingRodEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new FishingRodEnchantment(kind));
    }

    /**
     * Serves the hoe group from GREEN_THUMB to DEMETER.
     */
    private static RegistryObject<Enchantment> hoe(String name, HoeEnchantment.Kind kind) {
        // Builds a HoeEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new HoeEnchantment(kind));
    }

    /**
     * Serves exactly nine fields, from MONUMENTAL to GUARDIAN_SLAYER.
     */
    private static RegistryObject<Enchantment> oceanTemple(String name, OceanTempleEnchantment.Kind kind) {
        // Builds an OceanTempleEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new OceanTempleEnchantment(kind));
    }

    /**
     * Serves exactly six fields, from PERMAFROST to WHITEOUT.
     */
    private static RegistryObject<Enchantment> iceTrident(String name, IceTridentEnchantment.Kind kind) {
        // Builds an IceTridentEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new IceTridentEnchantment(kind));
    }

    /**
     * Serves exactly three fields: TRAINING_DUMMY, POSER and ARMED_STAND. All of them are declared
     * far above this method, which is allowed because method order has no effect on static
     * initialisation.
     */
    private static RegistryObject<Enchantment> armorStand(String name, ArmorStandEnchantment.Kind kind) {
        // Builds an ArmorStandEnchantment around the captured kind when the registry event runs.
        return ENCHANTMENTS.register(name, () -> new ArmorStandEnchantment(kind));
    }

    /**
     * Takes the bus that fires the registry events. Invoking this static method first initialises
     * the class if that has not happened yet, so every field above has already queued or copied
     * its handle before either step below runs.
     */
    public static void register(IEventBus eventBus) {
        // Hands the same bus to ModCurseEnchantments.register before ENCHANTMENTS is attached. The
        // curse handles copied above come from that class, so their registration rests on this
        // call and not on ENCHANTMENTS.
        ModCurseEnchantments.register(eventBus);
        // Attaches ENCHANTMENTS to the bus. From then on the queued suppliers run when the
        // enchantment registry event fires, and only after that do the handles in this class
        // resolve.
        ENCHANTMENTS.register(eventBus);
    }
}
