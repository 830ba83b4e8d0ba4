/*
 * Defines a wither-skull projectile whose impact damages the living entities around the hit point,
 * not only the one struck, and scales everything from a rank. The rank is held in synchronized
 * entity data, defaults to 1 and is clamped to 1–3 by setRank. The impact handler reads it once
 * and derives the radius, damage, effect length, particle counts and sound pitch from it. All
 * impact work runs on the server only and ends with the m_146870_ call on the skull.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.EnchantmentDeathMessages;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A true wither skull with ranked area damage and wither application.
 */
public final class WithershotSkullEntity extends WitherSkull {
    /**
     * Kept in synchronized entity data rather than a plain field, so the value set on the server
     * can also be read through rank() on clients.
     */
    private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.m_135353_(
            WithershotSkullEntity.class, EntityDataSerializers.f_135028_);

    public WithershotSkullEntity(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
        this.m_37629_(false);
    }

    /**
     * Registers RANK with a default of 1, so a skull whose rank is never set behaves as rank 1.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(RANK, 1);
    }

    /** Sets the rank (clamped to 1-3), which controls the effect radius, damage, and wither duration. */
    public void setRank(int rank) {
        // Example: setRank(7) stores 3 and setRank(0) stores 1, so the impact formulas only ever
        // see ranks 1, 2 or 3.
        this.f_19804_.m_135381_(RANK, Math.max(1, Math.min(3, rank)));
    }

    public int rank() {
        return this.f_19804_.m_135370_(RANK);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        // We replace the vanilla direct damage with the larger effect radius below.
    }

    /**
     * Replaces the parent impact handling entirely: super is never called here.
     */
    @Override
    protected void m_6532_(HitResult hit) {
        // Client-side copies return at once, so damage, effects, particles, sound and the closing
        // m_146870_ call happen only on the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        int rank = rank();
        // The radius grows 0.45 per rank: 1.8 at rank 1, 2.25 at rank 2 and 2.7 at rank 3.
        double radius = 1.35D + rank * 0.45D;

        Entity ownerEntity = this.m_19749_();
        LivingEntity owner = ownerEntity instanceof LivingEntity living ? living : null;
        // The entity struck directly is remembered so that the distance check below never drops
        // it, even when its measured distance exceeds the radius.
        LivingEntity direct = hit instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity directTarget ? directTarget : null;

        // The query box is the skull's bounding box grown by the radius. The predicate drops the
        // owner and, only when an owner exists, candidates for which m_7307_(owner) is true.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_()
                        && candidate != owner
                        && (owner == null || !candidate.m_7307_(owner)))) {
            double distance = Math.sqrt(target.m_20280_(this));
            // The box can return entities beyond the radius, for example near its corners, and
            // those are skipped unless they are the direct target.
            if (distance > radius && target != direct) {
                continue;
            }
            // Damage falls linearly to 70% at the edge. At rank 2 it is 6.0 at distance 0, 5.1 at
            // 1.125 and 4.2 at 2.25 or beyond. Because the ratio is capped at 1, a distant direct
            // target also receives 4.2.
            float damage = (3.0F + rank * 1.5F) * (float) (1.0D - 0.3D * Math.min(1.0D, distance / radius));
            // The mark is placed before the hurt call, so it is already present if that call kills
            // the target.
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.WITHERSHOT.get(), owner);

            // Three branches pick a different damage-source factory: one for a Player owner, one
            // for any other living owner and one when there is no living owner.
            boolean hurt = owner instanceof Player player
                    ? target.m_6469_(level.m_269111_().m_269075_(player), damage)
                    : owner != null
                    ? target.m_6469_(level.m_269111_().m_269333_(owner), damage)
                    : target.m_6469_(level.m_269111_().m_269425_(), damage);

            // Wither is applied only when the hurt call reports success. It lasts 70 ticks at rank
            // 1 and 130 at rank 3, and its amplifier is 1 only at rank 3.
            if (hurt) {
                target.m_147207_(new MobEffectInstance(
                        MobEffects.f_19615_,
                        40 + rank * 30,
                        rank >= 3 ? 1 : 0), owner);
            }
        }

        // The visuals center on the hit location. At rank 3 that means 39 and 20 particles with
        // spreads of about 0.68 and 0.49, and the sound pitch drops from 0.83 at rank 1 to 0.69 at
        // rank 3.
        Vec3 point = hit.m_82450_();
        level.m_8767_(ParticleTypes.f_123762_,
                point.f_82479_, point.f_82480_, point.f_82481_,
                18 + rank * 7, radius * 0.25D, radius * 0.25D, radius * 0.25D, 0.055D);
        level.m_8767_(ParticleTypes.f_123745_,
                point.f_82479_, point.f_82480_, point.f_82481_,
                8 + rank * 4, radius * 0.18D, radius * 0.18D, radius * 0.18D, 0.04D);
        level.m_5594_(null, BlockPos.m_274446_(point), SoundEvents.f_12558_,
                SoundSource.PLAYERS, 0.85F, 0.9F - rank * 0.07F);

        this.m_146870_();
    }
}
