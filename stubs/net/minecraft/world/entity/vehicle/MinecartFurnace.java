/*
 * Keeps fuel and push values but never burns fuel or pushes, unlike Minecraft's.
 */
package net.minecraft.world.entity.vehicle;

import com.norlalia.enchantaporeum.mixin.MinecartFurnaceAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's MinecartFurnace: the self-pushing minecart; keeps fuel and push direction. */
public class MinecartFurnace extends AbstractMinecart implements MinecartFurnaceAccessor {
    private int fuel;
    public double f_38545_, f_38546_;

    public MinecartFurnace(EntityType<? extends MinecartFurnace> type, Level level) { super(type, level); }

    public int enchantaporeum$getFuel() { return fuel; }
    public void enchantaporeum$setFuel(int fuel) { this.fuel = fuel; }
}
