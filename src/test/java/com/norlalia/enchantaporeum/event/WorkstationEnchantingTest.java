/*
 * Checks that workstation enchantments follow an item through placement and breaking, and which
 * enchantments the table and NonstandardEnchanting allow for each item family. Placement goes
 * through WorkstationFixtures.placeAnvil, and results are read both per player from
 * WorkstationPlacementEvents and per position from WorkstationEnchantmentsData. The last test
 * moves stacks into a StationSlotMenu through m_7648_ and checks what each kind of station slot
 * accepts and how many items it takes.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.compat.NonstandardEnchanting;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;
import com.norlalia.enchantaporeum.menu.StationSlotMenu;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Workstation enchantments offered at the table, carried onto the placed block and back off it. */
class WorkstationEnchantingTest {
    @Test
    void placedAnvilKeepsItsEnchantmentsAndDropsThemWhenBroken() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ItemStack anvil = new ItemStack(Items.f_42146_);
        anvil.m_41663_(ModEnchantments.BLACKWORK.get(), 3);
        anvil.m_41663_(ModEnchantments.REINFORCED.get(), 2);
        BlockPos pos = new BlockPos(4, 64, 4);
        // The levels must be readable both for the placing player and at the block position: 3 for
        // BLACKWORK and 2 for REINFORCED.
        WorkstationFixtures.placeAnvil(level, player, pos, anvil);
        assertEquals(3, WorkstationPlacementEvents.level(player, ModEnchantments.BLACKWORK.get()));
        assertEquals(2, WorkstationEnchantmentsData.get(level).level(pos, ModEnchantments.REINFORCED.get()));

