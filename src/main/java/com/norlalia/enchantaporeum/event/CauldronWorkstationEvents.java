/*
 * Handles right-clicks and a periodic server sweep for cauldrons that carry workstation
 * enchantments, keeping each cauldron's state in a CompoundTag stored in
 * WorkstationEnchantmentsData under its block position. A right-click is routed by the held item
 * to storing a potion dose, bottling one, tipping arrows, or banking fluid in a reserve; each path
 * edits the tag, writes it back with data.put, and cancels the event when it acts so vanilla
 * cauldron handling does not also run. Every 20 game ticks, serverTick visits up to 64 loaded
 * cauldrons per level from a rotating cursor. tickCauldron then either advances maturation and
 * culturing of a stored mixture or refills plain fluid from a reserve, lava dripstone, rain or the
 * bottomless timer. While potion doses are stored, the block itself is shown as a water cauldron
 * of level 1 to 3, and the tint is pushed to clients through ModNetwork.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Implements the cauldron workstation behaviour: storing and combining potion
 * doses, bottling them again, tipping arrows, maturing and culturing mixtures,
 * and keeping the cauldron's fluid topped up from reserves, rain, dripstone or
 * the bottomless refill.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CauldronWorkstationEvents {
    /**
     * Keys inside each cauldron's station tag. POTION_TEMPLATE holds one saved potion stack that
     * every dose copies, and POTION_DOSES counts the doses; a missing key reads as zero.
     */
    public static final String POTION_TEMPLATE = "CauldronPotionTemplate";
    private static final String MATURED_POTION_TEMPLATE = "CauldronMaturedPotionTemplate";
    private static final String POTION_COMBINED = "CauldronPotionCombined";
    private static final String POTION_ENHANCED = "CauldronPotionEnhanced";
    public static final String POTION_DOSES = "CauldronPotionDoses";
    public static final String POTION_MATURE = "CauldronPotionMature";
    /**
     * MATURE_AT and CULTURE_AT are absolute game-time deadlines compared against the level's game
     * time, not countdowns.
     */
    private static final String MATURE_AT = "CauldronMatureAt";
    private static final String CULTURE_AT = "CauldronCultureAt";
    /**
     * Stored fluid units that the sweep spends to top the cauldron back up; capped at three per
     * Reservoir rank.
     */
    private static final String RESERVE = "CauldronReserve";
    /**
     * LAST_KIND and LAST_LEVEL remember the fluid and level the cauldron should hold, so refills
     * know what to restore after the cauldron is emptied.
     */
    public static final String LAST_KIND = "CauldronLastKind";
    private static final String LAST_LEVEL = "CauldronLastLevel";
    private static final String RAIN_AT = "CauldronRainAt";
    public static final String BOTTOMLESS_AT = "CauldronBottomlessAt";
    public static final String BOTTOMLESS_STARTED_AT = "CauldronBottomlessStartedAt";
    /**
     * Packed block position of the light block placed above a fully matured mixture, kept so that
     * exact block can be removed later.
     */
    private static final String MATURATION_LIGHT_POS = "CauldronMaturationLightPos";
    /**
     * Caps work per sweep. With 150 cauldrons, the first sweep visits indices 0 to 63 and the
     * second 64 to 127. The third visits 128 to 149 and then wraps to 0 to 41, leaving the cursor
     * at 42.
     */
    private static final int MAX_CAULDRONS_PER_LEVEL = 64;
    // We keep a per-level cursor so large worlds spread cauldron maintenance over time.
    private static final Map<ResourceKey<Level>, Integer> TICK_CURSOR = new HashMap<>();
    private CauldronWorkstationEvents() {}

    /**
     * Only the server player instance continues, so the client-side copy of the event returns at
     * once. Non-cauldron blocks and cauldrons with an empty station tag are ignored.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != WorkstationEnchantment.Family.CAULDRON) {
            return;
        }

        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        CompoundTag station = data.encoded(pos);
        if (station.m_128456_()) return;

        ItemStack held = player.m_21120_(event.getHand());
        // Runs before the branch for every held item, so a bucket or water bottle used on a
        // Bottomless cauldron records the fluid it is about to add even though vanilla does the
        // actual filling.
        rememberBottomlessSupply(level, pos, station, held, data);
        // Branch order matters. Potions are stored first, bottles and arrows only draw when doses
        // exist, and arrows also need Arrowbath. An empty bucket is refused while doses are
        // present, because the doses are displayed as a water cauldron that vanilla would
        // otherwise let the bucket scoop.
        if (isStorablePotion(held)) {
            storePotion(event, player, level, pos, station, held, data);
        } else if (held.m_150930_(Items.f_42590_) && station.m_128451_(POTION_DOSES) > 0) {
            bottlePotion(event, player, level, pos, station, held, data);
        } else if (held.m_150930_(Items.f_42412_) && station.m_128451_(POTION_DOSES) > 0
                && enchantmentLevel(station, ModEnchantments.ARROWBATH.get()) > 0) {
            tipArrows(event, player, level, pos, held);
        } else if (held.m_150930_(Items.f_42446_) && station.m_128451_(POTION_DOSES) > 0) {
            cancel(event);
        } else {
            // Any other item falls through to the reserve path, which leaves the event untouched
            // when it adds nothing.
            storeReserve(event, player, level, pos, station, held, data);
        }
    }

    /**
     * Spends exactly one dose through consumePotionDose to tip up to eight arrows.
     */
    private static void tipArrows(PlayerInteractEvent.RightClickBlock event, ServerPlayer player,
                                  ServerLevel level, BlockPos pos, ItemStack held) {
        ItemStack potion = consumePotionDose(level, pos);
        if (potion.m_41619_()) return;
        // Holding 5 arrows gives 5 tipped arrows, and holding 20 gives 8; creative players keep
        // their arrows.
        int count = Math.min(8, held.m_41613_());
        ItemStack tipped = new ItemStack(Items.f_42738_, count);
        PotionUtils.m_43549_(tipped, PotionUtils.m_43579_(potion));
        // Matured and combined potions keep their effects as custom effects, so copy those
        // along with the base potion.
        PotionUtils.m_43552_(tipped, PotionUtils.m_43571_(potion));
        String potionName = potion.m_41786_().getString();
        // A potion counts as enhanced through its integer tag flag or through an "Enhanced" name
        // prefix, and as matured through the "Matured" prefix that mature() writes.
        boolean enhanced = (potion.m_41782_() && potion.m_41783_().m_128451_("EnchantaporeumEnhancedPotion") > 0)
                || potionName.startsWith("Enhanced ") || potionName.startsWith("Matured Enhanced");
        boolean matured = potionName.startsWith("Matured");
        // An empty base potion carrying custom effects is the form combinePotions produces, which
        // is why it gets the "Infused" name. Names are tried in order, and a plain potion keeps
        // the default tipped-arrow name.
        boolean customOnly = PotionUtils.m_43579_(potion) == Potions.f_43598_
                && !PotionUtils.m_43571_(potion).isEmpty();
        if (matured && enhanced) tipped.m_41714_(Component.m_237113_("Matured Enhanced Tipped Arrow")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        else if (matured) tipped.m_41714_(Component.m_237113_("Matured Tipped Arrow")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        else if (enhanced) tipped.m_41714_(Component.m_237113_("Enhanced Tipped Arrow")
                .m_130940_(ChatFormatting.AQUA));
        else if (customOnly) tipped.m_41714_(Component.m_237113_("Infused Tipped Arrow")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (!player.m_150110_().f_35937_) held.m_41774_(count);
        // If the inventory cannot take the arrows, they are dropped at the player instead.
        if (!player.m_150109_().m_36054_(tipped)) player.m_36176_(tipped, false);
        level.m_8767_(ParticleTypes.f_123806_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.85,
                pos.m_123343_() + 0.5, 16, 0.30D, 0.12D, 0.30D, 0.08D);
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.02,
                pos.m_123343_() + 0.5, 8, 0.28D, 0.08D, 0.28D, 0.12D);
        level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 0.65F, 1.35F);
        level.m_5594_(null, pos, SoundEvents.f_11686_, SoundSource.BLOCKS, 0.38F, 1.70F);
        cancel(event);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, and a level is processed only when its own game time is a
        // multiple of 20, so each level is swept about once per second.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            if (level.m_46467_() % 20L != 0L) continue;
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            List<Map.Entry<Long, CompoundTag>> cauldrons = new ArrayList<>();
            for (Map.Entry<Long, CompoundTag> entry : data.snapshot().entrySet()) {
                BlockPos pos = BlockPos.m_122022_(entry.getKey());
                // Unloaded chunks are skipped; block coordinates shift right by 4 to get the
                // chunk, so x = 37 is chunk 2. Entries whose block is no longer a cauldron are
                // skipped but not deleted.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != WorkstationEnchantment.Family.CAULDRON) {
                    continue;
                }
                cauldrons.add(entry);
            }
            if (cauldrons.isEmpty()) continue;

            // floorMod keeps the saved cursor in range when the list has shrunk since the last
            // sweep. A cursor of 42 with 30 cauldrons now starts at index 12.
            int start = Math.floorMod(
                    TICK_CURSOR.getOrDefault(level.m_46472_(), 0), cauldrons.size());
            int count = Math.min(MAX_CAULDRONS_PER_LEVEL, cauldrons.size());
            for (int offset = 0; offset < count; offset++) {
                Map.Entry<Long, CompoundTag> entry = cauldrons.get((start + offset) % cauldrons.size());
                BlockPos pos = BlockPos.m_122022_(entry.getKey());
                tickCauldron(level, pos, entry.getValue(), data);
            }
            // The next sweep resumes right after the last cauldron visited, wrapping around the
            // list.
            TICK_CURSOR.put(level.m_46472_(), (start + count) % cauldrons.size());
        }
    }

    /**
     * Clearing the cursors makes a later server in the same process start each level at index 0.
     */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        TICK_CURSOR.clear();
    }

    /**
     * Only acts with Bottomless. It records the fluid kind and the level the held item will
     * produce, so the sweep knows what to restore.
     */
    private static void rememberBottomlessSupply(ServerLevel level, BlockPos pos,
                                                 CompoundTag station, ItemStack held,
                                                 WorkstationEnchantmentsData data) {
        if (enchantmentLevel(station, ModEnchantments.BOTTOMLESS.get()) <= 0) return;
        BlockState state = level.m_8055_(pos);
        String currentKind = fluidKind(state);
        int currentLevel = physicalLevel(state);

        String suppliedKind;
        int suppliedLevel;
        // A bucket fills to 3. A water bottle adds one level to the current one, so a water
        // cauldron at level 1 is recorded as 2.
        if (held.m_150930_(Items.f_42448_)) {
            suppliedKind = "lava";
            suppliedLevel = 3;
        } else if (held.m_150930_(Items.f_151055_)) {
            suppliedKind = "snow";
            suppliedLevel = 3;
        } else if (held.m_150930_(Items.f_42447_)) {
            suppliedKind = "water";
            suppliedLevel = 3;
        } else if (held.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(held) == Potions.f_43599_) {
            suppliedKind = "water";
            suppliedLevel = Math.min(3, currentLevel + 1);
        } else {
            return;
        }
        // A different fluid already in the cauldron, or the same fluid already full, leaves the
        // remembered supply unchanged.
        if (!currentKind.equals("empty") && !currentKind.equals(suppliedKind)) return;
        if (currentKind.equals(suppliedKind) && currentLevel >= 3) return;

        station.m_128359_(LAST_KIND, suppliedKind);
        station.m_128405_(LAST_LEVEL, suppliedLevel);
        // Clearing both bottomless timestamps makes the next sweep start a fresh 600-tick
        // countdown from the new target.
        station.m_128473_(BOTTOMLESS_STARTED_AT);
        station.m_128473_(BOTTOMLESS_AT);
        data.put(pos, station);
    }

    private static void storePotion(PlayerInteractEvent.RightClickBlock event, ServerPlayer player,
                                    ServerLevel level, BlockPos pos, CompoundTag station,
                                    ItemStack held, WorkstationEnchantmentsData data) {
        // Capacity is 3 plus the Cultured level, so Cultured II allows 5 doses; a full mixture
        // refuses more with an action-bar message.
        int doses = station.m_128451_(POTION_DOSES);
        int cultured = enchantmentLevel(station, ModEnchantments.CULTURED.get());
        int capacity = 3 + cultured;
        if (doses >= capacity) {
            player.m_5661_(Component.m_237113_(
                    "The mixture has reached its capacity.").m_130940_(ChatFormatting.GRAY), true);
            cancel(event);
            return;
        }

        // The first dose needs the plain empty cauldron. Once doses exist, the block is the water
        // cauldron that shows them, so this check is skipped.
        if (doses == 0 && level.m_8055_(pos).m_60734_() != Blocks.f_50256_) {
            player.m_5661_(Component.m_237113_(
                    "Empty the cauldron before adding a potion.").m_130940_(ChatFormatting.GRAY), true);
            cancel(event);
            return;
        }

        ItemStack existing = doses > 0 ? ItemStack.m_41712_(station.m_128469_(POTION_TEMPLATE)) : ItemStack.f_41583_;
        // A potion that differs from the template in item or tags turns the mixture into a
        // combined potion. An identical one just adds another dose of the same template.
        boolean newlyCombined = doses > 0 && !ItemStack.m_150942_(existing, held);
        boolean combined = station.m_128471_(POTION_COMBINED) || newlyCombined;
        // The enhanced flag is sticky: once any enhanced potion joins the mixture, it stays set
        // until the cauldron is emptied.
        boolean enhanced = station.m_128471_(POTION_ENHANCED)
                || isEnhancedPotion(existing) || isEnhancedPotion(held);
        ItemStack template = newlyCombined ? combinePotions(existing, held)
                : (doses > 0 ? existing.m_41777_() : held.m_41777_());
        template.m_41764_(1);
        // Adding a dose resets maturity, so the maturity light and the cached matured template are
        // dropped here.
        removeMaturationLight(level, station);
        station.m_128365_(POTION_TEMPLATE, template.m_41739_(new CompoundTag()));
        station.m_128379_(POTION_COMBINED, combined);
        station.m_128379_(POTION_ENHANCED, enhanced);
        station.m_128473_(MATURED_POTION_TEMPLATE);
        station.m_128405_(POTION_DOSES, doses + 1);
        station.m_128379_(POTION_MATURE, false);

        int maturation = enchantmentLevel(station, ModEnchantments.MATURATION.get());
        // Every added dose restarts the maturation deadline; at rank 1 the mixture matures 6000
        // ticks after the latest addition.
        if (maturation > 0) station.m_128356_(MATURE_AT, level.m_46467_() + maturationTicks(maturation));
        // The culture timer starts once a second dose is present and is not restarted by further
        // additions while it runs.
        if (doses + 1 >= 2 && cultured > 0 && !station.m_128441_(CULTURE_AT)) {
            station.m_128356_(CULTURE_AT, level.m_46467_() + cultureTicks(cultured));
        }
        data.put(pos, station);
        syncPotionTint(level, pos, station, true);
        showPotionLevel(level, pos, doses + 1);

        // The potion is swapped for an empty bottle, which is what bottlePotion later takes back.
        exchange(player, held, new ItemStack(Items.f_42590_));
        level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 0.55F, 0.82F);
        cancel(event);
    }

    private static void bottlePotion(PlayerInteractEvent.RightClickBlock event, ServerPlayer player,
                                     ServerLevel level, BlockPos pos, CompoundTag station,
                                     ItemStack held, WorkstationEnchantmentsData data) {
        // Hands back one dose in exchange for the held bottle; maturedPotion yields the upgraded
        // stack once the mixture has matured.
        int maturation = enchantmentLevel(station, ModEnchantments.MATURATION.get());
        ItemStack result = maturedPotion(station, maturation);
        result.m_41764_(1);
        int doses = station.m_128451_(POTION_DOSES) - 1;
        // Taking the last dose removes every potion key, including both timers, and returns the
        // block to a plain empty cauldron.
        if (doses <= 0) {
            removeMaturationLight(level, station);
            station.m_128473_(POTION_TEMPLATE);
            station.m_128473_(MATURED_POTION_TEMPLATE);
            station.m_128473_(POTION_COMBINED);
            station.m_128473_(POTION_ENHANCED);
            station.m_128473_(POTION_DOSES);
            station.m_128473_(POTION_MATURE);
            station.m_128473_(MATURE_AT);
            station.m_128473_(CULTURE_AT);
            level.m_46597_(pos, Blocks.f_50256_.m_49966_());
        } else {
            station.m_128405_(POTION_DOSES, doses);
            // Culturing needs at least two doses, so its timer is dropped when the count falls
            // below that.
            if (doses < 2) station.m_128473_(CULTURE_AT);
            showPotionLevel(level, pos, doses);
        }
        data.put(pos, station);
        // The tint is cleared when no doses remain, so clients stop colouring the cauldron.
        syncPotionTint(level, pos, station, doses > 0);
        exchange(player, held, result);
        level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 0.55F, 1.15F);
        cancel(event);
    }

    /**
     * Removes one dose from the cauldron mixture and returns it as a single
     * potion, or an empty stack when the cauldron holds no potion.
     */
    public static ItemStack consumePotionDose(ServerLevel level, BlockPos pos) {
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        CompoundTag station = data.encoded(pos);
        int doses = station.m_128451_(POTION_DOSES);
        // Positive doses without a saved template are treated as an empty cauldron, and nothing is
        // removed.
        if (doses <= 0 || !station.m_128441_(POTION_TEMPLATE)) return ItemStack.f_41583_;
        int maturation = enchantmentLevel(station, ModEnchantments.MATURATION.get());
        // The same removal steps as bottlePotion, but the stack is returned to the caller instead
        // of being exchanged with a player.
        ItemStack result = maturedPotion(station, maturation);
        result.m_41764_(1);
        doses--;
        if (doses <= 0) {
            removeMaturationLight(level, station);
            station.m_128473_(POTION_TEMPLATE);
            station.m_128473_(MATURED_POTION_TEMPLATE);
            station.m_128473_(POTION_COMBINED);
            station.m_128473_(POTION_ENHANCED);
            station.m_128473_(POTION_DOSES);
            station.m_128473_(POTION_MATURE);
            station.m_128473_(MATURE_AT);
            station.m_128473_(CULTURE_AT);
            level.m_46597_(pos, Blocks.f_50256_.m_49966_());
        } else {
            station.m_128405_(POTION_DOSES, doses);
            if (doses < 2) station.m_128473_(CULTURE_AT);
            showPotionLevel(level, pos, doses);
        }
        data.put(pos, station);
        syncPotionTint(level, pos, station, doses > 0);
        return result;
    }

    private static void storeReserve(PlayerInteractEvent.RightClickBlock event, ServerPlayer player,
                                     ServerLevel level, BlockPos pos, CompoundTag station,
                                     ItemStack held, WorkstationEnchantmentsData data) {
        // Only cauldrons with Reservoir that hold no potion accept reserves, and only while
        // physically full at level 3, so the cauldron itself fills before the reserve does.
        int rank = enchantmentLevel(station, ModEnchantments.RESERVOIR.get());
        if (rank <= 0 || station.m_128451_(POTION_DOSES) > 0) return;
        String kind = fluidKind(level.m_8055_(pos));
        int reserve = station.m_128451_(RESERVE);
        // Capacity is three units per rank. With rank 2 (capacity 6) and a reserve of 4, a bucket
        // is refused because 3 units of room are required, while a water bottle still adds 1.
        int capacity = rank * 3;
        if (reserve >= capacity || physicalLevel(level.m_8055_(pos)) < 3) return;

        ItemStack remainder = ItemStack.f_41583_;
        int added = 0;
        // The held item must match the fluid already in the cauldron; water bottles and water
        // buckets count only for water, powder snow buckets only for snow, and lava buckets only
        // for lava.
        if (kind.equals("water") && held.m_150930_(Items.f_42589_)
                && PotionUtils.m_43579_(held) == Potions.f_43599_) {
            added = 1;
            remainder = new ItemStack(Items.f_42590_);
        } else if (kind.equals("water") && held.m_150930_(Items.f_42447_) && capacity - reserve >= 3) {
            added = 3;
            remainder = new ItemStack(Items.f_42446_);
        } else if (kind.equals("snow") && held.m_150930_(Items.f_151055_) && capacity - reserve >= 3) {
            added = 3;
            remainder = new ItemStack(Items.f_42446_);
        } else if (kind.equals("lava") && held.m_150930_(Items.f_42448_)) {
            if (capacity - reserve < 3) return;
            added = 3;
            remainder = new ItemStack(Items.f_42446_);
        }
        if (added <= 0) return;

        // The min clamp keeps the reserve at or under capacity even for the single-unit bottle
        // path.
        station.m_128405_(RESERVE, Math.min(capacity, reserve + added));
        data.put(pos, station);
        exchange(player, held, remainder);
        level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 0.45F, 1.35F);
        cancel(event);
    }

    private static void tickCauldron(ServerLevel level, BlockPos pos, CompoundTag station,
                                     WorkstationEnchantmentsData data) {
        // Potion-filled cauldrons are handled in the first block and return early; the fluid
        // refill logic below runs only when no doses are stored.
        long now = level.m_46467_();
        int doses = station.m_128451_(POTION_DOSES);
        if (doses > 0) {
            // Bottomless timers are cleared while potions are stored, so the refill countdown
            // starts over once the cauldron is emptied.
            station.m_128473_(BOTTOMLESS_AT);
            station.m_128473_(BOTTOMLESS_STARTED_AT);
            int maturation = enchantmentLevel(station, ModEnchantments.MATURATION.get());
            int maxMaturation = ModEnchantments.MATURATION.get().m_6586_();
            // The maturity light is kept only for a mature mixture at the enchantment's maximum
            // level; in every other case it is removed.
            if (maturation < maxMaturation || !station.m_128471_(POTION_MATURE)) {
                removeMaturationLight(level, station);
            }
            if (maturation > 0 && !station.m_128471_(POTION_MATURE)
                    && station.m_128454_(MATURE_AT) > 0L && now >= station.m_128454_(MATURE_AT)) {
                station.m_128379_(POTION_MATURE, true);
                // The matured stack is computed once and cached in the tag, so later bottling
                // reuses it instead of maturing again.
                ItemStack matured = mature(ItemStack.m_41712_(station.m_128469_(POTION_TEMPLATE)), maturation,
                        station.m_128471_(POTION_COMBINED), station.m_128471_(POTION_ENHANCED));
                station.m_128365_(MATURED_POTION_TEMPLATE, matured.m_41739_(new CompoundTag()));
                showMaturationComplete(level, pos);
                level.m_5594_(null, pos, SoundEvents.f_11772_,
                        SoundSource.BLOCKS, 0.75F, 0.72F);
            }
            if (maturation >= maxMaturation && station.m_128471_(POTION_MATURE)) {
                placeMaturationLight(level, pos, station);
            }
            int cultured = enchantmentLevel(station, ModEnchantments.CULTURED.get());
            int capacity = 3 + cultured;
            // Culturing adds one dose per interval while there are between 2 and capacity minus 1
            // doses. With Cultured I (capacity 4), doses go from 2 to 3 after 6000 ticks and from
            // 3 to 4 after another 6000, then stop.
            if (cultured > 0 && doses >= 2 && doses < capacity) {
                if (!station.m_128441_(CULTURE_AT)) station.m_128356_(CULTURE_AT, now + cultureTicks(cultured));
                else if (now >= station.m_128454_(CULTURE_AT)) {
                    doses++;
                    station.m_128405_(POTION_DOSES, doses);
                    station.m_128356_(CULTURE_AT, now + cultureTicks(cultured));
                    showPotionLevel(level, pos, doses);
                    level.m_8767_(ParticleTypes.f_123772_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.70,
                            pos.m_123343_() + 0.5, 9, 0.30D, 0.08D, 0.30D, 0.025D);
                    level.m_5594_(null, pos, SoundEvents.f_11773_,
                            SoundSource.BLOCKS, 0.55F, 0.80F);
                }
            }
            data.put(pos, station);
            // The tint is resent on every sweep, so clients that load the cauldron later still get
            // its colour.
            syncPotionTint(level, pos, station, true);
            return;
        }
        removeMaturationLight(level, station);

        BlockState state = level.m_8055_(pos);
        String kind = fluidKind(state);
        int physical = physicalLevel(state);
        String lastKind = station.m_128461_(LAST_KIND);
        // Any remembered kind other than the three fluids is treated as empty, which disables
        // reserve and bottomless refills.
        if (!lastKind.equals("water") && !lastKind.equals("snow") && !lastKind.equals("lava")) {
            lastKind = "empty";
        }
        int lastLevel = station.m_128451_(LAST_LEVEL);
        int reserve = station.m_128451_(RESERVE);

        // The reserve refills only toward the remembered level and only with the remembered fluid
        // or from empty. Water or snow rises one level per sweep for one unit: water at 1 with
        // last level 3 and reserve 4 goes to 2 with reserve 3, then 3 with reserve 2. Lava fills
        // fully for up to three units.
        if (reserve > 0 && lastLevel > physical && !lastKind.equals("empty")
                && (kind.equals(lastKind) || kind.equals("empty"))) {
            int restored = lastKind.equals("lava") ? 3 : Math.min(3, physical + 1);
            setPhysical(level, pos, lastKind, restored);
            int spent = lastKind.equals("lava") ? Math.min(3, reserve) : 1;
            station.m_128405_(RESERVE, reserve - spent);
            reserve -= spent;
            kind = lastKind;
            physical = restored;
        }

        int dripkeeper = enchantmentLevel(station, ModEnchantments.RAINKEEPER.get());
        // A missing RAIN_AT reads as 0, so the first sweep checks at once. Afterwards a check runs
        // only every dripTicks.
        if (dripkeeper > 0 && now >= station.m_128454_(RAIN_AT)) {
            // Lava dripstone takes priority and fills an empty or lava cauldron completely.
            // Otherwise rain on the block above adds one level, of snow where the biome's
            // precipitation at this position is snow and of water elsewhere.
            if (physical < 3 && hasLavaDripstone(level, pos)
                    && (kind.equals("empty") || kind.equals("lava"))) {
                setPhysical(level, pos, "lava", 3);
                kind = "lava";
                physical = 3;
                level.m_5594_(null, pos, SoundEvents.f_144129_, SoundSource.BLOCKS, 0.68F, 0.92F);
            } else if (physical < 3 && level.m_46758_(pos.m_7494_())) {
                Biome.Precipitation precipitation = level.m_204166_(pos)
                        .m_203334_().m_264600_(pos);
                String rainKind = precipitation == Biome.Precipitation.SNOW ? "snow" : "water";
                if (kind.equals("empty") || kind.equals(rainKind)) {
                    setPhysical(level, pos, rainKind, physical + 1);
                    kind = rainKind;
                    physical++;
                    level.m_5594_(null, pos, SoundEvents.f_144130_,
                            SoundSource.BLOCKS, 0.60F, 1.15F);
                }
            }
            // The next check is scheduled whether or not anything was added; at rank 3 that is
            // every 500 ticks.
            station.m_128356_(RAIN_AT, now + dripTicks(dripkeeper));
        }

        if (enchantmentLevel(station, ModEnchantments.BOTTOMLESS.get()) > 0) {
            // An empty cauldron refills with the remembered fluid, so scooping it out does not
            // lose the bottomless supply.
            String refillKind = kind.equals("empty") ? lastKind : kind;
            if (physical < 3 && !refillKind.equals("empty")) {
                long readyAt = station.m_128454_(BOTTOMLESS_AT);
                // The first sweep that finds the cauldron below full arms a 600-tick timer. When
                // it expires, lava fills fully and water or snow gain one level, and the timer is
                // re-armed while still not full. Water at 1 needs two rounds. Because sweeps visit
                // a cauldron at most once every 20 ticks, the real delay can exceed 600.
                if (readyAt <= 0L) {
                    station.m_128356_(BOTTOMLESS_STARTED_AT, now);
                    station.m_128356_(BOTTOMLESS_AT, now + 600L);
                } else if (now >= readyAt) {
                    int restored = refillKind.equals("lava") ? 3 : Math.min(3, physical + 1);
                    setPhysical(level, pos, refillKind, restored);
                    kind = refillKind;
                    physical = restored;
                    level.m_5594_(null, pos,
                            refillKind.equals("lava") ? SoundEvents.f_144129_
                                    : refillKind.equals("snow") ? SoundEvents.f_144203_
                                    : SoundEvents.f_144130_, SoundSource.BLOCKS, 0.62F,
                            refillKind.equals("snow") ? 1.20F : 0.95F);
                    if (physical < 3) {
                        station.m_128356_(BOTTOMLESS_STARTED_AT, now);
                        station.m_128356_(BOTTOMLESS_AT, now + 600L);
                    } else {
                        station.m_128473_(BOTTOMLESS_STARTED_AT);
                        station.m_128473_(BOTTOMLESS_AT);
                    }
                }
            } else {
                station.m_128473_(BOTTOMLESS_STARTED_AT);
                station.m_128473_(BOTTOMLESS_AT);
            }
        } else {
            station.m_128473_(BOTTOMLESS_STARTED_AT);
            station.m_128473_(BOTTOMLESS_AT);
        }

        // The kind is only overwritten with a real fluid, so an emptied cauldron keeps remembering
        // what it held.
        if (!kind.equals("empty")) station.m_128359_(LAST_KIND, kind);
        // While reserve remains, the target is kept at 3 so later sweeps keep refilling to full;
        // otherwise the current level becomes the target.
        station.m_128405_(LAST_LEVEL, reserve > 0 && physical < 3 ? 3 : physical);
        data.put(pos, station);
    }

    /**
     * Mutates and returns the given stack. Durations are scaled by 1.15, 1.25 or 1.35 by rank,
     * with any rank above 2 using 1.35. Instant effects keep their duration; a 3600-tick effect at
     * rank 2 becomes 4500, and the result never drops below 1.
     */
    private static ItemStack mature(ItemStack original, int rank, boolean combined, boolean enhanced) {
        enhanced = enhanced || isEnhancedPotion(original);
        List<MobEffectInstance> effects = PotionUtils.m_43547_(original);
        List<MobEffectInstance> improved = new ArrayList<>();
        float factor = rank == 1 ? 1.15F : rank == 2 ? 1.25F : 1.35F;
        for (MobEffectInstance effect : effects) {
            int duration = effect.m_19544_().m_8093_() ? effect.m_19557_()
                    : Math.max(1, Math.round(effect.m_19557_() * factor));
            improved.add(new MobEffectInstance(effect.m_19544_(), duration,
                    effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_()));
        }
        // The stack is rebuilt as an empty base potion plus a custom effect list. The old custom
        // list is removed first, so the improved effects replace the originals instead of being
        // added beside them.
        PotionUtils.m_43549_(original, Potions.f_43598_);
        if (original.m_41782_()) original.m_41783_().m_128473_("CustomPotionEffects");
        PotionUtils.m_43552_(original, improved);
        String name = enhanced ? combined ? "Matured Enhanced Combined Potion" : "Matured Enhanced Potion"
                : combined ? "Matured Combined Potion" : "Matured Potion";
        original.m_41714_(Component.m_237113_(name).m_130940_(ChatFormatting.LIGHT_PURPLE));
        return original;
    }

    /**
     * An empty stack is never enhanced. Otherwise the integer tag flag, or a custom name beginning
     * "Enhanced ", marks it.
     */
    private static boolean isEnhancedPotion(ItemStack potion) {
        return !potion.m_41619_() && ((potion.m_41782_() && potion.m_41783_().m_128451_("EnchantaporeumEnhancedPotion") > 0)
                || (potion.m_41788_() && potion.m_41786_().getString().startsWith("Enhanced ")));
    }

    /**
     * The result takes the lingering form if either input is lingering, otherwise the splash form
     * if either is splash, otherwise the drinkable form. Its effects are merged in first-seen
     * order.
     */
    private static ItemStack combinePotions(ItemStack existing, ItemStack added) {
        ItemStack combined = new ItemStack(existing.m_150930_(Items.f_42739_) || added.m_150930_(Items.f_42739_)
                ? Items.f_42739_
                : existing.m_150930_(Items.f_42736_) || added.m_150930_(Items.f_42736_)
                ? Items.f_42736_ : Items.f_42589_);
        Map<MobEffect, MobEffectInstance> merged = new LinkedHashMap<>();
        mergePotionEffects(merged, existing);
        mergePotionEffects(merged, added);
        PotionUtils.m_43549_(combined, Potions.f_43598_);
        PotionUtils.m_43552_(combined, merged.values());
        combined.m_41714_(Component.m_237113_("Combined Potion").m_130940_(ChatFormatting.DARK_PURPLE));
        return combined;
    }

    /**
     * For an effect already present, duration and amplifier are each taken as the larger value on
     * their own. Speed for 3600 ticks at amplifier 0 merged with Speed for 1800 ticks at amplifier
     * 1 gives Speed for 3600 ticks at amplifier 1. Ambient stays only if both are ambient;
     * particles and icon show if either does.
     */
    private static void mergePotionEffects(Map<MobEffect, MobEffectInstance> merged, ItemStack potion) {
        for (MobEffectInstance incoming : PotionUtils.m_43547_(potion)) {
            MobEffectInstance existing = merged.get(incoming.m_19544_());
            if (existing == null) {
                merged.put(incoming.m_19544_(), new MobEffectInstance(incoming));
                continue;
            }
            merged.put(incoming.m_19544_(), new MobEffectInstance(incoming.m_19544_(),
                    Math.max(existing.m_19557_(), incoming.m_19557_()),
                    Math.max(existing.m_19564_(), incoming.m_19564_()),
                    existing.m_19571_() && incoming.m_19571_(),
                    existing.m_19572_() || incoming.m_19572_(),
                    existing.m_19575_() || incoming.m_19575_()));
        }
    }

    /**
     * Returns the plain template unless maturation is enabled and finished. Otherwise it uses the
     * cached matured template, or computes and stores it in the tag, which the caller must then
     * save with data.put.
     */
    private static ItemStack maturedPotion(CompoundTag station, int maturation) {
        if (maturation <= 0 || !station.m_128471_(POTION_MATURE)) {
            return ItemStack.m_41712_(station.m_128469_(POTION_TEMPLATE));
        }
        if (station.m_128441_(MATURED_POTION_TEMPLATE)) {
            return ItemStack.m_41712_(station.m_128469_(MATURED_POTION_TEMPLATE));
        }
        ItemStack upgraded = mature(ItemStack.m_41712_(station.m_128469_(POTION_TEMPLATE)), maturation,
                station.m_128471_(POTION_COMBINED), station.m_128471_(POTION_ENHANCED));
        station.m_128365_(MATURED_POTION_TEMPLATE, upgraded.m_41739_(new CompoundTag()));
        return upgraded;
    }

    private static void syncPotionTint(ServerLevel level, BlockPos pos, CompoundTag station, boolean visible) {
        // A colour of 0 with the false flag tells clients to drop the tint; a mature mixture is
        // coloured by its matured template.
        if (!visible || station.m_128451_(POTION_DOSES) <= 0 || !station.m_128441_(POTION_TEMPLATE)) {
            ModNetwork.sendCauldronTint(level, pos, 0, false);
            return;
        }
        ItemStack potion = station.m_128471_(POTION_MATURE)
                && station.m_128441_(MATURED_POTION_TEMPLATE)
                ? ItemStack.m_41712_(station.m_128469_(MATURED_POTION_TEMPLATE))
                : ItemStack.m_41712_(station.m_128469_(POTION_TEMPLATE));
        ModNetwork.sendCauldronTint(level, pos, PotionUtils.m_43575_(potion), true);
    }

    /**
     * Accepts drinkable, splash and lingering potions except water bottles, which go to the
     * reserve and bottomless paths instead. It also rejects empty base potions with no custom
     * effects, while combined potions with custom effects are accepted.
     */
    private static boolean isStorablePotion(ItemStack stack) {
        if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_)
                && !stack.m_150930_(Items.f_42739_)) return false;
        return PotionUtils.m_43579_(stack) != Potions.f_43599_
                && (PotionUtils.m_43579_(stack) != Potions.f_43598_
                || !PotionUtils.m_43571_(stack).isEmpty());
    }

    /**
     * The displayed level is the dose count clamped to 1 to 3, so 5 doses still show as level 3.
     */
    private static void showPotionLevel(ServerLevel level, BlockPos pos, int doses) {
        level.m_46597_(pos, Blocks.f_152476_.m_49966_()
                .m_61124_(LayeredCauldronBlock.f_153514_,
                        Math.max(1, Math.min(3, doses))));
    }

    private static void showMaturationComplete(ServerLevel level, BlockPos pos) {
        DustParticleOptions purple = new DustParticleOptions(
                new Vector3f(0.62F, 0.16F, 0.92F), 0.72F);
        DustParticleOptions gold = new DustParticleOptions(
                new Vector3f(1.00F, 0.72F, 0.16F), 0.62F);
        // Alternating points around a 24-step ring switch between purple and gold, between a wider
        // and a narrower radius, and between two heights.
        for (int i = 0; i < 24; i++) {
            double angle = i * Math.PI * 2.0D / 24.0D;
            double radius = i % 2 == 0 ? 0.39D : 0.25D;
            double y = pos.m_123342_() + 1.05D + (i % 2) * 0.14D;
            level.m_8767_(i % 2 == 0 ? purple : gold,
                    pos.m_123341_() + 0.5D + Math.cos(angle) * radius,
                    y,
                    pos.m_123343_() + 0.5D + Math.sin(angle) * radius,
                    1,
                    0.004D, 0.018D, 0.004D, 0.008D);
        }
        level.m_8767_(ParticleTypes.f_123771_, pos.m_123341_() + 0.5D,
                pos.m_123342_() + 1.13D, pos.m_123343_() + 0.5D,
                14, 0.28D, 0.08D, 0.28D, 0.045D);
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5D,
                pos.m_123342_() + 1.29D, pos.m_123343_() + 0.5D,
                10, 0.34D, 0.12D, 0.34D, 0.12D);
    }

    private static void placeMaturationLight(ServerLevel level, BlockPos cauldronPos,
                                             CompoundTag station) {
        // A recorded light that is still present is kept. If the recorded block is no longer a
        // light, the position is forgotten and placement is tried again.
        if (station.m_128441_(MATURATION_LIGHT_POS)) {
            BlockPos existing = BlockPos.m_122022_(station.m_128454_(MATURATION_LIGHT_POS));
            if (level.m_8055_(existing).m_60713_(Blocks.f_152480_)) return;
            station.m_128473_(MATURATION_LIGHT_POS);
        }
        BlockPos lightPos = cauldronPos.m_7494_();
        // The light goes only into air directly above the cauldron, at light level 12, and its
        // packed position is stored so it can be removed later.
        if (!level.m_8055_(lightPos).m_60795_()) return;
        level.m_46597_(lightPos, Blocks.f_152480_.m_49966_()
                .m_61124_(LightBlock.f_153657_, 12));
        station.m_128356_(MATURATION_LIGHT_POS, lightPos.m_121878_());
    }

    public static void removeMaturationLight(ServerLevel level, CompoundTag station) {
        if (!station.m_128441_(MATURATION_LIGHT_POS)) return;
        BlockPos lightPos = BlockPos.m_122022_(station.m_128454_(MATURATION_LIGHT_POS));
        // Only a light block is removed, so anything placed there since is left alone; the stored
        // position is always forgotten.
        if (level.m_8055_(lightPos).m_60713_(Blocks.f_152480_)) level.m_7471_(lightPos, false);
        station.m_128473_(MATURATION_LIGHT_POS);
    }

    private static void exchange(ServerPlayer player, ItemStack held, ItemStack result) {
        // Creative players keep the held item but still receive the result, which is dropped if
        // the inventory is full; an empty result gives nothing.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        if (!result.m_41619_() && !player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
    }

    private static void cancel(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        // Reporting SUCCESS along with the cancellation lets the interaction count as handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static int enchantmentLevel(CompoundTag station, Enchantment enchantment) {
        // An enchantment disabled in Config reads as level 0 here, which switches off every
        // feature gated through this method.
        return Config.isEnabled(enchantment)
                ? WorkstationEnchantmentsData.decode(station).getOrDefault(enchantment, 0) : 0;
    }

    /**
     * At 20 ticks per second, maturation and culturing take 5, 4 or 3 minutes by rank, and
     * dripping repeats every 60, 40 or 25 seconds; any rank above 2 uses the fastest value.
     */
    private static long maturationTicks(int level) { return level == 1 ? 6000L : level == 2 ? 4800L : 3600L; }
    private static long cultureTicks(int level) { return level == 1 ? 6000L : level == 2 ? 4800L : 3600L; }
    private static long dripTicks(int level) { return level == 1 ? 1200L : level == 2 ? 800L : 500L; }

    /**
     * Any block that is not a water, powder snow or lava cauldron, including a plain cauldron,
     * reads as "empty".
     */
    private static String fluidKind(BlockState state) {
        if (state.m_60713_(Blocks.f_152476_)) return "water";
        if (state.m_60713_(Blocks.f_152478_)) return "snow";
        if (state.m_60713_(Blocks.f_152477_)) return "lava";
        return "empty";
    }

    /**
     * Any block with the layered cauldron level property reports that level; a lava cauldron
     * counts as 3 and anything else as 0.
     */
    private static int physicalLevel(BlockState state) {
        if (state.m_61138_(LayeredCauldronBlock.f_153514_)) {
            return state.m_61143_(LayeredCauldronBlock.f_153514_);
        }
        return state.m_60713_(Blocks.f_152477_) ? 3 : 0;
    }

    private static void setPhysical(ServerLevel level, BlockPos pos, String kind, int amount) {
        // An amount of 0 or less empties the cauldron, lava is always placed full, and water or
        // snow are clamped to levels 1 to 3.
        if (amount <= 0) level.m_46597_(pos, Blocks.f_50256_.m_49966_());
        else if (kind.equals("lava")) level.m_46597_(pos, Blocks.f_152477_.m_49966_());
        else {
            BlockState state = (kind.equals("snow") ? Blocks.f_152478_
                    : Blocks.f_152476_).m_49966_()
                    .m_61124_(LayeredCauldronBlock.f_153514_,
                            Math.max(1, Math.min(3, amount)));
            level.m_46597_(pos, state);
        }
    }

    // Lava counts only when it sits above a pointed dripstone within 16 blocks.
    private static boolean hasLavaDripstone(ServerLevel level, BlockPos pos) {
        // The scan runs from 1 to 16 blocks up. A lava source counts only once pointed dripstone
        // has been seen below it in the same column, so lava lower than the first dripstone is
        // ignored.
        boolean dripstone = false;
        for (int y = 1; y <= 16; y++) {
            BlockState state = level.m_8055_(pos.m_6630_(y));
            if (state.m_60713_(Blocks.f_152588_)) dripstone = true;
            if (dripstone && state.m_60819_().m_76170_()
                    && state.m_60819_().m_76152_() == Fluids.f_76195_) return true;
        }
        return false;
    }
}
