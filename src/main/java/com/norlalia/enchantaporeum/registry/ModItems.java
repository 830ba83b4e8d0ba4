/*
 * Holds an empty immutable list of item registry objects, so loops over ANIMAL_HEADS do nothing
 * and add calls throw. register accepts the mod bus but does nothing with it.
 */
package com.norlalia.enchantaporeum.registry;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
   public static final List<RegistryObject<Item>> ANIMAL_HEADS = List.of();

   private ModItems() {
   }

   public static void register(IEventBus modBus) {
   }
}
