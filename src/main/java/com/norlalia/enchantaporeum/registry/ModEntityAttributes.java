/*
 * Supplies the spectral goat's attribute set when Forge posts EntityAttributeCreationEvent on the
 * mod bus. The supplier is built from a static method on the vanilla Goat class.
 */
package com.norlalia.enchantaporeum.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {
   private ModEntityAttributes() {
   }

   @SubscribeEvent
   public static void attributes(EntityAttributeCreationEvent event) {
      // get() is usable here because this event fires after the registries are filled.
      event.put((EntityType)ModEntities.SPECTRAL_GOAT.get(), Goat.m_149401_().m_22265_());
   }
}
