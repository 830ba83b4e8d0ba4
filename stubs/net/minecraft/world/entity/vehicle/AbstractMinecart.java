package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractMinecart: a minecart with a damage value. */
public abstract class AbstractMinecart extends Entity {
    private float damage;

    protected AbstractMinecart(EntityType<?> type, Level level) { super(type, level); }

    public float m_38169_() { return damage; }
    /**
     * Plain field; Minecraft syncs it.
     */
    public void m_38109_(float damage) { this.damage = damage; }
}
