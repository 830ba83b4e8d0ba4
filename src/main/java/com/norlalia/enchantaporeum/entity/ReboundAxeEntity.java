/*
 * A thrown axe projectile that flies out from its owner, strikes living targets and chains to
 * nearby ones, ricochets off blocks a limited number of times, then homes back and returns the
 * item to the owner. The server-side tick drives everything: it checks the owner, decides whether
 * to start returning, steers toward a bounce target, traces for hits and applies drag and gravity.
 * Hit and bounce budgets derive from a rebound level clamped to 1..3. The carried stack and the
 * returning flag are synced to clients, and all flight state is written to and read from NBT.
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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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

public final class ReboundAxeEntity extends Projectile {
    /**
     * Synced copy of the thrown stack; empty means the axe has been handed back, dropped or
     * broken, and the next server tick discards the entity.
     */
    private static final EntityDataAccessor<ItemStack> AXE =
            SynchedEntityData.m_135353_(ReboundAxeEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.m_135353_(ReboundAxeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks of flight (120, about six seconds at 20 ticks per second) before the axe is forced to
     * start returning.
     */
    private static final int MAX_LIFETIME = 120;

    /**
     * UUIDs of entities already struck this throw; isValidTarget rejects them, so each entity is
     * hit at most once per throw, and the set is saved with the entity.
     */
    private final Set<UUID> hitTargets = new HashSet<>();
    private int reboundLevel = 1;
    private int hitsLeft = 2;
    private int terrainBouncesLeft = 1;
    private int flightAge;
    private int missingOwnerTicks;
    private double baseDamage = 7.0D;
    private boolean originalOffhand;
    /**
     * Entity the axe is currently steering toward after a hit or ricochet; it is not saved, so it
     * is lost on reload.
     */
    private LivingEntity bounceTarget;

    public ReboundAxeEntity(EntityType<? extends ReboundAxeEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Clamps the level and derives the budgets: level 2 gives 3 hits and 2 block ricochets, and a
     * level of 5 is treated as 3 (4 hits, 3 ricochets).
     */
    public ReboundAxeEntity(Level level, LivingEntity owner, ItemStack axe, int reboundLevel, InteractionHand originalHand) {
        this(ModEntities.REBOUND_AXE.get(), level);
        m_5602_(owner);
        setAxe(axe);
        this.reboundLevel = Math.max(1, Math.min(3, reboundLevel));
        this.hitsLeft = this.reboundLevel + 1;
        this.terrainBouncesLeft = this.reboundLevel;
        this.baseDamage = calculateAxeDamage(axe);
        this.originalOffhand = originalHand == InteractionHand.OFF_HAND;

        // Spawns 0.72 blocks ahead of the owner's eyes along the look direction, then lowers it by
        // 0.18 and copies the owner's yaw and pitch.
        Vec3 launch = owner.m_146892_().m_82549_(owner.m_20154_().m_82541_().m_82490_(0.72D));
        m_7678_(launch.f_82479_, launch.f_82480_ - 0.18D, launch.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(AXE, ItemStack.f_41583_);
        this.f_19804_.m_135372_(RETURNING, false);
    }

    public ItemStack getAxe() {
        return this.f_19804_.m_135370_(AXE);
    }

    private void setAxe(ItemStack stack) {
        // Stores a copy, so later changes to the caller's stack do not affect the synced value.
        this.f_19804_.m_135381_(AXE, stack.m_41777_());
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(RETURNING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The client only extrapolates position from the synced motion; all game logic below runs
        // on the server.
        if (this.m_9236_().f_46443_) {
            m_146884_(m_20182_().m_82549_(m_20184_()));
            return;
        }

        this.flightAge++;
        LivingEntity owner = m_19749_() instanceof LivingEntity living ? living : null;
        ItemStack axe = getAxe();
        if (axe.m_41619_()) {
            m_146870_();
            return;
        }

        // A missing or removed owner is tolerated for 40 ticks before the axe drops as an item;
        // the counter resets whenever the owner is present again.
        if (owner == null || owner.m_213877_()) {
            missingOwnerTicks++;
            if (missingOwnerTicks >= 40) {
                dropAndDiscard();
            }
            return;
        }
        missingOwnerTicks = 0;

        if (this.flightAge >= MAX_LIFETIME) {
            beginReturn();
        }

        // Range is compared squared against squared distance: at level 2 with a multiplier of 1,
        // the limit is 20.5 blocks, checked as 420.25.
        double outboundRange = (17.5D + this.reboundLevel * 1.5D) * YeeticusEvents.rangeMultiplier(this);
        if (!isReturning() && m_20280_(owner) > outboundRange * outboundRange) {
            beginReturn();
        }

        if (isReturning()) {
            tickReturn(owner);
            return;
        }

        // A bounce target that became invalid is replaced by the nearest valid one; otherwise
        // motion is blended 72% current and 28% toward the target's body point, which curves the
        // axe rather than snapping it.
        if (this.bounceTarget != null) {
            if (!isValidTarget(this.bounceTarget)) {
                this.bounceTarget = findNextTarget();
            } else {
                Vec3 desired = targetPoint(this.bounceTarget).m_82546_(m_20182_()).m_82541_()
                        .m_82490_((1.22D + this.reboundLevel * 0.05D) * YeeticusEvents.rangeMultiplier(this));
                m_20256_(m_20184_().m_82490_(0.72D).m_82549_(desired.m_82490_(0.28D)));
            }
        }

        // The entity trace uses canStrike, so already-hit, allied or excluded entities are passed
        // through instead of stopping the axe.
        HitResult hit = ProjectileUtil.m_278158_(this, this::canStrike);
        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit) {
            m_146884_(hit.m_82450_());
            strike(entityHit.m_82443_());
            return;
        }

        // Every block hit reports terrain impact first, then consumes a ricochet if any remain;
        // with none left, the axe turns back.
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            m_146884_(hit.m_82450_());
            YeeticusEvents.terrainImpact(this, blockHit);
            if (this.terrainBouncesLeft > 0) {
                ricochetFromBlock(blockHit);
            } else {
                beginReturn();
            }
            return;
        }

        m_6478_(MoverType.SELF, m_20184_());
        // Per-tick drag of 0.4% and a downward pull of 0.014, applied only while outbound and not
        // hitting anything.
        Vec3 nextMotion = m_20184_().m_82490_(0.996D).m_82520_(0.0D, -0.014D, 0.0D);
        m_20256_(nextMotion);
        alignToMotion(nextMotion);
    }

    /**
     * Damages one target, knocks it along the axe's path, uses durability, then either redirects
     * toward the next target or starts the return.
     */
    private void strike(Entity entity) {
        if (!(entity instanceof LivingEntity target) || !canStrike(target)) {
            return;
        }
        LivingEntity owner = m_19749_() instanceof LivingEntity living ? living : null;
        if (owner == null) {
            beginReturn();
            return;
        }

        // Index of this hit from zero: at level 2 the first hit has hitsLeft 3, giving 0, and the
        // second gives 1.
        int hitNumber = this.reboundLevel + 1 - this.hitsLeft;
        double levelScale = 0.78D + this.reboundLevel * 0.08D;
        // Damage falls by 18% per chained hit with a floor of 2: base 7 at level 2 scales by 0.94
        // to 6.58, then 5.40 on the second hit.
        float damage = (float) Math.max(2.0D, this.baseDamage * levelScale * Math.pow(0.82D, hitNumber));
        boolean damaged = target.m_6469_(m_9236_().m_269111_().m_269390_(this, owner), damage);
        if (damaged) {
            Vec3 push = m_20184_();
            // If the axe is nearly stationary, knockback points from the owner to the target
            // instead; if that is also near zero, no push is applied.
            if (push.m_82556_() < 0.001D) {
                push = target.m_20182_().m_82546_(owner.m_20182_());
            }
            if (push.m_82556_() > 0.001D) {
                push = push.m_82541_().m_82490_(0.25D + this.reboundLevel * 0.025D).m_82520_(0.0D, 0.07D, 0.0D);
                target.m_20256_(target.m_20184_().m_82549_(push));
                target.f_19864_ = true;
            }
            damageAxe(owner);
            // A broken axe already discarded the entity in damageAxe, so nothing more is done.
            if (getAxe().m_41619_()) {
                return;
            }
        }

        // The target is recorded and a hit is spent even when damage was refused, so a blocked hit
        // still uses up the budget.
        this.hitTargets.add(target.m_20148_());
        this.hitsLeft--;
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                    target.m_20189_(), 16, 0.26D, 0.30D, 0.26D, 0.14D);
            server.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                    target.m_20189_(), 8, 0.20D, 0.24D, 0.20D, 0.07D);
        }
        m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS,
                0.95F, 0.88F + m_9236_().f_46441_.m_188501_() * 0.16F);

        this.bounceTarget = this.hitsLeft > 0 ? findNextTarget() : null;
        if (this.bounceTarget == null) {
            beginReturn();
            return;
        }
        Vec3 desired = targetPoint(this.bounceTarget).m_82546_(m_20182_()).m_82541_();
        // New heading is 30% of the current direction plus 70% toward the next target, falling
        // back to the pure target direction when the blend nearly cancels out.
        Vec3 carried = m_20184_().m_82556_() > 0.001D ? m_20184_().m_82541_() : desired;
        Vec3 redirected = carried.m_82490_(0.30D).m_82549_(desired.m_82490_(0.70D));
        if (redirected.m_82556_() < 0.001D) {
            redirected = desired;
        }
        Vec3 next = redirected.m_82541_().m_82490_((1.26D + this.reboundLevel * 0.05D)
                * YeeticusEvents.rangeMultiplier(this));
        m_20256_(next);
        alignToMotion(next);
    }

    private LivingEntity findNextTarget() {
        // Search box grows with level (7.75 blocks at level 1, 10.25 at level 3); the nearest
        // valid entity by squared distance wins.
        AABB area = m_20191_().m_82400_(6.5D + this.reboundLevel * 1.25D);
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, area, this::isValidTarget);
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distance = m_20280_(candidate);
            if (distance < closestDistance) {
                closest = candidate;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Chooses a target roughly ahead of the given unit direction; candidates whose unit offset has
     * a dot product below minimumDot are skipped.
     */
    private LivingEntity findTargetAlong(Vec3 direction, double radius, double minimumDot) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        AABB area = m_20191_().m_82400_(radius);
        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, area, this::isValidTarget)) {
            Vec3 offset = targetPoint(candidate).m_82546_(m_20182_());
            double distance = offset.m_82553_();
            if (distance < 0.01D) {
                continue;
            }
            double alignment = direction.m_82526_(offset.m_82490_(1.0D / distance));
            if (alignment < minimumDot) {
                continue;
            }
            // Lower is better, and alignment is worth up to 2.4 blocks: a target 5 blocks away
            // dead ahead scores 2.6 and beats one 4 blocks away at dot 0.3, which scores 3.28.
            double score = distance - alignment * 2.4D;
            if (score < bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    private void ricochetFromBlock(BlockHitResult hit) {
        Vec3 velocity = m_20184_();
        Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
        // Mirror reflection about the face normal, v - 2(v·n)n.
        Vec3 reflected = velocity.m_82546_(normal.m_82490_(2.0D * velocity.m_82526_(normal)));
        // A reflection shorter than 0.2 blocks per tick is replaced by a push straight out of the
        // face, so the axe cannot stall against the block.
        if (reflected.m_82556_() < 0.04D) {
            reflected = normal.m_82490_(Math.max(0.85D, velocity.m_82553_()));
        }
        // Keeps 90% of the incoming speed but never less than 1.08, so slow hits still bounce away
        // briskly.
        double speed = Math.max(1.08D, velocity.m_82553_() * 0.90D);
        Vec3 reboundMotion = reflected.m_82541_().m_82490_(speed);

        this.terrainBouncesLeft--;
        // Moves 0.12 blocks off the face so the next trace does not immediately hit the same block
        // again.
        m_146884_(hit.m_82450_().m_82549_(normal.m_82490_(0.12D)));
        m_20256_(reboundMotion);
        alignToMotion(reboundMotion);
        // Only looks for a follow-up target ahead of the bounce (dot at least 0.30) and only while
        // hits remain.
        this.bounceTarget = this.hitsLeft > 0 ? findTargetAlong(reboundMotion.m_82541_(),
                7.0D + this.reboundLevel * 1.25D, 0.30D) : null;
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123808_, m_20185_(), m_20186_(), m_20189_(),
                    12, 0.22D, 0.22D, 0.22D, 0.08D);
        }
        m_9236_().m_5594_(null, BlockPos.m_274446_(hit.m_82450_()), SoundEvents.f_11688_,
                SoundSource.PLAYERS, 0.9F, 0.76F + m_9236_().f_46441_.m_188501_() * 0.14F);
    }

    private boolean canStrike(Entity entity) {
        return entity instanceof LivingEntity living && isValidTarget(living);
    }

    /**
     * Excludes dead entities, armor stands, the owner and already-struck entities, plus any entity
     * failing the relation check in either direction; with no owner, that last check is skipped.
     */
    private boolean isValidTarget(LivingEntity target) {
        Entity owner = m_19749_();
        return target.m_6084_()
                && !target.m_5833_()
                && !(target instanceof ArmorStand)
                && target != owner
                && !this.hitTargets.contains(target.m_20148_())
                && (owner == null || (!owner.m_7307_(target) && !target.m_7307_(owner)));
    }

    /**
     * Aims at 55% of the target's height rather than its feet.
     */
    private static Vec3 targetPoint(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
    }

    /**
     * Safe to call repeatedly; only the first call flips the synced flag, clears the bounce
     * target, sets the movement flags and plays the sound.
     */
    public void beginReturn() {
        if (isReturning()) {
            return;
        }
        this.f_19804_.m_135381_(RETURNING, true);
        this.bounceTarget = null;
        m_20242_(true);
        this.f_19794_ = true;
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS,
                0.7F, 1.28F);
    }

    private void tickReturn(LivingEntity owner) {
        // Homes on a point at 62% of the owner's height; within sqrt(1.6), about 1.26 blocks, the
        // axe is caught.
        Vec3 destination = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.62D, 0.0D);
        Vec3 offset = destination.m_82546_(m_20182_());
        if (offset.m_82556_() <= 1.6D) {
            restoreToOwner(owner);
            return;
        }
        // Speed rises with distance and is capped: 10 blocks away gives 1.65, and the 2.15 cap is
        // reached at 20 blocks.
        double speed = Math.min(2.15D, 1.15D + offset.m_82553_() * 0.05D);
        Vec3 desired = offset.m_82541_().m_82490_(speed);
        m_20256_(m_20184_().m_82490_(0.30D).m_82549_(desired.m_82490_(0.70D)));
        alignToMotion(m_20184_());
        // Position is set directly from motion rather than through collision movement.
        m_146884_(m_20182_().m_82549_(m_20184_()));
    }

    private void restoreToOwner(LivingEntity owner) {
        ItemStack axe = getAxe().m_41777_();
        if (axe.m_41619_()) {
            m_146870_();
            return;
        }
        // Prefers the hand the axe was thrown from if it is empty, then the player's inventory,
        // and otherwise drops the stack at the owner.
        InteractionHand original = this.originalOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (owner.m_21120_(original).m_41619_()) {
            owner.m_21008_(original, axe);
        } else if (owner instanceof Player player && player.m_150109_().m_36054_(axe)) {
            // Added to inventory.
        } else {
            owner.m_5552_(axe, 0.15F);
        }
        // The stored stack is cleared before discarding, so the handed-over copy is the only
        // remaining axe.
        setAxe(ItemStack.f_41583_);
        m_9236_().m_5594_(null, owner.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS,
                0.78F, 1.28F);
        m_146870_();
    }

    private void dropAndDiscard() {
        if (!getAxe().m_41619_()) {
            // Drops a copy at the axe's own position before clearing the stored stack.
            m_5552_(getAxe().m_41777_(), 0.10F);
        }
        setAxe(ItemStack.f_41583_);
        m_146870_();
    }

    private void damageAxe(LivingEntity owner) {
        // Works on a copy and writes it back through setAxe so the synced value changes;
        // durability is only spent for server players.
        ItemStack axe = getAxe().m_41777_();
        if (owner instanceof ServerPlayer player && axe.m_220157_(1, m_9236_().f_46441_, player)) {
            axe.m_41774_(1);
        }
        setAxe(axe);
        if (axe.m_41619_()) {
            m_146870_();
        }
    }

    /**
     * Starts at 1 and adds only additive attack-damage modifiers for the main hand, clamped to
     * 4..16: a +8 modifier gives 9.
     */
    private static double calculateAxeDamage(ItemStack axe) {
        double damage = 1.0D;
        for (AttributeModifier modifier : axe.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                damage += modifier.m_22218_();
            }
        }
        return Math.max(4.0D, Math.min(16.0D, damage));
    }

    private void alignToMotion(Vec3 motion) {
        // Skips near-zero motion so the current rotation is kept instead of being reset by a
        // degenerate angle.
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (horizontal < 0.0001D && Math.abs(motion.f_82480_) < 0.0001D) {
            return;
        }
        // Radians to degrees
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875D));
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875D));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Axe", getAxe().m_41739_(new CompoundTag()));
        tag.m_128405_("ReboundLevel", this.reboundLevel);
        tag.m_128405_("HitsLeft", this.hitsLeft);
        tag.m_128405_("TerrainBouncesLeft", this.terrainBouncesLeft);
        tag.m_128405_("FlightAge", this.flightAge);
        tag.m_128347_("BaseDamage", this.baseDamage);
        tag.m_128379_("OriginalOffhand", this.originalOffhand);
        tag.m_128379_("Returning", isReturning());
        // Hit targets are stored as UUID tags so already-struck entities stay excluded after a
        // reload.
        ListTag targets = new ListTag();
        for (UUID uuid : this.hitTargets) {
            targets.add(NbtUtils.m_129226_(uuid));
        }
        tag.m_128365_("HitTargets", targets);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setAxe(ItemStack.m_41712_(tag.m_128469_("Axe")));
        // The level is clamped again on load, but hitsLeft and bounce counts are restored as
        // stored.
        this.reboundLevel = Math.max(1, Math.min(3, tag.m_128451_("ReboundLevel")));
        this.hitsLeft = tag.m_128451_("HitsLeft");
        this.terrainBouncesLeft = tag.m_128451_("TerrainBouncesLeft");
        this.flightAge = tag.m_128451_("FlightAge");
        // Older data without BaseDamage recomputes it from the saved axe stack.
        this.baseDamage = tag.m_128441_("BaseDamage") ? tag.m_128459_("BaseDamage") : calculateAxeDamage(getAxe());
        this.originalOffhand = tag.m_128471_("OriginalOffhand");
        // Restores the synced flag directly rather than through beginReturn, so no sound plays and
        // the movement flags are not set on load.
        this.f_19804_.m_135381_(RETURNING, tag.m_128471_("Returning"));
        this.hitTargets.clear();
        // 9 = list tag, 11 = int array tag
        if (tag.m_128425_("HitTargets", 9)) {
            ListTag targets = tag.m_128437_("HitTargets", 11);
            for (Tag target : targets) {
                this.hitTargets.add(NbtUtils.m_129233_(target));
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so clients receive and create this custom entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
