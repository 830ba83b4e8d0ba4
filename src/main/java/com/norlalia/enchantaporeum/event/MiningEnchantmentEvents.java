/*
 * Implements server-side mining enchantments for pickaxes and shovels as Forge event handlers:
 * extra effects when a block is broken, area breaking, sneak-right-click tunnels, break-speed
 * scaling, per-tick item pulling and sensing, and rewriting of item drops. PlayerPlacedBlocksData
 * holds positions that players placed. placed adds to it, exploded and broken remove from it, and
 * most bonuses are skipped for blocks found in it. Counters and cooldowns live in the tool's NBT
 * tag, except the Blast Mining cooldown, which lives in the player's persistent data. Repairs are
 * only queued into the tool tag, and playerTick applies them on even ticks. Drops are changed
 * after the fact, when an item entity joins the level and NativeBlockDropContext ties it to a
 * broken block and tool.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.NativeBlockDropContext;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.VibrationParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MiningEnchantmentEvents {

    /**
     * NBT keys shared by the handlers below. STONEHUNGER, DIRT_EATER and MOTHERLODE hold block
     * counters, and REPAIR_REFUND holds a pending repair amount. The *_READY keys hold the game
     * time from which an effect may fire again.
     */
    private static final String STONEHUNGER = "enchantaporeum:stonehunger";
    private static final String DIRT_EATER = "enchantaporeum:dirt_eater";
    private static final String MOTHERLODE = "enchantaporeum:motherlode";
    private static final String BEDROCK_ECHO_READY = "enchantaporeum:bedrock_echo_ready";
    private static final String REPAIR_REFUND = "enchantaporeum:mining_repair_refund";
    private static final String EARTHSHAKER_READY = "enchantaporeum:earthshaker_ready";
    private static final String WORLDSPLITTER_READY = "enchantaporeum:worldsplitter_ready";
    private static final String BLAST_MINING_READY = "enchantaporeum:blast_mining_ready";
    // Set while this class breaks extra blocks itself, so those breaks don't chain into further area effects.
    private static boolean massBreaking;

    private MiningEnchantmentEvents() {
    }

    /**
     * Adds a progress line for each eater enchantment, but only when the tool type fits:
     * Stonehunger on a pickaxe, Dirt Eater on a shovel.
     */
    @SubscribeEvent
    public static void eaterProgress(ItemTooltipEvent event) {
        ItemStack tool = event.getItemStack();
        int stonehunger = tool.getEnchantmentLevel(ModEnchantments.STONEHUNGER.get());
        if (stonehunger > 0 && MiningEnchantment.isPickaxe(tool))
            addEaterProgress(event.getToolTip(), tool, STONEHUNGER, stonehunger, "tooltip.enchantaporeum.stonehunger_progress");
        int dirtEater = tool.getEnchantmentLevel(ModEnchantments.DIRT_EATER.get());
        if (dirtEater > 0 && MiningEnchantment.isShovel(tool))
            addEaterProgress(event.getToolTip(), tool, DIRT_EATER, dirtEater, "tooltip.enchantaporeum.dirt_eater_progress");
    }

    /**
     * Records a position only when a Player places a block that some bonus cares about: stone,
     * soil, ore, or the block that collectSpawner captures. Later breaks of that position count as
     * player-placed.
     */
    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockState state = event.getPlacedBlock();
        if (isCommonStone(state) || isExcavatableSoil(state) || isOre(state) || state.m_60713_(Blocks.f_50085_))
            PlayerPlacedBlocksData.get(level).add(event.getPos());
    }

    /**
     * Drops placement records for every block in the blast, so stale entries don't make later
     * natural blocks at those positions lose their bonuses.
     */
    @SubscribeEvent
    public static void exploded(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        PlayerPlacedBlocksData data = PlayerPlacedBlocksData.get(level);
        event.getAffectedBlocks().forEach(data::remove);
    }

    /**
     * Runs at LOWEST priority, so it sees the break after other handlers have had their turn.
     * Every path removes the position from the placement data. playerPlaced is read first, so the
     * per-block effects still know the block's origin.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack tool = player.m_21205_();
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        PlayerPlacedBlocksData placements = PlayerPlacedBlocksData.get(level);
        boolean playerPlaced = placements.contains(pos);
        // Tools that are neither pickaxe nor shovel get no effects; the record is still cleared so
        // the position is natural again.
        if (!MiningEnchantment.isPickaxe(tool) && !MiningEnchantment.isShovel(tool)) {
            placements.remove(pos);
            return;
        }

        // A spawner capture cancels the break and ends handling, so no other enchantment acts on
        // that block.
        if (collectSpawner(event, level, player, tool, state, pos)) {
            placements.remove(pos);
            return;
        }

        applyPerBlockEffects(event, level, player, tool, state, pos, playerPlaced);
        placements.remove(pos);
        // Area methods break blocks through the player, which fires this handler again for each
        // block. Those nested breaks still receive per-block effects, but massBreaking stops them
        // from starting another area break. Area effects are also skipped when m_6144_ is true or
        // the main hand is empty.
        if (massBreaking || player.m_6144_() || tool.m_41619_()) return;

        int blastMining = tool.getEnchantmentLevel(ModEnchantments.BLAST_MINING.get());
        // Blast Mining has a 5-tick cooldown kept on the player, not on the tool. When it fires,
        // Excavation and Veinburst are skipped for this break.
        if (blastMining > 0 && tool.m_41735_(state) && level.m_46467_() >= player.getPersistentData().m_128454_(BLAST_MINING_READY)) {
            player.getPersistentData().m_128356_(BLAST_MINING_READY, level.m_46467_() + 5L);
            blastMine(level, player, pos, blastMining);
            return;
        }

        int excavation = tool.getEnchantmentLevel(ModEnchantments.EXCAVATION.get());
        // Excavation and Veinburst are independent, so a tool with both can run a plane and then a
        // vein flood on the same break.
        if (excavation > 0) excavatePlane(level, player, tool, pos, state, excavation);

        int veinburst = tool.getEnchantmentLevel(ModEnchantments.VEINBURST.get());
        if (veinburst > 0 && isOre(state)) burstVein(level, player, pos, state, veinburst);
    }

    /**
     * Each enchantment rolls or counts on its own, so one break can trigger several of them.
     * Effects that reward natural blocks check playerPlaced, while Stonehunger and Dirt Eater
     * count every matching block.
     */
    private static void applyPerBlockEffects(BlockEvent.BreakEvent event, ServerLevel level, ServerPlayer player, ItemStack tool, BlockState state, BlockPos pos, boolean playerPlaced) {
        boolean ore = isOre(state);
        boolean stone = isCommonStone(state);

        int gemcutter = tool.getEnchantmentLevel(ModEnchantments.GEMCUTTER.get());
        if (ore && gemcutter > 0 && event.getExpToDrop() > 0) {
            // Raises ore experience by 35% per rank, rounded up, and by at least 1. Example: 3 XP
            // at rank 2 gives ceil(3 × 1.7) = ceil(5.1) = 6; 1 XP at rank 1 gives max(2,
            // ceil(1.35)) = 2.
            int boosted = Math.max(event.getExpToDrop() + 1, Mth.m_14167_(event.getExpToDrop() * (1.0F + 0.35F * gemcutter)));
            event.setExpToDrop(boosted);
        }

        int prospector = tool.getEnchantmentLevel(ModEnchantments.PROSPECTOR.get());
        int fortune = tool.getEnchantmentLevel(Enchantments.f_44987_);
        // Chance is 10% plus 8% per rank (rank 3: 34%). The bonus count equals the rank, doubled
        // when the enchantment read into fortune is present.
        if (ore && !playerPlaced && prospector > 0 && level.f_46441_.m_188501_() < 0.10F + 0.08F * prospector)
            dropBonus(level, player, tool, state, pos, prospector * (fortune > 0 ? 2 : 1));
        if (prospector > 0 && !playerPlaced && (stone || ore)) {
            // A 1% per rank chance of one Items.f_42587_. At rank 3 or above, a further 20% roll
            // makes it two.
            if (level.f_46441_.m_188501_() < 0.010F * prospector)
                Block.m_49840_(level, pos, new ItemStack(Items.f_42587_, prospector >= 3 && level.f_46441_.m_188501_() < 0.20F ? 2 : 1));
            // Rare find chance is 0.3% plus 0.3% per rank, e.g. 0.9% at rank 2. The item comes
            // from prospectorFind's table for that rank.
            if (level.f_46441_.m_188501_() < 0.003F + 0.003F * prospector) {
                Block.m_49840_(level, pos, prospectorFind(level, prospector));
                level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 4, 0.2, 0.2, 0.2, 0.01);
                level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.30F, 1.55F);
            }
        }

        int motherlode = tool.getEnchantmentLevel(ModEnchantments.MOTHERLODE.get());
        if (motherlode > 0) {
            // The counter rises on natural stone up to a cap of 96. While it sits at 96, every
            // further stone break repeats the ready particles. The next natural ore then pays out
            // and resets the counter to 0.
            CompoundTag tag = tool.m_41784_();
            if (stone && !playerPlaced) {
                int mined = Math.min(96, tag.m_128451_(MOTHERLODE) + 1);
                tag.m_128405_(MOTHERLODE, mined);
                if (mined == 96) level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 4, 0.3, 0.35, 0.3, 0.0);
            } else if (ore && !playerPlaced && tag.m_128451_(MOTHERLODE) >= 96) {
                dropBonus(level, player, tool, state, pos, 2);
                // m_188503_(4) yields 0 to 3, so the orb is worth 3 to 6 experience.
                ExperienceOrb.m_147082_(level, Vec3.m_82512_(pos), 3 + level.f_46441_.m_188503_(4));
                tag.m_128405_(MOTHERLODE, 0);
                level.m_8767_(ParticleTypes.f_123767_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 18, 0.45, 0.45, 0.45, 0.08);
                level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.55F, 1.55F);
            }
        }

        int hunger = tool.getEnchantmentLevel(ModEnchantments.STONEHUNGER.get());
        // Overflow is carried rather than reset. At rank 1 (threshold 16), the 16th stone queues
        // one repair and leaves the counter at 0. Player-placed stone counts too.
        if (hunger > 0 && stone) {
            int threshold = eaterThreshold(hunger);
            CompoundTag tag = tool.m_41784_();
            int eaten = tag.m_128451_(STONEHUNGER) + 1;
            if (eaten >= threshold) {
                eaten -= threshold;
                feedTool(level, player, tool, 0.80F);
            }
            tag.m_128405_(STONEHUNGER, eaten);
        }

        int dirtEater = tool.getEnchantmentLevel(ModEnchantments.DIRT_EATER.get());
        // Same counting as Stonehunger, but for soil, sand and gravel, with a higher sound pitch.
        if (dirtEater > 0 && isExcavatableSoil(state)) {
            int threshold = eaterThreshold(dirtEater);
            CompoundTag tag = tool.m_41784_();
            int eaten = tag.m_128451_(DIRT_EATER) + 1;
            if (eaten >= threshold) {
                eaten -= threshold;
                feedTool(level, player, tool, 1.05F);
            }
            tag.m_128405_(DIRT_EATER, eaten);
        }

        int reclamation = tool.getEnchantmentLevel(ModEnchantments.MINING_RECLAMATION.get());
        // Reclamation only rewards player-placed blocks: 12% at rank 1, 22% at rank 2. The repair
        // is queued, not applied at once.
        if (reclamation > 0 && playerPlaced && level.f_46441_.m_188501_() < 0.02F + 0.10F * reclamation) queueRepair(tool, 1);

        int paleontologist = tool.getEnchantmentLevel(ModEnchantments.PALEONTOLOGIST.get());
        // A flat 2.5% chance per natural soil block broken with a shovel; the rank only gates the
        // effect.
        if (paleontologist > 0 && !playerPlaced && MiningEnchantment.isShovel(tool) && isExcavatableSoil(state) && level.f_46441_.m_188501_() < 0.025F) {
            ItemStack relic = fossil(level);
            Block.m_49840_(level, pos, relic);
            level.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 5, 0.2, 0.15, 0.2, 0.02);
            level.m_5594_(null, pos, SoundEvents.f_276624_, SoundSource.BLOCKS, 0.45F, 1.20F);
        }

        int echo = tool.getEnchantmentLevel(ModEnchantments.BEDROCK_ECHO.get());
        // Only natural stone within 8 blocks above level.m_141937_() qualifies, and blocks broken
        // by area effects never do. The tool then waits 100 ticks, and each eligible break before
        // that has a 6% chance to pulse.
        if (echo > 0 && stone && !playerPlaced && !massBreaking && pos.m_123342_() <= level.m_141937_() + 8) {
            CompoundTag tag = tool.m_41784_();
            long now = level.m_46467_();
            if (now >= tag.m_128454_(BEDROCK_ECHO_READY) && level.f_46441_.m_188501_() < 0.06F) {
                tag.m_128356_(BEDROCK_ECHO_READY, now + 100L);
                bedrockPulse(level, pos);
            }
        }
    }

    /**
     * Returns true whenever the block matches and the tool has Spawner's Grasp, which also cancels
     * the normal break. If no SpawnerBlockEntity is found, the block stays and nothing drops.
     * Otherwise the block is removed directly and an item carrying the block entity's saved data
     * is dropped. The tool takes 250 damage unless the player's f_35937_ ability flag is set.
     */
    private static boolean collectSpawner(BlockEvent.BreakEvent event, ServerLevel level, ServerPlayer player, ItemStack tool, BlockState state, BlockPos pos) {
        if (!state.m_60713_(Blocks.f_50085_) || tool.getEnchantmentLevel(ModEnchantments.SPAWNERS_GRASP.get()) <= 0) return false;
        event.setCanceled(true);
        if (!(level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)) return true;
        ItemStack captured = new ItemStack(Items.f_42007_);
        BlockItem.m_186338_(captured, BlockEntityType.f_58925_, spawner.m_187482_());
        level.m_7471_(pos, false);
        Block.m_49840_(level, pos, captured);
        if (!player.m_150110_().f_35937_) tool.m_41622_(250, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 42, 0.55, 0.65, 0.55, 0.12);
        level.m_5594_(null, pos, SoundEvents.f_11859_, SoundSource.BLOCKS, 0.80F, 0.70F);
        PlayerPlacedBlocksData.get(level).remove(pos);
        return true;
    }

    /**
     * Breaks a (2·rank+1) square, centred on the origin, in the plane perpendicular to the hit
     * face's axis. The origin is skipped because it is already being broken. Example: rank 1 on a
     * floor block (axis Y) tries the 8 surrounding blocks of that layer. Each target must pass the
     * same tool checks as the origin, and the loops stop once durability is near its end.
     */
    private static void excavatePlane(ServerLevel level, ServerPlayer player, ItemStack tool, BlockPos origin, BlockState originState, int rank) {
        if (!validExcavation(originState, tool)) return;
        Direction face = hitFace(player, origin);
        int radius = rank;
        massBreaking = true;
        try {
            for (int offsetA = -radius; offsetA <= radius && canSpendDurability(tool); offsetA++)
                for (int offsetB = -radius; offsetB <= radius && canSpendDurability(tool); offsetB++) {
                    if (offsetA == 0 && offsetB == 0) continue;
                    BlockPos target = planeOffset(origin, face.m_122434_(), offsetA, offsetB);
                    BlockState state = level.m_8055_(target);
                    if (validExcavation(state, tool)) player.f_8941_.m_9280_(target);
                }
        } finally {
            massBreaking = false;
        }
    }

    /**
     * Rank is clamped to 1–3 and sets the sphere radius and a block cap. Example: rank 2 has
     * radius 2.45, so the scan reaches ceil(2.45) = 3 blocks and keeps positions within squared
     * distance 6.0, up to 40 breaks. Targets are sorted nearest-first, so the cap trims the far
     * shell.
     */
    private static void blastMine(ServerLevel level, ServerPlayer player, BlockPos origin, int rank) {
        int safeRank = Mth.m_14045_(rank, 1, 3);
        double radius = safeRank == 1 ? 1.75D : safeRank == 2 ? 2.45D : 3.15D;
        int limit = safeRank == 1 ? 18 : safeRank == 2 ? 40 : 72;
        int scan = Mth.m_14165_(radius);
        double radiusSqr = radius * radius;
        List<BlockPos> targets = new ArrayList<>();
        for (BlockPos cursor : BlockPos.m_121940_(origin.m_7918_(-scan, -scan, -scan), origin.m_7918_(scan, scan, scan))) {
            if (cursor.equals(origin) || cursor.m_123331_(origin) > radiusSqr) continue;
            // Keeps an immutable copy of cursor, since the position is stored in the list.
            targets.add(cursor.m_7949_());
        }
        targets.sort(Comparator.comparingDouble(origin::m_123331_));

        int broken = 0;
        massBreaking = true;
        try {
            for (BlockPos target : targets) {
                // The main-hand stack is re-read for each target, so a tool that breaks or is
                // swapped ends the loop.
                ItemStack tool = player.m_21205_();
                if (broken >= limit || !canSpendDurability(tool)) break;
                if (!level.m_7232_(target.m_123341_() >> 4, target.m_123343_() >> 4)) continue;
                BlockState state = level.m_8055_(target);
                // Skips positions where m_60795_ is true, where m_60800_ is negative or above 20,
                // positions with a block entity, and the two listed blocks. A skip does not count
                // against the cap.
                if (state.m_60795_() || state.m_60800_(level, target) < 0.0F || state.m_60800_(level, target) > 20.0F || level.m_7702_(target) != null || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50085_)) continue;
                if (player.f_8941_.m_9280_(target)) broken++;
            }
        } finally {
            massBreaking = false;
        }

        Vec3 center = Vec3.m_82512_(origin);
        level.m_8767_(safeRank >= 3 ? ParticleTypes.f_123812_ : ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, safeRank >= 3 ? 1 : 3 + safeRank, 0.18D * safeRank, 0.18D * safeRank, 0.18D * safeRank, 0.025D);
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_, 9 + safeRank * 5, radius * 0.35D, radius * 0.28D, radius * 0.35D, 0.06D);
        level.m_5594_(null, origin, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.55F + safeRank * 0.12F, 1.12F - safeRank * 0.13F);
    }

    /**
     * Floods outward from the origin breadth-first across the six faces, matching only the
     * origin's block type. The cap is 4, 8 or 12 for ranks 1 to 3 and 128 above that. Matching
     * neighbours are queued before the break is attempted, so the search can pass through blocks
     * whose break fails. seen keeps each position from being tried twice.
     */
    private static void burstVein(ServerLevel level, ServerPlayer player, BlockPos origin, BlockState source, int rank) {
        int limit = rank == 1 ? 4 : rank == 2 ? 8 : rank == 3 ? 12 : 128;
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        open.add(origin);
        seen.add(origin);
        int broken = 0;
        massBreaking = true;
        try {
            while (!open.isEmpty() && broken < limit && canSpendDurability(player.m_21205_())) {
                BlockPos from = open.removeFirst();
                for (Direction direction : Direction.values()) {
                    if (!canSpendDurability(player.m_21205_())) break;
                    BlockPos target = from.m_121945_(direction);
                    if (!seen.add(target) || !level.m_7232_(target.m_123341_() >> 4, target.m_123343_() >> 4)) continue;
                    BlockState state = level.m_8055_(target);
                    if (!state.m_60713_(source.m_60734_())) continue;
                    open.addLast(target);
                    if (player.f_8941_.m_9280_(target)) {
                        broken++;
                        level.m_8767_(ParticleTypes.f_123797_, target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 3, 0.18D, 0.18D, 0.18D, 0.02D);
                    }
                    if (broken >= limit) break;
                }
            }
        } finally {
            massBreaking = false;
        }
    }

    /**
     * Plays the sound and three particle rings: radii 1.35, 2.7 and 4.05 with 13, 18 and 23
     * points. It then converts 1 to 3 stone blocks into ore.
     */
    private static void bedrockPulse(ServerLevel level, BlockPos origin) {
        level.m_5594_(null, origin, SoundEvents.f_215771_, SoundSource.BLOCKS, 0.72F, 0.72F);
        level.m_5594_(null, origin, SoundEvents.f_215750_, SoundSource.BLOCKS, 0.22F, 0.58F);
        level.m_8767_(ParticleTypes.f_235902_, origin.m_123341_() + 0.5, origin.m_123342_() + 0.5, origin.m_123343_() + 0.5, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        for (int ring = 1; ring <= 3; ring++) {
            double radius = ring * 1.35D;
            int points = 8 + ring * 5;
            for (int point = 0; point < points; point++) {
                double angle = Math.PI * 2.0D * point / points;
                level.m_8767_(ParticleTypes.f_235898_, origin.m_123341_() + 0.5 + Math.cos(angle) * radius, origin.m_123342_() + 0.18 + ring * 0.06, origin.m_123343_() + 0.5 + Math.sin(angle) * radius, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }

        // Turn a few nearby natural stone blocks into ore.
        PlayerPlacedBlocksData placements = PlayerPlacedBlocksData.get(level);
        int wanted = 1 + level.f_46441_.m_188503_(3);
        Set<BlockPos> selected = new HashSet<>();
        for (int attempt = 0; attempt < 48 && selected.size() < wanted; attempt++) {
            // Offsets span −4..4 on x and z and −3..3 on y. A position is rejected if it is closer
            // than Manhattan distance 2, already chosen, in an unloaded chunk, or player-placed.
            // Up to 48 attempts are made, so fewer blocks than wanted may change.
            BlockPos target = origin.m_7918_(level.f_46441_.m_188503_(9) - 4, level.f_46441_.m_188503_(7) - 3, level.f_46441_.m_188503_(9) - 4);
            if (target.equals(origin) || target.m_123333_(origin) < 2 || selected.contains(target) || !level.m_7232_(target.m_123341_() >> 4, target.m_123343_() >> 4) || placements.contains(target)) continue;
            BlockState host = level.m_8055_(target);
            if (!isCommonStone(host) || isProtected(level, target, host)) continue;
            selected.add(target);
            BlockState ore = echoOre(level, host);
            // Flag 3 makes the change send its block updates and sync to clients.
            level.m_7731_(target, ore, 3);
            level.m_8767_(ParticleTypes.f_123809_, target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 5, 0.2D, 0.2D, 0.2D, 0.03D);
        }
    }

    /**
     * Hosts tagged BlockTags.f_13062_ or netherrack use a three-way table: 60%, 39% and 1%. Other
     * hosts pick among eight ores with shares of 24, 20, 22, 14, 8, 7, 4 and 1 percent. Each ore
     * has a variant taken when the host carries BlockTags.f_144267_.
     */
    private static BlockState echoOre(ServerLevel level, BlockState host) {
        if (host.m_204336_(BlockTags.f_13062_) || host.m_204336_(Tags.Blocks.NETHERRACK)) {
            int roll = level.f_46441_.m_188503_(100);
            Block block = roll < 60 ? Blocks.f_50331_ : roll < 99 ? Blocks.f_49998_ : Blocks.f_50722_;
            return block.m_49966_();
        }
        boolean deepslate = host.m_204336_(BlockTags.f_144267_);
        int roll = level.f_46441_.m_188503_(100);
        Block block = roll < 24 ? deepslate ? Blocks.f_152469_ : Blocks.f_49997_
                : roll < 44 ? deepslate ? Blocks.f_152506_ : Blocks.f_152505_
                : roll < 66 ? deepslate ? Blocks.f_152468_ : Blocks.f_49996_
                : roll < 80 ? deepslate ? Blocks.f_152473_ : Blocks.f_50173_
                : roll < 88 ? deepslate ? Blocks.f_152472_ : Blocks.f_50059_
                : roll < 95 ? deepslate ? Blocks.f_152467_ : Blocks.f_49995_
                : roll < 99 ? deepslate ? Blocks.f_152474_ : Blocks.f_50089_
                : deepslate ? Blocks.f_152479_ : Blocks.f_50264_;
        return block.m_49966_();
    }

    /**
     * Runs at HIGH priority and only on the server, with m_6144_ true and a pickaxe. Worldsplitter
     * wins when both enchantments are present, and each enchantment has its own cooldown key. The
     * event is cancelled with SUCCESS, so the normal right-click action does not run. The tunnel
     * goes opposite to the clicked face, away from the player.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void heavyStrike(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level) || !player.m_6144_()) return;
        ItemStack tool = event.getItemStack();
        if (!MiningEnchantment.isPickaxe(tool)) return;
        int worldsplitter = tool.getEnchantmentLevel(ModEnchantments.WORLDSPLITTER.get());
        int earthshaker = tool.getEnchantmentLevel(ModEnchantments.EARTHSHAKER.get());
        if (worldsplitter <= 0 && earthshaker <= 0) return;

        long now = level.m_46467_();
        String key = worldsplitter > 0 ? WORLDSPLITTER_READY : EARTHSHAKER_READY;
        if (tool.m_41784_().m_128454_(key) > now) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        Direction into = event.getFace().m_122424_();
        if (worldsplitter > 0) {
            // Worldsplitter: 12 slices deep, radius 2 (a full 5×5 square), capped at 220 blocks,
            // with a 240-tick cooldown.
            carveTunnel(level, player, event.getPos(), into, 12, 2, 220, true);
            long ready = now + 240L;
            tool.m_41784_().m_128356_(key, ready);
            CooldownDisplayManager.start(player, "worldsplitter", "Worldsplitter", now, ready);
            level.m_5594_(null, event.getPos(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.40F, 0.55F);
            level.m_5594_(null, event.getPos(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 0.7F);
        } else {
            // Earthshaker at ranks 1, 2 and 3: lengths 3, 4 and 5, radius rank−1, caps 3, 20 and
            // 60. Cooldown is max(60, 100 − 10·rank): 90, 80, then 70 ticks. Ranks above 3 keep
            // length 5 and cap 60, but the radius keeps growing.
            int length = earthshaker == 1 ? 3 : earthshaker == 2 ? 4 : 5;
            carveTunnel(level, player, event.getPos(), into, length, earthshaker - 1, earthshaker == 1 ? 3 : earthshaker == 2 ? 20 : 60, false);
            long ready = now + Math.max(60L, 100L - earthshaker * 10L);
            tool.m_41784_().m_128356_(key, ready);
            CooldownDisplayManager.start(player, "earthshaker", "Earthshaker " + roman(earthshaker), now, ready);
            level.m_5594_(null, event.getPos(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.65F, 0.65F);
        }
    }

    /**
     * Depth 0 is the clicked block itself. Only common stone that is not ore and not protected is
     * broken. Example: Earthshaker rank 3 has radius 2, a 13-block diamond per slice; 5 slices
     * would give 65, so the cap of 60 stops it. Rank 2 fits exactly: 5 per slice × 4 = 20.
     */
    private static void carveTunnel(ServerLevel level, ServerPlayer player, BlockPos first, Direction into, int length, int radius, int limit, boolean worldsplitter) {
        int broken = 0;
        massBreaking = true;
        try {
            for (int depth = 0; depth < length && broken < limit && canSpendDurability(player.m_21205_()); depth++) {
                BlockPos center = first.m_5484_(into, depth);
                for (int offsetA = -radius; offsetA <= radius && broken < limit && canSpendDurability(player.m_21205_()); offsetA++)
                    for (int offsetB = -radius; offsetB <= radius && broken < limit && canSpendDurability(player.m_21205_()); offsetB++) {
                        // Earthshaker carves a diamond-shaped cross-section, Worldsplitter a full square.
                        if (!worldsplitter && Math.abs(offsetA) + Math.abs(offsetB) > radius) continue;
                        BlockPos target = planeOffset(center, into.m_122434_(), offsetA, offsetB);
                        BlockState state = level.m_8055_(target);
                        if (isCommonStone(state) && !isOre(state) && !isProtected(level, target, state) && player.f_8941_.m_9280_(target)) broken++;
                    }
                if (worldsplitter) {
                    Vec3 centerVec = Vec3.m_82512_(center);
                    level.m_8767_(ParticleTypes.f_235902_, centerVec.f_82479_, centerVec.f_82480_, centerVec.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    level.m_8767_(ParticleTypes.f_123810_, centerVec.f_82479_, centerVec.f_82480_, centerVec.f_82481_, 12, radius * 0.55D, radius * 0.55D, radius * 0.55D, 0.03D);
                }
            }
        } finally {
            massBreaking = false;
        }
    }

    /**
     * Delver speeds up mining only for a pickaxe, only when the position is known, m_45527_ is
     * false for the block above it, and the block lies below m_5736_. Depth below that level is
     * scaled over 96 blocks and capped at 1. Example: rank 2 at 48 blocks down gives depth 0.5 and
     * a multiplier of 1 + 0.24 + 0.08 = 1.32.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack tool = player.m_21205_();
        int rank = tool.getEnchantmentLevel(ModEnchantments.DELVER.get());
        if (rank <= 0 || !MiningEnchantment.isPickaxe(tool)) return;
        event.getPosition().ifPresent(pos -> {
            if (player.m_9236_().m_45527_(pos.m_7494_()) || pos.m_123342_() >= player.m_9236_().m_5736_()) return;
            float depth = Mth.m_14036_((player.m_9236_().m_5736_() - pos.m_123342_()) / 96.0F, 0.0F, 1.0F);
            event.setNewSpeed(event.getNewSpeed() * (1.0F + 0.12F * rank + 0.08F * rank * depth));
        });
    }

    /**
     * Runs once per tick in the END phase, on the server only. Queued repairs are applied on even
     * ticks whatever is held. The held-tool effects then run on their own intervals: Lodestone
     * every 4 ticks, Seismic Sense every 10, Relic Sense every 40.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if ((player.f_19797_ & 1) == 0) refundDurability(player);

        ItemStack tool = player.m_21205_();
        if (tool.m_41619_()) return;

        int lodestone = tool.getEnchantmentLevel(ModEnchantments.LODESTONE.get());
        if (lodestone > 0 && player.f_19797_ % 4 == 0) {
            double radius = 4.0D + lodestone * 3.0D;
            // Radius is 4 + 3·rank blocks, so 7 at rank 1.
            List<ItemEntity> items = player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(radius), entity -> entity.m_6084_());
            for (ItemEntity item : items) {
                Vec3 pull = player.m_20182_().m_82520_(0.0D, 0.7D, 0.0D).m_82546_(item.m_20182_());
                double distance = Math.max(1.0D, pull.m_82553_());
                // Velocity is damped to 70% and then pushed toward a point 0.7 above the player.
                // The push strength is 0.08 + 0.025·rank + 0.04/distance, where distance is at
                // least 1. Example: rank 1 at distance 5 gives 0.08 + 0.025 + 0.008 = 0.113.
                item.m_20256_(item.m_20184_().m_82490_(0.70D).m_82549_(pull.m_82541_().m_82490_(0.08D + 0.025D * lodestone + 0.04D / distance)));
            }
        }

        int sense = tool.getEnchantmentLevel(ModEnchantments.SEISMIC_SENSE.get());
        // Fires only while the squared horizontal speed is below 0.0025, that is under 0.05 blocks
        // per tick.
        if (sense > 0 && player.f_19797_ % 10 == 0 && player.m_20184_().m_82542_(1.0D, 0.0D, 1.0D).m_82556_() < 0.0025D)
            seismicSense(player, sense);

        int relic = tool.getEnchantmentLevel(ModEnchantments.RELIC_SENSE.get());
        if (relic > 0 && player.f_19797_ % 40 == 0) relicSense(player);
    }

    /**
     * Looks within 6 + 4·rank blocks for other live entities with m_20096_ true that moved more
     * than 0.02 horizontally since their previous position. The nearest 2 + rank are marked. The
     * particles go through the m_8624_ overload given player. The sound check on tick % 20 passes
     * on every other call, since calls come every 10 ticks.
     */
    private static void seismicSense(ServerPlayer player, int rank) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        double radius = 6.0D + rank * 4.0D;
        List<LivingEntity> moving = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), entity -> {
            double x = entity.m_20185_() - entity.f_19790_;
            double z = entity.m_20189_() - entity.f_19792_;
            return entity != player && entity.m_6084_() && entity.m_20096_() && x * x + z * z > 0.0004D;
        });
        moving.sort(Comparator.comparingDouble(player::m_20280_));

        int sensed = Math.min(moving.size(), 2 + rank);
        for (int index = 0; index < sensed; index++) {
            LivingEntity living = moving.get(index);
            Vec3 offset = living.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            double distance = offset.m_82553_();
            if (distance < 0.01D) continue;
            Vec3 direction = offset.m_82490_(1.0D / distance);
            // The trail starts 0.65 from the player and steps by 0.55. It ends at the smaller of
            // distance − 0.25 and 2 + 0.65·rank, so it stops short of nearby targets.
            double trailLength = Math.min(distance - 0.25D, 2.0D + rank * 0.65D);
            for (double step = 0.65D; step <= trailLength; step += 0.55D) {
                level.m_8624_(player, ParticleTypes.f_175830_, false, player.m_20185_() + direction.f_82479_ * step, player.m_20186_() + 0.08D, player.m_20189_() + direction.f_82481_ * step, 1, 0.035D, 0.015D, 0.035D, 0.0D);
            }
            level.m_8624_(player, ParticleTypes.f_123759_, false, living.m_20185_(), living.m_20191_().f_82289_ + 0.04D, living.m_20189_(), 2 + rank, 0.22D + rank * 0.05D, 0.01D, 0.22D + rank * 0.05D, 0.005D);
            level.m_8624_(player, new VibrationParticleOption(new EntityPositionSource(living, living.m_20206_() * 0.5F), 8), false, player.m_20185_(), player.m_20186_() + 0.12D, player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            // The effect lasts 14 ticks, a little longer than the 10-tick call interval, so it
            // stays on while the entity keeps moving.
            living.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 14, 0, true, false, false), player);
        }
        if (sensed > 0 && player.f_19797_ % 20 == 0)
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144212_, SoundSource.PLAYERS, 0.16F, 0.72F + rank * 0.08F);
    }

    /**
     * Scans a 15×11×15 box (2475 blocks) around the player on each call. It keeps the nearest of
     * the two matched blocks by squared distance and marks only that one.
     */
    private static void relicSense(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        BlockPos center = player.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos closest = null;
        double best = Double.MAX_VALUE;
        for (int x = -7; x <= 7; x++) for (int y = -5; y <= 5; y++) for (int z = -7; z <= 7; z++) {
            cursor.m_122154_(center, x, y, z);
            BlockState state = level.m_8055_(cursor);
            if (state.m_60713_(Blocks.f_271439_) || state.m_60713_(Blocks.f_276445_)) {
                double distance = cursor.m_123331_(center);
                if (distance < best) {
                    best = distance;
                    closest = cursor.m_7949_();
                }
            }
        }
        if (closest == null) return;

        level.m_8624_(player, ParticleTypes.f_175830_, false, closest.m_123341_() + 0.5, closest.m_123342_() + 1.02, closest.m_123343_() + 0.5, 3, 0.28D, 0.04D, 0.28D, 0.01D);
        if (player.f_19797_ % 40 == 0) level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.18F, 1.75F);
    }

    /**
     * Runs at HIGHEST priority when an item entity joins a server level. It acts only if
     * NativeBlockDropContext ties the item to a block broken with a pickaxe or shovel. One mode is
     * chosen in this order: Stonehunger on stone, Dirt Eater on soil, Kilnwork (pickaxe only),
     * then Mason's Touch. Example: a pickaxe with both Stonehunger and Kilnwork breaking stone
     * only has its stone drops consumed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void transformDrops(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ItemEntity item)) return;
        NativeBlockDropContext.Drop drop = NativeBlockDropContext.forItem(level, item);
        if (drop == null) return;
        ItemStack tool = drop.tool;
        if (!MiningEnchantment.isPickaxe(tool) && !MiningEnchantment.isShovel(tool)) return;

        DropMode mode;
        if (tool.getEnchantmentLevel(ModEnchantments.STONEHUNGER.get()) > 0 && isCommonStone(drop.state)) mode = DropMode.CONSUME_STONE;
        else if (tool.getEnchantmentLevel(ModEnchantments.DIRT_EATER.get()) > 0 && isExcavatableSoil(drop.state)) mode = DropMode.CONSUME_DIRT;
        else if (MiningEnchantment.isPickaxe(tool) && tool.getEnchantmentLevel(ModEnchantments.KILNWORK.get()) > 0) mode = DropMode.KILNWORK;
        else if (tool.getEnchantmentLevel(ModEnchantments.MASONS_TOUCH.get()) > 0) mode = DropMode.MASON;
        else return;

        ItemStack stack = item.m_32055_();
        // Consume modes cancel the spawn only for stacks that isStoneDrop or isDirtDrop accept;
        // other drops from the same block still appear.
        if (mode == DropMode.CONSUME_STONE) {
            if (isStoneDrop(stack)) event.setCanceled(true);
            return;
        }
        if (mode == DropMode.CONSUME_DIRT) {
            if (isDirtDrop(stack)) event.setCanceled(true);
            return;
        }

        ItemStack transformed = mode == DropMode.KILNWORK ? smelt(level, stack) : mason(level, stack);
        // An empty result means no recipe matched, and the original stack is left as it was.
        if (!transformed.m_41619_()) {
            item.m_32045_(transformed);
            if (mode == DropMode.KILNWORK) {
                level.m_8767_(ParticleTypes.f_175834_, item.m_20185_(), item.m_20186_(), item.m_20189_(), 4, 0.12D, 0.12D, 0.12D, 0.01D);
                level.m_5594_(null, item.m_20183_(), SoundEvents.f_11907_, SoundSource.BLOCKS, 0.25F, 1.35F);
            }
        }
    }

    /**
     * Matches against a copy of the stack and uses the first smelting recipe found; with no match
     * it returns the empty stack.
     */
    private static ItemStack smelt(ServerLevel level, ItemStack source) {
        return level.m_7465_().m_44015_(RecipeType.f_44108_, new SimpleContainer(source.m_41777_()), level)
                .map(recipe -> cookingResult(level, source, recipe))
                .orElse(ItemStack.f_41583_);
    }

    /**
     * Multiplies the recipe output by the input count, capped at the max stack size. Example: 3
     * inputs with a 1-item recipe give 3; 64 inputs with a 2-item output give the stack maximum.
     */
    private static ItemStack cookingResult(ServerLevel level, ItemStack source, SmeltingRecipe recipe) {
        ItemStack result = recipe.m_8043_(level.m_9598_()).m_41777_();
        result.m_41764_(Math.min(result.m_41741_(), result.m_41613_() * source.m_41613_()));
        return result;
    }

    /**
     * Looks up stonecutter recipes for a single item and drops those with empty output or output
     * matching the source under m_150942_. One of the rest is picked at random, and its output is
     * scaled by the source count and capped like cookingResult.
     */
    private static ItemStack mason(ServerLevel level, ItemStack source) {
        List<StonecutterRecipe> recipes = level.m_7465_()
                .m_44056_(RecipeType.f_44112_, new SimpleContainer(source.m_255036_(1)), level)
                .stream()
                .filter(recipe -> {
                    ItemStack candidate = recipe.m_8043_(level.m_9598_());
                    return !candidate.m_41619_() && !ItemStack.m_150942_(source, candidate);
                })
                .toList();
        if (recipes.isEmpty()) return ItemStack.f_41583_;
        StonecutterRecipe recipe = recipes.get(level.f_46441_.m_188503_(recipes.size()));
        ItemStack result = recipe.m_8043_(level.m_9598_()).m_41777_();
        result.m_41764_(Math.min(result.m_41741_(), result.m_41613_() * source.m_41613_()));
        return result;
    }

    // Applies repairs queued by queueRepair to inventory items and clears the queue.
    private static void refundDurability(ServerPlayer player) {
        // Walks the f_35974_ list. Damage is reduced by the queued amount, floored at 0: damage 5
        // with 7 queued becomes 0. The key is removed even when the stack can't take damage, so
        // those refunds are dropped.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_(REPAIR_REFUND)) continue;
            int refunds = tag.m_128451_(REPAIR_REFUND);
            if (refunds > 0 && stack.m_41768_()) stack.m_41721_(Math.max(0, stack.m_41773_() - refunds));
            tag.m_128473_(REPAIR_REFUND);
        }
    }

    /**
     * Amounts add up in the tool tag until the next even tick applies them.
     */
    private static void queueRepair(ItemStack tool, int amount) {
        CompoundTag tag = tool.m_41784_();
        tag.m_128405_(REPAIR_REFUND, tag.m_128451_(REPAIR_REFUND) + amount);
    }

    /**
     * Blocks needed per repair: 16 at rank 1, 12 at rank 2, 8 at rank 3 or above.
     */
    private static int eaterThreshold(int rank) {
        return rank == 1 ? 16 : rank == 2 ? 12 : 8;
    }

    /**
     * Shows the blocks left until the next repair, with the stored count clamped to
     * 0..threshold−1. A tool with no tag shows the full threshold. Example: rank 2 with 5 stored
     * shows 12 − 5 = 7.
     */
    private static void addEaterProgress(List<Component> tooltip, ItemStack tool, String key, int rank, String translation) {
        int threshold = eaterThreshold(rank);
        CompoundTag tag = tool.m_41783_();
        int eaten = tag == null ? 0 : Mth.m_14045_(tag.m_128451_(key), 0, threshold - 1);
        tooltip.add(Component.m_237110_(translation, threshold - eaten).m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Always queues exactly one repair point. pitch only changes the sound, and the callers use it
     * to tell stone from dirt.
     */
    private static void feedTool(ServerLevel level, ServerPlayer player, ItemStack tool, float pitch) {
        queueRepair(tool, 1);
        level.m_8767_(ParticleTypes.f_123749_, player.m_20185_(), player.m_20186_() + 0.85, player.m_20189_(), 7, 0.32D, 0.28D, 0.32D, 0.05D);
        level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.80, player.m_20189_(), 4, 0.28D, 0.24D, 0.28D, 0.02D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 0.55F, pitch);
    }

    /**
     * Rolls the block's drops again with this tool and player. It copies only the first non-empty
     * stack, with count set to amount capped at the stack maximum. If no drop is non-empty,
     * nothing is added.
     */
    private static void dropBonus(ServerLevel level, ServerPlayer player, ItemStack tool, BlockState state, BlockPos pos, int amount) {
        List<ItemStack> drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), player, tool);
        drops.stream().filter(stack -> !stack.m_41619_()).findFirst().ifPresent(stack -> {
            ItemStack bonus = stack.m_41777_();
            bonus.m_41764_(Math.min(amount, bonus.m_41741_()));
            Block.m_49840_(level, pos, bonus);
        });
    }

    /**
     * Roll shares: 48, 22, 14, 11, 4 and 1 percent. The first three entries add a random extra
     * count.
     */
    private static ItemStack fossil(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(100);
        if (roll < 48) return new ItemStack(Items.f_42500_, 1 + level.f_46441_.m_188503_(3));
        if (roll < 70) return new ItemStack(Items.f_42413_, 1 + level.f_46441_.m_188503_(2));
        if (roll < 84) return new ItemStack(Items.f_42484_, 1 + level.f_46441_.m_188503_(2));
        if (roll < 95) return new ItemStack(Items.f_42715_);
        if (roll < 99) return new ItemStack(Items.f_42616_);
        return new ItemStack(Items.f_42415_);
    }

    /**
     * Rank 1 has three outcomes (58/28/14%). Rank 2 has six (38/24/18/9/7/4%). Rank 3 and above
     * has eight (28/21/18/11/9/8/4/1%).
     */
    private static ItemStack prospectorFind(ServerLevel level, int rank) {
        int roll = level.f_46441_.m_188503_(100);
        if (rank == 1) return roll < 58 ? new ItemStack(Items.f_42413_) : roll < 86 ? new ItemStack(Items.f_151051_) : new ItemStack(Items.f_151050_);
        if (rank == 2) return roll < 38 ? new ItemStack(Items.f_42413_)
                : roll < 62 ? new ItemStack(Items.f_151051_)
                : roll < 80 ? new ItemStack(Items.f_151050_)
                : roll < 89 ? new ItemStack(Items.f_42451_, 1 + level.f_46441_.m_188503_(3))
                : roll < 96 ? new ItemStack(Items.f_42534_, 1 + level.f_46441_.m_188503_(2))
                : new ItemStack(Items.f_151053_);
        return roll < 28 ? new ItemStack(Items.f_42413_)
                : roll < 49 ? new ItemStack(Items.f_151051_)
                : roll < 67 ? new ItemStack(Items.f_151050_)
                : roll < 78 ? new ItemStack(Items.f_42451_, 1 + level.f_46441_.m_188503_(3))
                : roll < 87 ? new ItemStack(Items.f_42534_, 1 + level.f_46441_.m_188503_(3))
                : roll < 95 ? new ItemStack(Items.f_151053_)
                : roll < 99 ? new ItemStack(Items.f_42616_)
                : new ItemStack(Items.f_42415_);
    }

    /**
     * Ray-casts 6 blocks. If the hit is the broken block, its face is used. Otherwise the face is
     * the direction nearest to the look vector, for when the ray misses.
     */
    private static Direction hitFace(Player player, BlockPos origin) {
        HitResult hit = player.m_19907_(6.0D, 0.0F, false);
        if (hit instanceof BlockHitResult block && block.m_82425_().equals(origin)) return block.m_82434_();
        return Direction.m_122366_(player.m_20154_().f_82479_, player.m_20154_().f_82480_, player.m_20154_().f_82481_);
    }

    /**
     * Maps (a, b) onto the two axes perpendicular to axis. For Y, a is x and b is z, so the plane
     * is a horizontal layer.
     */
    private static BlockPos planeOffset(BlockPos center, Direction.Axis axis, int a, int b) {
        return switch (axis) {
            case X -> center.m_7918_(0, a, b);
            case Y -> center.m_7918_(a, 0, b);
            case Z -> center.m_7918_(a, b, 0);
        };
    }

    /**
     * A pickaxe needs stone or ore that m_41735_ accepts. A shovel needs only BlockTags.f_144274_,
     * so sand or gravel outside that tag is not excavated.
     */
    private static boolean validExcavation(BlockState state, ItemStack tool) {
        if (MiningEnchantment.isPickaxe(tool)) return (isCommonStone(state) || isOre(state)) && tool.m_41735_(state);
        return MiningEnchantment.isShovel(tool) && state.m_204336_(BlockTags.f_144274_) && tool.m_41735_(state);
    }

    private static boolean isCommonStone(BlockState state) {
        return state.m_204336_(Tags.Blocks.STONE)
                || state.m_204336_(Tags.Blocks.COBBLESTONE)
                || state.m_204336_(Tags.Blocks.NETHERRACK)
                || state.m_204336_(Tags.Blocks.END_STONES)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13062_);
    }

    private static boolean isOre(BlockState state) {
        return state.m_204336_(Tags.Blocks.ORES);
    }

    private static boolean isExcavatableSoil(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(Tags.Blocks.SAND) || state.m_204336_(Tags.Blocks.GRAVEL);
    }

    /**
     * Protected means m_60795_ is true, m_60800_ is negative, the block is ore, it has a block
     * entity, or it is one of the two listed blocks. Tunnels and Bedrock Echo leave such blocks
     * alone.
     */
    private static boolean isProtected(ServerLevel level, BlockPos pos, BlockState state) {
        return state.m_60795_() || state.m_60800_(level, pos) < 0.0F || isOre(state) || level.m_7702_(pos) != null || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50085_);
    }

    /**
     * Accepts any block item whose default state is common stone, plus six listed items.
     */
    private static boolean isStoneDrop(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof BlockItem blockItem && isCommonStone(blockItem.m_40614_().m_49966_())) return true;
        return item == Items.f_42594_
                || item == Items.f_151035_
                || item == Items.f_41905_
                || item == Items.f_151034_
                || item == Items.f_42048_
                || item == Items.f_42102_;
    }

    /**
     * Accepts block items whose default state is soil, sand or gravel, plus eight listed items.
     */
    private static boolean isDirtDrop(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof BlockItem blockItem && isExcavatableSoil(blockItem.m_40614_().m_49966_())) return true;
        return item == Items.f_42329_
                || item == Items.f_42382_
                || item == Items.f_151064_
                || item == Items.f_41830_
                || item == Items.f_41831_
                || item == Items.f_41832_
                || item == Items.f_41983_
                || item == Items.f_220216_;
    }

    // Stops area breaking before the tool would be down to its last point of durability.
    private static boolean canSpendDurability(ItemStack stack) {
        // Example: max damage 100 with 98 taken leaves 2, so more may be spent; with 99 taken it
        // stops. Stacks that can't be damaged always pass unless empty.
        return !stack.m_41619_() && (!stack.m_41763_() || stack.m_41776_() - stack.m_41773_() > 1);
    }

    /**
     * Any level other than 1 or 2 shows "III".
     */
    private static String roman(int level) {
        return level == 1 ? "I" : level == 2 ? "II" : "III";
    }

    /**
     * Which drop rewrite applies; transformDrops picks exactly one per drop, or none.
     */
    private enum DropMode {
        CONSUME_STONE,
        CONSUME_DIRT,
        KILNWORK,
        MASON
    }
}
