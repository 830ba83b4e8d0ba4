/*
 * Runs just before hurtAndBreak shrinks a broken stack. When the holder is a server player, it
 * hands the item to four handlers in turn: NetheriteArmorEvents to reclaim it, then the armor
 * utility, chainmail quiver and reliquary storages to spill their contents. Placing the hook
 * before the shrink lets them read the stack's data while it is still intact.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ArmorUtilityStorage;
import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;
import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;
import com.norlalia.enchantaporeum.event.ReliquaryStorage;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStack.class)
public abstract class ArmorUtilityItemBreakMixin {
    @Inject(method = "hurtAndBreak", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;shrink(I)V"))
    private void enchantaporeum$spillArmorStorageBeforeBreak(int amount, LivingEntity entity, Consumer<LivingEntity> onBroken, CallbackInfo ci) {
        // Non-player entities and client-side players are skipped entirely.
        if (entity instanceof ServerPlayer player) {
            ItemStack self = (ItemStack) (Object) this;
            NetheriteArmorEvents.reclaimBrokenEquipment(player, self);
            ArmorUtilityStorage.spillStorageOnBreak(player, self);
            ChainmailQuiverStorage.spillStorageOnBreak(player, self);
            ReliquaryStorage.spillStorageOnBreak(player, self);
        }
    }
}
