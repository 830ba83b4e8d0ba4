/*
 * Lets an in-use shield with Chargeback absorb one hit of a particular damage type and store it as
 * a boolean in the stack's NBT. The charge is later released as a line of six strikes moving away
 * from the player. captureLightning sets the flag, playerTick shows idle effects while a charged
 * shield is held, and releaseCharge clears the flag and queues a Discharge in the static
 * DISCHARGES list. serverTick advances each queued Discharge once per server tick, and
 * serverStopped and logout prune the list.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChargebackEvents {
    /**
     * NBT key of the stored-charge flag; it lives on the item stack, so the charge travels with
     * the shield.
     */
    private static final String STORED = "enchantaporeum:chargeback_stored";
    /**
     * Pending discharges for all levels; read and changed by serverTick, beginDischarge,
     * serverStopped and logout, with entries removed once tick() returns false.
     */
    private static final List<Discharge> DISCHARGES = new ArrayList<>();

    private ChargebackEvents() {}

    public static boolean isCharged(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_(STORED);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureLightning(LivingHurtEvent event) {
        if (!Config.isEnabled("chargeback")) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Only the one checked damage type is absorbed, and only while the entity's use-state
        // check passes.
        if (!event.getSource().m_276093_(DamageTypes.f_268450_) || !entity.m_6117_()) {
            return;
        }

        ItemStack shield = entity.m_21211_();
        // An already-charged shield doesn't absorb, so a second hit of that type deals its normal
        // damage until the charge is released.
        if (!ShieldEnchantment.isShield(shield)
            || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CHARGEBACK.get(), shield) <= 0
            || isCharged(shield)) {
            return;
        }

        // Setting the flag and zeroing the amount together make the absorbed hit harmless; HIGHEST
        // priority lets this run before lower-priority handlers see the amount.
        shield.m_41784_().m_128379_(STORED, true);
        event.setAmount(0F);
        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20188_() - 0.25D, entity.m_20189_(),
            38, 0.55D, 0.65D, 0.55D, 0.18D);
        level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20188_() - 0.25D, entity.m_20189_(),
            18, 0.4D, 0.5D, 0.4D, 0.08D);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.75F, 1.55F);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.75F, 1.35F);
        if (entity instanceof Player player) {
            player.m_5661_(Component.m_237115_("enchantment.enchantaporeum.chargeback.stored"), true);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("chargeback")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;
        ItemStack chargedShield = heldChargedShield(player);
        if (chargedShield.m_41619_() || player.f_19797_ % 8 != 0) {
            return;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        // A 0.32-block offset built from the look vector and the up axis, placing the particles to
        // one side of the player.
        Vec3 side = player.m_20154_().m_82537_(new Vec3(0D, 1D, 0D)).m_82541_().m_82490_(0.32D);
        level.m_8767_(ParticleTypes.f_175830_,
            player.m_20185_() + side.f_82479_, player.m_20188_() - 0.42D, player.m_20189_() + side.f_82481_,
            3, 0.12D, 0.18D, 0.12D, 0.025D);
        // This is nested inside the every-8-ticks gate, but 40 is a multiple of 8, so the sound
        // still plays every 40 ticks. At tick 80 both tests pass, while tick 20 already returned
        // above.
        if (player.f_19797_ % 40 == 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 0.18F, 1.9F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void releaseCharge(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("chargeback")) {
            return;
        }
        Player player = event.getEntity();
        ItemStack shield = event.getItemStack();
        // Release needs the player check, a Chargeback shield as the clicked item, and a stored
        // charge; otherwise the click proceeds normally.
        if (!player.m_6047_()
            || !ShieldEnchantment.isShield(shield)
            || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CHARGEBACK.get(), shield) <= 0
            || !isCharged(shield)) {
            return;
        }

        // Cancelled with SUCCESS on both sides, before the server-only check below, so the
        // shield's normal use starts on neither side.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The flag is cleared before queueing, so a repeat click sees an uncharged shield and one
        // charge can't queue two discharges.
        shield.m_41784_().m_128379_(STORED, false);
        player.m_5661_(Component.m_237115_("enchantment.enchantaporeum.chargeback.released"), true);
        beginDischarge(serverLevel, serverPlayer);
    }

    private static ItemStack heldChargedShield(Player player) {
        ItemStack main = player.m_21205_();
        if (ShieldEnchantment.isShield(main) && isCharged(main)) {
            return main;
        }
        ItemStack offhand = player.m_21206_();
        return ShieldEnchantment.isShield(offhand) && isCharged(offhand) ? offhand : ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("chargeback")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Uses an explicit iterator so finished entries can be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Discharge> iterator = DISCHARGES.iterator();
        while (iterator.hasNext()) {
            Discharge discharge = iterator.next();
            if (!discharge.tick()) {
                iterator.remove();
            }
        }
    }

    private static void beginDischarge(ServerLevel level, ServerPlayer owner) {
        Vec3 look = owner.m_20154_();
        // Only the horizontal part of the look is used, so strikes advance along the ground. When
        // that part is nearly zero, as when looking straight up or down, +Z is used instead.
        Vec3 forward = new Vec3(look.f_82479_, 0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-3D) {
            forward = new Vec3(0D, 0D, 1D);
        }
        forward = forward.m_82541_();
        // The origin is the player's position at release and stays fixed, so later strikes don't
        // follow the player.
        DISCHARGES.add(new Discharge(level, owner, owner.m_20182_(), forward));
        level.m_8767_(ParticleTypes.f_175830_, owner.m_20185_(), owner.m_20188_() - 0.2D, owner.m_20189_(),
            45, 0.6D, 0.55D, 0.6D, 0.24D);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.15F, 1.25F);
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // DISCHARGES is static and holds levels and players, so it is emptied when the server
        // stops; otherwise entries would carry over to a later server in the same process.
        DISCHARGES.clear();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        DISCHARGES.removeIf(discharge -> discharge.owner.m_20148_().equals(event.getEntity().m_20148_()));
    }

    private static void strike(ServerLevel level, ServerPlayer owner, Vec3 position, Set<UUID> struck) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        // If the entity type returns null, the bolt is skipped, but the area damage below still
        // applies.
        if (lightning != null) {
            lightning.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
            lightning.m_20874_(true);
            lightning.m_20879_(owner);
            level.m_7967_(lightning);
        }

        // The box reaches 1.55 blocks sideways and 2 blocks vertically from the strike. Strikes
        // are 3 blocks apart, so neighbouring 3.1-wide boxes overlap by 0.1, and the struck set
        // keeps a target in that overlap from being hit twice.
        AABB area = new AABB(position, position).m_82377_(1.55D, 2.0D, 1.55D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
            candidate -> candidate != owner && candidate.m_6084_() && !owner.m_7307_(candidate))) {
            if (struck.add(target.m_20148_())) {
                target.m_6598_(owner);
                // Marked before the damage is dealt, so a kill by the 4.5 damage can be attributed
                // to Chargeback.
                EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.CHARGEBACK.get(), owner);
                target.m_6469_(level.m_269111_().m_269548_(), 4.5F);
            }
        }
        level.m_8767_(ParticleTypes.f_175830_, position.f_82479_, position.f_82480_ + 0.4D, position.f_82481_,
            18, 0.6D, 0.35D, 0.6D, 0.15D);
    }

    /**
     * Scans one column from 5 blocks above originY down to 8 below, 14 blocks in all. For example,
     * originY 64.7 gives start 69 and scans 69 down to 56, returning the position above the first
     * block that passes both state checks.
     */
    private static Vec3 findSurface(ServerLevel level, Vec3 horizontal, double originY) {
        int x = (int) Math.floor(horizontal.f_82479_);
        int z = (int) Math.floor(horizontal.f_82481_);
        int start = (int) Math.floor(originY) + 5;
        for (int y = start; y >= start - 13; y--) {
            BlockPos block = new BlockPos(x, y, z);
            if (!level.m_8055_(block).m_60812_(level, block).m_83281_()
                && level.m_8055_(block.m_7494_()).m_60795_()) {
                return Vec3.m_82539_(block.m_7494_());
            }
        }
        // No ground found in the searched column: strike at the player's height.
        return new Vec3(horizontal.f_82479_, originY, horizontal.f_82481_);
    }

    /**
     * One released charge: six strikes along forward, sharing one struck set so each entity is
     * damaged at most once per discharge.
     */
    private static final class Discharge {
        private final ServerLevel level;
        private final ServerPlayer owner;
        private final Vec3 origin;
        private final Vec3 forward;
        private final Set<UUID> struck = new HashSet<>();
        private int age;
        private int nextStrike;

        private Discharge(ServerLevel level, ServerPlayer owner, Vec3 origin, Vec3 forward) {
            this.level = level;
            this.owner = owner;
            this.origin = origin;
            this.forward = forward;
        }

        private boolean tick() {
            age++;
            if (nextStrike >= 6) {
                return false;
            }
            // Strike k fires at age 1 + 2k, so at ages 1, 3, 5, 7, 9 and 11. It lands 3(k+1)
            // blocks out, from 3 up to 18 blocks.
            if (age < 1 + nextStrike * 2) {
                return true;
            }
            Vec3 horizontal = origin.m_82549_(forward.m_82490_(3D * (nextStrike + 1)));
            Vec3 strike = findSurface(level, horizontal, origin.f_82480_);
            ChargebackEvents.strike(level, owner, strike, struck);
            nextStrike++;
            // Returns false right after the sixth strike, so serverTick removes the entry on that
            // same tick.
            return nextStrike < 6;
        }
    }
}
