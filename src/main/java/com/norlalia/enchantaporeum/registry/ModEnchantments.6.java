package com.norlalia.enchantaporeum.registry;
import com.norlalia.enchantaporeum.enchantment.HoeEnchantment;
import com.norlalia.enchantaporeum.enchantment.LesserToolEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.enchantment.TurkeyBasterEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry entries for the mod's enchantments.
 */
public final class ModEnchantments {
    /**
     * Must stay declared above every field below. Static fields initialise in source order, so
     * moving this down would leave it null when TURKEY_BASTER calls register on it, and class
     * initialisation would fail.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * Each name string becomes the saved id that enchanted items carry in existing worlds.
     * Renaming one makes old items lose that enchantment, while renaming the constant alone is
     * harmless. Names must be unique within this register, because Forge rejects a second entry
     * with the same name.
     */
    public static final RegistryObject<Enchantment> PATHFINDER =
            mining("pathfinder", MiningEnchantment.Kind.PATHFINDER);

    public static final RegistryObject<Enchantment> SNOWPLOW =
            mining("snowplow", MiningEnchantment.Kind.SNOWPLOW);

    public static final RegistryObject<Enchantment> SIFTER =
            mining("sifter", MiningEnchantment.Kind.SIFTER);

    public static final RegistryObject<Enchantment> MUDLARK =
            mining("mudlark", MiningEnchantment.Kind.MUDLARK);

    public static final RegistryObject<Enchantment> GRAVEDIGGER =
            mining("gravedigger", MiningEnchantment.Kind.GRAVEDIGGER);

    public static final RegistryObject<Enchantment> FOUNDATION =
            mining("foundation", MiningEnchantment.Kind.FOUNDATION);

    public static final RegistryObject<Enchantment> LANDSCAPER =
            mining("landscaper", MiningEnchantment.Kind.LANDSCAPER);

    public static final RegistryObject<Enchantment> BRUSHCUTTER =
            mining("brushcutter", MiningEnchantment.Kind.BRUSHCUTTER);

    public static final RegistryObject<Enchantment> PRESERVATION =
            mining("preservation", MiningEnchantment.Kind.PRESERVATION);

    public static final RegistryObject<Enchantment> FIRED_EARTH =
            mining("fired_earth", MiningEnchantment.Kind.FIRED_EARTH);

    public static final RegistryObject<Enchantment> TRENCHER =
            mining("trencher", MiningEnchantment.Kind.TRENCHER);

    public static final RegistryObject<Enchantment> BURIED_BOUNTY =
            mining("buried_bounty", MiningEnchantment.Kind.BURIED_BOUNTY);

    public static final RegistryObject<Enchantment> TIDECUTTER =
            mining("tidecutter", MiningEnchantment.Kind.TIDECUTTER);

    public static final RegistryObject<Enchantment> LOBBER =
            mining("lobber", MiningEnchantment.Kind.LOBBER);

    public static final RegistryObject<Enchantment> BLAST_MINING =
            mining("blast_mining", MiningEnchantment.Kind.BLAST_MINING);

    public static final RegistryObject<Enchantment> EARTHWRIGHT =
            mining("earthwright", MiningEnchantment.Kind.EARTHWRIGHT);

    /**
     * Uses WorkstationEnchantment rather than the mining family, although it sits beside those
     * entries.
     */
    public static final RegistryObject<Enchantment> SPAWNWRIGHT =
            workstation("spawnwright", WorkstationEnchantment.Kind.SPAWNWRIGHT);

    /**
     * This is the one entry registered directly rather than through a helper. The supplier is only
     * invoked when the registry fires, so TurkeyBasterEnchantment's constructor must need no
     * arguments and must not touch other registry entries before they exist.
     */
    public static final RegistryObject<Enchantment> TURKEY_BASTER =
            ENCHANTMENTS.register("turkey_baster", TurkeyBasterEnchantment::new);

    /**
     * The stick group follows. Each name passed to stick() matches its Kind constant, lowercased,
     * and later entries are expected to keep that pairing so ids stay predictable.
     */
    public static final RegistryObject<Enchantment> BIG_STICK =
            stick("big_stick", StickEnchantment.Kind.BIG_STICK);

    public static final RegistryObject<Enchantment> STICKY =
            stick("sticky", StickEnchantment.Kind.STICKY);

