/*
 * Keeps a per-player x, y, z triple with an absolute expiry in a static map keyed by UUID. Every
 * change to an entry is followed by m_6210_ on the player. active only reads the map and hides
 * entries once they expire. expireIfNeeded removes an expired entry and reports true.
 */
package com.norlalia.enchantaporeum.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class CurseMorphDimensions {
    public record Morph(float x, float y, float z, long expires) {}
    private static final Map<UUID, Morph> ACTIVE = new HashMap<>();
    private CurseMorphDimensions() {}

    public static void apply(Player player, float x, float y, float z, int durationTicks) {
        // A non-positive duration or an all-ones triple removes the entry instead of storing it.
        if (durationTicks <= 0 || (x == 1.0F && y == 1.0F && z == 1.0F)) {
            ACTIVE.remove(player.m_20148_());
        } else {
            ACTIVE.put(player.m_20148_(), new Morph(x, y, z, player.m_9236_().m_46467_() + durationTicks));
        }
        player.m_6210_();
    }

    public static Morph active(Player player) {
        Morph morph = ACTIVE.get(player.m_20148_());
        // An expired morph returns null here but stays stored until expireIfNeeded or clear
        // removes it.
        return morph != null && player.m_9236_().m_46467_() < morph.expires() ? morph : null;
    }

    public static boolean expireIfNeeded(Player player) {
        Morph morph = ACTIVE.get(player.m_20148_());
        if (morph != null && player.m_9236_().m_46467_() >= morph.expires()) {
            ACTIVE.remove(player.m_20148_());
            player.m_6210_();
            return true;
        }
        return false;
    }

    public static void clear(Player player) {
        if (ACTIVE.remove(player.m_20148_()) != null) player.m_6210_();
    }
}
