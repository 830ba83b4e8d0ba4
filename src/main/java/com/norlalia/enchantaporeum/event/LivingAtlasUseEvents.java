/*
 * Right-clicking the checked map item when it carries Living Atlas replaces the normal use. The
 * server creates a filled map centred on the player, copying the enchantments and any custom name.
 * One item is consumed unless the player's ability flag is set, and a use statistic is awarded.
 * The new map goes into the hand if the stack emptied, otherwise into the inventory, or it is
 * dropped if the inventory is full.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LivingAtlasUseEvents {
    private LivingAtlasUseEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useEmptyAtlas(PlayerInteractEvent.RightClickItem event) {
        ItemStack emptyMap = event.getItemStack();
        if (!emptyMap.m_150930_(Items.f_42676_)
                || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.LIVING_ATLAS.get(), emptyMap) <= 0) {
            return;
        }

        // Cancelling on both sides with SUCCESS stops the item's ordinary use. The client then
        // returns and leaves the work to the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Fill a map centred on the player and carry the enchantments over to it
        Player player = event.getEntity();
        // Flooring keeps negative coordinates in the right block: x = -3.4 gives -4, where a plain
        // cast would give -3.
        ItemStack atlas = MapItem.m_42886_(level, (int) Math.floor(player.m_20185_()), (int) Math.floor(player.m_20189_()), (byte) 0, true, false);
        EnchantmentHelper.m_44865_(EnchantmentHelper.m_44831_(emptyMap), atlas);

        if (emptyMap.m_41788_()) {
            atlas.m_41714_(emptyMap.m_41786_());
        }

        if (!player.m_150110_().f_35937_) {
            emptyMap.m_41774_(1);
        }

        player.m_36246_(Stats.f_12982_.m_12902_(Items.f_42676_));
        // When the last item was used, the hand slot is overwritten with the new map.
        if (emptyMap.m_41619_()) {
            player.m_21008_(event.getHand(), atlas);
        } else if (!player.m_150109_().m_36054_(atlas)) {
            player.m_36176_(atlas, false);
        }
    }
}