    public static final RegistryObject<Enchantment> SLAPSTICK =
            stick("slapstick", StickEnchantment.Kind.SLAPSTICK);

    public static final RegistryObject<Enchantment> MAGIC_STICK =
            stick("magic_stick", StickEnchantment.Kind.MAGIC_STICK);

    public static final RegistryObject<Enchantment> CHOPSTICKS =
            stick("chopsticks", StickEnchantment.Kind.CHOPSTICKS);

    public static final RegistryObject<Enchantment> WALKING_STICK =
            stick("walking_stick", StickEnchantment.Kind.WALKING_STICK);

    public static final RegistryObject<Enchantment> DRUMSTICK =
            stick("drumstick", StickEnchantment.Kind.DRUMSTICK);

    public static final RegistryObject<Enchantment> VAULT =
            stick("vault", StickEnchantment.Kind.VAULT);

    public static final RegistryObject<Enchantment> SHEPHERD =
            stick("shepherd", StickEnchantment.Kind.SHEPHERD);

    public static final RegistryObject<Enchantment> POINTY =
            stick("pointy", StickEnchantment.Kind.POINTY);

    public static final RegistryObject<Enchantment> FETCH =
            stick("fetch", StickEnchantment.Kind.FETCH);

    public static final RegistryObject<Enchantment> GLOWSTICK =
            stick("glowstick", StickEnchantment.Kind.GLOWSTICK);

    /**
     * "stick" is an id in its own right, separate from the other stick-family names that merely
     * contain it.
     */
    public static final RegistryObject<Enchantment> STICK =
            stick("stick", StickEnchantment.Kind.STICK);

    public static final RegistryObject<Enchantment> SPLINTERLASH =
            stick("splinterlash", StickEnchantment.Kind.SPLINTERLASH);

    public static final RegistryObject<Enchantment> STICK_OF_LIES =
            stick("stick_of_lies", StickEnchantment.Kind.STICK_OF_LIES);

    public static final RegistryObject<Enchantment> STICKUP =
            stick("stickup", StickEnchantment.Kind.STICKUP);

    public static final RegistryObject<Enchantment> FIRM_STICK =
            stick("firm_stick", StickEnchantment.Kind.FIRM_STICK);

    public static final RegistryObject<Enchantment> FRICTION_FIRE =
            stick("friction_fire", StickEnchantment.Kind.FRICTION_FIRE);

    public static final RegistryObject<Enchantment> SPLINT =
            stick("splint", StickEnchantment.Kind.SPLINT);

    public static final RegistryObject<Enchantment> POINT_AND_LAUGH =
            stick("point_and_laugh", StickEnchantment.Kind.POINT_AND_LAUGH);

    public static final RegistryObject<Enchantment> POKE =
            stick("poke", StickEnchantment.Kind.POKE);

    public static final RegistryObject<Enchantment> SURVEYOR =
            stick("surveyor", StickEnchantment.Kind.SURVEYOR);

    public static final RegistryObject<Enchantment> STATISTICS =
            stick("statistics", StickEnchantment.Kind.STATISTICS);

    public static final RegistryObject<Enchantment> WAYFINDER =
            stick("wayfinder", StickEnchantment.Kind.WAYFINDER);

    public static final RegistryObject<Enchantment> POINTER =
            stick("pointer", StickEnchantment.Kind.POINTER);

    public static final RegistryObject<Enchantment> MEAN =
            stick("mean", StickEnchantment.Kind.MEAN);

    public static final RegistryObject<Enchantment> PICK_UP =
            stick("pick_up", StickEnchantment.Kind.PICK_UP);

    /**
     * The lesserTool group follows. It mixes several tool themes under the single
     * LesserToolEnchantment type, with the behaviour chosen by Kind.
     */
    public static final RegistryObject<Enchantment> EXTRA_SCOOP =
            lesserTool("extra_scoop", LesserToolEnchantment.Kind.EXTRA_SCOOP);

    public static final RegistryObject<Enchantment> WIDE_MOUTH =
            lesserTool("wide_mouth", LesserToolEnchantment.Kind.WIDE_MOUTH);

    public static final RegistryObject<Enchantment> PRESSURE_VESSEL =
            lesserTool("pressure_vessel", LesserToolEnchantment.Kind.PRESSURE_VESSEL);

