package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Stand-in for Minecraft's PathNavigation: pathfinding does nothing; no path is ever in progress. */
public class PathNavigation {
    protected final Mob f_26494_;

    public PathNavigation(Mob mob) { this.f_26494_ = mob; }

    /**
     * This is always false here; Minecraft returns whether a path was found and started.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { return false; }
    public boolean m_5624_(Entity target, double speed) { return false; }
    public boolean m_26571_() { return true; }
    public void m_26573_() { }
}
