package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.ArmorStandEnchantment;
import com.norlalia.enchantaporeum.enchantment.BreakProtectionEnchantment;
import com.norlalia.enchantaporeum.enchantment.KineticReboundEnchantment;
import com.norlalia.enchantaporeum.enchantment.LivingAtlasEnchantment;
import com.norlalia.enchantaporeum.enchantment.LuckyFootEnchantment;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.enchantment.ShockAbsorptionEnchantment;
import com.norlalia.enchantaporeum.enchantment.ThunderousRetortEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holder for every enchantment in the mod. Each string passed to register or to a helper becomes
 * the path of a registry id in the "enchantaporeum" namespace. Those ids are written into item
 * data, so renaming one detaches it from enchanted items that already exist.
 */
public final class ModEnchantments {

    /**
     * Registration is deferred. The suppliers passed to register are not run when this class
     * loads; they run only when the Forge enchantment registry fires its event. Within this
     * register, each name must be unique; registering the same name twice fails.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * The RegistryObject is only a handle. Calling get() on it before the registry event has
     * filled it throws, so nothing created during static init may read the enchantment itself.
     */
    public static final RegistryObject<Enchantment> KINETIC_REBOUND =
            ENCHANTMENTS.register("kinetic_rebound", KineticReboundEnchantment::new);

    /**
     * Static fields initialise top to bottom, so register calls are queued in declaration order.
     * Moving a field changes only that order, not its id.
     */
    public static final RegistryObject<Enchantment> THUNDEROUS_RETORT =
            ENCHANTMENTS.register("thunderous_retort", ThunderousRetortEnchantment::new);

    // -------------------------------------------------------------------------
    // Curses
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> CURSE_OF_CONDUCTION     = ModCurseEnchantments.CURSE_OF_CONDUCTION;
    /**
     * The curse fields are aliases of the handles in ModCurseEnchantments, not new registrations.
     * The first read of any of them runs that class's static initialiser. The curses are
     * registered wherever that class registers them, not through ENCHANTMENTS here.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_HARMING        = ModCurseEnchantments.CURSE_OF_HARMING;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_MONSTER    = ModCurseEnchantments.CURSE_OF_THE_MONSTER;
    public static final RegistryObject<Enchantment> CURSE_OF_FRAMELOSS      = ModCurseEnchantments.CURSE_OF_FRAMELOSS;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_END        = ModCurseEnchantments.CURSE_OF_THE_END;
    public static final RegistryObject<Enchantment> CURSE_OF_UNDYING        = ModCurseEnchantments.CURSE_OF_UNDYING;
    /**
     * ILLITERATE drops the CURSE_OF_ prefix used by its neighbours. The alias must match the field
     * name in ModCurseEnchantments exactly, whatever it is called.
     */
    public static final RegistryObject<Enchantment> ILLITERATE              = ModCurseEnchantments.ILLITERATE;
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
    public static final RegistryObject<Enchantment> CURSE_OF_THE_LUCKY_FOOT   = ModCurseEnchantments.CURSE_OF_THE_LUCKY_FOOT;
    /**
     * Kept under its existing name. Any rename has to be made in ModCurseEnchantments as well, or
     * this line stops compiling.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_303              = ModCurseEnchantments.CURSE_OF_303;
    public static final RegistryObject<Enchantment> CURSE_OF_THE_NARRATOR     = ModCurseEnchantments.CURSE_OF_THE_NARRATOR;

    // -------------------------------------------------------------------------
    // Misc
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> LIVING_ATLAS =
            ENCHANTMENTS.register("living_atlas", LivingAtlasEnchantment::new);

    /**
     * LivingAtlasEnchantment and LuckyFootEnchantment use no-argument constructors. Each
     * registration therefore builds a single fixed instance, with no Kind.
     */
    public static final RegistryObject<Enchantment> LUCKY_FOOT =
            ENCHANTMENTS.register("lucky_foot", LuckyFootEnchantment::new);

    // -------------------------------------------------------------------------
    // Armor Stand
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> TRAINING_DUMMY =
            armorStand("training_dummy", ArmorStandEnchantment.Kind.TRAINING_DUMMY);

    /**
     * armorStand is a helper that takes a registry path and an ArmorStandEnchantment.Kind. Several
     * Kind values share the one enchantment class, and each registered name gets its own
     * enchantment id. The path and the Kind are passed separately, so a mismatch between them,
     * such as "armed_stand" with Kind.ARMED, is allowed. The id is taken from the string, not from
     * the enum name.
     */
    public static final RegistryObject<Enchantment> POSER =
            armorStand("poser", ArmorStandEnchantment.Kind.POSER);

    /**
     * The Kind constant here is ARMED, not ARMED_STAND. Renaming the enum constant does not change
     * the saved id, but renaming the string does.
     */
    public static final RegistryObject<Enchantment> ARMED_STAND =
            armorStand("armed_stand", ArmorStandEnchantment.Kind.ARMED);

