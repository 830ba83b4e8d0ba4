/*
 * Tests the mod's anvil handling. Each check builds an AnvilUpdateEvent from two stacks and a
 * player, posts it on the Forge event bus, and reads back whether a listener cancelled it and what
 * output, cost and material cost it set. Players come from WorkstationFixtures.smithAtForge, whose
 * argument is the Blackwork level later read for that player. Each test therefore checks a
 * combination just below and at its required rank. The last test fills a real AnvilMenu beside a
 * placed anvil and checks that a player tick leaves the computed cost unchanged.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Secret anvil combinations, gated by the Blackwork rank of the anvil the player uses. */
class AnvilSecretTest {
    /**
     * Resolves the RegistryObject with get(), so the enchantment must already be registered when a
     * test calls this.
     */
    static ItemStack book(RegistryObject<Enchantment> enchantment, int level) {
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(enchantment.get(), level), book);
        return book;
    }

    /**
     * Takes already-resolved enchantments, so one book can carry several, as in the Demeter set
     * test with two per side.
     */
    static ItemStack book(Map<Enchantment, Integer> enchantments) {
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(enchantments, book);
        return book;
    }

    /**
     * The empty string and 1 fill the event's name and starting-cost arguments. The event is
     * returned after posting, so callers read the state that every listener left. It is static and
     * package-level, so ConfigToggleTest reuses it.
     */
    static AnvilUpdateEvent anvil(ItemStack left, ItemStack right, ServerPlayer player) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, "", 1, player);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void demeterFarmingBooksAssembleOnlyAtAForgeOfRankThree() {
        ItemStack left = book(ModEnchantments.BOUNTIFUL, 2), right = book(ModEnchantments.GREEN_THUMB, 3);
        // Rank 0 is below the gate, so both cancellation and an empty output are checked.
        AnvilUpdateEvent denied = anvil(left, right, WorkstationFixtures.smithAtForge(0));
        assertTrue(denied.isCanceled());
        assertTrue(denied.getOutput().m_41619_());

        AnvilUpdateEvent made = anvil(left, right, WorkstationFixtures.smithAtForge(3));
        assertFalse(made.isCanceled());
        Map<Enchantment, Integer> out = EnchantmentHelper.m_44831_(made.getOutput());
        // Assembly keeps each book's own level (Bountiful 2, Green Thumb 3) for a fixed 10 levels,
        // using one right-hand item.
        assertEquals(Map.of(ModEnchantments.BOUNTIFUL.get(), 2, ModEnchantments.GREEN_THUMB.get(), 3), out);
        assertEquals(10, made.getCost());
        assertEquals(1, made.getMaterialCost());
    }

    @Test
    void completeDemeterSetForgesTheSecretAtRankFourOnly() {
        // Each side holds two of the four enchantments at level 3, so together the books hold the
        // full set.
        ItemStack left = book(Map.of(ModEnchantments.GREEN_THUMB.get(), 3, ModEnchantments.BOUNTIFUL.get(), 3));
        ItemStack right = book(Map.of(ModEnchantments.CULTIVATOR.get(), 3, ModEnchantments.SPRINGTIDE.get(), 3));
        // Rank 3 is enough for the two-book assembly above but not for this, so the gate sits
        // between 3 and 4.
        assertTrue(anvil(left, right, WorkstationFixtures.smithAtForge(3)).isCanceled());
        AnvilUpdateEvent forged = anvil(left, right, WorkstationFixtures.smithAtForge(4));
        assertFalse(forged.isCanceled());
        assertEquals(Map.of(ModEnchantments.DEMETER.get(), 1), EnchantmentHelper.m_44831_(forged.getOutput()));
        assertTrue(forged.getOutput().m_41720_() instanceof EnchantedBookItem);
        assertEquals(40, forged.getCost());
    }

    @Test
    void farmingEnchantmentsNeverMixOntoAToolAndClownfishTiersCannotBeRaised() {
        // Even at rank 4 the farming book is refused when the left stack is a tool rather than a
        // book.
        ItemStack hoe = ModBoot.enchanted(Items.f_42392_, ModEnchantments.GREEN_THUMB, 1);
        assertTrue(anvil(hoe, book(ModEnchantments.BOUNTIFUL, 1), WorkstationFixtures.smithAtForge(4)).isCanceled());

        // These run at rank 0, so only the levels decide: two equal level-1 stacks are refused,
        // while 1 with 2 is allowed.
        ServerPlayer player = WorkstationFixtures.smithAtForge(0);
        assertTrue(anvil(ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1),
                ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1), player).isCanceled());
        assertFalse(anvil(ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1),
                ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 2), player).isCanceled());
    }

    @Test
    void frugalityDiscountsABlackworkMergeOnlyOnce() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        // The anvil's own stack carries Blackwork 4 and Frugality 1, and placeAnvil puts it at the
        // origin beside the player.
        ItemStack forge = new ItemStack(Items.f_42146_);
        forge.m_41663_(ModEnchantments.BLACKWORK.get(), 4);
        forge.m_41663_(ModEnchantments.FRUGALITY.get(), 1);
        WorkstationFixtures.placeAnvil(level, player, new BlockPos(0, 64, 0), forge);
        AnvilMenu menu = new AnvilMenu(1, player.m_150109_());
        player.f_36096_ = menu;
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41663_(Enchantments.f_44977_, 1);
        // The 20 set here is the first term of the cost sum below.
        sword.m_41742_(20);
        menu.m_38853_(0).m_5852_(sword);
        ItemStack smite = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44978_, 1), smite);
        menu.m_38853_(1).m_5852_(smite);
        // 20 + 1 for Smite + 4 for the lifted conflict, at Frugality 1: 25 * 0.8 = 20.
        assertEquals(20, menu.m_39028_());
        // A player tick must not apply Frugality again: at the same 0.8 rate, 20 would fall to 16.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertEquals(20, menu.m_39028_());
    }
}