    public static final RegistryObject<Enchantment> MILKING_IT =
            lesserTool("milking_it", LesserToolEnchantment.Kind.MILKING_IT);

    public static final RegistryObject<Enchantment> BAILOUT =
            lesserTool("bailout", LesserToolEnchantment.Kind.BAILOUT);

    public static final RegistryObject<Enchantment> LIVEWELL =
            lesserTool("livewell", LesserToolEnchantment.Kind.LIVEWELL);

    public static final RegistryObject<Enchantment> CLEAN_CUT =
            lesserTool("clean_cut", LesserToolEnchantment.Kind.CLEAN_CUT);

    public static final RegistryObject<Enchantment> TOPIARY =
            lesserTool("topiary", LesserToolEnchantment.Kind.TOPIARY);

    public static final RegistryObject<Enchantment> MOULT =
            lesserTool("moult", LesserToolEnchantment.Kind.MOULT);

    public static final RegistryObject<Enchantment> GOLDEN_FLEECE =
            lesserTool("golden_fleece", LesserToolEnchantment.Kind.GOLDEN_FLEECE);

    public static final RegistryObject<Enchantment> SHEAR_PANIC =
            lesserTool("shear_panic", LesserToolEnchantment.Kind.SHEAR_PANIC);

    public static final RegistryObject<Enchantment> SNIP_SNIP =
            lesserTool("snip_snip", LesserToolEnchantment.Kind.SNIP_SNIP);

    public static final RegistryObject<Enchantment> BEARING =
            lesserTool("bearing", LesserToolEnchantment.Kind.BEARING);

    public static final RegistryObject<Enchantment> TRAIL =
            lesserTool("trail", LesserToolEnchantment.Kind.TRAIL);

    public static final RegistryObject<Enchantment> LOST_AND_FOUND =
            lesserTool("lost_and_found", LesserToolEnchantment.Kind.LOST_AND_FOUND);

    public static final RegistryObject<Enchantment> WAYWARD =
            lesserTool("wayward", LesserToolEnchantment.Kind.WAYWARD);

    public static final RegistryObject<Enchantment> TRUE_NORTH =
            lesserTool("true_north", LesserToolEnchantment.Kind.TRUE_NORTH);

    public static final RegistryObject<Enchantment> ALARM =
            lesserTool("alarm", LesserToolEnchantment.Kind.ALARM);

    public static final RegistryObject<Enchantment> BEDTIME =
            lesserTool("bedtime", LesserToolEnchantment.Kind.BEDTIME);

    public static final RegistryObject<Enchantment> MOONPHASE =
            lesserTool("moonphase", LesserToolEnchantment.Kind.MOONPHASE);

    public static final RegistryObject<Enchantment> TIME_FLIES =
            lesserTool("time_flies", LesserToolEnchantment.Kind.TIME_FLIES);

    public static final RegistryObject<Enchantment> ELEVENTH_HOUR =
            lesserTool("eleventh_hour", LesserToolEnchantment.Kind.ELEVENTH_HOUR);

    public static final RegistryObject<Enchantment> REVERBERATION =
            lesserTool("reverberation", LesserToolEnchantment.Kind.REVERBERATION);

    public static final RegistryObject<Enchantment> WARCRY =
            lesserTool("warcry", LesserToolEnchantment.Kind.WARCRY);

    public static final RegistryObject<Enchantment> MOUNT_CALL =
            lesserTool("mount_call", LesserToolEnchantment.Kind.MOUNT_CALL);

    public static final RegistryObject<Enchantment> DEEP_CALL =
            lesserTool("deep_call", LesserToolEnchantment.Kind.DEEP_CALL);

    public static final RegistryObject<Enchantment> DREAD_REQUIEM =
            lesserTool("dread_requiem", LesserToolEnchantment.Kind.DREAD_REQUIEM);

    public static final RegistryObject<Enchantment> GJALLAR =
            lesserTool("gjallar", LesserToolEnchantment.Kind.GJALLAR);

    public static final RegistryObject<Enchantment> GENTLE_HAND =
            lesserTool("gentle_hand", LesserToolEnchantment.Kind.GENTLE_HAND);

    public static final RegistryObject<Enchantment> RESTORATION =
            lesserTool("restoration", LesserToolEnchantment.Kind.RESTORATION);

