/*
 * Binds each entity type to a renderer factory when the client fires RegisterRenderers on the mod
 * bus. Each `::new` is kept as a factory that takes the provider context. It is invoked later,
 * when renderers are built.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registration of entity renderers. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModEntityRenderers {
    private ModEntityRenderers() { }
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // EntityType.f_20529_ is a vanilla type, so this entry gives that type the mod's
        // TrainingArmorStandRenderer. Each `.get()` reads a registry object, so registration must
        // already have happened when this event fires.
        event.registerEntityRenderer(EntityType.f_20529_, TrainingArmorStandRenderer::new); event.registerEntityRenderer(ModEntities.BANKSHOT_SHIELD.get(), BankshotShieldRenderer::new); event.registerEntityRenderer(ModEntities.THROWN_AXE.get(), ThrownAxeRenderer::new);
        event.registerEntityRenderer(ModEntities.REBOUND_AXE.get(), ReboundAxeRenderer::new); event.registerEntityRenderer(ModEntities.SPECTRAL_AXE.get(), SpectralAxeRenderer::new); event.registerEntityRenderer(ModEntities.THROWN_STICK.get(), ThrownStickRenderer::new); event.registerEntityRenderer(ModEntities.ELEMENTAL_ORB.get(), ElementalOrbRenderer::new); event.registerEntityRenderer(ModEntities.MEAN_STICK_COMPANION.get(), MeanStickCompanionRenderer::new); event.registerEntityRenderer(ModEntities.THROWN_CLOCK.get(), ThrownClockRenderer::new);
        event.registerEntityRenderer(ModEntities.SPECTRAL_GOAT.get(), SpectralGoatRenderer::new);
        event.registerEntityRenderer(ModEntities.ENDBURST_CRYSTAL.get(), EndburstCrystalRenderer::new);
        // The withershot skull reuses the vanilla WitherSkullRenderer rather than a class of its
        // own.
        event.registerEntityRenderer(ModEntities.WITHERSHOT_SKULL.get(), WitherSkullRenderer::new);
    }
}
