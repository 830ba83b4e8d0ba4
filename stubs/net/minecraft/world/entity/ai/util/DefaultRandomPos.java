package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's DefaultRandomPos: a random spot within the ranges (no path checks: pathfinding does nothing). */
public class DefaultRandomPos {
    @Nullable public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.m_217043_();
        // This is never null here; Minecraft returns null when it finds no walkable spot.
        return mob.m_20182_().m_82520_(r.m_188503_(2 * horizontal + 1) - horizontal, r.m_188503_(2 * vertical + 1) - vertical, r.m_188503_(2 * horizontal + 1) - horizontal);
    }

    /** getPosAway: a spot up to horizontal blocks from the mob, on the side away from the given position. */
    @Nullable public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 dir = mob.m_20182_().m_82546_(away);
        double len = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        if (len < 1.0E-4D) return m_148403_(mob, horizontal, vertical);
        double dist = 1 + mob.m_217043_().m_188503_(Math.max(1, horizontal));
        int dy = mob.m_217043_().m_188503_(2 * vertical + 1) - vertical;
        return mob.m_20182_().m_82520_(dir.f_82479_ / len * dist, dy, dir.f_82481_ / len * dist);
    }
}
