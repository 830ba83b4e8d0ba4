package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Endermite: a small ender mob. */
public class Endermite extends Monster {
    public Endermite(EntityType<? extends Endermite> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21642_; }
}
