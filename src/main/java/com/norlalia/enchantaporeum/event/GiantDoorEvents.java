/*
 * Turns a shield carrying the Giant Door enchantment into a chargeable guard, tracked per player
 * in a State keyed by UUID. On each server end-of-tick, holding the guard without crouching builds
 * charge, and the tick on which crouching starts releases a forward heave. While the guard is up,
 * a tagged phantom copy of the shield fills the player's other hand. endGuard strips that copy
 * again, and it is also kept out of death drops, tosses and a logged-out inventory. Hurt events
 * cut damage by an amount that grows with charge and wear the shield, while damage in one tag
 * instead starts a 100-tick burnout that keeps the guard down.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GiantDoorEvents {

    /**
     * Charge rises by one per qualifying tick up to 60, and every power, pitch and reduction value
     * below uses charge divided by this, a fraction from 0 to 1.
     */
    private static final int MAX_CHARGE = 60;
    /**
     * Ticks after a heave before charge can build again, passed through
     * CooldownDisplayManager.readyAt.
     */
    private static final int BASH_COOLDOWN = 120;
    /**
     * NBT boolean key that marks a stack as a phantom copy; isPhantom tests for it being true.
     */
    private static final String PHANTOM_SHIELD = "enchantaporeum:giant_door_phantom";

    /**
     * Entries are created lazily by playerTick and disarmWithFire, removed on logout and cleared
     * when the server stops.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private GiantDoorEvents() {
    }

    /**
     * Acts only in the END phase and only for a server-side ServerPlayer. The steps run in order:
     * burnout cleanup, guard checks, phantom placement, charge building, then heave detection.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("giant_door")) return;

        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        // Level game time; every readyAt and fireDisabledUntil comparison uses this clock.
        long now = player.m_9236_().m_46467_();

        ItemStack heldDoor = heldGiantDoor(player);
        // Once the burnout window has passed, the held door's item cooldown is cleared every tick,
        // undoing the 100-tick cooldown that disarmWithFire sets.
        if (!heldDoor.m_41619_() && now >= state.fireDisabledUntil) {
            player.m_36335_().m_41527_(heldDoor.m_41720_());
        }

        ItemStack shield = activeGiantDoor(player);
        // No active guard this tick, so the phantom is removed and the state reset, and the next
        // raise starts from zero charge.
        if (shield.m_41619_()) {
            endGuard(player, state);
            return;
        }

        // During burnout the guard is forced down and reset on every tick, even if the player
        // keeps trying to raise it.
        if (now < state.fireDisabledUntil) {
            player.m_5810_();
            endGuard(player, state);
            return;
        }

        // No hand could be freed for the phantom, so the guard is dropped.
        if (!ensurePhantomShield(player, shield)) {
            player.m_5810_();
            endGuard(player, state);
            return;
        }

        boolean justRaised = !state.blocking;
        if (justRaised) {
            state.blocking = true;
            state.charge = 0;
            // Seeding wasCrouching with the current crouch stops a guard raised while already
            // crouched from counting as a fresh crouch.
            state.wasCrouching = player.m_6047_();
        }

        // ready stays false for BASH_COOLDOWN after a heave, which blocks both charging and
        // heaving.
        boolean ready = now >= state.readyAt;
        boolean crouching = player.m_6047_();

        if (ready && !crouching) {
            int previousCharge = state.charge;
            state.charge = Math.min(MAX_CHARGE, state.charge + 1);

            if (player.f_19797_ % 2 == 0) {
                // Maps charge onto a 12-segment bar, sent on every other tick; for example, charge
                // 30 gives ceil(30*12/60) = 6 segments.
                int filled = Mth.m_14045_((int) Math.ceil(state.charge * 12.0D / MAX_CHARGE), 0, 12);
                ModNetwork.sendCooldown(player, "Giant Door Charge", filled, false);
            }

            // Plays at charge 15, 30, 45 and 60. The previousCharge check keeps it from repeating
            // every tick while charge sits at 60, and pitch falls from 1.1125 at 15 to 0.85 at 60.
            if (state.charge > 0 && state.charge != previousCharge && state.charge % 15 == 0) {
                float pitch = 1.20F - (state.charge / (float) MAX_CHARGE) * 0.35F;

                player.m_9236_().m_5594_(
                        null,
                        player.m_20183_(),
                        SoundEvents.f_12346_,
                        SoundSource.PLAYERS,
                        0.25F + (state.charge / (float) MAX_CHARGE) * 0.20F,
                        pitch
                );
            }

            // At full charge the player is slowed and pinned to the ground.
            if (state.charge == MAX_CHARGE) {
                // Each tick at full charge, horizontal speed is scaled by 0.55 and any upward
                // speed is dropped to zero.
                Vec3 motion = player.m_20184_();
                player.m_20334_(
                        motion.f_82479_ * 0.55D,
                        Math.min(motion.f_82480_, 0.00D),
                        motion.f_82481_ * 0.55D
                );
                // Marked so the overwritten motion is sent to the client.
                player.f_19864_ = true;

                // A ground ring every 12 ticks shows that charge is full.
                if (player.f_19797_ % 12 == 0) {
                    ring((ServerLevel) player.m_9236_(), player.m_20182_().m_82520_(0.0D, 0.12D, 0.0D), 0.90D, 14);
                }
            }
        }

        // Fires on the crouch edge, not while crouch is held. Crouching stops charge from
        // building, so the heave uses the charge gathered before it. The raise tick is excluded,
        // and charge 0 does nothing.
        if (!justRaised && ready && crouching && !state.wasCrouching && state.charge > 0) {
            releaseHeave(player, shield, state, now);
        }

        // Saved last so the next tick can detect the crouch edge.
        state.wasCrouching = crouching;
    }

    /**
     * HIGHEST priority, so listeners with lower priority see the reduced amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        if (!Config.isEnabled("giant_door")) return;

        // Only players, and only positive damage.
        if (!(event.getEntity() instanceof Player player) || event.getAmount() <= 0.0F) return;

        ItemStack shield = activeGiantDoor(player);
        if (shield.m_41619_()) return;

        // Damage in this tag burns the guard out and passes through with its amount unchanged.
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            disarmWithFire(player, shield);
            return;
        }

        // Damage in this tag skips both the reduction and the shield wear.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        State state = STATES.get(player.m_20148_());
        float charge = state == null ? 0.0F : state.charge / (float) MAX_CHARGE;
        // Reduction runs from 65% with no charge to 92.5% at full charge. For example, 20 damage
        // at charge 30 gives reduction 0.7875, so 4.25 damage gets through, and the wear is 1 +
        // floor(4.25/12) = 1.
        float reduction = 0.65F + charge * 0.275F;
        event.setAmount(event.getAmount() * (1.0F - reduction));

        damageShield(player, shield, 1 + Mth.m_14143_(event.getAmount() / 12.0F));

        ServerLevel level = (ServerLevel) player.m_9236_();
        // Particle count grows with charge, from 4 to 12.
        level.m_8767_(
                ParticleTypes.f_123808_,
                player.m_20185_(),
                player.m_20188_() - 0.25D,
                player.m_20189_(),
                4 + Mth.m_14143_(charge * 8.0F),
                0.55D,
                0.45D,
                0.55D,
                0.025D
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12346_,
                SoundSource.PLAYERS,
                0.45F + charge * 0.30F,
                0.75F - charge * 0.12F
        );
    }

    /**
     * Power is charge/60. The search box grows by range horizontally and 1.2 vertically, then
     * shifts forward by 0.35*range so it reaches mostly ahead; at full power, range is 5.0 and the
     * shift is 1.75.
     */
    private static void releaseHeave(ServerPlayer player, ItemStack shield, State state, long now) {
        float power = Mth.m_14036_(state.charge / (float) MAX_CHARGE, 0.0F, 1.0F);
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 forward = horizontalLook(player);

        double range = 2.25D + power * 2.75D;
        AABB area = player.m_20191_()
                .m_82377_(range, 1.2D, range)
                .m_82383_(forward.m_82490_(range * 0.35D));

        // Leaves out the player, entities for which m_6084_ is false, and those for which
        // player.m_7307_ is true.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity != player && entity.m_6084_() && !player.m_7307_(entity)
        );

        for (LivingEntity target : targets) {
            Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
            // Skips targets at nearly the same position, whose zero offset could not be normalized
            // into a direction.
            if (offset.m_82556_() < 0.01D) continue;

            // Dot product of the facing and the unit direction to the target. The threshold of
            // 0.18 accepts targets within about 80 degrees of facing, and since the offset keeps
            // its height, a large height difference lowers the value.
            double alignment = forward.m_82526_(offset.m_82541_());
            if (alignment < 0.18D) continue;

            // Damage runs from 1.5 to 4.5 and horizontal shove from 0.75 to 2.4, with a lift from
            // 0.14 to 0.48. The effect lasts 12 to 36 ticks at amplifier 2.
            target.m_6469_(player.m_269291_().m_269075_(player), 1.5F + power * 3.0F);
            double shove = 0.75D + power * 1.65D;
            target.m_5997_(forward.f_82479_ * shove, 0.14D + power * 0.34D, forward.f_82481_ * shove);
            target.f_19864_ = true;
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    12 + Mth.m_14143_(power * 24.0F),
                    2
            ));
        }

        double lunge = 0.32D + power * 0.62D;
        // Replaces the player's velocity with a forward lunge of 0.32 to 0.94.
        player.m_20334_(forward.f_82479_ * lunge, 0.07D + power * 0.05D, forward.f_82481_ * lunge);
        player.f_19864_ = true;

        // Because charge is above zero here, ceil(power*7) is at least 1, so a heave costs 4 to 10
        // durability.
        damageShield(player, shield, 3 + Mth.m_14167_(power * 7.0F));

        ring(level, player.m_20182_().m_82549_(forward.m_82490_(0.8D)).m_82520_(0.0D, 0.2D, 0.0D), 1.1D + power * 1.1D,
                16 + Mth.m_14143_(power * 16.0F));

        level.m_8767_(
                ParticleTypes.f_123759_,
                player.m_20185_() + forward.f_82479_ * 1.1D,
                player.m_20186_() + 0.75D,
                player.m_20189_() + forward.f_82481_ * 1.1D,
                12 + Mth.m_14143_(power * 18.0F),
                0.55D + power * 0.45D,
                0.45D,
                0.55D + power * 0.45D,
                0.08D
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11668_,
                SoundSource.PLAYERS,
                0.65F + power * 0.45F,
                0.85F - power * 0.22F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12314_,
                SoundSource.PLAYERS,
                0.70F + power * 0.35F,
                0.72F - power * 0.12F
        );

        // Clears charge and sets readyAt to what CooldownDisplayManager.readyAt gives for a
        // 120-tick cooldown, which holds back the next charge.
        state.charge = 0;
        state.readyAt = CooldownDisplayManager.readyAt(player, now, BASH_COOLDOWN);
        CooldownDisplayManager.start(player, "giant_door", "Giant Door", now, now + BASH_COOLDOWN);
    }

    /**
     * Returns the stack from m_21211_ only while m_6117_ is true and that stack is a shield with
     * Giant Door at level 1 or more; otherwise it returns f_41583_.
     */
    private static ItemStack activeGiantDoor(Player player) {
        if (!player.m_6117_()) return ItemStack.f_41583_;
        ItemStack shield = player.m_21211_();
        return ShieldEnchantment.isShield(shield) && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), shield) > 0
                ? shield
                : ItemStack.f_41583_;
    }

    private static ItemStack heldGiantDoor(Player player) {
        // The main hand is checked first, so a door in each hand resolves to the main-hand one.
        ItemStack main = player.m_21205_();
        if (ShieldEnchantment.isShield(main) && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), main) > 0) {
            return main;
        }

        ItemStack offhand = player.m_21206_();
        if (ShieldEnchantment.isShield(offhand) && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), offhand) > 0) {
            return offhand;
        }

        return ItemStack.f_41583_;
    }

    // Puts a tagged copy of the shield into the other hand, moving whatever was there to a free hotbar slot.
    private static boolean ensurePhantomShield(ServerPlayer player, ItemStack shield) {
        // The phantom goes opposite the hand in use; for example, a guard held in the main hand
        // puts it in OFFHAND.
        InteractionHand used = player.m_7655_();
        EquipmentSlot oppositeSlot = used == InteractionHand.MAIN_HAND
                ? EquipmentSlot.OFFHAND
                : EquipmentSlot.MAINHAND;

        ItemStack occupied = player.m_6844_(oppositeSlot);
        // When the phantom is already in place, each later tick returns here without changing
        // anything.
        if (isPhantom(occupied)) return true;

        // Clears stale phantoms elsewhere, such as one left over after switching hands. The slot
        // is then read again because this may have emptied it.
        removePhantomShields(player);

        occupied = player.m_6844_(oppositeSlot);
        if (!occupied.m_41619_()) {
            int emptyHotbar = -1;
            // Only hotbar slots 0 to 8 are searched for a place to move the item in the other
            // hand.
            for (int slot = 0; slot < 9; slot++) {
                if (player.m_150109_().m_8020_(slot).m_41619_()) {
                    emptyHotbar = slot;
                    break;
                }
            }

            if (emptyHotbar < 0) {
                player.m_5661_(
                        Component.m_237113_("Giant Door needs a free hand."),
                        true
                );
                player.m_9236_().m_5594_(
                        null,
                        player.m_20183_(),
                        SoundEvents.f_11797_,
                        SoundSource.PLAYERS,
                        0.55F,
                        0.80F
                );
                return false;
            }

            player.m_150109_().m_6836_(emptyHotbar, occupied);
            player.m_8061_(oppositeSlot, ItemStack.f_41583_);
        }

        // A one-item copy of the in-use shield, tagged so that isPhantom and the cleanup code can
        // find it.
        ItemStack phantom = shield.m_41777_();
        phantom.m_41764_(1);
        phantom.m_41784_().m_128379_(PHANTOM_SHIELD, true);
        player.m_8061_(oppositeSlot, phantom);
        player.f_36095_.m_38946_();
        return true;
    }

    private static boolean isPhantom(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(PHANTOM_SHIELD);
    }

    private static void removePhantomShields(ServerPlayer player) {
        boolean changed = false;
        // Checks every slot of the inventory container and syncs the menu only if something was
        // removed.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (isPhantom(player.m_150109_().m_8020_(slot))) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
                changed = true;
            }
        }
        if (changed) {
            player.f_36095_.m_38946_();
        }
    }

    /**
     * Sets fireDisabledUntil about 100 ticks ahead, which makes playerTick keep the guard down
     * until then. It also zeroes charge, stops item use, puts a 100-tick item cooldown on the
     * shield and strips the phantom.
     */
    private static void disarmWithFire(Player player, ItemStack shield) {
        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        long now = player.m_9236_().m_46467_();
        state.fireDisabledUntil = CooldownDisplayManager.readyAt(player, now, 100L);
        state.charge = 0;
        player.m_5810_();
        player.m_36335_().m_41524_(shield.m_41720_(), 100);
        endGuard((ServerPlayer) player, state);

        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(
                ParticleTypes.f_123744_,
                player.m_20185_(),
                player.m_20188_() - 0.3D,
                player.m_20189_(),
                24,
                0.65D,
                0.55D,
                0.65D,
                0.065D
        );
        level.m_8767_(
                ParticleTypes.f_123755_,
                player.m_20185_(),
                player.m_20188_() - 0.3D,
                player.m_20189_(),
                14,
                0.70D,
                0.55D,
                0.70D,
                0.035D
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12347_,
                SoundSource.PLAYERS,
                0.90F,
                0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11937_,
                SoundSource.PLAYERS,
                0.65F,
                0.70F
        );

        CooldownDisplayManager.start(player, "giant_door_fire", "Giant Door Burnout", now, now + 100L);
    }

    private static boolean withinDualGuard(Player player, DamageSource source) {
        Vec3 sourcePosition = source.m_7270_();
        if (sourcePosition == null) return false;

        Vec3 offset = sourcePosition.m_82546_(player.m_20182_());
        if (offset.m_82556_() < 0.001D) return true;

        Vec3 look = horizontalLook(player);
        Vec3 toSource = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_).m_82541_();
        return look.m_82526_(toSource) >= Math.cos(Math.toRadians(105.0D));
    }

    /**
     * Drops the vertical part of the look vector and normalizes it. When the player looks nearly
     * straight up or down, the flat part is almost zero, so it falls back to (0, 0, 1).
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() < 0.001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : horizontal.m_82541_();
    }

    /**
     * Wear is at least 1. The break callback gets the slot matching the hand in use.
     */
    private static void damageShield(Player player, ItemStack shield, int damage) {
        EquipmentSlot slot = player.m_7655_() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;

        shield.m_41622_(Math.max(1, damage), player, broken -> broken.m_21166_(slot));
    }

    /**
     * Places count single particles evenly around a flat circle; for example, count 14 gives a
     * step of 2π/14 radians.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            level.m_8767_(
                    ParticleTypes.f_123796_,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius,
                    1,
                    0.0D,
                    0.025D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * Leaves readyAt and fireDisabledUntil as they are, so cooldowns outlast the end of a guard.
     */
    private static void resetGuard(State state) {
        state.blocking = false;
        state.charge = 0;
        state.wasCrouching = false;
    }

    private static void endGuard(ServerPlayer player, State state) {
        removePhantomShields(player);
        resetGuard(state);
    }


    /**
     * Removes phantom copies from a dead player's drops, so only the real shield can drop.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventPhantomDrops(LivingDropsEvent event) {
        if (!Config.isEnabled("giant_door")) return;

        if (event.getEntity() instanceof Player) {
            event.getDrops().removeIf(drop -> isPhantom(drop.m_32055_()));
        }
    }

    @SubscribeEvent
    public static void preventPhantomToss(ItemTossEvent event) {
        // A phantom copy the player throws out is discarded instead of landing as a real shield.
        if (isPhantom(event.getEntity().m_32055_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The State is removed before the phantoms are stripped, so a rejoin starts with a fresh
        // State.
        State state = STATES.remove(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) removePhantomShields(player);
        if (state != null) resetGuard(state);
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Resets every State and then empties the map.
        STATES.values().forEach(GiantDoorEvents::resetGuard);
        STATES.clear();
    }

    /**
     * blocking means the guard was up on the previous tick, and wasCrouching holds the previous
     * tick's crouch flag for edge detection. charge runs from 0 to 60, while readyAt and
     * fireDisabledUntil are game times.
     */
    private static final class State {
        private boolean blocking;
        private boolean wasCrouching;
        private int charge;
        private long readyAt;
        private long fireDisabledUntil;
    }
}
