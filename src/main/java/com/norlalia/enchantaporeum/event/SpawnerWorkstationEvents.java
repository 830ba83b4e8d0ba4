/*
 * Applies workstation enchantments stored per position in WorkstationEnchantmentsData to spawners,
 * and carries their effects onto spawned mobs. Every 20 game ticks, serverTick visits a rotating
 * window of up to 64 stored positions and calls tune. tune caches the spawner's first-seen values
 * in the station tag, then rewrites its NBT from those bases plus enchantment levels. When a
 * spawner produces a mob, markSpawnerMob finds the owning station and writes Prosperity and
 * Condensed values into the mob's persistent data. multiplyDrops and multiplyExperience read those
 * values when the mob dies.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpawnerWorkstationEvents {

    /**
     * Keys in the station tag holding the spawner's values as first seen. Every pass recomputes
     * from these bases, so enchantment bonuses never stack on top of earlier bonuses.
     */
    private static final String BASE_MIN_DELAY = "SpawnerBaseMinDelay";
    private static final String BASE_MAX_DELAY = "SpawnerBaseMaxDelay";
    private static final String BASE_SPAWN_COUNT = "SpawnerBaseSpawnCount";
    private static final String BASE_NEARBY_CAP = "SpawnerBaseNearbyCap";
    private static final String BASE_PLAYER_RANGE = "SpawnerBasePlayerRange";
    private static final String BASE_SPAWN_RANGE = "SpawnerBaseSpawnRange";
    /**
     * Keys written into a spawned mob's persistent data and read back by the drop and experience
     * handlers.
     */
    private static final String CONDENSED_MULTIPLIER = "enchantaporeum:condensed_multiplier";
    private static final String PROSPERITY_LEVEL = "enchantaporeum:prosperity_level";
    private static final int MAX_SPAWNERS_PER_LEVEL = 64;

    private SpawnerWorkstationEvents() {
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            if (level.m_46467_() % 20L != 0L) {
                continue;
            }

            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            Map<Long, CompoundTag> snapshot = data.snapshot();
            // Example with 100 stored entries at game time 40: start is 128, and entries at index
            // 28 to 91 give floorMod results 0 to 63 and are tuned. With 64 or fewer entries,
            // every entry is tuned on every pass. The loop body never runs on an empty map, so the
            // modulo never divides by zero.
            long start = level.m_46467_() / 20L * MAX_SPAWNERS_PER_LEVEL;
            int checked = 0;
            for (Map.Entry<Long, CompoundTag> entry : snapshot.entrySet()) {
                // At most 64 entries are visited per pass. The window of visited entries moves
                // forward each pass, so every entry is reached in turn.
                if (Math.floorMod(checked++ - start, (long) snapshot.size()) >= MAX_SPAWNERS_PER_LEVEL) {
                    continue;
                }

                BlockPos pos = BlockPos.m_122022_(entry.getKey());
                // Skips positions whose chunk, addressed by block coordinates shifted right by 4,
                // fails m_7232_. Also skips blocks outside the SPAWNER workstation family and
                // blocks without a SpawnerBlockEntity.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                        || WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != WorkstationEnchantment.Family.SPAWNER
                        || !(level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)) {
                    continue;
                }

                tune(level, pos, spawner, data, entry.getValue());
            }
        }
    }

    @SubscribeEvent
    public static void markSpawnerMob(MobSpawnEvent.FinalizeSpawn event) {
        // Only SPAWNER-type spawns that carry a BaseSpawner and happen on a ServerLevel are
        // tagged.
        if (event.getSpawnType() != MobSpawnType.SPAWNER
                || event.getSpawner() == null
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Source source = source(level, event.getSpawner(), event.getX(), event.getY(), event.getZ());
        // Spawners with no matching station entry produce untagged mobs, so the later handlers
        // leave their drops alone.
        if (source == null) {
            return;
        }

        // Each level is 0 when its enchantment is disabled in Config; see enchantmentLevel.
        int prosperity = enchantmentLevel(source.station(), ModEnchantments.PROSPERITY.get());
        int condensed = enchantmentLevel(source.station(), ModEnchantments.CONDENSED.get());
        int brood = enchantmentLevel(source.station(), ModEnchantments.BROOD.get());

        if (prosperity > 0) {
            event.getEntity().getPersistentData().m_128405_(PROSPERITY_LEVEL, prosperity);
        }

        // Condensed spawners release one mob per cycle; that mob carries a drop multiplier
        // of the spawner's base batch size plus Brood.
        if (condensed > 0) {
            // Falls back to 4 when tune has not yet cached a base count. The clamp then gives, for
            // example, base 4 with Brood 2 → 6, base 0 → 2 and base 20 → 16.
            int baseBatch = source.station().m_128441_(BASE_SPAWN_COUNT)
                    ? source.station().m_128451_(BASE_SPAWN_COUNT)
                    : 4;
            int multiplier = Math.max(2, Math.min(16, baseBatch + brood));
            event.getEntity().getPersistentData().m_128405_(CONDENSED_MULTIPLIER, multiplier);
            level.m_8767_(ParticleTypes.f_123789_,
                    event.getX(), event.getY() + 0.6D, event.getZ(),
                    14, 0.35D, 0.45D, 0.35D, 0.035D);
            level.m_5594_(null, BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()),
                    SoundEvents.f_11739_, SoundSource.BLOCKS, 0.42F, 0.62F);
        }
    }

    @SubscribeEvent
    public static void multiplyDrops(LivingDropsEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = event.getEntity().getPersistentData();
        // The max keeps the multiplier at least 1, so mobs never tagged as Condensed leave item
        // counts unchanged.
        int multiplier = Math.max(1, data.m_128451_(CONDENSED_MULTIPLIER));
        int prosperity = Math.max(0, EnchantmentEnablement.rank(data, PROSPERITY_LEVEL, "prosperity"));
        if (multiplier == 1 && prosperity == 0) {
            return;
        }

        // Ranks outside 1 to 3 give no chance, but they still pass the early-return check above
        // and trigger the effects at the end.
        float prosperityChance = switch (prosperity) {
            case 1 -> 0.15F;
            case 2 -> 0.25F;
            case 3 -> 0.35F;
            default -> 0.0F;
        };
        // Iterates over a copy because addCopies appends to event.getDrops(); walking the live
        // list would also visit the added copies.
        List<ItemEntity> originals = new ArrayList<>(event.getDrops());
        for (ItemEntity original : originals) {
            ItemStack originalStack = original.m_32055_();
            if (originalStack.m_41619_()) {
                continue;
            }

            int extra;
            // When the stack's m_41741_ value is at most 1, each of the multiplier − 1 extra
            // copies is rolled at 25%, and the Prosperity chance is quartered. Example: multiplier
            // 6 gives five rolls, about 1.25 extras on average, and Prosperity 2 adds one more at
            // 6.25%.
            if (originalStack.m_41741_() <= 1) {
                extra = 0;
                for (int i = 1; i < multiplier; i++) {
                    if (level.f_46441_.m_188501_() < 0.25F) {
                        extra++;
                    }
                }
                if (prosperity > 0 && level.f_46441_.m_188501_() < prosperityChance * 0.25F) {
                    extra++;
                }
            } else {
                // Stackable drops scale in full: 3 items at multiplier 6 gives 15 extra, 18 in
                // total, plus one more if the Prosperity roll succeeds.
                extra = originalStack.m_41613_() * (multiplier - 1);
                if (prosperity > 0 && level.f_46441_.m_188501_() < prosperityChance) {
                    extra++;
                }
            }
            addCopies(event, original, originalStack, extra);
        }

        if (prosperity > 0) {
            level.m_8767_(ParticleTypes.f_123748_,
                    event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.55D,
                    event.getEntity().m_20189_(),
                    4 + prosperity, 0.28D, 0.32D, 0.28D, 0.025D);
            level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11871_,
                    SoundSource.BLOCKS, 0.28F, 1.25F + prosperity * 0.08F);
        }
    }

    @SubscribeEvent
    public static void multiplyExperience(LivingExperienceDropEvent event) {
        CompoundTag data = event.getEntity().getPersistentData();
        int multiplier = Math.max(1, data.m_128451_(CONDENSED_MULTIPLIER));
        int prosperity = Math.max(0, EnchantmentEnablement.rank(data, PROSPERITY_LEVEL, "prosperity"));
        if (multiplier == 1 && prosperity == 0) {
            return;
        }

        // Example: 10 experience at multiplier 6 with Prosperity 3 gives round(10 × 6 × 1.3) = 78.
        // The result is capped at 1000. Unlike the drop handler, this one has no ServerLevel
        // check.
        float bonus = 1.0F + prosperity * 0.10F;
        event.setDroppedExperience(Math.min(1000, Math.round(event.getDroppedExperience() * multiplier * bonus)));
    }

    private static void tune(ServerLevel level, BlockPos pos, SpawnerBlockEntity spawner,
                             WorkstationEnchantmentsData data, CompoundTag station) {
        CompoundTag spawnerTag = spawner.m_187482_();
        // The bases are cached before anything is rewritten, using the spawner's own values or
        // defaults for missing keys. Caching after the first rewrite would store already-boosted
        // values. data.put persists the updated station tag.
        if (!station.m_128441_(BASE_MIN_DELAY)) {
            station.m_128405_(BASE_MIN_DELAY, value(spawnerTag, "MinSpawnDelay", 200));
            station.m_128405_(BASE_MAX_DELAY, value(spawnerTag, "MaxSpawnDelay", 800));
            station.m_128405_(BASE_SPAWN_COUNT, value(spawnerTag, "SpawnCount", 4));
            station.m_128405_(BASE_NEARBY_CAP, value(spawnerTag, "MaxNearbyEntities", 6));
            station.m_128405_(BASE_PLAYER_RANGE, value(spawnerTag, "RequiredPlayerRange", 16));
            station.m_128405_(BASE_SPAWN_RANGE, value(spawnerTag, "SpawnRange", 4));
            data.put(pos, station);
        }

        int restless = data.level(pos, ModEnchantments.RESTLESS_CAGE.get());
        int brood = data.level(pos, ModEnchantments.BROOD.get());
        int farwatch = data.level(pos, ModEnchantments.FARWATCH.get());
        int convergence = data.level(pos, ModEnchantments.NARROWCAST.get());
        int condensed = data.level(pos, ModEnchantments.CONDENSED.get());
        int unshaded = data.level(pos, ModEnchantments.UNSHADED.get());

        float cycleFactor = switch (restless) {
            case 1 -> 0.92F;
            case 2 -> 0.86F;
            case 3 -> 0.80F;
            default -> 1.0F;
        };

        // Example: bases 200 and 800 at Restless Cage 3 give 160 and 640. The minimum delay never
        // drops below 20, and the maximum always stays at least 20 above the minimum.
        int minDelay = Math.max(20, Math.round(station.m_128451_(BASE_MIN_DELAY) * cycleFactor));
        int maxDelay = Math.max(minDelay + 20, Math.round(station.m_128451_(BASE_MAX_DELAY) * cycleFactor));

        // Condensed limits the spawner to one mob per cycle; markSpawnerMob compensates
        // with a drop and experience multiplier on that mob.
        int spawnCount = condensed > 0
                ? 1
                : Math.min(16, station.m_128451_(BASE_SPAWN_COUNT) + brood);

        // Brood adds 2 to the nearby cap per level, up to 32. Farwatch adds 4 to the player range
        // per level, up to 64. Narrowcast (read as convergence) shrinks the spawn range by its
        // level, but never below 1.
        int nearbyCap = Math.min(32, station.m_128451_(BASE_NEARBY_CAP) + brood * 2);
        int playerRange = Math.min(64, station.m_128451_(BASE_PLAYER_RANGE) + farwatch * 4);

        int spawnRange = station.m_128451_(BASE_SPAWN_RANGE);
        if (convergence > 0) {
            spawnRange = Math.max(1, spawnRange - convergence);
        }

        // setShort reports true only when a value actually changes, so a pass that changes nothing
        // skips the write-back and block update.
        boolean changed = false;
        changed |= setShort(spawnerTag, "MinSpawnDelay", minDelay);
        changed |= setShort(spawnerTag, "MaxSpawnDelay", maxDelay);
        changed |= setShort(spawnerTag, "SpawnCount", spawnCount);
        changed |= setShort(spawnerTag, "MaxNearbyEntities", nearbyCap);
        changed |= setShort(spawnerTag, "RequiredPlayerRange", playerRange);
        changed |= setShort(spawnerTag, "SpawnRange", spawnRange);

        if (unshaded > 0) {
            changed |= applyUnshaded(spawnerTag);
        }

        // Shortens a countdown started under a longer old delay, so it cannot outlast the new
        // maximum.
        if (spawnerTag.m_128448_("Delay") > maxDelay) {
            spawnerTag.m_128376_("Delay", (short) maxDelay);
            changed = true;
        }

        if (!changed) {
            return;
        }

        // Loads the edited tag back into the spawner, then marks it changed and sends a block
        // update with the same state as old and new.
        spawner.m_142466_(spawnerTag);
        spawner.m_6596_();
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), Block.UPDATE_ALL);
    }

    /**
     * Makes a linear scan over every stored station. It skips entries whose m_203198_ result
     * against the spawn point exceeds 1024, entries in chunks failing m_7232_, and entries without
     * a SpawnerBlockEntity. The match is by reference identity with the event's BaseSpawner, and
     * null means no station matched.
     */
    private static Source source(ServerLevel level, BaseSpawner needle, double x, double y, double z) {
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        for (Map.Entry<Long, CompoundTag> entry : data.snapshot().entrySet()) {
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            if (pos.m_203198_(x, y, z) > 1024.0D
                    || !level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                    || !(level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)) {
                continue;
            }

            if (spawner.m_59801_() == needle) {
                return new Source(pos, entry.getValue());
            }
        }

        return null;
    }

    /**
     * Reads the level from the station's encoded enchantments, and gives 0 when the enchantment is
     * disabled or absent.
     */
    private static int enchantmentLevel(CompoundTag station, Enchantment enchantment) {
        return Config.isEnabled(enchantment)
                ? WorkstationEnchantmentsData.decode(station).getOrDefault(enchantment, 0)
                : 0;
    }

    /**
     * Splits amount into stacks of at most the m_41741_ value, with a floor of 1, for example 100
     * at 64 → 64 + 36. Each copy gets the original's position and velocity. At most 16 new
     * entities are made per original, and any remainder beyond that is not added.
     */
    private static void addCopies(LivingDropsEvent event, ItemEntity original, ItemStack template, int amount) {
        int remaining = amount;
        int safety = 0;
        while (remaining > 0 && safety++ < 16) {
            ItemStack copy = template.m_41777_();
            int count = Math.min(remaining, Math.max(1, copy.m_41741_()));
            copy.m_41764_(count);
            ItemEntity extra = new ItemEntity(original.m_9236_(), original.m_20185_(), original.m_20186_(), original.m_20189_(), copy);
            extra.m_20256_(original.m_20184_());
            event.getDrops().add(extra);
            remaining -= count;
        }
    }

    /**
     * Writes the full-light spawn rules into SpawnData and into every SpawnPotentials entry's
     * data, but only where they differ. Each edited compound is put back into its parent so the
     * result is stored even if the lookup produced a fresh tag. Returns whether anything changed.
     */
    private static boolean applyUnshaded(CompoundTag spawnerTag) {
        boolean changed = false;
        CompoundTag rules = fullLightRules();

        CompoundTag current = spawnerTag.m_128469_("SpawnData");
        if (!current.m_128469_("custom_spawn_rules").equals(rules)) {
            current.m_128365_("custom_spawn_rules", rules.m_6426_());
            spawnerTag.m_128365_("SpawnData", current);
            changed = true;
        }

        ListTag potentials = spawnerTag.m_128437_("SpawnPotentials", Tag.TAG_COMPOUND);
        for (int i = 0; i < potentials.size(); i++) {
            CompoundTag weighted = potentials.m_128728_(i);
            CompoundTag spawnData = weighted.m_128469_("data");
            if (!spawnData.m_128469_("custom_spawn_rules").equals(rules)) {
                spawnData.m_128365_("custom_spawn_rules", rules.m_6426_());
                weighted.m_128365_("data", spawnData);
                changed = true;
            }
        }
        if (changed) {
            spawnerTag.m_128365_("SpawnPotentials", potentials);
        }
        return changed;
    }

    /**
     * Builds a new tag on each call, in which both block and sky light limits span 0 to 15
     * inclusive.
     */
    private static CompoundTag fullLightRules() {
        CompoundTag range = new CompoundTag();
        range.m_128405_("min_inclusive", 0);
        range.m_128405_("max_inclusive", 15);
        CompoundTag rules = new CompoundTag();
        rules.m_128365_("block_light_limit", range.m_6426_());
        rules.m_128365_("sky_light_limit", range.m_6426_());
        return rules;
    }

    /**
     * Returns the fallback only when the key is absent, not when its stored value is zero.
     */
    private static int value(CompoundTag tag, String key, int fallback) {
        return tag.m_128441_(key) ? tag.m_128448_(key) : fallback;
    }

    /**
     * A missing key always counts as a change and is written as a short.
     */
    private static boolean setShort(CompoundTag tag, String key, int value) {
        if (tag.m_128441_(key) && tag.m_128448_(key) == value) {
            return false;
        }
        tag.m_128376_(key, (short) value);
        return true;
    }

    /**
     * Pairs a station's position with its stored tag, as found by source.
     */
    private record Source(BlockPos pos, CompoundTag station) {
    }
}
