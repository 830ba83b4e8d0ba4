/*
 * Computes a 0-to-1 charge and a size multiplier for a held item's growing visual, tracked
 * separately for each LivingEntity. For the local player, the phase is driven by hudCharging,
 * hudCooldown and hudReady. For other entities, charge infers the phase: a cooldown starts on each
 * rising edge of f_20911_, charging begins after 40 ticks, and the item is ready after another 60.
 * All state lives in WeakHashMaps keyed by entity, with no locking.
 */
package com.norlalia.enchantaporeum.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class BigStickClientVisuals {
    /**
     * Ticks of f_19797_ needed to go from 0 to full charge; 30 ticks into CHARGING, charge returns
     * 0.5.
     */
    private static final int CHARGE_TICKS = 60;
    private static final int COOLDOWN_TICKS = 40;

    private enum Phase {
        COOLDOWN,
        CHARGING,
        READY
    }

    /**
     * Weak keys let entries drop once an entity is no longer otherwise referenced, so no explicit
     * cleanup is done.
     */
    private static final Map<LivingEntity, Phase> PHASE = new WeakHashMap<>();
    private static final Map<LivingEntity, Integer> PHASE_START = new WeakHashMap<>();
    private static final Map<LivingEntity, Integer> LAST_RENDER_TICK = new WeakHashMap<>();
    private static final Map<LivingEntity, Boolean> WAS_SWINGING = new WeakHashMap<>();
    private static final Map<LivingEntity, Integer> LAST_HUD_FILL = new WeakHashMap<>();

    private BigStickClientVisuals() {
    }

    public static void hudCharging(int filled) {
        LivingEntity holder = Minecraft.m_91087_().f_91074_;
        if (holder == null) {
            return;
        }

        int previousFill = LAST_HUD_FILL.getOrDefault(holder, -1);
        // Restarts the charge timer when the phase was not CHARGING or the reported fill dropped,
        // for example from 8 to 3. A stored -1 means there is no previous fill.
        if (PHASE.get(holder) != Phase.CHARGING || (previousFill >= 0 && filled < previousFill)) {
            PHASE.put(holder, Phase.CHARGING);
            PHASE_START.put(holder, holder.f_19797_);
        }
        LAST_HUD_FILL.put(holder, filled);
    }

    public static void hudCooldown() {
        LivingEntity holder = Minecraft.m_91087_().f_91074_;
        if (holder == null) {
            return;
        }

        if (PHASE.get(holder) != Phase.COOLDOWN) {
            PHASE.put(holder, Phase.COOLDOWN);
            PHASE_START.put(holder, holder.f_19797_);
        }
        LAST_HUD_FILL.remove(holder);
    }

    public static void hudReady() {
        LivingEntity holder = Minecraft.m_91087_().f_91074_;
        if (holder == null) {
            return;
        }

        PHASE.put(holder, Phase.READY);
        PHASE_START.put(holder, holder.f_19797_);
        // Storing 12 means any later hudCharging with a lower fill restarts the charge timer.
        LAST_HUD_FILL.put(holder, 12);
    }

    public static float charge(LivingEntity holder) {
        int now = holder.f_19797_;
        LAST_RENDER_TICK.put(holder, now);

        // The local player uses the HUD-driven phases. With no phase recorded yet, it falls
        // through to the swing inference below.
        if (holder == Minecraft.m_91087_().f_91074_) {
            Phase phase = PHASE.get(holder);
            if (phase == Phase.COOLDOWN) {
                return 0.0F;
            }
            if (phase == Phase.READY) {
                return 1.0F;
            }
            if (phase == Phase.CHARGING) {
                int start = PHASE_START.getOrDefault(holder, now);
                return Mth.m_14036_((now - start) / (float) CHARGE_TICKS, 0.0F, 1.0F);
            }
        }

        boolean wasSwinging = WAS_SWINGING.getOrDefault(holder, false);
        // Only the rising edge of f_20911_ starts a cooldown, so a continued swing does not keep
        // resetting it.
        if (holder.f_20911_ && !wasSwinging) {
            PHASE.put(holder, Phase.COOLDOWN);
            PHASE_START.put(holder, now);
        }
        WAS_SWINGING.put(holder, holder.f_20911_);

        Phase phase = PHASE.get(holder);
        int start = PHASE_START.getOrDefault(holder, now);
        // An entity seen for the first time starts charging from this tick and returns 0.
        if (phase == null) {
            PHASE.put(holder, Phase.CHARGING);
            PHASE_START.put(holder, now);
            return 0.0F;
        }
        if (phase == Phase.COOLDOWN) {
            if (now - start < COOLDOWN_TICKS) {
                return 0.0F;
            }
            // When the cooldown expires, the entity switches to CHARGING from now and still
            // returns 0 on this call.
            PHASE.put(holder, Phase.CHARGING);
            PHASE_START.put(holder, now);
            return 0.0F;
        }
        if (phase == Phase.READY) {
            return 1.0F;
        }

        float value = Mth.m_14036_((now - start) / (float) CHARGE_TICKS, 0.0F, 1.0F);
        if (value >= 1.0F) {
            PHASE.put(holder, Phase.READY);
        }
        return value;
    }

    public static float scale(LivingEntity holder, int rank, boolean firstPerson) {
        int clampedRank = Mth.m_14045_(rank, 1, 5);
        float charge = charge(holder);
        // Smoothstep easing: a charge of 0.5 stays 0.5, and a charge of 0.25 becomes 0.15625.
        float eased = charge * charge * (3.0F - 2.0F * charge);
        float base = 1.0F + clampedRank * 0.025F;
        float growth = firstPerson ? 0.80F + clampedRank * 0.13F : 1.15F + clampedRank * 0.20F;
        // Example at rank 3 and charge 0.5: base is 1.075, and third-person growth of 1.75 gives
        // 1.95, while first-person growth of 1.19 gives 1.67. Ranks outside 1 to 5 are clamped
        // first.
        return base + eased * growth;
    }
}
