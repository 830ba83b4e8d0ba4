package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Explosion: hurts and pushes the entities around it; blocks are left alone. */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.m_269111_().m_269036_(source, source);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    /** getSeenPercent: share of sample points of the entity's box with a clear line to the centre. */
    public static float m_46064_(Vec3 centre, Entity entity) {
        AABB box = entity.m_20191_();
        int seen = 0, total = 0;
        // A fixed grid of 27 corner, edge and centre points; the game instead spaces its samples
        // by the box's size, so larger boxes get more points.
        for (int i = 0; i <= 2; i++) for (int j = 0; j <= 2; j++) for (int k = 0; k <= 2; k++) {
            Vec3 point = new Vec3(box.f_82288_ + (box.f_82291_ - box.f_82288_) * i / 2.0D,
                    box.f_82289_ + (box.f_82292_ - box.f_82289_) * j / 2.0D, box.f_82290_ + (box.f_82293_ - box.f_82290_) * k / 2.0D);
            ClipContext clip = new ClipContext(point, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
            if (entity.m_9236_().m_45547_(clip).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) seen++;
            total++;
        }
        return (float) seen / total;
    }

    /** explode: damages and pushes living entities within twice the radius, the game's way. */
    public void m_46061_() {
        double reach = radius * 2.0D;
        Vec3 centre = new Vec3(x, y, z);
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity entity : level.m_6249_(source, area, e -> true)) {
            double dist = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (dist > 1.0D) continue;
            double impact = (1.0D - dist) * m_46064_(centre, entity);
            // The game truncates this amount to a whole number, pushes from the eye height and
            // lets Blast Protection weaken the push; this stub does none of these.
            entity.m_6469_(damageSource, (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            Vec3 push = entity.m_20182_().m_82546_(centre);
            if (push.m_82553_() > 0) entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
        }
    }

    public List<BlockPos> m_46081_() { return toBlow; }

    public Vec3 getPosition() { return new Vec3(x, y, z); }
}
