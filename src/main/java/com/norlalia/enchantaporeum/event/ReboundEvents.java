/*
 * Turns right-clicks with a Rebound axe into thrown ReboundAxeEntity projectiles. throwAxe cancels
 * normal use and throws at once on the server unless the player has Yeeticus, in which case
 * throwCharged, taking a power and Yeeticus level, is the entry. performThrow moves the held stack
 * into the entity, empties the hand, launches it and starts a 120-tick cooldown.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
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
public final class ReboundEvents {
    private ReboundEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void throwAxe(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("rebound")) return;
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // Players for whom m_6144_() is true keep normal item use.
        if (player.m_6144_()) return;
        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REBOUND.get(), held);
        if (level <= 0 || !WeaponCompatibility.isAxeWeapon(held)) {
            return;
        }
        // Cancelled with SUCCESS before the side check, so normal use is suppressed even where no
        // throw happens.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player.m_9236_() instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // With Yeeticus the plain right-click only suppresses normal use; the throw goes through
        // throwCharged.
        if (YeeticusEvents.level(serverPlayer) > 0) return;
        performThrow(serverPlayer, event.getHand(), 0.0F, 0);
    }

    public static void throwCharged(ServerPlayer player, InteractionHand hand, float power, int yeeticusLevel) {
        if (player.m_6144_()) return;
        ItemStack held = player.m_21120_(hand);
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REBOUND.get(), held) <= 0
                || !WeaponCompatibility.isAxeWeapon(held)) {
            return;
        }
        performThrow(player, hand, power, yeeticusLevel);
    }

    private static void performThrow(ServerPlayer player, InteractionHand hand, float power, int yeeticusLevel) {
        ServerLevel level = player.m_284548_();
        ItemStack held = player.m_21120_(hand);
        int reboundLevel = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REBOUND.get(), held);
        // An item still on cooldown from an earlier throw stops here, before the hand is emptied.
        if (reboundLevel <= 0 || !WeaponCompatibility.isAxeWeapon(held)
                || player.m_36335_().m_41519_(held.m_41720_())) {
            return;
        }

        // The copy travels with the entity together with the Rebound level and the hand, while
        // that hand is set empty.
        ItemStack projectileStack = held.m_41777_();
        player.m_21008_(hand, ItemStack.f_41583_);
        ReboundAxeEntity axe = new ReboundAxeEntity(level, player, projectileStack, reboundLevel, hand);
        Vec3 direction = player.m_20154_().m_82541_();
        // Base speed 1.26 plus 0.06 per level: level 3 gives 1.44, which Yeeticus then scales for
        // the given power.
        double speed = 1.26D + reboundLevel * 0.06D;
        if (yeeticusLevel > 0) {
            speed *= YeeticusEvents.velocityMultiplier(yeeticusLevel, power);
            YeeticusEvents.markProjectile(axe, player, yeeticusLevel, power, true);
        }
        axe.m_20256_(direction.m_82490_(speed));
        // Give the axe back if the entity could not be spawned
        if (!level.m_7967_(axe)) {
            player.m_21008_(hand, projectileStack);
            // Returning before the cooldown means a failed spawn costs no cooldown.
            return;
        }
        long now = level.m_46467_();
        int cooldown = 120;
        // The cooldown is keyed by item type, so other stacks of the same item wait too; the
        // display spans the same 120 ticks of m_46467_() time.
        player.m_36335_().m_41524_(projectileStack.m_41720_(), cooldown);
        CooldownDisplayManager.start(player, "rebound", "Rebound " + reboundLevel, now, now + cooldown);
        // Pitch rises 0.06 per level and, with Yeeticus, 0.14 per unit of power: level 2 at power
        // 1 gives 1.28.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS,
                0.84F, 1.02F + reboundLevel * 0.06F + (yeeticusLevel > 0 ? power * 0.14F : 0.0F));
    }
}
