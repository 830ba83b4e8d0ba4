/*
 * A thrown stick projectile that leaves its thrower, strikes living targets or blocks, and ends by
 * handing the stack back or dropping it. All server logic runs from the per-tick method, which
 * picks one mode each tick in a fixed priority: held by a wolf, ownerless, stuck to a block,
 * returning, then free flight. The synced flags RETURNING, STUCK and CARRIED, plus the server-side
 * carrierUuid, stickyFalling and age fields, decide the mode. Enchantments on the carried stack
 * change the behaviour: STICKY makes it cling instead of coming back, GLOWSTICK drags a light
 * block along, and POINTY and STICK raise hit damage. giveBack and dropAndDiscard empty the stack
 * before removal, and all of this state is written to and read from a tag.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.StickEnchantmentEvents;
import com.norlalia.enchantaporeum.event.StickOfLiesMessages;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThrownStickEntity extends Projectile implements ItemSupplier {
    /**
     * The stack is synced so the client can render it through m_7846_; setStick always stores a
     * copy.
     */
    private static final EntityDataAccessor<ItemStack> STICK_STACK =
            SynchedEntityData.m_135353_(ThrownStickEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.m_135353_(ThrownStickEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> STUCK =
            SynchedEntityData.m_135353_(ThrownStickEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CARRIED =
            SynchedEntityData.m_135353_(ThrownStickEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Kept between 0.25 and 4.0 by setRenderScale, including values read from a saved tag.
     */
    private static final EntityDataAccessor<Float> RENDER_SCALE =
            SynchedEntityData.m_135353_(ThrownStickEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Chooses which hand giveBack tries first when the stick comes back to a player.
     */
    private boolean originalOffhand;
    /**
     * Set after a sticky stick hits an entity so the hit filter ignores every entity while it
     * drops; cleared when it sticks to a block or a wolf catches it.
     */
    private boolean stickyFalling;
    /**
     * Non-null while a wolf holds the stick; this mode is checked before every other mode in the
     * tick.
     */
    private UUID carrierUuid;
    /**
     * Rolled once when a wolf catches the stick and kept for the rest of the carry.
     */
    private boolean carrierRunsAway;
    /**
     * Counts ticks since the catch; drives the 12-tick repath rhythm and the 200-tick limit when
     * the owner is gone.
     */
    private int carrierTicks;
    /**
     * Server-side tick count, saved with the entity; it drives the 2- and 4-tick throttles and the
     * 18, 120 and 600 tick limits.
     */
    private int age;
    /**
     * Packed position of the light block this stick placed; Long.MIN_VALUE means none is tracked.
     */
    private long glowLightPos = Long.MIN_VALUE;

    public ThrownStickEntity(EntityType<? extends ThrownStickEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns 0.72 blocks ahead of the owner's eye along the look direction and 0.18 lower, facing
     * the owner's yaw and pitch.
     */
    public ThrownStickEntity(Level level, LivingEntity owner, ItemStack stick, InteractionHand hand) {
        this(ModEntities.THROWN_STICK.get(), level);

        this.m_5602_(owner);
        this.setStick(stick);
        this.originalOffhand = hand == InteractionHand.OFF_HAND;

        Vec3 look = owner.m_20154_().m_82541_();
        Vec3 launch = owner.m_146892_().m_82549_(look.m_82490_(0.72));
        this.m_7678_(launch.f_82479_, launch.f_82480_ - 0.18, launch.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        // Every accessor declared above needs a default registered here before it can be read or
        // set.
        this.f_19804_.m_135372_(STICK_STACK, ItemStack.f_41583_);
        this.f_19804_.m_135372_(RETURNING, false);
        this.f_19804_.m_135372_(STUCK, false);
        this.f_19804_.m_135372_(CARRIED, false);
        this.f_19804_.m_135372_(RENDER_SCALE, 1.0F);
    }

    public ItemStack getStick() {
        return this.f_19804_.m_135370_(STICK_STACK);
    }

    /**
     * Stores a copy so later changes to the caller's stack can't alter the thrown one.
     */
    private void setStick(ItemStack stack) {
        this.f_19804_.m_135381_(STICK_STACK, stack.m_41777_());
    }

    @Override
    public ItemStack m_7846_() {
        return getStick();
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(RETURNING);
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(STUCK);
    }

    public boolean isCarriedByWolf() {
        return this.f_19804_.m_135370_(CARRIED);
    }

    public float getRenderScale() {
        return this.f_19804_.m_135370_(RENDER_SCALE);
    }

    public void setRenderScale(float scale) {
        // Clamped, so 10.0 becomes 4.0 and 0.1 becomes 0.25.
        this.f_19804_.m_135381_(RENDER_SCALE, Math.max(0.25F, Math.min(4.0F, scale)));
    }

    private boolean isStickyFetch() {
        return getStick().getEnchantmentLevel(ModEnchantments.STICKY.get()) > 0;
    }

    @Override
    public void m_8119_() {
        // When f_46443_ is set, the entity only moves by its current velocity and skips all of the
        // server logic below.
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            return;
        }

        age++;

        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        // An empty stack leaves nothing to return, so the light block is cleared first and the
        // entity is removed without dropping an item.
        if (getStick().m_41619_()) {
            clearFlightLight();
            this.m_146870_();
            return;
        }

        updateFlightLight();

        // Carried mode comes first, so a held stick skips the owner checks here; tickCarrier
        // handles a missing owner on its own.
        if (carrierUuid != null) {
            tickCarrier(owner);
            return;
        }

        // The catch check runs every second tick and wolf attraction every fourth; at age 4 both
        // run, and a successful catch skips the rest of the tick.
        if (age % 2 == 0 && tryWolfCatch(owner)) {
            return;
        }

        if (age % 4 == 0) {
            attractWolves();
        }

        // Without a usable owner the stick keeps moving unless stuck, and drops as an item once
        // age passes 120.
        if (owner == null || owner.m_213877_()) {
            if (age > 120) {
                dropAndDiscard();
            } else if (!isStuck()) {
                this.m_6478_(MoverType.SELF, this.m_20184_());
            }
            return;
        }

        if (isStuck()) {
            tickStuck(owner);
            return;
        }

        if (isReturning()) {
            tickReturn(owner);
            return;
        }

        boolean sticky = isStickyFetch();

        // A non-sticky stick turns back after 18 ticks or once its squared distance reaches 196,
        // which is 14 blocks.
        if (!sticky && (age >= 18 || this.m_20280_(owner) >= 14.0 * 14.0)) {
            beginReturn();
            tickReturn(owner);
            return;
        }

        // The filter skips the owner, dead entities and anything owner.m_7307_ accepts, and
        // matches nothing while stickyFalling is set.
        HitResult hit = ProjectileUtil.m_278158_(
                this,
                entity -> !stickyFalling
                        && entity instanceof LivingEntity living
                        && living != owner
                        && living.m_6084_()
                        && !owner.m_7307_(living)
        );

        if (hit.m_6662_() == HitResult.Type.ENTITY
                && hit instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity target) {
            // Snaps to the hit point first so the strike and the following motion start from the
            // contact spot.
            this.m_146884_(hit.m_82450_());
            strike(owner, target);
            // After a hit, a sticky stick falls straight down at 0.12 per tick instead of
            // returning, and can still cling to the block it lands on.
            if (sticky) {
                stickyFalling = true;
                this.m_20334_(0.0, -0.12, 0.0);
                this.m_20242_(false);
            } else {
                beginReturn();
            }
            return;
        }

        if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            if (sticky) {
                stickToSurface(blockHit);
                return;
            }
            // A non-sticky stick is pulled 0.10 out along the hit face's normal so it doesn't stay
            // inside the block before turning back.
            Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());
            this.m_146884_(blockHit.m_82450_().m_82549_(normal.m_82490_(0.10)));
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.12, 0.12, 0.12, 0.05);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_244426_, SoundSource.PLAYERS, 0.8F, 1.2F);
            beginReturn();
            return;
        }

        // Free flight: each tick the velocity is scaled by 0.997 and loses 0.012 vertically, so
        // (1, 0, 0) becomes (0.997, -0.012, 0).
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.997).m_82520_(0.0, -0.012, 0.0));
        // Only a sticky stick can get here past age 18, so it may fly for up to 600 ticks without
        // touching anything before it drops.
        if (sticky && age > 600) {
            dropAndDiscard();
        }
    }

    private void attractWolves() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // Searches 24 blocks horizontally and 12 vertically around the stick; wolves where
        // m_21825_ is true or that have a target are left alone.
        AABB area = this.m_20191_().m_82377_(24.0, 12.0, 24.0);
        for (Wolf wolf : server.m_6443_(Wolf.class, area, LivingEntity::m_6084_)) {
            if (wolf.m_21825_() || wolf.m_5448_() != null) {
                continue;
            }
            wolf.m_21563_().m_24960_(this, 40.0F, 40.0F);
            // Wolves already within a squared distance of 1.1 only look at the stick; farther ones
            // path to it at speed 1.3.
            if (wolf.m_20280_(this) > 1.1) {
                wolf.m_21573_().m_5624_(this, 1.3);
            }
        }
    }

    private boolean tryWolfCatch(LivingEntity owner) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return false;
        }

        // The grab box is much smaller than the attraction box, so only a wolf touching the stick
        // can catch it; the nearest eligible one by squared distance wins.
        AABB grabArea = this.m_20191_().m_82377_(0.72, 0.55, 0.72);
        List<Wolf> wolves = server.m_6443_(Wolf.class, grabArea, LivingEntity::m_6084_);
        Wolf closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Wolf wolf : wolves) {
            if (wolf.m_21825_() || wolf.m_5448_() != null) {
                continue;
            }
            double distance = wolf.m_20280_(this);
            if (distance < closestDistance) {
                closest = wolf;
                closestDistance = distance;
            }
        }
        if (closest == null) {
            return false;
        }

        carrierUuid = closest.m_20148_();
        carrierTicks = 0;
        // Only wolves where m_21824_ is false can run off, with a 35% chance.
        carrierRunsAway = !closest.m_21824_() && server.f_46441_.m_188501_() < 0.35F;
        // Clears the other state flags and zeroes velocity so carried mode is the only one active.
        this.f_19804_.m_135381_(CARRIED, true);
        this.f_19804_.m_135381_(STUCK, false);
        this.f_19804_.m_135381_(RETURNING, false);
        stickyFalling = false;
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_20256_(Vec3.f_82478_);
        closest.m_21573_().m_26573_();
        server.m_8767_(ParticleTypes.f_123759_, closest.m_20185_(), closest.m_20186_() + closest.m_20206_() * 0.65, closest.m_20189_(),
                4, 0.12, 0.1, 0.12, 0.015);
        server.m_5594_(null, closest.m_20183_(), SoundEvents.f_12617_, SoundSource.NEUTRAL, 0.75F,
                carrierRunsAway ? 0.82F : 1.18F);
        // Runs one carrier tick at once so the stick sits in the wolf's mouth on the same tick it
        // is caught.
        tickCarrier(owner);
        return true;
    }

    private void tickCarrier(LivingEntity owner) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // If the wolf can't be found by its UUID or is dead, the stick drops where it is.
        Entity entity = carrierUuid == null ? null : server.m_8791_(carrierUuid);
        if (!(entity instanceof Wolf wolf) || !wolf.m_6084_()) {
            dropAndDiscard();
            return;
        }

        carrierTicks++;
        Vec3 look = wolf.m_20154_();
        // A near-zero look vector falls back to +Z so normalising can't divide by zero.
        if (look.m_82556_() < 1.0E-5) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        // The stick sits 0.43 blocks ahead of the wolf horizontally and 0.22 below m_20188_,
        // following the wolf's yaw with pitch zero.
        this.m_6034_(wolf.m_20185_() + look.f_82479_ * 0.43, wolf.m_20188_() - 0.22, wolf.m_20189_() + look.f_82481_ * 0.43);
        this.m_146922_(wolf.m_146908_());
        this.m_146926_(0.0F);
        this.m_20256_(Vec3.f_82478_);

        // With no usable owner the wolf keeps the stick for up to 200 carrier ticks, then drops
        // it.
        if (owner == null || owner.m_213877_()) {
            if (carrierTicks > 200) {
                dropAndDiscard();
            }
            return;
        }

        if (carrierRunsAway) {
            // A runaway wolf repaths on carrier ticks 1, 13, 25 and so on, or whenever m_26571_ is
            // true.
            if (carrierTicks % 12 == 1 || wolf.m_21573_().m_26571_()) {
                Vec3 away = wolf.m_20182_().m_82546_(owner.m_20182_());
                if (away.m_82556_() < 0.01) {
                    away = new Vec3(1.0, 0.0, 0.0);
                }
                away = away.m_82541_();
                double sideways = server.f_46441_.m_188499_() ? 1.0 : -1.0;
                // Escape target: 11 to 17 blocks from the owner's direction plus 2 to 6 blocks to
                // a random side; with away (1, 0, 0) the side offset lies along ±Z.
                Vec3 tangent = new Vec3(-away.f_82481_, 0.0, away.f_82479_).m_82490_(sideways * (2.0 + server.f_46441_.m_188500_() * 4.0));
                Vec3 escape = wolf.m_20182_().m_82549_(away.m_82490_(11.0 + server.f_46441_.m_188500_() * 6.0)).m_82549_(tangent);
                wolf.m_21573_().m_26519_(escape.f_82479_, wolf.m_20186_(), escape.f_82481_, 1.36);
            }
            return;
        }

        // A wolf that doesn't run off heads for the owner at speed 1.28 and gives the stick back
        // within a squared distance of 2.6.
        wolf.m_21573_().m_5624_(owner, 1.28);
        wolf.m_21563_().m_24960_(owner, 35.0F, 35.0F);
        if (wolf.m_20280_(owner) <= 2.6) {
            // When the owner is a player and m_21824_ is false, there is a 30% chance that
            // m_21828_ and m_21839_(false) are applied to the wolf before the hand-off.
            if (owner instanceof Player player && !wolf.m_21824_() && server.f_46441_.m_188501_() < 0.30F) {
                wolf.m_21828_(player);
                wolf.m_21839_(false);
                server.m_8767_(ParticleTypes.f_123750_, wolf.m_20185_(), wolf.m_20186_() + wolf.m_20206_() * 0.8, wolf.m_20189_(),
                        7, 0.28, 0.22, 0.28, 0.04);
                server.m_5594_(null, wolf.m_20183_(), SoundEvents.f_12617_, SoundSource.NEUTRAL, 1.0F, 1.25F);
            }
            giveBack(owner);
        }
    }

    private void stickToSurface(BlockHitResult blockHit) {
        Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());
        // Rests 0.055 off the struck face and stays still until the owner comes close.
        this.m_146884_(blockHit.m_82450_().m_82549_(normal.m_82490_(0.055)));
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        this.f_19794_ = true;
        stickyFalling = false;
        this.f_19804_.m_135381_(RETURNING, false);
        this.f_19804_.m_135381_(STUCK, true);

        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 12, 0.16, 0.16, 0.16, 0.035);
            server.m_8767_(ParticleTypes.f_123781_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.12, 0.12, 0.12, 0.025);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12392_, SoundSource.PLAYERS, 0.85F, 0.78F);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11967_, SoundSource.PLAYERS, 0.55F, 1.05F);
    }

    private void tickStuck(LivingEntity owner) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        this.m_20256_(Vec3.f_82478_);
        // Ambient particles every 12 ticks of age, with a coin-flip extra particle.
        if (age % 12 == 0) {
            server.m_8767_(ParticleTypes.f_123779_, this.m_20185_(), this.m_20186_() - 0.05, this.m_20189_(),
                    1, 0.06, 0.04, 0.06, 0.01);
            if (server.f_46441_.m_188499_()) {
                server.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        1, 0.05, 0.05, 0.05, 0.01);
            }
        }

        // An owner within a squared distance of 1.35 picks the stick up.
        if (owner.m_20280_(this) <= 1.35) {
            giveBack(owner);
        }
    }

    private void beginReturn() {
        // Does nothing if the stick is already returning, so the sound plays once, and a sticky
        // stick never returns.
        if (isReturning() || isStickyFetch()) {
            return;
        }
        this.f_19804_.m_135381_(RETURNING, true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.62F, 1.35F);
    }

    private void tickReturn(LivingEntity owner) {
        // Aims at 62% of the owner's height.
        Vec3 destination = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.62, 0.0);
        Vec3 offset = destination.m_82546_(this.m_20182_());
        // The age of at least 5 keeps a stick thrown at close range from being handed back at
        // once.
        if (age >= 5 && offset.m_82556_() <= 1.35) {
            giveBack(owner);
            return;
        }

        Vec3 desired = offset.m_82556_() < 1.0E-5 ? Vec3.f_82478_ : offset.m_82541_().m_82490_(0.62);
        // Blends 35% of the old velocity with 65% of a 0.62-speed pull toward the owner; from rest
        // that gives 0.403, and the speed settles at 0.62.
        this.m_20256_(this.m_20184_().m_82490_(0.35).m_82549_(desired.m_82490_(0.65)));
        // Position is set directly rather than through m_6478_.
        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
    }

    private boolean hasGlowstick() {
        return getStick().getEnchantmentLevel(ModEnchantments.GLOWSTICK.get()) > 0;
    }

    private void updateFlightLight() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        if (!hasGlowstick()) {
            clearFlightLight();
            return;
        }

        // Places an invisible light block at the stick's position, or just above or below it,
        // and keeps reusing the light block it already placed.
        BlockPos base = this.m_20183_();
        BlockPos desired = null;
        // Tries the stick's own block, then the one above, then the one below, taking the first
        // that is air or still holds this stick's own light.
        BlockPos[] candidates = new BlockPos[]{ base, base.m_7494_(), base.m_7495_() };
        for (BlockPos candidate : candidates) {
            BlockState state = server.m_8055_(candidate);
            if (state.m_60795_()) {
                desired = candidate;
                break;
            }
            if (glowLightPos != Long.MIN_VALUE
                    && candidate.m_121878_() == glowLightPos
                    && state.m_60713_(Blocks.f_152480_)) {
                desired = candidate;
                break;
            }
        }
        // With no usable spot, any tracked light is removed so none lingers behind the stick.
        if (desired == null) {
            clearFlightLight();
            return;
        }

        // A light left at an old spot is removed after a move; if the spot hasn't changed and the
        // light is still there, nothing else is done.
        if (glowLightPos != Long.MIN_VALUE) {
            BlockPos old = BlockPos.m_122022_(glowLightPos);
            if (!old.equals(desired) && server.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                server.m_7471_(old, false);
            }
            if (old.equals(desired) && server.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                return;
            }
        }

        // A light block this stick didn't place is never taken over: tracking is dropped and no
        // new block is set.
        if (server.m_8055_(desired).m_60713_(Blocks.f_152480_)) {
            glowLightPos = Long.MIN_VALUE;
            return;
        }

        // Places a light block at level 13 and records its packed position for the next tick and
        // for saving.
        server.m_46597_(desired, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 13));
        glowLightPos = desired.m_121878_();
    }

    private void clearFlightLight() {
        // Removes the block only if it is still a light block, and only on a ServerLevel;
        // otherwise the tracked position is kept.
        if (glowLightPos == Long.MIN_VALUE) {
            return;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            BlockPos old = BlockPos.m_122022_(glowLightPos);
            if (server.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                server.m_7471_(old, false);
            }
            glowLightPos = Long.MIN_VALUE;
        }
    }

    /**
     * Removing the light before the entity goes away keeps a discarded stick from leaving a
     * permanent light block behind; an unloaded stick saves the light position and clears or
     * reuses it after loading.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        clearFlightLight();
        super.m_142687_(reason);
    }

    private void strike(LivingEntity owner, LivingEntity target) {
        ItemStack stick = getStick();
        int pointy = stick.getEnchantmentLevel(ModEnchantments.POINTY.get());
        int sticky = stick.getEnchantmentLevel(ModEnchantments.STICKY.get());
        int absurd = stick.getEnchantmentLevel(ModEnchantments.STICK.get());
        boolean liar = stick.getEnchantmentLevel(ModEnchantments.STICK_OF_LIES.get()) > 0;
        if (owner instanceof Player player) {
            // The marking call runs before damage, so it happens even when the hit deals no
            // damage.
            StickOfLiesMessages.markProjectileVictim(target, player, liar);
        }
        // POINTY adds 0.25 per level to a 1.5 base, so level 4 gives 2.5; a STICK level of 16 or
        // more raises damage to at least 5.0.
        float damage = 1.5F + pointy * 0.25F;
        if (absurd >= 16) {
            damage = Math.max(damage, 5.0F);
        }
        boolean hurt = target.m_6469_(this.m_9236_().m_269111_().m_269390_(this, owner), damage);
        if (hurt) {
            // Knockback follows the stick's velocity, or runs from owner to target when the stick
            // is nearly still, with 0.28 push and 0.08 lift.
            Vec3 push = this.m_20184_().m_82556_() < 1.0E-5
                    ? target.m_20182_().m_82546_(owner.m_20182_())
                    : this.m_20184_();
            if (push.m_82556_() > 0.001) {
                target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(0.28)).m_82520_(0.0, 0.08, 0.0));
            }
            target.f_19864_ = true;
            // Honey, fire, the effect and the STICK impact apply only when the target actually
            // took damage; the hit sound plays either way.
            if (sticky > 0) {
                StickEnchantmentEvents.applyStickyHoney(target, sticky);
            }
            if (stick.getEnchantmentLevel(ModEnchantments.GLOWSTICK.get()) > 0) {
                target.m_20254_(3);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false));
            }
            if (absurd >= 16 && owner instanceof Player player && this.m_9236_() instanceof ServerLevel server) {
                StickEnchantmentEvents.applyFinalFetchImpact(server, player, target, this.m_20184_());
            }
        }
        this.m_9236_().m_5594_(null, target.m_20183_(), sticky > 0 ? SoundEvents.f_12391_ : SoundEvents.f_11718_,
                SoundSource.PLAYERS, 0.9F, 0.9F + this.m_9236_().f_46441_.m_188501_() * 0.25F);
    }

    private void giveBack(LivingEntity owner) {
        // Copies the stack and empties the entity's own stack before handing it out, so the entity
        // holds nothing afterwards.
        ItemStack returned = getStick().m_41777_();
        setStick(ItemStack.f_41583_);
        carrierUuid = null;
        this.f_19804_.m_135381_(CARRIED, false);
        this.f_19804_.m_135381_(STUCK, false);
        if (owner instanceof Player player) {
            // A player gets it back in the original hand if that hand is empty, otherwise in the
            // inventory, and if that fails it is dropped by the player.
            InteractionHand hand = originalOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            if (player.m_21120_(hand).m_41619_()) {
                player.m_21008_(hand, returned);
            } else if (!player.m_36356_(returned)) {
                player.m_36176_(returned, false);
            }
        } else {
            // A non-player owner gets the stack spawned as an item at its position.
            owner.m_19983_(returned);
        }
        this.m_9236_().m_5594_(null, owner.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7F, 1.3F);
        this.m_146870_();
    }

    private void dropAndDiscard() {
        // Drops at the stick's own position, then empties it and clears the carry flags before
        // removal.
        ItemStack remaining = getStick();
        if (!remaining.m_41619_()) {
            this.m_19983_(remaining);
        }
        setStick(ItemStack.f_41583_);
        carrierUuid = null;
        this.f_19804_.m_135381_(CARRIED, false);
        this.f_19804_.m_135381_(STUCK, false);
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The stack and every mode flag are saved; carrierUuid and glowLightPos are written only
        // when set.
        tag.m_128365_("Stick", getStick().m_41739_(new CompoundTag()));
        tag.m_128379_("Returning", isReturning());
        tag.m_128379_("Stuck", isStuck());
        tag.m_128379_("Carried", isCarriedByWolf());
        tag.m_128379_("StickyFalling", stickyFalling);
        tag.m_128379_("Offhand", originalOffhand);
        tag.m_128379_("CarrierRunsAway", carrierRunsAway);
        tag.m_128405_("CarrierTicks", carrierTicks);
        tag.m_128405_("Age", age);
        tag.m_128350_("RenderScale", getRenderScale());
        if (carrierUuid != null) tag.m_128362_("Carrier", carrierUuid);
        if (glowLightPos != Long.MIN_VALUE) tag.m_128356_("GlowLight", glowLightPos);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setStick(ItemStack.m_41712_(tag.m_128469_("Stick")));
        this.f_19804_.m_135381_(RETURNING, tag.m_128471_("Returning"));
        this.f_19804_.m_135381_(STUCK, tag.m_128471_("Stuck"));
        this.f_19804_.m_135381_(CARRIED, tag.m_128471_("Carried"));
        stickyFalling = tag.m_128471_("StickyFalling");
        originalOffhand = tag.m_128471_("Offhand");
        carrierRunsAway = tag.m_128471_("CarrierRunsAway");
        carrierTicks = tag.m_128451_("CarrierTicks");
        age = tag.m_128451_("Age");
        // Old tags without RenderScale load at 1.0, and the stored value is clamped again.
        setRenderScale(tag.m_128441_("RenderScale") ? tag.m_128457_("RenderScale") : 1.0F);
        carrierUuid = tag.m_128403_("Carrier") ? tag.m_128342_("Carrier") : null;
        glowLightPos = tag.m_128441_("GlowLight") ? tag.m_128454_("GlowLight") : Long.MIN_VALUE;
        // Flags from m_20242_ and f_19794_ aren't saved, so they are restored for every mode that
        // sets them in flight.
        if (isReturning() || isStuck() || carrierUuid != null) {
            this.m_20242_(true);
            this.f_19794_ = true;
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the NetworkHooks spawn packet so the client builds this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
