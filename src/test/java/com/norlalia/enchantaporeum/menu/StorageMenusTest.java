/*
 * Exercises the mod's storage menus against a level and players from ModBoot. Each test builds a
 * player and the item or container behind a menu, opens the menu through the mod's open paths or
 * its constructors, moves stacks with quick-move clicks, and checks where they end up. The quiver
 * test also checks that arrows are kept in the leggings' tag and come back when the menu is
 * rebuilt. The last test pairs registered menu types with their screen constructors, feeding each
 * the open data the server would write.
 */
package com.norlalia.enchantaporeum.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.event.ArmorUtilityStorage;
import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;
import com.norlalia.enchantaporeum.network.ArmorUtilityNetwork;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModMenus;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** The storage menus open the game's way, keep what is moved into them, and have their screens. */
class StorageMenusTest {
    /**
     * Puts a new f_42466_ stack in the LEGS slot and adds the Quiver enchantment only when
     * quiverLevel is positive. So 0 gives plain leggings for the refusal case, and 2 gives a
     * quiver whose menu reports capacity 2.
     */
    private static ServerPlayer quiverWearer(ServerLevel level, int quiverLevel) {
        ServerPlayer player = ModBoot.player(level);
        ItemStack legs = new ItemStack(Items.f_42466_);
        if (quiverLevel > 0) legs.m_41663_(ChainmailArmorEnchantments.QUIVER, quiverLevel);
        player.m_8061_(EquipmentSlot.LEGS, legs);
        return player;
    }

