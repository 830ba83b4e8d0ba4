package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Stand-in for Minecraft's LookControl: keeps where the mob wants to look; turning is AI and does nothing. */
public class LookControl {
    protected final Mob f_24937_;
    protected double f_24941_, f_24942_, f_24943_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    /**
     * The turn speeds are ignored here; Minecraft keeps them and sets a look cooldown.
     */
    public void m_24960_(Entity target, float yMax, float xMax) { f_24941_ = target.m_20185_(); f_24942_ = target.m_20188_(); f_24943_ = target.m_20189_(); }
}
