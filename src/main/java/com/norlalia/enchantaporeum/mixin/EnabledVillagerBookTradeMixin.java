/*
 * Narrows the enchantments that EnchantBookForEmeralds can offer. The first Stream.filter call in
 * getOffer is redirected, so each enchantment must pass both Config.isEnabled and vanilla's own
 * predicate.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.minecraft.world.entity.npc.VillagerTrades$EnchantBookForEmeralds")
public abstract class EnabledVillagerBookTradeMixin {

    @Redirect(method = "getOffer", at = @At(value = "INVOKE", ordinal = 0, remap = false,
            target = "Ljava/util/stream/Stream;filter(Ljava/util/function/Predicate;)Ljava/util/stream/Stream;"))
    private Stream<Enchantment> enchantaporeum$tradeable(Stream<Enchantment> source, Predicate<Enchantment> vanilla) {
        // Config is checked first, so vanilla's predicate is only tested for enabled enchantments.
        return source.filter(enchantment -> Config.isEnabled(enchantment) && vanilla.test(enchantment));
    }
}
