/*
 * Boat with a plain damage field and two accessors.
 */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Boat: a rideable boat with a damage value. */
public class Boat extends Entity {
    private float damage;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }
    public Boat(Level level, double x, double y, double z) { this(EntityType.f_20552_, level); m_6034_(x, y, z); }

    public float m_38384_() { return damage; }
    public void m_38311_(float damage) { this.damage = damage; }
}
