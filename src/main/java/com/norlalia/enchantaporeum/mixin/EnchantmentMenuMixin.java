/*
 * Hooks the vanilla enchanting table menu so its offers, button presses and shift-clicks follow
 * extra rules tied to levels stored for the table's position in WorkstationEnchantmentsData. When
 * the input slot holds golden apples, the slot-change hook rewrites the row costs and hints, the
 * list hook reduces the roll to a lone Gilded Apotheosis, and the button hook converts the stack.
 * For other items, the list hook reworks the vanilla roll in a fixed order: armor extras, spawner
 * or arcane replacement, rank capping, an optional incompatible pair, then a Runic Echo bonus.
 * Every random choice draws from the menu's shared random source.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.DiamondArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.GoldArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.NetheriteArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.PumpkinEnchantment;
import com.norlalia.enchantaporeum.enchantment.TurtleHelmetEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.event.LecternEnchantmentEvents;
import com.norlalia.enchantaporeum.event.WorkstationEnchantmentsData;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;
import com.norlalia.enchantaporeum.registry.TurtleHelmetEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.EnchantmentTableBlock;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Enchanting table hooks for Gilded Apotheosis, Runic Echo, Arcane Reach and Scholar's Chime.
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin {
    /** Access to the table's level and position. */
    @Shadow @Final private ContainerLevelAccess f_39450_;
    /** Random source for the table's rolls. */
    @Shadow @Final private RandomSource f_39451_;
    /** Item and lapis slots. */
    @Shadow @Final private Container f_39449_;
    /** Enchantment seed synchronized to the client. */
    @Shadow @Final private DataSlot f_39452_;
    /** Level costs, enchantment hints and level hints for each row. */
    @Shadow @Final public int[] f_39446_;
    /**
     * Per-row enchantment hint; this class writes either the registry id of the offered
     * enchantment or -1 for an empty hint.
     */
    @Shadow @Final public int[] f_39447_;
    /**
     * Per-row level hint; this class writes 1 next to a shown Gilded Apotheosis hint and -1
     * elsewhere.
     */
    @Shadow @Final public int[] f_39448_;

    /**
     * The target's own container-change handler, bound here so the apple conversion can re-run it
     * on the item container once the new stack is in place.
     */
    @Shadow public abstract void m_6199_(Container container);

    /** For golden apples, shows only a Gilded Apotheosis offer in the third row when the table is awakened and has enough power. */
    @Inject(method = "slotsChanged", at = @At("TAIL"))
    private void enchantaporeum$revealGildedRitual(Container container, CallbackInfo callback) {
        // Only the menu's own item container counts, and only when slot 0 holds golden apples; any
        // other change keeps the values the vanilla code just computed.
        if (container != f_39449_ || !container.m_8020_(0).m_150930_(Items.f_42436_)) return;
        f_39450_.m_39292_((level, pos) -> {
            if (!(level instanceof ServerLevel serverLevel)) return;
            // The table is awakened when the level stored for Gilded Apotheosis at this exact
            // table position is above zero.
            boolean awakened = WorkstationEnchantmentsData.get(serverLevel).level(pos, ModEnchantments.GILDED_APOTHEOSIS.get()) > 0;
            int power = 0;
            // Power is summed over the table's neighbor offsets, counting only those the block's
            // own check accepts. Each bonus is rounded on its own before adding, so fifteen
            // positions worth 1.0 each give 15, which just meets the threshold below.
            for (BlockPos offset : EnchantmentTableBlock.f_207902_) {
                if (EnchantmentTableBlock.m_207909_(level, pos, offset)) power += Math.round(level.m_8055_(pos.m_121955_(offset)).getEnchantPowerBonus(level, pos.m_121955_(offset)));
            }
            // Rows 0 and 1 are always disabled. Row 2 costs 30 only when awakened with power of at
            // least 15; otherwise all three costs are 0 and no row can be chosen.
            f_39446_[0] = 0; f_39446_[1] = 0; f_39446_[2] = awakened && power >= 15 ? 30 : 0;
            // Clearing the first two rows' hints hides whatever vanilla showed there for the
            // apples.
            f_39447_[0] = f_39447_[1] = -1; f_39448_[0] = f_39448_[1] = -1;
            if (f_39446_[2] > 0) {
                // The hint is the numeric id the enchantment registry assigns to Gilded
                // Apotheosis, which lets the client show that enchantment as the third row's
                // offer.
                f_39447_[2] = serverLevel.m_9598_().m_175515_(Registries.f_256762_).m_7447_(ModEnchantments.GILDED_APOTHEOSIS.get());
                f_39448_[2] = 1;
            } else {
                f_39447_[2] = -1; f_39448_[2] = -1;
            }
            ((EnchantmentMenu) (Object) this).m_38946_();
        });
    }

    /** Adjusts the rolled enchantments with armor, Arcane Reach, Scholar's Chime and Runic Echo candidates. */
    @Inject(method = "getEnchantmentList", at = @At("RETURN"))
    private void enchantaporeum$arcaneReachAndRunicEcho(
            ItemStack stack, int row, int enchantingLevel,
            CallbackInfoReturnable<List<EnchantmentInstance>> callback
    ) {
        List<EnchantmentInstance> selected = callback.getReturnValue();
        // With no list there is nothing to adjust, so the vanilla result passes through untouched.
        if (selected == null) return;
        if (stack.m_150930_(Items.f_42436_)) {
            // Golden apples never keep vanilla's roll: every row starts empty here.
            selected.clear();
            // Short-circuiting means the table lookup only runs for the third row at level 30 or
            // more; without a server level the lookup falls back to false.
            boolean awakened = row == 2 && enchantingLevel >= 30 && f_39450_.m_39299_((level, pos) ->
                    level instanceof ServerLevel serverLevel
                            && WorkstationEnchantmentsData.get(serverLevel).level(pos, ModEnchantments.GILDED_APOTHEOSIS.get()) > 0, false);
            // Only an awakened third row gets Gilded Apotheosis at level 1; the early return skips
            // all armor, arcane and echo handling for apples.
            if (awakened) selected.add(new EnchantmentInstance(ModEnchantments.GILDED_APOTHEOSIS.get(), 1));
            return;
        }
        // Each armor helper returns at once unless the stack is its own kind, and each sees what
        // earlier helpers added, both for the 55% extra-roll check and for compatibility.
        addLeatherArmorCandidate(selected, stack, enchantingLevel);
        addChainmailArmorCandidate(selected, stack, enchantingLevel);
        addIronArmorCandidate(selected, stack, enchantingLevel);
        addGoldArmorCandidate(selected, stack, enchantingLevel);
        addDiamondArmorCandidate(selected, stack, enchantingLevel);
        addNetheriteArmorCandidate(selected, stack, enchantingLevel);
        addTurtleHelmetCandidate(selected, stack, enchantingLevel);
        addPumpkinCandidate(selected, stack, enchantingLevel);

        // Both levels read 0 when the access has no server level, which turns off every reach- and
        // chime-based branch below.
        int reachLevel = f_39450_.m_39299_((level, pos) -> level instanceof ServerLevel serverLevel
                ? WorkstationEnchantmentsData.get(serverLevel).level(pos, ModEnchantments.ARCANE_REACH.get()) : 0, 0);
        int chimeLevel = f_39450_.m_39299_((level, pos) -> level instanceof ServerLevel serverLevel
                ? com.norlalia.enchantaporeum.event.LecternEnchantmentEvents.scholarsChimeLevel(serverLevel, pos) : 0, 0);
        // At full reach, a spawner is offered exactly one spawner enchantment.
        boolean spawner = com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment.familyOf(stack)
                == com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment.Family.SPAWNER;
        // At reach 5 a spawner's whole roll is replaced. The return skips rank capping, the
        // dissonant pair and Runic Echo, even when no cage candidate passed its checks and
        // vanilla's roll is kept.
        if (spawner && reachLevel >= 5) {
            List<EnchantmentInstance> cages = new ArrayList<>();
            addArcaneCandidate(cages, ModEnchantments.RESTLESS_CAGE.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.BROOD.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.FARWATCH.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.NARROWCAST.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.PROSPERITY.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.CONDENSED.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.UNSHADED.get(), 1, stack);
            addArcaneCandidate(cages, ModEnchantments.SPAWNWRIGHT.get(), 1, stack);
            if (!cages.isEmpty()) {
                selected.clear();
                // The random draw is shifted by the row and wrapped with floorMod, which stays
                // non-negative for negative draws. For example, a draw of -7 in row 2 with eight
                // candidates gives floorMod(-5, 8) = 3, the fourth candidate.
                selected.add(cages.get(Math.floorMod(f_39451_.m_188502_() + row, cages.size())));
            }
            return;
        }
        // In the third row, occasionally replace the offer with a single
        // arcane enchantment. Higher reach and Scholar's Chime raise the chance.
        if (row == 2 && reachLevel >= 3) {
            // Base chance is 0.05 at reach 3, 0.07 at reach 4 and 0.11 at reach 5, plus 0.02 per
            // Scholar's Chime level; reach 5 with chime 3 gives 0.17.
            float arcaneChance = (reachLevel >= 5 ? 0.11F : reachLevel >= 4 ? 0.07F : 0.05F) + chimeLevel * 0.02F;
            if (f_39451_.m_188501_() < arcaneChance) {
                List<EnchantmentInstance> arcane = new ArrayList<>();
                // These candidates are all offered at rank 3, but rank capping further down lowers
                // workstation enchantments of the capped families to 2 below reach 5.
                addArcaneCandidate(arcane, ModEnchantments.BREAK_PROTECTION.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.BIG_STICK.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.STICKY.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SLAPSTICK.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.CHOPSTICKS.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.WALKING_STICK.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.VAULT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SHEPHERD.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.POINTY.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SPLINTERLASH.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.STICKUP.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.FRICTION_FIRE.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SPLINT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.POKE.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SURVEYOR.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.STATISTICS.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.WAYFINDER.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.POINTER.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.EXTRA_SCOOP.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.WIDE_MOUTH.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.MILKING_IT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.BAILOUT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.LIVEWELL.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.CLEAN_CUT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.TOPIARY.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.MOULT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.BEARING.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.TRAIL.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.WAYWARD.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.ALARM.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.MOONPHASE.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.REVERBERATION.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.WARCRY.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.GENTLE_HAND.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.RESTORATION.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.BRUSH_OFF.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.FIREBOLT.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.KINDLING.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.FIRESTARTER.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.MAGNIFICATION.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.RANGEFINDER.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.APPRAISAL.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.SPOTTER.get(), 3, stack);
                addArcaneCandidate(arcane, ModEnchantments.ZOOMIES.get(), 3, stack);
                // Fishing treasure ranks follow reach: 1 at reach 3, 2 at reach 4, 3 at reach 5.
                int fishingArcaneRank = reachLevel >= 5 ? 3 : reachLevel >= 4 ? 2 : 1;
                addArcaneTreasureCandidate(arcane, ModEnchantments.HOOKSHOT.get(), fishingArcaneRank, stack);
                addArcaneTreasureCandidate(arcane, ModEnchantments.SOMETHINGS_BITING.get(), fishingArcaneRank, stack);
                addArcaneTreasureCandidate(arcane, ModEnchantments.A_BIGGER_FISH.get(), fishingArcaneRank, stack);
                addArcaneTreasureCandidate(arcane, ModEnchantments.DEADLIEST_CATCH.get(), fishingArcaneRank, stack);
                addArcaneTreasureCandidate(arcane, ModEnchantments.WRONG_BAIT.get(), 1, stack);
                // At reach 4 more enchantments join the pool; Spellbreaker and Phaser rise from
                // rank 2 to 3 at reach 5, Phantasmal Retinue and Magic Stick from 1 to 2.
                if (reachLevel >= 4) {
                    addArcaneCandidate(arcane, ModEnchantments.GIANT_DOOR.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.POLYMORPH.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.LAST_BRACE.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.SPELLBREAKER.get(), reachLevel >= 5 ? 3 : 2, stack);
                    addArcaneCandidate(arcane, ModEnchantments.PHASER.get(), reachLevel >= 5 ? 3 : 2, stack);
                    addArcaneCandidate(arcane, ModEnchantments.EVOKERS_WILL.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.VEX_SPRAY.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.MEAN.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.PHANTASMAL_RETINUE.get(), reachLevel >= 5 ? 2 : 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.MAGIC_STICK.get(), reachLevel >= 5 ? 2 : 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.PRESSURE_VESSEL.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.TIME_FLIES.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.STARSTRUCK.get(), 1, stack);
                }
                // Reach 5 adds the spawner set as well, so a non-spawner book can draw a spawner
                // enchantment here.
                if (reachLevel >= 5) {
                    addArcaneTreasureCandidate(arcane, ModEnchantments.STICK_OF_LIES.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.WHITEOUT.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.RESTLESS_CAGE.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.BROOD.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.FARWATCH.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.NARROWCAST.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.PROSPERITY.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.CONDENSED.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.UNSHADED.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.SPAWNWRIGHT.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.TURKEY_BASTER.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.BOTTOMLESS.get(), 1, stack);
                    addArcaneCandidate(arcane, ModEnchantments.FORBIDDEN_INDEX.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.PHANTOM_GALLOP.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.WARPATH.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.WAYGATE.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.PALE_RIDER.get(), 1, stack);
                    addArcaneTreasureCandidate(arcane, ModEnchantments.ELEVENTH_HOUR.get(), 1, stack);
                }
                if (!arcane.isEmpty()) {
                    // The pick is uniform over every candidate, ignoring rarity, and it replaces
                    // the whole vanilla offer with one entry. If nothing passed its checks,
                    // vanilla's roll stays.
                    EnchantmentInstance chosen = arcane.get(f_39451_.m_188503_(arcane.size()));
                    selected.clear();
                    selected.add(chosen);
                }
            }
        }
        // Capping runs on whatever this row now holds, vanilla or arcane, before the pair and echo
        // steps add entries.
        capRecentWorkstationRanks(selected, reachLevel);
        // Rarely, a full-reach table with a strong Scholar's Chime offers an
        // incompatible pair together in the third row.
        if (row == 2 && reachLevel >= 5 && chimeLevel >= 3
                && f_39451_.m_188501_() < 0.075F) bindDissonantPair(selected, stack);

        // An empty offer gets no echo, so an unusable row stays unusable.
        if (selected.isEmpty()) return;
        int echoLevel = f_39450_.m_39299_((level, pos) -> level instanceof ServerLevel serverLevel
                ? WorkstationEnchantmentsData.get(serverLevel).level(pos, ModEnchantments.RUNIC_ECHO.get()) : 0, 0);
        // Echo chance is 0.12 per Runic Echo level: level 3 gives 0.36, and from level 9 the
        // chance passes 1 so an echo always follows.
        if (echoLevel <= 0 || f_39451_.m_188501_() >= echoLevel * 0.12F) return;
        // Vanilla's non-treasure options for this level are copied into a mutable list, because
        // the next step removes entries from it.
        List<EnchantmentInstance> available = new ArrayList<>(EnchantmentHelper.m_44817_(enchantingLevel, stack, false));
        // Options clashing with anything already offered are removed, so the echo never adds an
        // incompatible or repeated enchantment. Being added after capping, the echoed entry keeps
        // its own rank.
        for (EnchantmentInstance existing : selected) EnchantmentHelper.m_44862_(available, existing);
        // One option is added by enchantment weight; when none are left, nothing is added.
        WeightedRandom.m_216822_(f_39451_, available).ifPresent(selected::add);
    }

    /** Turns golden apples into enchanted golden apples, costing levels and lapis scaled by the stack size. */
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$performGildedApotheosis(
            Player player, int button, CallbackInfoReturnable<Boolean> callback
    ) {
        ItemStack apples = f_39449_.m_8020_(0);
        // Any other item goes through vanilla's button handling.
        if (!apples.m_150930_(Items.f_42436_)) return;
        // The client only predicts success for the third row at cost 30 or more and changes
        // nothing; the server performs the conversion.
        if (player.m_9236_().f_46443_) { callback.setReturnValue(button == 2 && f_39446_[2] >= 30); return; }
        boolean awakened = f_39450_.m_39299_((level, pos) -> level instanceof ServerLevel serverLevel
                && WorkstationEnchantmentsData.get(serverLevel).level(pos, ModEnchantments.GILDED_APOTHEOSIS.get()) > 0, false);
        // The server repeats the awakening and cost checks itself and refuses otherwise, still
        // cancelling vanilla so apples are never enchanted the normal way.
        if (!awakened || button != 2 || f_39446_[2] < 30) { callback.setReturnValue(false); return; }
        int count = apples.m_41613_();
        // Levels cost twice the stack size with a floor of 8: 1 to 4 apples cost 8, 64 cost 128.
        int experienceCost = Math.max(8, count * 2);
        // Lapis costs 3 plus one per further block of eight apples: 1 to 8 apples need 3, 9 need
        // 4, 64 need 10.
        int lapisCost = 3 + ((count - 1) / 8);
        ItemStack lapis = f_39449_.m_8020_(1);
        // Creative players skip both checks; the message goes to the overlay, and the press fails
        // without taking anything.
        if (!player.m_150110_().f_35937_
                && (player.f_36078_ < experienceCost || lapis.m_41613_() < lapisCost)) {
            player.m_5661_(Component.m_237113_("Gilded Apotheosis requires " + experienceCost + " levels and " + lapisCost + " lapis."), true);
            callback.setReturnValue(false); return;
        }
        // The new stack keeps the count and a copy of any tag data from the apples before it
        // replaces them in the input slot.
        ItemStack awakenedApples = new ItemStack(Items.f_42437_, count);
        if (apples.m_41782_()) awakenedApples.m_41751_(apples.m_41783_().m_6426_());
        f_39449_.m_6836_(0, awakenedApples);
        // Levels are charged through the player's enchant-performed hook, which also changes the
        // player's enchantment seed read further down.
        player.m_7408_(awakenedApples, experienceCost);
        // Lapis is only removed outside creative, matching the check above.
        if (!player.m_150110_().f_35937_) lapis.m_41774_(lapisCost);
        player.m_36220_(Stats.f_12964_);
        if (player instanceof ServerPlayer serverPlayer) {
            net.minecraft.advancements.CriteriaTriggers.f_10575_.m_27668_(serverPlayer, awakenedApples, experienceCost);
        }
        // Publishing the player's new seed means the next roll on this table differs from the one
        // just used.
        f_39452_.m_6422_(player.m_36322_());
        // Re-running the change handler refreshes the rows for the new item; the apple hook above
        // then returns early, since the slot no longer holds golden apples.
        m_6199_(f_39449_);
        // The sound plays wherever the table is; particles are spawned only through a server
        // level.
        f_39450_.m_39292_((level, pos) -> {
            level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.35F, 0.62F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123799_, pos.m_123341_() + .5, pos.m_123342_() + 1.1,
                        pos.m_123343_() + .5, 30, .55, .25, .55, .025);
                serverLevel.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + .5, pos.m_123342_() + 1.05,
                        pos.m_123343_() + .5, 24, .45, .35, .45, .04);
            }
        });
        // Success also cancels vanilla, so no enchantment is applied to the new stack.
        callback.setReturnValue(true);
    }

    // Shift-clicking golden apples from the inventory moves as many as fit
    // into the table's item slot, stacking with apples already there.
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$moveGildedAppleStack(
            Player player, int clickedSlot,
            CallbackInfoReturnable<ItemStack> callback
    ) {
        // Slots 0 and 1 are the table's own slots, so clicks there keep vanilla behavior.
        if (clickedSlot < 2) return;
        EnchantmentMenu menu = (EnchantmentMenu) (Object) this;
        Slot source = menu.m_38853_(clickedSlot);
        // Only a clicked slot holding golden apples is handled here; all other items fall through
        // to vanilla.
        if (source == null || !source.m_6657_() || !source.m_7993_().m_150930_(Items.f_42436_)) return;
        Slot input = menu.m_38853_(0);
        ItemStack moving = source.m_7993_();
        ItemStack existing = input.m_7993_();
        // A different item already in the input blocks the move; returning an empty stack cancels
        // vanilla without moving anything.
        if (!existing.m_41619_() && !ItemStack.m_150942_(existing, moving)) {
            callback.setReturnValue(ItemStack.f_41583_); return;
        }
        // Room is the apples' max stack size minus what the input already holds: with 40 there and
        // a max of 64, room is 24, so moving 30 transfers 24 and leaves 6.
        int room = moving.m_41741_() - existing.m_41613_();
        if (room <= 0) { callback.setReturnValue(ItemStack.f_41583_); return; }
        // The copy keeps the pre-move stack, since the moving stack is shrunk in place below.
        ItemStack original = moving.m_41777_();
        int transferred = Math.min(room, moving.m_41613_());
        // An empty input receives a split-off part of the moving stack; otherwise counts are
        // shifted between the two stacks and the input is marked changed.
        if (existing.m_41619_()) input.m_269060_(moving.m_41620_(transferred));
        else { moving.m_41774_(transferred); existing.m_41769_(transferred); input.m_6654_(); }
        // An emptied source slot is cleared explicitly so it never keeps a zero-count stack.
        if (moving.m_41619_()) source.m_269060_(ItemStack.f_41583_); else source.m_6654_();
        source.m_142406_(player, moving);
        // Returning the pre-move copy rather than empty reports that apples moved.
        callback.setReturnValue(original);
    }

    /**
     * Leather armor offers one extra table enchantment, searching every level up to the
     * enchantment's full maximum, unlike the other armor helpers, which cap the level.
     */
    private void addLeatherArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!LeatherArmorEnchantment.isLeatherArmor(stack)) return;
        // When something was already rolled, an extra armor enchantment is
        // added only 55% of the time.
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;

        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : LeatherArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int level = 0;
            // Pick the highest level whose cost range contains the enchanting level.
            for (int candidate = enchantment.m_6586_();
                    candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate)
                        && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            // An empty offer matches trivially; otherwise the candidate must be compatible with
            // every enchantment already offered.
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;

            // Rarity becomes a copy count, so one COMMON and one RARE candidate fill ten entries
            // and the COMMON one is picked 8 times in 10.
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8;
                case UNCOMMON -> 4;
                case RARE -> 2;
                case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        // Nothing is added when no enchantment is enabled, applicable, in range and compatible.
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Chainmail armor follows the leather flow, except the level search starts at a cap instead of
     * the full maximum.
     */
    private void addChainmailArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!ChainmailArmorEnchantment.isChainmailArmor(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : ChainmailArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            // Chainmail enchantments cap at their own table maximum; anything else in the list
            // caps at 3 or its maximum, whichever is lower.
            int cap = enchantment instanceof ChainmailArmorEnchantment chain
                    ? chain.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Iron armor uses the same capped search, weighted copies and 55% extra-roll rule as
     * chainmail.
     */
    private void addIronArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!IronArmorEnchantment.isIronArmor(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : IronArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            // The cap comes from the enchantment's table maximum only when it is an iron armor
            // enchantment; for any other it is at most 3.
            int cap = enchantment instanceof IronArmorEnchantment iron
                    ? iron.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Gold armor follows the same capped, rarity-weighted single pick.
     */
    private void addGoldArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!GoldArmorEnchantment.isGoldArmor(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : GoldArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int cap = enchantment instanceof GoldArmorEnchantment gold
                    ? gold.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Diamond armor follows the same capped, rarity-weighted single pick.
     */
    private void addDiamondArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!DiamondArmorEnchantment.isDiamondArmor(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : DiamondArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int cap = enchantment instanceof DiamondArmorEnchantment diamond
                    ? diamond.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Netherite armor follows the same capped, rarity-weighted single pick.
     */
    private void addNetheriteArmorCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!NetheriteArmorEnchantment.isNetheriteArmor(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : NetheriteArmorEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int cap = enchantment instanceof NetheriteArmorEnchantment netherite
                    ? netherite.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Turtle helmets follow the same capped, rarity-weighted single pick.
     */
    private void addTurtleHelmetCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!TurtleHelmetEnchantment.isTurtleHelmet(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : TurtleHelmetEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int cap = enchantment instanceof TurtleHelmetEnchantment turtle
                    ? turtle.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Pumpkins follow the same capped, rarity-weighted single pick; being last, this helper sees
     * every earlier armor helper's addition.
     */
    private void addPumpkinCandidate(List<EnchantmentInstance> selected, ItemStack stack, int enchantingLevel) {
        if (!PumpkinEnchantment.isPumpkin(stack)) return;
        if (!selected.isEmpty() && f_39451_.m_188501_() >= 0.55F) return;
        List<EnchantmentInstance> weighted = new ArrayList<>();
        for (Enchantment enchantment : PumpkinEnchantments.tableEnchantments()) {
            if (!Config.isEnabled(enchantment) || !enchantment.canApplyAtEnchantingTable(stack)) continue;
            int cap = enchantment instanceof PumpkinEnchantment pumpkin
                    ? pumpkin.tableMaxLevel() : Math.min(3, enchantment.m_6586_());
            int level = 0;
            for (int candidate = cap; candidate >= 1; candidate--) {
                if (enchantingLevel >= enchantment.m_6183_(candidate) && enchantingLevel <= enchantment.m_6175_(candidate)) {
                    level = candidate; break;
                }
            }
            if (level <= 0) continue;
            boolean compatible = selected.stream().allMatch(existing -> enchantment.m_44695_(existing.f_44947_));
            if (!compatible) continue;
            int weight = switch (enchantment.m_44699_()) {
                case COMMON -> 8; case UNCOMMON -> 4; case RARE -> 2; case VERY_RARE -> 1;
            };
            for (int copy = 0; copy < weight; copy++) weighted.add(new EnchantmentInstance(enchantment, level));
        }
        if (!weighted.isEmpty()) selected.add(weighted.get(f_39451_.m_188503_(weighted.size())));
    }

    /**
     * Adds the enchantment at exactly the given level when it is enabled and either the stack is a
     * book or the enchantment can be put on the item at a table; the level is not checked against
     * the enchantment's maximum.
     */
    private static void addArcaneCandidate(
            List<EnchantmentInstance> candidates, Enchantment enchantment, int level, ItemStack stack
    ) {
        if (Config.isEnabled(enchantment)
                && (stack.m_150930_(Items.f_42517_) || enchantment.canApplyAtEnchantingTable(stack)))
            candidates.add(new EnchantmentInstance(enchantment, level));
    }

    /**
     * Adds the enchantment at exactly the given level when it is enabled and the stack is a book
     * or can carry it at all, which also admits enchantments not offered at a table.
     */
    private static void addArcaneTreasureCandidate(
            List<EnchantmentInstance> candidates, Enchantment enchantment, int level, ItemStack stack
    ) {
        // Treasure candidates only need to be applicable to the item, not
        // offered at a table; books always qualify.
        if (Config.isEnabled(enchantment)
                && (stack.m_150930_(Items.f_42517_) || enchantment.m_6081_(stack)))
            candidates.add(new EnchantmentInstance(enchantment, level));
    }

    /**
     * Reach 5 caps ranks at 3, reach 3 or 4 at 2, and lower reach at 1. Only workstation
     * enchantments of the arcane-progression families with a maximum above 1 are touched, each
     * getting the lowest of its rank, the cap and its maximum; a rank-3 Campfire entry at reach 4
     * becomes 2.
     */
    private static void capRecentWorkstationRanks(List<EnchantmentInstance> selected, int reachLevel) {
        int cap = reachLevel >= 5 ? 3 : reachLevel >= 3 ? 2 : 1;
        for (int i = 0; i < selected.size(); i++) {
            EnchantmentInstance instance = selected.get(i);
            if (!(instance.f_44947_ instanceof WorkstationEnchantment workstation)
                    || !usesArcaneProgression(workstation.family())
                    || instance.f_44947_.m_6586_() <= 1) continue;
            int level = Math.min(instance.f_44948_, Math.min(cap, instance.f_44947_.m_6586_()));
            // A new instance replaces the entry only when the rank actually drops.
            if (level != instance.f_44948_) selected.set(i, new EnchantmentInstance(instance.f_44947_, level));
        }
    }

    /**
     * Replaces the whole offer with one of five fixed pairs at level 1 each; a pair only counts
     * when the item accepts both enchantments at a table, and when none do the offer stays
     * unchanged.
     */
    private void bindDissonantPair(List<EnchantmentInstance> selected, ItemStack stack) {
        // Books never receive a pair; equipment must accept both enchantments.
        if (stack.m_150930_(Items.f_42517_)) return;
        Enchantment[][] pairs = new Enchantment[][]{
                {ModEnchantments.FROSTBITE.get(), ModEnchantments.VIPER.get()},
                {ModEnchantments.FROSTBITE.get(), ModEnchantments.WITHERING.get()},
                {ModEnchantments.VIPER.get(), ModEnchantments.WITHERING.get()},
                {ModEnchantments.BUBBLY.get(), ModEnchantments.PUFFER_SPINE.get()},
                {ModEnchantments.BACKSPLITTER.get(), ModEnchantments.OVERHEAD.get()}
        };
        List<Enchantment[]> viable = new ArrayList<>();
        for (Enchantment[] pair : pairs)
            if (pair[0].canApplyAtEnchantingTable(stack) && pair[1].canApplyAtEnchantingTable(stack)) viable.add(pair);
        if (viable.isEmpty()) return;
        // Each pair that fits is equally likely.
        Enchantment[] chosen = viable.get(f_39451_.m_188503_(viable.size()));
        selected.clear();
        selected.add(new EnchantmentInstance(chosen[0], 1));
        selected.add(new EnchantmentInstance(chosen[1], 1));
    }

    /**
     * Lists the five workstation families whose enchantments are subject to rank capping by reach.
     */
    private static boolean usesArcaneProgression(WorkstationEnchantment.Family family) {
        return family == WorkstationEnchantment.Family.CAMPFIRE
                || family == WorkstationEnchantment.Family.HOPPER
                || family == WorkstationEnchantment.Family.JUKEBOX
                || family == WorkstationEnchantment.Family.COMPOSTER
                || family == WorkstationEnchantment.Family.LECTERN;
    }
}
