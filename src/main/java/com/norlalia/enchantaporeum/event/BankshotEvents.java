/*
 * Lets a shield with Bankshot be thrown as a BankshotShieldEntity. A qualifying right-click is
 * claimed at highest priority on both sides, but only the server throws, and only when
 * YeeticusEvents reports no level for the player. throwCharged is the entry that throws with a
 * charge and a yeeticus level. Both paths end in performThrow, which moves the shield out of the
 * hand into the entity and launches it along the look direction.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.entity.BankshotShieldEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BankshotEvents {
    private BankshotEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void throwShield(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("bankshot")) return;
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BANKSHOT.get(), stack);
        if (level <= 0 || !ShieldEnchantment.isShield(stack) || !player.m_6144_()) return;
        // Cancelling with SUCCESS before the side check means the client also skips the shield's
        // normal use, not just the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player.m_9236_() instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)) return;
        // With a yeeticus level the plain throw is skipped, leaving the shield to be thrown only
        // through throwCharged.
        if (YeeticusEvents.level(serverPlayer) > 0) return;
        performThrow(serverPlayer, event.getHand(), 0.0F, 0);
    }

    public static void throwCharged(ServerPlayer player, InteractionHand hand, float charge, int yeeticusLevel) {
        ItemStack stack = player.m_21120_(hand);
        // Nothing happens if the stack in that hand no longer has Bankshot or is no longer a
        // shield.
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BANKSHOT.get(), stack) > 0 && ShieldEnchantment.isShield(stack)) {
            performThrow(player, hand, charge, yeeticusLevel);
        }
    }

    private static void performThrow(ServerPlayer player, InteractionHand hand, float charge, int yeeticusLevel) {
        ServerLevel level = player.m_284548_();
        ItemStack stack = player.m_21120_(hand);
        int enchantLevel = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BANKSHOT.get(), stack);
        if (enchantLevel <= 0 || !ShieldEnchantment.isShield(stack)) return;
        ItemStack thrown = stack.m_41777_();
        player.m_21008_(hand, ItemStack.f_41583_);
        BankshotShieldEntity shield = new BankshotShieldEntity(level, player, thrown, enchantLevel, hand);
        Vec3 look = player.m_20154_().m_82541_();
        // Speed grows by 0.055 per level, so level 3 gives 1.42 + 0.165 = 1.585 before any
        // yeeticus multiplier.
        double speed = 1.42 + enchantLevel * 0.055;
        if (yeeticusLevel > 0) {
            speed *= YeeticusEvents.velocityMultiplier(yeeticusLevel, charge);
            YeeticusEvents.markProjectile(shield, player, yeeticusLevel, charge, true);
        }
        shield.m_20256_(look.m_82490_(speed));
        // The hand was emptied before spawning, so if the level refuses the entity, the kept stack
        // goes back into the hand and the shield is not lost.
        if (!level.m_7967_(shield)) {
            player.m_21008_(hand, thrown);
            return;
        }
        // Pitch rises by charge times 0.16 only for yeeticus throws; a charge of 1 gives 1.51.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.8F, 1.35F + (yeeticusLevel > 0 ? charge * 0.16F : 0.0F));
    }
}
