/*
 * Tracks cooldown and charge timers for each player and sends a 12-segment progress bar for each
 * timer to the client. start and readyAt scale durations by the player's quickened factor. put
 * replaces any timer that has the same key. The server tick sends updates and sends a final
 * finished message when a timer ends. ACTIVE is static shared state: a player's entry is removed
 * on logout, and the whole map is cleared when the server stops.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CooldownDisplayManager {
    private static final int BAR_LENGTH = 12;
    /**
     * Keyed by player UUID. Each list holds at most one display per key, because put removes the
     * old entry before adding the new one. Empty lists are removed, so the map only holds players
     * who have a running timer.
     */
    private static final Map<UUID, List<CooldownDisplay>> ACTIVE = new HashMap<>();

    private CooldownDisplayManager() {}

    public static void start(Player player, String key, String rawName, long start, long end) {
        // The big stick charge timer fills up instead of draining and always keeps its full
        // length. Every other key is scaled for server players.
        boolean fill = "big_stick_charge".equals(key);
        if (!fill && player instanceof ServerPlayer serverPlayer && end > start) {
            // Example: 100 ticks with a factor of 0.8 gives ceil(80) = 80. The floor of 1 stops a
            // very small factor from making a zero-length timer.
            end = start + Math.max(1L, (long) Math.ceil((end - start) *
                    UniversalArmorEnchantmentEvents.quickenedFactor(serverPlayer)));
        }
        put(player, key, rawName, start, end, fill);
    }

    /**
     * Works out the tick when a cooldown ends, using the same scaling as start, so action gating
     * follows the same schedule as the bar. Players that are not server players get the unscaled
     * duration.
     */
    public static long readyAt(Player player, long now, long duration) {
        if (player instanceof ServerPlayer serverPlayer) {
            return now + Math.max(1L, (long) Math.ceil(duration *
                    UniversalArmorEnchantmentEvents.quickenedFactor(serverPlayer)));
        }
        return now + duration;
    }

    public static void cancel(Player player, String key) {
        List<CooldownDisplay> displays = ACTIVE.get(player.m_20148_());
        if (displays == null) return;
        displays.removeIf(display -> display.key.equals(key));
        // Removing the empty list keeps idle players out of the map, the same rule that tick
        // follows.
        if (displays.isEmpty()) ACTIVE.remove(player.m_20148_());
    }

    private static void put(Player player, String key, String rawName, long start, long end, boolean fillUp) {
        List<CooldownDisplay> displays = ACTIVE.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
        displays.removeIf(display -> display.key.equals(key));
        displays.add(new CooldownDisplay(player, key, romanize(rawName), start, end, fillUp));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Map.Entry<UUID, List<CooldownDisplay>>> players = ACTIVE.entrySet().iterator();
        while (players.hasNext()) {
            List<CooldownDisplay> displays = players.next().getValue();
            displays.removeIf(entry -> entry.player.m_213877_());
            if (displays.isEmpty()) {
                players.remove();
                continue;
            }
            // Every display in a list belongs to the same player, so the first one supplies the
            // player for all of them.
            Player player = displays.get(0).player;
            // Nothing is sent on passes where this player counter is odd.
            if (player.f_19797_ % 2 != 0) continue;
            long now = player.m_9236_().m_46467_();
            if (!(player instanceof ServerPlayer serverPlayer)) continue;
            Iterator<CooldownDisplay> iterator = displays.iterator();
            while (iterator.hasNext()) {
                CooldownDisplay display = iterator.next();
                // A finished timer sends one last message with zero filled segments and the done
                // flag set. The big stick cooldown is the exception and is removed without a
                // message.
                if (now >= display.endTime) {
                    if (!"big_stick_cooldown".equals(display.key)) {
                        ModNetwork.sendCooldown(serverPlayer, display.name, 0, true);
                    }
                    iterator.remove();
                    continue;
                }
                final double progress;
                // Charge bars grow from empty to full, while cooldown bars shrink from full to
                // empty. max(1) prevents division by zero when start and end are equal.
                if (display.fillUp) {
                    progress = (double) (now - display.startTime) /
                            Math.max(1L, display.endTime - display.startTime);
                } else {
                    progress = (double) (display.endTime - now) /
                            Math.max(1L, display.endTime - display.startTime);
                }
                // Example: a 100-tick cooldown with 37 ticks left gives progress 0.37, and
                // ceil(4.44) = 5 segments. Using ceil means any time left shows as at least one
                // segment. The clamp handles progress that falls below 0 or goes above 1.
                int filled = Math.max(0, Math.min(BAR_LENGTH, (int) Math.ceil(progress * BAR_LENGTH)));
                String label = display.fillUp ? display.name + "  CHARGING" : display.name;
                ModNetwork.sendCooldown(serverPlayer, label, filled, false);
            }
            // Removes the player right away if the last timer expired in this pass, instead of
            // waiting for the next tick.
            if (displays.isEmpty()) players.remove();
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
    }

    private static String romanize(String name) {
        String[] numerals = {"", "I", "II", "III", "IV", "V"};
        // Replaces a final single digit 1 to 5 that follows a space with a Roman numeral, so
        // "Sweep 3" becomes "Sweep III". Only one character is dropped, so a name like "Level 10"
        // stays unchanged.
        for (int i = 1; i <= 5; i++) if (name.endsWith(" " + i)) return name.substring(0, name.length() - 1) + numerals[i];
        return name;
    }

    /**
     * A fixed record of one timer. Its start and end are ticks, compared against the level time
     * read in tick.
     */
    private static final class CooldownDisplay {
        private final Player player;
        private final String key;
        private final String name;
        private final long startTime;
        private final long endTime;
        private final boolean fillUp;

        private CooldownDisplay(Player player, String key, String name, long startTime, long endTime, boolean fillUp) {
            this.player = player;
            this.key = key;
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
            this.fillUp = fillUp;
        }
    }
}
