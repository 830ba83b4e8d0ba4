/*
 * Tracks, per player UUID, when a charge began in each of two modes and which hand started it, so
 * that a later release can be measured against server time. begin records a start, while release
 * or cancel clears the matching slot, and a player whose two slots are both empty is removed from
 * the map. release returns the charged ticks, capped by the configured maximum and by the client's
 * reported figure, or -1 when no matching charge exists.
 */
package com.norlalia.enchantaporeum.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class YeeticusChargeTracker {

    private final int maxChargeTicks;
    /**
     * Each array has two slots indexed by mode; the hand is kept inside the Charge so that release
     * and cancel can require the same hand.
     */
    private final Map<UUID, Charge[]> charges = new HashMap<>();

    public YeeticusChargeTracker(int maxChargeTicks) {
        if (maxChargeTicks <= 0) {
            throw new IllegalArgumentException("Charge duration must be positive");
        }
        this.maxChargeTicks = maxChargeTicks;
    }

    public void begin(UUID player, int mode, int hand, long now) {
        if (!valid(mode, hand)) return;
        // A new begin overwrites any charge already active in that mode, restarting its clock.
        charges.computeIfAbsent(player, ignored -> new Charge[2])[mode] = new Charge(hand, now);
    }

    public int release(UUID player, int mode, int hand, long now, int reportedTicks) {
        if (!valid(mode, hand)) return -1;
        Charge[] active = charges.get(player);
        if (active == null || active[mode] == null || active[mode].hand != hand) return -1;
        Charge charge = active[mode];
        // The slot is cleared before the time checks, so a release rejected for a negative elapsed
        // time still consumes the charge.
        active[mode] = null;
        prune(player, active);

        long elapsed = now - charge.startedAt;
        if (now < charge.startedAt || elapsed < 0L) return -1;
        // Example: with a maximum of 40, a start at tick 100 and a release at 130 reporting 50,
        // earnedTicks is min(40, 30) = 30 and the result is min(30, 50) = 30; a report of -5
        // clamps to 0.
        int earnedTicks = (int) Math.min(maxChargeTicks, elapsed);
        return Math.min(earnedTicks, Math.max(0, reportedTicks));
    }

    public void cancel(UUID player, int mode, int hand) {
        if (!valid(mode, hand)) return;
        Charge[] active = charges.get(player);
        if (active == null || active[mode] == null || active[mode].hand != hand) return;
        active[mode] = null;
        prune(player, active);
    }

    public void clear(UUID player) {
        charges.remove(player);
    }

    public void clear() {
        charges.clear();
    }

    private static boolean valid(int mode, int hand) {
        // Mode 0 accepts only hand 0 and mode 1 accepts hand 0 or 1; every public method except
        // clear ignores any other pair.
        return (mode == 0 && hand == 0) || (mode == 1 && (hand == 0 || hand == 1));
    }

    private void prune(UUID player, Charge[] active) {
        if (active[0] == null && active[1] == null) {
            charges.remove(player);
        }
    }

    private record Charge(int hand, long startedAt) {
    }
}