    public static final RegistryObject<Enchantment> FINE_TOOTH =
            lesserTool("fine_tooth", LesserToolEnchantment.Kind.FINE_TOOTH);

    public static final RegistryObject<Enchantment> BRUSH_OFF =
            lesserTool("brush_off", LesserToolEnchantment.Kind.BRUSH_OFF);

    public static final RegistryObject<Enchantment> EGGSPERT =
            lesserTool("eggspert", LesserToolEnchantment.Kind.EGGSPERT);

    public static final RegistryObject<Enchantment> FIREBOLT =
            lesserTool("firebolt", LesserToolEnchantment.Kind.FIREBOLT);

    public static final RegistryObject<Enchantment> KINDLING =
            lesserTool("kindling", LesserToolEnchantment.Kind.KINDLING);

    public static final RegistryObject<Enchantment> SOULKINDLE =
            lesserTool("soulkindle", LesserToolEnchantment.Kind.SOULKINDLE);

    public static final RegistryObject<Enchantment> FIRESTARTER =
            lesserTool("firestarter", LesserToolEnchantment.Kind.FIRESTARTER);

    public static final RegistryObject<Enchantment> BLAZEWATCH =
            lesserTool("blazewatch", LesserToolEnchantment.Kind.BLAZEWATCH);

    public static final RegistryObject<Enchantment> FIRST_FLAME =
            lesserTool("first_flame", LesserToolEnchantment.Kind.FIRST_FLAME);

    public static final RegistryObject<Enchantment> MAGNIFICATION =
            lesserTool("magnification", LesserToolEnchantment.Kind.MAGNIFICATION);

    public static final RegistryObject<Enchantment> RANGEFINDER =
            lesserTool("rangefinder", LesserToolEnchantment.Kind.RANGEFINDER);

    public static final RegistryObject<Enchantment> APPRAISAL =
            lesserTool("appraisal", LesserToolEnchantment.Kind.APPRAISAL);

    public static final RegistryObject<Enchantment> SPOTTER =
            lesserTool("spotter", LesserToolEnchantment.Kind.SPOTTER);

    public static final RegistryObject<Enchantment> STARSTRUCK =
            lesserTool("starstruck", LesserToolEnchantment.Kind.STARSTRUCK);

    public static final RegistryObject<Enchantment> TARGET_ACQUISITION =
            lesserTool("target_acquisition", LesserToolEnchantment.Kind.TARGET_ACQUISITION);

    public static final RegistryObject<Enchantment> X_MARKS_THE_SPOT =
            lesserTool("x_marks_the_spot", LesserToolEnchantment.Kind.X_MARKS_THE_SPOT);

    public static final RegistryObject<Enchantment> ZOOMIES =
            lesserTool("zoomies", LesserToolEnchantment.Kind.ZOOMIES);

    /**
     * The hoe group follows. It ends with DEMETER, and the last entry of the file goes back to the
     * mining family.
     */
    public static final RegistryObject<Enchantment> GREEN_THUMB =
            hoe("green_thumb", HoeEnchantment.Kind.GREEN_THUMB);

    public static final RegistryObject<Enchantment> BOUNTIFUL =
            hoe("bountiful", HoeEnchantment.Kind.BOUNTIFUL);

    public static final RegistryObject<Enchantment> CULTIVATOR =
            hoe("cultivator", HoeEnchantment.Kind.CULTIVATOR);

    public static final RegistryObject<Enchantment> SCYTHE =
            hoe("scythe", HoeEnchantment.Kind.SCYTHE);

    public static final RegistryObject<Enchantment> VINICULTURE =
            hoe("viniculture", HoeEnchantment.Kind.VINICULTURE);

    public static final RegistryObject<Enchantment> IRRIGATION =
            hoe("irrigation", HoeEnchantment.Kind.IRRIGATION);

    public static final RegistryObject<Enchantment> DEEP_FURROW =
            hoe("deep_furrow", HoeEnchantment.Kind.DEEP_FURROW);

    public static final RegistryObject<Enchantment> SOILKEEPER =
            hoe("soilkeeper", HoeEnchantment.Kind.SOILKEEPER);

    public static final RegistryObject<Enchantment> COMPOST_TOUCH =
            hoe("compost_touch", HoeEnchantment.Kind.COMPOST_TOUCH);

