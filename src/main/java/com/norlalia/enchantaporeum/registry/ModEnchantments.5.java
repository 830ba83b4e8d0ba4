package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.AxeEnchantment;
import com.norlalia.enchantaporeum.enchantment.AxeThrowingEnchantment;
import com.norlalia.enchantaporeum.enchantment.IceTridentEnchantment;
import com.norlalia.enchantaporeum.enchantment.JaggedEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.enchantment.MoosebornEnchantment;
import com.norlalia.enchantaporeum.enchantment.ReboundEnchantment;
import com.norlalia.enchantaporeum.enchantment.SwordEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's enchantment registrations. Each field is a handle that resolves once Forge fires
 * the enchantment registry event, and calling get() on it before then throws.
 */
public final class ModEnchantments {

    /**
     * This must stay declared above every field that registers through it. Static fields
     * initialise in textual order, so a registration placed above it would see null. The namespace
     * "enchantaporeum" prefixes every id below, so renaming it changes all saved ids.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS,
            "enchantaporeum");

    /**
     * Each string is a registry path that is stored in item NBT, so renaming one makes existing
     * enchanted items lose that enchantment on load. Paths must be lowercase and unique within
     * this register.
     */
    public static final RegistryObject<Enchantment> GLACIAL_PIN = iceTrident("glacial_pin",
            IceTridentEnchantment.Kind.GLACIAL_PIN);
    public static final RegistryObject<Enchantment> BLACK_ICE = iceTrident("black_ice",
            IceTridentEnchantment.Kind.BLACK_ICE);
    public static final RegistryObject<Enchantment> ICEBREAKER = iceTrident("icebreaker",
            IceTridentEnchantment.Kind.ICEBREAKER);
    public static final RegistryObject<Enchantment> ICE_FISHING = iceTrident("ice_fishing",
            IceTridentEnchantment.Kind.ICE_FISHING);
    public static final RegistryObject<Enchantment> WHITEOUT = iceTrident("whiteout",
            IceTridentEnchantment.Kind.WHITEOUT);
    /**
     * A constructor reference is used so the instance is built at registry time, not during class
     * loading.
     */
    public static final RegistryObject<Enchantment> JAGGED = ENCHANTMENTS.register("jagged", JaggedEnchantment::new);

