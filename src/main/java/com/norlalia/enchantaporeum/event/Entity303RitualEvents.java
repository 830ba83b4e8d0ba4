/*
 * Runs a ritual in which an armor stand offered on a small block altar is consumed and, after a
 * fixed delay, an item with the Curse of 303 enchantment is dropped. Three paths lead to begin:
 * right-clicking at an altar with the held item, an armor stand spawning on an altar, and a scan
 * every 20 ticks for armor stands already standing on one near a player. begin records a RitualRun
 * in the shared ACTIVE list. tick advances each run, plays its timed sounds and drops the book
 * when the run reaches RITUAL_LENGTH. matches defines the altar shape that every path checks.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Entity303RitualEvents {
    /**
     * Runs in progress across all levels. begin, tick and the disabled-config path share it, and
     * each touches it only while synchronized on it.
     */
    private static final List<RitualRun> ACTIVE = new ArrayList<>();
    /**
     * Ticks from start to book drop; at 20 ticks per second this is 5.8 seconds, and the sound
     * cues at 52 and 88 come before it.
     */
    private static final int RITUAL_LENGTH = 116;
    private static final int ALTAR_SCAN_INTERVAL = 20;
    /**
     * Counts server ticks toward the next altar scan; it is reset to 0 when a scan runs or the
     * feature is disabled.
     */
    private static int altarScanTicker;

    private Entity303RitualEvents() {}

    @SubscribeEvent
    public static void sacrificeArmorStand(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("curse_of_303")) return;
        if (!event.getItemStack().m_150930_(Items.f_42650_)) return;
        // Only a click that resolves to an altar position is intercepted; otherwise the item is
        // used as usual.
        BlockPos center = findAltarForPlacement(event.getLevel(), event.getPos(), event.getFace());
        if (center == null) {
            return;
        }
        // Cancel on both sides so the armor stand is consumed by the altar instead of being placed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().m_5776_()));

        // The config check and side narrowing come after cancelling, so the client also blocks
        // placement. Consuming the item and all effects happen only on a server level with a
        // server player.
        if (!Config.isEnabled("curse_of_303") || !(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The stack shrinks by one unless the player's ability flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) event.getItemStack().m_41774_(1);
        Vec3 sacrifice = Vec3.m_82539_(center);
        level.m_6263_(null, sacrifice.f_82479_, sacrifice.f_82480_, sacrifice.f_82481_, SoundEvents.f_11681_, SoundSource.PLAYERS, 1.0F, 0.72F);
        level.m_8767_(ParticleTypes.f_123762_, sacrifice.f_82479_, sacrifice.f_82480_ + 0.85, sacrifice.f_82481_, 24, 0.34, 0.75, 0.34, 0.025);
        level.m_8767_(ParticleTypes.f_123744_, sacrifice.f_82479_, sacrifice.f_82480_ + 0.55, sacrifice.f_82481_, 12, 0.26, 0.55, 0.26, 0.018);
        begin(level, center);
    }

    private static BlockPos findAltarForPlacement(Level level, BlockPos clicked, Direction face) {
        // Candidates are tried in order: the space next to the clicked face, then the clicked
        // block itself, then the block above it.
        BlockPos placedSpace = clicked.m_121945_(face);
        if (matches(level, placedSpace)) {
            return placedSpace;
        }
        if (matches(level, clicked)) {
            return clicked;
        }
        BlockPos above = clicked.m_7494_();
        // When the top face was clicked, above equals placedSpace, so that position is not tested
        // twice.
        if (!above.equals(placedSpace) && matches(level, above)) {
            return above;
        }
        return null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fallbackSacrifice(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("curse_of_303")) return;
        // Only armor stands newly added on the server count; stands loaded from disk are ignored,
        // so saved stands near an altar do not trigger when their chunk loads.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ArmorStand stand) || event.loadedFromDisk()) return;
        BlockPos center = findAltarBelow(level, stand);
        if (center == null) {
            return;
        }
        // Cancelling stops the stand from being added, so it is consumed instead of placed.
        event.setCanceled(true);
        begin(level, center);
    }

    private static BlockPos findAltarBelow(Level level, ArmorStand stand) {
        // The stand's position is floored to block coordinates, and y runs from one above the feet
        // block down to one below; with feet at y 64.0, rows 65, 64 and 63 are checked, highest
        // first.
        int x = Mth.m_14107_(stand.m_20185_()), z = Mth.m_14107_(stand.m_20189_());
        int feetY = Mth.m_14107_(stand.m_20186_());
        for (int y = feetY + 1; y >= feetY - 1; y--) {
            BlockPos candidate = new BlockPos(x, y, z);
            if (!matches(level, candidate)) {
                continue;
            }
            double cx = candidate.m_123341_() + .5, cz = candidate.m_123343_() + .5;
            if (Math.abs(stand.m_20185_() - cx) <= 0.80 && Math.abs(stand.m_20189_() - cz) <= 0.80) return candidate;
        }
        return null;
    }

    private static void begin(ServerLevel level, BlockPos center) {
        if (!Config.isEnabled("curse_of_303")) return;
        synchronized (ACTIVE) {
            // A new start is refused when a run in the same level object has a center closer than
            // 4, as measured by m_123331_, so repeated triggers on one altar yield a single run.
            for (RitualRun run : ACTIVE) if (run.level == level && run.center.m_123331_(center) < 4) return;
            ACTIVE.add(new RitualRun(level, center.m_7949_()));
        }
        // The origin sits 1.02 above the point derived from the center; tick derives the same
        // origin from the stored center for its sounds and the drop.
        Vec3 origin = Vec3.m_82512_(center).m_82520_(0, 1.02, 0);
        ModNetwork.sendEntity303Ritual(level, origin);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.25F, 0.52F);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 0.85F, 0.35F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each run advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Disabling the feature drops all runs without producing books and restarts the scan
        // countdown.
        if (!Config.isEnabled("curse_of_303")) {
            synchronized (ACTIVE) {
                ACTIVE.clear();
            }
            altarScanTicker = 0;
            return;
        }
        // Example: with the ticker at 19, this tick brings it to 20, runs a scan and resets it to
        // 0, so scans happen every 20 ticks. The scan runs outside the lock because begin takes
        // the lock itself.
        if (++altarScanTicker >= ALTAR_SCAN_INTERVAL) {
            altarScanTicker = 0;
            scanForCompletedAltars(event);
        }

        synchronized (ACTIVE) {
            Iterator<RitualRun> it = ACTIVE.iterator();
            while (it.hasNext()) {
                RitualRun run = it.next();
                // ticks starts at 0 and is incremented before the checks, so the first pass sees 1
                // and the book drops on the 116th pass.
                run.ticks++;
                Vec3 origin = Vec3.m_82512_(run.center).m_82520_(0, 1.02, 0);
                if (run.ticks == 52) {
                    run.level.m_6263_(null, origin.f_82479_, origin.f_82480_ + 14, origin.f_82481_, SoundEvents.f_11850_, SoundSource.HOSTILE, 1.1F, 0.42F);
                } else if (run.ticks == 88) {
                    run.level.m_6263_(null, origin.f_82479_, origin.f_82480_ + 16, origin.f_82481_, SoundEvents.f_12554_, SoundSource.HOSTILE, 0.7F, 0.38F);
                } else if (run.ticks >= RITUAL_LENGTH) {
                    dropBook(run.level, origin);
                    run.level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 0.46F);
                    it.remove();
                }
            }
        }
    }

    private static void scanForCompletedAltars(TickEvent.ServerTickEvent event) {
        // Each online player defines a search box grown by 16 blocks horizontally and 8 vertically
        // around its bounding box. Overlapping boxes can find the same altar, and begin's
        // duplicate test keeps that to one run.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            AABB search = player.m_20191_().m_82377_(16.0, 8.0, 16.0);
            for (ArmorStand stand : level.m_45976_(ArmorStand.class, search)) {
                if (stand.m_213877_()) continue;
                BlockPos center = findAltarBelow(level, stand);
                if (center == null) continue;
                // On this path the stand already exists in the world, so it is discarded with
                // m_146870_ before the ritual starts.
                stand.m_146870_();
                Vec3 sacrifice = Vec3.m_82539_(center);
                level.m_6263_(null, sacrifice.f_82479_, sacrifice.f_82480_, sacrifice.f_82481_, SoundEvents.f_11681_, SoundSource.PLAYERS, 1.0F, 0.72F);
                level.m_8767_(ParticleTypes.f_123762_, sacrifice.f_82479_, sacrifice.f_82480_ + 0.85, sacrifice.f_82481_, 24, 0.34, 0.75, 0.34, 0.025);
                level.m_8767_(ParticleTypes.f_123744_, sacrifice.f_82479_, sacrifice.f_82480_ + 0.55, sacrifice.f_82481_, 12, 0.26, 0.55, 0.26, 0.018);
                begin(level, center);
            }
        }
    }

    private static void dropBook(ServerLevel level, Vec3 origin) {
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.CURSE_OF_303.get(), 1));
        // The book appears 0.35 above the origin and gets an upward velocity of 0.24.
        ItemEntity item = new ItemEntity(level, origin.f_82479_, origin.f_82480_ + 0.35, origin.f_82481_, book);
        item.m_20334_(0, 0.24, 0);
        item.m_32060_();
        level.m_7967_(item);
    }

    // The center must be free, its four direct neighbours one altar block, and the ring at distance 2 quartz.
    private static boolean matches(Level level, BlockPos center) {
        BlockState middle = level.m_8055_(center);
        // The center passes when either state test holds, so it need not be strictly empty.
        if (!middle.m_60795_() && !middle.m_247087_()) return false;
        if (!level.m_8055_(center.m_122012_()).m_60713_(Blocks.f_50080_)) return false;
        if (!level.m_8055_(center.m_122019_()).m_60713_(Blocks.f_50080_)) return false;
        if (!level.m_8055_(center.m_122029_()).m_60713_(Blocks.f_50080_)) return false;
        if (!level.m_8055_(center.m_122024_()).m_60713_(Blocks.f_50080_)) return false;
        // The loop covers a 5×5 square but keeps only cells with |dx|+|dz| equal to 2: (±2,0),
        // (0,±2) and (±1,±1), eight blocks on the center's own y level.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (Math.abs(dx) + Math.abs(dz) != 2) continue;
            if (!isQuartz(level.m_8055_(center.m_7918_(dx, 0, dz)))) return false;
        }
        return true;
    }
    private static boolean isQuartz(BlockState state) { return state.m_60713_(Blocks.f_50413_); }
    /**
     * Holds one ritual in progress: the level and fixed center it plays at, and the ticks elapsed
     * since begin.
     */
    private static final class RitualRun {
        private final ServerLevel level;
        private final BlockPos center;
        private int ticks;
        private RitualRun(ServerLevel level, BlockPos center) { this.level = level; this.center = center; }
    }
}
