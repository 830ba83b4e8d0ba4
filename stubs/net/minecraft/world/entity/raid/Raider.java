package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Raider: a mob that takes part in raids. */
public abstract class Raider extends Monster {
    private boolean celebrating;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public boolean m_37886_() { return celebrating; }
    /**
     * Plain field; Minecraft syncs it.
     */
    public void m_37899_(boolean v) { celebrating = v; }
}
