/*
 * Adds weather-based bonuses to two shadowed int fields of a fishing hook once its Player, Level,
 * int, int constructor has finished. The owner's rod is found through FishingEnchantmentEvents and
 * its Stormchaser level is read. FishingWeatherBiomeEvents.bonus then builds a WeatherBonus from
 * the server level, the owner's m_20183_() position and that level, and the bonus is applied only
 * if it is active.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.FishingEnchantmentEvents;
import com.norlalia.enchantaporeum.event.FishingWeatherBiomeEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHook.class)
public abstract class StormchaserFishingHookMixin {
    @Shadow
    @Final
    @Mutable
    private int f_37096_;

    @Shadow
    @Final
    @Mutable
    private int f_37097_;

    @Inject(
            method = "<init>(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/Level;II)V",
            at = @At("RETURN")
    )
    private void enchantaporeum$stormchaser(
            Player owner,
            Level level,
            int vanillaLuck,
            int vanillaLure,
            CallbackInfo ci
    ) {
        // Only a ServerLevel can be passed to bonus, so hooks built in any other Level keep the
        // constructor's values.
        if (!(level instanceof ServerLevel server)) return;

        ItemStack rod = FishingEnchantmentEvents.fishingRod(owner);
        int storm = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.STORMCHASER.get());
        if (storm <= 0) return;

        FishingWeatherBiomeEvents.WeatherBonus bonus = FishingWeatherBiomeEvents.bonus(server, owner.m_20183_(), storm);
        if (!bonus.active()) return;

        // The bonus is added on top of whatever the constructor assigned rather than replacing it:
        // a luck bonus of 1 on an f_37096_ of 2 leaves 3.
        this.f_37096_ += bonus.luck();
        this.f_37097_ += bonus.lure();
    }
}