    /**
     * Several enchantments share one class and differ only by Kind. The supplier builds a new
     * instance per registration, so no two ids share an object.
     */
    public static final RegistryObject<Enchantment> TOMAHAWK = ENCHANTMENTS.register("tomahawk",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.TOMAHAWK));
    public static final RegistryObject<Enchantment> RECOLLECTION = ENCHANTMENTS.register("recollection",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.RECOLLECTION));
    public static final RegistryObject<Enchantment> SPECTRAL_HURL = ENCHANTMENTS.register("spectral_hurl",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.SPECTRAL_HURL));
    public static final RegistryObject<Enchantment> EMBEDDED = ENCHANTMENTS.register("embedded",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.EMBEDDED));
    public static final RegistryObject<Enchantment> VORTEX = ENCHANTMENTS.register("vortex",
            () -> new AxeThrowingEnchantment(AxeThrowingEnchantment.Kind.VORTEX));

    /**
     * This is registered with its own class rather than through a Kind.
     */
    public static final RegistryObject<Enchantment> REBOUND = ENCHANTMENTS.register("rebound",
            ReboundEnchantment::new);

    // --- Axe ---
    public static final RegistryObject<Enchantment> LUMBERJACK = ENCHANTMENTS.register("lumberjack",
            () -> new AxeEnchantment(AxeEnchantment.Kind.LUMBERJACK));
    /**
     * The axe entries repeat one pattern, where the path and the Kind constant have the same
     * spelling. Adding an entry needs both a new Kind constant and a new path here.
     */
    public static final RegistryObject<Enchantment> DECAPITATION = ENCHANTMENTS.register("decapitation",
            () -> new AxeEnchantment(AxeEnchantment.Kind.DECAPITATION));
    public static final RegistryObject<Enchantment> CLEAVE = ENCHANTMENTS.register("cleave",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CLEAVE));
    public static final RegistryObject<Enchantment> SUNDER = ENCHANTMENTS.register("sunder",
            () -> new AxeEnchantment(AxeEnchantment.Kind.SUNDER));
    public static final RegistryObject<Enchantment> BOUGHS_BOUNTY = ENCHANTMENTS.register("boughs_bounty",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BOUGHS_BOUNTY));
    public static final RegistryObject<Enchantment> BREACH = ENCHANTMENTS.register("breach",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BREACH));
    public static final RegistryObject<Enchantment> CULLING = ENCHANTMENTS.register("culling",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CULLING));
    public static final RegistryObject<Enchantment> BLOODRUSH = ENCHANTMENTS.register("bloodrush",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BLOODRUSH));
    public static final RegistryObject<Enchantment> QUARTERING = ENCHANTMENTS.register("quartering",
            () -> new AxeEnchantment(AxeEnchantment.Kind.QUARTERING));
    public static final RegistryObject<Enchantment> BACKSPLITTER = ENCHANTMENTS.register("backsplitter",
            () -> new AxeEnchantment(AxeEnchantment.Kind.BACKSPLITTER));
    public static final RegistryObject<Enchantment> REND = ENCHANTMENTS.register("rend",
            () -> new AxeEnchantment(AxeEnchantment.Kind.REND));
    public static final RegistryObject<Enchantment> TOPPLE = ENCHANTMENTS.register("topple",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TOPPLE));
    public static final RegistryObject<Enchantment> OVERHEAD = ENCHANTMENTS.register("overhead",
            () -> new AxeEnchantment(AxeEnchantment.Kind.OVERHEAD));
    public static final RegistryObject<Enchantment> GRIEVOUS_WOUND = ENCHANTMENTS.register("grievous_wound",
            () -> new AxeEnchantment(AxeEnchantment.Kind.GRIEVOUS_WOUND));
    public static final RegistryObject<Enchantment> WEDGE = ENCHANTMENTS.register("wedge",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WEDGE));
    public static final RegistryObject<Enchantment> EMBERCLEAVE = ENCHANTMENTS.register("embercleave",
            () -> new AxeEnchantment(AxeEnchantment.Kind.EMBERCLEAVE));
    public static final RegistryObject<Enchantment> HARVESTMANS_EDGE = ENCHANTMENTS.register("harvestmans_edge",
            () -> new AxeEnchantment(AxeEnchantment.Kind.HARVESTMANS_EDGE));
    public static final RegistryObject<Enchantment> DEBARKER = ENCHANTMENTS.register("debarker",
            () -> new AxeEnchantment(AxeEnchantment.Kind.DEBARKER));
    public static final RegistryObject<Enchantment> WHITTLING = ENCHANTMENTS.register("whittling",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WHITTLING));
    public static final RegistryObject<Enchantment> CINDERFELL = ENCHANTMENTS.register("cinderfell",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CINDERFELL));
    public static final RegistryObject<Enchantment> SKILLET = ENCHANTMENTS.register("skillet",
            () -> new AxeEnchantment(AxeEnchantment.Kind.SKILLET));
    public static final RegistryObject<Enchantment> VINDICATORS_RAGE = ENCHANTMENTS.register("vindicators_rage",
            () -> new AxeEnchantment(AxeEnchantment.Kind.VINDICATORS_RAGE));
    public static final RegistryObject<Enchantment> TOMB_RAIDER = ENCHANTMENTS.register("tomb_raider",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TOMB_RAIDER));
    public static final RegistryObject<Enchantment> PIGLINS_DUE = ENCHANTMENTS.register("piglins_due",
            () -> new AxeEnchantment(AxeEnchantment.Kind.PIGLINS_DUE));
    /**
     * This one sits among the axe entries but is built by its own class instead of by
     * AxeEnchantment with a Kind.
     */
    public static final RegistryObject<Enchantment> MOOSEBORN = ENCHANTMENTS.register("mooseborn",
            MoosebornEnchantment::new);
    public static final RegistryObject<Enchantment> WHIRLWIND = ENCHANTMENTS.register("whirlwind",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WHIRLWIND));

    public static final RegistryObject<Enchantment> RUPTURE = ENCHANTMENTS.register("rupture",
            () -> new AxeEnchantment(AxeEnchantment.Kind.RUPTURE));

    public static final RegistryObject<Enchantment> WAXWRIGHT = ENCHANTMENTS.register("waxwright",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WAXWRIGHT));

    public static final RegistryObject<Enchantment> HIVEKEEPER = ENCHANTMENTS.register("hivekeeper",
            () -> new AxeEnchantment(AxeEnchantment.Kind.HIVEKEEPER));
    public static final RegistryObject<Enchantment> TANGLECLEAVER = ENCHANTMENTS.register("tanglecleaver",
            () -> new AxeEnchantment(AxeEnchantment.Kind.TANGLECLEAVER));
    public static final RegistryObject<Enchantment> REFORESTER = ENCHANTMENTS.register("reforester",
            () -> new AxeEnchantment(AxeEnchantment.Kind.REFORESTER));
    public static final RegistryObject<Enchantment> CONCUSSIVE_BLOW = ENCHANTMENTS.register("concussive_blow",
            () -> new AxeEnchantment(AxeEnchantment.Kind.CONCUSSIVE_BLOW));
    public static final RegistryObject<Enchantment> WOODCHUCK = ENCHANTMENTS.register("woodchuck",
            () -> new AxeEnchantment(AxeEnchantment.Kind.WOODCHUCK));

    // --- Sword ---

    public static final RegistryObject<Enchantment> RIPOSTE = sword("riposte",
            SwordEnchantment.Kind.RIPOSTE);
    /**
     * Each sword entry goes through the sword helper, which takes a path and a
     * SwordEnchantment.Kind. The field name and the path usually match, but the path is what
     * identifies the enchantment in saves.
     */
    public static final RegistryObject<Enchantment> HEMORRHAGE = sword("hemorrhage",
            SwordEnchantment.Kind.HEMORRHAGE);
    public static final RegistryObject<Enchantment> FLURRY = sword("flurry",
            SwordEnchantment.Kind.FLURRY);
    public static final RegistryObject<Enchantment> DUELIST = sword("duelist",
            SwordEnchantment.Kind.DUELIST);
    public static final RegistryObject<Enchantment> CROSSCUT = sword("crosscut",
            SwordEnchantment.Kind.CROSSCUT);
    public static final RegistryObject<Enchantment> DEFLECTION = sword("deflection",
            SwordEnchantment.Kind.DEFLECTION);
    public static final RegistryObject<Enchantment> POMMEL_STRIKE = sword("pommel_strike",
            SwordEnchantment.Kind.POMMEL_STRIKE);
    public static final RegistryObject<Enchantment> BLADEBOUND = sword("bladebound",
            SwordEnchantment.Kind.BLADEBOUND);
    public static final RegistryObject<Enchantment> DISARMING_EDGE = sword("disarming_edge",
            SwordEnchantment.Kind.DISARMING_EDGE);
    public static final RegistryObject<Enchantment> AFTERIMAGE = sword("afterimage",
            SwordEnchantment.Kind.AFTERIMAGE);
    public static final RegistryObject<Enchantment> MIRAGE = sword("mirage",
            SwordEnchantment.Kind.MIRAGE);
    public static final RegistryObject<Enchantment> RAZOR_WALTZ = sword("razor_waltz",
            SwordEnchantment.Kind.RAZOR_WALTZ);
    public static final RegistryObject<Enchantment> PHANTASMAL_RETINUE = sword("phantasmal_retinue",
            SwordEnchantment.Kind.PHANTASMAL_RETINUE);
    public static final RegistryObject<Enchantment> WINDSCAR = sword("windscar",
            SwordEnchantment.Kind.WINDSCAR);
    public static final RegistryObject<Enchantment> COUNTERSTEP = sword("counterstep",
            SwordEnchantment.Kind.COUNTERSTEP);
    public static final RegistryObject<Enchantment> EARTHSPLITTER = sword("earthsplitter",
            SwordEnchantment.Kind.EARTHSPLITTER);
    public static final RegistryObject<Enchantment> BLACK_METEOR = sword("black_meteor",
            SwordEnchantment.Kind.BLACK_METEOR);
    public static final RegistryObject<Enchantment> JUDGEMENT = sword("judgement",
            SwordEnchantment.Kind.JUDGEMENT);
    public static final RegistryObject<Enchantment> SURROUNDED = sword("surrounded",
            SwordEnchantment.Kind.SURROUNDED);
    public static final RegistryObject<Enchantment> SCARLET_IAI = sword("scarlet_iai",
            SwordEnchantment.Kind.SCARLET_IAI);

    /**
     * Here the path "swordfish" has no underscore while the field and Kind use SWORD_FISH. Only
     * the path string counts as the id.
     */
    public static final RegistryObject<Enchantment> SWORD_FISH = sword("swordfish",
            SwordEnchantment.Kind.SWORD_FISH);
    public static final RegistryObject<Enchantment> APOTHIC_BLADE = sword("apothic_blade",
            SwordEnchantment.Kind.APOTHIC_BLADE);

    public static final RegistryObject<Enchantment> WITHERWROUGHT = sword("witherwrought",
            SwordEnchantment.Kind.WITHERWROUGHT);
    public static final RegistryObject<Enchantment> BASTIONS_CLAIM = sword("bastions_claim",
            SwordEnchantment.Kind.BASTIONS_CLAIM);
    public static final RegistryObject<Enchantment> BLACKSMITHS_PRIDE = sword("blacksmiths_pride",
            SwordEnchantment.Kind.BLACKSMITHS_PRIDE);
    public static final RegistryObject<Enchantment> HUSHED_STEEL = sword("hushed_steel",
            SwordEnchantment.Kind.HUSHED_STEEL);
    public static final RegistryObject<Enchantment> EYESUNDER = sword("eyesunder",
            SwordEnchantment.Kind.EYESUNDER);
    public static final RegistryObject<Enchantment> GUARDING = sword("guarding",
            SwordEnchantment.Kind.GUARDING);
    public static final RegistryObject<Enchantment> BLADE_WAVE = sword("blade_wave",
            SwordEnchantment.Kind.BLADE_WAVE);
    public static final RegistryObject<Enchantment> VENGEANCE = sword("vengeance",
            SwordEnchantment.Kind.VENGEANCE);
    public static final RegistryObject<Enchantment> LONGBLADE = sword("longblade",
            SwordEnchantment.Kind.LONGBLADE);

    public static final RegistryObject<Enchantment> OPENING_CUT = sword("opening_cut",
            SwordEnchantment.Kind.OPENING_CUT);
    public static final RegistryObject<Enchantment> REPRIEVE = sword("reprieve",
            SwordEnchantment.Kind.REPRIEVE);
    public static final RegistryObject<Enchantment> PURSUIT = sword("pursuit",
            SwordEnchantment.Kind.PURSUIT);
    public static final RegistryObject<Enchantment> BLADEGARDEN = sword("bladegarden",
            SwordEnchantment.Kind.BLADEGARDEN);
    public static final RegistryObject<Enchantment> SECOND_SELF = sword("second_self",
            SwordEnchantment.Kind.SECOND_SELF);
    public static final RegistryObject<Enchantment> GROUNDSKEEPER = sword("groundskeeper",
            SwordEnchantment.Kind.GROUNDSKEEPER);
    public static final RegistryObject<Enchantment> SPELLTHIEF = sword("spellthief",
            SwordEnchantment.Kind.SPELLTHIEF);
    public static final RegistryObject<Enchantment> BLOOD_PRICE = sword("blood_price",
            SwordEnchantment.Kind.BLOOD_PRICE);
    public static final RegistryObject<Enchantment> OATHKEEPER = sword("oathkeeper",
            SwordEnchantment.Kind.OATHKEEPER);

    // --- Mining ---
    public static final RegistryObject<Enchantment> EXCAVATION = mining("excavation",
            MiningEnchantment.Kind.EXCAVATION);
    /**
     * Each mining entry goes through the mining helper with a MiningEnchantment.Kind. The field
     * name and the path are kept in step with the Kind name.
     */
    public static final RegistryObject<Enchantment> VEINBURST = mining("veinburst",
            MiningEnchantment.Kind.VEINBURST);
    public static final RegistryObject<Enchantment> PROSPECTOR = mining("prospector",
            MiningEnchantment.Kind.PROSPECTOR);
    public static final RegistryObject<Enchantment> DELVER = mining("delver",
            MiningEnchantment.Kind.DELVER);
    public static final RegistryObject<Enchantment> EARTHSHAKER = mining("earthshaker",
            MiningEnchantment.Kind.EARTHSHAKER);
    public static final RegistryObject<Enchantment> STONEHUNGER = mining("stonehunger",
            MiningEnchantment.Kind.STONEHUNGER);
    public static final RegistryObject<Enchantment> MASONS_TOUCH = mining("masons_touch",
            MiningEnchantment.Kind.MASONS_TOUCH);
    /**
     * The path is "mining_reclamation" although the Kind is RECLAMATION, so the stored id and the
     * Kind name differ. Keep the path as written, or existing items lose this enchantment.
     */
    public static final RegistryObject<Enchantment> MINING_RECLAMATION = mining("mining_reclamation",
            MiningEnchantment.Kind.RECLAMATION);
    public static final RegistryObject<Enchantment> LODESTONE = mining("lodestone",
            MiningEnchantment.Kind.LODESTONE);
    public static final RegistryObject<Enchantment> BEDROCK_ECHO = mining("bedrock_echo",
            MiningEnchantment.Kind.BEDROCK_ECHO);
    public static final RegistryObject<Enchantment> GEMCUTTER = mining("gemcutter",
            MiningEnchantment.Kind.GEMCUTTER);
    public static final RegistryObject<Enchantment> SEISMIC_SENSE = mining("seismic_sense",
            MiningEnchantment.Kind.SEISMIC_SENSE);
    public static final RegistryObject<Enchantment> CAGE_ECHO = mining("cage_echo",
            MiningEnchantment.Kind.CAGE_ECHO);
    public static final RegistryObject<Enchantment> SPAWNERS_GRASP = mining("spawners_grasp",
            MiningEnchantment.Kind.SPAWNERS_GRASP);
    public static final RegistryObject<Enchantment> KILNWORK = mining("kilnwork",
            MiningEnchantment.Kind.KILNWORK);
    public static final RegistryObject<Enchantment> MOTHERLODE = mining("motherlode",
            MiningEnchantment.Kind.MOTHERLODE);
    public static final RegistryObject<Enchantment> RELIC_SENSE = mining("relic_sense",
            MiningEnchantment.Kind.RELIC_SENSE);
    public static final RegistryObject<Enchantment> PALEONTOLOGIST = mining("paleontologist",
            MiningEnchantment.Kind.PALEONTOLOGIST);
    public static final RegistryObject<Enchantment> DIRT_EATER = mining("dirt_eater",
            MiningEnchantment.Kind.DIRT_EATER);

    /**
     * These last two are registered after the others. That affects only the order of registration,
     * not their ids.
     */
    public static final RegistryObject<Enchantment> STONECHUCK = mining("stonechuck",
            MiningEnchantment.Kind.STONECHUCK);
    public static final RegistryObject<Enchantment> DIRTCHUCK = mining("dirtchuck",
            MiningEnchantment.Kind.DIRTCHUCK);
}
