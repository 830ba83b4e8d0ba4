/*
 * Binds each of the mod's six menu types to the client screen class that draws it, so that opening
 * one of these menus on the client builds the matching screen. The handler is on the mod event bus
 * and only for the client side, so it runs during client setup and never on a dedicated server.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.HoldfastMenu;
import com.norlalia.enchantaporeum.menu.MailmanMenu;
import com.norlalia.enchantaporeum.menu.QuiverMenu;
import com.norlalia.enchantaporeum.menu.ReliquaryMenu;
import com.norlalia.enchantaporeum.menu.SaddlebagMenu;
import com.norlalia.enchantaporeum.menu.StationSlotMenu;
import com.norlalia.enchantaporeum.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientMenuEvents {
    private ClientMenuEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(FMLClientSetupEvent event) {
        // enqueueWork defers the registrations to the main thread instead of running them on the
        // thread that fires the setup event.
        event.enqueueWork(() -> {
            // Each call pairs a registered menu type with a factory lambda that takes the menu,
            // the player's inventory and the title, so the menu class in the lambda must match the
            // screen's constructor.
            MenuScreens.m_96206_(ModMenus.HOLDFAST.get(), (HoldfastMenu menu, Inventory inventory, Component title) -> new HoldfastScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenus.STATION_SLOT.get(), (StationSlotMenu menu, Inventory inventory, Component title) -> new StationSlotScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenus.SADDLEBAGS.get(), (SaddlebagMenu menu, Inventory inventory, Component title) -> new SaddlebagScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenus.QUIVER.get(), (QuiverMenu menu, Inventory inventory, Component title) -> new QuiverScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenus.RELIQUARY.get(), (ReliquaryMenu menu, Inventory inventory, Component title) -> new ReliquaryScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenus.MAILMAN.get(), (MailmanMenu menu, Inventory inventory, Component title) -> new MailmanScreen(menu, inventory, title));
        });
    }
}
