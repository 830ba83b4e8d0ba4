/*
 * After Forge's ItemFishedEvent constructor runs, swaps its stacks field for a NonNullList built
 * on the drops list the constructor received. The swap goes through NonNullList's two-argument
 * constructor with a null default.
 */
package com.norlalia.enchantaporeum.mixin;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemFishedEvent.class, remap = false)
public abstract class ItemFishedEventDropsMixin {
    @Shadow
    @Final
    @Mutable
    private NonNullList<ItemStack> stacks;

    /**
     * Runs at RETURN so it replaces whatever the constructor stored in stacks.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void enchantaporeum$useRealFishingDrops(List<ItemStack> drops, int rodDamage, FishingHook hook, CallbackInfo callbackInfo) {
        this.stacks = new EnchantaporeumBackedDrops(drops);
    }

    @Unique
    private static final class EnchantaporeumBackedDrops extends NonNullList<ItemStack> {
        private EnchantaporeumBackedDrops(List<ItemStack> backing) {
            super(backing, null);
        }
    }
}
