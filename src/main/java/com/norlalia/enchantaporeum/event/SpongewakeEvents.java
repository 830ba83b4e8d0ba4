/*
 * Lets a Spongewake trident clear water around where it lands for as long as the trident stays in
 * the world. The enchantment rank is copied onto the trident when it joins a level. The first
 * impact at or just below water swaps every matching block within a 3.5-block sphere for a
 * replacement block. The replaced states are recorded both on the trident's persistent data and in
 * the shared FIELDS map, keyed by the trident's UUID. Each server tick re-clears returning water
 * every 5 trident ticks and draws a ring of particles every 10. A field is restored when its
 * trident dies, is removed, changes level or leaves the level, when its level unloads, or when it
 * is evicted as the oldest of 16. A trident reloaded with saved data rebuilds its entry through
 * restoreTracking.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpongewakeEvents {
    private static final String PREFIX = "enchantaporeum:spongewake_";
    private static final String RANK = PREFIX + "rank";
    /**
     * Marks that this trident already made a field, which blocks a second field and triggers
     * restoreTracking on rejoin.
     */
    private static final String CREATED = PREFIX + "created";
    /**
     * POSITIONS and STATES are parallel arrays, where index i pairs a packed block position with
     * its saved block state id.
     */
    private static final String POSITIONS = PREFIX + "positions";
    private static final String STATES = PREFIX + "states";
    private static final double RADIUS = 3.5;
    /**
     * Caps the number of live fields. createField evicts the oldest field before adding one past
     * this limit.
     */
    private static final int MAX_FIELDS = 16;
    /**
     * Insertion order makes the first key the oldest field, which is what createField evicts.
     */
    private static final Map<UUID, AirField> FIELDS = new LinkedHashMap<>();

    private SpongewakeEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void remember(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("spongewake")) return;
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident) || !(event.getLevel() instanceof ServerLevel level)) return;
        CompoundTag data = trident.getPersistentData();
        // A reloaded trident that already owns a field picks its tracking back up
        if (data.m_128471_(CREATED)) { restoreTracking(level, trident); return; }
        if (!(trident.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(trident, owner,
                ProjectileSourceData.Family.TRIDENT);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SPONGEWAKE.get(), weapon);
        // The rank is stored only when positive, and impact later reads it back through
        // EnchantmentEnablement.rank.
        if (rank > 0) data.m_128405_(RANK, rank);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void impact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("spongewake")) return;
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)) return;

        CompoundTag data = trident.getPersistentData();
        // Requires a rank and no existing field, so each trident creates at most one field.
        if (EnchantmentEnablement.rank(data, RANK, "spongewake") <= 0 || data.m_128471_(CREATED)) return;
        Vec3 impact = event.getRayTraceResult().m_82450_();
        BlockPos center = BlockPos.m_274446_(impact);
        // Passes if either the impact block or the block above it holds fluid in the checked tag.
        if (!level.m_6425_(center).m_205070_(FluidTags.f_13131_)
                && !level.m_6425_(center.m_7494_()).m_205070_(FluidTags.f_13131_)) return;

        createField(level, trident, center);
    }

    @SubscribeEvent
    public static void leftLevel(EntityLeaveLevelEvent event) {
        if (!Config.isEnabled("spongewake")) return;
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof ThrownTrident trident)) return;
        // The map entry is dropped and its blocks restored before the tags are cleared, so a later
        // rejoin does not rebuild a field that is already undone.
        AirField field = FIELDS.remove(trident.m_20148_());
        if (field != null) restore(field);
        clearTags(trident.getPersistentData());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("spongewake")) return;
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Map.Entry<UUID, AirField>> iterator = FIELDS.entrySet().iterator();
        while (iterator.hasNext()) {
            AirField field = iterator.next().getValue();
            ThrownTrident trident = field.trident();
            // Any of these conditions ends the field, and the iterator's own remove avoids
            // modifying FIELDS during the loop.
            if (!trident.m_6084_() || trident.m_213877_() || trident.m_9236_() != field.level()) {
                restore(field); iterator.remove(); continue;
            }
            // The cadence follows the trident's own tick counter, not server time.
            if (trident.f_19797_ % 5 == 0) maintain(field);
            if (trident.f_19797_ % 10 == 0) fieldParticles(field);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only fields in the unloading level are restored and dropped; the others stay tracked.
        FIELDS.entrySet().removeIf(entry -> {
            if (entry.getValue().level() != level) return false;
            restore(entry.getValue()); return true;
        });
    }

    private static void createField(ServerLevel level, ThrownTrident trident, BlockPos center) {
        // Evict the oldest field once the limit is reached
        if (FIELDS.size() >= MAX_FIELDS) {
            UUID oldest = FIELDS.keySet().iterator().next(); restore(FIELDS.remove(oldest));
        }
        Map<BlockPos, BlockState> replaced = new LinkedHashMap<>();
        // With RADIUS 3.5, reach is 4 and the sphere test is against 12.25. For example, offset
        // (3,2,0) gives 13 and is skipped, while (3,1,1) gives 11 and is cleared.
        int reach = (int) Math.ceil(RADIUS); double radiusSquared = RADIUS * RADIUS;
        for (int x = -reach; x <= reach; x++)
            for (int y = -reach; y <= reach; y++)
                for (int z = -reach; z <= reach; z++) {
                    if (x * x + y * y + z * z > radiusSquared) continue;
                    BlockPos pos = center.m_7918_(x, y, z);
                    // Unloaded positions are skipped rather than read.
                    if (!level.m_46749_(pos)) continue;
                    BlockState state = level.m_8055_(pos);
                    // Only blocks of this exact type are swapped, so other blocks inside the
                    // sphere are left alone.
                    if (state.m_60734_() != Blocks.f_49990_) continue;
                    replaced.put(pos.m_7949_(), state); level.m_7731_(pos, Blocks.f_50454_.m_49966_(), 2);
                }
        // With nothing replaced, CREATED stays unset, so a later impact by the same trident can
        // still try again.
        if (replaced.isEmpty()) return;

        // Persist the replaced blocks on the trident so they survive a reload
        CompoundTag data = trident.getPersistentData(); data.m_128379_(CREATED, true);
        long[] positions = new long[replaced.size()]; int[] states = new int[replaced.size()]; int index = 0;
        for (Map.Entry<BlockPos, BlockState> entry : replaced.entrySet()) {
            positions[index] = entry.getKey().m_121878_();
            states[index++] = Block.m_49956_(entry.getValue());
        }
        data.m_128388_(POSITIONS, positions); data.m_128385_(STATES, states);
        AirField field = new AirField(level, trident, center.m_7949_(), replaced);
        FIELDS.put(trident.m_20148_(), field);
        level.m_8767_(ParticleTypes.f_123774_, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5, 36, 1.8, 1.8, 1.8, 0.08);
        level.m_8767_(ParticleTypes.f_123796_, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5, 20, 1.4, 1.4, 1.4, 0.02);
        level.m_5594_(null, center, SoundEvents.f_12543_, SoundSource.PLAYERS, 1.0F, 0.72F);
        level.m_5594_(null, center, SoundEvents.f_11773_, SoundSource.PLAYERS, 0.8F, 0.58F);
    }

    private static void restoreTracking(ServerLevel level, ThrownTrident trident) {
        CompoundTag data = trident.getPersistentData();
        long[] positions = data.m_128467_(POSITIONS); int[] states = data.m_128465_(STATES);
        Map<BlockPos, BlockState> replaced = new LinkedHashMap<>();
        // Stops at the shorter array, so mismatched lengths drop the unpaired entries.
        for (int i = 0; i < Math.min(positions.length, states.length); i++)
            replaced.put(BlockPos.m_122022_(positions[i]), Block.m_49803_(states[i]));
        if (!replaced.isEmpty()) {
            // After a reload, the centre is the trident's current position rather than the impact
            // point. The centre only places the ring particles and the restore sound.
            AirField field = new AirField(level, trident, BlockPos.m_274446_(trident.m_20182_()), replaced);
            // Clears the area once straight away, since water may have returned while the field
            // was unloaded.
            FIELDS.put(trident.m_20148_(), field); maintain(field);
        }
    }

    /**
     * Re-swaps only recorded positions that have turned back into the original block type, so the
     * field never grows beyond its first footprint.
     */
    private static void maintain(AirField field) {
        for (BlockPos pos : field.replaced().keySet())
            if (field.level().m_46749_(pos) && field.level().m_8055_(pos).m_60734_() == Blocks.f_49990_)
                field.level().m_7731_(pos, Blocks.f_50454_.m_49966_(), 2);
    }

    private static void restore(AirField field) {
        for (Map.Entry<BlockPos, BlockState> entry : field.replaced().entrySet())
            if (field.level().m_46749_(entry.getKey())) {
                BlockState current = field.level().m_8055_(entry.getKey());
                // A position is put back only if it still holds the replacement block or passes
                // the m_60795_ check, so anything else placed there since is kept.
                if (current.m_60713_(Blocks.f_50454_) || current.m_60795_())
                    field.level().m_7731_(entry.getKey(), entry.getValue(), 2);
            }
        // Clearing the tags stops a later reload of this trident from rebuilding the field.
        clearTags(field.trident().getPersistentData());
        field.level().m_5594_(null, field.center(), SoundEvents.f_11778_, SoundSource.PLAYERS, 0.7F, 0.72F);
    }

    private static void fieldParticles(AirField field) {
        // Eight points sit evenly around the ring and advance 0.13 radians per trident tick,
        // bobbing up to 1.3 blocks above and below the centre height.
        double time = field.trident().f_19797_ * 0.13;
        for (int i = 0; i < 8; i++) {
            double angle = time + Math.PI * 2.0 * i / 8.0;
            double x = field.center().m_123341_() + 0.5 + Math.cos(angle) * RADIUS;
            double z = field.center().m_123343_() + 0.5 + Math.sin(angle) * RADIUS;
            field.level().m_8767_(ParticleTypes.f_123795_, x, field.center().m_123342_() + 0.5 + Math.sin(angle * 2.0) * 1.3, z, 1, 0.0, 0.04, 0.0, 0.01);
        }
    }

    private static void clearTags(CompoundTag data) {
        data.m_128473_(CREATED); data.m_128473_(POSITIONS); data.m_128473_(STATES);
    }

    private record AirField(ServerLevel level, ThrownTrident trident, BlockPos center,
            Map<BlockPos, BlockState> replaced) {}
}
