/*
 * Runs the legendary_sizes subcommand through the Brigadier dispatcher returned by
 * ModBoot.LOADER.startServer and checks what ends up in the player's inventory. A permitted player
 * gets eight Items.f_42275_ stacks whose BlockEntityTag lists hold the fish. A source with
 * permission 0, or one with no entity, throws and gives nothing. Both tests read their results
 * through the boxes helper.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norlalia.enchantaporeum.ModBoot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** `/enchantaporeum legendary_sizes` gives the player eight size-test boxes. */
class LegendaryFishTestCommandTest {
    /**
     * Collects each inventory slot whose stack matches Items.f_42275_; an empty list is what the
     * failure test expects.
     */
    private static List<ItemStack> boxes(ServerPlayer player) {
        List<ItemStack> boxes = new ArrayList<>();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(Items.f_42275_)) boxes.add(inventory.m_8020_(i));
        }
        return boxes;
    }

    @Test
    void commandGivesEightFilledBoxes() throws CommandSyntaxException {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        CommandDispatcher<CommandSourceStack> dispatcher = ModBoot.LOADER.startServer(level.m_7654_());

        // The command's return value matches the number of boxes given, 8.
        assertEquals(8, dispatcher.execute("/enchantaporeum legendary_sizes", new CommandSourceStack(player, 2)));
        List<ItemStack> boxes = boxes(player);
        assertEquals(8, boxes.size());
        int fish = 0;
        for (ItemStack box : boxes) {
            CompoundTag blockEntity = box.m_41737_("BlockEntityTag");
            assertNotNull(blockEntity);
            // Type id 10 selects the compound entries of the Items list.
            ListTag items = blockEntity.m_128437_("Items", 10);
            // 188 fish over 8 boxes of 23 or 24 each: 8 * 23 = 184 leaves 4, so exactly four boxes
            // hold 24.
            assertTrue(items.size() == 24 || items.size() == 23);
            // The first entry of each box is in slot 0.
            assertEquals(0, items.m_128728_(0).m_128445_("Slot"));
            fish += items.size();
        }
        // 47 sizes for each of the four species.
        assertEquals(4 * 47, fish);
        // A non-empty player.messages shows that feedback reached the player.
        assertFalse(player.messages.isEmpty());
    }

    @Test
    void commandNeedsPermissionAndAPlayer() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        CommandDispatcher<CommandSourceStack> dispatcher = ModBoot.LOADER.startServer(level.m_7654_());

        // A player at permission 0 and a null entity at permission 4 both throw, and the check
        // after the calls shows that neither run gave boxes.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("enchantaporeum legendary_sizes", new CommandSourceStack(player, 0)));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("enchantaporeum legendary_sizes", new CommandSourceStack(null, 4)));
        assertTrue(boxes(player).isEmpty());
    }
}
