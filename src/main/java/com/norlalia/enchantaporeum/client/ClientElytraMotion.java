/*
 * Replaces the local player's m_20256_ vector with the given x, y and z, and does nothing when no
 * local player exists.
 */
package com.norlalia.enchantaporeum.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ClientElytraMotion {
    private ClientElytraMotion() {}

    public static void apply(double x, double y, double z) {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_20256_(new Vec3(x, y, z));
        }
    }
}