        BlockEvent.BreakEvent broken = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        // After the post the event must be canceled, yet the block must be gone and the position's
        // data cleared. The handler therefore removes the block itself and spawns its own drop.
        MinecraftForge.EVENT_BUS.post(broken);
        assertTrue(broken.isCanceled(), "the vanilla drop is replaced");
        assertTrue(level.m_8055_(pos).m_60795_(), "block removed");
        assertEquals(0, WorkstationEnchantmentsData.get(level).level(pos, ModEnchantments.BLACKWORK.get()));
        // Searches item entities in a box grown by 2 around the position for the anvil item, and
        // fails if there is none. That drop must carry the same levels back, 3 and 2.
        ItemStack drop = level.m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).m_82400_(2)).stream()
                .map(ItemEntity::m_32055_).filter(s -> s.m_150930_(Items.f_42146_)).findFirst().orElseThrow();
        assertEquals(3, EnchantmentHelper.m_44843_(ModEnchantments.BLACKWORK.get(), drop));
        assertEquals(2, EnchantmentHelper.m_44843_(ModEnchantments.REINFORCED.get(), drop));
    }

    @Test
    void placingAnotherFamilyOrAPlainAnvilStoresNothing() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ItemStack tnt = new ItemStack(Items.f_41996_);
        tnt.m_41663_(ModEnchantments.CLUSTERBOMB.get(), 1);
        BlockPos pos = new BlockPos(8, 64, 8);
        // the tnt's enchantments are staged, but an anvil of another family is placed
        WorkstationFixtures.placeAnvil(level, player, pos, tnt);
        // Nothing may be stored for an anvil placed with an item of another family: the position's
        // encoded tag reports true from m_128456_, and the player's CLUSTERBOMB level reads 0.
        assertTrue(WorkstationEnchantmentsData.get(level).encoded(pos).m_128456_());
        assertEquals(0, WorkstationPlacementEvents.level(player, ModEnchantments.CLUSTERBOMB.get()));
    }

    @Test
    void tableOffersFollowTheWorkstationFamily() {
        ItemStack anvil = new ItemStack(Items.f_42146_);
        // With argument 30, every offer for the anvil item must be a WorkstationEnchantment of the
        // ANVIL family, and REINFORCED must be one of them.
        List<EnchantmentInstance> offers = EnchantmentHelper.m_44817_(30, anvil, false);
        assertFalse(offers.isEmpty());
        for (EnchantmentInstance offer : offers)
            assertTrue(offer.f_44947_ instanceof WorkstationEnchantment w && w.family() == WorkstationEnchantment.Family.ANVIL, offer.f_44947_.toString());
        assertTrue(offers.stream().anyMatch(o -> o.f_44947_ == ModEnchantments.REINFORCED.get()));
        // never offered at the table, even at its cost on its own family
        assertTrue(EnchantmentHelper.m_44817_(105, new ItemStack(Items.f_41996_), false).stream()
                .noneMatch(o -> o.f_44947_ == ModEnchantments.CRITICAL_MASS.get()));
        // The item f_42388_ gets no WorkstationEnchantment offers at all, which matches its
        // unsupported status further down.
        assertTrue(EnchantmentHelper.m_44817_(30, new ItemStack(Items.f_42388_), false).stream()
                .noneMatch(o -> o.f_44947_ instanceof WorkstationEnchantment));

        assertTrue(NonstandardEnchanting.supports(anvil));
        // The anvil item gives 15, the items f_42656_ and f_42617_ give 12 and 10, and an
        // unsupported item gives 0.
        assertEquals(15, NonstandardEnchanting.enchantability(anvil));
        assertEquals(12, NonstandardEnchanting.enchantability(new ItemStack(Items.f_42656_)));
        assertEquals(10, NonstandardEnchanting.enchantability(new ItemStack(Items.f_42617_)));
        assertFalse(NonstandardEnchanting.supports(new ItemStack(Items.f_42388_)));
        assertEquals(0, NonstandardEnchanting.enchantability(new ItemStack(Items.f_42388_)));

        // same family combines unless listed as a pair; families never mix
        assertTrue(ModEnchantments.REINFORCED.get().m_44695_(ModEnchantments.UNBOUNDED.get()));
        // This pair is checked in both directions, so the listed exclusion must hold whichever
        // enchantment is asked.
        assertFalse(ModEnchantments.UNBOUNDED.get().m_44695_(ModEnchantments.FRUGALITY.get()));
        assertFalse(ModEnchantments.FRUGALITY.get().m_44695_(ModEnchantments.UNBOUNDED.get()));
        assertFalse(ModEnchantments.REINFORCED.get().m_44695_(ModEnchantments.CLUSTERBOMB.get()));
    }

    @Test
    void bottleStationSlotTakesOnlyBottles() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        SimpleContainer station = new SimpleContainer(1);
        StationSlotMenu menu = new StationSlotMenu(1, player.m_150109_(), station, true);
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_41905_, 5));
        player.m_150109_().f_35974_.set(1, new ItemStack(Items.f_42590_, 5));
        // Menu slot 0 is the station, and after it come the player's 27 main inventory slots. The
        // hotbar therefore starts at menu index 28, which is inventory item 0, and index 29 is
        // inventory item 1.
        int hotbarStart = 1 + 27;
        // A refused move returns a stack for which m_41619_ is true and leaves all 5 items in
        // place. The accepted item then moves all 5 into the slot that takes bottles.
        assertTrue(menu.m_7648_(player, hotbarStart).m_41619_(), "stone refused");
        assertEquals(5, player.m_150109_().f_35974_.get(0).m_41613_());
        assertFalse(menu.m_7648_(player, hotbarStart + 1).m_41619_());
        assertTrue(station.m_8020_(0).m_150930_(Items.f_42590_));
        assertEquals(5, station.m_8020_(0).m_41613_());

        SimpleContainer single = new SimpleContainer(1);
        StationSlotMenu plain = new StationSlotMenu(2, player.m_150109_(), single, false);
        // With false as the last constructor argument, the slot takes a single item and leaves 4
        // of the 5 in the inventory.
        plain.m_7648_(player, hotbarStart);
        assertEquals(1, single.m_8020_(0).m_41613_(), "a plain station slot holds one item");
        assertEquals(4, player.m_150109_().f_35974_.get(0).m_41613_());
    }
}