    // -------------------------------------------------------------------------
    // Misc
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> SHOCK_ABSORPTION =
            ENCHANTMENTS.register("shock_absorption", ShockAbsorptionEnchantment::new);

    /**
     * The ShockAbsorption and BreakProtection entries sit in a second Misc block. The position
     * only affects the order register calls are queued, not behaviour or ids.
     */
    public static final RegistryObject<Enchantment> BREAK_PROTECTION =
            ENCHANTMENTS.register("break_protection", BreakProtectionEnchantment::new);

    // -------------------------------------------------------------------------
    // Shield
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> DEAD_STOP =
            shield("dead_stop", ShieldEnchantment.Kind.DEAD_STOP);

    /**
     * Every shield entry goes through the shield helper with a ShieldEnchantment.Kind. To add one,
     * add the Kind constant and a line here. A Kind with no line is never registered; two lines
     * with the same string collide at registration.
     */
    public static final RegistryObject<Enchantment> BACKSTOP =
            shield("backstop", ShieldEnchantment.Kind.BACKSTOP);

    public static final RegistryObject<Enchantment> RETURN_FIRE =
            shield("return_fire", ShieldEnchantment.Kind.RETURN_FIRE);

    public static final RegistryObject<Enchantment> CATCHPLATE =
            shield("catchplate", ShieldEnchantment.Kind.CATCHPLATE);

    public static final RegistryObject<Enchantment> HARDPOINT =
            shield("hardpoint", ShieldEnchantment.Kind.HARDPOINT);

    public static final RegistryObject<Enchantment> SHIELDRUSH =
            shield("shieldrush", ShieldEnchantment.Kind.SHIELDRUSH);

    public static final RegistryObject<Enchantment> LAST_BRACE =
            shield("last_brace", ShieldEnchantment.Kind.LAST_BRACE);

    public static final RegistryObject<Enchantment> CROSSGUARD =
            shield("crossguard", ShieldEnchantment.Kind.CROSSGUARD);

    public static final RegistryObject<Enchantment> REPRISAL =
            shield("reprisal", ShieldEnchantment.Kind.REPRISAL);

    public static final RegistryObject<Enchantment> TESTUDO =
            shield("testudo", ShieldEnchantment.Kind.TESTUDO);

    /**
     * The path "emperors_divide" has no apostrophe. Registry paths accept only lowercase letters,
     * digits and a few punctuation characters, so display text belongs in the language file, keyed
     * by this id.
     */
    public static final RegistryObject<Enchantment> EMPERORS_DIVIDE =
            shield("emperors_divide", ShieldEnchantment.Kind.EMPERORS_DIVIDE);

    public static final RegistryObject<Enchantment> BLAST_WAVE =
            shield("blast_wave", ShieldEnchantment.Kind.BLAST_WAVE);

    public static final RegistryObject<Enchantment> CHARGEBACK =
            shield("chargeback", ShieldEnchantment.Kind.CHARGEBACK);

    public static final RegistryObject<Enchantment> MAGNETIC_PERSONALITY =
            shield("magnetic_personality", ShieldEnchantment.Kind.MAGNETIC_PERSONALITY);

    public static final RegistryObject<Enchantment> MIRROR_FINISH =
            shield("mirror_finish", ShieldEnchantment.Kind.MIRROR_FINISH);

    public static final RegistryObject<Enchantment> PAVISE =
            shield("pavise", ShieldEnchantment.Kind.PAVISE);

    public static final RegistryObject<Enchantment> SPELLBREAKER =
            shield("spellbreaker", ShieldEnchantment.Kind.SPELLBREAKER);

    public static final RegistryObject<Enchantment> FUSEBOX =
            shield("fusebox", ShieldEnchantment.Kind.FUSEBOX);

    public static final RegistryObject<Enchantment> HEAT_SHIELD =
            shield("heat_shield", ShieldEnchantment.Kind.HEAT_SHIELD);

    public static final RegistryObject<Enchantment> BELLRINGER =
            shield("bellringer", ShieldEnchantment.Kind.BELLRINGER);

    public static final RegistryObject<Enchantment> PINCUSHION =
            shield("pincushion", ShieldEnchantment.Kind.PINCUSHION);

    public static final RegistryObject<Enchantment> UNDERDOG =
            shield("underdog", ShieldEnchantment.Kind.UNDERDOG);

    public static final RegistryObject<Enchantment> UNSHAKEN =
            shield("unshaken", ShieldEnchantment.Kind.UNSHAKEN);

    public static final RegistryObject<Enchantment> DRAWBRIDGE =
            shield("drawbridge", ShieldEnchantment.Kind.DRAWBRIDGE);

    public static final RegistryObject<Enchantment> FINAL_NOTICE =
            shield("final_notice", ShieldEnchantment.Kind.FINAL_NOTICE);

