/*
 * Registers one loot item function type, backed by the serializer of RemEnchantRandomlyFunction,
 * and attaches it to the mod bus through register.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.loot.RemEnchantRandomlyFunction;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModLootFunctions {
   private static final DeferredRegister<LootItemFunctionType> FUNCTIONS = DeferredRegister.create(Registries.f_257015_, "enchantaporeum");
   /**
    * The id differs from the field name; loot tables refer to it as
    * enchantaporeum:enchant_randomly, which the namespace keeps apart from
    * minecraft:enchant_randomly.
    */
   public static final RegistryObject<LootItemFunctionType> REM_ENCHANT_RANDOMLY = FUNCTIONS.register("enchant_randomly", () -> new LootItemFunctionType(new RemEnchantRandomlyFunction.Serializer()));

   private ModLootFunctions() {
   }

   public static void register(IEventBus bus) {
      FUNCTIONS.register(bus);
   }
}
