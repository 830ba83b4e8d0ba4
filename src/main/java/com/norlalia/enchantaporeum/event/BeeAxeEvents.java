/*
 * Adds two axe behaviours on block events. Scraping wax off a block with a Waxwright axe gives
 * back one item, either into the inventory or dropped at the block, with particles and a sound.
 * Breaking a beehive with a Hivekeeper axe that also has a second required enchantment replaces
 * the normal break. The hive's persistent data gets a keeper level and a reset timer, the hive is
 * handed its item stack, the block is replaced, and that item is dropped. The two persistent-data
 * key names are public constants.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class BeeAxeEvents {

    public static final String HIVEKEEPER_LEVEL = "EnchantaporeumHivekeeperLevel";
    public static final String HIVEKEEPER_TIMER = "EnchantaporeumHivekeeperTimer";

    private BeeAxeEvents() {
    }

    @SubscribeEvent
    public static void onWaxScrape(BlockEvent.BlockToolModificationEvent event) {
        // Simulated calls only preview the action, so nothing is handed out for them, and other
        // tool actions are ignored.
        if (event.isSimulated() || event.getToolAction() != ToolActions.AXE_WAX_OFF) return;
        Player player = event.getPlayer();
        // Runs only on the server level; a null player or the client side returns early.
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack tool = event.getHeldItemStack();
        if (!WeaponCompatibility.isAxeWeapon(tool) || tool.getEnchantmentLevel(ModEnchantments.WAXWRIGHT.get()) <= 0) return;
        // Only blocks that actually lose their wax give honeycomb back.
        if (event.getState().m_60734_().getToolModifiedState(event.getState(), event.getContext(), ToolActions.AXE_WAX_OFF, true) == null) return;

        BlockPos pos = event.getContext().m_8083_();
        ItemStack reclaimed = new ItemStack(Items.f_42784_);
        // If the inventory cannot take the item, it is dropped at the scraped position instead.
        if (!player.m_150109_().m_36054_(reclaimed)) {
            Block.m_49840_(level, pos, reclaimed);
        }
        level.m_8767_(ParticleTypes.f_175829_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.65, pos.m_123343_() + 0.5, 8, 0.28, 0.22, 0.28, 0.02);
        level.m_8767_(ParticleTypes.f_123781_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.75, pos.m_123343_() + 0.5, 3, 0.18, 0.12, 0.18, 0.0);
        level.m_5594_(null, pos, SoundEvents.f_144178_, SoundSource.BLOCKS, 0.45F, 1.35F);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHiveBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack tool = player.m_21205_();
        int keeper = tool.getEnchantmentLevel(ModEnchantments.HIVEKEEPER.get());
        // The tool needs Hivekeeper, must count as an axe, and needs Enchantments.f_44985_; if any
        // of these is missing, the normal break goes ahead.
        if (keeper <= 0 || !WeaponCompatibility.isAxeWeapon(tool) || tool.getEnchantmentLevel(Enchantments.f_44985_) <= 0) return;
        BlockPos pos = event.getPos();
        // Only beehive block entities whose m_58774_() is false are handled, and blocks whose item
        // is Items.f_41852_ are skipped.
        if (!(level.m_7702_(pos) instanceof BeehiveBlockEntity hive) || hive.m_58774_()) return;
        BlockState state = event.getState();
        if (state.m_60734_().m_5456_() == Items.f_41852_) return;

        // The break is cancelled and the block is removed by hand, so the item dropped below is
        // the only drop.
        event.setCanceled(true);
        // The keeper level is capped at 3, so Hivekeeper V stores 3, and the timer restarts at 0
        // on each harvest.
        hive.getPersistentData().m_128405_(HIVEKEEPER_LEVEL, Math.min(3, keeper));
        hive.getPersistentData().m_128405_(HIVEKEEPER_TIMER, 0);
        hive.m_6596_();
        ItemStack beehive = new ItemStack(state.m_60734_().m_5456_());
        hive.m_187476_(beehive);
        // The block is set with flag 3, and the item is then spawned at the block's centre,
        // slightly raised.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.35, pos.m_123343_() + 0.5, beehive);
        drop.m_32060_();
        level.m_7967_(drop);
        // The tool takes 1 damage unless the player's f_35937_ ability is set; the callback passes
        // player.m_7655_() on.
        if (!player.m_150110_().f_35937_) {
            tool.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
        }
        level.m_8767_(ParticleTypes.f_175828_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 12, 0.32, 0.32, 0.32, 0.02);
        level.m_8767_(ParticleTypes.f_123779_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 4, 0.25, 0.2, 0.25, 0.0);
        level.m_5594_(null, pos, SoundEvents.f_11698_, SoundSource.BLOCKS, 0.8F, 1.05F);
        level.m_46796_(2001, pos, Block.m_49956_(state));
    }
}
