/*
 * Registers the mod's container menu types in a deferred register and attaches it to the mod bus.
 * Five of the six are built with IForgeMenuType.create, whose client-side factory also receives a
 * FriendlyByteBuf of extra data sent when the server opens the menu. HOLDFAST alone uses the
 * vanilla MenuType constructor, whose factory gets only the window id and the player inventory.
 */
package com.norlalia.enchantaporeum.registry;

import com.norlalia.enchantaporeum.menu.HoldfastMenu;
import com.norlalia.enchantaporeum.menu.MailmanMenu;
import com.norlalia.enchantaporeum.menu.QuiverMenu;
import com.norlalia.enchantaporeum.menu.ReliquaryMenu;
import com.norlalia.enchantaporeum.menu.SaddlebagMenu;
import com.norlalia.enchantaporeum.menu.StationSlotMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
   private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "enchantaporeum");
   /**
    * Because this type carries no extra-data buffer, HoldfastMenu's client-side constructor has to
    * build the menu from the window id and the inventory alone.
    */
   public static final RegistryObject<MenuType<HoldfastMenu>> HOLDFAST = MENUS.register("holdfast", () -> new MenuType(HoldfastMenu::new, FeatureFlags.f_244377_));
   /**
    * For this entry and the four below, the client-side constructor reads the buffer in the order
    * the server wrote it, so the server code that opens each menu and the menu class must agree on
    * that layout.
    */
   public static final RegistryObject<MenuType<StationSlotMenu>> STATION_SLOT = MENUS.register("station_slot", () -> IForgeMenuType.create(StationSlotMenu::new));
   public static final RegistryObject<MenuType<SaddlebagMenu>> SADDLEBAGS = MENUS.register("saddlebags", () -> IForgeMenuType.create(SaddlebagMenu::new));
   public static final RegistryObject<MenuType<QuiverMenu>> QUIVER = MENUS.register("quiver", () -> IForgeMenuType.create(QuiverMenu::new));
   public static final RegistryObject<MenuType<ReliquaryMenu>> RELIQUARY = MENUS.register("reliquary", () -> IForgeMenuType.create(ReliquaryMenu::new));
   public static final RegistryObject<MenuType<MailmanMenu>> MAILMAN = MENUS.register("mailman", () -> IForgeMenuType.create(MailmanMenu::new));

   private ModMenus() {
   }

   public static void register(IEventBus bus) {
      // Call this during mod construction; get() on these fields throws until the menu registry is
      // filled.
      MENUS.register(bus);
   }
}
