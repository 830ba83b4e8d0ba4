/*
 * Lets VehicleStorage decide how many slots a chest boat has, and picks a menu that matches.
 * getContainerSize always answers with VehicleStorage.capacity. After saved data is read, the boat
 * is resized and its items are restored. createMenu builds its own menu for capacities of 45, 54
 * or 81.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleStorage;
import com.norlalia.enchantaporeum.menu.HoldfastMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChestBoat.class)
public abstract class ChestBoatStorageMixin {

    @Inject(method = "getContainerSize", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$capacity(CallbackInfoReturnable<Integer> cir) {
        // Cancels the vanilla body, so each call returns VehicleStorage.capacity for this boat
        // instead of vanilla's own count.
        cir.setReturnValue(VehicleStorage.capacity((ChestBoat) (Object) this));
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void enchantaporeum$resizeAfterLoad(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL, after vanilla's own read. The resize comes before restoreLoadedItems,
        // which reads the same tag.
        VehicleStorage.resize((ChestBoat) (Object) this);
        VehicleStorage.restoreLoadedItems((ChestBoat) (Object) this, tag);
    }

    @Inject(method = "createMenu", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$menu(int syncId, Inventory inventory, Player player,
                                     CallbackInfoReturnable<AbstractContainerMenu> cir) {
        ChestBoat boat = (ChestBoat) (Object) this;
        int capacity = VehicleStorage.capacity(boat);
        // For 45, a ChestMenu of five rows of nine is built on the boat. 81 gets a HoldfastMenu.
        // Any other capacity leaves the callback untouched, so vanilla builds its own menu.
        if (capacity == 45) {
            cir.setReturnValue(new ChestMenu(MenuType.f_39961_, syncId, inventory, boat, 5));
        } else if (capacity == 54) {
            cir.setReturnValue(ChestMenu.m_39246_(syncId, inventory, boat));
        } else if (capacity == 81) {
            cir.setReturnValue(new HoldfastMenu(syncId, inventory, boat));
        }
    }
}
