/*
 * Checks enchanted utility items (clock, stick, compass, map, name tags and others) by posting the
 * Forge interaction or tick event the game would fire. It then inspects the player's hand, item
 * tags, nearby entities, villager offers or open menus. holding() gives a new player a stack in
 * the main hand, use() posts a right-click with it, and useOn() posts a right-click on a block's
 * top face; each returns the event so a test can see whether a handler cancelled it. Sneaking is
 * set per test, because the compass, stick, horse, bag and chest handlers act differently on it.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.entity.ThrownClockEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class UtilityItemsTest {
    private static ServerPlayer holding(ServerLevel level, ItemStack stack) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    private static PlayerInteractEvent.RightClickItem use(ServerPlayer player) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    private static PlayerInteractEvent.RightClickBlock useOn(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void timeFliesClockIsThrown() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = holding(level, ModBoot.enchanted(Items.f_42524_, ModEnchantments.TIME_FLIES, 1));
        PlayerInteractEvent.RightClickItem event = use(player);
        assertTrue(event.isCanceled());
        assertTrue(player.m_21205_().m_41619_());
        // Exactly one thrown clock within 3 blocks of the player's block, and the held clock is
        // used up.
        assertEquals(1, level.m_45976_(ThrownClockEntity.class, new AABB(player.m_20183_()).m_82400_(3.0D)).size());
    }

    @Test
    void plainClockIsNotThrown() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = holding(level, new ItemStack(Items.f_42524_));
        assertFalse(use(player).isCanceled());
        // The single clock stays in hand and nothing is thrown.
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(level.m_45976_(ThrownClockEntity.class, new AABB(player.m_20183_()).m_82400_(3.0D)).isEmpty());
    }

    @Test
    void firmStickRerollsTheOffersOfEveryLevelReached() {
        ServerLevel level = ModBoot.level();
        Villager villager = new Villager(EntityType.f_20492_, level);
        // A villager at level 2, so the reroll has to cover offers for both levels 1 and 2.
        villager.m_34375_(new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35594_, 2));
        level.m_7967_(villager);
        VillagerTrades.ItemListing[] novice = {(trader, random) -> new MerchantOffer(new ItemStack(Items.f_42516_), new ItemStack(Items.f_42616_), 12, 1, 0.05F)};
        VillagerTrades.ItemListing[] apprentice = {(trader, random) -> new MerchantOffer(new ItemStack(Items.f_42616_), new ItemStack(Items.f_42517_), 12, 5, 0.05F)};
        // One listing for level 1 and one for level 2, put into the game's global trade table; the
        // entry is removed right after the interaction so other tests do not see it.
        VillagerTrades.f_35627_.put(VillagerProfession.f_35594_, new Int2ObjectOpenHashMap<>(Map.of(1, novice, 2, apprentice)));
        villager.m_6616_();
        ServerPlayer player = holding(level, ModBoot.enchanted(Items.f_42398_, ModEnchantments.FIRM_STICK, 1));
        player.m_20260_(true);
        // A sneaking interaction with the stick triggers the reroll.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, villager));
        VillagerTrades.f_35627_.remove(VillagerProfession.f_35594_);
        assertEquals(2, villager.m_6616_().size(), "one novice and one apprentice offer");
    }

    @Test
    void waywardCompassMarksWrapAtItsRankAndCycle() {
        ServerLevel level = ModBoot.level();
        ItemStack compass = ModBoot.enchanted(Items.f_42522_, ModEnchantments.WAYWARD, 2);
        ServerPlayer player = holding(level, compass);
        // Not sneaking: the click is left to the block.
        assertFalse(useOn(player, new BlockPos(1, 64, 1)).isCanceled());
        // The unsneaking click writes no marker tag either.
        assertFalse(compass.m_41784_().m_128441_("EnchantaporeumWaywardX0"));

        player.m_20260_(true);
        assertTrue(useOn(player, new BlockPos(1, 64, 1)).isCanceled());
        // Markers at x = 1, 2 and 3: the third wraps to slot 0, giving X0 = 3 and X1 = 2, with the
        // count held at 2.
        useOn(player, new BlockPos(2, 64, 2));
        useOn(player, new BlockPos(3, 64, 3));
        CompoundTag tag = compass.m_41784_();
        // Rank 2 holds two markers; the third overwrites slot 0.
        assertEquals(3, tag.m_128451_("EnchantaporeumWaywardX0"));
        assertEquals(2, tag.m_128451_("EnchantaporeumWaywardX1"));
        assertEquals(2, tag.m_128451_("EnchantaporeumWaywardCount"));
        // Marking leaves the selected index at 0.
        assertEquals(0, tag.m_128451_("EnchantaporeumWaywardSelected"));

        player.m_20260_(false);
        // A plain right-click, not sneaking, is cancelled and moves the selection from 0 to 1.
        assertTrue(use(player).isCanceled());
        assertEquals(1, tag.m_128451_("EnchantaporeumWaywardSelected"));
    }

    @Test
    void livingAtlasFillsAMapThatKeepsItsEnchantments() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = holding(level, ModBoot.enchanted(Items.f_42676_, ModEnchantments.LIVING_ATLAS, 1));
        assertTrue(use(player).isCanceled());
        ItemStack atlas = player.m_21205_();
        // Using the enchanted item swaps the held stack for f_42573_, which must still carry
        // LIVING_ATLAS at level 1.
        assertTrue(atlas.m_150930_(Items.f_42573_));
        assertEquals(1, atlas.getEnchantmentLevel(ModEnchantments.LIVING_ATLAS.get()));
    }

    @Test
    void stalkerNameTagNamesTheMobWithAHiddenPlate() {
        ServerLevel level = ModBoot.level();
        ItemStack tag = ModBoot.enchanted(Items.f_42656_, ModEnchantments.STALKER, 1);
        // The tag's custom name, "Bob", is what the pig should receive.
        tag.m_41714_(Component.m_237113_("Bob"));
        ServerPlayer player = holding(level, tag);
        Pig pig = new Pig(EntityType.f_20510_, level);
        level.m_7967_(pig);
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, pig, Vec3.f_82478_);
        MinecraftForge.EVENT_BUS.post(event);
        assertTrue(event.isCanceled());
        assertEquals("Bob", pig.m_7770_().getString());
        assertFalse(pig.m_20151_());
        // The tag is used up by the naming.
        assertTrue(player.m_21205_().m_41619_());

        // An unnamed tag with only an ordinary trait is left to the vanilla name tag.
        ServerPlayer other = holding(level, ModBoot.enchanted(Items.f_42656_, ModEnchantments.STALKER, 1));
        Pig second = new Pig(EntityType.f_20510_, level);
        level.m_7967_(second);
        PlayerInteractEvent.EntityInteractSpecific unnamed = new PlayerInteractEvent.EntityInteractSpecific(other, InteractionHand.MAIN_HAND, second, Vec3.f_82478_);
        MinecraftForge.EVENT_BUS.post(unnamed);
        // The event is not cancelled and the second pig stays unnamed.
        assertFalse(unnamed.isCanceled());
        assertFalse(second.m_8077_());
    }

    @Test
    void mailmanParcelTakenByTheRecipientIsGoneFromTheOwnersOpenBag() {
        ServerLevel level = ModBoot.level();
        ServerPlayer owner = holding(level, ModBoot.enchanted(Items.f_42656_, ModEnchantments.MAILMAN, 1));
        // The recipient's name, Rob, matches the custom name given to the parcel below.
        ServerPlayer recipient = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "Rob"));
        level.m_7967_(recipient);
        Pig courier = new Pig(EntityType.f_20510_, level);
        level.m_7967_(courier);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(owner, InteractionHand.MAIN_HAND, courier, Vec3.f_82478_));
        owner.m_20260_(true);
        // A non-sneaking interaction with the pig, then a sneaking one, after which the owner's
        // container menu is the courier's bag.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(owner, InteractionHand.MAIN_HAND, courier, Vec3.f_82478_));
        AbstractContainerMenu ownerBag = owner.f_36096_;
        // An item renamed Rob goes on the cursor and is clicked into slot 0; an empty cursor
        // afterwards shows the slot took it.
        ownerBag.m_142503_(new ItemStack(Items.f_42415_).m_41714_(Component.m_237113_("Rob")));
        ownerBag.m_150399_(0, 0, ClickType.PICKUP, owner);
        assertTrue(ownerBag.m_142621_().m_41619_(), "the parcel is loaded");

        // The owner's bag is still open when the recipient opens the courier's bag and takes the parcel.
        recipient.m_20260_(true);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(recipient, InteractionHand.MAIN_HAND, courier, Vec3.f_82478_));
        recipient.f_36096_.m_150399_(0, 0, ClickType.PICKUP, recipient);
        assertTrue(recipient.f_36096_.m_142621_().m_150930_(Items.f_42415_));
        // The owner clicks slot 0 again in the still-open menu and gets nothing, so the parcel was
        // not duplicated.
        ownerBag.m_150399_(0, 0, ClickType.PICKUP, owner);
        assertTrue(ownerBag.m_142621_().m_41619_(), "one parcel is taken once");
    }

    @Test
    void mimicChestBoundByItsOwnerRefusesASneakingEmptyHandedIntruder() {
        ServerLevel level = ModBoot.level();
        BlockPos chest = new BlockPos(5, 64, 5);
        // Places a chest block with update flags 3.
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ServerPlayer owner = holding(level, ModBoot.enchanted(Items.f_42656_, ModEnchantments.MIMIC, 1));
        owner.m_20260_(true);
        // The owner, sneaking with the tag, binds the chest and the click is cancelled.
        assertTrue(useOn(owner, chest).isCanceled());
        // Sneaking with empty hands still opens a chest, so the lock must hold.
        ServerPlayer intruder = ModBoot.player(level);
        intruder.m_20260_(true);
        // The intruder's sneaking, empty-handed click is cancelled as well.
        assertTrue(useOn(intruder, chest).isCanceled());
    }

    @Test
    void mountCallStoresATameHorseAndCallsItBackStillOwned() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = holding(level, ModBoot.enchanted(Items.f_220219_, ModEnchantments.MOUNT_CALL, 1));
        player.m_20260_(true);
        SkeletonHorse horse = new SkeletonHorse(EntityType.f_20525_, level);
        horse.m_30651_(true);
        // The horse is tamed and owned by the player's UUID before the bind.
        horse.m_30586_(player.m_20148_());
        level.m_7967_(horse);
        PlayerInteractEvent.EntityInteract bind = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, horse);
        MinecraftForge.EVENT_BUS.post(bind);
        assertTrue(bind.isCanceled());
        // The sneaking interaction is cancelled and the horse is removed from the level.
        assertTrue(horse.m_213877_());

        use(player);
        // Plain use calls the horse back; the first AbstractHorse within 4 blocks of the player
        // must still be tamed and owned by the same UUID.
        AbstractHorse called = level.m_45976_(AbstractHorse.class, player.m_20191_().m_82400_(4.0D)).get(0);
        assertTrue(called.m_30614_());
        assertEquals(player.m_20148_(), called.m_21805_());
    }

    @Test
    void blazewatchSentryLeftFromAnEarlierSessionIsRemoved() {
        ServerLevel level = ModBoot.level();
        Blaze sentry = EntityType.f_20551_.m_20615_(level);
        // The persistent flag marks the blaze as a sentry, with no player around to own it.
        sentry.getPersistentData().m_128379_("EnchantaporeumBlazewatchSentry", true);
        level.m_7967_(sentry);
        // One living tick is enough for the handler to remove it.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(sentry));
        assertTrue(sentry.m_213877_(), "no live sentry owns it any more");
    }
}
