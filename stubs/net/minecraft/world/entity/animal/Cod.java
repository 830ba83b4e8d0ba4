package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Cod: the cod. */
public class Cod extends AbstractSchoolingFish {
    public Cod(EntityType<? extends Cod> type, Level level) { super(type, level); }
}
