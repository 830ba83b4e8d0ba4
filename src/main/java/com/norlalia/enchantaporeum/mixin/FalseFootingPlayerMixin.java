/*
 * While CurseUtil.equipped finds CURSE_OF_FALSE_FOOTING on the player, maybeBackOffFromEdge
 * returns the incoming motion unchanged, so vanilla's adjustment of that motion is skipped.
 * Without the curse, vanilla runs as usual.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class FalseFootingPlayerMixin {

    @Inject(method = "maybeBackOffFromEdge", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$falseFooting(Vec3 motion, MoverType type, CallbackInfoReturnable<Vec3> cir) {
        Player player = (Player) (Object) this;
        if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_FALSE_FOOTING.get())) {
            cir.setReturnValue(motion);
        }
    }
}
