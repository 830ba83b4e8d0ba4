package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Silverfish: the stone-hiding pest. */
public class Silverfish extends Monster {
    public Silverfish(EntityType<? extends Silverfish> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21642_; }
}
