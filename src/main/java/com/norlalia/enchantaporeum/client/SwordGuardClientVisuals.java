/*
 * Tracks on the client which entities are holding a sword guard and until which game tick, and
 * bends the guarding arm of those players' models. start sets or clears an entry, and both pose
 * methods look it up through current, which first prunes expired entries. The static map is keyed
 * by entity id, so a second start for the same id replaces the first.
 */
package com.norlalia.enchantaporeum.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;

public final class SwordGuardClientVisuals {
    private static final Map<Integer, Guard> ACTIVE = new HashMap<>();

    private SwordGuardClientVisuals() {
    }

    public static void start(int entityId, int durationTicks, int hand) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // A zero or negative duration ends any guard at once instead of storing an entry that has
        // already expired.
        if (durationTicks <= 0) {
            ACTIVE.remove(entityId);
            return;
        }

        // Expiry is absolute game time: a guard started at tick 1000 for 20 ticks is still found
        // at tick 1020 and dropped at 1021.
        ACTIVE.put(entityId, new Guard(minecraft.f_91073_.m_46467_() + durationTicks, hand));
    }

    public static void applyThirdPersonPose(AbstractClientPlayer player, PlayerModel<?> model) {
        Guard guard = current(player.m_19879_());
        if (guard == null) {
            return;
        }

        // Hand 0 picks the player's main arm, and any other value picks the opposite arm.
        HumanoidArm heldArm = guard.hand == 0 ? player.m_5737_() : player.m_5737_().m_20828_();
        boolean right = heldArm == HumanoidArm.RIGHT;
        if (right) {
            model.f_102811_.f_104203_ = -0.95F;
            model.f_102811_.f_104204_ = -0.55F;
            model.f_102811_.f_104205_ = 0.10F;
            // The sleeve copies the arm's new rotation so the outer skin layer stays on the arm.
            model.f_103375_.m_104315_(model.f_102811_);
        } else {
            model.f_102812_.f_104203_ = -0.95F;
            model.f_102812_.f_104204_ = 0.55F;
            model.f_102812_.f_104205_ = -0.10F;
            model.f_103374_.m_104315_(model.f_102812_);
        }
    }

    public static boolean shouldPoseFirstPerson(AbstractClientPlayer player, boolean leftHand) {
        Guard guard = current(player.m_19879_());
        if (guard == null) {
            return false;
        }

        HumanoidArm heldArm = guard.hand == 0 ? player.m_5737_() : player.m_5737_().m_20828_();
        // True only when the guarded arm is on the side being asked about.
        return heldArm == HumanoidArm.LEFT == leftHand;
    }

    private static Guard current(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return null;
        }

        long now = minecraft.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Guard>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            // Every lookup sweeps the whole map, so entries for entities that are never asked
            // about again are still removed.
            if (iterator.next().getValue().until < now) {
                iterator.remove();
            }
        }
        return ACTIVE.get(entityId);
    }

    private record Guard(long until, int hand) {
    }
}
