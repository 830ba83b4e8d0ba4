package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.enchantment.ArmorStandEnchantment;
import com.norlalia.enchantaporeum.enchantment.CrossbowTetherEnchantment;
import com.norlalia.enchantaporeum.enchantment.ElytraEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishingRodEnchantment;
import com.norlalia.enchantaporeum.enchantment.FishpocalypseEnchantment;
import com.norlalia.enchantaporeum.enchantment.HoeEnchantment;
import com.norlalia.enchantaporeum.enchantment.HorseArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.IceTridentEnchantment;
import com.norlalia.enchantaporeum.enchantment.ItemFrameEnchantment;
import com.norlalia.enchantaporeum.enchantment.LesserToolEnchantment;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.enchantment.MoosebornEnchantment;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;
import com.norlalia.enchantaporeum.enchantment.OceanTempleEnchantment;
import com.norlalia.enchantaporeum.enchantment.RailgunEnchantment;
import com.norlalia.enchantaporeum.enchantment.RidingControlEnchantment;
import com.norlalia.enchantaporeum.enchantment.SaddleEnchantment;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.enchantment.SwordEnchantment;
import com.norlalia.enchantaporeum.enchantment.TridentPartnershipEnchantment;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

// Declares the registry of custom enchantments, their registry handles, a check for the
// special enchantment set, and the helper factories that create each enchantment kind and register it.
public final class ModEnchantments {
    /**
     * Must stay above every RegistryObject field. Static fields initialise top to bottom, and the
     * helpers below call register on this field. If it were declared later it would still be null
     * at that point, and class loading would fail.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "enchantaporeum");

    /**
     * Each helper only records a supplier under the "enchantaporeum" namespace. The enchantment
     * object itself is built later, when Forge fires the registry event for this register.
     */
    public static final RegistryObject<Enchantment> CRITICAL_MASS = workstation(
            "critical_mass", WorkstationEnchantment.Kind.CRITICAL_MASS);
    public static final RegistryObject<Enchantment> LEVIATHAN = vehicle(
            "leviathan", VehicleEnchantment.Kind.LEVIATHAN);
    public static final RegistryObject<Enchantment> THE_ONE_THAT_GOT_AWAY = fishing(
            "the_one_that_got_away", FishingRodEnchantment.Kind.THE_ONE_THAT_GOT_AWAY);
    public static final RegistryObject<Enchantment> IRON_SERPENT = vehicle(
            "iron_serpent", VehicleEnchantment.Kind.IRON_SERPENT);
    public static final RegistryObject<Enchantment> BEHEMOTH = saddle(
            "behemoth", SaddleEnchantment.Kind.BEHEMOTH);
    public static final RegistryObject<Enchantment> WILD_HUNT = horseArmor(
            "wild_hunt", HorseArmorEnchantment.Kind.WILD_HUNT);
    public static final RegistryObject<Enchantment> PALE_BASTION = horseArmor(
            "pale_bastion", HorseArmorEnchantment.Kind.PALE_BASTION);
    public static final RegistryObject<Enchantment> REDLINE = elytra(
            "redline", ElytraEnchantment.Kind.REDLINE);
    /**
     * Enchantments with no Kind variant register their constructor directly instead of going
     * through a helper.
     */
    public static final RegistryObject<Enchantment> RAILGUN = ENCHANTMENTS.register(
            "railgun", RailgunEnchantment::new);
    public static final RegistryObject<Enchantment> CODACLYSM = ENCHANTMENTS.register(
            "codaclysm", FishpocalypseEnchantment::new);
    public static final RegistryObject<Enchantment> MOOSEBORN = ENCHANTMENTS.register(
            "mooseborn", MoosebornEnchantment::new);
    public static final RegistryObject<Enchantment> SCARLET_IAI = sword(
            "scarlet_iai", SwordEnchantment.Kind.SCARLET_IAI);
    public static final RegistryObject<Enchantment> EARTHWRIGHT = mining(
            "earthwright", MiningEnchantment.Kind.EARTHWRIGHT);
    public static final RegistryObject<Enchantment> GJALLAR = lesserTool(
            "gjallar", LesserToolEnchantment.Kind.GJALLAR);
    public static final RegistryObject<Enchantment> FIRST_FLAME = lesserTool(
            "first_flame", LesserToolEnchantment.Kind.FIRST_FLAME);
    public static final RegistryObject<Enchantment> DEMETER = hoe(
            "demeter", HoeEnchantment.Kind.DEMETER);
    public static final RegistryObject<Enchantment> WORLDSPLITTER = mining(
            "worldsplitter", MiningEnchantment.Kind.WORLDSPLITTER);

