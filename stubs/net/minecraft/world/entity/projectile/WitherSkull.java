package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's WitherSkull: the wither's skull projectile with its dangerous (blue) flag. */
public class WitherSkull extends AbstractHurtingProjectile {
    private boolean dangerous;

    public WitherSkull(Level level, LivingEntity shooter, double dx, double dy, double dz) { super(EntityType.f_20498_, shooter, dx, dy, dz, level); }


    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }
    /**
     * Plain field here; Minecraft syncs it.
     */
    public void m_37629_(boolean v) { dangerous = v; }
}
