/*
 * Lets a sneaking server player rebind a spawner marked with Spawnwright by right-clicking it with
 * a spawn egg. bind reads the Spawnwright level that WorkstationEnchantmentsData stores for the
 * clicked position. When that level is above zero, the spawner is given the egg's entity type and
 * the block is marked changed and updated. The egg is then consumed unless the player's f_35937_
 * ability flag is set, and effects play. The event is cancelled with SUCCESS so the click counts
 * as handled.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class SpawnerSpawnwrightEvents {

    private SpawnerSpawnwrightEvents() {
    }

    /**
     * HIGHEST priority lets this handler claim the click before lower-priority listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void bind(PlayerInteractEvent.RightClickBlock event) {
        // Only ServerPlayer clicks qualify, so nothing runs for client-side events.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.m_284548_();

        // Only sneaking players rebind a Spawnwright spawner with a spawn egg.
        if (!player.m_6144_()) {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(event.getPos());
        if (!(blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity)) {
            return;
        }
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        // A spawner without a stored Spawnwright level above zero keeps its normal right-click
        // behaviour, since the event is left uncancelled.
        if (data.level(event.getPos(), ModEnchantments.SPAWNWRIGHT.get()) <= 0) {
            return;
        }

        ItemStack held = player.m_21120_(event.getHand());
        if (!(held.m_41720_() instanceof SpawnEggItem spawnEgg)) {
            return;
        }

        // Hands the egg's entity type, looked up from the held stack's m_41783_ tag, and the
        // level's random source to the spawner.
        spawnerBlockEntity.m_252803_(spawnEgg.m_43228_(held.m_41783_()), level.f_46441_);
        spawnerBlockEntity.m_6596_();
        // Passing the current state as both old and new notifies listeners with UPDATE_ALL without
        // changing the block itself.
        level.m_7260_(event.getPos(), level.m_8055_(event.getPos()), level.m_8055_(event.getPos()), Block.UPDATE_ALL);

        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }

        level.m_8767_(ParticleTypes.f_123809_,
                event.getPos().m_123341_() + 0.5D,
                event.getPos().m_123342_() + 0.75D,
                event.getPos().m_123343_() + 0.5D,
                32,
                0.55D,
                0.55D,
                0.55D,
                0.08D);
        level.m_5594_(null, event.getPos(), SoundEvents.f_11859_, SoundSource.BLOCKS, 0.8F, 1.2F);
        // Cancelling only happens after a successful rebind; every earlier return leaves the event
        // untouched.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
