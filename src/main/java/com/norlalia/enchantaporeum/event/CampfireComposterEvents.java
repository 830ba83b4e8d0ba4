/*
 * Adds server-side behaviour to enchanted campfires and composters, and keeps the food quality
 * that a campfire's cooked output carries. Each server tick's end phase walks, every 5 ticks, a
 * rotating slice of the positions stored in WorkstationEnchantmentsData. It dispatches campfires
 * every pass and composters every other pass. Campfire passes record which quality-marked inputs
 * are cooking in PEAK_COOKS. When a matching item entity later joins the level nearby, the join
 * handler copies that quality onto it. The eat, tooltip and right-click handlers read the NBT keys
 * and per-position data written here.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CampfireComposterEvents {
    /**
     * NBT key holding the highest Feastfire rank applied to a food stack; eating, the tooltip and
     * smoking all read or raise this one integer.
     */
    public static final String FEASTFIRE = "EnchantaporeumFeastfire";
    private static final String SMOKED_NAME = "EnchantaporeumSmokedName", MYCO_COUNT = "ComposterMycoCount";
    private static final String PULSE_UNTIL = "ComposterPulseUntil";
    private static final String DECOMPOSITION_LEVEL = "ComposterDecompositionLevel";
    /**
     * Caps how many stored stations one 5-tick pass inspects, so a world with many enchanted
     * stations spreads its work over several passes.
     */
    private static final int MAX_STATIONS_PER_TICK = 96;
    /**
     * Per level, maps a campfire position to the quality records of the items it is cooking. Weak
     * keys let a level drop out of the map once nothing else holds it. Empty inner maps are
     * removed so the join handler can return early.
     */
    private static final Map<ServerLevel, Map<BlockPos, List<PeakCook>>> PEAK_COOKS = new WeakHashMap<>();

    private CampfireComposterEvents() {}

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after the tick's work, because the end phase is the only one
        // accepted.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            long t = level.m_46467_();
            // The rest of the work happens on game times that are multiples of 5, so every
            // interval checked further down is measured in those steps.
            if (t % 5L != 0L) continue;
            // Expired cook records are cleared before campfires add fresh ones, so the map never
            // grows with stale entries.
            prunePeakCooks(level, t);
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            // The keys are copied into a list so they can be indexed by a rotating offset.
            List<Long> stations = new ArrayList<>(data.snapshot().keySet());
            if (stations.isEmpty()) continue;
            // Rotate the starting station each pass so large station lists are visited in turn.
            int start = Math.floorMod((int) (t / 5L), stations.size());
            // For example, with 20 stations all 20 are checked; with 300, 96 are checked starting
            // at start and wrapping past the end.
            int checked = Math.min(MAX_STATIONS_PER_TICK, stations.size());
            for (int i = 0; i < checked; i++) {
                BlockPos pos = BlockPos.m_122022_(stations.get((start + i) % stations.size()));
                // Shifting block X and Z right by 4 gives chunk coordinates; stations whose chunk
                // check fails are skipped.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
                // The family comes from the block now at the position, so a stored entry whose
                // block has changed matches neither branch. Composters tick on multiples of 10,
                // that is every other pass.
                if (family == WorkstationEnchantment.Family.CAMPFIRE) tickCampfire(level, pos, data, t);
                else if (family == WorkstationEnchantment.Family.COMPOSTER && t % 10L == 0L) tickComposter(level, pos, data, t);
            }
        }
    }

    /**
     * Applies the campfire's enchantment effects, each gated by its rank and by a modulus of t.
     * Ranks of 0 mean the enchantment is absent.
     */
    private static void tickCampfire(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, long t) {
        BlockState state = level.m_8055_(pos);
        // Returns unless the state has the campfire's boolean property and that property is true,
        // so an unlit or unrelated state does nothing.
        if (!state.m_61138_(CampfireBlock.f_51227_) || !state.m_61143_(CampfireBlock.f_51227_)) return;
        int stoked = data.level(pos, ModEnchantments.STOKED.get()), home = data.level(pos, ModEnchantments.HOMEFIRE.get()),
                feast = data.level(pos, ModEnchantments.FEASTFIRE.get()), witch = data.level(pos, ModEnchantments.WITCHSMOKE.get()),
                signal = data.level(pos, ModEnchantments.SIGNAL_PYRE.get());
        if (level.m_7702_(pos) instanceof CampfireBlockEntity campfire) {
            // Inputs are recorded before the extra cook steps below, so an item finishing during
            // those steps already has its record.
            if (feast > 0) rememberPeakCooks(level, pos, campfire, feast, t);
            // Each extra call runs the block entity's static tick once more, up to 3 times per
            // pass. Stoked 5, for example, still gives 3.
            if (stoked > 0)
                for (int i = 0; i < Math.min(3, stoked); i++)
                    CampfireBlockEntity.m_155306_(level, pos, state, campfire);
        }
        // The interval shrinks by 20 ticks per rank with a floor of 40. Home 1 gives 80, home 2
        // gives 60, and home 3 or more gives 40. All are multiples of 5, so the check can match.
        if (home > 0 && t % Math.max(40L, 100L - home * 20L) == 0L) {
            // Home 2 grows the box by 8 blocks on each side and heals 1.0 per pulse. The filter
            // needs food above 6 and health below maximum.
            double range = 4.0D + home * 2.0D;
            for (ServerPlayer player : level.m_6443_(ServerPlayer.class, new AABB(pos).m_82400_(range),
                    p -> !p.m_5833_() && p.m_36324_().m_38702_() > 6 && p.m_21223_() < p.m_21233_()))
                player.m_5634_(0.5F + 0.25F * home);
        }
        // Targets item entities in a box lifted 0.7 above the fire whose age counter is under 30,
        // meaning items that just appeared there.
        if (feast > 0 && t % 10L == 0L)
            for (ItemEntity entity : level.m_6443_(ItemEntity.class, new AABB(pos).m_82377_(1.3D, 1.0D, 1.3D).m_82386_(0.0D, 0.7D, 0.0D),
                    e -> e.m_6084_() && e.f_19797_ < 30)) {
                ItemStack stack = entity.m_32055_();
                if (stack.m_41614_()) {
                    CompoundTag tag = stack.m_41784_();
                    // The rank is only raised, never lowered, so a weaker fire cannot downgrade
                    // food already smoked by a stronger one.
                    tag.m_128405_(FEASTFIRE, Math.max(tag.m_128451_(FEASTFIRE), feast));
                    // The flag stops a stack from being prefixed with "Smoked " again on later
                    // passes.
                    if (!tag.m_128471_(SMOKED_NAME)) {
                        stack.m_41714_(Component.m_237113_("Smoked ").m_130940_(ChatFormatting.GOLD)
                                .m_7220_(stack.m_41786_().m_6881_()));
                        tag.m_128379_(SMOKED_NAME, true);
                    }
                    // The changed stack is set back on the entity so the update is pushed through
                    // the entity.
                    entity.m_32045_(stack);
                }
            }
        if (witch > 0 && t % 20L == 0L) {
            // The box is widened by 1.5 + 0.5 per rank horizontally and then stretched upward by 7
            // + 3 per rank. Rank 2 covers 2.5 blocks out and 13 up.
            AABB band = new AABB(pos).m_82377_(1.5D + witch * 0.5D, 0.0D, 1.5D + witch * 0.5D).m_82363_(0.0D, 7.0D + witch * 3.0D, 0.0D);
            for (Monster monster : level.m_45976_(Monster.class, band)) {
                // Effects last 60 ticks and are reapplied every 20, so monsters stay affected
                // while inside. The amplifier is witch minus 2, floored at 0, so rank 3 gives
                // amplifier 1.
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, Math.max(0, witch - 2), true, false));
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, Math.max(0, witch - 2), true, false));
            }
        }
        if (t % 20L == 0L) showCampfireEnchantments(level, pos, stoked, home, feast, witch, t);
        if (signal > 0 && t % 10L == 0L) applySignalPyre(level, pos, signal, t);
    }

    /**
     * Gives a newly joined item entity the quality of a matching remembered campfire input, which
     * is how that quality survives cooking.
     */
    @SubscribeEvent
    public static void preservePeakCooking(EntityJoinLevelEvent event) {
        // Acts only for item entities on a server level whose m_19749_ value is null.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ItemEntity entity) || entity.m_19749_() != null) return;
        Map<BlockPos, List<PeakCook>> remembered = PEAK_COOKS.get(level);
        if (remembered == null || remembered.isEmpty()) return;
        long now = level.m_46467_();
        ItemStack output = entity.m_32055_();
        for (Map.Entry<BlockPos, List<PeakCook>> entry : remembered.entrySet()) {
            // Remembered campfires whose distance measure from the entity exceeds 3.0 are skipped.
            if (entry.getKey().m_203193_(entity.m_20182_()) > 3.0D) continue;
            Iterator<PeakCook> it = entry.getValue().iterator();
            while (it.hasNext()) {
                PeakCook cook = it.next();
                // Expired records are dropped lazily here as well as in prunePeakCooks.
                if (cook.expires < now) { it.remove(); continue; }
                // Matching is by item only. The first match is applied, consumed and ends the
                // search, so one drop uses up one record.
                if (output.m_150930_(cook.expected)) {
                    applySmokedPeak(output, cook.peakRank, cook.fishQuality, cook.exoticFishName, cook.feastfireRank);
                    entity.m_32045_(output);
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the full record list for this campfire from its current inputs, replacing whatever
     * was stored for the position.
     */
    private static void rememberPeakCooks(ServerLevel level, BlockPos pos, CampfireBlockEntity campfire, int feast, long t) {
        List<PeakCook> cooks = new ArrayList<>();
        for (ItemStack input : campfire.m_59065_()) {
            if (!input.m_41782_()) continue;
            int peak = input.m_41783_().m_128451_("enchantaporeum:peak_ripened");
            int quality = FishQualityEvents.quality(input);
            String exotic = FishQualityEvents.exoticFishName(input);
            // Only inputs carrying at least one quality marker are worth remembering.
            if (peak <= 0 && quality <= 0 && exotic.isBlank()) continue;
            SimpleContainer box = new SimpleContainer(input);
            // The input goes into a one-slot container to look up the first recipe of that type
            // and take its result. When no recipe matches, the result is the empty stack.
            ItemStack result = level.m_7465_().m_44015_(RecipeType.f_44111_, box, level)
                    .map(r -> r.m_5874_(box, level.m_9598_())).orElse(ItemStack.f_41583_);
            // Records expire 10 ticks later. Since campfires pass every 5 ticks, a record is
            // refreshed before it lapses while the item is still cooking.
            if (!result.m_41619_()) cooks.add(new PeakCook(result.m_41720_(), peak, quality, exotic, feast, t + 10L));
        }
        Map<BlockPos, List<PeakCook>> remembered = PEAK_COOKS.computeIfAbsent(level, ignored -> new HashMap<>());
        // With nothing worth tracking, the position is removed so a stale record cannot match a
        // later drop.
        if (cooks.isEmpty()) remembered.remove(pos);
        else remembered.put(pos.m_7949_(), cooks);
        // Removes the level's entry when it is left empty, keeping PEAK_COOKS free of empty inner
        // maps.
        if (remembered.isEmpty()) PEAK_COOKS.remove(level);
    }

    /**
     * Writes the remembered quality tags onto the cooked stack and renames it in parts. With peak
     * 1, quality 2 and no exotic name, the result reads "Smoked Peak-Ripened <quality name> <item
     * name>".
     */
    private static void applySmokedPeak(ItemStack stack, int peak, int quality, String exotic, int feast) {
        CompoundTag tag = stack.m_41784_();
        if (peak > 0) tag.m_128405_("enchantaporeum:peak_ripened", peak);
        if (quality > 0) tag.m_128405_("enchantaporeum:fish_quality", quality);
        if (exotic != null && !exotic.isBlank()) tag.m_128359_("enchantaporeum:exotic_fish_name", exotic);
        // The Feastfire rank is merged with any rank already present, as in the item-entity pass.
        tag.m_128405_(FEASTFIRE, Math.max(tag.m_128451_(FEASTFIRE), feast));
        MutableComponent name = Component.m_237113_("Smoked ").m_130940_(ChatFormatting.GOLD);
        if (peak > 0) name.m_7220_(Component.m_237113_("Peak-Ripened ").m_130940_(ChatFormatting.GREEN));
        if (quality > 0) name.m_7220_(Component.m_237113_(FishQualityEvents.qualityName(quality) + " ")
                .m_130940_(FishQualityEvents.qualityColor(quality)));
        name.m_7220_(exotic != null && !exotic.isBlank()
                ? Component.m_237113_(exotic).m_130938_(s -> s.m_178520_(FishQualityEvents.exoticFishColor(stack)))
                : stack.m_41720_().m_41466_().m_6881_());
        stack.m_41714_(name);
        if (peak > 0) tag.m_128379_("EnchantaporeumPeakName", true);
        tag.m_128379_(SMOKED_NAME, true);
    }

    /**
     * Removes expired records, then positions left empty, then the level itself once its map is
     * empty.
     */
    private static void prunePeakCooks(ServerLevel level, long t) {
        Map<BlockPos, List<PeakCook>> remembered = PEAK_COOKS.get(level);
        if (remembered == null) return;
        remembered.values().forEach(cooks -> cooks.removeIf(cook -> cook.expires < t));
        remembered.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        if (remembered.isEmpty()) PEAK_COOKS.remove(level);
    }

    /**
     * Called every 20 ticks. Each rank present adds its own particle puff above the fire.
     */
    private static void showCampfireEnchantments(ServerLevel level, BlockPos pos, int stoked, int home, int feast, int witch, long t) {
        double x = pos.m_123341_() + 0.5D, z = pos.m_123343_() + 0.5D;
        if (stoked > 0) {
            // The angle grows with t, so successive puffs circle the fire at radius 0.25.
            double angle = t * 0.11D;
            level.m_8767_(ParticleTypes.f_123744_, x + Math.cos(angle) * 0.25D, pos.m_123342_() + 0.72D, z + Math.sin(angle) * 0.25D,
                    2, 0.08D, 0.08D, 0.08D, 0.012D + stoked * 0.003D);
        }
        // Home particles appear on every other call, since the call comes every 20 ticks and this
        // needs a multiple of 40.
        if (home > 0 && t % 40L == 0L)
            level.m_8767_(ParticleTypes.f_123750_, x, pos.m_123342_() + 1.02D, z, 1, 0.18D, 0.04D, 0.18D, 0.0D);
        if (feast > 0) level.m_8767_(ParticleTypes.f_175828_, x, pos.m_123342_() + 0.78D, z, 2, 0.28D, 0.05D, 0.28D, 0.006D);
        if (witch > 0)
            level.m_8767_(ParticleTypes.f_123771_, x, pos.m_123342_() + 1.08D, z, 1 + Math.min(1, witch / 2), 0.20D, 0.08D, 0.20D, 0.018D);
    }

    /**
     * Draws a smoke column and, every 40 ticks, applies an effect to players in a wide box. Hay
     * under the campfire boosts height, strand count and range.
     */
    private static void applySignalPyre(ServerLevel level, BlockPos pos, int rank, long t) {
        boolean hay = level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50335_);
        // Rank 2 gives 36 blocks of height without hay and 60 with it.
        int height = 18 + rank * 9 + (hay ? 24 : 0);
        // Returns when the lookup for a player within 64 of the center finds none, so nothing is
        // drawn or applied while no player is near.
        if (level.m_45924_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 64.0D, false) == null) return;
        for (int y = 2; y <= height; y += 4) {
            int strands = hay ? 3 : 2;
            for (int i = 0; i < strands; i++) {
                // Strands are spaced evenly around the circle, 2π divided by the strand count, and
                // twist with both height and time.
                double angle = t * 0.045D + y * 0.31D + i * Math.PI * 2.0D / strands;
                double radius = 0.10D + rank * 0.035D + (hay ? 0.08D : 0.0D);
                // A count of 0 makes the three offsets act as a direction and the last argument as
                // speed, so each particle drifts mostly upward.
                level.m_8767_(ParticleTypes.f_123778_, pos.m_123341_() + 0.5D + Math.cos(angle) * radius, pos.m_123342_() + y,
                        pos.m_123343_() + 0.5D + Math.sin(angle) * radius, 0, Math.cos(angle) * 0.006D,
                        0.075D + rank * 0.008D, Math.sin(angle) * 0.006D, 1.0D);
            }
        }
        if (t % 40L == 0L) {
            // Rank 2 with hay reaches 36 blocks horizontally and 8 vertically. At rank 3 or more
            // the amplifier becomes 1.
            double range = 12.0D + rank * 6.0D + (hay ? 12.0D : 0.0D);
            for (ServerPlayer player : level.m_6443_(ServerPlayer.class, new AABB(pos).m_82377_(range, 8.0D, range),
                    p -> !p.m_5833_())) player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, rank >= 3 ? 1 : 0, true, false));
        }
    }

    @SubscribeEvent
    public static void eatFeastfireFood(LivingEntityUseItemEvent.Finish event) {
        ItemStack stack = event.getItem();
        if (!(event.getEntity() instanceof ServerPlayer player) || !stack.m_41782_()) return;
        int feast = stack.m_41783_().m_128451_(FEASTFIRE);
        if (feast <= 0 || !stack.m_41614_()) return;
        boolean marinated = MarinatedFoodEvents.isMarinated(stack);
        // Duration is in ticks. Feast 2 gives 100 ticks, or 200 when marinated. Food gained is
        // min(2, feast), and saturation is 0.2 per rank.
        int duration = (60 + feast * 20) * (marinated ? 2 : 1);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, 0));
        player.m_36324_().m_38707_(Math.min(2, feast), 0.20F * feast);
    }

    @SubscribeEvent
    public static void feastfireTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.m_41782_() || stack.m_41783_().m_128451_(FEASTFIRE) <= 0) return;
        int feast = stack.m_41783_().m_128451_(FEASTFIRE);
        boolean marinated = MarinatedFoodEvents.isMarinated(stack);
        // The displayed seconds equal the eating duration divided by 20, since (60 + 20 × feast) /
        // 20 = 3 + feast. The two formulas must change together.
        int seconds = (3 + feast) * (marinated ? 2 : 1);
        event.getToolTip().add(Component.m_237113_("Feastfire smoked \u2022 Regeneration " + seconds + "s").m_130940_(ChatFormatting.GOLD));
        if (marinated) event.getToolTip().add(Component.m_237113_("Marinated smoke \u2022 recovery doubled").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @SubscribeEvent
    public static void composterInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ComposterBlock)) return;
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        CompoundTag info = data.encoded(pos);
        // Composters with no stored enchantment data are left to vanilla handling.
        if (info.m_128456_()) return;
        ItemStack held = player.m_21120_(event.getHand());
        int myc = data.level(pos, ModEnchantments.MYCOLOGIST.get()), scav = data.level(pos, ModEnchantments.SCAVENGER.get());
        // At fill level 8 the composter is ready. The handler pops its output itself and cancels
        // the event so vanilla does not also empty it.
        if (state.m_61143_(ComposterBlock.f_51913_) == 8) {
            int rich = data.level(pos, ModEnchantments.RICH_YIELD.get()), pulse = data.level(pos, ModEnchantments.VERDANT_PULSE.get());
            // Rich yield 2 gives 1 + 1 bone meal, plus a 50% chance of one more.
            int bone = 1 + (rich > 0 ? rich / 2 : 0) + (rich > 0 && level.f_46441_.m_188501_() < rich * 0.25F ? 1 : 0);
            pop(level, pos, new ItemStack(Items.f_42499_, bone));
            int stored = info.m_128451_(MYCO_COUNT);
            if (myc > 0 && stored > 0) {
                // Myc 2 with 12 stored gives min(3, 6) = 3; with 1 stored it gives min(3, 1) = 1.
                // The counter is cleared after paying out.
                int count = Math.min(1 + myc, Math.max(1, stored / 2));
                pop(level, pos, new ItemStack(level.f_46441_.m_188499_() ? Items.f_41953_ : Items.f_41952_, count));
                if (myc >= 3 && level.f_46441_.m_188501_() < 0.25F) pop(level, pos, new ItemStack(Items.f_42093_));
                info.m_128473_(MYCO_COUNT);
            }
            if (pulse > 0) {
                // The boost window is 20 × (20 + 10 × pulse) ticks, so pulse 1 lasts 600 ticks. An
                // immediate growth burst follows.
                info.m_128356_(PULSE_UNTIL, level.m_46467_() + 20L * (20 + pulse * 10));
                growNearby(level, pos, pulse, 8 + pulse * 5);
            }
            // The data is saved before the fill level is reset to 0.
            data.put(pos, info);
            level.m_7731_(pos, state.m_61124_(ComposterBlock.f_51913_, 0), 3);
            level.m_5594_(null, pos, SoundEvents.f_11763_, SoundSource.BLOCKS, 1.0F, 1.0F);
            cancel(event);
        } else if (myc > 0 && isFungus(held) && ComposterBlock.f_51914_.containsKey(held.m_41720_())) {
            info.m_128405_(MYCO_COUNT, Math.min(12, info.m_128451_(MYCO_COUNT) + 1));
            data.put(pos, info);
        }
        // Scrap is consumed on each try unless the player's ability flag is set. Each try has a
        // 30% chance to add one layer.
        if (scav > 0 && isScavengedScrap(held) && state.m_61143_(ComposterBlock.f_51913_) < 7) {
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            boolean success = level.f_46441_.m_188501_() < 0.3F;
            if (success) {
                level.m_7731_(pos, state.m_61124_(ComposterBlock.f_51913_, state.m_61143_(ComposterBlock.f_51913_) + 1), 3);
                // Reaching 7 schedules a block tick 20 ticks later, as applyDecomposition does.
                if (state.m_61143_(ComposterBlock.f_51913_) + 1 == 7) level.m_186460_(pos, state.m_60734_(), 20);
            }
            level.m_46796_(1500, pos, success ? 1 : 0);
            cancel(event);
        }
    }

    /**
     * Called every 10 ticks for each composter. It runs decomposition, then Verdant Pulse growth
     * and motes, then the sprinkler.
     */
    private static void tickComposter(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, long t) {
        applyDecomposition(level, pos, data, t);
        int rank = data.level(pos, ModEnchantments.VERDANT_PULSE.get());
        if (rank > 0) {
            CompoundTag info = data.encoded(pos);
            boolean boosted = info.m_128454_(PULSE_UNTIL) > t;
            // Boosted rank 2 grows every 40 ticks; unboosted it grows every 120. Floors of 20 and
            // 80 cap the speed-up at higher ranks.
            long interval = boosted ? Math.max(20L, 60L - rank * 10L) : Math.max(80L, 160L - rank * 20L);
            if (t % interval == 0L) growNearby(level, pos, rank, boosted ? 2 + rank : 1);
            if (t % 40L == 0L) showVerdantMotes(level, pos, rank, boosted);
        }
        int sprinkler = data.level(pos, ModEnchantments.SPRINKLER.get());
        // The sprinkler only works with water directly below the composter.
        if (sprinkler > 0 && level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) {
            showSprinkler(level, pos, sprinkler, t);
            // The position's value is added to the pass counter, so composters hydrate on
            // staggered passes, each one pass in 8, that is every 80 ticks.
            if (Math.floorMod(t / 10L + pos.m_121878_(), 8L) == 0L) hydrateFarmland(level, pos, sprinkler);
        }
    }

    /** Each newly added compost layer has a chance to add an extra layer. */
    private static void applyDecomposition(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, long t) {
        // Compares the fill level with the stored baseline. Each layer gained since the last check
        // may add one more.
        int rank = data.level(pos, ModEnchantments.DECOMPOSITION.get());
        if (rank <= 0) return;
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ComposterBlock)) return;
        int contents = state.m_61143_(ComposterBlock.f_51913_);
        CompoundTag info = data.encoded(pos);
        boolean dirty = false;
        if (!info.m_128441_(DECOMPOSITION_LEVEL)) {
            // The first check only records the current fill level as the baseline.
            info.m_128405_(DECOMPOSITION_LEVEL, contents);
            dirty = true;
        } else {
            int known = info.m_128451_(DECOMPOSITION_LEVEL), accelerated = 0;
            // Layers are rolled only while the composter is below 7. A level that dropped, as
            // after emptying, just resets the baseline below.
            if (contents > known && contents < 7) {
                // Rank 1 gives 0.25 per new layer and rank 3 gives 0.65. For example, from
                // baseline 2 to 4 there are two rolls, and no roll may take contents past 6 plus
                // gains to 7.
                float chance = 0.05F + rank * 0.20F;
                int newContents = contents - known;
                for (int i = 0; i < newContents && contents + accelerated < 7; i++)
                    if (level.f_46441_.m_188501_() < chance) accelerated++;
            }
            if (accelerated > 0) {
                contents = Math.min(7, contents + accelerated);
                state = state.m_61124_(ComposterBlock.f_51913_, contents);
                level.m_7731_(pos, state, 3);
                if (contents == 7) level.m_186460_(pos, state.m_60734_(), 20);
                level.m_8767_(ParticleTypes.f_123749_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.80D, pos.m_123343_() + 0.5D,
                        8 + rank * 2, 0.28D, 0.16D, 0.28D, 0.035D);
                level.m_5594_(null, pos, SoundEvents.f_11765_, SoundSource.BLOCKS, 0.55F, 1.15F + rank * 0.08F);
            }
            // The baseline is moved to the level after acceleration, so bonus layers are not
            // rolled again on the next check.
            if (info.m_128451_(DECOMPOSITION_LEVEL) != contents) {
                info.m_128405_(DECOMPOSITION_LEVEL, contents);
                dirty = true;
            }
        }
        if (dirty) data.put(pos, info);
        // Idle particles appear on one composter pass in 4, staggered by position like the
        // sprinkler.
        if (Math.floorMod(t / 10L + pos.m_121878_(), 4L) == 0L)
            level.m_8767_(ParticleTypes.f_123749_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.72D, pos.m_123343_() + 0.5D,
                    1, 0.22D, 0.05D, 0.22D, 0.008D);
    }

    /** Sets farmland within the sprinkler radius to full moisture. */
    private static void hydrateFarmland(ServerLevel level, BlockPos center, int rank) {
        // Rank 1 gives radius 5, so the scan covers columns within a circle of squared radius 25,
        // two blocks up and down.
        int radius = sprinklerRadius(rank), radiusSq = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            if (x * x + z * z > radiusSq) continue;
            for (int y = -2; y <= 2; y++) {
                cursor.m_122154_(center, x, y, z);
                // Columns in chunks that fail the chunk check are skipped.
                if (!level.m_7232_(cursor.m_123341_() >> 4, cursor.m_123343_() >> 4)) continue;
                BlockState state = level.m_8055_(cursor);
                // Only blocks of that type with a moisture value under 7 are rewritten, using
                // update flag 2.
                if (state.m_60713_(Blocks.f_50093_) && state.m_61143_(FarmBlock.f_53243_) < 7)
                    level.m_7731_(cursor, state.m_61124_(FarmBlock.f_53243_, 7), 2);
            }
        }
    }

    private static void showSprinkler(ServerLevel level, BlockPos pos, int rank, long t) {
        // Returns when no player is within 40 of the center.
        if (level.m_45924_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 40.0D, false) == null) return;
        int radius = sprinklerRadius(rank);
        double angle = t * 0.055D;
        double x = pos.m_123341_() + 0.5D, y = pos.m_123342_() + 1.08D, z = pos.m_123343_() + 0.5D;
        // Four arms 90° apart rotate with t. Each arm places one particle per block out to the
        // radius, plus a splash at its tip.
        for (int arm = 0; arm < 4; arm++) {
            double armAngle = angle + arm * Math.PI * 0.5D;
            for (int step = 1; step <= radius; step++) {
                // The sine arc peaks mid-arm and falls 0.72 toward the tip, tracing a spray that
                // rises and drops.
                double t01 = step / (double) radius, arc = Math.sin(t01 * Math.PI) * (1.10D + rank * 0.12D);
                level.m_8767_(ParticleTypes.f_123804_, x + Math.cos(armAngle) * step, y + arc - t01 * 0.72D,
                        z + Math.sin(armAngle) * step, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
            level.m_8767_(ParticleTypes.f_123769_, x + Math.cos(armAngle) * radius, pos.m_123342_() + 0.22D,
                    z + Math.sin(armAngle) * radius, 2, 0.15D, 0.05D, 0.15D, 0.025D);
        }
        if (t % 40L == 0L) level.m_5594_(null, pos, SoundEvents.f_11917_, SoundSource.BLOCKS, 0.20F, 1.35F + rank * 0.06F);
    }

    /**
     * Rank 1 gives 5, rank 2 gives 7 and rank 3 gives 9, shared by the drawing and the hydration
     * code.
     */
    private static int sprinklerRadius(int rank) { return 3 + rank * 2; }

    /** Spawns rising particles on the ground around the composter. */
    private static void showVerdantMotes(ServerLevel level, BlockPos pos, int rank, boolean active) {
        // Rank 2 gives a radius of 5 with 4 motes, or 5 while boosted.
        int radius = 3 + rank, count = 2 + rank + (active ? 1 : 0);
        for (int i = 0; i < count; i++) {
            // Taking the square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them at the center.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D, distance = Math.sqrt(level.f_46441_.m_188500_()) * radius;
            double x = pos.m_123341_() + 0.5D + Math.cos(angle) * distance;
            double z = pos.m_123343_() + 0.5D + Math.sin(angle) * distance;
            double y = verdantSurfaceY(level, pos, x, z) + 0.20D + level.f_46441_.m_188500_() * 0.65D;
            level.m_8767_(ParticleTypes.f_123748_, x, y, z, 0, 0.0D, 0.012D + level.f_46441_.m_188500_() * 0.008D, 0.0D, 1.0D);
        }
    }

    /**
     * Scans from two blocks above the composter down to two below for the first block with a
     * non-empty shape, returning just above its top. If none is found, it falls back to just above
     * the composter's base.
     */
    private static double verdantSurfaceY(ServerLevel level, BlockPos pos, double worldX, double worldZ) {
        int x = (int) Math.floor(worldX), z = (int) Math.floor(worldZ);
        for (int y = pos.m_123342_() + 2; y >= pos.m_123342_() - 2; y--) {
            BlockPos cursor = new BlockPos(x, y, z);
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) return y + 1.04D;
        }
        return pos.m_123342_() + 0.08D;
    }

    /**
     * Tries random nearby blocks, making up to 8 attempts per wanted success, and applies one
     * growth step to each block that accepts it.
     */
    private static void growNearby(ServerLevel level, BlockPos pos, int rank, int successes) {
        int range = 3 + rank, applied = 0;
        for (int attempt = 0; attempt < successes * 8 && applied < successes; attempt++) {
            // Rank 2 gives a range of 5, so offsets run from -5 to 5 horizontally and -2 to 2
            // vertically.
            BlockPos target = pos.m_7918_(level.f_46441_.m_188503_(range * 2 + 1) - range, level.f_46441_.m_188503_(5) - 2,
                    level.f_46441_.m_188503_(range * 2 + 1) - range);
            BlockState state = level.m_8055_(target);
            if (state.m_60734_() instanceof BonemealableBlock growable && growable.m_7370_(level, target, state, false)
                    && growable.m_214167_(level, level.f_46441_, target, state)) {
                growable.m_214148_(level, level.f_46441_, target, state);
                applied++;
            }
        }
    }
    /**
     * Matches four specific items, which the Mycologist branch counts.
     */
    private static boolean isFungus(ItemStack stack) {
        return stack.m_150930_(Items.f_41953_) || stack.m_150930_(Items.f_41952_) || stack.m_150930_(Items.f_41954_) || stack.m_150930_(Items.f_41955_);
    }
    /**
     * Matches four specific items, which the Scavenger branch accepts as scrap.
     */
    private static boolean isScavengedScrap(ItemStack stack) {
        return stack.m_150930_(Items.f_42583_) || stack.m_150930_(Items.f_42675_) || stack.m_150930_(Items.f_42591_) || stack.m_150930_(Items.f_41911_);
    }
    private static void pop(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Spawns the stack centered 1.05 above the block so it drops onto the composter's top.
        ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.05D, pos.m_123343_() + 0.5D, stack);
        entity.m_32060_(); level.m_7967_(entity);
    }
    /**
     * Marks the click as handled with a success result, so the composter's own use logic does not
     * run as well.
     */
    private static void cancel(PlayerInteractEvent.RightClickBlock event) { event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);}

    /** Quality data of a campfire input, kept briefly until its cooked item drops. */
    private record PeakCook(Item expected, int peakRank, int fishQuality, String exoticFishName, int feastfireRank, long expires) {}
}
