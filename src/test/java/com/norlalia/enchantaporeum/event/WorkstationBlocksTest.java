/*
 * Exercises the mod's workstation enchantment handlers by posting the Forge events the game would
 * post: block clicks, placement, rolls of table levels, grindstone use, block breaks and server
 * ticks. Enchantments reach a block in one of two ways. The place helper clicks, sets the block
 * and posts the place event, in that order. Other tests call WorkstationEnchantmentsData.put
 * directly, and the same store keeps per-station NBT such as the ApiaryBottles stack and the
 * JukeboxPlaylist list, which tests read back through encoded. Ticking stations are driven by
 * setting the game time and posting an end-phase server tick, and station menus are opened with a
 * sneaking click, after which the player's open menu is read.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class WorkstationBlocksTest {
    /**
     * Posts a main-hand right-click on the block's top face at its centre and returns the event,
     * so callers can check whether a handler cancelled it.
     */
    private static PlayerInteractEvent.RightClickBlock click(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        MinecraftForge.EVENT_BUS.post(click);
        return click;
    }

    /** Places an enchanted station the way the game does: the click, the block set, the place event. */
    private static BlockPos place(ServerLevel level, ServerPlayer player, ItemStack station, Block block, BlockPos pos) {
        player.m_21008_(InteractionHand.MAIN_HAND, station);
        // The click targets the block below pos, the face the new block rests on, so handlers see
        // the enchanted stack before the block exists.
        BlockPos against = pos.m_7495_();
        click(player, against);
        // Flag 3 notifies neighbours and clients. The place event is posted after the block is
        // set, so the block is already in the level, and the clicked block is given as the state
        // it was placed against.
        level.m_7731_(pos, block.m_49966_(), 3);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.m_49966_(), level.m_8055_(against), player));
        return pos;
    }

    private static int power(ServerLevel level, BlockPos pos, int row, int enchantLevel) {
        // Asks for the level of one row, 0 to 2, at power 15; the level read back is the handler's
        // change, or the input level when no handler changed it.
        EnchantmentLevelSetEvent event = new EnchantmentLevelSetEvent(level, pos, row, 15, new ItemStack(Items.f_42383_), enchantLevel);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getEnchantLevel();
    }

    @Test
    void arcaneReachTableOffersHigherLevels() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos table = place(level, player, ModBoot.enchanted(Items.f_42100_, ModEnchantments.ARCANE_REACH, 2),
                Blocks.f_50201_, new BlockPos(4, 64, 4));
        // Arcane Reach adds 2 per level and raises the cap to 34.
        assertEquals(34, power(level, table, 2, 30));
        assertEquals(14, power(level, table, 2, 10));
        // A table placed from a plain stack at another position must still give 30, so the bonus
        // belongs to the stored position.
        BlockPos plain = place(level, player, new ItemStack(Items.f_42100_), Blocks.f_50201_, new BlockPos(8, 64, 8));
        assertEquals(30, power(level, plain, 2, 30));
    }

    @Test
    void calibrationBoostsOnlyTheFirstTwoRows() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos table = place(level, player, ModBoot.enchanted(Items.f_42100_, ModEnchantments.CALIBRATION, 2),
                Blocks.f_50201_, new BlockPos(4, 64, 4));
        // At rank 2, row 0 gains 4 (10 to 14), row 1 gains 2 (10 to 12) and row 2 gains nothing.
        assertEquals(14, power(level, table, 0, 10));
        assertEquals(12, power(level, table, 1, 10));
        assertEquals(10, power(level, table, 2, 10));
        // 29 + 4 = 33 is held at 30, so Calibration, unlike Arcane Reach, keeps the cap at 30.
        assertEquals(30, power(level, table, 0, 29));
    }

    /** Places a grindstone with Scribing I at pos, which the player then right-clicks. */
    private static void scribingGrindstone(ServerLevel level, BlockPos pos, ServerPlayer player) {
        level.m_7731_(pos, Blocks.f_50623_.m_49966_(), 3);
        // The enchanted stack is stored at pos directly instead of through place; the click that
        // follows links this player to this grindstone.
        WorkstationEnchantmentsData.get(level).put(pos, ModBoot.enchanted(Items.f_42100_, ModEnchantments.SCRIBING, 1));
        click(player, pos);
    }

    /** Opens a grindstone menu for the player holding the two inputs, as the game's grindstone does. */
    private static void grind(ServerPlayer player, ItemStack top, ItemStack bottom) {
        // Slot 0 is the top input and slot 1 the bottom; the menu is stored as the player's menu,
        // so handlers can find the inputs that belong to this player.
        GrindstoneMenu menu = new GrindstoneMenu(1, player.m_150109_());
        menu.m_38853_(0).m_5852_(top);
        menu.m_38853_(1).m_5852_(bottom);
        player.f_36096_ = menu;
    }

    @Test
    void scribingGrindstoneMovesEnchantmentsOntoTheBook() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        scribingGrindstone(level, new BlockPos(2, 64, 2), player);

        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41663_(Enchantments.f_44977_, 3);
        sword.m_41663_(Enchantments.f_44963_, 1);
        ItemStack book = new ItemStack(Items.f_42517_);
        grind(player, sword, book);
        // 5 is the experience offered for the pair, and scribing must bring it to 0, so grinding
        // onto the book gives no experience.
        GrindstoneEvent.OnPlaceItem place = new GrindstoneEvent.OnPlaceItem(sword, book, 5);
        MinecraftForge.EVENT_BUS.post(place);
        // The shown result keeps only the curse.
        assertEquals(0, place.getOutput().getEnchantmentLevel(Enchantments.f_44977_));
        assertEquals(1, place.getOutput().getEnchantmentLevel(Enchantments.f_44963_));
        assertEquals(0, place.getXp());

        // On take, the top input must come back empty and the bottom must become the written book
        // with the level-3 enchantment and without the curse.
        GrindstoneEvent.OnTakeItem take = new GrindstoneEvent.OnTakeItem(sword, book, 5);
        MinecraftForge.EVENT_BUS.post(take);
        ItemStack written = take.getNewBottomItem();
        assertTrue(written.m_150930_(Items.f_42690_));
        assertTrue(take.getNewTopItem().m_41619_());
        assertEquals(3, EnchantmentHelper.m_44831_(written).get(Enchantments.f_44977_));
        assertTrue(!EnchantmentHelper.m_44831_(written).containsKey(Enchantments.f_44963_));
    }

    @Test
    void plainGrindstoneIgnoresTheLatestEnchantedGrindstoneOfAnotherPlayer() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos plain = new BlockPos(2, 64, 2);
        level.m_7731_(plain, Blocks.f_50623_.m_49966_(), 3);
        // The first player clicks a grindstone that has nothing stored for its position.
        click(player, plain);
        // A tick later another player opens a scribing grindstone, the latest grindstone session.
        level.m_7831_(level.m_46467_() + 1L);
        // ModBoot.player is called again to get a second player, and the game time is one tick
        // later, so this becomes the latest grindstone session.
        scribingGrindstone(level, new BlockPos(6, 64, 6), ModBoot.player(level));

        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41663_(Enchantments.f_44977_, 3);
        ItemStack book = new ItemStack(Items.f_42517_);
        grind(player, sword, book);
        // The same OnPlaceItem event as in the scribing test, now for the first player, whose
        // grindstone is plain.
        GrindstoneEvent.OnPlaceItem place = new GrindstoneEvent.OnPlaceItem(sword, book, 5);
        MinecraftForge.EVENT_BUS.post(place);
        // The plain grindstone's own result stays: no scribing output.
        assertTrue(place.getOutput().m_41619_());
    }

    @Test
    void mycologistComposterGivesMushroomsFromTheFungusItAte() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos composter = new BlockPos(6, 64, 6);
        // The composter starts at level 5, and this click, with the fungus in hand, is where the
        // handler sees what was fed in.
        level.m_7731_(composter, Blocks.f_50715_.m_49966_().m_61124_(ComposterBlock.f_51913_, 5), 3);
        WorkstationEnchantmentsData.get(level).put(composter, ModBoot.enchanted(Items.f_42100_, ModEnchantments.MYCOLOGIST, 1));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41952_));
        click(player, composter);
        // The game fills the composter to ready; an empty-handed click harvests it.
        level.m_7731_(composter, Blocks.f_50715_.m_49966_().m_61124_(ComposterBlock.f_51913_, 8), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        PlayerInteractEvent.RightClickBlock harvest = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, composter,
                new BlockHitResult(Vec3.m_82512_(composter), Direction.UP, composter, false));
        MinecraftForge.EVENT_BUS.post(harvest);
        // The harvest click is cancelled and the level goes back to 0. The drops must hold one
        // bone meal and one mushroom, and either mushroom item counts, so which one is given is
        // left open.
        assertTrue(harvest.isCanceled());
        assertEquals(0, level.m_8055_(composter).m_61143_(ComposterBlock.f_51913_));
        int boneMeal = 0, mushrooms = 0;
        // Adds up stack sizes, not entities, in a box grown by 2 blocks around the composter.
        for (ItemEntity drop : level.m_45976_(ItemEntity.class, new AABB(composter).m_82400_(2.0D))) {
            if (drop.m_32055_().m_150930_(Items.f_42499_)) boneMeal += drop.m_32055_().m_41613_();
            if (drop.m_32055_().m_150930_(Items.f_41952_) || drop.m_32055_().m_150930_(Items.f_41953_)) mushrooms += drop.m_32055_().m_41613_();
        }
        assertEquals(1, boneMeal);
        assertEquals(1, mushrooms);
    }

    @Test
    void brokenEnchantedHopperDropsItselfWithItsEnchantments() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos pos = place(level, player, ModBoot.enchanted(ForgeRegistries.ITEMS.getValue(new ResourceLocation("hopper")),
                ModEnchantments.FILTRATION, 1), Blocks.f_50332_, new BlockPos(8, 64, 8));
        // Cancelling stops the game's own break; the test takes the first item entity within 2
        // blocks and expects the hopper item with Filtration 1.
        BlockEvent.BreakEvent breaking = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        MinecraftForge.EVENT_BUS.post(breaking);
        assertTrue(breaking.isCanceled());
        ItemStack drop = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).get(0).m_32055_();
        assertTrue(drop.m_150930_(Blocks.f_50332_.m_5456_()));
        assertEquals(1, drop.getEnchantmentLevel(ModEnchantments.FILTRATION.get()));
    }

    @Test
    void emptyBucketCannotScoopAStoredPotionMixture() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos cauldron = new BlockPos(9, 64, 9);
        level.m_7731_(cauldron, Blocks.f_50256_.m_49966_(), 3);
        WorkstationEnchantmentsData.get(level).put(cauldron, ModBoot.enchanted(ForgeRegistries.ITEMS.getValue(new ResourceLocation("cauldron")), ModEnchantments.MATURATION, 1));
        // Three potion clicks pour three doses, enough to fill the cauldron's three levels.
        for (int i = 0; i < 3; i++) {
            player.m_21008_(InteractionHand.MAIN_HAND, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_));
            click(player, cauldron);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_));
        // Left uncancelled, the game would fill a water bucket from the full cauldron and keep the doses.
        assertTrue(click(player, cauldron).isCanceled());
    }

    /** Sets the stand's BrewTime as the game's brewing tick leaves it, then runs one server tick. */
    private static void brewTick(ServerLevel level, BrewingStandBlockEntity stand, int brewTime) {
        // The brew time is written through the accessor, then the game time moves on one tick, so
        // each call reaches the end-phase handler as a new tick.
        stand.enchantaporeum$setBrewTime(brewTime);
        level.m_7831_(level.m_46467_() + 1L);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
    }

    @Test
    void potentBrewingEnhancesAFinishedBrewButNotAnInterruptedOne() {
        ServerLevel level = ModBoot.level();
        BlockPos pos = new BlockPos(10, 64, 10);
        level.m_7731_(pos, Blocks.f_50255_.m_49966_(), 3);
        WorkstationEnchantmentsData.get(level).put(pos, ModBoot.enchanted(Items.f_42100_, ModEnchantments.POTENT_BREWING, 1));
        BrewingStandBlockEntity stand = (BrewingStandBlockEntity) level.m_7702_(pos);
        // Slots 0 and 1 hold bottles and slot 3 holds the stack of 8; the enhancement is checked
        // on the bottle in slot 1.
        stand.m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        stand.m_6836_(1, PotionUtils.m_43552_(new ItemStack(Items.f_42589_), List.of(new MobEffectInstance(MobEffects.f_19596_, 200))));
        stand.m_6836_(3, new ItemStack(Items.f_42588_, 8));
        // A brew time of 100 marks a brew in progress.
        brewTick(level, stand, 100);
        // The water bottle is taken mid-brew: nothing is left to brew, so the game stops the brew.
        stand.m_6836_(0, ItemStack.f_41583_);
        // A drop from 100 straight to 0 is an interrupted brew, so slot 1 must read 0 for
        // ENHANCED_POTION.
        brewTick(level, stand, 0);
        assertEquals(0, stand.m_8020_(1).m_41784_().m_128451_(MachineWorkstationEvents.ENHANCED_POTION));

        // A brew run to its end counts, even when a hopper has already refilled the ingredient.
        stand.m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        // A brew time of 1 followed by 0 is a brew run to its last tick; the bottle in slot 0 is
        // replaced before that last tick, and the brew must still count.
        brewTick(level, stand, 1);
        stand.m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_));
        brewTick(level, stand, 0);
        assertEquals(1, stand.m_8020_(1).m_41784_().m_128451_(MachineWorkstationEvents.ENHANCED_POTION));
    }

    /** A jukebox with Shuffle I (three playlist slots) at pos. */
    private static BlockPos shuffleJukebox(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, Blocks.f_50131_.m_49966_(), 3);
        WorkstationEnchantmentsData.get(level).put(pos, ModBoot.enchanted(Items.f_42100_, ModEnchantments.SHUFFLE, 1));
        return pos;
    }

    /** Opens a station's menu the way the game does: a sneaking right-click on it. */
    private static AbstractContainerMenu open(ServerPlayer player, BlockPos pos) {
        // Sneaking is set before the click, and the menu that click opens is read back from the
        // player.
        player.m_20260_(true);
        click(player, pos);
        return player.f_36096_;
    }

    @Test
    void playlistSlotsRefuseWhatThePlaylistCannotHold() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        AbstractContainerMenu menu = open(player, shuffleJukebox(level, new BlockPos(3, 64, 3)));
        // A diamond stays on the cursor rather than vanishing into a slot that only keeps discs.
        menu.m_142503_(new ItemStack(Items.f_42415_));
        // Slot 0 is a playlist slot; PICKUP with button 0 is a plain left click.
        menu.m_150399_(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.m_142621_().m_150930_(Items.f_42415_));
        // A disc clicked onto a locked slot is not swapped for the placeholder.
        menu.m_142503_(new ItemStack(Items.f_42702_));
        // Rank 1 opens only three playlist slots, so slot 5 is locked and holds a placeholder,
        // which must still be there after the click.
        menu.m_150399_(5, 0, ClickType.PICKUP, player);
        assertTrue(menu.m_142621_().m_150930_(Items.f_42702_));
        assertTrue(menu.m_38853_(5).m_7993_().m_150930_(Items.f_42183_));
    }

    /** Runs one server tick at the given game time, so the stations' tick runs when the time is due. */
    private static void stationTick(ServerLevel level, long time) {
        level.m_7831_(time);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
    }

    @Test
    void bottleStationLeftOpenKeepsTheBottlesAHarvestSpent() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos hopper = new BlockPos(5, 64, 5);
        level.m_7731_(hopper, Blocks.f_50332_.m_49966_(), 3);
        // A hive at level 5 of its property sits directly on the hopper and gives the harvest its
        // source.
        level.m_7731_(hopper.m_7494_(), Blocks.f_50718_.m_49966_().m_61124_(BeehiveBlock.f_49564_, 5), 3);
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        data.put(hopper, ModBoot.enchanted(Items.f_42100_, ModEnchantments.APIARY, 1));
        // The station's stored NBT is read, given an ApiaryBottles stack of 4 and written back,
        // because that state lives in WorkstationEnchantmentsData.
        CompoundTag root = data.encoded(hopper);
        root.m_128365_("ApiaryBottles", new ItemStack(Items.f_42590_, 4).m_41739_(new CompoundTag()));
        data.put(hopper, root);
        // The station is opened before the harvest tick, so the bottle is spent while the menu is
        // open, the case that closing has to handle.
        open(player, hopper);
        // The harvest spends one bottle while the station is open; closing it must not bring it back.
        stationTick(level, 80L);
        player.m_6915_();
        // 4 bottles less the one spent leaves 3, and closing must not put the fourth back.
        assertEquals(3, ItemStack.m_41712_(data.encoded(hopper).m_128469_("ApiaryBottles")).m_41613_());
    }

    /** Stores the discs as the jukebox's playlist queue. */
    private static void queue(ServerLevel level, BlockPos jukebox, ItemStack... discs) {
        WorkstationEnchantmentsData data = WorkstationEnchantmentsData.get(level);
        CompoundTag root = data.encoded(jukebox);
        ListTag queue = new ListTag();
        // Each disc is saved as a compound and appended in argument order, so the first argument
        // sits at index 0.
        for (ItemStack disc : discs) queue.add(disc.m_41739_(new CompoundTag()));
        root.m_128365_("JukeboxPlaylist", queue);
        data.put(jukebox, root);
    }

    @Test
    void playlistLeftOpenDoesNotRequeueTheDiscShuffleLoaded() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        BlockPos jukebox = shuffleJukebox(level, new BlockPos(7, 64, 7));
        queue(level, jukebox, new ItemStack(Items.f_42701_), new ItemStack(Items.f_42702_));
        open(player, jukebox);
        // Shuffle loads the first disc while the playlist is open; closing it must not queue that disc again.
        stationTick(level, 20L);
        player.m_6915_();
        // Type 10 asks for a list of compound tags, the element type that queue writes.
        ListTag left = WorkstationEnchantmentsData.get(level).encoded(jukebox).m_128437_("JukeboxPlaylist", 10);
        // The first disc was loaded into the jukebox, so only the second remains queued.
        assertEquals(1, left.size());
        assertTrue(ItemStack.m_41712_(left.m_128728_(0)).m_150930_(Items.f_42702_));
    }

    @Test
    void shuffleQueuesAHandInsertedDiscInsteadOfOverwritingIt() {
        ServerLevel level = ModBoot.level();
        BlockPos pos = shuffleJukebox(level, new BlockPos(11, 64, 11));
        queue(level, pos, new ItemStack(Items.f_42702_));
        // A disc put in by hand before shuffle has loaded any, and played to its end.
        JukeboxBlockEntity jukebox = (JukeboxBlockEntity) level.m_7702_(pos);
        // The disc goes straight into the jukebox entity and never passes through the playlist.
        jukebox.m_272139_(new ItemStack(Items.f_42701_));
        // After the tick the queued disc is in the jukebox and the hand-inserted disc has taken
        // its place in the queue, so neither disc is lost.
        stationTick(level, 20L);
        assertTrue(jukebox.m_8020_(0).m_150930_(Items.f_42702_));
        ListTag queued = WorkstationEnchantmentsData.get(level).encoded(pos).m_128437_("JukeboxPlaylist", 10);
        assertEquals(1, queued.size());
        assertTrue(ItemStack.m_41712_(queued.m_128728_(0)).m_150930_(Items.f_42701_));
    }
}
