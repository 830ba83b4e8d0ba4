/*
 * Cancels sounds that start within RADIUS blocks of an active DEAD_AIR position of the WOOL family
 * in the level's WorkstationEnchantmentsData. Once per second it also sends each player the active
 * positions within CLIENT_SYNC_RANGE. Both sound handlers share one lookup in silence, and every
 * handler does nothing while the "dead_air" config toggle is off.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="enchantaporeum", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadAirEvents {
    /**
     * Distance around each active position within which a sound's origin gets it cancelled.
     */
    public static final double RADIUS = 16.0d;
    private static final double CLIENT_SYNC_RANGE = 64.0d;
    private DeadAirEvents() {}

    /**
     * HIGHEST priority cancels the sound before lower-priority listeners run; Forge skips
     * cancelled events for listeners that do not ask to receive them.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void atPosition(PlayLevelSoundEvent.AtPosition event) {
        if (!Config.isEnabled("dead_air")) return;
        silence(event, event.getPosition());
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void atEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!Config.isEnabled("dead_air")) return;
        // Entity-bound sounds are tested against the entity's current position.
        silence(event, event.getEntity().m_20182_());
    }

    @SubscribeEvent
    public static void syncClientFields(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("dead_air")) return;
        // Sync the active silenced areas to the client once per second
        if (event.phase!=TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20!=0) return;
        ServerLevel level = player.m_284548_();
        ModNetwork.sendDeadAirFields(player, WorkstationEnchantmentsData.get(level).activePositionsWithin(
            level, player.m_20182_(), ModEnchantments.DEAD_AIR.get(),
            WorkstationEnchantment.Family.WOOL, CLIENT_SYNC_RANGE, 64));
    }

    private static void silence(PlayLevelSoundEvent event, Vec3 origin) {
        // Client-side sound events and events another listener already cancelled are left alone.
        if (!(event.getLevel() instanceof ServerLevel level) || event.isCanceled()) return;
        if (WorkstationEnchantmentsData.get(level).hasActiveWithin(level, origin, ModEnchantments.DEAD_AIR.get(), WorkstationEnchantment.Family.WOOL, RADIUS))
            event.setCanceled(true);
    }
}
