/*
 * A thrown shield projectile flies out from its owner, steers toward living targets, strikes each
 * one at most once, ricochets off blocks, and then flies back to the owner. The shield stack and
 * the returning flag live in synced data (SHIELD, RETURNING); hit count, bounce count, age and the
 * UUIDs already struck are plain fields, written by m_7380_ and read back by m_7378_. Each call to
 * m_8119_ sends control to exactly one of strike, ricochetFromBlock, tickReturn or plain movement.
 * restoreToOwner and dropAndDiscard empty the shield stack before m_146870_, and range and
 * steering speed scale with YeeticusEvents.rangeMultiplier.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.YeeticusEvents;
import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class BankshotShieldEntity extends Projectile {

    /**
     * Holds a copy of the thrown stack, because setShield always stores m_41777_ of its argument;
     * an empty stack means the shield has already been handed back, dropped or used up.
     */
    private static final EntityDataAccessor<ItemStack> SHIELD =
            SynchedEntityData.m_135353_(BankshotShieldEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Set to true only through beginReturn during flight, and nothing in flight clears it again;
     * m_7378_ restores it from the saved tag.
     */
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.m_135353_(BankshotShieldEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Once flightAge reaches this count, m_8119_ starts the return even if hits remain.
     */
    private static final int MAX_LIFETIME = 100;
    /**
     * UUIDs of every entity struck on this throw; isValidTarget rejects them, so no entity is hit
     * twice.
     */
    private final Set<UUID> hitTargets = new HashSet<>();
    private int enchantmentLevel = 1;
    /**
     * These defaults apply only to the two-argument constructor; the five-argument constructor and
     * m_7378_ overwrite them.
     */
    private int hitsLeft = 2;
    private int terrainBouncesLeft = 1;
    private int flightAge = 0;
    /**
     * Counts consecutive updates without a usable owner and is reset to 0 whenever the owner is
     * found again.
     */
    private int missingOwnerTicks = 0;
    private boolean originalOffhand = false;
    /**
     * Not saved, so after loading it starts as null and a target is picked again.
     */
    private LivingEntity bounceTarget;

    public BankshotShieldEntity(EntityType<? extends BankshotShieldEntity> type, Level level) {
        super(type, level);
    }

    public BankshotShieldEntity(Level level, LivingEntity owner, ItemStack shield,
                                int enchantmentLevel, InteractionHand originalHand) {
        this(ModEntities.BANKSHOT_SHIELD.get(), level);
        this.m_5602_(owner);
        this.setShield(shield);
        // The level is clamped to 1..5, so 0 becomes 1 and 7 becomes 5; at level 3 this gives
        // hitsLeft 4 and terrainBouncesLeft 3.
        this.enchantmentLevel = Math.max(1, Math.min(5, enchantmentLevel));

        // Entity hits and terrain bounces both scale with the enchantment level.
        this.hitsLeft = this.enchantmentLevel + 1;
        this.terrainBouncesLeft = this.enchantmentLevel;

        this.originalOffhand = originalHand == InteractionHand.OFF_HAND;
        // Starts 0.22 below the owner's m_20188_ height, using the owner's two angles.
        this.m_7678_(owner.m_20185_(), owner.m_20188_() - 0.22D, owner.m_20189_(),
                owner.m_146908_(), owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SHIELD, ItemStack.f_41583_);
        this.f_19804_.m_135372_(RETURNING, false);
    }

    public ItemStack getShield() {
        return this.f_19804_.m_135370_(SHIELD);
    }

    private void setShield(ItemStack shield) {
        this.f_19804_.m_135381_(SHIELD, shield.m_41777_());
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(RETURNING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When f_46443_ is set on the level, the entity only advances its position by its
        // velocity; all logic below runs only otherwise.
        if (this.m_9236_().f_46443_) {
            this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_,
                    this.m_20186_() + this.m_20184_().f_82480_,
                    this.m_20189_() + this.m_20184_().f_82481_);
            return;
        }

        this.flightAge++;
        LivingEntity owner = this.m_19749_() instanceof LivingEntity livingOwner ? livingOwner : null;
        // Without a live owner, the entity waits 40 consecutive updates before dropping the
        // shield, and it returns early so that no steering or hits happen meanwhile.
        if (owner == null || owner.m_213877_()) {
            this.missingOwnerTicks++;
            if (this.missingOwnerTicks >= 40) {
                this.dropAndDiscard();
            }
            return;
        }

        this.missingOwnerTicks = 0;
        if (this.flightAge >= MAX_LIFETIME) {
            this.beginReturn();
        }

        // At level 3 with a multiplier of 1, the range is 18 + 6 = 24 blocks; it is compared
        // squared (576) against m_20280_.
        double outboundRange = (18.0D + this.enchantmentLevel * 2.0D)
                * YeeticusEvents.rangeMultiplier(this);
        if (!this.isReturning() && this.m_20280_(owner) > outboundRange * outboundRange) {
            this.beginReturn();
        }

        if (this.isReturning()) {
            this.tickReturn(owner);
            return;
        }

        // While no target is set, the entity looks ahead only on updates 1, 4, 7, 10, 13 and 16,
        // so a late throw never locks on by itself.
        if (this.bounceTarget == null && this.flightAge <= 16 && this.flightAge % 3 == 1) {
            this.bounceTarget = this.findForwardTarget();
        }
        if (this.bounceTarget != null) {
            // A target that died or was already struck is replaced by the nearest valid one; if
            // there is none, the shield starts back.
            if (!this.isValidTarget(this.bounceTarget)) {
                this.bounceTarget = this.findNextTarget();
                if (this.bounceTarget == null) this.beginReturn();
            } else {
                // Steering keeps 58% of the current velocity and adds 42% of a velocity toward the
                // target's aim point; at level 3 that desired speed is 1.28 + 0.165 = 1.445 times
                // the multiplier.
                Vec3 desired = targetPoint(this.bounceTarget).m_82546_(this.m_20182_()).m_82541_()
                        .m_82490_((1.28D + this.enchantmentLevel * 0.055D)
                                * YeeticusEvents.rangeMultiplier(this));
                this.m_20256_(this.m_20184_().m_82490_(0.58D).m_82549_(desired.m_82490_(0.42D)));
            }
        }

        // canStrike is used as the filter, so the owner, allies and entities already struck are
        // passed through rather than hit.
        HitResult hit = ProjectileUtil.m_278158_(this, this::canStrike);
        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit) {
            this.m_146884_(hit.m_82450_());
            this.strike(entityHit.m_82443_());
            return;
        }
        // YeeticusEvents.terrainImpact runs on every block hit; only after that does the remaining
        // bounce count decide between ricochet and return.
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            this.m_146884_(hit.m_82450_());
            YeeticusEvents.terrainImpact(this, blockHit);
            if (this.terrainBouncesLeft > 0) {
                this.ricochetFromBlock(blockHit);
            } else {
                this.beginReturn();
            }
            return;
        }

        // With no hit, the entity moves by its velocity, then keeps 99.5% of it and loses 0.006
        // downward for the next update.
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.995D).m_82520_(0.0D, -0.006D, 0.0D));
    }

    /**
     * This is checked again here because strike is reached only from a hit result, but the target
     * may no longer qualify.
     */
    private void strike(Entity entity) {
        if (!(entity instanceof LivingEntity target) || !this.canStrike(target)) return;
        LivingEntity owner = this.m_19749_() instanceof LivingEntity livingOwner ? livingOwner : null;
        if (owner == null) {
            this.beginReturn();
            return;
        }

        // hitNumber is 0 on the first hit, because hitsLeft starts at level + 1. At level 3 the
        // damage runs 8.75, 7.18, 5.88 and 4.82, never below the 2.0 floor.
        int hitNumber = this.enchantmentLevel + 1 - this.hitsLeft;
        float damage = (float)((5.0D + this.enchantmentLevel * 1.25D) * Math.pow(0.82D, hitNumber));
        if (target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner), Math.max(2.0F, damage))) {
            // Knockback points from owner to target; if they stand at the same spot, the shield's
            // own velocity gives the direction instead. It is scaled to 0.34 + 0.035 × level, with
            // 0.12 added upward.
            Vec3 push = target.m_20182_().m_82546_(owner.m_20182_());
            if (push.m_82556_() < 0.001D) push = this.m_20184_();
            push = push.m_82541_().m_82490_(0.34D + this.enchantmentLevel * 0.035D)
                    .m_82520_(0.0D, 0.12D, 0.0D);
            target.m_20256_(target.m_20184_().m_82549_(push));
            target.f_19864_ = true;
        }

        // The target is recorded and a hit is spent even when m_6469_ returns false.
        this.hitTargets.add(target.m_20148_());
        this.hitsLeft--;
        this.damageShield(owner);
        // If the wear used the shield up, the entity stops here without returning or dropping
        // anything.
        if (this.getShield().m_41619_()) {
            this.m_146870_();
            return;
        }

        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                    18, 0.28D, 0.34D, 0.28D, 0.18D);
            server.m_8767_(ParticleTypes.f_123808_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                    10, 0.22D, 0.28D, 0.22D, 0.08D);
        }
        this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS,
                1.05F, 1.15F + this.m_9236_().f_46441_.m_188501_() * 0.20F);
        this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS,
                0.75F, 0.82F + this.m_9236_().f_46441_.m_188501_() * 0.15F);

        // The shield chains only while hits remain. The new velocity replaces the old one
        // outright, with no blending, at 1.35 + 0.06 × level times the multiplier.
        this.bounceTarget = this.hitsLeft > 0 ? this.findNextTarget() : null;
        if (this.bounceTarget == null) {
            this.beginReturn();
        } else {
            Vec3 next = targetPoint(this.bounceTarget).m_82546_(this.m_20182_()).m_82541_()
                    .m_82490_((1.35D + this.enchantmentLevel * 0.06D)
                            * YeeticusEvents.rangeMultiplier(this));
            this.m_20256_(next);
        }
    }

    /**
     * Works on a copy and writes it back through setShield, so the synced value changes. Only
     * ServerPlayer owners wear the shield, losing 1 from the stack when m_220157_ returns true.
     */
    private void damageShield(LivingEntity owner) {
        ItemStack shield = this.getShield().m_41777_();
        if (owner instanceof ServerPlayer player
                && shield.m_220157_(1, this.m_9236_().f_46441_, player)) {
            shield.m_41774_(1);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS,
                    0.9F, 0.90F);
        }
        this.setShield(shield);
    }

    /**
     * Returns the nearest valid entity by squared distance within a box grown by 10 + 1.5 × level,
     * or null if there is none.
     */
    private LivingEntity findNextTarget() {
        AABB area = this.m_20191_().m_82400_(10.0D + this.enchantmentLevel * 1.5D);
        List<LivingEntity> candidates = this.m_9236_().m_6443_(
                LivingEntity.class, area, this::isValidTarget);
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distance = this.m_20280_(candidate);
            if (distance < closestDistance) {
                closest = candidate;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Only candidates whose direction has a cosine of at least 0.45 with the flight direction
     * count. The score subtracts 35% of the forward projection, so a target 10 blocks dead ahead
     * scores 6.5, while one at cosine 0.5 scores 8.25.
     */
    private LivingEntity findForwardTarget() {
        Vec3 velocity = this.m_20184_();
        if (velocity.m_82556_() < 0.001D) return null;
        Vec3 forward = velocity.m_82541_();
        AABB area = this.m_20191_().m_82400_(12.0D + this.enchantmentLevel * 1.2D);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : this.m_9236_().m_6443_(
                LivingEntity.class, area, this::isValidTarget)) {
            Vec3 offset = targetPoint(candidate).m_82546_(this.m_20182_());
            double distance = offset.m_82553_();
            // A candidate closer than 0.01 is skipped, which also keeps the division by distance
            // safe.
            if (distance < 0.01D || forward.m_82526_(offset.m_82490_(1.0D / distance)) < 0.45D) {
                continue;
            }
            double score = distance - forward.m_82526_(offset) * 0.35D;
            if (score < bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    private void ricochetFromBlock(BlockHitResult hit) {
        Vec3 velocity = this.m_20184_();
        Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
        // This is the mirror reflection v − 2(v·n)n across the face normal. If the result is
        // shorter than 0.2 (squared 0.04), the shield is pushed straight out along the normal
        // instead.
        Vec3 reflected = velocity.m_82546_(
                normal.m_82490_(2.0D * velocity.m_82526_(normal)));
        if (reflected.m_82556_() < 0.04D) {
            reflected = normal.m_82490_(Math.max(0.8D, velocity.m_82553_()));
        }
        // Each bounce keeps 88% of the speed but never drops below 1.05.
        double speed = Math.max(1.05D, velocity.m_82553_() * 0.88D);
        this.terrainBouncesLeft--;
        // The shield is placed 0.08 off the face, so the next hit test starts outside the block it
        // just struck.
        this.m_146884_(hit.m_82450_().m_82549_(normal.m_82490_(0.08D)));
        this.m_20256_(reflected.m_82541_().m_82490_(speed));
        this.bounceTarget = this.findNextTarget();
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123808_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    12, 0.25D, 0.25D, 0.25D, 0.08D);
        }
        this.m_9236_().m_5594_(null, BlockPos.m_274446_(hit.m_82450_()),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.95F,
                0.78F + this.m_9236_().f_46441_.m_188501_() * 0.20F);
    }

    /**
     * Wraps isValidTarget for callers that pass any Entity, rejecting anything not living.
     */
    private boolean canStrike(Entity entity) {
        return entity instanceof LivingEntity living && this.isValidTarget(living);
    }

    /**
     * Any owner check is skipped when there is no owner; otherwise m_7307_ must be false in both
     * directions.
     */
    private boolean isValidTarget(LivingEntity target) {
        Entity owner = this.m_19749_();
        return target.m_6084_()
                && !target.m_5833_()
                && !(target instanceof ArmorStand)
                && target != owner
                && !this.hitTargets.contains(target.m_20148_())
                && (owner == null || (!owner.m_7307_(target) && !target.m_7307_(owner)));
    }

    /**
     * The aim point sits 55% of the way up the target's m_20206_ height.
     */
    private static Vec3 targetPoint(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
    }

    /**
     * Safe to call repeatedly; it also drops the current target, so steering in m_8119_ stops.
     */
    private void beginReturn() {
        this.f_19804_.m_135381_(RETURNING, true);
        this.bounceTarget = null;
        // Fly straight back through terrain without gravity.
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    /**
     * The destination is 62% up the owner's height. Within a squared distance of 1.7 (about 1.3
     * blocks), the shield is handed back.
     */
    private void tickReturn(LivingEntity owner) {
        Vec3 destination = owner.m_20182_().m_82520_(
                0.0D, owner.m_20206_() * 0.62D, 0.0D);
        Vec3 offset = destination.m_82546_(this.m_20182_());
        if (offset.m_82556_() <= 1.7D) {
            this.restoreToOwner(owner);
            return;
        }

        // Speed grows with distance and is capped at 2.0: 10 blocks away gives 1.55, and 20 blocks
        // or more gives 2.0.
        double speed = Math.min(2.0D, 1.10D + offset.m_82553_() * 0.045D);
        Vec3 desired = offset.m_82541_().m_82490_(speed);
        this.m_20256_(this.m_20184_().m_82490_(0.35D).m_82549_(desired.m_82490_(0.65D)));
        // Position is set directly from velocity instead of through m_6478_, as on the client
        // path.
        this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_,
                this.m_20186_() + this.m_20184_().f_82480_,
                this.m_20189_() + this.m_20184_().f_82481_);
    }

    /**
     * The shield goes back into the hand it was thrown from if that hand is empty. Otherwise a
     * Player gets it through m_36054_; if that fails, or the owner is no Player, it falls back to
     * m_5552_.
     */
    private void restoreToOwner(LivingEntity owner) {
        ItemStack shield = this.getShield().m_41777_();
        if (shield.m_41619_()) {
            this.m_146870_();
            return;
        }
        InteractionHand original = this.originalOffhand
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (owner.m_21120_(original).m_41619_()) {
            owner.m_21008_(original, shield);
        } else if (!(owner instanceof Player player)
                || !player.m_150109_().m_36054_(shield)) {
            owner.m_5552_(shield, 0.15F);
        }
        // The stack is emptied before m_146870_, so the shield cannot be handed out a second time.
        this.setShield(ItemStack.f_41583_);
        this.m_9236_().m_5594_(null, owner.m_20183_(), SoundEvents.f_12019_,
                SoundSource.PLAYERS, 0.75F, 1.20F);
        this.m_146870_();
    }

    /**
     * Drops a copy only when a shield is still held, then empties the stack whether or not one was
     * dropped.
     */
    private void dropAndDiscard() {
        if (!this.getShield().m_41619_()) {
            this.m_5552_(this.getShield().m_41777_(), 0.10F);
        }
        this.setShield(ItemStack.f_41583_);
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // bounceTarget, missingOwnerTicks and the m_8119_ position logic are not written; only
        // these counters and the struck UUIDs persist.
        tag.m_128365_("Shield", this.getShield().m_41739_(new CompoundTag()));
        tag.m_128405_("BankshotLevel", this.enchantmentLevel);
        tag.m_128405_("HitsLeft", this.hitsLeft);
        tag.m_128405_("TerrainBouncesLeft", this.terrainBouncesLeft);
        tag.m_128405_("FlightAge", this.flightAge);
        tag.m_128379_("OriginalOffhand", this.originalOffhand);
        tag.m_128379_("Returning", this.isReturning());
        ListTag targets = new ListTag();
        for (UUID uuid : this.hitTargets) targets.add(NbtUtils.m_129226_(uuid));
        tag.m_128365_("HitTargets", targets);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.setShield(ItemStack.m_41712_(tag.m_128469_("Shield")));
        // Only the lower bound of 1 is applied here, not the upper clamp of 5 used in the
        // constructor.
        this.enchantmentLevel = Math.max(1, tag.m_128451_("BankshotLevel"));
        this.hitsLeft = tag.m_128451_("HitsLeft");
        // An older tag without TerrainBouncesLeft gets one bounce per enchantment level, matching
        // the constructor.
        this.terrainBouncesLeft = tag.m_128441_("TerrainBouncesLeft")
                ? tag.m_128451_("TerrainBouncesLeft") : this.enchantmentLevel;
        this.flightAge = tag.m_128451_("FlightAge");
        this.originalOffhand = tag.m_128471_("OriginalOffhand");
        this.f_19804_.m_135381_(RETURNING, tag.m_128471_("Returning"));
        // The set is cleared first, so loading into an existing entity does not merge old and
        // saved UUIDs.
        this.hitTargets.clear();
        if (tag.m_128425_("HitTargets", 9)) {
            ListTag targets = tag.m_128437_("HitTargets", 11);
            for (Tag target : targets) {
                this.hitTargets.add(NbtUtils.m_129233_(target));
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet, so the entity is created on clients from its registered
        // type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