    @Test
    void quiverOpenedByItsKeyPacketKeepsArrowsOnTheLeggings() {
        ServerPlayer player = quiverWearer(ModBoot.level(), 2);
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42412_, 16));
        // The local player is set so the sent packet is handled for this player. The finally block
        // clears it even if send throws, so no later test sees a stale player.
        SimpleChannel.setLocalPlayer(player);
        try {
            ArmorUtilityNetwork.send(ArmorUtilityNetwork.OPEN_QUIVER);
        } finally {
            SimpleChannel.setLocalPlayer(null);
        }
        // Opening replaces the open-menu field f_36096_ with the quiver menu; assertInstanceOf
        // both checks and casts it.
        QuiverMenu menu = assertInstanceOf(QuiverMenu.class, player.f_36096_);
        assertEquals(2, menu.capacity());
        // Shift-click hotbar slot 0 (after the 2 quiver slots and 27 main-inventory slots).
        menu.m_7648_(player, 2 + 27);
        // All 16 arrows left hotbar slot 0, so they fit into the two quiver slots.
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());
        // After m_6915_ the open menu must no longer be the quiver, so the next check reads
        // storage from the leggings' tag rather than from the menu.
        player.m_6915_();
        assertNotSame(menu, player.f_36096_);

        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        // Tag type 10 selects compound entries; exactly one entry means the 16 arrows were kept as
        // a single stack under EnchantaporeumQuiverItems.
        assertEquals(1, legs.m_41783_().m_128437_("EnchantaporeumQuiverItems", 10).size());
        // Reopening builds a fresh menu, so finding 16 arrows in slot 0 proves they were read back
        // from the leggings, not from the old menu object.
        ChainmailQuiverStorage.open(player);
        QuiverMenu reopened = assertInstanceOf(QuiverMenu.class, player.f_36096_);
        assertNotSame(menu, reopened);
        ItemStack stored = reopened.m_38853_(0).m_7993_();
        assertTrue(stored.m_150930_(Items.f_42412_));
        assertEquals(16, stored.m_41613_());
    }

    @Test
    void storageRulesRefuseWrongItemsPagesAndPermissions() {
        ServerLevel level = ModBoot.level();
        // No Quiver enchantment: the key opens nothing.
        ServerPlayer plain = quiverWearer(level, 0);
        ChainmailQuiverStorage.open(plain);
        // With no Quiver enchantment nothing opens, so the open menu stays the very same object as
        // the inventory menu f_36095_.
        assertSame(plain.f_36095_, plain.f_36096_);

        // A quiver slot takes arrows only.
        ServerPlayer player = quiverWearer(level, 1);
        ChainmailQuiverStorage.open(player);
        QuiverMenu quiver = (QuiverMenu) player.f_36096_;
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_41905_, 5));
        // Capacity 1 means one quiver slot, so hotbar slot 0 sits at 1 + 27. The f_41905_ stack
        // must keep all 5 items and the quiver slot must stay empty.
        quiver.m_7648_(player, 1 + 27);
        assertEquals(5, player.m_150109_().m_8020_(0).m_41613_());
        assertTrue(quiver.m_38853_(0).m_7993_().m_41619_());

        // Holdfast: page 1 shows backing slots 54..80; its slots past 80 take nothing.
        SimpleContainer store = new SimpleContainer(HoldfastMenu.TOTAL_SIZE);
        store.m_6836_(60, new ItemStack(Items.f_42412_, 3));
        // Slot 6 is empty before the page turn, and after button 1 it holds the 3 items stored at
        // backing index 60, since 54 + 6 = 60.
        HoldfastMenu holdfast = new HoldfastMenu(1, player.m_150109_(), store);
        assertTrue(holdfast.m_38853_(6).m_7993_().m_41619_());
        assertTrue(holdfast.m_6366_(player, 1));
        assertEquals(3, holdfast.m_38853_(6).m_7993_().m_41613_());
        // On page 1, slot 30 maps past 80 (54 + 30 = 84), so it must refuse even an arrow, and
        // button 7 must be refused.
        assertFalse(holdfast.m_38853_(30).m_5857_(new ItemStack(Items.f_42412_)));
        assertFalse(holdfast.m_6366_(player, 7));

        // Mailman without take permission: the parcel can be neither taken nor shift-clicked out.
        SimpleContainer bag = new SimpleContainer(1);
        bag.m_6836_(0, new ItemStack(Items.f_42412_, 4));
        // The two flags are false, true here and true, false in the next test; the test names tie
        // the first to take permission and the second to load permission. Pickup is refused and
        // quick-move returns empty, leaving all 4 in the bag.
        MailmanMenu mail = new MailmanMenu(2, player.m_150109_(), bag, ModBoot.player(level), false, true);
        assertFalse(mail.m_38853_(0).m_8010_(player));
        assertTrue(mail.m_7648_(player, 0).m_41619_());
        assertEquals(4, bag.m_8020_(0).m_41613_());
    }

    @Test
    void mailmanWithoutLoadPermissionTakesNoShiftClickedItems() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        SimpleContainer bag = new SimpleContainer(1);
        bag.m_6836_(0, new ItemStack(Items.f_42412_, 4));
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42412_, 2));
        MailmanMenu mail = new MailmanMenu(2, player.m_150109_(), bag, ModBoot.player(level), true, false);
        // Shift-click hotbar slot 0 (after the mail slot and 27 main-inventory slots).
        mail.m_7648_(player, 1 + 27);
        // Load permission is off, so neither side changes: the bag keeps 4 and the hotbar keeps 2.
        assertEquals(4, bag.m_8020_(0).m_41613_());
        assertEquals(2, player.m_150109_().m_8020_(0).m_41613_());
    }

    @Test
    void backpackRefusesAnotherBackpackThatHoldsItems() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        ItemStack inner = new ItemStack(Items.f_42469_);
        inner.m_41663_(ArmorUtilityEnchantments.BACKPACK, 1);
        player.m_8061_(EquipmentSlot.CHEST, inner);
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42412_, 8));
        // The first opening quick-moves 8 arrows into the inner backpack, so that stack already
        // holds items when it is later offered to another backpack.
        ArmorUtilityStorage.openBackpack(player);
        // Shift-click hotbar slot 0 (after the backpack's 2 rows and 27 main-inventory slots).
        player.f_36096_.m_150399_(18 + 27, 0, ClickType.QUICK_MOVE, player);
        player.m_6915_();

        ItemStack outer = new ItemStack(Items.f_42469_);
        outer.m_41663_(ArmorUtilityEnchantments.BACKPACK, 1);
        player.m_8061_(EquipmentSlot.CHEST, outer);
        // The same inner stack object goes back into hotbar slot 0, so assertSame below can prove
        // it never moved.
        player.m_150109_().m_6836_(0, inner);
        ArmorUtilityStorage.openBackpack(player);
        player.f_36096_.m_150399_(18 + 27, 0, ClickType.QUICK_MOVE, player);
        // The outer backpack's container must stay empty after the quick-move.
        assertTrue(((ChestMenu) player.f_36096_).m_39261_().m_7983_(), "backpacks do not nest");
        assertSame(inner, player.m_150109_().m_8020_(0));
    }

    @Test
    void everyMenuTypeHasAScreenBuiltFromTheServersOpenData() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ServerPlayer courier = ModBoot.player(level);
        // Each lambda writes what that menu's client side reads: a number for quiver, reliquary
        // and saddlebags; a boolean for the station slot; the courier's entity id plus two
        // booleans for the mailman; and nothing for holdfast.
        check(ModMenus.QUIVER.get(), player, b -> b.m_130130_(3));
        check(ModMenus.RELIQUARY.get(), player, b -> b.m_130130_(2));
        check(ModMenus.SADDLEBAGS.get(), player, b -> b.m_130130_(27));
        check(ModMenus.STATION_SLOT.get(), player, b -> b.writeBoolean(true));
        check(ModMenus.MAILMAN.get(), player, b -> { b.m_130130_(courier.m_19879_()); b.writeBoolean(true); b.writeBoolean(false); });
        check(ModMenus.HOLDFAST.get(), player, b -> { });
        // Built again to read back decoded values: quiver capacity 3, and a bottle station from
        // the true flag.
        assertEquals(3, ((QuiverMenu) check(ModMenus.QUIVER.get(), player, b -> b.m_130130_(3))).capacity());
        assertTrue(((StationSlotMenu) check(ModMenus.STATION_SLOT.get(), player, b -> b.writeBoolean(true))).isBottleStation());
    }

    /**
     * Looks up the screen constructor for type, fills a new buffer, and builds the menu with
     * container id 5 from that buffer as a client would. It then requires the built screen to wrap
     * that very menu. The menu is returned so callers can inspect what was decoded.
     */
    private static <T extends AbstractContainerMenu> T check(MenuType<T> type, ServerPlayer player, Consumer<FriendlyByteBuf> written) {
        MenuScreens.ScreenConstructor<T, ?> screens = MenuScreens.m_96199_(type);
        assertNotNull(screens, "no screen registered for " + type);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        written.accept(buffer);
        T menu = type.create(5, player.m_150109_(), buffer);
        MenuAccess<T> screen = screens.m_96214_(menu, player.m_150109_(), Component.m_237113_("t"));
        assertSame(menu, screen.m_6262_());
        return menu;
    }
}
