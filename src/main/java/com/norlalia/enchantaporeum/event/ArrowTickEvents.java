/*
 * Tracks arrows that join server-side levels, and at the end of each server tick passes each live
 * one to four enchantment tick handlers in a fixed order. An arrow leaves the list once m_213877_
 * holds, m_6084_ fails, or its level is not a ServerLevel. When a level unloads, all of its arrows
 * are dropped.
 */
package com.norlalia.enchantaporeum.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "enchantaporeum",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArrowTickEvents {
    /**
     * One static list shared by every level.
     */
    private static final List<AbstractArrow> TRACKED_ARROWS = new ArrayList<>();

    private ArrowTickEvents() {
    }

    @SubscribeEvent
    public static void track(EntityJoinLevelEvent event) {
        // Only levels whose f_46443_ is false are tracked.
        if (!event.getLevel().f_46443_
                && event.getEntity() instanceof AbstractArrow arrow) {
            TRACKED_ARROWS.add(arrow);
        }
    }

    @SubscribeEvent
    public static void tickArrows(TickEvent.ServerTickEvent event) {
        // Filtering to one phase makes the handlers run once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<AbstractArrow> iterator = TRACKED_ARROWS.iterator();
        while (iterator.hasNext()) {
            AbstractArrow arrow = iterator.next();
            if (arrow.m_213877_()
                    || !arrow.m_6084_()
                    || !(arrow.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            GrowthEvents.tickArrow(level, arrow);
            ApotasisEvents.tickArrow(level, arrow);
            AdvancedBowEvents.tickArrow(level, arrow);
            SculkBowEvents.tickArrow(level, arrow);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        TRACKED_ARROWS.removeIf(arrow -> arrow.m_9236_() == event.getLevel());
    }
}
