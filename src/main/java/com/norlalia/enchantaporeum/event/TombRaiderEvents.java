/*
 * Lets a player right-click with an axe carrying Tomb Raider to find the nearest block entity
 * within 24 blocks whose saved data still names an unrolled loot table, then rewards opening it.
 * pulse keeps a per-player cooldown in persistent data as an absolute game tick, finds the target
 * through nearestUntouchedLoot, tags it with the pinged flag, asks the network layer to highlight
 * it and draws a particle guide toward it. openPingedTreasure consumes that flag when any player
 * right-clicks the block, lets vanilla unpack the loot, and with a 20% chance adds one extra stack
 * rolled from the same table through insert.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TombRaiderEvents {
    /**
     * Persistent-data key holding the game tick from which pulse may fire again; a missing key
     * reads as 0, so a new player is ready at once.
     */
    private static final String READY_AT = "enchantaporeum:tomb_raider_ready_at";
    /**
     * Flag stored on the target block entity; openPingedTreasure acts only on blocks carrying it
     * and removes it on the first right-click.
     */
    private static final String PINGED = "enchantaporeum:tomb_raider_pinged";
    /**
     * Search radius in blocks; nearestUntouchedLoot compares squared distances against 24 * 24 =
     * 576.
     */
    private static final int RANGE = 24;
    /**
     * Cooldowns in ticks: 200 (10 s at the 20 ticks per second used in pulse) after a find, 80 (4
     * s) after an empty search.
     */
    private static final int SUCCESS_COOLDOWN = 200;
    private static final int EMPTY_COOLDOWN = 80;
    /**
     * Chance that opening a pinged container adds a bonus stack; a random float below 0.20 grants
     * it.
     */
    private static final float BONUS_ROLL_CHANCE = 0.20F;

    private TombRaiderEvents() {
    }

    /**
     * Highest priority lets the cancellation below apply before handlers that skip cancelled
     * events run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void pulse(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("tomb_raider") || !(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) {
            return;
        }
        ItemStack axe = event.getItemStack();
        // Axes that also carry Whirlwind or Rupture are skipped here, as is anything that is not
        // an axe weapon or lacks Tomb Raider.
        if (axe.getEnchantmentLevel(ModEnchantments.WHIRLWIND.get()) > 0
                || axe.getEnchantmentLevel(ModEnchantments.RUPTURE.get()) > 0
                || !WeaponCompatibility.isAxeWeapon(axe)
                || axe.getEnchantmentLevel(ModEnchantments.TOMB_RAIDER.get()) <= 0) {
            return;
        }

        // Cancelling with SUCCESS consumes the click, so the axe's normal use does not happen,
        // even while the ability is still recovering.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        long now = level.m_46467_();
        long readyAt = player.getPersistentData().m_128454_(READY_AT);
        if (now < readyAt) {
            // Remaining ticks become seconds, e.g. readyAt 1200 and now 1130 give 70 / 20 = 3.5,
            // shown as 3.5s.
            float seconds = (readyAt - now) / 20.0F;
            player.m_5661_(Component.m_237113_(String.format("Tomb Raider is recovering (%.1fs)", seconds)), true);
            return;
        }

        BlockPos treasure = nearestUntouchedLoot(level, player.m_20183_(), RANGE);
        // The cooldown is written even when nothing is found, so empty searches are spaced 80
        // ticks apart; e.g. now 5000 with a find sets ready at 5200.
        int cooldown = treasure == null ? EMPTY_COOLDOWN : SUCCESS_COOLDOWN;
        long nextReady = now + cooldown;
        player.getPersistentData().m_128356_(READY_AT, nextReady);
        CooldownDisplayManager.start(player, "tomb_raider", "Tomb Raider", now, nextReady);

        if (treasure == null) {
            player.m_5661_(Component.m_237113_("Tomb Raider senses no untouched treasure nearby."), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11797_, SoundSource.PLAYERS, 0.55F, 0.78F);
            return;
        }

        // The position comes from a block entity found in the scan; the flag is set only once, and
        // the entity is marked changed so the flag is saved.
        var treasureEntity = level.m_7702_(treasure);
        if (treasureEntity != null) {
            CompoundTag persistent = treasureEntity.getPersistentData();
            if (!persistent.m_128471_(PINGED)) {
                persistent.m_128379_(PINGED, true);
                treasureEntity.m_6596_();
            }
            ModNetwork.sendTombRaiderHighlight(player, treasure, true);
        }

        // The guide starts at the player's eye position and aims 0.35 above the block centre; a
        // near-zero distance leaves the direction zero instead of dividing by it.
        Vec3 from = player.m_146892_();
        Vec3 to = Vec3.m_82512_(treasure).m_82520_(0.0D, 0.35D, 0.0D);
        Vec3 delta = to.m_82546_(from);
        double distance = delta.m_82553_();
        Vec3 direction = distance <= 0.001D ? Vec3.f_82478_ : delta.m_82490_(1.0D / distance);
        // Guide length is 45% of the distance, clamped to 2.5 to 7.5 blocks: 10 blocks away gives
        // 4.5, 30 gives 7.5, 3 gives 2.5; 14 evenly spaced points follow, with a second particle
        // on even steps.
        double guideLength = Math.min(7.5D, Math.max(2.5D, distance * 0.45D));
        for (int i = 1; i <= 14; i++) {
            double step = guideLength * i / 14.0D;
            Vec3 point = from.m_82549_(direction.m_82490_(step));
            level.m_8767_(ParticleTypes.f_123809_, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.10D, 0.10D, 0.10D, 0.02D);
            if ((i & 1) == 0) level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        level.m_8767_(ParticleTypes.f_123809_, to.f_82479_, to.f_82480_, to.f_82481_, 24, 0.55D, 0.45D, 0.55D, 0.08D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.15F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.45F, 1.35F);

        // A height hint appears only past 4 blocks up or down; the distance is rounded, so 12.6
        // reads as 13.
        String vertical = delta.f_82480_ > 4.0D ? " above" : (delta.f_82480_ < -4.0D ? " below" : "");
        player.m_5661_(Component.m_237113_("Tomb Raider senses untouched treasure " + Math.round(distance) + " blocks away" + vertical + "."), true);
    }

    /**
     * Runs for every block right-click and returns at once without the pinged flag; it never
     * cancels the event, so normal container opening still follows.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void openPingedTreasure(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("tomb_raider") || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;

        var blockEntity = level.m_7702_(event.getPos());
        if (blockEntity == null || !blockEntity.getPersistentData().m_128471_(PINGED)) return;

        CompoundTag unresolved;
        // Saving the block entity's data may throw; such a block returns early and keeps its flag.
        try {
            unresolved = blockEntity.m_187482_();
        } catch (RuntimeException ignored) {
            return;
        }
        // Without an unrolled loot table there is nothing left to sense; just drop the marker.
        if (!(blockEntity instanceof RandomizableContainerBlockEntity container) || !unresolved.m_128425_("LootTable", 8)) {
            blockEntity.getPersistentData().m_128473_(PINGED);
            blockEntity.m_6596_();
            ModNetwork.clearTombRaiderHighlight(level, blockEntity.m_58899_());
            return;
        }
        ResourceLocation lootId = ResourceLocation.m_135820_(unresolved.m_128461_("LootTable"));

        // Consume the marker before using vanilla's loot opener.
        blockEntity.getPersistentData().m_128473_(PINGED);
        blockEntity.m_6596_();
        ModNetwork.clearTombRaiderHighlight(level, blockEntity.m_58899_());
        // An id that does not parse still leaves the marker removed, so no bonus is tried.
        if (lootId == null) return;

        // Vanilla loot generation always runs; only the bonus below may be skipped.
        container.m_59640_(player);
        // The draw is in [0, 1), so values of 0.20 or more, about 80% of opens, end here.
        if (level.m_213780_().m_188501_() >= BONUS_ROLL_CHANCE) return;

        LootTable table = level.m_7654_().m_278653_().m_278676_(lootId);
        // Roll the same table once more and pick a single bonus stack from it.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(blockEntity.m_58899_()))
                .m_287239_(player.m_36336_())
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287235_(LootContextParamSets.f_81411_);
        List<ItemStack> candidates = new ArrayList<>();
        // Every non-empty stack from the second roll is kept; one is picked uniformly (3
        // candidates give each a 1/3 chance) and copied before insertion.
        table.m_287228_(params, stack -> {
            if (!stack.m_41619_()) candidates.add(stack);
        });
        if (candidates.isEmpty()) return;

        ItemStack bonus = candidates.get(level.m_213780_().m_188503_(candidates.size())).m_41777_();
        // With no room left, the bonus is dropped without effect or message.
        if (!insert(container, bonus)) return;

        level.m_8767_(ParticleTypes.f_123748_, blockEntity.m_58899_().m_123341_() + 0.5D,
                blockEntity.m_58899_().m_123342_() + 0.8D, blockEntity.m_58899_().m_123343_() + 0.5D,
                5, 0.28D, 0.22D, 0.28D, 0.02D);
        level.m_5594_(null, blockEntity.m_58899_(), SoundEvents.f_11871_, SoundSource.BLOCKS, 0.4F, 1.45F);
    }

    /**
     * Walks slots in order: an empty slot takes the whole stack, while matching stacks met first
     * are topped up to the lower of the container and item limits, e.g. 60 of 64 absorbs 4 of a
     * 10-stack, leaving 6. Returns false when slots run out, even if part was already merged.
     */
    private static boolean insert(RandomizableContainerBlockEntity container, ItemStack incoming) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack current = container.m_8020_(slot);
            if (current.m_41619_()) {
                container.m_6836_(slot, incoming);
                return true;
            }
            if (ItemStack.m_150942_(current, incoming)) {
                int limit = Math.min(container.m_6893_(), current.m_41741_());
                int room = limit - current.m_41613_();
                if (room > 0) {
                    int moved = Math.min(room, incoming.m_41613_());
                    current.m_41769_(moved);
                    incoming.m_41774_(moved);
                    container.m_6596_();
                    if (incoming.m_41619_()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans every loaded chunk overlapping the square of origin ± range, comparing block entities
     * by squared distance. A candidate is kept when no farther than the current best, starting
     * from range squared, so ties go to the last seen. It counts only while its saved tag holds a
     * string LootTable entry; returns an immutable copy or null.
     */
    private static BlockPos nearestUntouchedLoot(ServerLevel level, BlockPos origin, int range) {
        BlockPos best = null;
        double bestDistance = range * range;
        // Shifting by 4 divides by 16 rounding down, so x 10 and range 24 give chunks -1 through
        // 2.
        int minChunkX = (origin.m_123341_() - range) >> 4;
        int maxChunkX = (origin.m_123341_() + range) >> 4;
        int minChunkZ = (origin.m_123343_() - range) >> 4;
        int maxChunkZ = (origin.m_123343_() + range) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) continue;
                for (var blockEntity : chunk.m_62954_().values()) {
                    BlockPos pos = blockEntity.m_58899_();
                    double distance = pos.m_123331_(origin);
                    if (distance > bestDistance) continue;
                    CompoundTag tag;
                    try {
                        tag = blockEntity.m_187482_();
                    } catch (RuntimeException ignored) {
                        continue;
                    }
                    if (!tag.m_128425_("LootTable", 8)) continue;
                    best = pos.m_7949_();
                    bestDistance = distance;
                }
            }
        }
        return best;
    }
}
