/*
 * Declares the mod's custom entity types as deferred registry entries and attaches them to the mod
 * event bus through register. Each entry is a supplier that runs an EntityType.Builder chain: it
 * starts from the entity constructor and a MobCategory, applies fixed numeric settings, and ends
 * with the namespaced id string that matches the registered name. Two entries are typed by vanilla
 * classes, EndCrystal and WitherSkull, while their factories build the mod's own entity classes.
 * The spectral goat is the only CREATURE entry, and ModEntityAttributes registers attributes for
 * it.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.entity.BankshotShieldEntity;
import com.norlalia.enchantaporeum.entity.ElementalOrbEntity;
import com.norlalia.enchantaporeum.entity.EndburstCrystalEntity;
import com.norlalia.enchantaporeum.entity.MeanStickCompanionEntity;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
import com.norlalia.enchantaporeum.entity.SpectralAxeEntity;
import com.norlalia.enchantaporeum.entity.SpectralGoatEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownClockEntity;
import com.norlalia.enchantaporeum.entity.ThrownStickEntity;
import com.norlalia.enchantaporeum.entity.WithershotSkullEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
   /**
    * Declared before the entity fields for the same reason as in the curse registry: static
    * initializers run in order, so the register calls below need this field already assigned.
    */
   private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "enchantaporeum");
   /**
    * The builder chain runs inside the supplier, so the type is built when Forge fills the entity
    * registry, not when this class loads. The string passed to the last call repeats the registry
    * id with its namespace, so keep the two in step when renaming an entry.
    */
   public static final RegistryObject<EntityType<BankshotShieldEntity>> BANKSHOT_SHIELD = ENTITIES.register("bankshot_shield", () -> EntityType.Builder.<BankshotShieldEntity>m_20704_(BankshotShieldEntity::new, MobCategory.MISC).m_20699_(0.85F, 0.28F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:bankshot_shield"));
   public static final RegistryObject<EntityType<ThrownAxeEntity>> THROWN_AXE = ENTITIES.register("thrown_axe", () -> EntityType.Builder.<ThrownAxeEntity>m_20704_(ThrownAxeEntity::new, MobCategory.MISC).m_20699_(0.55F, 0.55F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:thrown_axe"));
   public static final RegistryObject<EntityType<ReboundAxeEntity>> REBOUND_AXE = ENTITIES.register("rebound_axe", () -> EntityType.Builder.<ReboundAxeEntity>m_20704_(ReboundAxeEntity::new, MobCategory.MISC).m_20699_(0.55F, 0.55F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:rebound_axe"));
   public static final RegistryObject<EntityType<SpectralAxeEntity>> SPECTRAL_AXE = ENTITIES.register("spectral_axe", () -> EntityType.Builder.<SpectralAxeEntity>m_20704_(SpectralAxeEntity::new, MobCategory.MISC).m_20699_(0.48F, 0.48F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:spectral_axe"));
   public static final RegistryObject<EntityType<ThrownStickEntity>> THROWN_STICK = ENTITIES.register("thrown_stick", () -> EntityType.Builder.<ThrownStickEntity>m_20704_(ThrownStickEntity::new, MobCategory.MISC).m_20699_(0.22F, 0.22F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:thrown_stick"));
   public static final RegistryObject<EntityType<ElementalOrbEntity>> ELEMENTAL_ORB = ENTITIES.register("elemental_orb", () -> EntityType.Builder.<ElementalOrbEntity>m_20704_(ElementalOrbEntity::new, MobCategory.MISC).m_20699_(0.28F, 0.28F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:elemental_orb"));
   public static final RegistryObject<EntityType<MeanStickCompanionEntity>> MEAN_STICK_COMPANION = ENTITIES.register("mean_stick_companion", () -> EntityType.Builder.<MeanStickCompanionEntity>m_20704_(MeanStickCompanionEntity::new, MobCategory.MISC).m_20699_(0.35F, 0.35F).m_20702_(12).m_20717_(1).m_20712_("enchantaporeum:mean_stick_companion"));
   public static final RegistryObject<EntityType<ThrownClockEntity>> THROWN_CLOCK = ENTITIES.register("thrown_clock", () -> EntityType.Builder.<ThrownClockEntity>m_20704_(ThrownClockEntity::new, MobCategory.MISC).m_20699_(0.28F, 0.28F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:thrown_clock"));
   /**
    * Uses MobCategory.CREATURE, where every other entry here uses MISC. ModEntityAttributes
    * registers this type's attributes through the attribute creation event.
    */
   public static final RegistryObject<EntityType<SpectralGoatEntity>> SPECTRAL_GOAT = ENTITIES.register("spectral_goat", () -> EntityType.Builder.<SpectralGoatEntity>m_20704_(SpectralGoatEntity::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20702_(10).m_20717_(1).m_20712_("enchantaporeum:spectral_goat"));
   /**
    * Typed as EntityType<EndCrystal> while the factory builds EndburstCrystalEntity, so code
    * holding ENDBURST_CRYSTAL.get() sees the vanilla class and must cast to reach the subclass.
    * WITHERSHOT_SKULL below follows the same pattern with WitherSkull.
    */
   public static final RegistryObject<EntityType<EndCrystal>> ENDBURST_CRYSTAL = ENTITIES.register("endburst_crystal", () -> EntityType.Builder.<EndCrystal>m_20704_(EndburstCrystalEntity::new, MobCategory.MISC).m_20699_(2.0F, 2.0F).m_20702_(12).m_20717_(1).m_20712_("enchantaporeum:endburst_crystal"));
   public static final RegistryObject<EntityType<WitherSkull>> WITHERSHOT_SKULL = ENTITIES.register("withershot_skull", () -> EntityType.Builder.<WitherSkull>m_20704_(WithershotSkullEntity::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20702_(12).m_20717_(1).m_20712_("enchantaporeum:withershot_skull"));

   private ModEntities() {
   }

   /**
    * Must be called with the mod bus during mod construction. Until the entity registry has been
    * filled, get() on any field above throws.
    */
   public static void register(IEventBus modBus) {
      ENTITIES.register(modBus);
   }
}
