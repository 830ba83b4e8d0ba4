/*
 * Tests Yeeticus leggings on two paths. One is ArmorUtilityNetwork's charge and drop packets, sent
 * as the local player; the other is a thrown entity spawned after the player used the held item
 * for 50 level steps. chargedDrop sets game time at the start and end of a charge, sends a drop
 * that claims 40 ticks, and returns the speed of the newest item entity, or 0 when none appeared.
 * The local player is cleared in a finally block so that later tests do not send as this player.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.network.ArmorUtilityNetwork;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Yeeticus leggings charge the drop key (through the armour-utility packets) and trident throws. */
class YeeticusTest {
    private final ServerLevel level = ModBoot.level();

    private ServerPlayer yeeter(ItemStack held) {
        ServerPlayer player = ModBoot.player(level);
        ItemStack leggings = new ItemStack(Items.f_42470_);
        leggings.m_41663_(ArmorUtilityEnchantments.YEETICUS, 1);
        player.m_8061_(EquipmentSlot.LEGS, leggings);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return player;
    }

    private List<ItemEntity> dropped() {
        // Collects every item entity in the level, including ones from earlier drops, which is why
        // chargedDrop compares counts.
        return level.entities().stream().filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
    }

    /** Holds the drop key from one game time to another, as the client's key handler sends it; the flung item's speed. */
    private double chargedDrop(long from, long to, boolean start) {
        level.m_7831_(from);
        // With start false no charge packet goes out, to show that a drop without a charge throws
        // nothing.
        if (start) ArmorUtilityNetwork.startYeeticusCharge((byte) 0, InteractionHand.MAIN_HAND);
        level.m_7831_(to);
        int before = dropped().size();
        ArmorUtilityNetwork.sendYeeticusDrop(40, false);
        List<ItemEntity> items = dropped();
        // An unchanged count means the drop was refused. Otherwise the last entity in the list is
        // taken as the new one.
        if (items.size() == before) return 0.0D;
        return items.get(items.size() - 1).m_20184_().m_82553_();
    }

    @Test
    void aChargedDropFlingsOneItemAsFarAsTheServerClockAllows() {
        ServerPlayer player = yeeter(new ItemStack(Items.f_42594_, 5));
        SimpleChannel.setLocalPlayer(player);
        try {
            // Plain drop speed is 0.3; level 1 at a full 40-tick charge multiplies it by 1.5.
            assertEquals(0.45D, chargedDrop(1000L, 1040L, true), 1e-6);
            assertEquals(4, player.m_21205_().m_41613_(), "one item thrown");
            // The client claims 40 ticks but only 10 passed on the server: 1 + 0.25 * 0.5.
            assertEquals(0.3D * 1.125D, chargedDrop(1100L, 1110L, true), 1e-6);
            assertEquals(0.0D, chargedDrop(1200L, 1240L, false), "no charge begun, nothing thrown");
            // 3 remain: the second drop threw one more item and the third threw none.
            assertEquals(3, player.m_21205_().m_41613_());
        } finally {
            SimpleChannel.setLocalPlayer(null);
        }
    }

    @Test
    void aTridentHeldPastItsThrowTimeFliesFaster() {
        level.m_7831_(1000L);
        ItemStack trident = new ItemStack(Items.f_42713_);
        ServerPlayer player = yeeter(trident);
        player.m_6672_(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 50; i++) level.m_8793_(() -> true); // 10 ticks to ready the throw, 40 to charge it
        ThrownTrident thrown = new ThrownTrident(level, player, trident);
        // The throw starts at speed 2.5 with no spread. Spawning must scale that by 1.5, and
        // rangeMultiplier must report the same factor.
        thrown.m_37251_(player, 0.0F, 0.0F, 0.0F, 2.5F, 0.0F);
        level.m_7967_(thrown);
        assertEquals(2.5D * 1.5D, thrown.m_20184_().m_82553_(), 1e-4);
        assertEquals(1.5D, YeeticusEvents.rangeMultiplier(thrown), 1e-6);
    }
}
