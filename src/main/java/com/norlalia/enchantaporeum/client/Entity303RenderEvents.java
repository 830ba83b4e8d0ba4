/*
 * Fades the two kinds of 303 fakes by setting the shader colour alpha just before each living
 * entity renders and restoring opaque white afterwards. Any entity that is neither a fake from
 * Entity303ClientEvents nor a ritual entity is left untouched by both handlers.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Entity303RenderEvents {
    private Entity303RenderEvents() {
    }

    /**
     * At LOWEST priority this runs after other Pre listeners, and because the ritual check runs
     * only when the fake check fails, a fake's alpha wins if an id matches both.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderLivingEvent.Pre<?, ?> event) {
        int id = event.getEntity().m_19879_();
        float alpha;
        if (Entity303ClientEvents.is303Fake(id)) {
            alpha = Entity303ClientEvents.alpha(id);
        } else if (Entity303RitualVisuals.isRitualEntity(id)) {
            alpha = Entity303RitualVisuals.alpha(id);
        } else {
            return;
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
    }

    @SubscribeEvent
    public static void post(RenderLivingEvent.Post<?, ?> event) {
        int id = event.getEntity().m_19879_();
        // This test must match the one in pre, or the changed shader colour would stay set for
        // entities drawn afterwards.
        if (Entity303ClientEvents.is303Fake(id) || Entity303RitualVisuals.isRitualEntity(id)) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
