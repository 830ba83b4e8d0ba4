/*
 * Implements a thrown axe projectile that flies outbound, rests on a block it strikes, embeds in a
 * living target, or homes back to its owner. The update method sends each update down one of these
 * paths, checked in order: missing stack, missing owner, vortex pull, embedded tracking, resting,
 * returning, age limit, then flight with entity and block hit tests. The returning, resting,
 * embedded and impact-face state lives in synced entity data so both sides see it, while
 * enchantment levels, counters and per-leg hit sets live in plain fields, and the persistent tag
 * saves and reloads the levels, counters and flags. When the axe is restored, picked up or
 * dropped, its stack is emptied, a marker holding this entity's UUID is removed from the owner's
 * persistent data, and the entity is discarded.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.YeeticusEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThrownAxeEntity extends Projectile
{
    /**
     * Synced slots registered against this class; each one gets its starting value in m_8097_, and
     * the accessors below read and write them.
     */
    private static final EntityDataAccessor<ItemStack> AXE =
        SynchedEntityData.m_135353_(ThrownAxeEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> RETURNING =
        SynchedEntityData.m_135353_(ThrownAxeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> RESTING =
        SynchedEntityData.m_135353_(ThrownAxeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds a Direction as its m_122411_ index; getImpactFace turns it back into a Direction with
     * m_122376_.
     */
    private static final EntityDataAccessor<Integer> IMPACT_FACE =
        SynchedEntityData.m_135353_(ThrownAxeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> EMBEDDED_MOB =
        SynchedEntityData.m_135353_(ThrownAxeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Both limits are compared against age, which counts from spawn rather than from landing. A
     * resting axe thrown 100 updates earlier therefore despawns after 5900 more updates.
     */
    private static final int MAX_AGE = 160;
    private static final int REST_DESPAWN_AGE = 6000;
    /**
     * Each target is struck at most once per leg, with separate sets for outbound and return.
     * channelingHits limits lightning to one bolt per target across both legs.
     */
    private final Set<UUID> outboundHits = new HashSet<>();
    private final Set<UUID> returnHits = new HashSet<>();
    private final Set<UUID> channelingHits = new HashSet<>();
    /**
     * Starts at 1 because the flight gravity and hit damage formulas assume a level from 1 to 3.
     */
    private int tomahawkLevel = 1;
    private int recollectionLevel;
    private int channelingLevel;
    private int embeddedLevel;
    private int vortexLevel;
    private int vortexTicksRemaining;
    private int age;
    /**
     * Kept only when the entity is built from type and level alone; the throwing constructor and
     * m_7378_ overwrite it.
     */
    private double baseDamage = 7.0D;
    private boolean originalOffhand;
    /**
     * While set, the entity hit filter rejects every candidate, so the axe drops through mobs
     * until a block stops it.
     */
    private boolean fallingAfterEmbed;
    @Nullable
    private UUID embeddedTargetUuid;
    @Nullable
    private LivingEntity embeddedTarget;
    /**
     * Offset from the target's position at the moment of embedding; adding it to the target's
     * current position keeps the axe fixed on the body.
     */
    private Vec3 embeddedOffset = Vec3.f_82478_;
    private Vec3 lastEmbeddedTargetPosition = Vec3.f_82478_;
    /**
     * Distance the target has travelled while the axe is embedded. Once it passes a limit that
     * depends on level, the axe is knocked loose.
     */
    private double embeddedMovement;
    private int embeddedTicks;
    private int missingEmbeddedTargetTicks;

    public ThrownAxeEntity(EntityType<? extends ThrownAxeEntity> type, Level level)
    {
        super(type, level);
    }

    /**
     * Throwing constructor. It clamps the levels, reads vortex from the axe's own enchantment, and
     * places the axe 0.72 blocks along the owner's m_20154_ direction from m_146892_, then 0.18
     * lower. No motion is set here.
     */
    public ThrownAxeEntity(Level level, LivingEntity owner, ItemStack axe, int tomahawkLevel, int recollectionLevel,
        int channelingLevel, int embeddedLevel, InteractionHand originalHand)
    {
        this(ModEntities.THROWN_AXE.get(), level);
        this.m_5602_(owner);
        this.setAxe(axe);
        // Examples: a tomahawk level of 5 becomes 3, and 0 becomes 1. Channeling gets only a lower
        // bound, so any positive level counts the same.
        this.tomahawkLevel = Math.max(1, Math.min(3, tomahawkLevel));
        this.recollectionLevel = Math.max(0, Math.min(3, recollectionLevel));
        this.channelingLevel = Math.max(0, channelingLevel);
        this.embeddedLevel = Math.max(0, Math.min(3, embeddedLevel));
        this.vortexLevel = Math.max(0, Math.min(5, axe.getEnchantmentLevel(ModEnchantments.VORTEX.get())));
        this.originalOffhand = originalHand == InteractionHand.OFF_HAND;
        this.baseDamage = calculateAxeDamage(axe);
        Vec3 launch = owner.m_146892_().m_82549_(owner.m_20154_().m_82541_().m_82490_(0.72D));
        // The owner's m_146908_ and m_146909_ values give the starting rotation until
        // alignToMotion first changes it.
        this.m_7678_(launch.f_82479_, launch.f_82480_ - 0.18D, launch.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    /**
     * Defaults: empty stack, not returning, resting or embedded, and an impact face of UP.
     */
    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(AXE, ItemStack.f_41583_);
        this.f_19804_.m_135372_(RETURNING, false);
        this.f_19804_.m_135372_(RESTING, false);
        this.f_19804_.m_135372_(IMPACT_FACE, Direction.UP.m_122411_());
        this.f_19804_.m_135372_(EMBEDDED_MOB, false);
    }

    public ItemStack getAxe()
    {
        return this.f_19804_.m_135370_(AXE);
    }

    private void setAxe(ItemStack stack)
    {
        this.f_19804_.m_135381_(AXE, stack.m_41777_());
    }

    public boolean isReturning()
    {
        return this.f_19804_.m_135370_(RETURNING);
    }

    public boolean isResting()
    {
        return this.f_19804_.m_135370_(RESTING);
    }

    public Direction getImpactFace()
    {
        return Direction.m_122376_(this.f_19804_.m_135370_(IMPACT_FACE));
    }

    public boolean isEmbeddedInMob()
    {
        return this.f_19804_.m_135370_(EMBEDDED_MOB);
    }

    public int getRecollectionLevel()
    {
        return this.recollectionLevel;
    }

    /**
     * On the side where f_46443_ is true, the code only moves the position forward by the current
     * motion unless the axe is resting. Every hit, state change and despawn decision runs on the
     * other side.
     */
    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (this.m_9236_().f_46443_)
        {
            if (!this.isResting())
            {
                this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            }
            return;
        }

        // Incremented before any branch, so it also advances while the axe rests, is embedded or
        // returns. beginRecall and the pickup check read this counter.
        this.age++;
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        // An empty stack means the axe was already handed back, so the entity is removed with no
        // item drop.
        if (this.getAxe().m_41619_())
        {
            this.m_146870_();
            return;
        }
        // Without a live owner the axe freezes where it is, with no motion and no vortex, until
        // age passes 6000 and it drops as an item.
        if (owner == null || owner.m_213877_())
        {
            if (this.age > REST_DESPAWN_AGE)
            {
                this.dropAndDiscard();
            }
            return;
        }

        // Runs before the state branches so the pull goes on whether the axe is embedded, resting,
        // returning or flying.
        if (this.vortexTicksRemaining > 0)
        {
            this.tickVortex(owner);
        }

        if (this.isEmbeddedInMob())
        {
            this.tickEmbeddedTarget();
            return;
        }

        if (this.isResting())
        {
            if (this.age > REST_DESPAWN_AGE)
            {
                this.dropAndDiscard();
            }
            return;
        }

        if (this.isReturning())
        {
            this.tickReturn(owner);
            return;
        }

        // Only flight is limited here. Because age counts from spawn, an axe knocked loose after
        // age 160 drops as an item on its next update instead of falling.
        if (this.age >= MAX_AGE)
        {
            this.dropAndDiscard();
            return;
        }

        // Sweeps the current motion for the first entity or block it meets. Entities already hit
        // on the outbound leg, allies and the owner are filtered out by canHit.
        HitResult hit = ProjectileUtil.m_278158_(this,
            entity -> !this.fallingAfterEmbed
                && entity instanceof LivingEntity candidate
                && this.canHit(candidate, false));
        // hitTarget and embedInTarget both read the flight motion, for knockback and for the embed
        // direction, so they must run before the motion is zeroed here.
        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit)
        {
            this.m_146884_(hit.m_82450_());
            LivingEntity target = (LivingEntity) entityHit.m_82443_();
            this.hitTarget(target, false);
            this.triggerVortex();
            if (this.embeddedLevel > 0)
            {
                this.embedInTarget(target, hit.m_82450_());
            }
            else
            {
                this.fallingAfterEmbed = true;
                this.m_20256_(Vec3.f_82478_);
            }
            return;
        }
        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit)
        {
            // The struck face index goes into IMPACT_FACE so getImpactFace reports it on both
            // sides.
            Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());
            this.f_19804_.m_135381_(IMPACT_FACE, blockHit.m_82434_().m_122411_());
            // Rest slightly off the struck face so the axe sits on the surface
            this.m_146884_(blockHit.m_82450_().m_82549_(normal.m_82490_(0.22D)));
            // Pitch varies from 0.72 to 0.84 with the level random source.
            this.m_9236_().m_5594_(null, BlockPos.m_274446_(hit.m_82450_()), SoundEvents.f_11688_,
                SoundSource.PLAYERS, 0.9F, 0.72F + this.m_9236_().f_46441_.m_188501_() * 0.12F);
            // Called while the flight motion is still intact and before land sets RESTING.
            YeeticusEvents.terrainImpact(this, blockHit);
            this.triggerVortex();
            this.land();
            return;
        }

        // Moves with collision first, then works out next update's motion. Gravity is 0.031 at
        // level 1, 0.027 at level 2 and 0.023 at level 3, all after 0.997 drag.
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Light drag plus gravity; higher tomahawk levels fall more slowly
        Vec3 nextMotion = this.m_20184_().m_82490_(0.997D)
            .m_82520_(0.0D, -(0.035D - this.tomahawkLevel * 0.004D), 0.0D);
        this.m_20256_(nextMotion);
        this.alignToMotion(nextMotion);
    }

    /**
     * Each entity or block impact restarts the timer, at 18 plus 2 per level: level 3 gives 24
     * updates, level 5 gives 28. Particle count and spread also grow with level.
     */
    private void triggerVortex()
    {
        if (this.vortexLevel <= 0 || !(this.m_9236_() instanceof ServerLevel server))
        {
            return;
        }
        this.vortexTicksRemaining = 18 + this.vortexLevel * 2;
        server.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 0.25D, this.m_20189_(),
            34 + this.vortexLevel * 6, 1.4D + this.vortexLevel * 0.12D, 0.65D,
            1.4D + this.vortexLevel * 0.12D, 0.16D);
        server.m_5594_(null, this.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS,
            0.72F, 0.5F + this.vortexLevel * 0.055F);
    }

    /**
     * Pulls targets for as long as vortexTicksRemaining is above zero. The radius is 5 plus 0.35
     * per level, so level 5 reaches 6.75 blocks, and strength comes from the fixed table below.
     */
    private void tickVortex(LivingEntity owner)
    {
        if (!(this.m_9236_() instanceof ServerLevel server) || this.vortexLevel <= 0)
        {
            this.vortexTicksRemaining = 0;
            return;
        }

        double radius = 5.0D + this.vortexLevel * 0.35D;
        double strength = switch (this.vortexLevel)
        {
            case 1 -> 0.045D;
            case 2 -> 0.065D;
            case 3 -> 0.09D;
            case 4 -> 0.125D;
            default -> 0.165D;
        };
        Vec3 center = this.m_20182_().m_82520_(0.0D, 0.28D, 0.0D);
        // Pull nearby non-allied entities toward the axe
        for (LivingEntity target : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
            living -> living.m_6084_() && !living.m_5833_() && living != owner && !owner.m_7307_(living)))
        {
            // Aims from a point 35% up the target's height toward a point 0.28 above the axe.
            Vec3 pull = center.m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D));
            double distanceSqr = pull.m_82556_();
            // The box query covers a cube, so the squared-distance check trims it to a sphere.
            // Targets closer than 0.4 blocks are left alone.
            if (distanceSqr < 0.16D || distanceSqr > radius * radius)
            {
                continue;
            }
            double distance = Math.sqrt(distanceSqr);
            // Falloff goes from 1.0 at the centre to 0.72 at the edge. At level 3 the radius is
            // 6.05; a target 3.025 away gets 0.72 + 0.28 × 0.5 = 0.86, for a pull of 0.09 × 0.86 ≈
            // 0.077 added to its motion after the 0.94 damping.
            double falloff = 0.72D + 0.28D * (1.0D - Math.min(1.0D, distance / radius));
            Vec3 motion = target.m_20184_().m_82490_(0.94D)
                .m_82549_(pull.m_82541_().m_82490_(strength * falloff));
            target.m_20256_(motion);
            target.f_19864_ = true;
        }

        // The cadence is keyed to the remaining count, which drops after these checks, so the pull
        // stops once the count reaches zero.
        if (this.vortexTicksRemaining % 3 == 0)
        {
            server.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                16 + this.vortexLevel * 4, radius * 0.32D, radius * 0.13D,
                radius * 0.32D, 0.08D);
        }
        if (this.vortexTicksRemaining % 7 == 0)
        {
            server.m_5594_(null, this.m_20183_(), SoundEvents.f_12375_,
                SoundSource.PLAYERS, 0.3F + this.vortexLevel * 0.025F,
                0.58F + this.vortexLevel * 0.035F);
        }
        this.vortexTicksRemaining--;
    }

    /**
     * Has no effect without recollection, while already returning, or during the first three
     * updates. It works from flight, rest or embedding, and releases an embedded target with no
     * dislodge push.
     */
    public void beginRecall()
    {
        if (this.recollectionLevel <= 0 || this.isReturning() || this.age < 3)
        {
            return;
        }
        this.f_19804_.m_135381_(RESTING, false);
        this.f_19804_.m_135381_(EMBEDDED_MOB, false);
        this.embeddedTargetUuid = null;
        this.embeddedTarget = null;
        this.fallingAfterEmbed = false;
        this.f_19804_.m_135381_(RETURNING, true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS,
            0.9F, 1.05F + this.recollectionLevel * 0.08F);
    }

    /**
     * The axe is handed back once it comes within about 1.245 blocks (squared 1.55) of a point 62%
     * up the owner. Speed is 0.82 plus 0.22 per level, so level 3 gives 1.48.
     */
    private void tickReturn(LivingEntity owner)
    {
        Vec3 destination = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.62D, 0.0D);
        Vec3 offset = destination.m_82546_(this.m_20182_());
        if (offset.m_82556_() <= 1.55D)
        {
            this.restore(owner);
            return;
        }

        double speed = 0.82D + this.recollectionLevel * 0.22D;
        Vec3 desired = offset.m_82541_().m_82490_(speed);
        // Blends 20% of the old motion with 80% of the desired motion, so the axe curves toward an
        // owner who moves instead of snapping to them.
        this.m_20256_(this.m_20184_().m_82490_(0.2D).m_82549_(desired.m_82490_(0.8D)));
        this.alignToMotion(this.m_20184_());

        HitResult hit = ProjectileUtil.m_278158_(this,
            entity -> entity instanceof LivingEntity living && this.canHit(living, true));
        if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit)
        {
            this.m_146884_(hit.m_82450_());
            this.hitTarget((LivingEntity) entityHit.m_82443_(), true);
        }
        // The position is set directly rather than moved with collision, so terrain never stops
        // the return. After a hit the axe carries on from the hit point.
        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
    }

    /**
     * Damage is base × (0.72 + 0.10 × tomahawk), times 0.43 + 0.10 × recollection on the return
     * leg, with a floor of 2. For example, base 7 at tomahawk 2 gives 6.44 outbound; with
     * recollection 2 on the return leg it gives 6.44 × 0.63 ≈ 4.06.
     */
    private void hitTarget(LivingEntity target, boolean returning)
    {
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        if (owner == null)
        {
            return;
        }

        float levelScale = 0.72F + this.tomahawkLevel * 0.10F;
        float returnScale = returning ? 0.43F + this.recollectionLevel * 0.10F : 1.0F;
        float damage = (float) Math.max(2.0D, this.baseDamage * levelScale * returnScale);
        // Knockback, durability loss and lightning happen only when m_6469_ returns true.
        if (target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner), damage))
        {
            // Knockback runs along the axe's motion: 0.18 on return, 0.06 when the axe will embed,
            // and 0.28 otherwise, with a smaller upward lift when embedding.
            double pushStrength = returning ? 0.18D : this.embeddedLevel > 0 ? 0.06D : 0.28D;
            Vec3 push = this.m_20184_().m_82541_().m_82490_(pushStrength)
                .m_82520_(0.0D, this.embeddedLevel > 0 && !returning ? 0.015D : 0.06D, 0.0D);
            target.m_20256_(target.m_20184_().m_82549_(push));
            target.f_19864_ = true;
            this.damageAxe(owner);
            this.channelLightning(target, owner);
        }
        (returning ? this.returnHits : this.outboundHits).add(target.m_20148_());
        if (this.m_9236_() instanceof ServerLevel server)
        {
            server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                returning ? 14 : 20, 0.28D, 0.30D, 0.28D, 0.14D);
        }
        this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_,
            SoundSource.PLAYERS, 0.9F, returning ? 1.25F : 0.82F);
    }

    /**
     * A target must pass m_6084_, fail m_5833_, not be the owner or already hit this leg, and not
     * be allied with the owner in either direction. A missing owner skips only the alliance check.
     */
    private boolean canHit(LivingEntity target, boolean returning)
    {
        Entity owner = this.m_19749_();
        Set<UUID> hits = returning ? this.returnHits : this.outboundHits;
        return target.m_6084_()
            && !target.m_5833_()
            && target != owner
            && !hits.contains(target.m_20148_())
            && (owner == null || (!owner.m_7307_(target) && !target.m_7307_(owner)));
    }

    /**
     * A resting axe leaves this state only through pickup, recall or despawn.
     */
    private void land()
    {
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.fallingAfterEmbed = false;
        this.f_19804_.m_135381_(RESTING, true);
    }

    /**
     * Takes its direction from the motion, or aims at the target when the motion is almost zero. Y
     * is clamped to between 34% and 86% of the target's height: for a target at y 64 with height
     * 1.8, an impact at 64.2 moves up to 64.612. The axe is then set back 0.22 along the
     * direction.
     */
    private void embedInTarget(LivingEntity target, Vec3 impact)
    {
        Vec3 direction = this.m_20184_().m_82556_() < 0.0001D
            ? target.m_20182_().m_82546_(this.m_20182_()).m_82541_()
            : this.m_20184_().m_82541_();
        // Keep the embedded axe within the target's torso height
        double minimumBodyY = target.m_20186_() + target.m_20206_() * 0.34D;
        double maximumBodyY = target.m_20186_() + target.m_20206_() * 0.86D;
        Vec3 bodyImpact = new Vec3(impact.f_82479_, Mth.m_14008_(impact.f_82480_, minimumBodyY, maximumBodyY),
            impact.f_82481_);
        this.m_146884_(bodyImpact.m_82546_(direction.m_82490_(0.22D)));
        this.embeddedTargetUuid = target.m_20148_();
        this.embeddedTarget = target;
        this.embeddedOffset = this.m_20182_().m_82546_(target.m_20182_());
        this.lastEmbeddedTargetPosition = target.m_20182_();
        this.embeddedMovement = 0.0D;
        this.embeddedTicks = 0;
        this.missingEmbeddedTargetTicks = 0;
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19812_ = true;
        // RESTING is set along with EMBEDDED_MOB, but the update method checks the embedded flag
        // first and pickup rejects embedded axes.
        this.f_19804_.m_135381_(RESTING, true);
        this.f_19804_.m_135381_(EMBEDDED_MOB, true);
        this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11685_,
            SoundSource.PLAYERS, 0.75F, 0.72F);
    }

    /**
     * Follows the target each update, dealing bleed damage every 30 embedded updates, and knocks
     * the axe loose after 60 + 20 × level updates or 1.25 + 0.5 × level blocks of target travel.
     * At level 3 the limits are 120 updates and 2.75 blocks, and bleeds of 1.25 land at 30, 60, 90
     * and 120.
     */
    private void tickEmbeddedTarget()
    {
        if (!(this.m_9236_() instanceof ServerLevel server) || this.embeddedTargetUuid == null)
        {
            this.dislodgeFromTarget(null);
            return;
        }

        LivingEntity target = this.embeddedTarget;
        // The cached reference is null after a load and can go stale, so the target is looked up
        // again by UUID through m_8791_.
        if (target == null || target.m_213877_() || target.m_9236_() != this.m_9236_())
        {
            Entity found = server.m_8791_(this.embeddedTargetUuid);
            target = found instanceof LivingEntity living ? living : null;
            if (target != null)
            {
                this.embeddedTarget = target;
                this.lastEmbeddedTargetPosition = target.m_20182_();
            }
        }
        if (target == null)
        {
            this.missingEmbeddedTargetTicks++;
            // Gives the target 20 updates of grace; on the 21st update without it, the axe falls
            // straight down.
            if (this.missingEmbeddedTargetTicks > 20)
            {
                this.dislodgeFromTarget(null);
            }
            return;
        }
        this.missingEmbeddedTargetTicks = 0;
        if (!target.m_6084_())
        {
            this.dislodgeFromTarget(target);
            return;
        }

        Vec3 current = target.m_20182_();
        // Movement counts only from the 11th update, so the knockback from the initial hit does
        // not add to the limit.
        if (this.embeddedTicks >= 10)
        {
            this.embeddedMovement += current.m_82554_(this.lastEmbeddedTargetPosition);
        }
        this.lastEmbeddedTargetPosition = current;
        this.m_146884_(current.m_82549_(this.embeddedOffset));
        this.f_19812_ = true;
        this.embeddedTicks++;

        if (this.embeddedTicks % 30 == 0)
        {
            LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
            float bleed = 0.5F + this.embeddedLevel * 0.25F;
            // If the owner is gone, the axe itself is named as the attacker.
            target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner == null ? this : owner), bleed);
            server.m_8767_(ParticleTypes.f_123798_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                4 + this.embeddedLevel, 0.12D, 0.15D, 0.12D, 0.04D);
        }
        int maximumTicks = 60 + this.embeddedLevel * 20;
        double movementLimit = 1.25D + this.embeddedLevel * 0.5D;
        if (this.embeddedTicks >= maximumTicks || this.embeddedMovement >= movementLimit)
        {
            this.dislodgeFromTarget(target);
        }
    }

    /**
     * Clears the embed state and restores gravity. The axe gets a push of 0.08 away from the
     * target, or none for a null target, plus 0.12 downward, and then falls through the flight
     * path.
     */
    private void dislodgeFromTarget(@Nullable LivingEntity target)
    {
        this.f_19804_.m_135381_(EMBEDDED_MOB, false);
        this.f_19804_.m_135381_(RESTING, false);
        this.embeddedTargetUuid = null;
        this.embeddedTarget = null;
        this.missingEmbeddedTargetTicks = 0;
        this.fallingAfterEmbed = true;
        this.m_20242_(false);
        this.f_19794_ = false;
        Vec3 outward = target == null
            ? Vec3.f_82478_
            : this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.08D);
        this.m_20256_(outward.m_82520_(0.0D, -0.12D, 0.0D));
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12016_, SoundSource.PLAYERS,
            0.55F, 0.8F);
    }

    /**
     * Pickup runs only for the owner, only after 12 updates, and only while the axe is resting,
     * not embedded and not returning. The original hand is tried first, then the inventory. If
     * both fail the axe stays in place.
     */
    @Override
    public void m_6123_(Player player)
    {
        if (this.m_9236_().f_46443_ || this.age < 12 || this.isEmbeddedInMob() || !this.isResting()
            || this.isReturning() || player != this.m_19749_())
        {
            return;
        }

        ItemStack axe = this.getAxe().m_41777_();
        if (axe.m_41619_())
        {
            this.m_146870_();
            return;
        }

        InteractionHand hand = this.originalOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        boolean collected = false;
        if (player.m_21120_(hand).m_41619_())
        {
            player.m_21008_(hand, axe);
            collected = true;
        }
        else if (player.m_150109_().m_36054_(axe))
        {
            collected = true;
        }

        if (!collected)
        {
            return;
        }
        this.clearOwnerMarker(player);
        // Emptying the stack before m_146870_ means any later update finds nothing to drop.
        this.setAxe(ItemStack.f_41583_);
        this.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS,
            0.8F, 1.18F);
        this.m_146870_();
    }

    /**
     * Only ServerPlayer owners wear the axe. When m_220157_ reports a break the stack shrinks to
     * empty, and the next update discards the entity without a drop.
     */
    private void damageAxe(LivingEntity owner)
    {
        ItemStack axe = this.getAxe().m_41777_();
        if (owner instanceof ServerPlayer player && axe.m_220157_(1, this.m_9236_().f_46441_, player))
        {
            axe.m_41774_(1);
        }
        this.setAxe(axe);
    }

    /**
     * Needs a positive channeling level, a target not struck by lightning before, m_46471_, and
     * m_45527_ at the target's block. A bolt is spawned there, credited to the owner if the owner
     * is a ServerPlayer.
     */
    private void channelLightning(LivingEntity target, LivingEntity owner)
    {
        if (this.channelingLevel <= 0 || this.channelingHits.contains(target.m_20148_())
            || !(this.m_9236_() instanceof ServerLevel server)
            || !server.m_46471_() || !server.m_45527_(target.m_20183_()))
        {
            return;
        }
        LightningBolt lightning = EntityType.f_20465_.m_20615_(server);
        if (lightning == null)
        {
            return;
        }
        lightning.m_20219_(Vec3.m_82539_(target.m_20183_()));
        if (owner instanceof ServerPlayer player)
        {
            lightning.m_20879_(player);
        }
        server.m_7967_(lightning);
        this.channelingHits.add(target.m_20148_());
    }

    /**
     * Fills the original hand if it is empty. Otherwise a player owner gets the axe through
     * m_36054_, and if that fails, or the owner is not a player, the axe drops at the owner.
     */
    private void restore(LivingEntity owner)
    {
        ItemStack axe = this.getAxe().m_41777_();
        InteractionHand hand = this.originalOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (owner.m_21120_(hand).m_41619_())
        {
            owner.m_21008_(hand, axe);
        }
        else if (!(owner instanceof Player player) || !player.m_150109_().m_36054_(axe))
        {
            owner.m_5552_(axe, 0.1F);
        }
        this.clearOwnerMarker(owner);
        this.setAxe(ItemStack.f_41583_);
        this.m_9236_().m_5594_(null, owner.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS,
            0.8F, 1.28F);
        this.m_146870_();
    }

    /**
     * The drop is placed 0.05 above the axe; then the marker is cleared and the entity removed.
     */
    private void dropAndDiscard()
    {
        Entity owner = this.m_19749_();
        if (!this.getAxe().m_41619_())
        {
            this.m_5552_(this.getAxe().m_41777_(), 0.05F);
        }
        if (owner instanceof LivingEntity living)
        {
            this.clearOwnerMarker(living);
        }
        this.setAxe(ItemStack.f_41583_);
        this.m_146870_();
    }

    /**
     * The key is removed only when it holds this entity's UUID, so a marker naming a different
     * entity is left in place.
     */
    private void clearOwnerMarker(LivingEntity owner)
    {
        CompoundTag persistent = owner.getPersistentData();
        if (persistent.m_128403_("EnchantaporeumThrownAxe")
            && persistent.m_128342_("EnchantaporeumThrownAxe").equals(this.m_20148_()))
        {
            persistent.m_128473_("EnchantaporeumThrownAxe");
        }
    }

    /**
     * Starts at 1.0 and adds every ADDITION modifier the axe gives to f_22281_ in the main hand;
     * other operations are ignored. The result is clamped to 4 to 16: a +6 modifier gives 7, while
     * +2 gives 3 and is raised to 4.
     */
    private static double calculateAxeDamage(ItemStack axe)
    {
        double damage = 1.0D;
        for (AttributeModifier modifier : axe.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_))
        {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION)
            {
                damage += modifier.m_22218_();
            }
        }
        return Math.max(4.0D, Math.min(16.0D, damage));
    }

    /**
     * Rotation is left unchanged when motion is almost zero, which keeps the last facing while
     * resting. Yaw comes from m_14136_ of x and z, and pitch from y against horizontal speed.
     */
    private void alignToMotion(Vec3 motion)
    {
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        if (horizontal < 0.0001D && Math.abs(motion.f_82480_) < 0.0001D)
        {
            return;
        }
        // Radians to degrees
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875D));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875D));
    }

    /**
     * Writes every field needed to resume a flight, rest, embed or return, along with the synced
     * flags and the impact face index.
     */
    @Override
    protected void m_7380_(CompoundTag tag)
    {
        tag.m_128365_("Axe", this.getAxe().m_41739_(new CompoundTag()));
        tag.m_128405_("Tomahawk", this.tomahawkLevel);
        tag.m_128405_("Recollection", this.recollectionLevel);
        tag.m_128405_("Channeling", this.channelingLevel);
        tag.m_128405_("Embedded", this.embeddedLevel);
        tag.m_128405_("Vortex", this.vortexLevel);
        tag.m_128405_("VortexTicks", this.vortexTicksRemaining);
        tag.m_128405_("Age", this.age);
        tag.m_128347_("BaseDamage", this.baseDamage);
        tag.m_128379_("OriginalOffhand", this.originalOffhand);
        tag.m_128379_("Returning", this.isReturning());
        tag.m_128379_("Resting", this.isResting());
        tag.m_128405_("ImpactFace", this.f_19804_.m_135370_(IMPACT_FACE));
        tag.m_128379_("EmbeddedMob", this.isEmbeddedInMob());
        if (this.embeddedTargetUuid != null)
        {
            tag.m_128362_("EmbeddedTarget", this.embeddedTargetUuid);
        }
        tag.m_128347_("EmbeddedOffsetX", this.embeddedOffset.f_82479_);
        tag.m_128347_("EmbeddedOffsetY", this.embeddedOffset.f_82480_);
        tag.m_128347_("EmbeddedOffsetZ", this.embeddedOffset.f_82481_);
        tag.m_128347_("EmbeddedMovement", this.embeddedMovement);
        tag.m_128405_("EmbeddedTicks", this.embeddedTicks);
        tag.m_128347_("LastEmbeddedTargetX", this.lastEmbeddedTargetPosition.f_82479_);
        tag.m_128347_("LastEmbeddedTargetY", this.lastEmbeddedTargetPosition.f_82480_);
        tag.m_128347_("LastEmbeddedTargetZ", this.lastEmbeddedTargetPosition.f_82481_);
        tag.m_128379_("FallingAfterEmbed", this.fallingAfterEmbed);
    }

    /**
     * setAxe runs first so the vortex fallback can read the loaded axe's enchantment. Levels have
     * only lower bounds here apart from vortex, which is capped at 5. embeddedTarget is cleared so
     * the next update looks the target up by UUID.
     */
    @Override
    protected void m_7378_(CompoundTag tag)
    {
        this.setAxe(ItemStack.m_41712_(tag.m_128469_("Axe")));
        this.tomahawkLevel = Math.max(1, tag.m_128451_("Tomahawk"));
        this.recollectionLevel = Math.max(0, tag.m_128451_("Recollection"));
        this.channelingLevel = Math.max(0, tag.m_128451_("Channeling"));
        this.embeddedLevel = Math.max(0, tag.m_128451_("Embedded"));
        this.vortexLevel = tag.m_128441_("Vortex")
            ? Math.max(0, Math.min(5, tag.m_128451_("Vortex")))
            : Math.max(0, Math.min(5, this.getAxe().getEnchantmentLevel(ModEnchantments.VORTEX.get())));
        this.vortexTicksRemaining = Math.max(0, tag.m_128451_("VortexTicks"));
        this.age = tag.m_128451_("Age");
        this.baseDamage = tag.m_128459_("BaseDamage");
        this.originalOffhand = tag.m_128471_("OriginalOffhand");
        this.f_19804_.m_135381_(RETURNING, tag.m_128471_("Returning"));
        this.f_19804_.m_135381_(RESTING, tag.m_128471_("Resting"));
        this.f_19804_.m_135381_(IMPACT_FACE, tag.m_128441_("ImpactFace")
            ? tag.m_128451_("ImpactFace") : Direction.UP.m_122411_());
        this.f_19804_.m_135381_(EMBEDDED_MOB, tag.m_128471_("EmbeddedMob"));
        this.embeddedTargetUuid = tag.m_128403_("EmbeddedTarget") ? tag.m_128342_("EmbeddedTarget") : null;
        this.embeddedTarget = null;
        this.embeddedOffset = new Vec3(tag.m_128459_("EmbeddedOffsetX"),
            tag.m_128459_("EmbeddedOffsetY"), tag.m_128459_("EmbeddedOffsetZ"));
        this.embeddedMovement = tag.m_128459_("EmbeddedMovement");
        this.embeddedTicks = tag.m_128451_("EmbeddedTicks");
        // Without this key the last position keeps its zero default, so the first movement
        // measured after an embedded update can be large.
        if (tag.m_128441_("LastEmbeddedTargetX"))
        {
            this.lastEmbeddedTargetPosition = new Vec3(tag.m_128459_("LastEmbeddedTargetX"),
                tag.m_128459_("LastEmbeddedTargetY"), tag.m_128459_("LastEmbeddedTargetZ"));
        }
        this.missingEmbeddedTargetTicks = 0;
        this.fallingAfterEmbed = tag.m_128471_("FallingAfterEmbed");
    }

    /**
     * Builds Forge's spawning packet for this entity through NetworkHooks.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
