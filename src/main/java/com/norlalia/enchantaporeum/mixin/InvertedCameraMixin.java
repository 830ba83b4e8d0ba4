/*
 * After Camera.setup finishes, turns the view upside down when the focused entity is a player with
 * Curse of the Inverted equipped, as CurseUtil.equipped reports. The rotation f_90559_ is rolled
 * half a turn and the two vectors f_90555_ and f_90556_ are negated in place. Non-player focus and
 * uncursed players keep the vanilla camera.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class InvertedCameraMixin {
    /**
     * Final only forbids reassigning these fields, so their contents are modified in place
     * instead.
     */
    @Shadow @Final private Quaternionf f_90559_;
    @Shadow @Final private Vector3f f_90555_;
    @Shadow @Final private Vector3f f_90556_;

    /**
     * Runs at TAIL so it alters the values setup has just computed rather than being overwritten
     * by them.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void enchantaporeum$invertCamera(BlockGetter level, Entity focusedEntity, boolean detached,
                                             boolean mirrored, float partialTick, CallbackInfo ci) {
        if (!(focusedEntity instanceof Player player)
                || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_INVERTED.get())) {
            return;
        }
        // A rotation of pi about Z is half a turn; the two vectors are flipped in the same call so
        // all three values change together.
        this.f_90559_.rotateZ((float) Math.PI);
        this.f_90555_.mul(-1.0F);
        this.f_90556_.mul(-1.0F);
    }
}
