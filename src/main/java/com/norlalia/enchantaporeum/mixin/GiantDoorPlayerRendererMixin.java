/*
 * After PlayerRenderer.setModelProperties returns, and only while m_6117_() is true and m_21211_()
 * is a shield with GIANT_DOOR, this sets both arm-pose fields of the player model to BLOCK.
 * Because it runs after the original method, it overrides whatever poses that method assigned.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class GiantDoorPlayerRendererMixin {
    @Inject(method = "setModelProperties", at = @At("RETURN"))
    private void enchantaporeum$poseBothGiantDoorArms(AbstractClientPlayer player, CallbackInfo callback) {
        if (!player.m_6117_()) {
            return;
        }
        ItemStack shield = player.m_21211_();
        if (!ShieldEnchantment.isShield(shield)
                || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), shield) <= 0) {
            return;
        }
        // The model from m_7200_() is cast to PlayerModel, and both f_102815_ and f_102816_ are
        // set, so the two arms receive the same pose.
        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        ((PlayerModel<?>) renderer.m_7200_()).f_102815_ = HumanoidModel.ArmPose.BLOCK;
        ((PlayerModel<?>) renderer.m_7200_()).f_102816_ = HumanoidModel.ArmPose.BLOCK;
    }
}
