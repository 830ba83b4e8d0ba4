package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's ProjectileUtil: ray tests against blocks (through the level) and entity boxes. */
public class ProjectileUtil {
    /** getHitResultOnMoveVector: what the projectile hits moving by its motion this tick. */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_(), to = from.m_82549_(projectile.m_20184_());
        Level level = projectile.m_9236_();
        HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        EntityHitResult entity = m_37304_(level, projectile, from, to, projectile.m_20191_().m_82369_(projectile.m_20184_()).m_82400_(1.0D), filter);
        return entity != null ? entity : block;
    }

    /** getEntityHitResult(level, ...): the nearest entity whose inflated box the segment enters. */
    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity e : level.m_6249_(projectile, area, filter)) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (hit.isPresent()) {
                double d = from.m_82557_(hit.get());
                if (d < best) { best = d; found = e; }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }

    /** getEntityHitResult(shooter, ...): the nearest entity along the segment within the squared range, with the hit point. */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            AABB box = e.m_20191_().m_82400_(e.m_6143_());
            Optional<Vec3> hit = box.m_82371_(from, to);
            if (box.m_82390_(from)) {
                if (best >= 0.0D) { found = e; at = hit.orElse(from); best = 0.0D; }
            } else if (hit.isPresent()) {
                double d = from.m_82557_(hit.get());
                // Minecraft handles an entity on the shooter's own vehicle specially, letting it
                // win only when no other hit exists; this stub treats it like any other entity.
                if (d < best || best == 0.0D) { found = e; at = hit.get(); best = d; }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}
