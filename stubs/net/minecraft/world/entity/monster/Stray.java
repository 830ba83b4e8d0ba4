package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Stray: the frozen skeleton. */
public class Stray extends Skeleton {
    public Stray(EntityType<? extends Stray> type, Level level) { super(type, level); }
}
