/*
 * Throws a projectile carrying a clock stack that damages and applies two effects to living
 * entities it passes through, then embeds itself in the first block it reaches. The stack and
 * stuck flag are synced data so clients can read them, and m_8097_ must register both before
 * anything sets them. On the server, each call of m_8119_ searches for hits, then moves with drag
 * and gravity, and drops the stack as an item if the flight lasts too long or sinks too low. Once
 * stuck, a player gets the clock back through m_6096_ or m_6123_. Both paths hand over a copy of
 * the stack and remove the entity only when the player takes it.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThrownClockEntity extends Projectile implements ItemSupplier {
    private static final EntityDataAccessor<ItemStack> STACK = SynchedEntityData.m_135353_(ThrownClockEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> STUCK = SynchedEntityData.m_135353_(ThrownClockEntity.class, EntityDataSerializers.f_135035_);
    private boolean offhand;
    private int age;
    /**
     * Only the most recently struck entity is remembered. The hit filter skips it so the clock
     * passes through rather than hitting it again on later calls.
     */
    private UUID struckEntity;

    public ThrownClockEntity(EntityType<? extends ThrownClockEntity> type, Level level) {
        super(type, level);
    }

    public ThrownClockEntity(Level level, LivingEntity owner, ItemStack clock, InteractionHand hand) {
        this(ModEntities.THROWN_CLOCK.get(), level);
        this.m_5602_(owner);
        this.f_19804_.m_135381_(STACK, clock.m_41777_());
        this.offhand = hand == InteractionHand.OFF_HAND;
        // Starts 0.82 along the owner's m_20154_ vector from m_146892_ and 0.12 lower. This vector
        // is not normalized first.
        Vec3 p = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(0.82D));
        this.m_7678_(p.f_82479_, p.f_82480_ - 0.12D, p.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STACK, ItemStack.f_41583_);
        this.f_19804_.m_135372_(STUCK, false);
    }

    @Override
    public ItemStack m_7846_() {
        return this.f_19804_.m_135370_(STACK);
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(STUCK);
    }

    public boolean isReturning() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Age increases on every call, on both sides, including while stuck.
        this.age++;
        // A stuck clock returns here before the timeout check, so it never reaches dropForSafety.
        if (this.isStuck()) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // Clients only extrapolate the position; hits, embedding and the timeout are decided on
        // the server.
        if (this.m_9236_().f_46443_) {
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            return;
        }

        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        // Skip the owner and the entity already struck so the clock passes through it
        HitResult hit = ProjectileUtil.m_278158_(this, entity -> entity instanceof LivingEntity
                && entity != owner
                && entity.m_6084_()
                && (this.struckEntity == null || !entity.m_20148_().equals(this.struckEntity)));

        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target) {
            // Each hit deals 2 damage, applies one effect for 120 calls at amplifier 0, and
            // applies another for 65 calls at amplifier 1.
            target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner), 2.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 1));
            this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 1.2F, 0.6F);
            this.struckEntity = target.m_20148_();
            Vec3 motion = this.m_20184_();
            // Moves 0.08 past the contact point and slows sharply: velocity (1, 0, 0) becomes
            // (0.48, -0.16, 0). Normal movement is skipped for this call.
            this.m_146884_(entityHit.m_82450_().m_82549_(motion.m_82541_().m_82490_(0.08D)));
            this.m_20256_(motion.m_82490_(0.48D).m_82520_(0.0D, -0.16D, 0.0D));
            return;
        }
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            embed(blockHit);
            return;
        }

        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Each call scales velocity by 0.996 and subtracts 0.018 vertically.
        this.m_20256_(this.m_20184_().m_82490_(0.996D).m_82520_(0.0D, -0.018D, 0.0D));
        // The timeout is 1200 calls, or the clock dropping more than 16 below m_141937_.
        if (this.age > 20 * 60 || this.m_20186_() < this.m_9236_().m_141937_() - 16) {
            dropForSafety();
        }
    }

    private void embed(BlockHitResult hit) {
        // The offset of 0.055 along the struck face's direction leaves the clock sitting just
        // outside the block surface.
        Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
        Vec3 p = hit.m_82450_().m_82549_(normal.m_82490_(0.055D));
        this.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        // Setting the synced flag tells clients the clock has stopped; from then on m_8119_ only
        // zeroes its velocity.
        this.f_19804_.m_135381_(STUCK, true);
        this.m_9236_().m_5594_(null, hit.m_82425_(), SoundEvents.f_12015_, SoundSource.PLAYERS, 0.8F, 0.62F + this.f_19796_.m_188501_() * 0.12F);
    }

    @Override
    public boolean m_6087_() {
        return this.isStuck();
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Clients answer SUCCESS for a stuck clock without changing anything, while the server
        // performs the pickup; a clock still in flight returns PASS on both sides.
        if (!this.isStuck() || this.m_9236_().f_46443_) {
            return this.isStuck() ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        ItemStack clock = this.m_7846_().m_41777_();
        // A clock with an empty stack is simply removed.
        if (clock.m_41619_()) {
            this.m_146870_();
            return InteractionResult.SUCCESS;
        }
        // Tries the inventory first and then the empty hand used. If neither takes the clock, it
        // stays embedded and FAIL is returned.
        boolean taken = player.m_150109_().m_36054_(clock);
        if (!taken && player.m_21120_(hand).m_41619_()) {
            player.m_21008_(hand, clock);
            taken = true;
        }
        if (!taken) {
            return InteractionResult.FAIL;
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.55F, 1.25F);
        this.m_146870_();
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6123_(Player player) {
        super.m_6123_(player);
        // Touch pickup only tries the inventory, with no hand fallback; with a full inventory the
        // clock stays where it is.
        if (this.isStuck() && !this.m_9236_().f_46443_ && player instanceof ServerPlayer) {
            ItemStack clock = this.m_7846_().m_41777_();
            if (!clock.m_41619_() && player.m_150109_().m_36054_(clock)) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.45F, 1.25F);
                this.m_146870_();
            }
        }
    }

    private void dropForSafety() {
        // Drops the stack at the current position when it is not empty, then removes the entity in
        // either case.
        if (!this.m_7846_().m_41619_()) {
            this.m_5552_(this.m_7846_().m_41777_(), 0.0F);
        }
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Clock", this.m_7846_().m_41739_(new CompoundTag()));
        tag.m_128379_("Offhand", this.offhand);
        tag.m_128405_("Age", this.age);
        // The stuck flag is saved from synced data so m_7378_ can restore it.
        tag.m_128379_("Stuck", this.isStuck());
        if (this.struckEntity != null) {
            tag.m_128362_("StruckEntity", this.struckEntity);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The stack is replaced only when the key exists; otherwise the empty default from m_8097_
        // stays.
        if (tag.m_128441_("Clock")) {
            this.f_19804_.m_135381_(STACK, ItemStack.m_41712_(tag.m_128469_("Clock")));
        }
        this.offhand = tag.m_128471_("Offhand");
        this.age = tag.m_128451_("Age");
        this.f_19804_.m_135381_(STUCK, tag.m_128471_("Stuck"));
        // Without the key nothing is remembered, so the next entity in the path can be hit.
        this.struckEntity = tag.m_128403_("StruckEntity") ? tag.m_128342_("StruckEntity") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
