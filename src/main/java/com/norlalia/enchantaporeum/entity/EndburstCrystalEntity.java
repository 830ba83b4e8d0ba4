/*
 * An end-crystal subclass used as a short fuse: arm() stores an owner UUID and a rank clamped to
 * 1..3, and after twelve server-side calls of m_8119_ burst() hits nearby living entities and the
 * crystal is discarded. Damage falls off linearly from the full peak at the centre to 65% at the
 * radius edge. Rank, fuse count and owner id go to the save tag, so a reloaded crystal keeps
 * counting from where it stopped.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.EnchantmentDeathMessages;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EndburstCrystalEntity extends EndCrystal {
    private static final EntityDataAccessor<Integer> RANK =
            SynchedEntityData.m_135353_(EndburstCrystalEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Resolved only inside burst via m_8791_; null or unresolved means no owner and a source from
     * m_269425_.
     */
    private UUID ownerId;
    /**
     * Fuse counter, advanced only on the server.
     */
    private int life;

    public EndburstCrystalEntity(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
        // These two calls are repeated in m_7378_ so the same state holds after loading.
        this.m_31056_(false);
        this.m_20331_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(RANK, 1);
    }

    /**
     * A null owner is accepted and stores no id; rank 5 becomes 3 and 0 becomes 1.
     */
    public void arm(LivingEntity owner, int rank) {
        this.ownerId = owner == null ? null : owner.m_20148_();
        this.f_19804_.m_135381_(RANK, Math.max(1, Math.min(3, rank)));
    }

    public int rank() {
        return this.f_19804_.m_135370_(RANK);
    }

    @Override
    public void m_8119_() {
        // Skips EndCrystal's own tick; only advances the crystal time and the fuse.
        this.f_31032_++;
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.life++;
        // Fires once when the count reaches 12, then discards the crystal.
        if (this.life >= 12) {
            // The client returned above, so the level here is the ServerLevel the cast expects.
            this.burst((ServerLevel) this.m_9236_());
            this.m_146870_();
        }
    }

    private void burst(ServerLevel level) {
        int rank = this.rank();
        // Rank 1 gives radius 3.65 and peak 4; rank 3 gives radius 5.35 and peak 8.
        double radius = 2.8D + rank * 0.85D;
        float peakDamage = 2.0F + rank * 2.0F;
        Entity ownerEntity = this.ownerId == null ? null : level.m_8791_(this.ownerId);
        LivingEntity owner = ownerEntity instanceof LivingEntity living ? living : null;
        // A Player owner, any other living owner and no owner each get a different damage-source
        // factory.
        DamageSource source = owner instanceof Player player
                ? level.m_269111_().m_269075_(player)
                : owner != null ? level.m_269111_().m_269333_(owner) : level.m_269111_().m_269425_();

        // The inflated box is a cube, so the distance check below drops its corners. The filter
        // excludes the owner and anything for which m_7307_(owner) is true.
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && candidate != owner && (owner == null || !candidate.m_7307_(owner))
        )) {
            double distance = Math.sqrt(target.m_20280_(this));
            if (distance > radius) {
                continue;
            }
            // Rank 2 (peak 6) at half the radius deals 6 × (1 − 0.175) = 4.95; at the edge the
            // factor is 0.65.
            float damage = peakDamage * (float) (1.0D - 0.35D * distance / radius);
            // Marked before damage, so a target whose damage is rejected is still marked.
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.ENDBURST.get(), owner);
            if (!target.m_6469_(source, damage)) {
                continue;
            }
            // The y component is zeroed so knockback is horizontal plus a fixed lift. A target
            // almost straight above or below gets none; rank 1 gives 0.39 horizontal and 0.22 up.
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            if (away.m_82556_() > 0.01D) {
                away = away.m_82541_().m_82490_(0.32D + rank * 0.07D);
                target.m_5997_(away.f_82479_, 0.18D + rank * 0.04D, away.f_82481_);
                target.f_19864_ = true;
            }
        }

        level.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 28 + rank * 12, radius * 0.30D, radius * 0.30D, radius * 0.30D, 0.08D);
        level.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 30 + rank * 14, radius * 0.4D, radius * 0.35D, radius * 0.4D, 0.28D);
        level.m_5594_(null, BlockPos.m_274446_(this.m_20182_()), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F + rank * 0.12F, 0.90F - rank * 0.08F);
        level.m_5594_(null, BlockPos.m_274446_(this.m_20182_()), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.75F, 0.65F + rank * 0.08F);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EndburstRank", this.rank());
        tag.m_128405_("EndburstLife", this.life);
        if (this.ownerId != null) {
            tag.m_128362_("EndburstOwner", this.ownerId);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Clamped again on load, so a missing or zero entry reads as rank 1.
        this.f_19804_.m_135381_(RANK, Math.max(1, Math.min(3, tag.m_128451_("EndburstRank"))));
        this.life = tag.m_128451_("EndburstLife");
        // The owner is restored only when the tag holds an id; otherwise the burst runs ownerless.
        this.ownerId = tag.m_128403_("EndburstOwner") ? tag.m_128342_("EndburstOwner") : null;
        this.m_31056_(false);
        this.m_20331_(true);
    }
}