    public static final RegistryObject<Enchantment> FALLOW =
            hoe("fallow", HoeEnchantment.Kind.FALLOW);

    public static final RegistryObject<Enchantment> MYCELIAL_CARE =
            hoe("mycelial_care", HoeEnchantment.Kind.MYCELIAL_CARE);

    public static final RegistryObject<Enchantment> SPRINGTIDE =
            hoe("springtide", HoeEnchantment.Kind.SPRINGTIDE);

    public static final RegistryObject<Enchantment> OVERRIPE =
            hoe("overripe", HoeEnchantment.Kind.OVERRIPE);

    public static final RegistryObject<Enchantment> MOONCROP =
            hoe("mooncrop", HoeEnchantment.Kind.MOONCROP);

    public static final RegistryObject<Enchantment> SUNFED =
            hoe("sunfed", HoeEnchantment.Kind.SUNFED);

    public static final RegistryObject<Enchantment> ROWMAKER =
            hoe("rowmaker", HoeEnchantment.Kind.ROWMAKER);

    public static final RegistryObject<Enchantment> HEDGETRIMMER =
            hoe("hedgetrimmer", HoeEnchantment.Kind.HEDGETRIMMER);

    public static final RegistryObject<Enchantment> MULCHER =
            hoe("mulcher", HoeEnchantment.Kind.MULCHER);

    public static final RegistryObject<Enchantment> ROOTBOUND =
            hoe("rootbound", HoeEnchantment.Kind.ROOTBOUND);

    public static final RegistryObject<Enchantment> ANCIENT_SEED =
            hoe("ancient_seed", HoeEnchantment.Kind.ANCIENT_SEED);

    public static final RegistryObject<Enchantment> GOLDEN_HARVEST =
            hoe("golden_harvest", HoeEnchantment.Kind.GOLDEN_HARVEST);

    public static final RegistryObject<Enchantment> BLIGHTWARD =
            hoe("blightward", HoeEnchantment.Kind.BLIGHTWARD);

    public static final RegistryObject<Enchantment> GLEANER =
            hoe("gleaner", HoeEnchantment.Kind.GLEANER);

    public static final RegistryObject<Enchantment> BLOODROOT =
            hoe("bloodroot", HoeEnchantment.Kind.BLOODROOT);

    public static final RegistryObject<Enchantment> END_GARDEN =
            hoe("end_garden", HoeEnchantment.Kind.END_GARDEN);

    public static final RegistryObject<Enchantment> NETHERBLOOM =
            hoe("netherbloom", HoeEnchantment.Kind.NETHERBLOOM);

    public static final RegistryObject<Enchantment> KNEECAPPER =
            hoe("kneecapper", HoeEnchantment.Kind.KNEECAPPER);

    public static final RegistryObject<Enchantment> REAPERS_REACH =
            hoe("reapers_reach", HoeEnchantment.Kind.REAPERS_REACH);

    public static final RegistryObject<Enchantment> HOOK =
            hoe("hook", HoeEnchantment.Kind.HOOK);

    public static final RegistryObject<Enchantment> RAKE_OVER =
            hoe("rake_over", HoeEnchantment.Kind.RAKE_OVER);

    public static final RegistryObject<Enchantment> BONK =
            hoe("bonk", HoeEnchantment.Kind.BONK);

    public static final RegistryObject<Enchantment> TETANUS =
            hoe("tetanus", HoeEnchantment.Kind.TETANUS);

    public static final RegistryObject<Enchantment> TURNIP_THE_PAIN =
            hoe("turnip_the_pain", HoeEnchantment.Kind.TURNIP_THE_PAIN);

    public static final RegistryObject<Enchantment> GARDEN_WARFARE =
            hoe("garden_warfare", HoeEnchantment.Kind.GARDEN_WARFARE);

    public static final RegistryObject<Enchantment> DEMETER =
            hoe("demeter", HoeEnchantment.Kind.DEMETER);

    /**
     * This is a mining enchantment placed after the hoe group rather than with the other mining
     * entries. Moving the declaration changes only the order of registration, not its id.
     */
    public static final RegistryObject<Enchantment> WORLDSPLITTER =
            mining("worldsplitter", MiningEnchantment.Kind.WORLDSPLITTER);

}
