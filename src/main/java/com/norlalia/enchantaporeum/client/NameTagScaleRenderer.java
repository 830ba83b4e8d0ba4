/*
 * Scales how living entities are drawn, using a float stored in their persistent data. apply()
 * writes the value for an entity found by id. before() pushes and scales the pose stack when the
 * value isn't 1, and after() pops it under the same test. The value must therefore stay unchanged
 * between Pre and Post, or the stack goes out of balance.
 */
package com.norlalia.enchantaporeum.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NameTagScaleRenderer {
    private NameTagScaleRenderer() { }
    public static void apply(int entityId, float scale) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        // Non-living or unknown ids are ignored. After storing the value, m_6210_ is called on the
        // entity.
        if (entity instanceof LivingEntity living) { living.getPersistentData().m_128350_("EnchantaporeumNameTagScale", scale); living.m_6210_(); }
    }
    // Pushes a scaled pose before rendering; the matching pop happens in after().
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) { float scale = scale(event.getEntity()); if (scale == 1F) return; event.getPoseStack().m_85836_(); event.getPoseStack().m_85841_(scale, scale, scale); }
    /**
     * HIGHEST priority here and LOWEST on before() make this pop the innermost push, ahead of
     * other listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void after(RenderLivingEvent.Post<?, ?> event) { if (scale(event.getEntity()) != 1F) event.getPoseStack().m_85849_(); }
    /**
     * A missing key yields 1, and so does a stored 1; both mean no transform.
     */
    private static float scale(LivingEntity entity) { return entity.getPersistentData().m_128441_("EnchantaporeumNameTagScale") ? entity.getPersistentData().m_128457_("EnchantaporeumNameTagScale") : 1F; }
}
