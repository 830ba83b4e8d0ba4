/*
 * Tests the server-config list of disabled enchantments by setting Config.DISABLED_ENCHANTMENTS
 * and checking each read path. These are Config.isEnabled, the workstation level read,
 * EnchantmentEnablement's rank and active filters, a curse handler and the anvil handler. The list
 * is global state, so every test clears it in a finally block. One test also checks that a read
 * recovers once the list is cleared.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.registry.ModCurseEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** An enchantment listed in the server config acts as absent. */
class ConfigToggleTest {
    /**
     * Called with no ids, it sets an empty list; this is how each test re-enables everything.
     */
    private static void disable(String... ids) {
        Config.DISABLED_ENCHANTMENTS.set(List.of(ids));
    }

    @Test
    void disabledCurseOfUndyingNoLongerSavesThePlayer() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        ItemStack cursed = ModBoot.enchanted(Items.f_42388_, ModCurseEnchantments.CURSE_OF_UNDYING, 1);
        player.m_21008_(InteractionHand.OFF_HAND, cursed);
        try {
            disable("curse_of_undying");
            // The 1000 damage lands while the curse is disabled, and the checks after finally run
            // with the list cleared again.
            player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        } finally {
            disable();
        }
        assertFalse(player.m_6084_());
        assertFalse(cursed.m_41619_(), "a disabled curse is not spent");
    }

    @Test
    void idsMatchByPathOrFullIdAndLevelReadsDrop() {
        ServerPlayer player = WorkstationFixtures.smithAtForge(3);
        try {
            // A leading space and the namespace still match Blackwork, checked both by path and by
            // enchantment. Reinforced and a vanilla enchantment stay enabled.
            disable(" enchantaporeum:blackwork");
            assertFalse(Config.isEnabled("blackwork"));
            assertFalse(Config.isEnabled(ModEnchantments.BLACKWORK.get()));
            assertTrue(Config.isEnabled(ModEnchantments.REINFORCED.get()));
            assertTrue(Config.isEnabled(Enchantments.f_44962_));
            // the anvil still holds it, but the read treats it as absent
            assertEquals(0, WorkstationPlacementEvents.level(player, ModEnchantments.BLACKWORK.get()));
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("rank", 4);
            // rank reads 4 from the tag, but returns 0 for the disabled enchantment and 4 for an
            // enabled one named by path.
            assertEquals(0, EnchantmentEnablement.rank(tag, "rank", ModEnchantments.BLACKWORK.get()));
            assertEquals(4, EnchantmentEnablement.rank(tag, "rank", "reinforced"));
            // active drops disabled entries and keeps the rest with their levels.
            assertEquals(Map.of(ModEnchantments.REINFORCED.get(), 1), EnchantmentEnablement.active(
                    Map.of(ModEnchantments.BLACKWORK.get(), 2, ModEnchantments.REINFORCED.get(), 1)));
            // A namespaced vanilla id disables that enchantment too.
            disable("minecraft:mending");
            assertFalse(Config.isEnabled(Enchantments.f_44962_));
        } finally {
            disable();
        }
        // After clearing, the same player reads 3 again, so disabling changed no stored rank.
        assertEquals(3, WorkstationPlacementEvents.level(player, ModEnchantments.BLACKWORK.get()));
    }

    @Test
    void anvilMayNotRaiseADisabledEnchantment() {
        // Rank 3 is enough for the Demeter assembly, so only the config decides the results below.
        ServerPlayer player = WorkstationFixtures.smithAtForge(3);
        try {
            disable("green_thumb");
            // the Demeter assembly would give the left book Green Thumb it did not have
            assertTrue(AnvilSecretTest.anvil(AnvilSecretTest.book(ModEnchantments.BOUNTIFUL, 1),
                    AnvilSecretTest.book(ModEnchantments.GREEN_THUMB, 1), player).isCanceled());
            // it already carries it at that level, so combining stays allowed
            assertFalse(AnvilSecretTest.anvil(AnvilSecretTest.book(ModEnchantments.GREEN_THUMB, 1),
                    AnvilSecretTest.book(ModEnchantments.BOUNTIFUL, 1), player).isCanceled());
        } finally {
            disable();
        }
    }
}
