/*
 * Adds behaviour to hoppers and jukeboxes whose enchantment levels WorkstationEnchantmentsData
 * stores by block position, alongside per-position NBT kept in the same data rather than in the
 * block entity. A right-click handler opens either a one-slot HopperConfig container for the
 * filter or bottles, or a nine-slot Playlist container, and both write their slots back into that
 * NBT. A server tick handler visits enchanted positions every five game ticks and runs hopper work
 * (filter ejection, pulling items, compression, hive harvesting) or jukebox work (queue advance,
 * replay, player effects). The tick code and the open menus touch the same tags, so each container
 * keeps its last-seen tag and reloads its slots when the stored one differs.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.menu.StationSlotMenu;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HopperJukeboxEvents {
    /**
     * NBT keys inside a position's encoded tag; FILTER and BOTTLES each hold one item stack saved
     * as a compound tag, which the m_128425_(key, 10) checks test for.
     */
    private static final String FILTER = "HopperFilter", BOTTLES = "ApiaryBottles";
    /**
     * PLAYLIST is a list of saved disc stacks with index 0 played next; SHUFFLE_ACTIVE is set once
     * the shuffle tick has loaded a disc.
     */
    private static final String PLAYLIST = "JukeboxPlaylist", SHUFFLE_ACTIVE = "JukeboxShuffleActive";
    /**
     * Rules keyed by input item; LinkedHashMap keeps registration order, which compressContents
     * walks in.
     */
    private static final Map<Item, Compression> COMPRESSION = new LinkedHashMap<>();
    // True while this class inserts into a hopper itself, so other handlers can tell such inserts apart
    private static final ThreadLocal<Boolean> INTERNAL_INSERT = ThreadLocal.withInitial(() -> false);
    static {
        // Every rule turns nine inputs into one output. The f_42749_ and f_42587_ rules output the
        // inputs of rules registered earlier, so their output is only compressed again on a later
        // pass.
        compress(Items.f_42416_, Items.f_41913_, 9); compress(Items.f_42417_, Items.f_41912_, 9); compress(Items.f_151052_, Items.f_151000_, 9);
        compress(Items.f_42415_, Items.f_41959_, 9); compress(Items.f_42616_, Items.f_42110_, 9); compress(Items.f_42413_, Items.f_42200_, 9);
        compress(Items.f_42451_, Items.f_42153_, 9); compress(Items.f_42534_, Items.f_41854_, 9); compress(Items.f_42518_, Items.f_42204_, 9);
        compress(Items.f_42405_, Items.f_42129_, 9); compress(Items.f_42499_, Items.f_42262_, 9); compress(Items.f_42749_, Items.f_42416_, 9);
        compress(Items.f_42587_, Items.f_42417_, 9);
    }
    private HopperJukeboxEvents() {}

    /**
     * Only server players for whom m_6144_() is true get a menu; any other click leaves the event
     * untouched. A hopper needs filtration or apiary and a jukebox needs shuffle, each read from
     * the data at click time.
     */
    @SubscribeEvent public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
        if (family == WorkstationEnchantment.Family.HOPPER && (data.level(pos, ModEnchantments.FILTRATION.get()) > 0 || data.level(pos, ModEnchantments.APIARY.get()) > 0)) {
            boolean filtration = data.level(pos, ModEnchantments.FILTRATION.get()) > 0;
            boolean apiary = data.level(pos, ModEnchantments.APIARY.get()) > 0;
            // With both enchantments, holding a glass bottle opens the bottle station instead of the filter
            boolean bottleMode = apiary && (!filtration || player.m_21205_().m_150930_(Items.f_42590_) || player.m_21206_().m_150930_(Items.f_42590_));
            Component title = Component.m_237113_(bottleMode ? "Bottle Station" : "Filtered Item");
            // Each open builds a fresh HopperConfig that reads the stored stack at that moment,
            // and bottleMode is also written into the open packet's extra data.
            NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new StationSlotMenu(id, inv, new HopperConfig(level, pos, data, bottleMode), bottleMode), title), b -> b.writeBoolean(bottleMode));
            // Cancelling with SUCCESS stops the block's normal use of the same click.
            cancel(event);
        } else if (family == WorkstationEnchantment.Family.JUKEBOX && data.level(pos, ModEnchantments.SHUFFLE.get()) > 0) {
            // The Playlist is shared by the menu and its editable predicate, so slot locking
            // follows the shuffle level read when the menu opens; the menu uses one chest row,
            // matching the nine slots.
            player.m_5893_(new SimpleMenuProvider((id, inv, p) -> { Playlist playlist = new Playlist(level, pos, data); return new StationMenu(id, inv, playlist, playlist::isEditable); }, Component.m_237113_("Jukebox Playlist")));
            cancel(event);
        }
    }

    /**
     * Only the END phase runs, and a level is processed only when its game time is a multiple of
     * 5.
     */
    @SubscribeEvent public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            long now = level.m_46467_();
            if (now % 5 != 0) continue;
            WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
            // The keys are copied into a list, so handlers that add or remove stations during the
            // pass do not disturb this iteration.
            List<Long> keys = new ArrayList<>(data.snapshot().keySet());
            if (keys.isEmpty()) continue;
            // Visit at most 96 stations per pass, rotating the starting point each pass
            int start = Math.floorMod((int) (now / 5), keys.size());
            int count = Math.min(96, keys.size());
            for (int i = 0; i < count; i++) {
                BlockPos pos = BlockPos.m_122022_(keys.get((start + i) % keys.size()));
                // Chunk coordinates are block x and z shifted right by 4; a position whose chunk
                // fails m_7232_ is skipped this pass.
                if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
                WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_());
                // The family comes from the current block, so a position whose block has changed
                // matches neither branch and is skipped, though its entry stays in the data.
                // Hoppers run every pass; jukeboxes run only every fourth pass, at multiples of 20
                // ticks.
                if (family == WorkstationEnchantment.Family.HOPPER) tickHopper(level, pos, data, now);
                else if (family == WorkstationEnchantment.Family.JUKEBOX && now % 20 == 0) tickJukebox(level, pos, data, now);
            }
        }
    }

    private static void tickHopper(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, long now) {
        if (!(level.m_7702_(pos) instanceof HopperBlockEntity hopper)) return;
        int vacuum = data.level(pos, ModEnchantments.VACUUM.get()), singularity = data.level(pos, ModEnchantments.SINGULARITY.get()), apiary = data.level(pos, ModEnchantments.APIARY.get());
        if (data.level(pos, ModEnchantments.FILTRATION.get()) > 0) enforceFilter(level, pos, hopper);
        if (vacuum > 0) vacuum(level, pos, hopper, vacuum);
        if (singularity > 0 && now % 20 == 0) compressContents(level, pos, hopper);
        // The harvest period is max(40, 100 - 20 * rank): rank 1 gives 80 ticks, rank 2 gives 60,
        // rank 3 and above 40. All are multiples of 5, so a pass can land on them.
        if (apiary > 0 && now % Math.max(40, 100 - apiary * 20) == 0) harvestHive(level, pos, hopper, data, apiary);
        if (apiary > 0 && now % 20 == 0) apiaryIdle(level, pos, apiary);
    }

    /**
     * Only spawns particles and changes no state. Two particles orbit the hopper half a turn
     * apart; a beehive block above adds honey drips and a third orbiting particle.
     */
    private static void apiaryIdle(ServerLevel level, BlockPos hopperPos, int rank) {
        BlockPos hivePos = hopperPos.m_7494_();
        BlockState hive = level.m_8055_(hivePos);
        // The phase advances 0.08 radians per tick, so 1.6 radians between the 20-tick calls, and
        // the position's m_121878_ value offsets each hopper's phase.
        double time = level.m_46467_() * 0.08 + hopperPos.m_121878_() * 0.01;
        for (int i = 0; i < 2; i++) {
            double angle = time + i * Math.PI;
            level.m_8767_(ParticleTypes.f_175828_, hopperPos.m_123341_() + 0.5 + Math.cos(angle) * 0.56, hopperPos.m_123342_() + 0.82 + i * 0.12, hopperPos.m_123343_() + 0.5 + Math.sin(angle) * 0.56, 1, 0.018, 0.025, 0.018, 0.004);
        }
        if (!(hive.m_60734_() instanceof BeehiveBlock)) return;
        int honey = hive.m_61143_(BeehiveBlock.f_49564_);
        if (honey > 0) {
            // The drip side flips every 20 ticks: even seconds use x + 0.04, z + 0.50, odd ones x
            // + 0.50, z + 0.96. The count is 1 + honey / 3, so honey 5 gives 2.
            boolean north = ((level.m_46467_() / 20) & 1L) == 0L;
            double localX = hivePos.m_123341_() + (north ? 0.04 : 0.50);
            double localZ = hivePos.m_123343_() + (north ? 0.50 : 0.96);
            level.m_8767_(ParticleTypes.f_123779_, localX, hivePos.m_123342_() + 0.35, localZ, 1 + honey / 3, 0.035, 0.080, 0.035, 0.0);
        }
        double orbit = time + Math.PI / 2.0;
        // The count is 1 + min(1, rank / 3): ranks 1 and 2 give 1 particle, rank 3 and above give
        // 2.
        level.m_8767_(ParticleTypes.f_175828_, hivePos.m_123341_() + 0.5 + Math.cos(orbit) * 0.58, hivePos.m_123342_() + 0.55, hivePos.m_123343_() + 0.5 + Math.sin(orbit) * 0.58, 1 + Math.min(1, rank / 3), 0.020, 0.080, 0.020, 0.004);
    }

    /**
     * Each non-empty slot the filter rejects is removed whole and dropped 1.15 above the hopper
     * centre, moving up at 0.12. m_6596_ runs after every removal.
     */
    private static void enforceFilter(ServerLevel level, BlockPos pos, HopperBlockEntity hopper) {
        for (int slot = 0; slot < hopper.m_6643_(); slot++) if (!hopper.m_8020_(slot).m_41619_() && !accepts(hopper, hopper.m_8020_(slot))) {
            ItemStack rejected = hopper.m_8016_(slot); ItemEntity item = new ItemEntity(level, pos.m_123341_() + .5, pos.m_123342_() + 1.15, pos.m_123343_() + .5, rejected);
            item.m_32060_(); item.m_20334_(0, .12, 0); level.m_7967_(item); hopper.m_6596_();
        }
    }

    private static void vacuum(ServerLevel level, BlockPos pos, HopperBlockEntity hopper, int rank) {
        // The search box is the hopper block grown by 1.5 + rank on each side, so rank 2 reaches
        // 3.5 blocks. Only live items that accepts() lets through are found.
        double range = 1.5 + rank; Vec3 mouth = Vec3.m_82512_(pos).m_82520_(0, .65, 0); int checked = 0;
        for (ItemEntity item : level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(range), e -> e.m_6084_() && accepts(hopper, e.m_32055_()))) {
            // The counter breaks on the seventeenth match, so at most 16 items are handled per
            // call.
            if (++checked > 16) break; Vec3 delta = mouth.m_82546_(item.m_20182_());
            // An item whose offset from the mouth has m_82556_() below 0.55 is inserted directly.
            // Others keep 75% of their velocity plus a pull of 0.06 + 0.025 * rank along the unit
            // offset, so rank 2 pulls at 0.11.
            if (delta.m_82556_() < .55) { HopperBlockEntity.m_59331_(hopper, item); continue; }
            item.m_20256_(item.m_20184_().m_82490_(.75).m_82549_(delta.m_82541_().m_82490_(.06 + rank * .025))); item.f_19864_ = true;
            if (level.f_46441_.m_188501_() < .12F) level.m_8767_(ParticleTypes.f_123760_, item.m_20185_(), item.m_20186_() + .15, item.m_20189_(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Public filter check, also used by vacuum and harvestHive. It passes everything when
     * m_58904_() is null or has f_46443_ set, when filtration is absent, or when no filter or an
     * empty filter is stored.
     */
    public static boolean accepts(HopperBlockEntity hopper, ItemStack stack) {
        if (hopper.m_58904_() == null || hopper.m_58904_().f_46443_) return true;
        CompoundTag root = WorkstationEnchantmentsData.get((ServerLevel) hopper.m_58904_()).encoded(hopper.m_58899_());
        // The filtration level is read from the raw tag by registry id, and a non-compound FILTER
        // entry counts as no filter.
        if (enchantmentLevel(root, ModEnchantments.FILTRATION.get()) <= 0 || !root.m_128425_(FILTER, 10)) return true;
        ItemStack filter = ItemStack.m_41712_(root.m_128469_(FILTER));
        if (filter.m_41619_() || ItemStack.m_150942_(filter, stack)) return true;
        // The compressed form of the filtered item is let through as well
        Compression compression = COMPRESSION.get(filter.m_41720_()); return compression != null && stack.m_150930_(compression.output);
    }

    /**
     * For each rule in order, inputs are counted across all slots, then nine are removed and one
     * output inserted until fewer than nine remain or canFit fails. Example: 20 inputs spread over
     * slots give two outputs and leave 2.
     */
    private static void compressContents(ServerLevel level, BlockPos pos, HopperBlockEntity hopper) {
        boolean changed = false;
        for (Compression rule : COMPRESSION.values()) {
            int count = 0; for (int i = 0; i < hopper.m_6643_(); i++) if (hopper.m_8020_(i).m_150930_(rule.input)) count += hopper.m_8020_(i).m_41613_();
            // The count is decremented locally instead of recounted; canFit runs before the inputs
            // are removed, so room the removal would free is not counted.
            while (count >= rule.amount && canFit(hopper, new ItemStack(rule.output))) { remove(hopper, rule.input, rule.amount); addInternal(hopper, new ItemStack(rule.output)); count -= rule.amount; changed = true; }
        }
        // Sound, particles and m_6596_ happen only when at least one conversion took place.
        if (changed) { hopper.m_6596_(); level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + .5, pos.m_123342_() + 1, pos.m_123343_() + .5, 8, .35, .18, .35, .01); level.m_5594_(null, pos, SoundEvents.f_11852_, SoundSource.BLOCKS, .35F, 1.65F); }
    }

    /**
     * Needs a beehive block directly above with the f_49564_ value at least 5, stored bottles of
     * Items.f_42590_, and room that accepts() allows for one Items.f_42787_.
     */
    private static void harvestHive(ServerLevel level, BlockPos hopperPos, HopperBlockEntity hopper, WorkstationEnchantmentsData data, int rank) {
        BlockPos hive = hopperPos.m_7494_(); BlockState state = level.m_8055_(hive);
        if (!(state.m_60734_() instanceof BeehiveBlock) || state.m_61143_(BeehiveBlock.f_49564_) < 5) return;
        CompoundTag root = data.encoded(hopperPos); ItemStack bottles = root.m_128425_(BOTTLES, 10) ? ItemStack.m_41712_(root.m_128469_(BOTTLES)) : ItemStack.f_41583_; ItemStack honey = new ItemStack(Items.f_42787_);
        if (bottles.m_41619_() || !bottles.m_150930_(Items.f_42590_) || !canFit(hopper, honey) || !accepts(hopper, honey)) return;
        // The stack was parsed from the tag, so it must be written back; when it runs out the key
        // is removed instead of keeping an empty stack.
        bottles.m_41774_(1); if (bottles.m_41619_()) root.m_128473_(BOTTLES); else root.m_128365_(BOTTLES, bottles.m_41739_(new CompoundTag())); addInternal(hopper, honey);
        // The bonus chance is 0.12 + 0.06 * rank, so rank 2 gives 0.24; its room is checked
        // separately after the honey went in.
        if (level.f_46441_.m_188501_() < .12F + rank * .06F && canFit(hopper, new ItemStack(Items.f_42784_))) addInternal(hopper, new ItemStack(Items.f_42784_));
        // The hive's f_49564_ value resets to 0 with flag 3, and the changed root is stored
        // through data.put.
        level.m_7731_(hive, state.m_61124_(BeehiveBlock.f_49564_, 0), 3); data.put(hopperPos, root); level.m_5594_(null, hive, SoundEvents.f_11770_, SoundSource.BLOCKS, .8F, 1);
        level.m_8767_(ParticleTypes.f_123779_, hive.m_123341_() + .5, hive.m_123342_() + .15, hive.m_123343_() + .5, 6, .28, .08, .28, .01);
        level.m_8767_(ParticleTypes.f_175828_, hopperPos.m_123341_() + .5, hopperPos.m_123342_() + 1.05, hopperPos.m_123343_() + .5, 12, .35, .18, .35, .02);
    }

    /**
     * Runs every 20 ticks. Shuffle, when present, replaces encore; battle hymn acts alongside
     * either while m_272025_() is true.
     */
    private static void tickJukebox(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, long now) {
        if (!(level.m_7702_(pos) instanceof JukeboxBlockEntity jukebox)) return;
        int encore = data.level(pos, ModEnchantments.ENCORE.get()), hymn = data.level(pos, ModEnchantments.BATTLE_HYMN.get()), shuffle = data.level(pos, ModEnchantments.SHUFFLE.get());
        CompoundTag root = data.encoded(pos);
        if (shuffle > 0 && !jukebox.m_272025_()) {
            // The finished disc goes to the back of the queue and the next one is loaded
            ListTag queue = root.m_128437_(PLAYLIST, 10); ItemStack current = jukebox.m_8020_(0);
            // The disc that just played is re-queued once shuffle has loaded one. A disc inserted by
            // hand before that is queued too when a queued disc is about to replace it.
            if (!current.m_41619_() && (root.m_128471_(SHUFFLE_ACTIVE) || !queue.isEmpty())) queue.add(current.m_41739_(new CompoundTag()));
            // The front disc is popped and loaded into slot 0. With a single disc playing and an
            // empty queue, it is queued and popped straight back, so it loops.
            if (!queue.isEmpty()) { ItemStack next = ItemStack.m_41712_(queue.m_128728_(0)); queue.remove(0); jukebox.m_272139_(ItemStack.f_41583_); jukebox.m_6836_(0, next); root.m_128379_(SHUFFLE_ACTIVE, true); root.m_128365_(PLAYLIST, queue); data.put(pos, root); }
        } else if (encore > 0 && shuffle <= 0 && !jukebox.m_272025_() && !jukebox.m_8020_(0).m_41619_()) jukebox.m_271687_();
        if (hymn > 0 && jukebox.m_272025_()) {
            // The radius grows as 6 + 2 * hymn, so hymn 3 reaches 12 blocks.
            double radius = 6 + hymn * 2;
            for (ServerPlayer player : level.m_6443_(ServerPlayer.class, new AABB(pos).m_82400_(radius), p -> !p.m_5833_())) {
                // Effects last 50 ticks and are reapplied every 20, so they stay on while music
                // plays; hymn 3 raises the first effect's amplifier to 1.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 50, hymn >= 3 ? 1 : 0, false, true, true));
                if (hymn >= 2) player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 50, 0, false, true, true));
                if (hymn >= 3) player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 50, 0, false, true, true));
            }
            level.m_8767_(ParticleTypes.f_123758_, pos.m_123341_() + .5, pos.m_123342_() + 1.25, pos.m_123343_() + .5, 3 + hymn, .55, .18, .55, 0);
        }
    }

    /**
     * True when a slot is empty, or when it matches per ItemStack.m_150942_ and is below
     * m_41741_(); && binds before ||.
     */
    private static boolean canFit(HopperBlockEntity h, ItemStack item) { for (int i = 0; i < h.m_6643_(); i++) { ItemStack s = h.m_8020_(i); if (s.m_41619_() || ItemStack.m_150942_(s, item) && s.m_41613_() < s.m_41741_()) return true; } return false; }
    /**
     * Shrinks matching stacks in slot order until the amount is taken; if too few exist the
     * shortfall is dropped, which compressContents avoids by calling it only when the count
     * suffices.
     */
    private static void remove(HopperBlockEntity h, Item item, int amount) { for (int i = 0; i < h.m_6643_() && amount > 0; i++) { ItemStack s = h.m_8020_(i); if (s.m_150930_(item)) { int take = Math.min(amount, s.m_41613_()); s.m_41774_(take); amount -= take; } } }
    /**
     * An enchantment with no registry id reads as level 0.
     */
    private static int enchantmentLevel(CompoundTag root, Enchantment enchantment) { ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment); return id == null ? 0 : root.m_128451_(id.toString()); }
    /**
     * Lets other handlers tell whether the current thread is inside addInternal.
     */
    public static boolean isInternalInsert() { return INTERNAL_INSERT.get(); }
    /**
     * The flag is cleared in finally, so an exception from the insert cannot leave it set for
     * later inserts on this thread.
     */
    private static ItemStack addInternal(HopperBlockEntity hopper, ItemStack stack) { INTERNAL_INSERT.set(true); try { return HopperBlockEntity.m_59326_(null, hopper, stack, null); } finally { INTERNAL_INSERT.set(false); } }
    /**
     * Keys by input, so registering the same input again replaces its rule.
     */
    private static void compress(Item input, Item output, int amount) { COMPRESSION.put(input, new Compression(input, output, amount)); }
    private static void cancel(PlayerInteractEvent.RightClickBlock event) { event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS); }
    /**
     * Placeholder filling the Playlist slots beyond the shuffle level.
     */
    private static ItemStack locked() { ItemStack stack = new ItemStack(Items.f_42183_); stack.m_41714_(Component.m_237113_("Locked")); return stack; }
    private record Compression(Item input, Item output, int amount) {}

    /**
     * One-slot container mirroring the FILTER or BOTTLES tag of a hopper position; writes go to
     * the data on each m_6596_ call.
     */
    private static final class HopperConfig extends SimpleContainer {
        private final ServerLevel level; private final BlockPos pos; private final WorkstationEnchantmentsData data; private final boolean bottleStation;
        // The stored stack as this container last read or wrote it; null while the slot is being loaded
        private CompoundTag seen;
        /**
         * The slot is loaded through super.m_6836_ while seen is still null, so the m_6596_ it
         * triggers returns early instead of saving during loading.
         */
        HopperConfig(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data, boolean bottleStation) { super(1); this.level = level; this.pos = pos.m_7949_(); this.data = data; this.bottleStation = bottleStation; CompoundTag root = data.encoded(pos); String key = bottleStation ? HopperJukeboxEvents.BOTTLES : HopperJukeboxEvents.FILTER; if (root.m_128425_(key, 10)) super.m_6836_(0, ItemStack.m_41712_(root.m_128469_(key))); seen = root.m_128469_(key); }
        /**
         * The slot is loaded again whenever the stored stack has changed since this container last
         * read or wrote it, as a harvest or another player's menu changes it.
         */
        @Override public ItemStack m_8020_(int slot) { CompoundTag stored = data.encoded(pos).m_128469_(bottleStation ? HopperJukeboxEvents.BOTTLES : HopperJukeboxEvents.FILTER); if (seen != null && !stored.equals(seen)) { seen = null; super.m_6836_(0, ItemStack.m_41712_(stored)); seen = stored; } return super.m_8020_(slot); }
        /**
         * A filter slot takes any item; a bottle station only Items.f_42590_.
         */
        @Override public boolean m_7013_(int slot, ItemStack stack) { return slot == 0 && (!bottleStation || stack.m_150930_(Items.f_42590_)); }
        /**
         * Bottles may stack to 64, the filter holds one item.
         */
        @Override public int m_6893_() { return bottleStation ? 64 : 1; }
        /**
         * The menu stays usable while the block entity is still a hopper and m_20238_ to the block
         * centre is at most 64.
         */
        @Override public boolean m_6542_(Player player) { return level.m_7702_(pos) instanceof HopperBlockEntity && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0; }
        /**
         * Each change is saved at once, and closing saves again. An empty slot removes the stored key.
         */
        @Override public void m_6596_() { if (seen == null) return; CompoundTag root = data.encoded(pos); String key = bottleStation ? HopperJukeboxEvents.BOTTLES : HopperJukeboxEvents.FILTER; if (!m_8020_(0).m_41619_()) root.m_128365_(key, m_8020_(0).m_41739_(new CompoundTag())); else root.m_128473_(key); data.put(pos, root); seen = root.m_128469_(key); }
        /**
         * Closing saves once more, so the last state is stored even without a change call.
         */
        @Override public void m_5785_(Player player) { m_6596_(); }
    }

    /**
     * Nine-slot container over the PLAYLIST list; unlocked slots number min(9, 3 * shuffle): 3 at
     * level 1, 6 at level 2, 9 from level 3.
     */
    private static final class Playlist extends SimpleContainer {
        private final ServerLevel level; private final BlockPos pos; private final WorkstationEnchantmentsData data; private final int slots;
        // The queue as this container last read or wrote it; null while the slots are being loaded
        private ListTag seen;
        /**
         * Locked slots get the placeholder through super.m_6836_, past the override that refuses
         * them. Queue entries past the unlocked count are not shown, and the next save drops them.
         */
        Playlist(ServerLevel level, BlockPos pos, WorkstationEnchantmentsData data) { super(9); this.level = level; this.pos = pos.m_7949_(); this.data = data; this.slots = Math.min(9, data.level(pos, ModEnchantments.SHUFFLE.get()) * 3); ListTag list = data.encoded(pos).m_128437_(HopperJukeboxEvents.PLAYLIST, 10); for (int i = 0; i < slots && i < list.size(); i++) super.m_6836_(i, ItemStack.m_41712_(list.m_128728_(i))); for (int i = slots; i < 9; i++) super.m_6836_(i, locked()); seen = list; }
        /**
         * The unlocked slots are loaded again whenever the queue has changed since this container
         * last read or wrote it, as the shuffle tick or another player's menu changes it.
         */
        @Override public ItemStack m_8020_(int slot) { ListTag stored = data.encoded(pos).m_128437_(HopperJukeboxEvents.PLAYLIST, 10); if (seen != null && !stored.equals(seen)) { seen = null; for (int i = 0; i < slots; i++) super.m_6836_(i, i < stored.size() ? ItemStack.m_41712_(stored.m_128728_(i)) : ItemStack.f_41583_); seen = stored; } return super.m_8020_(slot); }
        /**
         * isEditable is the predicate StationMenu uses to lock slots.
         */
        @Override public int m_6893_() { return 1; } boolean isEditable(int slot) { return slot < slots; }
        /**
         * Only unlocked slots take items in ItemTags.f_13158_.
         */
        @Override public boolean m_7013_(int slot, ItemStack stack) { return slot < slots && stack.m_204117_(ItemTags.f_13158_); }
        /**
         * Taking from a locked slot yields nothing, so the placeholder cannot be removed.
         */
        @Override public ItemStack m_7407_(int slot, int amount) { return slot < slots ? super.m_7407_(slot, amount) : ItemStack.f_41583_; }
        @Override public ItemStack m_8016_(int slot) { return slot < slots ? super.m_8016_(slot) : ItemStack.f_41583_; }
        /**
         * Writes to locked slots or of items outside the tag are ignored; accepted writes reach
         * m_6596_ through the superclass.
         */
        @Override public void m_6836_(int slot, ItemStack stack) { if (slot < slots && (stack.m_41619_() || stack.m_204117_(ItemTags.f_13158_))) super.m_6836_(slot, stack); }
        /**
         * Usable while the block entity is still a jukebox and m_20238_ to the block centre is at
         * most 64.
         */
        @Override public boolean m_6542_(Player player) { return level.m_7702_(pos) instanceof JukeboxBlockEntity && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0; }
        /**
         * Each change is saved at once, and closing saves again. Only the unlocked, non-empty slots
         * are saved, in slot order, and they replace the whole queue.
         */
        @Override public void m_6596_() { if (seen == null) return; CompoundTag root = data.encoded(pos); ListTag list = new ListTag(); for (int i = 0; i < slots; i++) if (!m_8020_(i).m_41619_()) list.add(m_8020_(i).m_41739_(new CompoundTag())); root.m_128365_(HopperJukeboxEvents.PLAYLIST, list); data.put(pos, root); seen = list; }
        /**
         * Closing saves once more, rewriting the queue from the unlocked slots.
         */
        @Override public void m_5785_(Player player) { m_6596_(); }
    }

    /**
     * One-row chest menu over a nine-slot container, with its slots limited by the container and
     * the editable predicate.
     */
    private static final class StationMenu extends ChestMenu {
        private final IntPredicate editable;
        StationMenu(int id, Inventory inventory, SimpleContainer container, IntPredicate editable) { super(MenuType.f_39957_, id, inventory, container, 1); this.editable = editable; }
        /**
         * The chest's plain slots would take any item, which the playlist then ignores, so its nine
         * slots ask the playlist what they may hold and never give out a locked placeholder.
         */
        @Override protected Slot m_38897_(Slot slot) { return super.m_38897_(slot.f_40218_ instanceof Inventory ? slot : new Slot(slot.f_40218_, slot.getSlotIndex(), slot.f_40220_, slot.f_40221_) { @Override public boolean m_5857_(ItemStack stack) { return f_40218_.m_7013_(getSlotIndex(), stack); } @Override public boolean m_8010_(Player player) { return editable.test(getSlotIndex()); } }); }
        /**
         * Shift-moving out of a locked container slot moves nothing; other indices use the chest
         * behaviour.
         */
        @Override public ItemStack m_7648_(Player player, int index) { return index < 9 && !editable.test(index) ? ItemStack.f_41583_ : super.m_7648_(player, index); }
    }
}