    /**
     * Uses identity comparison, so the argument must be the exact instance held by the registry,
     * not a copy. Calling get() on these handles only works after registration has run. Calling
     * this earlier, such as during class loading, fails rather than returning false. The armor and
     * pumpkin entries are compared as stored on their own classes, without get(). Any enchantment
     * added to the secret set must be added here as well, or it is treated as ordinary.
     */
    public static boolean isSecretCombination(Enchantment enchantment) {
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
     * Not instantiable; everything is static.
     */
    private ModEnchantments() {
    }

    /**
     * Every helper follows the same pattern. The lambda captures kind, so each registry entry
     * builds its own instance with that variant. The name becomes the registry path, so it must be
     * unique within this register: registering the same name twice makes registration fail.
     */
    private static RegistryObject<Enchantment> sword(String name, SwordEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new SwordEnchantment(kind));
    }

    private static RegistryObject<Enchantment> tridentPartnership(
            String name, TridentPartnershipEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new TridentPartnershipEnchantment(kind));
    }

    private static RegistryObject<Enchantment> shield(String name, ShieldEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new ShieldEnchantment(kind));
    }

    private static RegistryObject<Enchantment> nameTag(String name, NameTagEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new NameTagEnchantment(kind));
    }

    private static RegistryObject<Enchantment> itemFrame(String name, ItemFrameEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new ItemFrameEnchantment(kind));
    }

    private static RegistryObject<Enchantment> crossbowTether(
            String name, CrossbowTetherEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new CrossbowTetherEnchantment(kind));
    }

    private static RegistryObject<Enchantment> workstation(String name, WorkstationEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new WorkstationEnchantment(kind));
    }

    private static RegistryObject<Enchantment> vehicle(String name, VehicleEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new VehicleEnchantment(kind));
    }

    private static RegistryObject<Enchantment> elytra(String name, ElytraEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new ElytraEnchantment(kind));
    }

    private static RegistryObject<Enchantment> saddle(String name, SaddleEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new SaddleEnchantment(kind));
    }

    private static RegistryObject<Enchantment> horseArmor(String name, HorseArmorEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new HorseArmorEnchantment(kind));
    }

    private static RegistryObject<Enchantment> ridingControl(String name, RidingControlEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new RidingControlEnchantment(kind));
    }

    private static RegistryObject<Enchantment> mining(String name, MiningEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new MiningEnchantment(kind));
    }

    private static RegistryObject<Enchantment> lesserTool(String name, LesserToolEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new LesserToolEnchantment(kind));
    }

    private static RegistryObject<Enchantment> stick(String name, StickEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new StickEnchantment(kind));
    }

    private static RegistryObject<Enchantment> fishing(String name, FishingRodEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new FishingRodEnchantment(kind));
    }

    private static RegistryObject<Enchantment> hoe(String name, HoeEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new HoeEnchantment(kind));
    }

    private static RegistryObject<Enchantment> oceanTemple(String name, OceanTempleEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new OceanTempleEnchantment(kind));
    }

    private static RegistryObject<Enchantment> iceTrident(String name, IceTridentEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new IceTridentEnchantment(kind));
    }

    private static RegistryObject<Enchantment> armorStand(String name, ArmorStandEnchantment.Kind kind) {
        return ENCHANTMENTS.register(name, () -> new ArmorStandEnchantment(kind));
    }

    /**
     * Must be called while the mod is being constructed, with the mod event bus, before the
     * registry events fire. Any handle registered after this call would never be filled. The curse
     * register is attached first, and then this one.
     */
    public static void register(IEventBus eventBus) {
        ModCurseEnchantments.register(eventBus);
        ENCHANTMENTS.register(eventBus);
    }
}
