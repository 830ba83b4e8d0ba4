package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Phantom: the night-sky undead flyer. */
public class Phantom extends Mob implements Enemy {
    private int size;

    public Phantom(EntityType<? extends Phantom> type, Level level) { super(type, level); }

    /**
     * Unlike Minecraft, size here changes neither the hitbox nor attack damage.
     */
    public void m_33108_(int size) { this.size = Math.max(0, Math.min(size, 64)); }
    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
