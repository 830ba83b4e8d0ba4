package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Guardian: the ocean monument mob. */
public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21644_; }
}
