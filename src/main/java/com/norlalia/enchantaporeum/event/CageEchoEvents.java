/*
 * Handles a main-hand item use by a server player holding a pickaxe with Cage Echo. The use is
 * cancelled, and once a per-player cooldown kept in persistent data has passed, the code scans
 * block entities in nearby chunks for spawners that PlayerPlacedBlocksData does not list. listen
 * sets the scan radii from the rank, nearestNaturalSpawner returns the closest match inside a
 * vertical cylinder, and pulse plays an effect sized by the outcome. listen then sends an
 * action-bar message whose detail grows with the rank.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cage Echo sweeps loaded chunks for natural spawner blocks around the player and reports
 * presence, strength and vertical position depending on its level.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CageEchoEvents {
    /**
     * Holds the game tick at which the next scan is allowed, so the cooldown carries across
     * separate clicks.
     */
    private static final String READY_AT = "enchantaporeum:cage_echo_ready";
    private static final long COOLDOWN_TICKS = 2_400L; // two minutes

    private CageEchoEvents() {}

    @SubscribeEvent
    public static void listen(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("cage_echo")) return;
        // Only a main-hand use by a ServerPlayer in a ServerLevel for whom m_6144_ is true goes
        // on; every other case returns before the event is touched.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !player.m_6144_()) return;

        ItemStack pickaxe = event.getItemStack();
        if (!MiningEnchantment.isPickaxe(pickaxe)) return;
        // Any rank of 3 or more behaves like 3 below, because only ranks 1 and 2 return early.
        int rank = pickaxe.getEnchantmentLevel(ModEnchantments.CAGE_ECHO.get());
        if (rank <= 0) return;

        // Cancelling comes before the cooldown check, so a click during cooldown still uses up the
        // interaction with SUCCESS but runs no scan and sends no message.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        long now = level.m_46467_();
        long readyAt = player.getPersistentData().m_128454_(READY_AT);
        // A scan at tick 10000 stores 12400, so clicks up to tick 12399 return here and the click
        // at 12400 scans again.
        if (now < readyAt) return;
        readyAt = now + COOLDOWN_TICKS;
        player.getPersistentData().m_128356_(READY_AT, readyAt);
        // The cooldown is stored and handed to CooldownDisplayManager before the scan, so a scan
        // that finds nothing still costs the full cooldown.
        CooldownDisplayManager.start(player, "cage_echo",
                "Cage Echo " + rank, now, readyAt);

        // Rank 1 reaches 32 blocks out and 20 up or down, rank 2 reaches 48 and 28, and any higher
        // rank reaches 64 and 36.
        int horizontal = rank == 1 ? 32 : rank == 2 ? 48 : 64;
        int vertical = rank == 1 ? 20 : rank == 2 ? 28 : 36;
        BlockPos origin = player.m_20183_();
        BlockPos found = nearestNaturalSpawner(level, origin, horizontal, vertical);
        pulse(level, player, found != null);

        if (found == null) {
            player.m_5661_(Component.m_237115_("message.enchantaporeum.cage_echo.silent")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }

        if (rank == 1) {
            player.m_5661_(Component.m_237115_("message.enchantaporeum.cage_echo.present")
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        double distance = Math.sqrt(found.m_123331_(origin));
        // The bands are fractions of the horizontal radius. At rank 2 (48) a distance up to 15.84
        // is strong, up to 31.68 steady, and beyond that faint, so a spawner 20 away reads steady.
        String strength = distance <= horizontal * 0.33 ? "strong" : distance <= horizontal * 0.66 ? "steady" : "faint";

        if (rank == 2) {
            player.m_5661_(Component.m_237110_("message.enchantaporeum.cage_echo.strength_reading",
                    Component.m_237115_("message.enchantaporeum.cage_echo.strength." + strength))
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        // A spawner at y 12 seen from y 30 gives -18, which reads below; offsets from -8 to 8
        // inclusive read level.
        int height = found.m_123342_() - origin.m_123342_();
        String verticalContext = height > 8 ? "above" : height < -8 ? "below" : "level";
        player.m_5661_(Component.m_237110_("message.enchantaporeum.cage_echo.reading",
                Component.m_237115_("message.enchantaporeum.cage_echo.strength." + strength),
                Component.m_237115_("message.enchantaporeum.cage_echo.vertical." + verticalContext))
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Returns the closest qualifying spawner, or null if there is none. Because the comparison is
     * strict, on a tie the first one found in chunk scan order is kept.
     */
    private static BlockPos nearestNaturalSpawner(ServerLevel level, BlockPos origin,
                                                 int horizontal, int vertical) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // The subtraction binds before the shift, and the arithmetic shift floors. So x 100 with
        // radius 32 spans chunks 4 to 8, and x -10 starts at -42 >> 4 = -3.
        int minChunkX = origin.m_123341_() - horizontal >> 4;
        int maxChunkX = origin.m_123341_() + horizontal >> 4;
        int minChunkZ = origin.m_123343_() - horizontal >> 4;
        int maxChunkZ = origin.m_123343_() + horizontal >> 4;
        PlayerPlacedBlocksData placed = PlayerPlacedBlocksData.get(level);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // A chunk for which this lookup returns null is skipped.
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (!(blockEntity instanceof SpawnerBlockEntity)) continue;
                    BlockPos pos = blockEntity.m_58899_();
                    if (placed.contains(pos)) continue;
                    if (Math.abs(pos.m_123342_() - origin.m_123342_()) > vertical) continue;
                    int dx = pos.m_123341_() - origin.m_123341_();
                    int dz = pos.m_123343_() - origin.m_123343_();
                    // This trims the square chunk range to a circle: at radius 32, dx 20 and dz 25
                    // give 1025 > 1024, so the spawner is rejected.
                    if (dx * dx + dz * dz > horizontal * horizontal) continue;
                    double distance = pos.m_123331_(origin);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = pos.m_7949_();
                    }
                }
            }
        }
        return best;
    }

    /**
     * A found spawner gives 18 and 24 particles and a louder, higher-pitched sound; an empty scan
     * gives 8 and 10 particles and a quieter, lower one.
     */
    private static void pulse(ServerLevel level, ServerPlayer player, boolean successful) {
        double y = player.m_20186_() + 0.12D;
        level.m_8767_(ParticleTypes.f_235900_, player.m_20185_(), y, player.m_20189_(),
                successful ? 18 : 8, 1.15D, 0.08D, 1.15D, 0.015D);
        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), y + 0.1D, player.m_20189_(),
                successful ? 24 : 10, 1.35D, 0.12D, 1.35D, 0.02D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, successful ? 0.75F : 0.35F, successful ? 0.65F : 0.35F);
    }
}
