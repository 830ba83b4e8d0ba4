/*
 * Spawns a temporary goat that chases and butts one chosen target and then vanishes. The server
 * constructor stores owner and target as UUIDs. Each server call of m_8119_ counts down life,
 * looks both entities up again, steers toward the target, and hits it when close and off cooldown.
 * The goat disappears with a particle puff when life runs out or the target is missing or dead,
 * and silently if the target is the owner. Owner, target and remaining life survive in the tag;
 * hitDelay does not.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class SpectralGoatEntity extends Goat {
    private UUID ownerUuid;
    private UUID targetUuid;
    /**
     * Server calls left before the goat disappears.
     */
    private int life = 180;
    /**
     * Calls left until another hit is allowed. Zero means ready, and each hit resets it to 18.
     */
    private int hitDelay;

    public SpectralGoatEntity(EntityType<? extends Goat> type, Level level) {
        super(type, level);
    }

    public SpectralGoatEntity(ServerLevel level, LivingEntity owner, LivingEntity target) {
        this(ModEntities.SPECTRAL_GOAT.get(), level);
        this.ownerUuid = owner.m_20148_();
        this.targetUuid = target.m_20148_();
        this.m_20331_(true);
        this.m_21530_();
        this.m_149405_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Besides skipping non-server levels, this binds the ServerLevel needed for the UUID
        // lookups and particles.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // Life counts down before any target check, so even a goat that keeps its target ends
        // after 180 calls.
        this.life--;
        if (this.life <= 0) {
            poof(server);
            this.m_146870_();
            return;
        }

        if (hitDelay > 0) {
            hitDelay--;
        }

        // The target is resolved from its UUID on every call, so a target that cannot be found in
        // this level ends the goat with a puff.
        LivingEntity target = targetUuid == null ? null : server.m_8791_(targetUuid) instanceof LivingEntity living ? living : null;
        if (target == null || !target.m_6084_()) {
            poof(server);
            this.m_146870_();
            return;
        }

        LivingEntity owner = ownerUuid == null ? null : server.m_8791_(ownerUuid) instanceof LivingEntity livingOwner ? livingOwner : null;
        // If the target turns out to be the owner, the goat is removed without the puff.
        if (owner != null && target == owner) {
            this.m_146870_();
            return;
        }

        this.m_21563_().m_24960_(target, 50.0F, 50.0F);
        this.m_21573_().m_5624_(target, 1.55D);

        // A hit deals 2.5 with the goat as the damage source, pushes the target 0.75 along the
        // horizontal direction away from the goat and 0.28 upward, and starts an 18-call cooldown.
        if (this.m_20280_(target) <= 3.0D && hitDelay <= 0) {
            target.m_6469_(server.m_269111_().m_269333_(this), 2.5F);
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            // Knockback is skipped when the squared offset is 0.01 or less (under 0.1 apart),
            // since that offset gives no usable direction.
            if (away.m_82556_() > 0.01D) {
                target.m_5997_(away.m_82541_().f_82479_ * 0.75D, 0.28D, away.m_82541_().f_82481_ * 0.75D);
            }
            server.m_5594_(null, this.m_20183_(), this.m_149397_() ? SoundEvents.f_144150_ : SoundEvents.f_144170_, SoundSource.NEUTRAL, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.25F);
            server.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 12, 0.3D, 0.35D, 0.3D, 0.04D);
            hitDelay = 18;
        }

        // Ambient particles are spawned on every third call.
        if (this.f_19797_ % 3 == 0) {
            server.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.7D, this.m_20189_(), 2, 0.22D, 0.35D, 0.22D, 0.015D);
        }
    }

    private void poof(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.7D, this.m_20189_(), 14, 0.35D, 0.45D, 0.35D, 0.04D);
        level.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.7D, this.m_20189_(), 10, 0.35D, 0.45D, 0.35D, 0.03D);
    }

    /**
     * Empty override, so the parent's handling in this hook does nothing for this goat.
     */
    @Override
    protected void m_6668_(DamageSource source) {
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
        if (targetUuid != null) {
            tag.m_128362_("Target", targetUuid);
        }
        tag.m_128405_("Life", life);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            ownerUuid = tag.m_128342_("Owner");
        }
        if (tag.m_128403_("Target")) {
            targetUuid = tag.m_128342_("Target");
        }
        // Life is read even when the key is absent; it then reads as zero, and the next server
        // call removes the goat.
        life = tag.m_128451_("Life");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