    public static final RegistryObject<Enchantment> REARGUARD =
            shield("rearguard", ShieldEnchantment.Kind.REARGUARD);

    public static final RegistryObject<Enchantment> IRON_MAIDEN =
            shield("iron_maiden", ShieldEnchantment.Kind.IRON_MAIDEN);

    public static final RegistryObject<Enchantment> WRATH_SHIELD =
            shield("wrath_shield", ShieldEnchantment.Kind.WRATH_SHIELD);

    public static final RegistryObject<Enchantment> BLOOD_SACRIFICE =
            shield("blood_sacrifice", ShieldEnchantment.Kind.BLOOD_SACRIFICE);

    public static final RegistryObject<Enchantment> OVERGROWTH =
            shield("overgrowth", ShieldEnchantment.Kind.OVERGROWTH);

    public static final RegistryObject<Enchantment> QUASAR =
            shield("quasar", ShieldEnchantment.Kind.QUASAR);

    public static final RegistryObject<Enchantment> FLAMBAE =
            shield("flambae", ShieldEnchantment.Kind.FLAMBAE);

    public static final RegistryObject<Enchantment> GIANT_DOOR =
            shield("giant_door", ShieldEnchantment.Kind.GIANT_DOOR);

    /**
     * BANKSHOT is the last shield entry. Keeping new shield kinds after it leaves the order of the
     * earlier registrations unchanged.
     */
    public static final RegistryObject<Enchantment> BANKSHOT =
            shield("bankshot", ShieldEnchantment.Kind.BANKSHOT);

    // -------------------------------------------------------------------------
    // Name Tag
    // -------------------------------------------------------------------------

    public static final RegistryObject<Enchantment> AGELESS =
            nameTag("ageless", NameTagEnchantment.Kind.AGELESS);

    /**
     * Name tag entries follow the same pattern through the nameTag helper and
     * NameTagEnchantment.Kind. The string sets the id, and the Kind selects the behaviour inside
     * the shared class.
     */
    public static final RegistryObject<Enchantment> INDOOR_VOICE =
            nameTag("indoor_voice", NameTagEnchantment.Kind.INDOOR_VOICE);

    public static final RegistryObject<Enchantment> NEON_SIGN =
            nameTag("neon_sign", NameTagEnchantment.Kind.NEON_SIGN);

    public static final RegistryObject<Enchantment> HOMEBODY =
            nameTag("homebody", NameTagEnchantment.Kind.HOMEBODY);

    public static final RegistryObject<Enchantment> RINGLEADER =
            nameTag("ringleader", NameTagEnchantment.Kind.RINGLEADER);

    public static final RegistryObject<Enchantment> KEEPSAKE =
            nameTag("keepsake", NameTagEnchantment.Kind.KEEPSAKE);

    public static final RegistryObject<Enchantment> WATCHDOG =
            nameTag("watchdog", NameTagEnchantment.Kind.WATCHDOG);

    public static final RegistryObject<Enchantment> TROUBLEMAKER =
            nameTag("troublemaker", NameTagEnchantment.Kind.TROUBLEMAKER);

    public static final RegistryObject<Enchantment> BEST_BEHAVIOR =
            nameTag("best_behavior", NameTagEnchantment.Kind.BEST_BEHAVIOR);

    public static final RegistryObject<Enchantment> CELEBRITY =
            nameTag("celebrity", NameTagEnchantment.Kind.CELEBRITY);

    public static final RegistryObject<Enchantment> VITAL_SIGNS =
            nameTag("vital_signs", NameTagEnchantment.Kind.VITAL_SIGNS);

    public static final RegistryObject<Enchantment> MOOD_RING =
            nameTag("mood_ring", NameTagEnchantment.Kind.MOOD_RING);

    public static final RegistryObject<Enchantment> BREADCRUMBS =
            nameTag("breadcrumbs", NameTagEnchantment.Kind.BREADCRUMBS);

    public static final RegistryObject<Enchantment> LIFELINE =
            nameTag("lifeline", NameTagEnchantment.Kind.LIFELINE);

    public static final RegistryObject<Enchantment> LOW_PROFILE =
            nameTag("low_profile", NameTagEnchantment.Kind.LOW_PROFILE);

    public static final RegistryObject<Enchantment> DRAMATIC_EXIT =
            nameTag("dramatic_exit", NameTagEnchantment.Kind.DRAMATIC_EXIT);

    public static final RegistryObject<Enchantment> PARTY_ANIMAL =
            nameTag("party_animal", NameTagEnchantment.Kind.PARTY_ANIMAL);

    /**
     * LOUDMOUTH is the last field. If a helper reads a static field of its own, that field has to
     * be initialised before the first call that uses it, because static initialisation runs in
     * source order.
     */
    public static final RegistryObject<Enchantment> LOUDMOUTH =
            nameTag("loudmouth", NameTagEnchantment.Kind.LOUDMOUTH);

}
