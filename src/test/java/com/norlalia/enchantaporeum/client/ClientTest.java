/*
 * Runs the started mod's client-side handlers against hand-built players. It covers tooltips
 * through ItemTooltipEvent, the registered HUD overlays and key mappings, a key press that travels
 * through SimpleChannel to a server player, and movement input through MovementInputUpdateEvent.
 * Tests that put a client player and level on the shared Minecraft instance clear them in finally
 * blocks, since later tests reuse that instance.
 */
package com.norlalia.enchantaporeum.client;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.menu.QuiverMenu;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Tooltips, HUD overlays and key mappings registered by the client start, and a key press reaching the server. */
class ClientTest {
    /**
     * Starts the lines with the stack's m_41786_ component, lets every tooltip subscriber append
     * to the same mutable list, then returns plain strings. The asserts compare these with
     * translation keys, so the keys are expected to come through untranslated here.
     */
    private static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void tooltipsDescribeBooksAndShowItemState() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        String sniper = "enchantment.enchantaporeum.sniper.description";
        ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.SNIPER.get(), 1));
        assertTrue(tooltip(book, player).contains(sniper));
        // The description is added only for the book; an Items.f_42411_ carrying the same
        // enchantment at level 1 must not get it.
        assertFalse(tooltip(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SNIPER, 1), player).contains(sniper));
        // A Wrath shield shows its kill count; a plain shield does not.
        String kills = "enchantment.enchantaporeum.wrath_shield.kills";
        assertTrue(tooltip(ModBoot.enchanted(Items.f_42740_, ModEnchantments.WRATH_SHIELD, 1), player).contains(kills));
        assertFalse(tooltip(new ItemStack(Items.f_42740_), player).contains(kills));
    }

    @Test
    void overlaysAndKeyMappingsAreRegistered() {
        // Only overlays in the enchantaporeum namespace are kept, reduced to their paths.
        Set<String> overlays = GuiOverlayManager.getOverlays().stream().map(NamedGuiOverlay::id)
                .filter(id -> id.m_135827_().equals("enchantaporeum")).map(id -> id.m_135815_()).collect(Collectors.toSet());
        // Set equality requires exactly these ten paths, so adding or removing an overlay means
        // updating this list.
        assertEquals(Set.of("apothic_blade", "baited_hook", "capacitor_charge", "chainmail_sightline", "cooldown", "legendary_fishing",
                "pig_flight_meter", "vindicators_rage", "toolbelt_bank", "yeeticus_charge"), overlays);
        // The registered mappings must appear in the options' key mapping array, and a failure
        // names the missing one by m_90860_.
        List<KeyMapping> keys = Arrays.asList(Minecraft.m_91087_().f_91066_.f_92059_);
        for (KeyMapping key : List.of(ArmorUtilityKeyMappings.BACKPACK, ArmorUtilityKeyMappings.TOOLBELT_PRIMARY,
                ArmorUtilityKeyMappings.TOOLBELT_SECONDARY, ArmorUtilityKeyMappings.QUIVER, ArmorUtilityKeyMappings.RELIQUARY)) {
            assertTrue(keys.contains(key), key.m_90860_());
        }
    }

    @Test
    void quiverKeyOnTheClientOpensTheQuiverOnTheServer() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ItemStack legs = new ItemStack(Items.f_42466_);
        legs.m_41663_(ChainmailArmorEnchantments.QUIVER, 1);
        player.m_8061_(EquipmentSlot.LEGS, legs);

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        LocalPlayer local = new LocalPlayer(minecraft, clientLevel, new ClientPacketListener(minecraft, player.m_36316_()));
        // The client player gets its own copy of the leggings rather than sharing the server
        // player's stack.
        local.m_8061_(EquipmentSlot.LEGS, legs.m_41777_());
        // The client player and level go on the shared Minecraft instance. setLocalPlayer makes
        // the test channel deliver client-sent packets as coming from this server player.
        minecraft.f_91074_ = local;
        minecraft.f_91073_ = clientLevel;
        SimpleChannel.setLocalPlayer(player);
        try {
            // m_90835_ records a press of the quiver's key, and the END client tick lets the mod's
            // key handlers act on it.
            KeyMapping.m_90835_(ArmorUtilityKeyMappings.QUIVER.getKey());
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        } finally {
            // Each m_90859_ call must use up one pending click, which is the only way this empty
            // loop ends. Draining them keeps a leftover drop click from reaching a later test.
            while (minecraft.f_91066_.f_92094_.m_90859_()) { } // the drop key shares the Q key
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
            SimpleChannel.setLocalPlayer(null);
        }
        // The server player's open menu in f_36096_ must now be a QuiverMenu, which proves the
        // press crossed the channel.
        assertInstanceOf(QuiverMenu.class, player.f_36096_);
    }

    @Test
    void aClientTickWithoutCursesLeavesAHeldKeyHeld() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        minecraft.f_91074_ = new LocalPlayer(minecraft, clientLevel, new ClientPacketListener(minecraft, ModBoot.player(ModBoot.level()).m_36316_()));
        minecraft.f_91073_ = clientLevel;
        KeyMapping sneak = minecraft.f_91066_.f_92090_;
        try {
            sneak.m_7249_(true); // held by toggle sneak, with no physical key down
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            // The mod's client tick handlers must leave a key held without a physical press as it
            // was when the player has no curses.
            assertTrue(sneak.m_90857_());
        } finally {
            // Resetting the key and clearing the player and level keeps this state out of the
            // other tests.
            sneak.m_7249_(false);
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
        }
    }

    @Test
    void bowmansFootworkKeepsTwoThirdsSpeedWhileDrawing() {
        ItemStack boots = new ItemStack(Items.f_42467_);
        boots.m_41663_(ChainmailArmorEnchantments.BOWMANS_FOOTWORK, 1);
        // The helper multiplies by 0.2, so 0.68 means the event left forward input at 3.4 from a
        // starting 1.0 (3.4 × 0.2 = 0.68), within 1.0E-4.
        assertEquals(0.68F, slowedForwardWhileDrawing(boots), 1.0E-4F);
    }

    @Test
    void perfectFitKeepsItsSpeedWhileUsingAnItem() {
        ItemStack boots = new ItemStack(Items.f_42475_);
        boots.m_41663_(DiamondArmorEnchantments.PERFECT_FIT, 1);
        // Here the event must leave forward input at 2.4, since 2.4 × 0.2 = 0.48.
        assertEquals(0.48F, slowedForwardWhileDrawing(boots), 1.0E-4F);
    }

    /** Forward input after the game's 0.2 item-use slowdown, which follows the event, for a client player drawing a bow in these boots. */
    private static float slowedForwardWhileDrawing(ItemStack boots) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(minecraft, new ClientLevel(Level.f_46428_),
                new ClientPacketListener(minecraft, ModBoot.player(ModBoot.level()).m_36316_()));
        local.m_8061_(EquipmentSlot.FEET, boots);
        local.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        // m_6672_ starts using the held Items.f_42411_, so the player is in the drawing state when
        // the event fires.
        local.m_6672_(InteractionHand.MAIN_HAND);
        Input input = new Input();
        // Forward input starts at 1.0, so the returned value is the event's factor times 0.2.
        input.f_108567_ = 1.0F;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, input));
        return input.f_108567_ * 0.2F;
    }
}
