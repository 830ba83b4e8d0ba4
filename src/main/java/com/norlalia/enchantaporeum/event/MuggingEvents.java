/*
 * Lets a player mug a villager, either by holding a fully drawn bow or a crossbow (that
 * CrossbowItem.m_40932_ accepts) carrying the mugging enchantment on it for 12 straight ticks, or
 * through mugWithStick. A mugging cuts the villager's trade prices for a minute, may drop a
 * surrendered item, and turns nearby iron golems on the player. The player tick handler counts aim
 * ticks in AIMING, mugVillager records state both in MUGGED and in the villager's persistent data,
 * and the server tick handler re-applies discounts, keeps golems targeted and restores each entry
 * when it expires. Logout, leave and unload handlers release or restore their entries, and the
 * join handler undoes a mugging found only in persistent data.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MuggingEvents {
    /**
     * Persistent-data keys written together by mugVillager, removed by clearPersistent and read
     * back by recoverInterruptedMugging; LAST_SURRENDER_TAG is not cleared by clearPersistent, so
     * the surrender cooldown outlives the mugging itself.
     */
    private static final String ACTIVE_TAG = "enchantaporeum:mugging_active";
    private static final String BASELINES_TAG = "enchantaporeum:mugging_baselines";
    private static final String APPLIED_NAME_TAG = "enchantaporeum:mugging_applied_name";
    private static final String ORIGINAL_NAME_VISIBLE_TAG = "enchantaporeum:mugging_original_name_visible";
    private static final String LAST_SURRENDER_TAG = "enchantaporeum:mugging_last_surrender";
    /**
     * Number of consecutive player ticks the same villager must stay aimed at before the mugging
     * fires.
     */
    private static final int AIM_TICKS = 12;
    /**
     * Mugging length in ticks, 1200, which is one minute at 20 ticks per second.
     */
    private static final int DURATION_TICKS = 20 * 60;
    private static final int GOLEM_ANGER_TICKS = 240;
    private static final double GOLEM_ALERT_RADIUS = 24.0D;
    private static final double RANGE = 12.0D;
    /**
     * Indexed by the enchantment level clamped to 1..3, so slot 0 is never read; level 2 gives a
     * 0.30 rate.
     */
    private static final double[] DISCOUNT = {0.0D, 0.15D, 0.30D, 0.45D};
    /**
     * Same indexing as DISCOUNT, so a level 3 weapon has a 14% chance of a surrendered item.
     */
    private static final double[] SURRENDER_CHANCE = {0.0D, 0.06D, 0.10D, 0.14D};
    /**
     * Keyed by player UUID; an entry exists only while that player keeps aiming a ready weapon at
     * one villager.
     */
    private static final Map<UUID, AimState> AIMING = new HashMap<>();
    /**
     * Held at 32 entries at most by mugVillager, which evicts and restores the oldest first;
     * entries are matched by object identity.
     */
    private static final List<MuggedVillager> MUGGED = new ArrayList<>();
    /**
     * One entry per golem; a repeat alert updates the existing entry instead of adding a second.
     */
    private static final List<AlertedGolem> ALERTED_GOLEMS = new ArrayList<>();

    private MuggingEvents() {
    }

    @SubscribeEvent
    public static void aimAtVillagers(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("mugging")) return;
        // Only the END phase of server-side players counts, so each tick adds at most one aim step
        // per player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ReadyWeapon ready = readyWeapon(player);
        // The ray cast is skipped entirely when no ready weapon is found.
        Villager target = ready == null ? null : aimedVillager(level, player);
        if (ready == null || target == null) {
            AIMING.remove(player.m_20148_());
            return;
        }

        // Already mugged at this level or stronger: nothing to gain by aiming again
        MuggedVillager active = activeState(target);
        // Aiming only matters when it would upgrade the mugging; an equal or lower level would
        // change nothing.
        if (active != null && active.enchantmentLevel >= ready.enchantmentLevel()) {
            AIMING.remove(player.m_20148_());
            return;
        }

        AimState aim = AIMING.get(player.m_20148_());
        // The count carries on only when the target is the same villager as last tick; switching
        // targets restarts it at 1, and any tick without a ready weapon or target deletes the
        // entry, so the 12 ticks must be unbroken.
        int ticks = aim != null && aim.villagerId().equals(target.m_20148_()) ? aim.ticks() + 1 : 1;
        AIMING.put(player.m_20148_(), new AimState(target.m_20148_(), ticks));

        // A single particle at tick 6 marks the halfway point of the 12-tick aim.
        if (ticks == 6) {
            level.m_8767_(ParticleTypes.f_123792_, target.m_20185_(), target.m_20188_() + 0.2D, target.m_20189_(), 1, 0.05D, 0.05D, 0.05D, 0.0D);
        }
        if (ticks >= AIM_TICKS) {
            mugVillager(level, player, target, ready.enchantmentLevel());
            // Clearing the entry means a further mugging needs a fresh 12-tick aim, and the level
            // check above then blocks re-mugging at the same level.
            AIMING.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void tickMuggedVillagers(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("mugging")) return;
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The explicit iterator allows entries to be removed while looping; restore runs before
        // removal so the villager is never dropped with discounted prices.
        Iterator<MuggedVillager> iterator = MUGGED.iterator();
        while (iterator.hasNext()) {
            MuggedVillager state = iterator.next();
            if (!state.villager.m_6084_() || state.villager.m_213877_() || state.level.m_46467_() >= state.endTime) {
                restore(state);
                iterator.remove();
                continue;
            }

            // Re-applied every 5 ticks of the level's game time; because applyDiscounts only ever
            // lowers a value, repeated calls leave an already discounted offer unchanged.
            if (state.level.m_46467_() % 5L == 0L) {
                applyDiscounts(state.villager, state.enchantmentLevel);
            }
            if (state.level.m_46467_() % 20L == 0L) {
                state.level.m_8767_(ParticleTypes.f_123792_, state.villager.m_20185_(), state.villager.m_20188_() + 0.22D, state.villager.m_20189_(), 1, 0.08D, 0.04D, 0.08D, 0.0D);
                state.level.m_8767_(ParticleTypes.f_123762_, state.villager.m_20185_(), state.villager.m_20188_(), state.villager.m_20189_(), 2, 0.12D, 0.08D, 0.12D, 0.015D);
            }
            if (state.level.m_46467_() % 100L == 0L) {
                state.level.m_5594_(null, state.villager.m_20183_(), SoundEvents.f_12507_, SoundSource.NEUTRAL, 0.35F, 1.2F);
            }
        }

        // Golem entries end when the golem or the player fails its checks or the 240-tick window
        // passes, and releaseGolem then decides whether to clear the target.
        Iterator<AlertedGolem> golems = ALERTED_GOLEMS.iterator();
        while (golems.hasNext()) {
            AlertedGolem alert = golems.next();
            if (!alert.golem.m_6084_() || alert.golem.m_213877_() || !alert.player.m_6084_() || alert.level.m_46467_() >= alert.endTime) {
                releaseGolem(alert);
                golems.remove();
                continue;
            }
            if (alert.level.m_46467_() % 5L == 0L) {
                // The target is set again every 5 ticks so it keeps pointing at the player for the
                // whole window.
                alert.golem.m_6710_(alert.player);
            }
        }
    }

    @SubscribeEvent
    public static void refreshDiscountWhenTrading(PlayerContainerEvent.Open event) {
        if (!Config.isEnabled("mugging")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getContainer() instanceof MerchantMenu)) {
            return;
        }
        for (MuggedVillager state : MUGGED) {
            if (state.villager.m_7962_() == player) {
                applyDiscounts(state.villager, state.enchantmentLevel);
                return;
            }
        }
    }

    /**
     * A bow counts only while in use and drawn for at least the full draw time from
     * QuickdrawEvents; otherwise the main hand and then the off hand are checked for a crossbow,
     * and the first match wins, so a main-hand crossbow beats an off-hand one.
     */
    private static ReadyWeapon readyWeapon(ServerPlayer player) {
        if (player.m_6117_()) {
            ItemStack stack = player.m_21211_();
            int level = level(stack);
            if (level > 0 && WeaponCompatibility.isBow(stack) && player.m_21252_() >= QuickdrawEvents.getFullBowDrawTicks(stack)) {
                return new ReadyWeapon(stack, level);
            }
        }
        for (ItemStack stack : List.of(player.m_21205_(), player.m_21206_())) {
            int level = level(stack);
            if (level > 0 && WeaponCompatibility.isCrossbow(stack) && CrossbowItem.m_40932_(stack)) {
                return new ReadyWeapon(stack, level);
            }
        }
        return null;
    }

    /**
     * Casts a 12-block ray from the eyes along the look direction, shortens it at the first block
     * hit, and accepts only living villagers along it.
     */
    private static Villager aimedVillager(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F);
        Vec3 end = start.m_82549_(direction.m_82490_(RANGE));
        // Blocks in the line of sight cut the search short
        HitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Both branches are squared distances: 144 on a miss, or the squared distance to the block
        // hit, so a wall 5 blocks away limits the search to 25.
        double maximumDistance = blockHit.m_6662_() == HitResult.Type.MISS ? RANGE * RANGE : start.m_82557_(blockHit.m_82450_());
        // The search box is the player's bounds stretched 12 blocks along the look direction and
        // grown by 1 in every direction.
        AABB search = player.m_20191_().m_82369_(direction.m_82490_(RANGE)).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, start, end, search, entity -> entity instanceof Villager villager && villager.m_6084_(), maximumDistance);
        return entityHit == null || !(entityHit.m_82443_() instanceof Villager villager) ? null : villager;
    }

    /**
     * Public entry point for mugging without aiming; the level is clamped so 0 becomes 1 and 5
     * becomes 3, and it returns false when not on a server level, when the villager fails its
     * check, or when an equal or stronger mugging is already active.
     */
    public static boolean mugWithStick(ServerPlayer player, Villager villager, int enchantmentLevel) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !villager.m_6084_()) return false;
        int rank = Mth.m_14045_(enchantmentLevel, 1, 3);
        MuggedVillager active = activeState(villager);
        if (active != null && active.enchantmentLevel >= rank) return false;
        mugVillager(level, player, villager, rank);
        return true;
    }

    /**
     * Upgrading restores the previous mugging first so the new baselines are read from the
     * original prices, not from already discounted ones that would otherwise become permanent.
     */
    private static void mugVillager(ServerLevel level, ServerPlayer player, Villager villager, int enchantmentLevel) {
        MuggedVillager previous = activeState(villager);
        if (previous != null) {
            if (previous.enchantmentLevel >= enchantmentLevel) return;
            restore(previous);
            MUGGED.remove(previous);
        }

        // Original price modifiers are kept in memory and on the entity so they survive a reload
        int[] baselines = villager.m_6616_().stream().mapToInt(MerchantOffer::m_45377_).toArray();
        // The red name is added only when the villager has no custom name, and that fact is
        // recorded so restore never wipes a name it did not set.
        boolean appliedName = villager.m_7770_() == null;
        boolean originalNameVisible = villager.m_20151_();
        if (appliedName) {
            villager.m_6593_(Component.m_237113_("Mugged").m_130940_(ChatFormatting.DARK_RED));
            villager.m_20340_(true);
        }
        // The flags are written before discounting so a villager saved mid-mugging can be put back
        // by recoverInterruptedMugging.
        villager.getPersistentData().m_128379_(ACTIVE_TAG, true);
        villager.getPersistentData().m_128385_(BASELINES_TAG, baselines);
        villager.getPersistentData().m_128379_(APPLIED_NAME_TAG, appliedName);
        villager.getPersistentData().m_128379_(ORIGINAL_NAME_VISIBLE_TAG, originalNameVisible);
        applyDiscounts(villager, enchantmentLevel);

        // Evicted entries are restored before being dropped, keeping at most 32 villagers
        // discounted at once.
        while (MUGGED.size() >= 32) {
            restore(MUGGED.remove(0));
        }
        // The end time is the current game time plus 1200 ticks; for an upgrade the clock restarts
        // from now.
        MUGGED.add(new MuggedVillager(level, villager, enchantmentLevel, baselines, level.m_46467_() + DURATION_TICKS, appliedName, originalNameVisible));

        level.m_8767_(ParticleTypes.f_123792_, villager.m_20185_(), villager.m_20188_() + 0.25D, villager.m_20189_(), 8, 0.28D, 0.2D, 0.28D, 0.02D);
        level.m_8767_(ParticleTypes.f_123762_, villager.m_20185_(), villager.m_20188_(), villager.m_20189_(), 12, 0.30D, 0.25D, 0.30D, 0.035D);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12507_, SoundSource.NEUTRAL, 1.0F, 0.72F);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_11841_, SoundSource.PLAYERS, 0.45F, 1.45F);
        trySurrenderItem(level, player, villager, enchantmentLevel);
        alertIronGolems(level, player, villager);
    }

    /**
     * Alerts every living golem within 24 blocks around the villager's bounds; a golem already in
     * the list gets its player and end time replaced but keeps the flag recorded on its first
     * alert.
     */
    private static void alertIronGolems(ServerLevel level, ServerPlayer player, Villager villager) {
        long endTime = level.m_46467_() + GOLEM_ANGER_TICKS;
        for (IronGolem golem : level.m_6443_(IronGolem.class, villager.m_20191_().m_82400_(GOLEM_ALERT_RADIUS), LivingEntity::m_6084_)) {
            AlertedGolem existing = null;
            for (AlertedGolem alert : ALERTED_GOLEMS) {
                if (alert.golem == golem) {
                    existing = alert;
                    break;
                }
            }
            if (existing != null) {
                existing.player = player;
                existing.endTime = endTime;
            } else {
                // Remembered so releaseGolem does not clear hostility the golem already had before
                // this mugging.
                boolean alreadyTargetingPlayer = golem.m_5448_() == player;
                ALERTED_GOLEMS.add(new AlertedGolem(level, golem, player, endTime, alreadyTargetingPlayer));
            }
            golem.m_6710_(player);
            level.m_8767_(ParticleTypes.f_123792_, golem.m_20185_(), golem.m_20188_() + 0.2D, golem.m_20189_(), 5, 0.24D, 0.18D, 0.24D, 0.015D);
            level.m_5594_(null, golem.m_20183_(), SoundEvents.f_12008_, SoundSource.HOSTILE, 0.65F, 0.82F);
        }
    }

    /**
     * The target is also left alone if the golem has since switched to someone else.
     */
    private static void releaseGolem(AlertedGolem alert) {
        // Only drop the target if the golem was not already hostile to this player before the mugging
        if (!alert.wasAlreadyTargetingPlayer && alert.golem.m_5448_() == alert.player) {
            alert.golem.m_6710_(null);
        }
    }

    /**
     * For each offer the cut is the item count from m_45352_ times the rate, at least 1; for a
     * count of 20 at level 2 that is 6, and the value becomes min(current, -6), so a larger
     * existing reduction is kept and a count of 1 at level 1 still gets a cut of 1.
     */
    private static void applyDiscounts(Villager villager, int enchantmentLevel) {
        double rate = DISCOUNT[Mth.m_14045_(enchantmentLevel, 1, 3)];
        for (MerchantOffer offer : villager.m_6616_()) {
            int reduction = Math.max(1, Mth.m_14165_(offer.m_45352_().m_41613_() * rate));
            offer.m_45359_(Math.min(offer.m_45377_(), -reduction));
        }
    }

    /**
     * Skips when a surrender happened less than 24000 ticks ago (a stored 0 counts as never) or
     * the chance roll fails; a second roll then picks the f_42616_ item below 0.60, the profession
     * item from 0.60 to 0.80, and a random sale above that.
     */
    private static void trySurrenderItem(ServerLevel level, ServerPlayer player, Villager villager, int enchantmentLevel) {
        long previous = villager.getPersistentData().m_128454_(LAST_SURRENDER_TAG);
        if ((previous > 0L && level.m_46467_() - previous < 24_000L) || level.m_213780_().m_188500_() >= SURRENDER_CHANCE[Mth.m_14045_(enchantmentLevel, 1, 3)]) return;

        float roll = level.m_213780_().m_188501_();
        ItemStack surrendered;
        if (roll < 0.60F) {
            surrendered = new ItemStack(Items.f_42616_);
        } else if (roll < 0.80F) {
            surrendered = professionItem(villager.m_7141_().m_35571_());
        } else {
            surrendered = randomSale(villager);
        }
        // An empty result from randomSale falls back to the same item as the 60% branch.
        if (surrendered.m_41619_()) surrendered = new ItemStack(Items.f_42616_);
        ItemEntity dropped = new ItemEntity(level, villager.m_20185_(), villager.m_20188_(), villager.m_20189_(), surrendered);
        dropped.m_266426_(player.m_20148_());
        dropped.m_32052_(villager.m_20148_());
        dropped.m_32010_(10);
        // The horizontal values fall in [-0.08, 0.08) from the level's random source while the
        // vertical value is fixed at 0.22.
        dropped.m_20334_((level.m_213780_().m_188500_() - 0.5D) * 0.16D, 0.22D, (level.m_213780_().m_188500_() - 0.5D) * 0.16D);
        level.m_7967_(dropped);
        // The time is recorded only after a successful drop, so a failed chance roll does not
        // start the cooldown.
        villager.getPersistentData().m_128356_(LAST_SURRENDER_TAG, level.m_46467_());
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.65F, 0.62F);
    }

    /**
     * Fixed profession-to-item table; three professions share one item, and any profession not
     * listed gets the f_42616_ item.
     */
    private static ItemStack professionItem(VillagerProfession profession) {
        if (profession == VillagerProfession.f_35586_ || profession == VillagerProfession.f_35598_ || profession == VillagerProfession.f_35599_) return new ItemStack(Items.f_42416_);
        if (profession == VillagerProfession.f_35587_) return new ItemStack(Items.f_42580_);
        if (profession == VillagerProfession.f_35588_) return new ItemStack(Items.f_42516_);
        if (profession == VillagerProfession.f_35589_) return new ItemStack(Items.f_42451_);
        if (profession == VillagerProfession.f_35590_) return new ItemStack(Items.f_42405_);
        if (profession == VillagerProfession.f_35591_) return new ItemStack(Items.f_42526_);
        if (profession == VillagerProfession.f_35592_) return new ItemStack(Items.f_42412_);
        if (profession == VillagerProfession.f_35593_) return new ItemStack(Items.f_42454_);
        if (profession == VillagerProfession.f_35594_) return new ItemStack(Items.f_42517_);
        if (profession == VillagerProfession.f_35595_) return new ItemStack(Items.f_42460_);
        if (profession == VillagerProfession.f_35597_) return new ItemStack(Items.f_41870_);
        return new ItemStack(Items.f_42616_);
    }

    /**
     * Picks one offer uniformly with the villager's own random source and returns a one-count
     * stack from it; an empty offer list or empty stack yields an empty stack for the caller to
     * replace.
     */
    private static ItemStack randomSale(Villager villager) {
        if (villager.m_6616_().isEmpty()) return ItemStack.f_41583_;
        MerchantOffer offer = villager.m_6616_().get(villager.m_217043_().m_188503_(villager.m_6616_().size()));
        return offer.m_45368_().m_41619_() ? ItemStack.f_41583_ : offer.m_45368_().m_255036_(1);
    }

    /**
     * Linear identity search over at most 32 entries; returns null when the villager is not
     * currently mugged.
     */
    private static MuggedVillager activeState(Villager villager) {
        for (MuggedVillager state : MUGGED) {
            if (state.villager == villager) return state;
        }
        return null;
    }

    /**
     * The name is cleared only if this code set it and it still reads exactly "Mugged", so a
     * rename during the mugging survives; callers must remove the entry from MUGGED themselves.
     */
    private static void restore(MuggedVillager state) {
        restoreOffers(state.villager, state.baselines);
        if (state.appliedName
                && state.villager.m_7770_() != null
                && "Mugged".equals(state.villager.m_7770_().getString())) {
            state.villager.m_6593_(null);
        }
        state.villager.m_20340_(state.originalNameVisible);
        clearPersistent(state.villager);
    }

    /**
     * Offers beyond the stored baselines are set to 0, and extra baselines beyond the current
     * offer count are ignored.
     */
    private static void restoreOffers(Villager villager, int[] baselines) {
        for (int index = 0; index < villager.m_6616_().size(); index++) {
            villager.m_6616_().get(index).m_45359_(index < baselines.length ? baselines[index] : 0);
        }
    }

    private static void clearPersistent(Villager villager) {
        villager.getPersistentData().m_128473_(ACTIVE_TAG);
        villager.getPersistentData().m_128473_(BASELINES_TAG);
        villager.getPersistentData().m_128473_(APPLIED_NAME_TAG);
        villager.getPersistentData().m_128473_(ORIGINAL_NAME_VISIBLE_TAG);
    }

    // Undoes a mugging whose in-memory state was lost, e.g. after a restart
    @SubscribeEvent
    public static void recoverInterruptedMugging(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("mugging")) return;
        if (!(event.getEntity() instanceof Villager villager) || !villager.getPersistentData().m_128471_(ACTIVE_TAG)) {
            return;
        }
        // Uses the same steps as restore, but reads every value from persistent data because no
        // MuggedVillager entry exists.
        restoreOffers(villager, villager.getPersistentData().m_128465_(BASELINES_TAG));
        if (villager.getPersistentData().m_128471_(APPLIED_NAME_TAG)
                && villager.m_7770_() != null
                && "Mugged".equals(villager.m_7770_().getString())) {
            villager.m_6593_(null);
        }
        villager.m_20340_(villager.getPersistentData().m_128471_(ORIGINAL_NAME_VISIBLE_TAG));
        clearPersistent(villager);
    }

    /**
     * Restoring on leave means a villager saved or moved away does not keep its discounted prices;
     * unlike the other handlers this is not gated by the config switch.
     */
    @SubscribeEvent
    public static void leaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof Villager villager) {
            MuggedVillager state = activeState(villager);
            if (state != null) {
                restore(state);
                MUGGED.remove(state);
            }
        }
    }

    /**
     * Golems aimed at the departing player are released, but that player's mugged villagers stay
     * discounted until they expire.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        AIMING.remove(event.getEntity().m_20148_());
        ALERTED_GOLEMS.removeIf(alert -> {
            if (alert.player != event.getEntity()) return false;
            releaseGolem(alert);
            return true;
        });
    }

    /**
     * Only mugging and golem entries belonging to the unloading level are restored or released,
     * while aim progress is cleared for every player.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        MUGGED.removeIf(state -> {
            if (state.level != event.getLevel()) return false;
            restore(state);
            return true;
        });
        AIMING.clear();
        ALERTED_GOLEMS.removeIf(alert -> {
            if (alert.level != event.getLevel()) return false;
            releaseGolem(alert);
            return true;
        });
    }

    /**
     * Returns 0 for anything not bow-like, otherwise the mugging enchantment level clamped to
     * 0..3.
     */
    private static int level(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.MUGGING.get(), stack), 0, 3);
    }

    private record ReadyWeapon(ItemStack stack, int enchantmentLevel) {}

    private record AimState(UUID villagerId, int ticks) {}

    /**
     * The player and end time are mutable so a repeat alert can retarget the golem and extend its
     * window in place.
     */
    private static final class AlertedGolem {
        private final ServerLevel level;
        private final IronGolem golem;
        private ServerPlayer player;
        private long endTime;
        private final boolean wasAlreadyTargetingPlayer;

        private AlertedGolem(ServerLevel level, IronGolem golem, ServerPlayer player, long endTime, boolean wasAlreadyTargetingPlayer) {
            this.level = level;
            this.golem = golem;
            this.player = player;
            this.endTime = endTime;
            this.wasAlreadyTargetingPlayer = wasAlreadyTargetingPlayer;
        }
    }

    /**
     * Immutable; an upgrade replaces the whole entry rather than changing its level.
     */
    private static final class MuggedVillager {
        private final ServerLevel level;
        private final Villager villager;
        private final int enchantmentLevel;
        private final int[] baselines;
        private final long endTime;
        private final boolean appliedName;
        private final boolean originalNameVisible;

        private MuggedVillager(ServerLevel level, Villager villager, int enchantmentLevel, int[] baselines, long endTime, boolean appliedName, boolean originalNameVisible) {
            this.level = level;
            this.villager = villager;
            this.enchantmentLevel = enchantmentLevel;
            this.baselines = baselines;
            this.endTime = endTime;
            this.appliedName = appliedName;
            this.originalNameVisible = originalNameVisible;
        }
    }
}
