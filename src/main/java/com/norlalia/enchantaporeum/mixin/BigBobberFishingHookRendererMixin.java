/*
 * Client render hook that enlarges a fishing bobber according to the Big Bobber level on its
 * owner's rod. It adds a uniform scale just before the renderer's first PoseStack scale call, so
 * the two scales multiply.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHookRenderer.class)
public abstract class BigBobberFishingHookRendererMixin {
    @Inject(
            method = "render(Lnet/minecraft/world/entity/projectile/FishingHook;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;scale(FFF)V",
                    ordinal = 0,
                    shift = At.Shift.BEFORE
            )
    )
    private void enchantaporeum$bigBobber(FishingHook hook, float entityYaw, float partialTicks, PoseStack poseStack,
                                          MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        // No owner, no matching item in either hand, or an enchantment level of 0 leaves the
        // rendering unchanged.
        Player owner = hook.m_37168_();
        if (owner == null) return;

        ItemStack rod = fishingRod(owner);
        if (rod.m_41619_()) return;

        int level = rod.getEnchantmentLevel(ModEnchantments.BIG_BOBBER.get());
        if (level <= 0) return;

        // Levels 1 to 4 map to 1.35, 1.75, 2.25 and 3.0. Any higher level uses 4.0, so level 7
        // draws the bobber four times larger.
        float scale = switch (level) {
            case 1 -> 1.35F;
            case 2 -> 1.75F;
            case 3 -> 2.25F;
            case 4 -> 3.00F;
            default -> 4.00F;
        };
        poseStack.m_85841_(scale, scale, scale);
    }

    /**
     * The main hand is checked first, so an f_42523_ item there wins over one in the off hand.
     * When neither hand holds one, the empty stack is returned.
     */
    private static ItemStack fishingRod(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_150930_(Items.f_42523_)) return main;
        ItemStack off = player.m_21206_();
        return off.m_150930_(Items.f_42523_) ? off : ItemStack.f_41583_;
    }
}
