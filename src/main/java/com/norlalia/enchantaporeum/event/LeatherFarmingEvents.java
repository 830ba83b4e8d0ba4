/*
 * Adds farming and ranching bonuses driven by the player's leather armor enchantment levels, read
 * through LeatherUtilityEvents.armorLevel. Crop breaks can drop extra produce, and mature crops
 * are replanted one tick later, either from a mined break or from a main-hand right-click harvest.
 * Replants and breeding cooldowns are queued in two static lists and drained by tickReplants, then
 * cleared when the server stops. The sweeping and rightClickHarvesting flags are set around block
 * breaks this class triggers itself, so replantMinedCrop does not queue a second replant for them.
 * Animal kills can duplicate a drop, and breeding can shorten parent cooldowns and spawn a twin.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherFarmingEvents {
    private LeatherFarmingEvents() {}

    /**
     * A queued replant: the young state to place, a single seed to charge the owner for, and the
     * level time at which it becomes eligible.
     */
    private record PendingReplant(ServerLevel level, BlockPos pos, BlockState young, ItemStack seed,
                                  UUID owner, long due) {}

    /**
     * A queued breeding cooldown for the two parents, identified by UUID so it is looked up again
     * in the level when it is applied.
     */
    private record PendingBreedingCooldown(ServerLevel level, UUID first, UUID second, int cooldown, long due) {}

    /**
     * Both lists are static and shared across all levels; each task keeps its own level, and
     * tickReplants only touches tasks whose level matches the ticking one.
     */
    private static final List<PendingReplant> REPLANTS = new ArrayList<>();
    private static final List<PendingBreedingCooldown> BREEDING_COOLDOWNS = new ArrayList<>();
    /**
     * Key in the player's persistent data holding the level time before which Field Sweep stays
     * unavailable.
     */
    private static final String FIELD_READY = "enchantaporeum:field_sweep_ready";
    private static boolean sweeping;
    private static boolean rightClickHarvesting;

    /**
     * Bonus produce on a mature crop break. The chance is 0.16 + 0.1 per level, so level 1 gives
     * 26% and level 3 gives 46%. The stack size equals the level, capped at the item's max stack
     * size.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cropDrops(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)
                || !isMature(event.getState())) return;
        int level_ = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.BUMPER_CROP);
        if (level_ <= 0 || level.f_46441_.m_188501_() >= 0.16F + level_ * 0.1F) return;
        ItemStack drop = produce(event.getState(), level, event.getPos(), player);
        if (drop.m_41619_()) return;
        drop.m_41764_(Math.min(drop.m_41741_(), level_));
        Block.m_49840_(level, event.getPos(), drop);
        level.m_8767_(ParticleTypes.f_123748_, event.getPos().m_123341_() + 0.5,
                event.getPos().m_123342_() + 0.6, event.getPos().m_123343_() + 0.5, 3 + level_, 0.25, 0.2, 0.25, 0.02);
    }

    /**
     * Runs at lowest priority so it sees the final cancel state. It skips breaks made while sweep
     * or rightClickHarvest is running, because those paths handle their own replanting.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void replantMinedCrop(BlockEvent.BreakEvent event) {
        if (sweeping || rightClickHarvesting || event.isCanceled()
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!isMature(event.getState())
                || LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.RESEEDER) <= 0) return;
        scheduleReplant(level, event.getPos(), event.getState(), player);
    }

    /**
     * Lowest priority, so it runs after sweep on the same event; if sweep already handled the
     * click and cancelled it, this returns at the first check.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rightClickHarvest(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        BlockState state = level.m_8055_(event.getPos());
        // The block tested here is the one isMature checks against SweetBerryBushBlock's age
        // property; it is excluded from right-click harvesting and left to its own handling.
        if (state.m_60713_(Blocks.f_50685_)
                || !isMature(state)
                || LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.RESEEDER) <= 0) return;
        ItemStack seed = plantingItem(state, level, event.getPos(), player);
        // The seed is only checked here, not taken; it is consumed when the queued replant
        // actually runs.
        if (seed.m_41619_() || !hasPlantingItem(player, seed)) return;
        // The flag is cleared in finally so an exception during the break cannot leave
        // replantMinedCrop permanently disabled.
        rightClickHarvesting = true;
        boolean harvested;
        try {
            harvested = player.f_8941_.m_9280_(event.getPos());
        } finally {
            rightClickHarvesting = false;
        }
        if (!harvested) return;
        // The young state is computed from the state read before the break, since the position no
        // longer holds it afterwards.
        addReplant(level, event.getPos(), young(state), seed, player);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Processes both queues at the end of each server level tick. Tasks are removed as soon as
     * they are due, whether or not they succeed, so a failed replant is never retried.
     */
    @SubscribeEvent
    public static void tickReplants(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        Iterator<PendingReplant> replants = REPLANTS.iterator();
        while (replants.hasNext()) {
            PendingReplant task = replants.next();
            if (task.level != level || now < task.due) continue;
            replants.remove();
            // The replant is dropped unless the spot passes the same m_60795_ test the sweep uses
            // and the young state passes m_60710_ there.
            if (!level.m_8055_(task.pos).m_60795_() || !task.young.m_60710_(level, task.pos)) continue;
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(task.owner);
            // The owner must be online, in this same level, and able to pay one matching seed,
            // unless the first check in consumePlantingItem lets them skip payment.
            if (player == null || player.m_9236_() != level || !consumePlantingItem(player, task.seed)) continue;
            level.m_7731_(task.pos, task.young, 3);
            level.m_8767_(ParticleTypes.f_123748_, task.pos.m_123341_() + 0.5,
                    task.pos.m_123342_() + 0.35, task.pos.m_123343_() + 0.5, 3, 0.16, 0.12, 0.16, 0.01);
            level.m_5594_(null, task.pos, SoundEvents.f_11839_,
                    SoundSource.BLOCKS, 0.45F, 1.18F);
        }
        // Cooldowns queued in breeding with due = spawn time + 1 are applied here one tick later
        // to whichever parents still resolve to Animals.
        Iterator<PendingBreedingCooldown> cooldowns = BREEDING_COOLDOWNS.iterator();
        while (cooldowns.hasNext()) {
            PendingBreedingCooldown task = cooldowns.next();
            if (task.level != level || now < task.due) continue;
            cooldowns.remove();
            if (level.m_8791_(task.first) instanceof Animal animal) animal.m_146762_(task.cooldown);
            if (level.m_8791_(task.second) instanceof Animal animal) animal.m_146762_(task.cooldown);
        }
    }

    /**
     * Clears both queues so tasks holding levels from a stopped server never linger; their level
     * would never match a later server's levels.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        REPLANTS.clear();
        BREEDING_COOLDOWNS.clear();
    }

    /**
     * Field Sweep: right-clicking a mature plant while holding an item in the ItemTags.f_271298_
     * tag breaks every mature plant in a square of radius equal to the level on the clicked
     * block's layer. Level 1 gives a 3x3 area of 9 positions, and level 2 gives 5x5.
     */
    @SubscribeEvent
    public static void sweep(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !player.m_21205_().m_204117_(ItemTags.f_271298_)
                || !isMature(level.m_8055_(event.getPos()))) return;
        int sweepLevel = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.FIELD_SWEEP);
        long now = level.m_46467_();
        // Gated on a per-player time stored in persistent data rather than an item cooldown.
        if (sweepLevel <= 0 || now < player.getPersistentData().m_128454_(FIELD_READY)) return;
        int radius = sweepLevel;
        List<BlockPos> targets = new ArrayList<>();
        for (BlockPos candidate : BlockPos.m_121940_(event.getPos().m_7918_(-radius, 0, -radius),
                event.getPos().m_7918_(radius, 0, radius))) {
            // Targets are collected before any break, so breaking one block cannot change which
            // others are chosen.
            if (isMature(level.m_8055_(candidate))) targets.add(candidate.m_7949_());
        }
        // While sweeping is set, replantMinedCrop ignores these breaks. The sweep resets plants in
        // place instead and takes no seeds.
        sweeping = true;
        try {
            for (BlockPos pos : targets) {
                BlockState old = level.m_8055_(pos);
                // Crops are reset to age 0 only when the break succeeded; other plants are put back
                // young only when their spot is now air, so a failed break never overwrites a block.
                if (player.f_8941_.m_9280_(pos) && old.m_60734_() instanceof CropBlock crop) {
                    level.m_7731_(pos, crop.m_52289_(0), 3);
                } else if (!(old.m_60734_() instanceof CropBlock) && level.m_8055_(pos).m_60795_()) {
                    level.m_7731_(pos, young(old), 3);
                }
            }
        } finally {
            sweeping = false;
        }
        // Cooldown in level-time units: 40 at level 1, 30 at level 2, and 20 at level 3 or higher.
        long cooldown = switch (sweepLevel) {
            case 1 -> 40L;
            case 2 -> 30L;
            default -> 20L;
        };
        player.getPersistentData().m_128356_(FIELD_READY, now + cooldown);
        CooldownDisplayManager.start(player, "field_sweep", "Field Sweep " + sweepLevel, now,
                now + cooldown);
        level.m_5594_(null, event.getPos(), SoundEvents.f_11838_, SoundSource.PLAYERS, 0.7F, 1.1F);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Rancher's Yield: when a player kills an Animal, there is a chance of min(0.82, 0.27 + 0.17 ×
     * level) to add one bonus stack. That is 44% at level 1 and 78% at level 3, and from level 4
     * it is capped at 82%.
     */
    @SubscribeEvent
    public static void animalDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Animal) || !(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        int level = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.RANCHERS_YIELD);
        // An empty drop list returns early, so there is nothing to copy.
        if (level <= 0 || player.m_217043_().m_188501_() >= Math.min(0.82F, 0.27F + level * 0.17F) || event.getDrops().isEmpty()) return;
        // Duplicate the first stackable drop.
        ItemEntity source = event.getDrops().stream()
                .filter(drop -> !drop.m_32055_().m_41619_() && drop.m_32055_().m_41741_() > 1)
                .findFirst().orElse(null);
        // Drops with a max stack size of 1 never qualify, so an animal whose only drops are
        // unstackable gets no bonus.
        if (source == null) return;
        ItemStack bonus = source.m_32055_().m_41777_();
        // The count is 1 plus a random value bounded by level + 1, capped at the copied item's max
        // stack size.
        bonus.m_41764_(Math.min(bonus.m_41741_(), 1 + player.m_217043_().m_188503_(level + 1)));
        event.getDrops().add(new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(),
                event.getEntity().m_20186_(), event.getEntity().m_20189_(), bonus));
    }

    /**
     * Husbandry: when both parents are Animals and one has a player stored on it, that player's
     * level shortens both parents' breeding cooldown and may spawn a twin.
     */
    @SubscribeEvent
    public static void breeding(BabyEntitySpawnEvent event) {
        AgeableMob child = event.getChild();
        if (!(event.getParentA() instanceof Animal parentA) || !(event.getParentB() instanceof Animal parentB)
                || child == null || !(child.m_9236_() instanceof ServerLevel level)) return;
        // Parent A's player takes precedence; parent B's is only used when A has none.
        ServerPlayer player = parentA.m_27592_() != null ? parentA.m_27592_() : parentB.m_27592_();
        if (player == null) return;
        int level_ = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.HUSBANDRY);
        if (level_ <= 0) return;
        // max(1600, 5600 - 1200 × level): 4400 at level 1, 3200 at level 2, 2000 at level 3, and
        // 1600 from level 4 on.
        int cooldown = Math.max(1600, 5600 - level_ * 1200);
        // Applied on the next tick so it overrides the vanilla cooldown set after this event.
        BREEDING_COOLDOWNS.add(new PendingBreedingCooldown(level, parentA.m_20148_(), parentB.m_20148_(),
                cooldown, level.m_46467_() + 1L));
        // Twin chance is min(0.62, 0.14 + 0.14 × level): 28% at level 1 and 56% at level 3, capped
        // at 62% from level 4 on. The cooldown above is queued whether or not a twin spawns.
        if (level.f_46441_.m_188501_() >= Math.min(0.62F, 0.14F + level_ * 0.14F)) return;
        Entity created = child.m_6095_().m_20615_(level);
        // The twin is created from the child's entity type and only spawned if that yields an
        // AgeableMob.
        if (!(created instanceof AgeableMob twin)) return;
        twin.m_6863_(true);
        // The twin is offset 0.35 blocks on x and z from the child, keeping the child's rotation.
        twin.m_7678_(child.m_20185_() + 0.35, child.m_20186_(), child.m_20189_() + 0.35, child.m_146908_(), child.m_146909_());
        level.m_7967_(twin);
        level.m_8767_(ParticleTypes.f_123750_, child.m_20185_(), child.m_20186_() + 0.6,
                child.m_20189_(), 7, 0.4, 0.3, 0.4, 0.03);
    }

    /**
     * CropBlocks use their own maturity check. Nether wart needs age at least 3, cocoa at least 2,
     * and the berry bush at least 3.
     */
    private static boolean isMature(BlockState state) {
        return state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)
                || state.m_60713_(Blocks.f_50200_) && state.m_61143_(NetherWartBlock.f_54967_) >= 3
                || state.m_60713_(Blocks.f_50262_) && state.m_61143_(CocoaBlock.f_51736_) >= 2
                || state.m_60713_(Blocks.f_50685_) && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3;
    }

    /**
     * Resets each plant to its starting age: 0 for crops, nether wart and cocoa, and 1 for the
     * berry bush. Any other state is returned unchanged.
     */
    private static BlockState young(BlockState state) {
        if (state.m_60734_() instanceof CropBlock crop) return crop.m_52289_(0);
        if (state.m_60713_(Blocks.f_50200_)) return state.m_61124_(NetherWartBlock.f_54967_, 0);
        if (state.m_60713_(Blocks.f_50262_)) return state.m_61124_(CocoaBlock.f_51736_, 0);
        if (state.m_60713_(Blocks.f_50685_)) return state.m_61124_(SweetBerryBushBlock.f_57244_, 1);
        return state;
    }

    private static void scheduleReplant(ServerLevel level, BlockPos pos, BlockState old, ServerPlayer player) {
        ItemStack seed = plantingItem(old, level, pos, player);
        if (seed.m_41619_() || !hasPlantingItem(player, seed)) return;
        addReplant(level, pos, young(old), seed, player);
    }

    /**
     * Only one pending replant is kept per level and position; a later request for the same spot
     * is ignored. The seed is stored as a count-1 stack, since only one is charged.
     */
    private static void addReplant(ServerLevel level, BlockPos pos, BlockState young, ItemStack seed, ServerPlayer player) {
        for (PendingReplant existing : REPLANTS)
            if (existing.level == level && existing.pos.equals(pos)) return;
        REPLANTS.add(new PendingReplant(level, pos.m_7949_(), young, seed.m_255036_(1),
                player.m_20148_(), level.m_46467_() + 1L));
    }

    /**
     * Resolves the planting item as the block's pick-block stack, using a synthetic upward hit at
     * the position.
     */
    private static ItemStack plantingItem(BlockState young, ServerLevel level, BlockPos pos, ServerPlayer player) {
        return young.getCloneItemStack(new BlockHitResult(
                Vec3.m_82512_(pos),
                Direction.UP, pos, false), level, pos, player);
    }

    /**
     * Matching is done with ItemStack.m_150942_ over the f_35974_ list and then the offhand. If
     * the player's f_35937_ ability is set, the check passes without any matching stack.
     */
    private static boolean hasPlantingItem(ServerPlayer player, ItemStack seed) {
        if (player.m_150110_().f_35937_) return true;
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, seed)) return true;
        return ItemStack.m_150942_(player.m_21206_(), seed);
    }

    /**
     * Mirrors hasPlantingItem's search order and takes one item from the first matching stack
     * only.
     */
    private static boolean consumePlantingItem(ServerPlayer player, ItemStack seed) {
        if (player.m_150110_().f_35937_) return true;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_() || !ItemStack.m_150942_(stack, seed)) continue;
            stack.m_41774_(1);
            return true;
        }
        ItemStack offhand = player.m_21206_();
        if (ItemStack.m_150942_(offhand, seed)) {
            offhand.m_41774_(1);
            return true;
        }
        return false;
    }

    /**
     * Five specific blocks map to fixed produce items. Any other block computes its normal drops
     * for the player's held item and picks the non-empty stack with the largest count, returned as
     * one item. If nothing is non-empty, the empty stack is returned and cropDrops drops nothing.
     */
    private static ItemStack produce(BlockState state, ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (state.m_60713_(Blocks.f_50092_)) return new ItemStack(Items.f_42405_);
        if (state.m_60713_(Blocks.f_50249_)) return new ItemStack(Items.f_42619_);
        if (state.m_60713_(Blocks.f_50250_)) return new ItemStack(Items.f_42620_);
        if (state.m_60713_(Blocks.f_50444_)) return new ItemStack(Items.f_42732_);
        if (state.m_60713_(Blocks.f_50200_)) return new ItemStack(Items.f_42588_);
        var drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), player, player.m_21205_());
        return drops.stream().filter(stack -> !stack.m_41619_())
                .max(Comparator.comparingInt(ItemStack::m_41613_))
                .map(stack -> stack.m_255036_(1)).orElse(ItemStack.f_41583_);
    }
}
