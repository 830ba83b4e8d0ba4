package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.network.YeeticusChargeTracker;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Yeeticus (leggings): holding the drop key or the use key charges a throw for up to 40 ticks.
 * A charged drop flings the held item; a charged use throws a Tomahawk or Rebound axe or a
 * Bankshot shield faster and farther. Tridents charge through their own use time past 10 ticks.
 * The server keeps its own charge start per player, so a client cannot claim a longer hold.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YeeticusEvents {
    /**
     * One value serves as the tracker's cap and as the divisor in chargeFraction.
     */
    public static final int MAX_CHARGE_TICKS = 40;
    /**
     * These keys live in the projectile's persistent data. Renaming one leaves projectiles already
     * in the world unreadable to the methods below.
     */
    private static final String LEVEL = "EnchantaporeumYeeticusLevel";
    private static final String CHARGE = "EnchantaporeumYeeticusCharge";
    private static final String EQUIPMENT = "EnchantaporeumYeeticusEquipment";
    private static final String THROWER = "EnchantaporeumYeeticusThrower";
    private static final String IMPACTED = "EnchantaporeumYeeticusImpacted";
    /**
     * Keyed by player UUID. Entries are dropped on logout and when the server stops.
     */
    private static final YeeticusChargeTracker CHARGES = new YeeticusChargeTracker(MAX_CHARGE_TICKS);

    private YeeticusEvents() {}

    /** The Yeeticus level on the worn leggings, or 0 when it is missing or disabled. */
    public static int level(Player player) {
        if (player == null || !Config.isEnabled("yeeticus")) return 0;
        return player.m_6844_(EquipmentSlot.LEGS).getEnchantmentLevel(ArmorUtilityEnchantments.YEETICUS);
    }

    /** Charge ticks as a fraction of a full 40-tick charge, from 0 to 1. */
    public static float chargeFraction(int ticks) {
        // 20 ticks give 0.5. 60 ticks clamp to 1 and negative ticks clamp to 0.
        return Mth.m_14036_(ticks / (float) MAX_CHARGE_TICKS, 0.0F, 1.0F);
    }

    /** Speed factor of a throw: 1 with no charge, up to 1.5 at level 1 and 2.85 at level 10. */
    public static float velocityMultiplier(int level, float charge) {
        if (level <= 0) return 1.0F;
        // At half charge, level 2 gives 1 + 0.5 × 0.65 = 1.325.
        return 1.0F + Mth.m_14036_(charge, 0.0F, 1.0F) * (0.35F + 0.15F * level);
    }

    /** Items the use-key charge may throw; each matches the check of the throw it leads to. */
    public static boolean canChargeEquipment(Player player, ItemStack stack) {
        if (player == null || stack.m_41619_()) return false;
        if (WeaponCompatibility.isAxeWeapon(stack) && !player.m_6144_()) {
            // Rebound is checked first. An axe carrying both answers with Rebound's setting alone,
            // even when Tomahawk is enabled.
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REBOUND.get(), stack) > 0) {
                return Config.isEnabled("rebound");
            }
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.TOMAHAWK.get(), stack) > 0) {
                return Config.isEnabled("tomahawk");
            }
        }
        // Bankshot throws on a sneaking use, as its uncharged throw does.
        return ShieldEnchantment.isShield(stack) && player.m_6144_() && Config.isEnabled("bankshot")
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BANKSHOT.get(), stack) > 0;
    }

    public static void beginCharge(ServerPlayer player, byte mode, byte hand) {
        // Only mode 1 is checked against the held item when the charge starts. Hand 1 is the off
        // hand, and any other value the main hand.
        if (mode == 1 && !canChargeEquipment(player, player.m_21120_(hand == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND))) return;
        CHARGES.begin(player.m_20148_(), mode, hand, player.m_284548_().m_46467_());
    }

    public static void cancelCharge(ServerPlayer player, byte mode, byte hand) {
        CHARGES.cancel(player.m_20148_(), mode, hand);
    }

    /**
     * Ends the charge and returns the ticks granted: the least of the server's elapsed time, 40
     * and the client's report; -1 when no matching charge was running.
     */
    public static int finishCharge(ServerPlayer player, byte mode, byte hand, int chargeTicks) {
        return CHARGES.release(player.m_20148_(), mode, hand, player.m_284548_().m_46467_(), chargeTicks);
    }

    /**
     * Drops one item, or the whole stack, from the main hand and flings it by the charge. Without
     * Yeeticus (taken off, or disabled) it is a plain drop, so the drop key keeps working.
     */
    public static void handleChargedDrop(ServerPlayer player, int ticks, boolean wholeStack) {
        int level = level(player);
        ItemStack held = player.m_21205_();
        // A dead player, or an empty hand, drops nothing.
        if (held.m_41619_() || !player.m_6084_()) return;
        ItemStack thrown = held.m_41620_(wholeStack ? held.m_41613_() : 1);
        player.m_150109_().m_6596_();
        ItemEntity item = player.m_36176_(thrown, true);
        // Without Yeeticus the item is never marked, so rangeMultiplier gives 1 for it.
        if (item == null || level <= 0) return;
        float charge = chargeFraction(ticks);
        item.m_20256_(item.m_20184_().m_82490_(velocityMultiplier(level, charge)));
        markProjectile(item, player, level, charge, false);
    }

    /** Throws the held axe or shield through its own charged throw; a plain throw without Yeeticus. */
    public static void handleChargedEquipment(ServerPlayer player, InteractionHand hand, int ticks) {
        int level = level(player);
        ItemStack held = player.m_21120_(hand);
        if (!canChargeEquipment(player, held)) return;
        // Without Yeeticus the charge is forced to 0, whatever tick count the client reported.
        float charge = level > 0 ? chargeFraction(ticks) : 0.0F;
        // Same order as canChargeEquipment: a sneaking shield, then Rebound. The last branch can
        // only be Tomahawk, because canChargeEquipment already let the item through.
        if (ShieldEnchantment.isShield(held) && player.m_6144_()) {
            BankshotEvents.throwCharged(player, hand, charge, level);
        } else if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REBOUND.get(), held) > 0) {
            ReboundEvents.throwCharged(player, hand, charge, level);
        } else {
            TomahawkEvents.throwCharged(player, hand, charge, level);
        }
    }

    /** Records the throw on the projectile, so its range and terrain impact can read it later. */
    public static void markProjectile(Entity projectile, ServerPlayer thrower, int level, float charge, boolean equipment) {
        // Overwrites any earlier mark on the same entity.
        CompoundTag data = projectile.getPersistentData();
        data.m_128405_(LEVEL, level);
        data.m_128350_(CHARGE, charge);
        data.m_128379_(EQUIPMENT, equipment);
        data.m_128362_(THROWER, thrower.m_20148_());
    }

    /** How much farther a marked projectile flies; 1 for anything not thrown with Yeeticus. */
    public static double rangeMultiplier(Entity projectile) {
        CompoundTag data = projectile.getPersistentData();
        if (!data.m_128441_(LEVEL)) return 1.0D;
        return velocityMultiplier(data.m_128451_(LEVEL), data.m_128457_(CHARGE));
    }

    /**
     * The first terrain hit of a thrown weapon charged at least halfway sends a shockwave that
     * pushes living things near the impact away; the thrower is spared.
     */
    public static void terrainImpact(Entity projectile, BlockHitResult hit) {
        CompoundTag data = projectile.getPersistentData();
        if (!data.m_128441_(LEVEL) || !data.m_128471_(EQUIPMENT) || data.m_128471_(IMPACTED)) return;
        if (!(projectile.m_9236_() instanceof ServerLevel level)) return;
        int rank = data.m_128451_(LEVEL);
        float charge = data.m_128457_(CHARGE);
        // A throw under half charge returns before IMPACTED is set. Its stored charge never
        // changes, so every later hit is turned away here too.
        if (charge < 0.5F) return;
        // Set before the push, so only the first hit that qualifies sends a shockwave.
        data.m_128379_(IMPACTED, true);
        Vec3 center = hit.m_82450_();
        // Level 3 at full charge gives a radius of 2.25 and a strength of 0.64. Level 1 at half
        // charge gives 0.875 and 0.24.
        double radius = (1.5D + rank * 0.25D) * charge;
        double strength = charge * (0.4D + rank * 0.08D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                living -> living.m_6084_() && !(data.m_128403_(THROWER) && living.m_20148_().equals(data.m_128342_(THROWER))))) {
            living.m_147240_(strength, center.f_82479_ - living.m_20185_(), center.f_82481_ - living.m_20189_());
        }
        level.m_5594_(null, hit.m_82425_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F + charge * 0.4F, 0.8F);
    }

    /** A thrown trident's charge is its owner's use time beyond the 10 ticks a throw needs. */
    @SubscribeEvent
    public static void chargedTrident(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ThrownTrident trident) || !(event.getLevel() instanceof ServerLevel)
                || !(trident.m_19749_() instanceof ServerPlayer player)) return;
        // A trident that already has a mark is left alone, so joining a level again does not scale
        // its velocity twice.
        if (trident.getPersistentData().m_128441_(LEVEL)) return;
        int level = level(player);
        ItemStack using = player.m_21211_();
        if (level <= 0 || using.m_41619_()) return;
        // 30 ticks of use leave 20 past the threshold, a charge of 0.5. 50 ticks or more give 1.
        float charge = chargeFraction(Math.max(0, using.m_41779_() - player.m_21212_() - 10));
        // A throw released at 10 ticks or less stays unmarked.
        if (charge <= 0.0F) return;
        trident.m_20256_(trident.m_20184_().m_82490_(velocityMultiplier(level, charge)));
        markProjectile(trident, player, level, charge, true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHARGES.clear(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        CHARGES.clear();
    }
}
