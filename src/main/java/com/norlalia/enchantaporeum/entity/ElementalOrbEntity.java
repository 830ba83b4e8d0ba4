/*
 * A thrown orb that rolls one of sixteen element indices when an owner launches it and keeps that
 * index in synced entity data. Every later lookup goes through element(): the shown item, the
 * trail and impact particles, the impact sound and the on-hit effect. On the server, m_8119_
 * spawns trail particles each call and discards the orb once f_19797_ passes 70. m_5790_ damages a
 * living target scaled by magicLevel and adds an element effect only if the damage was accepted.
 * m_6532_ plays the sound, bursts particles, may move the owner for element 13, then discards the
 * orb.
 */
package com.norlalia.enchantaporeum.entity;

import com.norlalia.enchantaporeum.event.StickOfLiesMessages;
import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ElementalOrbEntity extends ThrowableItemProjectile {
    /**
     * Synced integer holding the element index. m_8097_ defines it with default 0, so an orb made
     * with the type-only constructor shows element 0 until the index is set or loaded.
     */
    private static final EntityDataAccessor<Integer> ELEMENT =
            SynchedEntityData.m_135353_(ElementalOrbEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Exclusive bound of the random roll, so the index is 0 to 15. The switches name 0 to 14
     * explicitly, and 15 falls to each switch's default branch.
     */
    private static final int ELEMENT_COUNT = 16;

    /**
     * Scales damage, effect lengths, push strength, the m_5634_ amounts and the chorus step
     * distance; the owner constructor clamps it to 1..3.
     */
    private int magicLevel = 1;
    /**
     * Only read in m_5790_, where it is forwarded to StickOfLiesMessages when the owner is a
     * Player; it is also saved and loaded.
     */
    private boolean liar;

    /**
     * Leaves the element at its default 0, magicLevel at 1 and sets no owner.
     */
    public ElementalOrbEntity(EntityType<? extends ElementalOrbEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Clamps magicLevel, so 5 becomes 3 and 0 becomes 1. It sets the rolled element in synced data
     * and passes the matching item to m_37446_ so the two agree. Start position is the owner's x
     * and z with m_20188_ lowered by 0.15.
     */
    public ElementalOrbEntity(Level level, LivingEntity owner, int magicLevel, boolean liar) {
        this(ModEntities.ELEMENTAL_ORB.get(), level);
        m_5602_(owner);
        this.magicLevel = Math.max(1, Math.min(3, magicLevel));
        this.liar = liar;
        int element = level.f_46441_.m_188503_(ELEMENT_COUNT);
        this.f_19804_.m_135381_(ELEMENT, element);
        this.m_37446_(new ItemStack(renderItem(element)));
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.15D, owner.m_20189_());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The accessor must be defined here before m_135381_ can set it in the constructor or on
        // load.
        this.f_19804_.m_135372_(ELEMENT, 0);
    }

    public int element() {
        return this.f_19804_.m_135370_(ELEMENT);
    }

    @Override
    protected Item m_7881_() {
        return renderItem(element());
    }

    /**
     * Indexes here line up with particle, hitSound and the switch in m_5790_, so a new element
     * needs a branch in all four.
     */
    private static Item renderItem(int element) {
        return switch (element) {
            case 0 -> Items.f_42613_;
            case 1 -> Items.f_42452_;
            case 2 -> Items.f_42545_;
            case 3 -> Items.f_220192_;
            case 4 -> Items.f_151041_;
            case 5 -> Items.f_42518_;
            case 6 -> Items.f_42402_;
            case 7 -> Items.f_151049_;
            case 8 -> Items.f_220224_;
            case 9 -> Items.f_42591_;
            case 10 -> Items.f_42716_;
            case 11 -> Items.f_42779_;
            case 12 -> Items.f_42735_;
            case 13 -> Items.f_42730_;
            case 14 -> Items.f_151079_;
            default -> Items.f_42532_;
        };
    }

    /**
     * Used both for the flight trail in m_8119_ and for the impact burst in m_6532_.
     */
    private static ParticleOptions particle(int element) {
        return switch (element) {
            case 0 -> ParticleTypes.f_123744_;
            case 1 -> ParticleTypes.f_175821_;
            case 2 -> ParticleTypes.f_123760_;
            case 3 -> ParticleTypes.f_235898_;
            case 4 -> ParticleTypes.f_175830_;
            case 5 -> ParticleTypes.f_123753_;
            case 6 -> ParticleTypes.f_123796_;
            case 7 -> ParticleTypes.f_123810_;
            case 8 -> ParticleTypes.f_235902_;
            case 9 -> ParticleTypes.f_123771_;
            case 10 -> ParticleTypes.f_123769_;
            case 11 -> ParticleTypes.f_123745_;
            case 12 -> ParticleTypes.f_123799_;
            case 13 -> ParticleTypes.f_123789_;
            case 14 -> ParticleTypes.f_123748_;
            default -> ParticleTypes.f_123765_;
        };
    }

    private static SoundEvent hitSound(int element) {
        return switch (element) {
            case 0 -> SoundEvents.f_11874_;
            case 1 -> SoundEvents.f_11985_;
            case 2 -> SoundEvents.f_11852_;
            case 3 -> SoundEvents.f_144212_;
            case 4 -> SoundEvents.f_12521_;
            case 5 -> SoundEvents.f_12391_;
            case 6 -> SoundEvents.f_11886_;
            case 7 -> SoundEvents.f_144243_;
            case 8 -> SoundEvents.f_215771_;
            case 9 -> SoundEvents.f_12553_;
            case 10 -> SoundEvents.f_12514_;
            case 11 -> SoundEvents.f_12397_;
            case 12 -> SoundEvents.f_11894_;
            case 13 -> SoundEvents.f_11757_;
            case 14 -> SoundEvents.f_11693_;
            default -> SoundEvents.f_12441_;
        };
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client runs only the super call; particles and the age cap run on the server.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server) {
            // Element 8 uses a sparser trail, one particle instead of three, as it does at impact
            // with 6 instead of 16.
            int particleCount = element() == 8 ? 1 : 3;
            server.m_8767_(
                    particle(element()),
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    particleCount,
                    0.09D,
                    0.09D,
                    0.09D,
                    0.012D
            );
            // True when f_19797_ is a multiple of 4 (0, 4, 8 ...), so this extra particle appears
            // every fourth call.
            if ((this.f_19797_ & 3) == 0) {
                server.m_8767_(
                        ParticleTypes.f_123808_,
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        1,
                        0.04D,
                        0.04D,
                        0.04D,
                        0.01D
                );
            }
            // Once f_19797_ reaches 71 the orb is discarded even if it never hit anything.
            if (this.f_19797_ > 70) {
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        Entity owner = this.m_19749_();
        // Both target and owner must be living; otherwise nothing below runs, though super has
        // already run.
        if (!(hit.m_82443_() instanceof LivingEntity target) || !(owner instanceof LivingEntity livingOwner)) {
            return;
        }

        // Marking happens before damage, so the victim is marked even if m_6469_ then rejects the
        // damage.
        if (owner instanceof Player attacker) {
            StickOfLiesMessages.markProjectileVictim(target, attacker, this.liar);
        }

        // Level 1 gives 1.05 + 0.28 = 1.33 and level 3 gives 1.89; elements 4 and 12 add 0.20, so
        // element 12 at level 3 deals 2.09.
        float damage = 1.05F + this.magicLevel * 0.28F + (element() == 4 || element() == 12 ? 0.20F : 0.0F);
        // The source is built from this orb and its owner. When m_6469_ returns false, no element
        // effect is applied.
        if (!target.m_6469_(this.m_9236_().m_269111_().m_269104_(this, owner), damage)) {
            return;
        }

        // Each effect length is linear in magicLevel with amplifier 0; for example case 1 lasts 40
        // ticks at level 1 and 60 at level 3.
        switch (element()) {
            // Integer division: level 1 gives 1, while levels 2 and 3 give 2.
            case 0 -> target.m_20254_(1 + this.magicLevel / 2);
            case 1 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30 + this.magicLevel * 10, 0));
            case 2 -> shortTeleport(target, 2.5D);
            case 3 -> target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 28 + this.magicLevel * 10, 0));
            case 4 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 35 + this.magicLevel * 10, 0, false, false));
            case 5 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35 + this.magicLevel * 12, 0));
            // At level 2 the push is 0.46 horizontal with 0.09 lift.
            case 6 -> pushAway(target, livingOwner, 0.34D + this.magicLevel * 0.06D, 0.09D);
            case 7 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 8 + this.magicLevel * 3, 0));
            case 8 -> {
                // Element 8 gives the strongest push, 0.70 at level 1 and 0.86 at level 3, plus a
                // short effect of 16 to 24 ticks.
                pushAway(target, livingOwner, 0.62D + this.magicLevel * 0.08D, 0.16D);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12 + this.magicLevel * 4, 0));
            }
            case 9 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 28 + this.magicLevel * 9, 0));
            case 10 -> {
                target.m_20095_();
                pushAway(target, livingOwner, 0.20D + this.magicLevel * 0.04D, 0.08D);
            }
            case 11 -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45 + this.magicLevel * 10, 0));
                // Applies m_5634_ to the owner rather than the target: 0.50 at level 1, 0.80 at
                // level 3.
                livingOwner.m_5634_(0.35F + this.magicLevel * 0.15F);
            }
            case 12 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 18 + this.magicLevel * 6, 0));
            case 13 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 35 + this.magicLevel * 10, 0));
            case 14 -> {
                // m_5634_ goes to the target here, with 0.85 at level 1 and 1.25 at level 3.
                target.m_5634_(0.65F + this.magicLevel * 0.20F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 12 + this.magicLevel * 4, 0, false, false));
            }
            default -> target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 35 + this.magicLevel * 10, 0));
        }
    }

    /**
     * Direction runs from owner to target, is normalized and scaled by horizontal, then added to
     * the current motion with vertical added to y. If the two nearly coincide (squared length at
     * most 0.001) motion is unchanged, but f_19864_ is still set.
     */
    private static void pushAway(LivingEntity target, LivingEntity owner, double horizontal, double vertical) {
        Vec3 push = target.m_20182_().m_82546_(owner.m_20182_());
        if (push.m_82556_() > 0.001D) {
            target.m_20256_(target.m_20184_()
                    .m_82549_(push.m_82541_().m_82490_(horizontal))
                    .m_82520_(0.0D, vertical, 0.0D));
        }
        target.f_19864_ = true;
    }

    /**
     * Up to seven random tries within a square of plus or minus radius around the target's x and z
     * at the same y. The first spot passes if the block just below has a non-empty shape and
     * m_45756_ accepts the shifted box. If all seven fail, the target stays put.
     */
    private void shortTeleport(LivingEntity target, double radius) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        Vec3 original = target.m_20182_();
        for (int attempt = 0; attempt < 7; attempt++) {
            // With radius 2.5, a roll in [0, 1) times 5 minus 2.5 gives an offset in [-2.5, 2.5).
            double x = original.f_82479_ + server.f_46441_.m_188500_() * radius * 2.0D - radius;
            double z = original.f_82481_ + server.f_46441_.m_188500_() * radius * 2.0D - radius;
            Vec3 offset = new Vec3(x - original.f_82479_, 0.0D, z - original.f_82481_);
            // Sampling 0.1 below the feet tests the block the target would stand on.
            BlockPos floor = BlockPos.m_274561_(x, original.f_82480_ - 0.1D, z);
            if (!server.m_8055_(floor).m_60812_(server, floor).m_83281_()
                    && server.m_45756_(target, target.m_20191_().m_82383_(offset))) {
                target.m_6021_(x, original.f_82480_, z);
                return;
            }
        }
    }

    /**
     * Runs only for element 13 on the server with a living owner. It moves the owner toward the
     * hit point by at most 2.25 + 0.25 × magicLevel (2.5 at level 1, 3.0 at level 3), or less if
     * the point is closer. Points within about 0.32 of the owner (squared length under 0.1) are
     * skipped. It uses the same floor and m_45756_ test as shortTeleport; on failure neither move
     * nor sound happens.
     */
    private void chorusStep(HitResult hit) {
        if (element() != 13 || !(this.m_19749_() instanceof LivingEntity owner) || !(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        Vec3 from = owner.m_20182_();
        Vec3 delta = hit.m_82450_().m_82546_(from);
        if (delta.m_82556_() < 0.1D) {
            return;
        }
        double distance = Math.min(2.25D + this.magicLevel * 0.25D, delta.m_82553_());
        Vec3 destination = from.m_82549_(delta.m_82541_().m_82490_(distance));
        Vec3 move = destination.m_82546_(from);
        BlockPos floor = BlockPos.m_274561_(destination.f_82479_, destination.f_82480_ - 0.1D, destination.f_82481_);
        if (!server.m_8055_(floor).m_60812_(server, floor).m_83281_()
                && server.m_45756_(owner, owner.m_20191_().m_82383_(move))) {
            owner.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            server.m_5594_(null, owner.m_20183_(), SoundEvents.f_11757_, SoundSource.PLAYERS, 0.5F, 1.35F);
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // The client stops after super; sound, particles, chorus step and discard happen only on
        // the server.
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.chorusStep(hit);
        this.m_9236_().m_5594_(
                null,
                this.m_20183_(),
                hitSound(element()),
                SoundSource.PLAYERS,
                0.58F,
                0.92F + this.m_9236_().f_46441_.m_188501_() * 0.22F
        );
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(
                    particle(element()),
                    hit.m_82450_().f_82479_,
                    hit.m_82450_().f_82480_,
                    hit.m_82450_().f_82481_,
                    element() == 8 ? 6 : 16,
                    0.28D,
                    0.28D,
                    0.28D,
                    0.06D
            );
        }
        // The orb is removed after any hit that reaches this point, entity or block.
        this.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("MagicLevel", this.magicLevel);
        tag.m_128379_("Liar", this.liar);
        tag.m_128405_("Element", this.element());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.magicLevel = tag.m_128451_("MagicLevel");
        this.liar = tag.m_128471_("Liar");
        // Loading sets the synced element and refreshes the item stack, as the launch constructor
        // does.
        this.f_19804_.m_135381_(ELEMENT, tag.m_128451_("Element"));
        this.m_37446_(new ItemStack(renderItem(element())));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's entity spawning packet so clients can create this mod-registered type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
