/*
 * Keeps fish quality, exotic name and colour, and legendary identity from being lost or mixed when
 * raw fish are smelted. At the head of canBurn, it refuses to cook when the raw fish in slot 0
 * would stack onto a slot 2 output whose quality, exotic name or legendary identity differs.
 * Around burn, the HEAD handler takes a snapshot of the input into the instance fields, and the
 * RETURN handler writes that snapshot onto the slot 2 output if burn returned true, then resets
 * the fields. The fields are only meaningful between those two handlers on the same furnace.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.FishQualityEvents;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnaceFishQualityMixin {
    /**
     * Snapshot fields filled at the head of burn and returned to these initial values after it
     * returns. 16777215 is the default colour and the value restored each time.
     */
    @Unique private int enchantaporeum$pendingFishQuality;
    @Unique private String enchantaporeum$pendingExoticFishName = "";
    @Unique private int enchantaporeum$pendingExoticFishColor = 16777215;
    @Unique private boolean enchantaporeum$pendingFishIdentity;
    @Unique private ItemStack enchantaporeum$pendingLegendaryFish = ItemStack.f_41583_;

    @Inject(method = "canBurn", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$keepQualityStacksSeparate(RegistryAccess access,
                                                          Recipe<?> recipe,
                                                          NonNullList<ItemStack> items,
                                                          int maxStackSize,
                                                          CallbackInfoReturnable<Boolean> cir) {
        // With fewer than three slots, the result is left to the original canBurn.
        if (items.size() < 3) return;
        ItemStack input = items.get(0);
        ItemStack result = items.get(2);
        // Only applies when slot 0 is a raw cookable fish and slot 2 is non-empty with m_41614_()
        // true. An empty output never needs matching.
        if (!FishQualityEvents.isRawCookableFish(input) || result.m_41619_() || !result.m_41614_()) return;
        boolean inputLegendary = LegendaryFishTrophy.isLegendaryFish(input);
        boolean resultLegendary = LegendaryFishTrophy.isLegendaryFish(result);
        // Refused when exactly one of the two stacks is legendary, or when both are legendary but
        // their identities differ.
        if (inputLegendary != resultLegendary || inputLegendary && !LegendaryFishTrophy.sameIdentity(input, result)) {
            cir.setReturnValue(false);
            return;
        }
        int inputQuality = FishQualityEvents.quality(input);
        String inputExotic = FishQualityEvents.exoticFishName(input);
        // Quality and exotic name must both match. Colour is not compared. If they match, nothing
        // is cancelled, and the original canBurn still applies its own checks.
        if (inputQuality != FishQualityEvents.quality(result) || !inputExotic.equals(FishQualityEvents.exoticFishName(result))) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "burn", at = @At("HEAD"))
    private void enchantaporeum$rememberFishQuality(RegistryAccess access,
                                                    Recipe<?> recipe,
                                                    NonNullList<ItemStack> items,
                                                    int maxStackSize,
                                                    CallbackInfoReturnable<Boolean> cir) {
        ItemStack input = items.isEmpty() ? ItemStack.f_41583_ : items.get(0);
        this.enchantaporeum$pendingFishQuality = FishQualityEvents.quality(input);
        this.enchantaporeum$pendingExoticFishName = FishQualityEvents.exoticFishName(input);
        this.enchantaporeum$pendingExoticFishColor = FishQualityEvents.exoticFishColor(input);
        // The identity is only written back for raw cookable fish that have a quality above 0 or a
        // non-blank exotic name, so plain fish leave the output alone.
        this.enchantaporeum$pendingFishIdentity = FishQualityEvents.isRawCookableFish(input)
                && (this.enchantaporeum$pendingFishQuality > 0 || !this.enchantaporeum$pendingExoticFishName.isBlank());
        this.enchantaporeum$pendingLegendaryFish = LegendaryFishTrophy.isLegendaryFish(input)
                ? input.m_255036_(1)
                : ItemStack.f_41583_;
    }

    @Inject(method = "burn", at = @At("RETURN"))
    private void enchantaporeum$restoreFishQuality(RegistryAccess access,
                                                   Recipe<?> recipe,
                                                   NonNullList<ItemStack> items,
                                                   int maxStackSize,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // Applies only when burn returned true and slot 2 holds a stack. The final false is passed
        // through to applyProcessedFishIdentity.
        if (cir.getReturnValue() && this.enchantaporeum$pendingFishIdentity && items.size() > 2 && !items.get(2).m_41619_()) {
            FishQualityEvents.applyProcessedFishIdentity(
                    items.get(2),
                    this.enchantaporeum$pendingFishQuality,
                    this.enchantaporeum$pendingExoticFishName,
                    this.enchantaporeum$pendingExoticFishColor,
                    false);
        }
        if (cir.getReturnValue() && !this.enchantaporeum$pendingLegendaryFish.m_41619_()
                && items.size() > 2 && !items.get(2).m_41619_()) {
            LegendaryFishTrophy.copyIdentity(this.enchantaporeum$pendingLegendaryFish, items.get(2));
        }
        // Resets run whether or not burn succeeded, so no snapshot outlives the call it was taken
        // for.
        this.enchantaporeum$pendingFishIdentity = false;
        this.enchantaporeum$pendingLegendaryFish = ItemStack.f_41583_;
        this.enchantaporeum$pendingFishQuality = 0;
        this.enchantaporeum$pendingExoticFishName = "";
        this.enchantaporeum$pendingExoticFishColor = 16777215;
    }
}
