/*
 * Applies temporary per-player render scaling sent by the server and passes the same values on to
 * the player's dimension handling. apply stores a scale per entity id with an expiry in world game
 * time, or removes it; the render hooks push and scale the pose before a player is drawn and pop
 * it afterwards; the client tick prunes expired entries and lets each loaded player's dimensions
 * expire.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.CurseMorphDimensions;
import com.norlalia.enchantaporeum.network.CurseMorphPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseMorphRenderer {
    private record Morph(float x, float y, float z, long expires) {
    }

    /**
     * Keyed by entity id; expires is a world game time in ticks.
     */
    private static final Map<Integer, Morph> MORPHS = new HashMap<>();

    private CurseMorphRenderer() {
    }

    public static void apply(CurseMorphPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded the expiry counts from 0, and the next tick clears the table
        // anyway.
        long now = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();

        // A non-positive duration or an exact 1, 1, 1 scale removes the entry instead of storing a
        // scale that changes nothing.
        if (packet.durationTicks() <= 0 || packet.xScale() == 1.0F && packet.yScale() == 1.0F && packet.zScale() == 1.0F) {
            MORPHS.remove(packet.entityId());
        } else {
            MORPHS.put(packet.entityId(), new Morph(packet.xScale(), packet.yScale(), packet.zScale(), now + packet.durationTicks()));
        }

        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(packet.entityId()) instanceof Player player) {
            // The dimension code gets the raw packet values on the removal path too, so it sees
            // resets as well.
            CurseMorphDimensions.apply(player, packet.xScale(), packet.yScale(), packet.zScale(), packet.durationTicks());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderPlayerEvent.Pre event) {
        Morph morph = active(event.getEntity());
        if (morph == null) {
            return;
        }

        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(morph.x, morph.y, morph.z);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void post(RenderPlayerEvent.Post event) {
        // Pops only when active finds an entry, the same test pre used before pushing.
        if (active(event.getEntity()) != null) {
            event.getPoseStack().m_85849_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            MORPHS.clear();
            return;
        }

        long now = mc.f_91073_.m_46467_();
        Iterator<Morph> iterator = MORPHS.values().iterator();
        while (iterator.hasNext()) {
            // Only entries strictly before now are removed, matching active, which still treats
            // the expiry tick itself as live.
            if (iterator.next().expires < now) {
                iterator.remove();
            }
        }

        // Every loaded player gets the dimension expiry check, not only those with an entry here.
        for (Player player : mc.f_91073_.m_6907_()) {
            CurseMorphDimensions.expireIfNeeded(player);
        }
    }

    private static Morph active(Player player) {
        Morph morph = MORPHS.get(player.m_19879_());
        if (morph == null || player.m_9236_().m_46467_() > morph.expires) {
            return null;
        }
        return morph;
    }
}
