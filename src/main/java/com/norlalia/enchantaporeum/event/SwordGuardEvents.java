/*
 * Turns a right-click with a qualifying sword into a short guard, then spends that guard to
 * deflect a projectile, teleport behind a living attacker, or cut the damage of a hit. All state
 * lives in the player's persistent CompoundTag under the keys below. activate writes the guard's
 * end time, integrity and hand, and the two hit handlers read them back. Each successful use
 * clears the guard and stores a ready-at time that activate checks before it grants a new guard.
 * playerTick expires guards, drops a guard when the other hand holds a blocker, and draws Riposte
 * particles until that window closes.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All handlers are static and registered on the Forge event bus, so the class keeps no instance
 * state. Everything it tracks between events is stored per player in persistent data.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordGuardEvents {

    /**
     * The public Riposte keys hold the last level time at which Riposte counts as ready, and the
     * rank it was readied at. Both are written by guardHit and removed by playerTick once that
     * time has passed.
     */
    public static final String RIPOSTE_READY_UNTIL = "enchantaporeum:riposte_ready_until";
    public static final String RIPOSTE_READY_LEVEL = "enchantaporeum:riposte_ready_level";

    /**
     * GUARD_UNTIL is the last time the guard is active, since every check uses now > value.
     * GUARD_HAND is 1 for the off hand and 0 otherwise. GUARD_INTEGRITY caps how much damage a
     * single reduced hit can lose. The two ready-at keys are the earliest times a new guard or a
     * new Counterstep may happen.
     */
    private static final String GUARD_UNTIL = "enchantaporeum:sword_guard_until";
    private static final String GUARD_HAND = "enchantaporeum:sword_guard_hand";
    private static final String GUARD_READY_AT = "enchantaporeum:sword_guard_ready_at";
    private static final String GUARD_INTEGRITY = "enchantaporeum:sword_guard_integrity";
    private static final String COUNTERSTEP_READY_AT = "enchantaporeum:counterstep_ready_at";

    /**
     * Fixed identifier of the movement modifier, so addGuardSlow can detect an existing copy and
     * removeGuardSlow can take it off by id.
     */
    private static final UUID GUARD_SLOW =
            UUID.fromString("5f49d530-a6e4-421f-8e4a-3539250323b1");

    private SwordGuardEvents() {}

    /**
     * Item, block and entity right-clicks all go through activate at HIGH priority, so a guard can
     * cancel the click before normal-priority handlers act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        activate(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        activate(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void rightClickEntity(PlayerInteractEvent.EntityInteract event) {
        activate(event);
    }

    private static void activate(PlayerInteractEvent event) {
        // Only the server side acts: the handler returns for anything other than a ServerPlayer,
        // and when the level's f_46443_ flag is set.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_) {
            return;
        }

        ItemStack sword = event.getItemStack();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        // A shield-like item in the other hand takes precedence, and the click stays uncancelled
        // so that item can be used as usual.
        if (hasOppositeHandBlocker(player, event.getHand())) {
            return;
        }

        // With m_6144_ true and Mirage, Razor Waltz or Scarlet Iai on the sword, no guard starts
        // and the event is left uncancelled.
        if (player.m_6144_()
                && (sword.getEnchantmentLevel(ModEnchantments.MIRAGE.get()) > 0
                || sword.getEnchantmentLevel(ModEnchantments.RAZOR_WALTZ.get()) > 0
                || sword.getEnchantmentLevel(ModEnchantments.SCARLET_IAI.get()) > 0)) {
            return;
        }

        int guarding = sword.getEnchantmentLevel(ModEnchantments.GUARDING.get());
        int riposte = sword.getEnchantmentLevel(ModEnchantments.RIPOSTE.get());
        int deflection = sword.getEnchantmentLevel(ModEnchantments.DEFLECTION.get());
        int counterstep = sword.getEnchantmentLevel(ModEnchantments.COUNTERSTEP.get());

        // Any one of the four guard enchantments is enough. The highest level among them sets the
        // rank used when Guarding is absent.
        int rank = Math.max(guarding, Math.max(counterstep, Math.max(riposte, deflection)));
        if (rank <= 0) {
            return;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();

        // During the guard cooldown the click is not cancelled, so the item's ordinary right-click
        // still happens.
        if (now < data.m_128454_(GUARD_READY_AT)) {
            return;
        }

        // Cancelling with SUCCESS consumes the click, so the sword's own use and any block or
        // entity interaction do not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Both levels are clamped to 3, so enchantment levels above 3 give no extra effect.
        rank = Math.max(1, Math.min(3, rank));
        guarding = Math.max(0, Math.min(3, guarding));

        // Guarding sets the length directly, for example level 2 gives 20 + 8 = 28. Without
        // Guarding the rank sets it, so rank 3 gives 14 + 6 = 20.
        int duration = guarding > 0
                ? 20 + guarding * 4
                : 14 + rank * 2;

        // Guarding level 2 gives 4.0 integrity. Without Guarding, rank 2 gives 1.5 + 1.5 = 3.0.
        float integrity = guarding > 0
                ? 2.0F + guarding
                : 1.5F + rank * 0.75F;

        data.m_128356_(GUARD_UNTIL, now + duration);
        data.m_128350_(GUARD_INTEGRITY, integrity);
        data.m_128405_(GUARD_HAND, event.getHand() == InteractionHand.OFF_HAND ? 1 : 0);

        // The slow is added once and is taken off again in clearGuard or in the Counterstep
        // branch.
        addGuardSlow(player);

        // The hand is read back from the tag just written, so the client receives the same 0/1
        // value the server handlers use.
        ModNetwork.sendSwordGuard(player, duration, data.m_128451_(GUARD_HAND));

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11677_,
                SoundSource.PLAYERS,
                0.28F,
                1.35F
        );
    }

    /**
     * Deflection acts when a projectile reaches a guarding player, before its hit lands, so the
     * returned shot flies on instead of being spent on the player. A projectile is always handled
     * here when Deflection is present and never triggers Counterstep's teleport.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void deflectProjectile(ProjectileImpactEvent event) {
        // The guard counts as active through the GUARD_UNTIL tick itself. A player who never
        // guarded or whose guard was cleared fails this check unless the level time is still at or
        // below the stored value.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || level.m_46467_() > player.getPersistentData().m_128454_(GUARD_UNTIL)) {
            return;
        }

        // The sword is looked up in the hand recorded at activation, not in whichever hand is used
        // now. Switching items away therefore ends deflection.
        InteractionHand hand = player.getPersistentData().m_128451_(GUARD_HAND) == 1
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        ItemStack sword = player.m_21120_(hand);
        if (!WeaponCompatibility.isSwordWeapon(sword) || hasOppositeHandBlocker(player, hand)) {
            return;
        }

        // Only Deflection decides whether a projectile is sent back. Guarding, Riposte and
        // Counterstep do not apply to projectiles here.
        int deflection = Math.max(
                0,
                Math.min(3, sword.getEnchantmentLevel(ModEnchantments.DEFLECTION.get()))
        );
        Projectile projectile = event.getProjectile();
        // Thrown items and fishing hooks do a player no damage, so they are not deflected.
        if (deflection <= 0 || projectile instanceof ThrowableItemProjectile || projectile instanceof FishingHook) {
            return;
        }

        // An arrow skips the player and any other projectile's hit is cancelled, so either one
        // keeps flying on its new course.
        event.setImpactResult(projectile instanceof AbstractArrow
                ? ProjectileImpactEvent.ImpactResult.SKIP_ENTITY
                : ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);

        // The return direction is chosen in order: towards a shooter that passes m_6084_, measured
        // from the player's m_146892_ to the shooter's; otherwise the reverse of the incoming
        // motion; otherwise the player's m_20154_ when the projectile has almost no motion.
        Entity originalOwner = projectile.m_19749_();
        Vec3 incoming = projectile.m_20184_();
        Vec3 returnDir;

        if (originalOwner instanceof LivingEntity shooter && shooter.m_6084_()) {
            returnDir = shooter.m_146892_()
                    .m_82546_(player.m_146892_())
                    .m_82541_();
        } else if (incoming.m_82556_() > 1.0E-6) {
            returnDir = incoming.m_82541_().m_82490_(-1.0D);
        } else {
            returnDir = player.m_20154_().m_82541_();
        }

        // The speed never drops below 0.95 and grows 14% per level. For example, incoming speed
        // 3.0 at Deflection 2 gives 3.0 × 1.28 = 3.84.
        double speed = Math.max(0.95D, incoming.m_82553_()) * (1.0D + deflection * 0.14D);

        // m_5602_ receives the player before the projectile is moved and given its new motion.
        projectile.m_5602_(player);
        // The projectile is placed 0.85 out along returnDir on x and z, and slightly below
        // m_20188_. This starts it beside the player rather than on top of them.
        projectile.m_6034_(
                player.m_20185_() + returnDir.f_82479_ * 0.85D,
                player.m_20188_() - 0.10D + returnDir.f_82480_ * 0.35D,
                player.m_20189_() + returnDir.f_82481_ * 0.85D
        );
        projectile.m_20256_(returnDir.m_82490_(speed));
        // f_19864_ is set after the velocity changes, as is done for the player's own motion in
        // the Counterstep branch.
        projectile.f_19864_ = true;

        if (projectile instanceof AbstractArrow arrow) {
            // m_36762_ is passed true only from Deflection 2 upwards.
            arrow.m_36762_(deflection >= 2);
        }

        level.m_8767_(
                ParticleTypes.f_123797_,
                player.m_20185_() + returnDir.f_82479_,
                player.m_20188_() - 0.15D,
                player.m_20189_() + returnDir.f_82481_,
                9 + deflection * 3,
                0.15D,
                0.18D,
                0.15D,
                0.09D
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12346_,
                SoundSource.PLAYERS,
                0.75F,
                1.18F + deflection * 0.08F
        );

        // A deflection spends the whole guard and starts the shared guard cooldown at the
        // Deflection rank, so one guard stops at most one projectile.
        clearGuard(player);
        startGuardCooldown(player, level, deflection);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void guardHit(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || event.getAmount() <= 0.0F) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();

        // Hits outside the guard window pass through untouched, and the guard data is left for
        // playerTick to clean up.
        if (now > data.m_128454_(GUARD_UNTIL)) {
            return;
        }

        InteractionHand hand = data.m_128451_(GUARD_HAND) == 1
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;

        ItemStack sword = player.m_21120_(hand);
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        // Unlike activate, a blocker found here also ends the guard, and the hit is applied
        // unchanged.
        if (hasOppositeHandBlocker(player, hand)) {
            clearGuard(player);
            return;
        }

        // direct is the source's m_7640_ entity. Counterstep and Riposte need it to be a
        // LivingEntity, while Guarding's reduction only needs it to be non-null.
        Entity direct = event.getSource().m_7640_();

        int counterstep = Math.max(
                0,
                Math.min(3, sword.getEnchantmentLevel(ModEnchantments.COUNTERSTEP.get()))
        );

        // Counterstep is tried first and has its own cooldown. If no landing spot is found, the
        // code falls through to the normal damage reduction.
        if (counterstep > 0
                && direct instanceof LivingEntity attacker
                && now >= data.m_128454_(COUNTERSTEP_READY_AT)) {
            Vec3 old = player.m_20182_();
            // The player lands 1.15 + 0.10 per level behind the attacker, for example 1.35 at
            // level 2.
            Vec3 destination = behindAttacker(level, player, attacker, 1.15D + counterstep * 0.10D);

            if (destination != null) {
                // The whole hit is cancelled, so a successful Counterstep takes no damage rather
                // than reduced damage.
                event.setCanceled(true);

                // Level 1 waits 180 and level 3 waits 140 before the next Counterstep.
                long cooldown = 200L - counterstep * 20L;
                data.m_128356_(COUNTERSTEP_READY_AT, now + cooldown);

                player.m_6021_(
                        destination.f_82479_,
                        destination.f_82480_,
                        destination.f_82481_
                );
                // face runs after the move, so the angles are measured from the new position
                // towards the attacker.
                face(player, attacker);
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;

                int riposte = Math.max(
                        0,
                        Math.min(3, sword.getEnchantmentLevel(ModEnchantments.RIPOSTE.get()))
                );
                if (riposte > 0) {
                    // Riposte stays ready through now + 50, and playerTick clears it after that.
                    data.m_128356_(RIPOSTE_READY_UNTIL, now + 50L);
                    data.m_128405_(RIPOSTE_READY_LEVEL, riposte);
                    showRiposteReady(player, level, riposte);
                }

                // Only GUARD_UNTIL is removed here instead of calling clearGuard. No guard
                // cooldown is started, so a new guard can begin right away.
                data.m_128473_(GUARD_UNTIL);
                removeGuardSlow(player);
                ModNetwork.sendSwordGuard(player, 0, data.m_128451_(GUARD_HAND));

                // The "counterstep" and "sword_guard" ids keep two separate cooldown displays, so
                // this one does not replace the guard one.
                CooldownDisplayManager.start(
                        player,
                        "counterstep",
                        "Counterstep " + counterstep,
                        now,
                        now + cooldown
                );

                level.m_8767_(
                        ParticleTypes.f_123759_,
                        old.f_82479_,
                        old.f_82480_ + 0.75D,
                        old.f_82481_,
                        12,
                        0.28D,
                        0.42D,
                        0.28D,
                        0.08D
                );

                level.m_8767_(
                        ParticleTypes.f_123789_,
                        destination.f_82479_,
                        destination.f_82480_ + 0.80D,
                        destination.f_82481_,
                        9 + counterstep * 2,
                        0.22D,
                        0.36D,
                        0.22D,
                        0.045D
                );

                level.m_5594_(
                        null,
                        player.m_20183_(),
                        SoundEvents.f_11852_,
                        SoundSource.PLAYERS,
                        0.55F,
                        1.25F + counterstep * 0.08F
                );
                return;
            }
        }

        int guarding = Math.max(
                0,
                Math.min(3, sword.getEnchantmentLevel(ModEnchantments.GUARDING.get()))
        );
        int riposte = Math.max(
                0,
                Math.min(3, sword.getEnchantmentLevel(ModEnchantments.RIPOSTE.get()))
        );

        // When both enchantments apply, the larger fraction wins: Guarding 2 gives 0.28, Riposte 3
        // gives 0.35, so 0.35 is used.
        float reduction = 0.0F;
        if (guarding > 0 && direct != null) {
            reduction = 0.16F + guarding * 0.06F;
        }

        // Riposte is readied by any hit with a living direct source, even when integrity later
        // prevents no damage.
        if (riposte > 0 && direct instanceof LivingEntity) {
            reduction = Math.max(reduction, 0.20F + riposte * 0.05F);

            data.m_128356_(RIPOSTE_READY_UNTIL, now + 50L);
            data.m_128405_(RIPOSTE_READY_LEVEL, riposte);
            showRiposteReady(player, level, riposte);
        }

        // A hit that neither enchantment covers, such as one with no direct entity and no
        // Guarding, leaves the guard in place for a later hit.
        if (reduction <= 0.0F) {
            return;
        }

        float incoming = event.getAmount();
        float integrity = Math.max(0.0F, data.m_128457_(GUARD_INTEGRITY));
        // Integrity caps the reduction. For example, a 10-damage hit at 0.35 would prevent 3.5,
        // but integrity 3.0 limits it to 3.0, so 7.0 damage lands.
        float prevented = Math.min(incoming * reduction, integrity);

        if (prevented <= 0.0F) {
            return;
        }

        event.setAmount(Math.max(0.0F, incoming - prevented));

        int feedback = Math.max(guarding, riposte);

        level.m_8767_(
                ParticleTypes.f_123797_,
                player.m_20185_(),
                player.m_20186_() + player.m_20206_() * 0.65D,
                player.m_20189_(),
                5 + feedback * 2,
                0.24D,
                0.27D,
                0.24D,
                0.055D
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12346_,
                SoundSource.PLAYERS,
                0.64F,
                0.88F + feedback * 0.08F
        );

        // One reduced hit uses up the guard. The cooldown rank is at least 1, even if only one
        // enchantment contributed.
        clearGuard(player);
        startGuardCooldown(player, level, Math.max(1, feedback));
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase and on the server only.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();

        long guardUntil = data.m_128454_(GUARD_UNTIL);
        if (guardUntil > 0L) {
            InteractionHand hand = data.m_128451_(GUARD_HAND) == 1
                    ? InteractionHand.OFF_HAND
                    : InteractionHand.MAIN_HAND;

            // This is the only place a guard expires on its own time. A blocker picked up in the
            // other hand also ends the guard here.
            if (now > guardUntil || hasOppositeHandBlocker(player, hand)) {
                clearGuard(player);
            }
        }

        long riposteUntil = data.m_128454_(RIPOSTE_READY_UNTIL);

        if (riposteUntil > 0L && now <= riposteUntil) {
            // The particle check reads the sword in m_21205_ only, regardless of which hand
            // guarded.
            ItemStack sword = player.m_21205_();

            // Particles appear on every fifth level tick while Riposte is ready and that item
            // carries Riposte.
            if (sword.getEnchantmentLevel(ModEnchantments.RIPOSTE.get()) > 0 && now % 5L == 0L) {
                // The look vector is flattened to the horizontal plane. When it is nearly
                // vertical, +z is used so the normalised vector stays defined.
                Vec3 look = player.m_20154_()
                        .m_82542_(1.0D, 0.0D, 1.0D);

                if (look.m_82556_() < 1.0E-5D) {
                    look = new Vec3(0.0D, 0.0D, 1.0D);
                }

                look = look.m_82541_();
                // right is look turned a quarter turn in the horizontal plane. The blade point is
                // 0.32 ahead and 0.32 to the side given by m_5737_.
                Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
                double side = player.m_5737_() == HumanoidArm.RIGHT ? 0.32D : -0.32D;
                Vec3 blade = player.m_20182_()
                        .m_82549_(look.m_82490_(0.32D))
                        .m_82549_(right.m_82490_(side));

                level.m_8767_(
                        ParticleTypes.f_123808_,
                        blade.f_82479_,
                        player.m_20188_() - 0.34D,
                        blade.f_82481_,
                        1,
                        0.025D,
                        0.060D,
                        0.025D,
                        0.015D
                );
            }
        } else if (riposteUntil > 0L) {
            data.m_128473_(RIPOSTE_READY_UNTIL);
            data.m_128473_(RIPOSTE_READY_LEVEL);
        }
    }

    /**
     * Returns true when the hand opposite the sword is non-empty and either supports the
     * shield-block tool action or has the BLOCK use animation. An empty hand is never a blocker.
     */
    private static boolean hasOppositeHandBlocker(ServerPlayer player, InteractionHand swordHand) {
        InteractionHand other = swordHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;

        ItemStack stack = player.m_21120_(other);
        return !stack.m_41619_()
                && (stack.canPerformAction(ToolActions.SHIELD_BLOCK)
                || stack.m_41780_() == UseAnim.BLOCK);
    }

    /**
     * The hand is read before the keys are removed, so the client receives the hand along with a
     * duration of 0. GUARD_HAND itself stays in the tag.
     */
    private static void clearGuard(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int hand = data.m_128451_(GUARD_HAND);

        data.m_128473_(GUARD_UNTIL);
        data.m_128473_(GUARD_INTEGRITY);
        removeGuardSlow(player);
        ModNetwork.sendSwordGuard(player, 0, hand);
    }

    /**
     * The rank is clamped to 1..3, so the cooldown is 45, 40 or 35.
     */
    private static void startGuardCooldown(ServerPlayer player, ServerLevel level, int rank) {
        rank = Math.max(1, Math.min(3, rank));
        long now = level.m_46467_();
        long cooldown = 50L - rank * 5L;

        player.getPersistentData().m_128356_(GUARD_READY_AT, now + cooldown);
        CooldownDisplayManager.start(player, "sword_guard", "Sword Guard", now, now + cooldown);
    }

    /**
     * m_5661_ is called with true for the gold "RIPOSTE READY" text, followed by particles around
     * the upper body and a sound pitched by rank.
     */
    private static void showRiposteReady(ServerPlayer player, ServerLevel level, int rank) {
        player.m_5661_(
                Component.m_237113_("RIPOSTE READY  ◆")
                        .m_130940_(ChatFormatting.GOLD),
                true
        );

        level.m_8767_(
                ParticleTypes.f_123808_,
                player.m_20185_(),
                player.m_20186_() + player.m_20206_() * 0.68D,
                player.m_20189_(),
                5 + rank * 2,
                0.24D,
                0.26D,
                0.24D,
                0.045D
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11871_,
                SoundSource.PLAYERS,
                0.34F,
                1.45F + rank * 0.08F
        );
    }

    /**
     * Returns a point behind the attacker at the given distance, or null when none of the three
     * candidates passes m_45756_ for the player's box.
     */
    private static Vec3 behindAttacker(
            ServerLevel level,
            ServerPlayer player,
            LivingEntity attacker,
            double distance
    ) {
        // The attacker's horizontal facing is used first. When that is degenerate, the
        // player-to-attacker direction is used, and finally +z, so normalising never divides by
        // zero.
        Vec3 facing = attacker.m_20154_()
                .m_82542_(1.0D, 0.0D, 1.0D);

        if (facing.m_82556_() < 1.0E-5D) {
            facing = attacker.m_20182_()
                    .m_82546_(player.m_20182_())
                    .m_82542_(1.0D, 0.0D, 1.0D);
        }

        if (facing.m_82556_() < 1.0E-5D) {
            facing = new Vec3(0.0D, 0.0D, 1.0D);
        }

        facing = facing.m_82541_();

        Vec3 behind = attacker.m_20182_().m_82546_(facing.m_82490_(distance));
        Vec3 right = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);

        // Candidates are tried in order: straight behind, then 0.60 to one side, then 0.60 to the
        // other.
        Vec3[] tries = new Vec3[]{
                behind,
                behind.m_82549_(right.m_82490_(0.60D)),
                behind.m_82546_(right.m_82490_(0.60D))
        };

        for (Vec3 candidate : tries) {
            Vec3 delta = candidate.m_82546_(player.m_20182_());

            // The player's box is shifted by the full offset to the candidate, so the whole body
            // is tested where it would stand.
            if (level.m_45756_(player, player.m_20191_().m_82383_(delta))) {
                // The returned height is the attacker's m_20186_, not the candidate's, so the
                // player lands level with the attacker.
                return new Vec3(
                        candidate.f_82479_,
                        attacker.m_20186_(),
                        candidate.f_82481_
                );
            }
        }

        return null;
    }

    private static void face(ServerPlayer player, LivingEntity target) {
        Vec3 delta = target.m_146892_()
                .m_82546_(player.m_146892_());

        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);

        // Both angles come from Mth.m_14136_ on the offset between the two m_146892_ points,
        // converted from radians to degrees. Yaw is shifted by 90, and pitch is negated so looking
        // upward gives a negative value.
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0D / Math.PI));

        player.m_146922_(yaw);
        // The same yaw goes to both m_146922_ and m_5616_, so the two rotations agree after the
        // teleport.
        player.m_5616_(yaw);
        player.m_146926_(pitch);
    }

    private static void addGuardSlow(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);

        // The modifier is added only when no modifier with GUARD_SLOW is present. Re-guarding
        // therefore never stacks the slow.
        if (movement != null && movement.m_22111_(GUARD_SLOW) == null) {
            // MULTIPLY_TOTAL with -0.35 scales the final movement value by 0.65.
            movement.m_22118_(new AttributeModifier(
                    GUARD_SLOW,
                    "Enchantaporeum sword guard",
                    -0.35D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
    }

    /**
     * Removing by id runs even when no modifier is present, and every guard-ending path calls it.
     */
    private static void removeGuardSlow(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);

        if (movement != null) {
            movement.m_22120_(GUARD_SLOW);
        }
    }
}
