/*
 * Applies hoe enchantments through Forge event handlers for block breaking, item and entity
 * spawning, right-clicks on blocks, planting, trampling, living ticks, hurt events, level ticks,
 * eating and tooltips. Breaking a mature crop stores a short-lived Harvest entry for its level,
 * and drops() then uses that entry to boost the item entities that spawn nearby. The tick handler
 * runs the delayed work: Replant entries, HookPull knockbacks, sentry shots, and a periodic pass
 * over EnchantedFarmlandData, whose trait bits are written by till() and read by trample,
 * blightward, planted and harvest. All queued state is held in per-level WeakHashMaps. The static
 * sweeping flag marks moments when this class breaks blocks or deals damage itself, so the events
 * those actions fire do not start further sweeps.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.HoeEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class HoeEnchantmentEvents {
    /**
     * Integer NBT key on a food stack that holds the overripe rank; eat() and tooltip() treat any
     * value above zero as marked.
     */
    public static final String PEAK_RIPENED = "enchantaporeum:peak_ripened";
    // Enchantment levels remembered for a short time so the broken crop's item drops can be boosted.
    private record Harvest(BlockPos pos, UUID player, int bountiful, int viniculture, int gleaner, int overripe, long expires) {}
    /**
     * Block state that tick() places at pos once the level's game time reaches at; it is queued by
     * the green thumb roll in harvest().
     */
    private record Replant(BlockPos pos, BlockState state, long at) {}
    /**
     * One tracked crop sentry: the display entity's UUID, its owner, a rank clamped to 1..3 by
     * trackSentry, an absolute expiry game time, a 0..19 tick offset that staggers shots, and a
     * position fixed when tracking starts.
     */
    private record Sentry(UUID entity, UUID owner, int rank, long expires, int phase, BlockPos pos) {}
    /**
     * Per-level queues are kept in WeakHashMaps keyed by ServerLevel, and the tick handler removes
     * a level's entry once its list empties.
     */
    private static final Map<ServerLevel, List<Harvest>> HARVESTS = new WeakHashMap<>();
    private static final Map<ServerLevel, List<Replant>> REPLANTS = new WeakHashMap<>();
    private static final Map<ServerLevel, List<Sentry>> SENTRIES = new WeakHashMap<>();
    /**
     * Turnip stacks on one target from one attacker; the entry lapses 100 ticks after that
     * attacker's last hit.
     */
    private record Turnip(UUID attacker, int stacks, long expires) {}
    /**
     * Pull that tickHookPulls applies once game time reaches due, which combat() sets one tick
     * after the hit.
     */
    private record HookPull(UUID target, UUID attacker, int rank, long due) {}
    /**
     * Keyed by target UUID, so each target carries one stack record; combat() bounds the map at
     * 512 entries.
     */
    private static final Map<ServerLevel, Map<UUID, Turnip>> TURNIP_STACKS = new WeakHashMap<>();
    /**
     * combat() keeps at most one pending pull per target and at most 256 pulls in total.
     */
    private static final Map<ServerLevel, List<HookPull>> HOOK_PULLS = new WeakHashMap<>();
    /**
     * Persistent-data keys written on the sentry display entity; the SENTRY flag lets drops()
     * recognise and re-track the entity whenever it joins a level again.
     */
    private static final String SENTRY = "EnchantaporeumCropSentry";
    private static final String SENTRY_EXPIRES = "EnchantaporeumCropSentryExpires";
    private static final String SENTRY_OWNER = "EnchantaporeumCropSentryOwner";
    private static final String SENTRY_RANK = "EnchantaporeumCropSentryRank";
    private static final String SENTRY_PHASE = "EnchantaporeumCropSentryPhase";
    /**
     * Player persistent-data keys holding the game time at which each sneak ability becomes usable
     * again; abilityReady compares that time against the current one.
     */
    private static final String DEMETER_READY_AT = "enchantaporeum:demeter_ready_at";
    private static final String GARDEN_WARFARE_READY_AT = "enchantaporeum:garden_warfare_ready_at";
    /**
     * True while sweepCrops, demeter or reaper's reach is breaking blocks or hurting entities for
     * the player; harvest() then skips the scythe and combat() returns early, so those nested
     * events do not chain into more sweeps.
     */
    private static boolean sweeping;
    private HoeEnchantmentEvents() {}
    /**
     * Runs at HIGHEST priority, so the rootbound cancel happens before lower-priority break
     * handlers act on this block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void harvest(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        // Runs before the hoe check, so a mature crop gives the sculk effect whatever the breaker
        // holds. The rank is bits 2-3 of the soil traits under the crop; for example, traits 12
        // gives 12 >> 2 & 3 = 3.
        if (mature(state)) sculkHarvest(level, pos, EnchantedFarmlandData.get(level).get(pos.m_7495_()) >> 2 & 3);
        ItemStack hoe = player.m_21205_();
        if (!HoeEnchantment.isHoe(hoe)) return;
        int rootbound = hoe.getEnchantmentLevel(ModEnchantments.ROOTBOUND.get());
        // Rootbound cancels the break, so the block does not drop as usual. The plant is cloned
        // before the block is removed because clonePlant reads the state at pos.
        if (rootbound > 0 && player.m_6144_() && relocatable(state)) {
            event.setCanceled(true);
            ItemStack plant = clonePlant(state, level, pos, player);
            level.m_7471_(pos, false);
            if (!plant.m_41619_()) Block.m_49840_(level, pos, plant);
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 5, .2, .2, .2, 0);
            return;
        }
        int endGarden = hoe.getEnchantmentLevel(ModEnchantments.END_GARDEN.get());
        if (endGarden > 0 && (state.m_60713_(Blocks.f_50490_) || state.m_60713_(Blocks.f_50491_))) {
            // Chance is .3 + .15 per level, so level 2 gives .6; the count is 1 plus a roll below
            // endGarden, giving 1..endGarden.
            if (level.f_46441_.m_188501_() < .3F + endGarden * .15F) Block.m_49840_(level, pos, new ItemStack(Items.f_42730_, 1 + level.f_46441_.m_188503_(endGarden)));
            if (state.m_60713_(Blocks.f_50491_)) Block.m_49840_(level, pos, new ItemStack(Items.f_42003_));
        }
        int melonGold = hoe.getEnchantmentLevel(ModEnchantments.GOLDEN_HARVEST.get());
        // This block returns here after its golden chance of 2.5% per level, so it never reaches
        // the mature-crop bookkeeping below.
        if (state.m_60713_(Blocks.f_50186_)) {
            if (melonGold > 0 && level.f_46441_.m_188501_() < .025F * melonGold) Block.m_49840_(level, pos, new ItemStack(Items.f_42546_));
            return;
        }
        // Everything below runs only for states that mature() accepts.
        if (!mature(state)) return;
        int bountiful = hoe.getEnchantmentLevel(ModEnchantments.BOUNTIFUL.get());
        int vines = hoe.getEnchantmentLevel(ModEnchantments.VINICULTURE.get());
        int gleaner = hoe.getEnchantmentLevel(ModEnchantments.GLEANER.get());
        int overripe = hoe.getEnchantmentLevel(ModEnchantments.OVERRIPE.get());
        // The entry expires two ticks after the break, which gives the drops time to spawn and
        // reach drops(); drops() matches item entities that lie within 3.0 of the stored position.
        HARVESTS.computeIfAbsent(level, ignored -> new ArrayList<>()).add(new Harvest(pos.m_7949_(), player.m_20148_(), bountiful, vines, gleaner, overripe, level.m_46467_() + 2));
        int green = hoe.getEnchantmentLevel(ModEnchantments.GREEN_THUMB.get());
        // Chance is .55 + .15 per level, so level 3 always replants. The replant is due one tick
        // later, after the break has finished, and tick() checks the spot again before placing
        // anything.
        if (green > 0 && level.f_46441_.m_188501_() < .55F + .15F * green) REPLANTS.computeIfAbsent(level, ignored -> new ArrayList<>()).add(new Replant(pos.m_7949_(), young(state), level.m_46467_() + 1));
        int compost = hoe.getEnchantmentLevel(ModEnchantments.COMPOST_TOUCH.get());
        // Each level adds 18% to the chance of filling the first composter found by
        // advanceComposter.
        if (compost > 0 && level.f_46441_.m_188501_() < .18F * compost) advanceComposter(level, pos);
        int ancient = hoe.getEnchantmentLevel(ModEnchantments.ANCIENT_SEED.get());
        // The ancient seed chance is a flat 2.5% at every level of the enchantment.
        if (ancient > 0 && level.f_46441_.m_188501_() < .025F) Block.m_49840_(level, pos, ancientSeed(level));
        // This reads the same enchantment as melonGold; only the crop-specific item from
        // goldenHarvest differs.
        int gold = hoe.getEnchantmentLevel(ModEnchantments.GOLDEN_HARVEST.get());
        if (gold > 0 && level.f_46441_.m_188501_() < .025F * gold) Block.m_49840_(level, pos, goldenHarvest(state));
        // Gleaner gives a separate bonus item at .75% per level, on top of its drop boost in
        // drops().
        if (gleaner > 0 && level.f_46441_.m_188501_() < .0075F * gleaner) Block.m_49840_(level, pos, new ItemStack(Items.f_42616_));
        int bloodroot = hoe.getEnchantmentLevel(ModEnchantments.BLOODROOT.get());
        // Bloodroot applies only to f_50200_ crops and adds 1 + level items, so level 2 gives 3.
        if (bloodroot > 0 && state.m_60713_(Blocks.f_50200_)) Block.m_49840_(level, pos, new ItemStack(Items.f_42588_, 1 + bloodroot));
        if (endGarden > 0 && level.f_46441_.m_188501_() < .04F + endGarden * .03F) Block.m_49840_(level, pos, endGardenGift(level));
        int netherbloom = hoe.getEnchantmentLevel(ModEnchantments.NETHERBLOOM.get());
        if (netherbloom > 0 && level.f_46441_.m_188501_() < .06F + netherbloom * .04F) Block.m_49840_(level, pos, netherbloomGift(level, netherbloom));
        int spring = hoe.getEnchantmentLevel(ModEnchantments.SPRINGTIDE.get());
        // The pulse radius is 2 + level, and each block in the square gets a .12 × level chance to
        // grow one stage.
        if (spring > 0) growthPulse(level, pos, 2 + spring, spring);
        int scythe = hoe.getEnchantmentLevel(ModEnchantments.SCYTHE.get());
        // sweepCrops breaks more crops through the player, which fires this handler again for each
        // one; the sweeping check stops those nested breaks from starting their own sweeps.
        if (!sweeping && scythe > 0) sweepCrops(level, player, pos, scythe);
    }
    /**
     * Takes one roll from 0 to 99: 0-71 (72%) gives one or two of the first item, 72-95 (24%) the
     * second item, and 96-99 (4%) the third.
     */
    private static ItemStack endGardenGift(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(100);
        if (roll < 72) return new ItemStack(Items.f_42730_, 1 + level.f_46441_.m_188503_(2));
        if (roll < 96) return new ItemStack(Items.f_42584_);
        return new ItemStack(Items.f_42003_);
    }

    /**
     * Ten equal outcomes: the first two items have three slots each (30% apiece), and the last
     * four have one slot each (10% apiece), each with a count from 1 to rank.
     */
    private static ItemStack netherbloomGift(ServerLevel level, int rank) {
        return switch (level.f_46441_.m_188503_(10)) {
            case 0, 1, 2 -> new ItemStack(Items.f_41954_);
            case 3, 4, 5 -> new ItemStack(Items.f_41955_);
            case 6 -> new ItemStack(Items.f_41956_, 1 + level.f_46441_.m_188503_(rank));
            case 7 -> new ItemStack(Items.f_41957_, 1 + level.f_46441_.m_188503_(rank));
            case 8 -> new ItemStack(Items.f_41906_, 1 + level.f_46441_.m_188503_(rank));
            default -> new ItemStack(Items.f_42588_, 1 + level.f_46441_.m_188503_(rank));
        };
    }
    /**
     * Handles two unrelated cases: re-tracking sentry entities as they join the level, and
     * boosting item drops near a recent harvest.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A flagged sentry that joins while garden_warfare is disabled is cancelled and discarded;
        // otherwise it is tracked again, for example after its chunk reloads.
        if (event.getEntity().getPersistentData().m_128471_(SENTRY)) {
            if (!Config.isEnabled("garden_warfare")) {
                event.setCanceled(true);
                event.getEntity().m_146870_();
                return;
            }
            trackSentry(level, event.getEntity());
            return;
        }
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        List<Harvest> contexts = HARVESTS.get(level);
        if (contexts == null) return;
        long now = level.m_46467_();
        // Expired entries are pruned first, so stale harvests cannot boost items that spawn later.
        contexts.removeIf(context -> context.expires < now);
        // Uses the nearest harvest within range, so overlapping breaks credit each drop to a
        // single crop's enchantment levels.
        Harvest context = contexts.stream()
            .filter(entry -> entry.pos.m_203193_(item.m_20182_()) <= 3.0)
            .min(Comparator.comparingDouble(entry -> entry.pos.m_203193_(item.m_20182_())))
            .orElse(null);
        if (context == null) return;
        ItemStack stack = item.m_32055_();
        // Each boost is capped by the room left in the stack; for example, 63 of a maximum 64 with
        // bountiful 3 grows by only 1.
        if (context.bountiful > 0 && isProduce(stack) && level.f_46441_.m_188501_() < .12F * context.bountiful) stack.m_41769_(Math.min(context.bountiful, stack.m_41741_() - stack.m_41613_()));
        // Adds 1 + viniculture / 2 using integer division, so level 3 adds 2 and level 1 adds 1.
        if (context.viniculture > 0 && vineProduce(stack) && level.f_46441_.m_188501_() < .18F * context.viniculture) stack.m_41769_(Math.min(1 + context.viniculture / 2, stack.m_41741_() - stack.m_41613_()));
        // Gleaner's chance is .14 + .08 per level, so level 2 gives 30%.
        if (context.gleaner > 0 && isProduce(stack) && level.f_46441_.m_188501_() < .14F + .08F * context.gleaner) stack.m_41769_(Math.min(1 + context.gleaner / 2, stack.m_41741_() - stack.m_41613_()));
        // Only stacks that pass m_41614_ are marked, which is the same check eat() applies; the
        // chance is .12 + .10 per rank.
        if (context.overripe > 0 && stack.m_41614_() && level.f_46441_.m_188501_() < .12F + .10F * context.overripe) peakRipen(stack, context.overripe);
        // Writes the changed stack back to the entity so the boosts take effect.
        item.m_32045_(stack);
    }
    /**
     * The order of the branches decides which ability wins for one click: Demeter, Garden Warfare,
     * Rootbound, Fallow, Mycelial Care, trimming, then tilling. Each branch that handles the click
     * cancels the event with SUCCESS.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        ItemStack hoe = player.m_21120_(event.getHand());
        // A player who may not build (adventure mode) changes no blocks, as with vanilla item use.
        if (!HoeEnchantment.isHoe(hoe) || !player.m_150110_().f_35938_) return;
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        boolean clickedCrop = youngCrop(state) || state.m_60713_(Blocks.f_50262_) || state.m_60713_(Blocks.f_50685_);
        // Clicking an f_50093_ block centres Demeter on that block, and clicking a crop centres it
        // on the block beneath; any other block leaves the centre null.
        BlockPos demeterCenter = state.m_60713_(Blocks.f_50093_) ? pos : clickedCrop ? pos.m_7495_() : null;
        if (player.m_6144_() && demeterCenter != null && hoe.getEnchantmentLevel(ModEnchantments.DEMETER.get()) > 0) {
            // The click still succeeds while the ability is on cooldown, so vanilla hoe use does
            // not run in its place.
            if (abilityReady(player, DEMETER_READY_AT, level.m_46467_())) demeter(level, player, hoe, demeterCenter);
            succeed(event);
            return;
        }
        // f_50093_ is excluded here, so a sneak-click on it with a hoe lacking Demeter falls
        // through to Fallow below.
        if (player.m_6144_() && !state.m_60713_(Blocks.f_50093_) && hoe.getEnchantmentLevel(ModEnchantments.GARDEN_WARFARE.get()) > 0) {
            if (abilityReady(player, GARDEN_WARFARE_READY_AT, level.m_46467_())) sentry(level, player, hoe, pos.m_7494_());
            succeed(event);
            return;
        }
        int rootbound = hoe.getEnchantmentLevel(ModEnchantments.ROOTBOUND.get());
        if (player.m_6144_() && rootbound > 0 && relocatable(state)) {
            ItemStack plant = clonePlant(state, level, pos, player);
            // An empty clone leaves the block in place but still consumes the click. Otherwise the
            // plant goes into the inventory, or drops at pos if it does not fit.
            if (!plant.m_41619_()) {
                level.m_7471_(pos, false);
                if (!player.m_36356_(plant)) Block.m_49840_(level, pos, plant);
                damage(hoe, player, 1);
            }
            succeed(event);
            return;
        }
        int fallow = hoe.getEnchantmentLevel(ModEnchantments.FALLOW.get());
        // Flag 1024 marks the soil as fallow; planted() reads it once and clears it when a crop is
        // placed above.
        if (player.m_6144_() && fallow > 0 && state.m_60713_(Blocks.f_50093_) && level.m_8055_(pos.m_7494_()).m_60795_()) {
            EnchantedFarmlandData.get(level).add(pos, 1024);
            level.m_8767_(ParticleTypes.f_123749_, pos.m_123341_() + .5, pos.m_123342_() + 1, pos.m_123343_() + .5, 8, .35, .1, .35, .02);
            succeed(event);
            return;
        }
        int mycelial = hoe.getEnchantmentLevel(ModEnchantments.MYCELIAL_CARE.get());
        // The radius equals the enchantment level, so level 2 converts up to a 5×5 square of
        // tagged blocks on the clicked layer. Durability cost is 2 + radius.
        if (player.m_6144_() && mycelial > 0 && state.m_204336_(BlockTags.f_144274_)) {
            ItemStack mushroom = findMushroom(player);
            if (!mushroom.m_41619_()) {
                int radius = mycelial;
                // Which mushroom findMushroom returns decides the replacement block for the whole
                // square.
                BlockState replacement = mushroom.m_150930_(Items.f_41953_) ? Blocks.f_50195_.m_49966_() : Blocks.f_50599_.m_49966_();
                for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                    BlockPos target = pos.m_7918_(x, 0, z);
                    if (level.m_8055_(target).m_204336_(BlockTags.f_144274_)) level.m_7731_(target, replacement, 3);
                }
                if (!player.m_150110_().f_35937_) mushroom.m_41774_(1);
                damage(hoe, player, 2 + radius);
            }
            succeed(event);
            return;
        }
        int hedge = hoe.getEnchantmentLevel(ModEnchantments.HEDGETRIMMER.get());
        int mulch = hoe.getEnchantmentLevel(ModEnchantments.MULCHER.get());
        // Trimming happens only without sneaking; the larger of the two levels sets the radius,
        // and mulch drops only when Mulcher is present.
        if (!player.m_6144_() && (hedge > 0 || mulch > 0) && trimPlant(state)) {
            trim(level, player, hoe, pos, Math.max(hedge, mulch), mulch > 0);
            succeed(event);
            return;
        }
        // Tilling needs the top face. Cultivator takes priority over Rowmaker, which takes
        // priority over a single till, and the click succeeds even when no block changed.
        if (!tillable(state) || event.getFace() != Direction.UP) return;
        int cultivator = hoe.getEnchantmentLevel(ModEnchantments.CULTIVATOR.get());
        int rowmaker = hoe.getEnchantmentLevel(ModEnchantments.ROWMAKER.get());
        if (cultivator > 0) tillSquare(level, player, hoe, pos, cultivator);
        else if (rowmaker > 0) tillRow(level, player, hoe, pos, rowmaker);
        else if (till(level, player, hoe, pos)) level.m_5594_(null, pos, SoundEvents.f_11955_, SoundSource.BLOCKS, .35F, 1);
        succeed(event);
    }
    @SubscribeEvent
    public static void planted(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !youngCrop(event.getPlacedBlock())) return;
        BlockPos soil = event.getPos().m_7495_();
        EnchantedFarmlandData data = EnchantedFarmlandData.get(level);
        if ((data.get(soil) & 1024) == 0) return;
        BlockState state = event.getPlacedBlock();
        // Only CropBlock crops are aged; an f_50200_ crop also passes youngCrop and clears the
        // flag without gaining age.
        if (state.m_60734_() instanceof CropBlock crop) level.m_7731_(event.getPos(), crop.m_52289_(Math.min(2, crop.m_7419_())), 3);
        data.clearFlag(soil, 1024);
        level.m_8767_(ParticleTypes.f_123748_, event.getPos().m_123341_() + .5, event.getPos().m_123342_() + .5, event.getPos().m_123343_() + .5, 6, .2, .2, .2, 0);
    }

    @SubscribeEvent
    public static void trample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int traits = EnchantedFarmlandData.get(level).get(event.getPos());
        if ((traits & 16) != 0 || ((traits & 32) != 0 && event.getEntity() instanceof Enemy)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void blightward(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living instanceof Enemy) || !(living.m_9236_() instanceof ServerLevel level) || living.f_19797_ % 20 != 0) return;
        BlockPos feet = living.m_20183_().m_7495_();
        EnchantedFarmlandData data = EnchantedFarmlandData.get(level);
        BlockPos ward = null;
        // The outer condition ward == null ends the scan once the inner loop breaks on the first
        // warded position of the 3×3 area.
        for (int x = -1; x <= 1 && ward == null; x++) for (int z = -1; z <= 1; z++) {
            BlockPos candidate = feet.m_7918_(x, 0, z);
            if ((data.get(candidate) & 32) != 0) {
                ward = candidate;
                break;
            }
        }
        if (ward == null) return;
        living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 1));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35, 0));
        if (living.f_19797_ % 40 == 0) living.m_6469_(level.m_269111_().m_269425_(), 1);
        level.m_8767_(ParticleTypes.f_123771_, living.m_20185_(), living.m_20186_() + .45, living.m_20189_(), 4, .3, .3, .3, .02);
        level.m_8767_(ParticleTypes.f_123748_, ward.m_123341_() + .5, ward.m_123342_() + 1, ward.m_123343_() + .5, 2, .25, .05, .25, 0);
    }
    @SubscribeEvent
    public static void combat(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getSource().m_7640_() != player || sweeping) return;
        ItemStack hoe = player.m_21205_();
        if (!HoeEnchantment.isHoe(hoe)) return;
        LivingEntity target = event.getEntity();
        int knee = hoe.getEnchantmentLevel(ModEnchantments.KNEECAPPER.get());
        // Slowness lasts 20 + 15 × level ticks at amplifier level - 1; level 2 gives 50 ticks at
        // amplifier 1.
        if (knee > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20 + knee * 15, knee - 1));
        int hook = hoe.getEnchantmentLevel(ModEnchantments.HOOK.get());
        if (hook > 0) {
            ServerLevel level = player.m_284548_(); List<HookPull> pulls = HOOK_PULLS.computeIfAbsent(level, ignored -> new ArrayList<>());
            // The latest hit replaces any pending pull on the same target, and the oldest pull is
            // dropped when 256 are queued.
            pulls.removeIf(pull -> pull.target.equals(target.m_20148_()));
            if (pulls.size() >= 256) pulls.remove(0);
            pulls.add(new HookPull(target.m_20148_(), player.m_20148_(), hook, level.m_46467_() + 1));
        }
        int rake = hoe.getEnchantmentLevel(ModEnchantments.RAKE_OVER.get());
        if (rake > 0 && target.m_20142_()) {
            // Horizontal velocity is cut to 15% and vertical velocity is zeroed, then a short
            // amplifier-6 slowness is applied.
            target.m_20256_(target.m_20184_().m_82542_(.15, 0, .15));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8 + rake * 4, 6));
        }
        if (hoe.getEnchantmentLevel(ModEnchantments.BONK.get()) > 0) {
            event.setAmount(event.getAmount() + 1);
            // Knockback follows the line from the player to the target, normalised and scaled to
            // .22, with a fixed .06 upward component.
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(.22);
            target.m_5997_(away.f_82479_, .06, away.f_82481_);
            player.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, .35F, 1.65F);
        }
        int tetanus = hoe.getEnchantmentLevel(ModEnchantments.TETANUS.get());
        // Only iron hoes qualify, as decided by ironHoe, at 12% per level.
        if (tetanus > 0 && ironHoe(hoe) && player.m_217043_().m_188501_() < .12F * tetanus) target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35 + tetanus * 20, 0));
        int turnip = hoe.getEnchantmentLevel(ModEnchantments.TURNIP_THE_PAIN.get());
        if (turnip > 0 && player.m_9236_() instanceof ServerLevel level) {
            Map<UUID, Turnip> stacks = TURNIP_STACKS.computeIfAbsent(level, ignored -> new HashMap<>());
            long now = level.m_46467_();
            Turnip previous = stacks.get(target.m_20148_());
            // Stacks grow only while the same attacker keeps hitting before the entry expires,
            // with a cap of 2 + 2 × level. At level 2 the cap is 6, so the bonus peaks at +1.2
            // damage.
            int count = previous != null && previous.attacker.equals(player.m_20148_()) && previous.expires >= now ? Math.min(2 + turnip * 2, previous.stacks + 1) : 1;
            event.setAmount(event.getAmount() + .2F * count);
            // At 512 entries, expired ones are pruned first; if the map is still full, the first
            // key in HashMap iteration order is evicted.
            if (stacks.size() >= 512) {
                stacks.entrySet().removeIf(entry -> entry.getValue().expires < now); if (stacks.size() >= 512) stacks.remove(stacks.keySet().iterator().next());
            }
            stacks.put(target.m_20148_(), new Turnip(player.m_20148_(), count, now + 100));
            level.m_8767_(ParticleTypes.f_123749_, target.m_20185_(), target.m_20186_() + .8, target.m_20189_(), 2 + count, .3, .4, .3, .04);
        }
        int reach = hoe.getEnchantmentLevel(ModEnchantments.REAPERS_REACH.get());
        if (reach > 0 && player.m_9236_() instanceof ServerLevel level) {
            sweeping = true;
            try {
                // The search box is the target's bounds grown by .6 + .35 × level, and every other
                // living entity in it takes .5 + .5 × level damage; level 2 gives 1.5 damage
                // within 1.3.
                for (LivingEntity nearby : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(.6 + .35 * reach), entity -> entity != player && entity != target)) {
                    nearby.m_6469_(level.m_269111_().m_269075_(player), .5F + .5F * reach);
                }
            } finally {
                sweeping = false;
            }
        }
    }
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Work runs once per level tick, in the END phase, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        tickHookPulls(level, now);
        List<Harvest> harvests = HARVESTS.get(level);
        if (harvests != null) {
            harvests.removeIf(entry -> entry.expires < now);
            if (harvests.isEmpty()) HARVESTS.remove(level);
        }
        List<Replant> replants = REPLANTS.get(level);
        if (replants != null) {
            replants.removeIf(entry -> {
                // Entries not yet due stay queued, while due entries are removed whether or not
                // the placement succeeded.
                if (entry.at > now) return false;
                if (level.m_8055_(entry.pos).m_60795_() && entry.state.m_60710_(level, entry.pos)) level.m_7731_(entry.pos, entry.state, 3);
                return true;
            });
            if (replants.isEmpty()) REPLANTS.remove(level);
        }
        // Farmland tending and turnip pruning run every 20 game ticks; hook pulls, harvest
        // pruning, replants and sentries run every tick.
        if (now % 20 == 0) tendFarmland(level, now);
        if (now % 20 == 0) { Map<UUID, Turnip> stacks = TURNIP_STACKS.get(level); if (stacks != null) { stacks.entrySet().removeIf(entry -> entry.getValue().expires < now); if (stacks.isEmpty()) TURNIP_STACKS.remove(level); } }
        tickSentries(level, now);
    }
    /**
     * Each pull is applied at most once, when due, and then removed. Pulls whose target is gone or
     * dead, or whose attacker is offline, dead or in another level, are dropped without effect.
     */
    private static void tickHookPulls(ServerLevel level, long now) {
        List<HookPull> pulls = HOOK_PULLS.get(level);
        if (pulls == null) return;
        pulls.removeIf(pull -> {
        if (pull.due > now) return false;
        Entity raw = level.m_8791_(pull.target);
        ServerPlayer attacker = level.m_7654_().m_6846_().m_11259_(pull.attacker);
        if (!(raw instanceof LivingEntity target) || !target.m_6084_() || attacker == null || !attacker.m_6084_() || attacker.m_9236_() != level) return true;
        Vec3 toward = attacker.m_20182_().m_82520_(0, .25, 0).m_82546_(target.m_20182_());
        double distance = toward.m_82553_();
        if (distance > .05) {
            // Strength is min(distance × .55, .38 + .18 × rank); for example, distance 3 at rank 2
            // gives min(1.65, .74) = .74.
            double strength = Math.min(distance * .55, .38 + .18 * pull.rank);
            Vec3 motion = toward.m_82541_().m_82490_(strength);
            // The vertical component is raised to at least .08 so the target lifts slightly even
            // when pulled downward or level.
            target.m_20334_(motion.f_82479_, Math.max(.08, motion.f_82480_), motion.f_82481_);
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + .6, target.m_20189_(), 5 + pull.rank, .22, .3, .22, .08);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11939_, SoundSource.PLAYERS, .45F, .82F + .08F * pull.rank);
        }
            return true;
        });
        if (pulls.isEmpty()) HOOK_PULLS.remove(level);
    }
    @SubscribeEvent
    public static void eat(LivingEntityUseItemEvent.Finish event) {
        ItemStack food = event.getItem();
        // Only food carrying a positive PEAK_RIPENED rank gets the bonus, and only players receive
        // it; the effect lasts 20 + 10 × rank ticks.
        if (!food.m_41782_() || food.m_41783_().m_128451_(PEAK_RIPENED) <= 0 || !food.m_41614_()) return;
        int rank = food.m_41783_().m_128451_(PEAK_RIPENED);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_36324_().m_38707_(1, .15F * rank); player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20 + 10 * rank, 0));
        }
    }
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_41782_() || stack.m_41783_().m_128451_(PEAK_RIPENED) <= 0) return;
        event.getToolTip().add(Component.m_237113_("Peak-ripened \u2022 richer food and brief recovery").m_130940_(ChatFormatting.GREEN));
        if (stack.m_41783_().m_128451_("EnchantaporeumFeastfire") > 0) {
            event.getToolTip().add(Component.m_237113_("Excellent smoked at the Feastfire").m_130940_(ChatFormatting.GOLD));
        }
        if (MarinatedFoodEvents.isMarinated(stack)) {
            event.getToolTip().add(Component.m_237113_("Peak-ripened marination retained").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }
    /**
     * Tills a (2r+1)² square on the clicked layer, so rank 2 covers 25 blocks at 1 durability
     * each, and plays the sound once if any block changed.
     */
    private static void tillSquare(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos center, int rank) {
        int changed = 0; for (int x=-rank; x<=rank; x++) for (int z=-rank; z<=rank; z++) if (till(level, player, hoe, center.m_7918_(x,0,z))) changed++;
        if (changed > 0) level.m_5594_(null, center, SoundEvents.f_11955_, SoundSource.BLOCKS, .55F, 1);
    }
    private static void tillRow(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos center, int rank) {
        // Length is 3, 5 or 7, with ranks above 2 using 7. The row starts at the clicked block (i
        // = 0) and runs along the direction from m_6350_.
        int length = rank == 1 ? 3 : rank == 2 ? 5 : 7; int changed = 0;
        for (int i = 0; i < length; i++) if (till(level, player, hoe, center.m_5484_(player.m_6350_(), i))) changed++;
        if (changed > 0) level.m_5594_(null, center, SoundEvents.f_11955_, SoundSource.BLOCKS, .5F, 1);
    }
    private static boolean till(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos pos) {
        // A block is tilled only if tillable() accepts it and its m_7494_ neighbour passes
        // m_60795_; otherwise it is left alone and costs no durability.
        if (!tillable(level.m_8055_(pos)) || !level.m_8055_(pos.m_7494_()).m_60795_()) return false;
        level.m_7731_(pos, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 0), 3);
        // Records the hoe's current trait bits for the position in EnchantedFarmlandData, so later
        // readers see that hoe's enchantments.
        EnchantedFarmlandData.get(level).add(pos, traits(hoe)); damage(hoe, player, 1); return true;
    }
    // Bits 0-1 irrigation, 2-3 deep furrow, 4 soilkeeper, 5 blightward, 6-7 mooncrop, 8-9 sunfed; 1024 marks fallow soil.
    private static int traits(ItemStack hoe) {
        int irrigation = Mth.m_14045_(hoe.getEnchantmentLevel(ModEnchantments.IRRIGATION.get()), 0, 3);
        int deep = Mth.m_14045_(hoe.getEnchantmentLevel(ModEnchantments.DEEP_FURROW.get()), 0, 3);
        int moon = Mth.m_14045_(hoe.getEnchantmentLevel(ModEnchantments.MOONCROP.get()), 0, 3);
        int sun = Mth.m_14045_(hoe.getEnchantmentLevel(ModEnchantments.SUNFED.get()), 0, 3);
        int value = irrigation | deep << 2 | moon << 6 | sun << 8;
        if (hoe.getEnchantmentLevel(ModEnchantments.SOILKEEPER.get()) > 0) value |= 16;
        if (hoe.getEnchantmentLevel(ModEnchantments.BLIGHTWARD.get()) > 0) value |= 32;
        return value;
    }
    /**
     * Visits up to 2048 stored positions per call, which runs every 20 ticks. The callback returns
     * false for a position whose block is no longer f_50093_ and true otherwise; positions in
     * unloaded chunks are returned true without being touched.
     */
    private static void tendFarmland(ServerLevel level, long now) {
        EnchantedFarmlandData data = EnchantedFarmlandData.get(level);
        data.scanBatch(2048, (key, traits) -> {
            BlockPos pos = BlockPos.m_122022_(key);
            if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) return true;
            BlockState soil = level.m_8055_(pos);
            if (!soil.m_60713_(Blocks.f_50093_)) return false;
            int irrigation = traits & 3;
            int moisture = soil.m_61143_(FarmBlock.f_53243_);
            // Irrigation adds one moisture only when moisture is already between 1 and 6, with a
            // .22 × level chance, so dry soil at 0 is never wetted.
            if (irrigation > 0 && moisture > 0 && moisture < 7 && level.f_46441_.m_188501_() < .22F * irrigation) {
                level.m_7731_(pos, soil.m_61124_(FarmBlock.f_53243_, Math.min(7, moisture + 1)), 2);
            }
            BlockPos cropPos = pos.m_7494_(); BlockState cropState = level.m_8055_(cropPos);
            int moon = traits >> 6 & 3;
            int sun = traits >> 8 & 3;
            boolean active = moon > 0 && level.m_46462_() || sun > 0 && level.m_46461_();
            // Mooncrop takes precedence whenever its night check holds; either trait grows the
            // crop above by one stage with a .035 × rank chance per pass.
            int rank = moon > 0 && level.m_46462_() ? moon : sun > 0 && level.m_46461_() ? sun : 0;
            if (active && rank > 0 && level.f_46441_.m_188501_() < .035F * rank) growOne(level, cropPos, cropState, 1);
            return true;
        });
    }
    /**
     * Sweeps a strip three blocks wide, 3, 5 or 7 blocks deep, ahead of the origin, breaking each
     * mature crop through the player so its drops and harvest bonuses apply. The finally block
     * resets sweeping even if a break throws.
     */
    private static void sweepCrops(ServerLevel level, ServerPlayer player, BlockPos origin, int rank) {
        sweeping = true;
        try {
            Direction forward = player.m_6350_(); Direction side = forward.m_122427_();
            int length = rank == 1 ? 3 : rank == 2 ? 5 : 7;
            for (int distance = 0; distance < length; distance++) for (int width = -1; width <= 1; width++) {
                BlockPos pos = origin.m_5484_(forward, distance).m_5484_(side, width);
                if (!pos.equals(origin) && mature(level.m_8055_(pos))) player.f_8941_.m_9280_(pos);
            }
        } finally { sweeping = false; }
    }
    /**
     * The pulse covers only the centre's layer, and each position rolls its growth chance
     * independently.
     */
    private static void growthPulse(ServerLevel level, BlockPos center, int radius, int rank) {
        for (int x=-radius; x<=radius; x++) for (int z=-radius; z<=radius; z++) {
            BlockPos pos = center.m_7918_(x,0,z);
            if (level.f_46441_.m_188501_() < .12F * rank) growOne(level, pos, level.m_8055_(pos), 1);
        }
        level.m_8767_(ParticleTypes.f_123748_, center.m_123341_()+.5, center.m_123342_()+.5, center.m_123343_()+.5, 8 + rank * 3, radius * .4, .25, radius * .4, 0);
    }

    /**
     * Only unfinished CropBlock crops and f_50200_ below age 3 advance. Ages are clamped to the
     * maximum, so an amount of 2 on a crop one stage short adds just one.
     */
    private static void growOne(ServerLevel level, BlockPos pos, BlockState state, int amount) {
        if (state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state)) {
            level.m_7731_(pos, crop.m_52289_(Math.min(crop.m_7419_(), crop.m_52305_(state) + amount)), 2);
        } else if (state.m_60713_(Blocks.f_50200_) && state.m_61143_(NetherWartBlock.f_54967_) < 3) {
            level.m_7731_(pos, state.m_61124_(NetherWartBlock.f_54967_, Math.min(3, state.m_61143_(NetherWartBlock.f_54967_) + amount)), 2);
        }
    }
    /**
     * The rank comes from the soil's deep furrow bits, so rank 0 does nothing. XP has a .12 × rank
     * chance and drops 1..rank experience.
     */
    private static void sculkHarvest(ServerLevel level, BlockPos pos, int rank) {
        if (rank <= 0) return;
        level.m_8767_(ParticleTypes.f_235898_, pos.m_123341_() + .5, pos.m_123342_() + .55, pos.m_123343_() + .5, 2 + rank * 2, .3, .35, .3, .025);
        level.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + .5, pos.m_123342_() + .25, pos.m_123343_() + .5, rank, .22, .12, .22, .01);
        if (level.f_46441_.m_188501_() < .12F * rank) ExperienceOrb.m_147082_(level, Vec3.m_82512_(pos), 1 + level.f_46441_.m_188503_(rank));
    }

    /**
     * Chooses the golden item from the crop block, with a default item for every other crop.
     */
    private static ItemStack goldenHarvest(BlockState crop) {
        if (crop.m_60713_(Blocks.f_50249_)) return new ItemStack(Items.f_42677_);
        if (crop.m_60713_(Blocks.f_50186_)) return new ItemStack(Items.f_42546_);
        return new ItemStack(Items.f_42587_);
    }

    /**
     * Searches an 11×5×11 box in x, y, z order and acts only on the first composter found. The
     * level rises by one below 7, while the sound plays even on a full composter.
     */
    private static void advanceComposter(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -5; x <= 5; x++) for (int y = -2; y <= 2; y++) for (int z = -5; z <= 5; z++) {
            cursor.m_122154_(center, x, y, z); BlockState state = level.m_8055_(cursor);
            if (!state.m_60713_(Blocks.f_50715_)) continue;
            int value = state.m_61143_(ComposterBlock.f_51913_);
            if (value < 7) level.m_7731_(cursor, state.m_61124_(ComposterBlock.f_51913_, value + 1), 3);
            level.m_5594_(null, cursor, SoundEvents.f_11765_, SoundSource.BLOCKS, .45F, 1.2F);
            return;
        }
    }
    /**
     * Clears plants in a square of radius rank + 1, from one below to two above the centre. Mulch
     * is cleared / 4 (at least 1) and durability cost is cleared / 8 (at least 1); 20 plants give
     * 5 mulch and 2 damage.
     */
    private static void trim(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos center, int rank, boolean mulch) {
        int cleared = 0; int radius = rank + 1;
        for (int x=-radius; x<=radius; x++) for (int y=-1; y<=2; y++) for (int z=-radius; z<=radius; z++) {
            BlockPos pos = center.m_7918_(x,y,z); if (trimPlant(level.m_8055_(pos))) { level.m_7471_(pos, false); cleared++; }
        }
        if (mulch && cleared > 0) Block.m_49840_(level, center, new ItemStack(Items.f_42499_, Math.max(1, cleared / 4)));
        damage(hoe, player, Math.max(1, cleared / 8));
        level.m_8767_(ParticleTypes.f_123749_, center.m_123341_()+.5, center.m_123342_()+.5, center.m_123343_()+.5, Math.min(30, cleared), radius *.4, .5, radius *.4, .03);
    }
    /**
     * Works on a 15×15 area one block above the centre: mature crops are broken through the player
     * and replanted young, other positions grow two stages, and f_50093_ soil underneath is set to
     * moisture 7.
     */
    private static void demeter(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos center) {
        int harvested = 0;
        sweeping = true;
        try {
            for (int x = -7; x <= 7; x++) {
                for (int z = -7; z <= 7; z++) {
                    BlockPos cropPos = center.m_7918_(x, 1, z);
                    BlockState state = level.m_8055_(cropPos);
                    if (mature(state)) {
                        BlockState young = young(state);
                        player.f_8941_.m_9280_(cropPos);
                        // The young state is placed only if the break left the spot open and the
                        // state can survive there, so a crop that did not break is never
                        // overwritten.
                        if (level.m_8055_(cropPos).m_60795_() && young.m_60710_(level, cropPos)) {
                            level.m_7731_(cropPos, young, 3);
                        }
                        harvested++;
                    } else {
                        growOne(level, cropPos, state, 2);
                    }
                    BlockPos soil = cropPos.m_7495_();
                    if (level.m_8055_(soil).m_60713_(Blocks.f_50093_)) {
                        level.m_7731_(soil, level.m_8055_(soil).m_61124_(FarmBlock.f_53243_, 7), 2);
                    }
                }
            }
        } finally {
            sweeping = false;
        }

        // Costs at least 8 durability, or half the harvested count if larger, and starts a
        // 400-tick cooldown.
        damage(hoe, player, Math.max(8, harvested / 2));
        startAbilityCooldown(player, DEMETER_READY_AT, "demeter", "Demeter", 20L * 20L);
        level.m_8767_(ParticleTypes.f_123748_, center.m_123341_() + .5, center.m_123342_() + 1, center.m_123343_() + .5, 80, 6, .6, 6, .03);
        level.m_5594_(null, center, SoundEvents.f_12275_, SoundSource.PLAYERS, .7F, .8F);
    }
    private static void sentry(ServerLevel level, ServerPlayer player, ItemStack hoe, BlockPos pos) {
        // Spawns nothing if the spot above the clicked block is occupied; expired entries are
        // pruned first so that only live sentries count toward the limit of three per owner.
        if (!level.m_8055_(pos).m_60795_()) return;
        int rank = hoe.getEnchantmentLevel(ModEnchantments.GARDEN_WARFARE.get());
        List<Sentry> sentries = SENTRIES.computeIfAbsent(level, ignored -> new ArrayList<>());
        sentries.removeIf(entry -> entry.expires <= level.m_46467_());
        if (sentries.stream().filter(entry -> entry.owner.equals(player.m_20148_())).count() >= 3) return;
        Display.BlockDisplay plant = new Display.BlockDisplay(EntityType.f_268573_, level);
        plant.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // The displayed crop is set by saving the entity to a tag, replacing block_state, and
        // loading the tag back.
        CompoundTag displayTag = plant.m_20240_(new CompoundTag());
        displayTag.m_128365_("block_state", NbtUtils.m_129202_(randomSentryCrop(level)));
        plant.m_20258_(displayTag);
        plant.m_20331_(true);
        plant.m_20242_(true);
        plant.m_20225_(true);
        // Lifetime is 160 + 80 × rank ticks, so rank 3 lasts 400 ticks; the random phase staggers
        // the shot timing of sentries spawned on the same tick.
        long expires = level.m_46467_() + 160L + rank * 80L;
        int phase = level.f_46441_.m_188503_(20);
        plant.getPersistentData().m_128379_(SENTRY, true);
        plant.getPersistentData().m_128356_(SENTRY_EXPIRES, expires);
        plant.getPersistentData().m_128362_(SENTRY_OWNER, player.m_20148_());
        plant.getPersistentData().m_128405_(SENTRY_RANK, rank);
        plant.getPersistentData().m_128405_(SENTRY_PHASE, phase);
        level.m_7967_(plant);
        trackSentry(level, plant);
        startAbilityCooldown(player, GARDEN_WARFARE_READY_AT, "garden_warfare", "Garden Warfare " + rank, 15L * 20L);
        damage(hoe, player, 3);
        level.m_5594_(null, pos, SoundEvents.f_11839_, SoundSource.PLAYERS, .65F, .8F);
    }
    /**
     * Expired sentries, and all sentries while garden_warfare is disabled, are removed, and their
     * entity is discarded if it is loaded. An entry whose entity is not found stays queued until
     * its expiry.
     */
    private static void tickSentries(ServerLevel level, long now) {
        List<Sentry> sentries = SENTRIES.get(level); if (sentries == null) return;
        sentries.removeIf(sentry -> {
            Entity raw = level.m_8791_(sentry.entity);
            if (!Config.isEnabled("garden_warfare") || now >= sentry.expires) { if (raw != null) raw.m_146870_(); return true; }
            if (raw == null) return false;
            if (!raw.getPersistentData().m_128471_(SENTRY)) return true;
            // Fires every max(12, 28 - 4 × rank) ticks, which is 24 at rank 1 and 16 at rank 3,
            // shifted by the phase.
            if ((now + sentry.phase) % Math.max(12, 28 - sentry.rank * 4) != 0) return false;
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(sentry.owner);
            AABB range = new AABB(sentry.pos).m_82400_(8 + sentry.rank * 2.0);
            // Targets the nearest live mob within 8 + 2 × rank of the sentry that is targeting the
            // online owner or whose category fails m_21609_.
            LivingEntity target = level.m_6443_(Mob.class, range,
                    mob -> mob.m_6084_() && (owner != null && mob.m_5448_() == owner || !mob.m_6095_().m_20674_().m_21609_())).stream()
                .min(Comparator.comparingDouble(mob -> mob.m_20238_(Vec3.m_82512_(sentry.pos)))).orElse(null);
            if (target == null) return false;
            Vec3 start = Vec3.m_82512_(sentry.pos).m_82520_(0, .65, 0);
            Vec3 direction = target.m_146892_().m_82546_(start);
            for (int i = 1; i <= 6; i++) level.m_8767_(ParticleTypes.f_123749_, start.f_82479_ + direction.f_82479_ * i / 6, start.f_82480_ + direction.f_82480_ * i / 6, start.f_82481_ + direction.f_82481_ * i / 6, 1, 0, 0, 0, 0);
            // Deals 1 + .5 × rank damage, with the owner as the cause when online and a generic
            // source otherwise.
            target.m_6469_(owner == null ? level.m_269111_().m_269425_() : level.m_269111_().m_269104_(raw, owner), 1.0F + .5F * sentry.rank);
            level.m_5594_(null, sentry.pos, SoundEvents.f_12473_, SoundSource.PLAYERS, .25F, 1.7F);
            return false;
        });
        if (sentries.isEmpty()) SENTRIES.remove(level);
    }
    /**
     * Called both when a sentry spawns and whenever a flagged entity joins a level. It discards
     * sentries that are disabled, expired or missing an owner tag, and skips UUIDs already
     * tracked, so reloads do not create duplicates.
     */
    private static void trackSentry(ServerLevel level, Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        long expires = tag.m_128454_(SENTRY_EXPIRES);
        if (!Config.isEnabled("garden_warfare") || expires <= level.m_46467_() || !tag.m_128403_(SENTRY_OWNER)) {
            entity.m_146870_();
            return;
        }
        List<Sentry> sentries = SENTRIES.computeIfAbsent(level, ignored -> new ArrayList<>());
        if (sentries.stream().noneMatch(entry -> entry.entity.equals(entity.m_20148_()))) {
            sentries.add(new Sentry(entity.m_20148_(), tag.m_128342_(SENTRY_OWNER), Mth.m_14045_(tag.m_128451_(SENTRY_RANK), 1, 3),
                expires, tag.m_128451_(SENTRY_PHASE), entity.m_20183_().m_7949_()));
        }
    }
    /**
     * Four equal outcomes, each a crop shown at its final age.
     */
    private static BlockState randomSentryCrop(ServerLevel level) {
        return switch (level.f_46441_.m_188503_(4)) {
            case 1 -> Blocks.f_50250_.m_49966_().m_61124_(CropBlock.f_52244_, 7);
            case 2 -> Blocks.f_50444_.m_49966_().m_61124_(BeetrootBlock.f_49657_, 3);
            case 3 -> Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7);
            default -> Blocks.f_50249_.m_49966_().m_61124_(CropBlock.f_52244_, 7);
        };
    }

    private static boolean abilityReady(ServerPlayer player, String key, long now) {
        return now >= player.getPersistentData().m_128454_(key);
    }

    /**
     * Stores an absolute ready time in the player's persistent data and passes the same window to
     * CooldownDisplayManager for display.
     */
    private static void startAbilityCooldown(ServerPlayer player, String dataKey, String displayKey, String name, long duration) {
        long now = player.m_284548_().m_46467_();
        long readyAt = now + duration;
        player.getPersistentData().m_128356_(dataKey, readyAt);
        CooldownDisplayManager.start(player, displayKey, name, now, readyAt);
    }

    /**
     * The rank is overwritten on each call, while the name prefix is added once, guarded by
     * EnchantaporeumPeakName so that repeated ripening does not stack prefixes.
     */
    private static void peakRipen(ItemStack stack, int rank) {
        CompoundTag tag = stack.m_41784_(); tag.m_128405_(PEAK_RIPENED, rank);
        if (!tag.m_128471_("EnchantaporeumPeakName")) { stack.m_41714_(Component.m_237113_("Peak-Ripened ").m_130940_(ChatFormatting.GREEN).m_7220_(stack.m_41786_().m_6881_())); tag.m_128379_("EnchantaporeumPeakName", true); }
    }
    /**
     * CropBlock crops use their own maturity check; the three other blocks need ages of at least
     * 3, 2 and 3, and any other block is never mature.
     */
    private static boolean mature(BlockState state) {
        if (state.m_60734_() instanceof CropBlock crop) return crop.m_52307_(state);
        if (state.m_60713_(Blocks.f_50200_)) return state.m_61143_(NetherWartBlock.f_54967_) >= 3;
        if (state.m_60713_(Blocks.f_50262_)) return state.m_61143_(CocoaBlock.f_51736_) >= 2;
        return state.m_60713_(Blocks.f_50685_) && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3;
    }
    /**
     * Accepts a CropBlock at any age, as well as f_50200_.
     */
    private static boolean youngCrop(BlockState state) {
        return state.m_60734_() instanceof CropBlock || state.m_60713_(Blocks.f_50200_);
    }
    /**
     * Resets to the lowest age, except that f_50685_ restarts at age 1; states of any other block
     * are returned unchanged.
     */
    private static BlockState young(BlockState state) {
        if (state.m_60734_() instanceof CropBlock crop) return crop.m_52289_(0);
        if (state.m_60713_(Blocks.f_50200_)) return state.m_61124_(NetherWartBlock.f_54967_, 0);
        if (state.m_60713_(Blocks.f_50262_)) return state.m_61124_(CocoaBlock.f_51736_, 0);
        if (state.m_60713_(Blocks.f_50685_)) return state.m_61124_(SweetBerryBushBlock.f_57244_, 1);
        return state;
    }
    private static boolean isProduce(ItemStack stack) {
        return stack.m_41614_() || stack.m_150930_(Items.f_42405_) || stack.m_150930_(Items.f_42732_) || stack.m_150930_(Items.f_42588_) || stack.m_150930_(Items.f_42533_);
    }
    private static boolean vineProduce(ItemStack stack) {
        return stack.m_150930_(Items.f_42780_) || stack.m_150930_(Items.f_151079_) || stack.m_150930_(Items.f_42533_) || stack.m_150930_(Items.f_42588_);
    }
    private static boolean tillable(BlockState state) {
        return state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_152549_);
    }
    private static boolean relocatable(BlockState state) {
        return state.m_204336_(BlockTags.f_13041_) || state.m_204336_(BlockTags.f_13104_) || state.m_60713_(Blocks.f_50128_)
            || state.m_60713_(Blocks.f_50130_) || state.m_60713_(Blocks.f_50571_) || state.m_60713_(Blocks.f_50685_)
            || state.m_60713_(Blocks.f_50073_) || state.m_60713_(Blocks.f_50072_);
    }
    /**
     * Builds a hit on the top face at the block centre so the state's clone item can be requested
     * without a real ray trace.
     */
    private static ItemStack clonePlant(BlockState state, ServerLevel level, BlockPos pos, ServerPlayer player) {
        BlockHitResult target = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        return state.getCloneItemStack(target, level, pos, player);
    }
    private static boolean trimPlant(BlockState state) {
        return state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13041_) || state.m_60713_(Blocks.f_50191_)
            || state.m_60713_(Blocks.f_152538_) || state.m_60713_(Blocks.f_152539_) || state.m_60713_(Blocks.f_50034_)
            || state.m_60713_(Blocks.f_50359_) || state.m_60713_(Blocks.f_50035_)
            || state.m_60713_(Blocks.f_50360_) || state.m_60713_(Blocks.f_50036_);
    }
    /**
     * Returns the first matching stack in the f_35974_ list itself, so shrinking it changes that
     * slot; it returns the empty stack when none is found.
     */
    private static ItemStack findMushroom(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(Items.f_41953_) || stack.m_150930_(Items.f_41952_)) return stack;
        return ItemStack.f_41583_;
    }
    /**
     * Six equal outcomes, one item each.
     */
    private static ItemStack ancientSeed(ServerLevel level) {
        Item seed = switch (level.f_46441_.m_188503_(6)) {
            case 0 -> Items.f_271133_;
            case 1 -> Items.f_276594_;
            case 2 -> Items.f_42533_;
            case 3 -> Items.f_42578_;
            case 4 -> Items.f_42577_;
            default -> Items.f_42733_;
        }; return new ItemStack(seed);
    }
    /**
     * Counts the specific f_42387_ item, or any registered item whose id path contains both "iron"
     * and "hoe".
     */
    private static boolean ironHoe(ItemStack stack) {
        if (stack.m_150930_(Items.f_42387_)) return true; ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135815_().contains("iron") && id.m_135815_().contains("hoe");
    }
    /**
     * No durability is taken when amount is zero or below, or when the player's f_35937_ ability
     * is set.
     */
    private static void damage(ItemStack hoe, ServerPlayer player, int amount) {
        if (!player.m_150110_().f_35937_ && amount > 0) hoe.m_41622_(amount, player, p -> p.m_21166_(EquipmentSlot.MAINHAND));
    }
    /**
     * Cancelling and reporting SUCCESS stops vanilla right-click handling from also acting on the
     * block.
     */
    private static void succeed(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
