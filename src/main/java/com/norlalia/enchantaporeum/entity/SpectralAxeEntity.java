/*
 * Fires a short-lived projectile from its owner that strikes the first eligible living entity or
 * block in its path and then disappears in a burst of particles. The owner constructor clamps
 * damage and range, places the projectile just ahead of the owner, and records the launch point
 * that m_8119_ measures range against. On the server, each call of m_8119_ checks expiry first,
 * then collision through canStrike, and then moves the projectile with drag and a slight downward
 * pull before realigning its rotation with alignToMotion. Clients only extrapolate its position.
 * Damage, range and launch point go into and come back from the tag.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SpectralAxeEntity extends Projectile {
    /**
     * These defaults hold only when the type-only constructor is used and no tag has been read
     * yet.
     */
    private float damage = 3.0F;
    private double maxDistance = 15.0D;
    /**
     * Launch point recorded by the owner constructor and used by the range check in m_8119_.
     */
    private double startX;
    private double startY;
    private double startZ;

    public SpectralAxeEntity(EntityType<? extends SpectralAxeEntity> type, Level level) {
        super(type, level);
    }

    public SpectralAxeEntity(Level level, LivingEntity owner, float damage, double maxDistance) {
        this(ModEntities.SPECTRAL_AXE.get(), level);
        this.m_5602_(owner);
        // Clamps to minimums: a caller passing damage 0 and range 5 gets damage 1 and range 8.
        this.damage = Math.max(1.0F, damage);
        this.maxDistance = Math.max(8.0D, maxDistance);
        // The spawn point is the owner's m_146892_ position plus 0.72 along the normalized
        // m_20154_ vector.
        Vec3 spawn = owner.m_146892_().m_82549_(owner.m_20154_().m_82541_().m_82490_(0.72D));
        // The position is lowered by 0.18 and takes the owner's two rotation angles, so the
        // projectile starts out facing the same way as the owner.
        this.m_7678_(spawn.f_82479_, spawn.f_82480_ - 0.18D, spawn.f_82481_, owner.m_146908_(), owner.m_146909_());
        this.startX = spawn.f_82479_;
        this.startY = spawn.f_82480_;
        this.startZ = spawn.f_82481_;
    }

    /**
     * Registers no synced data; all of the axe's state lives in plain fields and the tag.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client the position just advances by the current velocity; expiry, hits and
        // damage are decided only on the server.
        if (this.m_9236_().f_46443_) {
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            return;
        }

        // Expires after its lifetime or once it has flown past its range
        if (this.f_19797_ > 50 || this.m_20275_(this.startX, this.startY, this.startZ) >= this.maxDistance * this.maxDistance) {
            // Quiet expiry draws the smaller particle burst with no sound. With maxDistance 15 the
            // squared distance is compared against 225, so no square root is taken.
            vanish(false);
            return;
        }

        // Only living entities that pass canStrike count, so the owner, dead targets, m_5833_
        // targets and those linked by m_7307_ are skipped and the axe keeps flying.
        HitResult hit = ProjectileUtil.m_278158_(this, entity -> entity instanceof LivingEntity living && canStrike(living));
        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit) {
            // Snaps to the contact point first, so the impact particles and sound in vanish appear
            // where the hit happened.
            this.m_146884_(hit.m_82450_());
            // The cast holds because the search filter only admits LivingEntity.
            strike((LivingEntity) entityHit.m_82443_());
            vanish(true);
            return;
        }
        // A block hit deals no damage; it only ends the flight with the larger impact effects.
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult) {
            this.m_146884_(hit.m_82450_());
            vanish(true);
            return;
        }

        // Moves by the current velocity, then prepares the next one: (1, 0, 0) becomes (0.997,
        // -0.0025, 0).
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_().m_82490_(0.997D).m_82520_(0.0D, -0.0025D, 0.0D);
        this.m_20256_(motion);
        alignToMotion(motion);
        // Trail particles are spawned on every second call only.
        if (this.m_9236_() instanceof ServerLevel server && this.f_19797_ % 2 == 0) {
            server.m_8767_(ParticleTypes.f_175828_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.08D, 0.08D, 0.08D, 0.015D);
            server.m_8767_(ParticleTypes.f_123808_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.06D, 0.06D, 0.06D, 0.01D);
        }
    }

    private void strike(LivingEntity target) {
        // Without a living owner no damage or push is applied, but the caller still removes the
        // axe.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        if (owner == null) {
            return;
        }
        // Bypass the target's hurt cooldown for this hit, then restore it
        int previousInvulnerability = target.f_19802_;
        target.f_19802_ = 0;
        target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner), this.damage);
        // Keeps the longer of the old and new cooldowns, so this hit never shortens protection the
        // target already had.
        target.f_19802_ = Math.max(previousInvulnerability, target.f_19802_);
        // The push is a fixed 0.10 along the axe's normalized velocity and is added to the
        // target's existing velocity.
        Vec3 push = this.m_20184_().m_82541_().m_82490_(0.10D);
        target.m_20256_(target.m_20184_().m_82549_(push));
        target.f_19864_ = true;
    }

    /**
     * With an owner present, m_7307_ is checked in both directions. Without one, any living target
     * that passes m_6084_ and is not m_5833_ qualifies.
     */
    private boolean canStrike(LivingEntity target) {
        Entity owner = this.m_19749_();
        return target.m_6084_()
                && !target.m_5833_()
                && target != owner
                && (owner == null || (!owner.m_7307_(target) && !target.m_7307_(owner)));
    }

    /**
     * An impact spawns 18 and 7 particles against 8 and 3 for a quiet expiry. Only an impact plays
     * the sound, with pitch from 1.55 up to 1.73. The entity is removed in both cases.
     */
    private void vanish(boolean impact) {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_175828_, this.m_20185_(), this.m_20186_(), this.m_20189_(), impact ? 18 : 8, 0.22D, 0.22D, 0.22D, 0.09D);
            server.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), impact ? 7 : 3, 0.16D, 0.16D, 0.16D, 0.035D);
        }
        if (impact) {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.65F, 1.55F + this.m_9236_().f_46441_.m_188501_() * 0.18F);
        }
        this.m_146870_();
    }

    /**
     * Near-zero motion returns early, so a nearly stopped projectile keeps its last rotation.
     */
    private void alignToMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (horizontal < 0.0001D && Math.abs(motion.f_82480_) < 0.0001D) {
            return;
        }
        // Radians to degrees
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875D));
        // The vertical angle compares y with the horizontal length: motion (0, 1, 1) gives 45
        // degrees.
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875D));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // These keys must match the ones read in m_7378_.
        tag.m_128350_("Damage", this.damage);
        tag.m_128347_("MaxDistance", this.maxDistance);
        tag.m_128347_("StartX", this.startX);
        tag.m_128347_("StartY", this.startY);
        tag.m_128347_("StartZ", this.startZ);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Values are read back without the constructor's clamps. A missing MaxDistance reads as
        // zero, which makes the range check expire the axe on its next server call.
        this.damage = tag.m_128457_("Damage");
        this.maxDistance = tag.m_128459_("MaxDistance");
        this.startX = tag.m_128459_("StartX");
        this.startY = tag.m_128459_("StartY");
        this.startZ = tag.m_128459_("StartZ");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Clients receive this entity through the Forge spawn packet.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
