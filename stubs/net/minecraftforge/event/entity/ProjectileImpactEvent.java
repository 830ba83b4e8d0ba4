package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

/** Stand-in for Forge's ProjectileImpactEvent: a projectile hits something; the result says what happens next. */
@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() { return ray; }

    public Projectile getProjectile() { return projectile; }

    public ImpactResult getImpactResult() { return result; }

    public void setImpactResult(ImpactResult newResult) {
        result = newResult;
        super.setCanceled(newResult == ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    /** Canceling means STOP_AT_CURRENT_NO_DAMAGE. */
    @Override
    public void setCanceled(boolean cancel) {
        setImpactResult(cancel ? ImpactResult.STOP_AT_CURRENT_NO_DAMAGE : ImpactResult.DEFAULT);
    }

    public enum ImpactResult {
        DEFAULT,
        SKIP_ENTITY,
        STOP_AT_CURRENT,
        STOP_AT_CURRENT_NO_DAMAGE
    }
}
