/*
 * Replaces the inventory size and menu of chest minecarts with values driven by
 * VehicleStorage.capacity. Both hooks ask VehicleStorage about the same cart, so the size reported
 * to vanilla code and the menu layout a player opens agree.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleStorage;
import com.norlalia.enchantaporeum.menu.HoldfastMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecartChest.class)
public abstract class MinecartChestStorageMixin {
    @Inject(method = "getContainerSize", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$capacity(CallbackInfoReturnable<Integer> callback) {
        // Cancels at HEAD, so the vanilla size is never used for chest carts and the number always
        // comes from VehicleStorage.
        callback.setReturnValue(VehicleStorage.capacity((MinecartChest) (Object) this));
    }

    @Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$menu(int containerId, Inventory playerInventory, CallbackInfoReturnable<AbstractContainerMenu> callback) {
        MinecartChest self = (MinecartChest) (Object) this;
        int capacity = VehicleStorage.capacity(self);
        // Only capacities 45, 54 and 81 get a custom menu. For any other value no return value is
        // set and vanilla createMenu runs. A capacity of 45 is shown as 5 rows of 9.
        if (capacity == 45) {
            callback.setReturnValue(new ChestMenu(MenuType.f_39961_, containerId, playerInventory, self, 5));
        } else if (capacity == 54) {
            callback.setReturnValue(ChestMenu.m_39246_(containerId, playerInventory, self));
        } else if (capacity == 81) {
            callback.setReturnValue(new HoldfastMenu(containerId, playerInventory, self));
        }
    }
}
