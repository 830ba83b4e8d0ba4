/*
 * Tracks fishing hooks and fished items for the leather enchantments Linesense, Linekeeper,
 * Creelbound, Catch and Release and Hookproof, passing state through string keys in the hook's
 * persistent data and in item tags. While a line is out, the end-of-tick handler has linesense
 * roll the fishing loot table once a nibble starts, store that roll on the hook and show an omen.
 * On landing, useSensedCatch runs at highest priority and swaps the drops for the stored roll,
 * then caught runs at lowest priority and stamps the final drops with Creelbound and release tags.
 * Later ticks pull tagged drops toward their owner, arm release-tagged fish once they reach the
 * owner's inventory lists or cursor, and consume armed fish found nearby for a timed effect.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.mixin.FishingHookAccessor;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherAnglerEvents {
    /**
     * Creelbound item tag keys, holding the catcher's UUID and the game time after which the pull
     * stops.
     */
    public static final String CREEL_OWNER = "enchantaporeum:creel_owner";
    public static final String CREEL_UNTIL = "enchantaporeum:creel_until";
    /**
     * Catch and Release item tag keys: owner UUID, the rank at catch time, and a flag that stays
     * false until armCaughtStack sees the stack with its owner.
     */
    private static final String RELEASE_OWNER = "enchantaporeum:release_owner";
    private static final String RELEASE_RANK = "enchantaporeum:release_rank";
    private static final String RELEASE_CAUGHT = "enchantaporeum:release_caught";
    /**
     * Hook data keys: SENSE_NOTICED keeps linesense from acting more than once per bite, and
     * SENSE_CATCH holds the rolled stacks until useSensedCatch consumes them.
     */
    private static final String SENSE_NOTICED = "enchantaporeum:linesense_noticed";
    private static final String SENSE_CATCH = "enchantaporeum:linesense_catch";
    /**
     * Hook flags set through markCrate and markMob; either one makes useSensedCatch discard the
     * stored roll instead of using it.
     */
    public static final String LINESENSE_CRATE = "enchantaporeum:linesense_crate";
    public static final String LINESENSE_MOB = "enchantaporeum:linesense_mob";
    public static final String LINEKEEPER_CAUGHT = "enchantaporeum:linekeeper_caught";

    private LeatherAnglerEvents() {}

    // Replaces the fished drops with the catch that was rolled when Linesense noticed the bite,
    // unless the hook ended up with a mob or crate instead.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useSensedCatch(ItemFishedEvent event) {
        CompoundTag data = event.getHookEntity().getPersistentData();
        // Without a stored list the normal drops are left untouched.
        if (!data.m_128425_(SENSE_CATCH, 9)) return;
        // A hook that caught a mob or crate keeps its own drops, but the stale roll is still
        // removed so it is not used later.
        if (data.m_128471_(LINESENSE_MOB) || data.m_128471_(LINESENSE_CRATE)) {
            data.m_128473_(SENSE_CATCH);
            return;
        }
        ListTag saved = data.m_128437_(SENSE_CATCH, 10);
        // Clearing first makes the stored roll replace the drops rather than add to them; each
        // saved compound is rebuilt into a stack in its stored order.
        event.getDrops().clear();
        for (int index = 0; index < saved.size(); index++) {
            event.getDrops().add(ItemStack.m_41712_(saved.m_128728_(index)));
        }
        data.m_128473_(SENSE_CATCH);
    }

    /**
     * Lowest priority means the tags go onto the drop list after useSensedCatch has already
     * replaced it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void caught(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long now = player.m_9236_().m_46467_();
        int keeper = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINEKEEPER);
        if (keeper > 0) event.getHookEntity().getPersistentData().m_128379_(LINEKEEPER_CAUGHT, true);
        int creel = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.CREELBOUND);
        int release = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.CATCH_AND_RELEASE);
        for (ItemStack drop : event.getDrops()) {
            CompoundTag tag = drop.m_41784_();
            if (creel > 0) {
                tag.m_128362_(CREEL_OWNER, player.m_20148_());
                // Creelbound lasts 40 ticks plus 20 per rank: rank 2 caught at game time 1000
                // expires at 1080, and tendCatch pulls the item only while the game time is at
                // most that.
                tag.m_128356_(CREEL_UNTIL, now + 40L + creel * 20L);
            }
            // Only fish get release tags, and the caught flag starts false so the fish must first
            // reach the owner before it can be released.
            if (release > 0 && FishingCompat.isFish(drop)) {
                tag.m_128362_(RELEASE_OWNER, player.m_20148_());
                tag.m_128405_(RELEASE_RANK, release);
                tag.m_128379_(RELEASE_CAUGHT, false);
            }
        }
        // If linesense already showed an omen for this bite, no second one appears on landing.
        if (!event.getHookEntity().getPersistentData().m_128471_(SENSE_NOTICED)) revealCaughtOmen(player, event);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on a server player continues, so each player is handled once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        linesense(player);
        armCaughtFish(player);
        tendCatch(player);
        // Expired Creelbound tags are stripped only when f_19797_ is a multiple of 20.
        if (player.f_19797_ % 20 == 0) clearExpiredCreelTags(player);
    }

    /**
     * Watches the hook's time-until-hooked and nibble counters and acts once per bite, guarded by
     * SENSE_NOTICED.
     */
    private static void linesense(ServerPlayer player) {
        if (player.f_36083_ == null) return;
        int rank = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINESENSE);
        if (rank <= 0) return;
        FishingHookAccessor accessor = (FishingHookAccessor) player.f_36083_;
        CompoundTag data = player.f_36083_.getPersistentData();
        int incoming = accessor.enchantaporeum$getTimeUntilHooked();
        int nibble = accessor.enchantaporeum$getNibble();
        // Both counters at zero means nothing is approaching or biting, so the guard is cleared
        // for the next bite.
        if (incoming <= 0 && nibble <= 0) {
            data.m_128473_(SENSE_NOTICED);
            return;
        }
        // While only time-until-hooked is running, nothing happens; work begins on the first tick
        // with a positive nibble.
        if (data.m_128471_(SENSE_NOTICED) || nibble <= 0) return;
        data.m_128379_(SENSE_NOTICED, true);
        // A legendary approach shows its own omen and stores no roll, so useSensedCatch leaves
        // those drops alone.
        if (LegendaryFishingEvents.isLegendaryApproaching(player.f_36083_)) {
            reveal(player, Omen.LEGENDARY);
        } else {
            List<ItemStack> sensed = rollCatch(player, accessor);
            // An empty roll stores nothing and shows no omen, though the sound below still plays.
            if (!sensed.isEmpty()) {
                ListTag stored = new ListTag();
                for (ItemStack stack : sensed) stored.add(stack.m_41739_(new CompoundTag()));
                data.m_128365_(SENSE_CATCH, stored);
                reveal(player, omenFor(sensed));
            }
        }
        player.m_284548_().m_5594_(null, player.f_36083_.m_20183_(), SoundEvents.f_144212_, SoundSource.PLAYERS, 0.38F, 0.62F);
    }

    public static void markCrate(FishingHook hook) { hook.getPersistentData().m_128379_(LINESENSE_CRATE, true); }
    public static void markMob(FishingHook hook) { hook.getPersistentData().m_128379_(LINESENSE_MOB, true); }
    /**
     * Both reveal helpers show the omen only to players wearing Linesense.
     */
    public static void revealMob(ServerPlayer player) { if (LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINESENSE) > 0) reveal(player, Omen.MOB); }
    public static void revealCrate(ServerPlayer player) { if (LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINESENSE) > 0) reveal(player, Omen.CRATE); }

    /**
     * Omen on landing when linesense did not fire first: the mob and crate flags win over the
     * drops, then the drops are classified as in omenFor, except that empty drops show nothing.
     */
    private static void revealCaughtOmen(ServerPlayer player, ItemFishedEvent event) {
        if (LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINESENSE) <= 0) return;
        CompoundTag hookData = event.getHookEntity().getPersistentData();
        if (hookData.m_128471_(LINESENSE_MOB)) { reveal(player, Omen.MOB); return; }
        if (hookData.m_128471_(LINESENSE_CRATE)) { reveal(player, Omen.CRATE); return; }
        // Several drops, or a single stack with a count above one, count as MANY.
        if (event.getDrops().size() > 1 || event.getDrops().stream().anyMatch(stack -> stack.m_41613_() > 1)) {
            reveal(player, Omen.MANY);
        } else if (event.getDrops().isEmpty()) {
            return;
        } else {
            ItemStack catchStack = event.getDrops().get(0);
            if (catchStack.m_150930_(Items.f_42690_) || catchStack.m_150930_(Items.f_42517_) || catchStack.m_150930_(Items.f_42614_) || catchStack.m_150930_(Items.f_42615_)) reveal(player, Omen.BOOK);
            else if (catchStack.m_41793_()) reveal(player, Omen.ENCHANTED);
            else if (FishingCompat.isFish(catchStack)) reveal(player, Omen.FISH);
            else reveal(player, Omen.JUNK);
        }
    }

    // Rolls the vanilla fishing loot table as the hook would, so the sensed catch can be stored ahead of time.
    private static List<ItemStack> rollCatch(ServerPlayer player, FishingHookAccessor accessor) {
        // Takes the main-hand item if it is a fishing rod, otherwise the off-hand item whatever it
        // is.
        ItemStack rod = player.m_21205_().m_41720_() instanceof FishingRodItem ? player.m_21205_() : player.m_21206_();
        // Luck is the hook's stored luck plus player.m_36336_(), with the hook's position, the
        // rod, the hook and the player as context.
        LootParams params = new LootParams.Builder(player.m_284548_())
                .m_287286_(LootContextParams.f_81460_, player.f_36083_.m_20182_())
                .m_287286_(LootContextParams.f_81463_, rod)
                .m_287286_(LootContextParams.f_81455_, player.f_36083_)
                .m_287286_(LootContextParams.f_81458_, player)
                .m_287239_(accessor.enchantaporeum$getLuck() + player.m_36336_())
                .m_287235_(LootContextParamSets.f_81414_);
        return player.m_284548_().m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78720_).m_287195_(params);
    }

    /**
     * MANY is tested before emptiness, so an empty list falls to JUNK; the four listed items give
     * BOOK, then stacks for which m_41793_() holds give ENCHANTED.
     */
    private static Omen omenFor(List<ItemStack> catches) {
        if (catches.size() > 1 || catches.stream().anyMatch(stack -> stack.m_41613_() > 1)) return Omen.MANY;
        if (catches.isEmpty()) return Omen.JUNK;
        ItemStack stack = catches.get(0);
        if (stack.m_150930_(Items.f_42690_) || stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) return Omen.BOOK;
        if (stack.m_41793_()) return Omen.ENCHANTED;
        return FishingCompat.isFish(stack) ? Omen.FISH : Omen.JUNK;
    }

    /**
     * Picks one of the omen's two lines at random and sends it italic, in light purple for
     * LEGENDARY and dark aqua otherwise.
     */
    private static void reveal(ServerPlayer player, Omen omen) {
        String[] lines = switch (omen) {
            case FISH -> new String[]{"Scales write circles beneath the float.", "A small hunger follows the hook."};
            case BOOK -> new String[]{"Waterlogged pages whisper up the line.", "The hook has caught a story that refused to sink."};
            case JUNK -> new String[]{"The deep returns what someone else discarded.", "Something forgotten clings without dignity."};
            case MOB -> new String[]{"The line pulls back with teeth of its own.", "Whatever answered is not waiting to be landed."};
            case LEGENDARY -> new String[]{"Something with a name too heavy for water has answered.", "The line remembers a legend. It is still hungry."};
            case CRATE -> new String[]{"Wood and iron knock beneath the surface.", "The line strains around a locked little fortune."};
            case ENCHANTED -> new String[]{"A buried glimmer hums through the cord.", "Old magic has mistaken the hook for a hand."};
            case MANY -> new String[]{"One hook returns with more shadows than it cast.", "The line is crowded with competing answers."};
        };
        String line = lines[player.m_217043_().m_188503_(lines.length)];
        player.m_5661_(Component.m_237113_(line).m_130944_(omen == Omen.LEGENDARY ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC), true);
    }

    private enum Omen { FISH, BOOK, JUNK, MOB, LEGENDARY, CRATE, ENCHANTED, MANY }

    /**
     * With no hook this returns the player's own height; with the hook's block in either fluid tag
     * it returns the floor of the hook's y plus 1.035 (y 62.4 gives 63.035); otherwise the hook's
     * y plus 0.18.
     */
    private static double visibleApproachHeight(ServerPlayer player) {
        FishingHook hook = player.f_36083_;
        if (hook == null) return player.m_20186_();
        if (player.m_9236_().m_6425_(hook.m_20183_()).m_205070_(FluidTags.f_13131_)
                || player.m_9236_().m_6425_(hook.m_20183_()).m_205070_(FluidTags.f_13132_)) {
            return Mth.m_14107_(hook.m_20186_()) + 1.035D;
        }
        return hook.m_20186_() + 0.18D;
    }

    /**
     * Scans live item entities within 16 blocks of the player's box; armed release fish owned by
     * this player are consumed first, and other owned Creelbound items are pulled in.
     */
    private static void tendCatch(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        int creelRank = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.CREELBOUND);
        int releaseRank = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.CATCH_AND_RELEASE);
        if (creelRank <= 0 && releaseRank <= 0) return;
        int handled = 0;
        for (ItemEntity item : player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(16.0D), entity -> entity.m_6084_())) {
            // Only the first 40 entities are handled per tick, which bounds the work when many
            // items lie nearby.
            if (++handled > 40) break;
            ItemStack stack = item.m_32055_();
            CompoundTag tag = stack.m_41783_();
            if (tag == null) continue;
            if (releaseRank > 0 && tag.m_128403_(RELEASE_OWNER) && tag.m_128342_(RELEASE_OWNER).equals(player.m_20148_())
                    && tag.m_128471_(RELEASE_CAUGHT) && tag.m_128451_(RELEASE_RANK) > 0 && item.m_20069_()) {
                // Uses the lower of the current rank and the stored rank clamped to 1..3: stored 3
                // with current rank 2 gives 2.
                release(player, item, Math.min(releaseRank, Mth.m_14045_(tag.m_128451_(RELEASE_RANK), 1, 3)));
                continue;
            }
            // Creelbound: pull the owner's fresh catch toward their eyes while the tag is still valid.
            if (tag.m_128403_(CREEL_OWNER) && tag.m_128342_(CREEL_OWNER).equals(player.m_20148_()) && tag.m_128454_(CREEL_UNTIL) >= now && creelRank > 0) {
                item.m_32061_();
                Vec3 pull = player.m_146892_().m_82546_(item.m_20182_());
                // Velocity keeps 55% of its old value and gains a unit step toward the eyes scaled
                // by 0.12 plus 0.045 per rank (0.21 at rank 2); the push stops once
                // pull.m_82556_() is 0.1 or less.
                if (pull.m_82556_() > 0.1D) item.m_20256_(item.m_20184_().m_82490_(0.55).m_82549_(pull.m_82541_().m_82490_(0.12 + creelRank * 0.045)));
            }
        }
    }

    /**
     * Arms owned release-tagged stacks in the two inventory lists and in the stack from
     * f_36096_.m_142621_().
     */
    private static void armCaughtFish(ServerPlayer player) {
        if (LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.CATCH_AND_RELEASE) <= 0) return;
        for (ItemStack stack : player.m_150109_().f_35974_) armCaughtStack(player, stack);
        for (ItemStack stack : player.m_150109_().f_35976_) armCaughtStack(player, stack);
        armCaughtStack(player, player.f_36096_.m_142621_());
    }

    private static void armCaughtStack(ServerPlayer player, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Another player's fish stays unarmed, so only the catcher can release it, and a stored
        // rank of zero is never armed.
        if (tag != null && tag.m_128403_(RELEASE_OWNER) && tag.m_128342_(RELEASE_OWNER).equals(player.m_20148_()) && tag.m_128451_(RELEASE_RANK) > 0) {
            tag.m_128379_(RELEASE_CAUGHT, true);
        }
    }

    /**
     * Particle counts and sound pitch rise with rank before the item is removed; the effect lasts
     * 300, 500 or 700 ticks for ranks 1, 2 and 3 or more.
     */
    private static void release(ServerPlayer player, ItemEntity item, int rank) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123795_, item.m_20185_(), item.m_20186_() + 0.15D, item.m_20189_(), 8 + rank * 3, 0.22D, 0.12D, 0.22D, 0.035D);
        level.m_8767_(ParticleTypes.f_123748_, item.m_20185_(), item.m_20186_() + 0.2D, item.m_20189_(), 2 + rank, 0.25D, 0.15D, 0.25D, 0.02D);
        level.m_5594_(null, item.m_20183_(), SoundEvents.f_11940_, SoundSource.PLAYERS, 0.65F, 1.1F + rank * 0.08F);
        item.m_146870_();
        int duration = switch (rank) {
            case 1 -> 300;
            case 2 -> 500;
            default -> 700;
        };
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, duration, 0, false, true, true));
        player.m_5661_(Component.m_237115_("message.enchantaporeum.catch_and_release"), true);
    }

    /**
     * Scans only the first inventory list and removes both Creelbound keys once their expiry is
     * earlier than the current game time.
     */
    private static void clearExpiredCreelTags(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(CREEL_UNTIL) && tag.m_128454_(CREEL_UNTIL) < now) {
                tag.m_128473_(CREEL_OWNER);
                tag.m_128473_(CREEL_UNTIL);
            }
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // Applies only when the damage source's m_7640_() is a fishing hook.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getSource().m_7640_() instanceof FishingHook)) return;
        int rank = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.HOOKPROOF);
        // Hookproof rank 1 keeps 70% of the damage and any higher rank 45%, so 4 damage becomes
        // 2.8 or 1.8.
        if (rank > 0) event.setAmount(event.getAmount() * (rank == 1 ? 0.7F : 0.45F));
    }
}
