/*
 * Runs once vanilla has read a minecart container's saved data and, for chest carts alone, hands
 * the cart and that same tag to VehicleStorage.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.MinecartChest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** After vanilla finishes loading, resize this chest cart's inventory and restore the saved items. */
@Mixin(AbstractMinecartContainer.class)
public abstract class MinecartContainerStorageLoadMixin {
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void enchantaporeum$resizeAfterLoad(CompoundTag tag, CallbackInfo callback) {
        if ((Object) this instanceof MinecartChest chest) {
            // Resizing comes before restoring, so restoreLoadedItems works on the inventory at its
            // new size; other container cart types are left alone.
            VehicleStorage.resize(chest);
            VehicleStorage.restoreLoadedItems(chest, tag);
        }
    }
}
