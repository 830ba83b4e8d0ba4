package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Job 17: secret anvil combinations, gated by the Blackwork rank of the anvil the player uses. */
class AnvilSecretTest {
    static ItemStack book(RegistryObject<Enchantment> enchantment, int level) {
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(enchantment.get(), level), book);
        return book;
    }

    static ItemStack book(Map<Enchantment, Integer> enchantments) {
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(enchantments, book);
        return book;
    }

    static AnvilUpdateEvent anvil(ItemStack left, ItemStack right, ServerPlayer player) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, "", 1, player);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void demeterFarmingBooksAssembleOnlyAtAForgeOfRankThree() {
        ItemStack left = book(ModEnchantments.BOUNTIFUL, 2), right = book(ModEnchantments.GREEN_THUMB, 3);
        AnvilUpdateEvent denied = anvil(left, right, WorkstationFixtures.smithAtForge(0));
        assertTrue(denied.isCanceled());
        assertTrue(denied.getOutput().m_41619_());

        AnvilUpdateEvent made = anvil(left, right, WorkstationFixtures.smithAtForge(3));
        assertFalse(made.isCanceled());
        Map<Enchantment, Integer> out = EnchantmentHelper.m_44831_(made.getOutput());
        assertEquals(Map.of(ModEnchantments.BOUNTIFUL.get(), 2, ModEnchantments.GREEN_THUMB.get(), 3), out);
        assertEquals(10, made.getCost());
        assertEquals(1, made.getMaterialCost());
    }

    @Test
    void completeDemeterSetForgesTheSecretAtRankFourOnly() {
        ItemStack left = book(Map.of(ModEnchantments.GREEN_THUMB.get(), 3, ModEnchantments.BOUNTIFUL.get(), 3));
        ItemStack right = book(Map.of(ModEnchantments.CULTIVATOR.get(), 3, ModEnchantments.SPRINGTIDE.get(), 3));
        assertTrue(anvil(left, right, WorkstationFixtures.smithAtForge(3)).isCanceled());
        AnvilUpdateEvent forged = anvil(left, right, WorkstationFixtures.smithAtForge(4));
        assertFalse(forged.isCanceled());
        assertEquals(Map.of(ModEnchantments.DEMETER.get(), 1), EnchantmentHelper.m_44831_(forged.getOutput()));
        assertTrue(forged.getOutput().m_41720_() instanceof EnchantedBookItem);
        assertEquals(40, forged.getCost());
    }

    @Test
    void farmingEnchantmentsNeverMixOntoAToolAndClownfishTiersCannotBeRaised() {
        ItemStack hoe = ModBoot.enchanted(Items.f_42392_, ModEnchantments.GREEN_THUMB, 1);
        assertTrue(anvil(hoe, book(ModEnchantments.BOUNTIFUL, 1), WorkstationFixtures.smithAtForge(4)).isCanceled());

        ServerPlayer player = WorkstationFixtures.smithAtForge(0);
        assertTrue(anvil(ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1),
                ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1), player).isCanceled());
        assertFalse(anvil(ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 1),
                ModBoot.enchanted(Items.f_42523_, ModEnchantments.CLOWNFISH, 2), player).isCanceled());
    }
}
