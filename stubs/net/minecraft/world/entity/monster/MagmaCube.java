package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's MagmaCube: the nether slime with a size. */
public class MagmaCube extends Mob implements Enemy {
    private int size = 1;

    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) { super(type, level); }

    /**
     * Unlike Minecraft, size here leaves the max health, speed and attack attributes unchanged.
     */
    public void m_7839_(int size, boolean resetHealth) { this.size = Math.max(1, Math.min(size, 127)); m_6210_(); if (resetHealth) m_21153_(m_21233_()); }
    public int m_33632_() { return size; }
    @Override public EntityDimensions m_6972_(Pose pose) { return m_6095_().m_20680_().m_20388_(0.255F * size); }
}
