/*
 * Turns a right-click with a TOMAHAWK-enchanted axe into a thrown ThrownAxeEntity that carries the
 * held stack. A plain right-click enters through throwAxe, and a charged throw enters through
 * throwCharged with a charge and a Yeeticus level; both apply the same guards and lead to
 * performThrow. The player's persistent data holds the UUID of the axe in flight and the game time
 * the next throw is allowed. Throwing while an axe is active recalls that axe instead, and if
 * spawning fails the stack goes back into the hand.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TomahawkEvents {
    /**
     * Persistent-data key holding the UUID of the axe in flight; it is written only after a
     * successful spawn and is cleared by activeAxe once the axe is gone.
     */
    private static final String ACTIVE_AXE = "EnchantaporeumThrownAxe";
    private static final String READY_AT = "EnchantaporeumTomahawkReadyAt";

    private TomahawkEvents() {}

    /**
     * Runs before lower-priority listeners so it can claim the click by cancelling it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void throwAxe(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("tomahawk")) {
            return;
        }
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // A player who passes the m_6144_ check or an item with REBOUND leaves the click to other
        // handling.
        if (player.m_6144_()
                || EnchantmentLevels.getItemEnchantmentLevel(
                        ModEnchantments.REBOUND.get(), held) > 0) {
            return;
        }
        int tomahawk = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.TOMAHAWK.get(), held);
        if (tomahawk <= 0 || !WeaponCompatibility.isAxeWeapon(held)) {
            return;
        }
        // Cancelled with SUCCESS on both sides, so the normal use of the item never runs even
        // though only the server throws.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (player.m_9236_() instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            // Yeeticus-enchanted axes are thrown through the charged path instead.
            if (YeeticusEvents.level(serverPlayer) > 0) {
                return;
            }
            performThrow(serverPlayer, event.getHand(), 0.0f, 0);
        }
    }

    /**
     * Entry point for the charged path, which does not pass through throwAxe, so it repeats that
     * method's guards before throwing.
     */
    public static void throwCharged(ServerPlayer player, InteractionHand hand,
                                    float charge, int yeeticusLevel) {
        if (player.m_6144_()) {
            return;
        }
        ItemStack held = player.m_21120_(hand);
        if (EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.REBOUND.get(), held) > 0) {
            return;
        }
        int tomahawk = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.TOMAHAWK.get(), held);
        if (tomahawk <= 0 || !WeaponCompatibility.isAxeWeapon(held)) {
            return;
        }
        performThrow(player, hand, charge, yeeticusLevel);
    }

    private static void performThrow(ServerPlayer player, InteractionHand hand,
                                     float charge, int yeeticusLevel) {
        ServerLevel server = player.m_284548_();
        ItemStack held = player.m_21120_(hand);
        // Checked again because both callers reach this method.
        int tomahawk = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.TOMAHAWK.get(), held);
        if (tomahawk <= 0 || !WeaponCompatibility.isAxeWeapon(held)) {
            return;
        }
        long now = server.m_46467_();
        // READY_AT reads as 0 before the first throw, so a first throw is never blocked.
        if (now < player.getPersistentData().m_128454_(READY_AT)) {
            return;
        }
        // A second throw while an axe is in flight calls it back instead.
        ThrownAxeEntity existing = activeAxe(player);
        if (existing != null) {
            existing.beginRecall();
            return;
        }

        int recollection = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.RECOLLECTION.get(), held);
        int channeling = EnchantmentLevels.getItemEnchantmentLevel(
                Enchantments.f_44958_, held);
        int embedded = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.EMBEDDED.get(), held);
        // The copy travels with the entity, and the hand is emptied so the item is not held and
        // thrown at once.
        ItemStack thrown = held.m_41777_();
        player.m_21008_(hand, ItemStack.f_41583_);
        ThrownAxeEntity axe = new ThrownAxeEntity(
                server, player, thrown, tomahawk, recollection, channeling,
                embedded, hand);
        Vec3 direction = player.m_20154_().m_82541_();
        // Base speed grows by 0.12 per Tomahawk level: level 3 gives 1.58 before any Yeeticus
        // multiplier.
        double speed = 1.22 + tomahawk * 0.12;
        if (yeeticusLevel > 0) {
            speed *= YeeticusEvents.velocityMultiplier(yeeticusLevel, charge);
            YeeticusEvents.markProjectile(axe, player, yeeticusLevel, charge, true);
        }
        axe.m_20256_(direction.m_82490_(speed));
        // If the level refuses the entity, the copy goes back into the hand and no cooldown is
        // set.
        if (!server.m_7967_(axe)) {
            player.m_21008_(hand, thrown);
            return;
        }
        player.getPersistentData().m_128362_(ACTIVE_AXE, axe.m_20148_());
        // The same 30 ticks feed READY_AT, the item cooldown and the cooldown display.
        int cooldown = 30;
        player.getPersistentData().m_128356_(READY_AT, now + cooldown);
        player.m_36335_().m_41524_(thrown.m_41720_(), cooldown);
        CooldownDisplayManager.start(player, "tomahawk",
                "Tomahawk " + tomahawk, now, now + cooldown);
        // The pitch rises with level and charge: level 2 gives 0.90, and adding Yeeticus at charge
        // 1 gives 1.08.
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_,
                SoundSource.PLAYERS, 0.82f,
                0.78f + tomahawk * 0.06f + (yeeticusLevel > 0 ? charge * 0.18f : 0.0f));
    }

    /**
     * Does nothing when no axe is in flight.
     */
    public static void recall(ServerPlayer player) {
        ThrownAxeEntity axe = activeAxe(player);
        if (axe != null) {
            axe.beginRecall();
        }
    }

    /**
     * Searches every ServerLevel from player.f_8924_.m_129785_(), so an axe in a different level
     * from the player is still found.
     */
    private static ThrownAxeEntity activeAxe(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(ACTIVE_AXE)) {
            return null;
        }
        UUID uuid = data.m_128342_(ACTIVE_AXE);
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof ThrownAxeEntity axe && axe.m_6084_()) {
                return axe;
            }
        }
        // A stale or dead entry is removed, so the next throw is not treated as a recall.
        data.m_128473_(ACTIVE_AXE);
        return null;
    }
}
