/*
 * Tests the mod's armour-stand interactions by posting a specific-entity interact event from the
 * player's main hand and reading the cancellation flag and the stand's resulting state. One test
 * turns a stand into a mini figure with a renamed, enchanted tag and refuses an unrenamed tag. The
 * other sets a flag in the stand's persistent data and uses sneaking to cycle its stored pose.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class ArmorStandEventsTest {
    /**
     * The hit location is the zero vector, so the tests vary only the held item, the stand and
     * sneaking.
     */
    private static PlayerInteractEvent.EntityInteractSpecific click(ServerPlayer player, ArmorStand stand) {
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, stand, Vec3.f_82478_);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void miniFigTagShrinksTheStandIntoAFigure() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ArmorStand stand = new ArmorStand(level, 2.0D, 64.0D, 2.0D);
        level.m_7967_(stand);
        ItemStack tag = ModBoot.enchanted(Items.f_42656_, ModEnchantments.MINI_FIG, 1);
        // The name has outer spaces, and the check below needs the stand's name to end in
        // "Creeper" with no trailing space.
        tag.m_41714_(Component.m_237113_("  Creeper "));
        player.m_21008_(InteractionHand.MAIN_HAND, tag);
        assertTrue(click(player, stand).isCanceled());
        assertTrue(ArmorStandEnchantments.isMiniFig(stand));
        assertTrue(stand.m_31666_());
        assertTrue(stand.m_7770_().getString().endsWith("Creeper"));
        // A successful use consumes the single tag and leaves the hand empty.
        assertTrue(player.m_21205_().m_41619_());

        // An unrenamed Mini-Fig tag is refused and kept.
        ArmorStand plain = new ArmorStand(level, 4.0D, 64.0D, 4.0D);
        level.m_7967_(plain);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42656_, ModEnchantments.MINI_FIG, 1));
        // A refusal is still reported as a cancelled event.
        assertTrue(click(player, plain).isCanceled());
        assertFalse(ArmorStandEnchantments.isMiniFig(plain));
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void poserStandCyclesPosesOnSneakClick() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ArmorStand stand = new ArmorStand(level, 2.0D, 64.0D, 2.0D);
        // What the armour-stand item writes onto the stand it places (done by a mixin in the game).
        stand.getPersistentData().m_128379_(ArmorStandEnchantments.POSER_KEY, true);
        level.m_7967_(stand);
        // The first click, without sneaking, passes uncancelled. The pose value of 2 after the two
        // sneaking clicks shows that the first click did not advance it.
        assertFalse(click(player, stand).isCanceled());
        player.m_20260_(true);
        assertTrue(click(player, stand).isCanceled());
        assertTrue(click(player, stand).isCanceled());
        assertEquals(2, stand.getPersistentData().m_128451_(ArmorStandEnchantments.POSE_KEY));
    }
}
