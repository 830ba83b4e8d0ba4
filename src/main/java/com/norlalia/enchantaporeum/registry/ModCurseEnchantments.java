/*
 * Declares the mod's curse enchantments as deferred registry entries in the enchantaporeum
 * namespace and hands them to the mod event bus through register. Most entries go through generic,
 * which builds a GenericCurseEnchantment for one Target constant. The rest go through special,
 * which takes the constructor of a dedicated enchantment class. Nothing is constructed while the
 * class loads: each field only holds a RegistryObject whose supplier Forge runs when the
 * enchantment registry is filled, and that happens only after register has been called with the
 * mod bus. The fields can be held as references at any time, but get() works only after
 * registration.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.CurseOf303Enchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfConductionEnchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfFramelossEnchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfHarmingEnchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfTheEndEnchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfTheMonsterEnchantment;
import com.norlalia.enchantaporeum.enchantment.CurseOfUndyingEnchantment;
import com.norlalia.enchantaporeum.enchantment.GenericCurseEnchantment;
import com.norlalia.enchantaporeum.enchantment.IlliterateEnchantment;
import com.norlalia.enchantaporeum.enchantment.LuckyFootCurseEnchantment;

import java.util.function.Supplier;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModCurseEnchantments {
   /**
    * This must stay the first static field. Java runs static initializers top to bottom, and every
    * field below calls generic or special, which use ENCHANTMENTS; moving it lower would throw a
    * NullPointerException during class initialization. The namespace string prefixes each id, so
    * curse_of_conduction becomes enchantaporeum:curse_of_conduction.
    */
   private static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");
   /**
    * The constructor reference is passed as a supplier, so CurseOfConductionEnchantment is
    * instantiated by Forge at registration time, not here. The same holds for every special entry.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_CONDUCTION = special("curse_of_conduction", CurseOfConductionEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_HARMING = special("curse_of_harming", CurseOfHarmingEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_MONSTER = special("curse_of_the_monster", CurseOfTheMonsterEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_FRAMELOSS = special("curse_of_frameloss", CurseOfFramelossEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_END = special("curse_of_the_end", CurseOfTheEndEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_UNDYING = special("curse_of_undying", CurseOfUndyingEnchantment::new);
   public static final RegistryObject<Enchantment> ILLITERATE = special("illiterate", IlliterateEnchantment::new);
   /**
    * Generic curses differ only by their Target, so the id string is the only thing telling them
    * apart in the registry. Every id must be unique, because DeferredRegister rejects a duplicate
    * name with an exception.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_DYSMORPHIA = generic("curse_of_dysmorphia", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_TREES = generic("curse_of_the_trees", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_SNEEZING = generic("curse_of_sneezing", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_BUTTERFINGERS = generic("curse_of_butterfingers", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_VERTIGO = generic("curse_of_vertigo", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_ALLERGIES = generic("curse_of_allergies", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_BAD_KNEES = generic("curse_of_bad_knees", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_BEES = generic("curse_of_bees", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_DISARRAY = generic("curse_of_disarray", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_IDIOT = generic("curse_of_the_idiot", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_FUMBLING = generic("curse_of_fumbling", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_MITE = generic("curse_of_the_mite", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_SILVER = generic("curse_of_silver", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_INSOMNIA = generic("curse_of_insomnia", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_HATED = generic("curse_of_the_hated", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_REJECTION = generic("curse_of_rejection", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_STINK = generic("curse_of_the_stink", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_CHICKEN = generic("curse_of_the_chicken", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_STICKY_FINGERS = generic("curse_of_sticky_fingers", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_DRUNKARD = generic("curse_of_the_drunkard", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_INVERTED = generic("curse_of_the_inverted", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_DYSFUNCTIONAL = generic("curse_of_the_dysfunctional", GenericCurseEnchantment.Target.WEARABLE);
   /**
    * Unlike the WEARABLE entries around it, this entry passes HEAD. This argument is the only
    * place that decides which Target this curse's GenericCurseEnchantment is built with.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_MYOPIA = generic("curse_of_myopia", GenericCurseEnchantment.Target.HEAD);
   public static final RegistryObject<Enchantment> CURSE_OF_FALSE_FOOTING = generic("curse_of_false_footing", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_REFUSAL = generic("curse_of_refusal", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_BRINE = generic("curse_of_the_brine", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_DAMNED = generic("curse_of_the_damned", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_ASTHMATIC = generic("curse_of_the_asthmatic", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_CRIPPLE = generic("curse_of_the_cripple", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_INFLATION = generic("curse_of_inflation", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_PIGLINS = generic("curse_of_the_piglins", GenericCurseEnchantment.Target.WEARABLE);
   /**
    * FEET is used only here and for curse_of_the_left_shoe.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_THE_PEBBLE = generic("curse_of_the_pebble", GenericCurseEnchantment.Target.FEET);
   public static final RegistryObject<Enchantment> CURSE_OF_MISPLACEMENT = generic("curse_of_misplacement", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_LEFT_SHOE = generic("curse_of_the_left_shoe", GenericCurseEnchantment.Target.FEET);
   public static final RegistryObject<Enchantment> CURSE_OF_CLUMSINESS = generic("curse_of_clumsiness", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_STAGE_FRIGHT = generic("curse_of_stage_fright", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_SEASICKNESS = generic("curse_of_seasickness", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_FARTING = generic("curse_of_farting", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_DREAD = generic("curse_of_dread", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_DARKNESS = generic("curse_of_darkness", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_HALLUCINATION = generic("curse_of_hallucination", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_MISCLICK = generic("curse_of_misclick", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_MAD_COW = generic("curse_of_the_mad_cow", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_POSSESSED = generic("curse_of_the_possessed", GenericCurseEnchantment.Target.WEARABLE);
   /**
    * BOWLIKE appears on this entry only.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_MISFIRE = generic("curse_of_misfire", GenericCurseEnchantment.Target.BOWLIKE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_SINKING = generic("curse_of_the_sinking", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_LIGHT = generic("curse_of_the_light", GenericCurseEnchantment.Target.WEARABLE);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_NIGHT_SKY = generic("curse_of_the_night_sky", GenericCurseEnchantment.Target.WEARABLE);
   /**
    * ANY_ITEM appears on this entry only.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_THE_TRICKSTER = generic("curse_of_the_trickster", GenericCurseEnchantment.Target.ANY_ITEM);
   public static final RegistryObject<Enchantment> CURSE_OF_POVERTY = generic("curse_of_poverty", GenericCurseEnchantment.Target.WEARABLE);
   /**
    * Like the entries at the top, these two take their own constructors instead of a Target, so
    * whatever they need is set in LuckyFootCurseEnchantment and CurseOf303Enchantment rather than
    * in this file.
    */
   public static final RegistryObject<Enchantment> CURSE_OF_THE_LUCKY_FOOT = special("curse_of_the_lucky_foot", LuckyFootCurseEnchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_303 = special("curse_of_303", CurseOf303Enchantment::new);
   public static final RegistryObject<Enchantment> CURSE_OF_THE_NARRATOR = generic("curse_of_the_narrator", GenericCurseEnchantment.Target.WEARABLE);

   /**
    * The private constructor means the class, which only holds static registry fields, cannot be
    * instantiated from outside.
    */
   private ModCurseEnchantments() {
   }

   /**
    * Wraps the target in a lambda, so each supplier call produces a new GenericCurseEnchantment
    * bound to that target. The target is captured when generic runs during class initialization.
    * For example, generic("curse_of_misfire", BOWLIKE) registers enchantaporeum:curse_of_misfire,
    * whose supplier later yields new GenericCurseEnchantment(BOWLIKE).
    */
   private static RegistryObject<Enchantment> generic(String id, GenericCurseEnchantment.Target target) {
      return ENCHANTMENTS.register(id, () -> new GenericCurseEnchantment(target));
   }

   /**
    * Registers the factory unchanged. The wildcard accepts a constructor reference of any
    * Enchantment subclass, while the returned RegistryObject is still typed as plain Enchantment,
    * so callers that need subclass members must cast the result of get().
    */
   private static RegistryObject<Enchantment> special(String id, Supplier<? extends Enchantment> factory) {
      return ENCHANTMENTS.register(id, factory);
   }

   /**
    * Attaches the deferred register to the mod event bus. This has to run during mod construction,
    * before the registry events fire; otherwise none of the fields above resolve, and their get()
    * calls throw.
    */
   public static void register(IEventBus modBus) {
      ENCHANTMENTS.register(modBus);
   }
}
