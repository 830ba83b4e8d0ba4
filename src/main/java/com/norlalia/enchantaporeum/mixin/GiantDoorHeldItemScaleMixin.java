/*
 * Scales held items while ItemInHandRenderer.renderItem draws them. The HEAD handler pushes a pose
 * and applies a scale, and the RETURN handler pops that pose. The RETURN handler repeats the same
 * three tests, so each push is matched by exactly one pop as long as the stack's enchantments do
 * not change during the call. GIANT_DOOR takes precedence over CROSSGUARD, which takes precedence
 * over BIG_STICK. BIG_STICK growth depends on how long ago the holder was last seen with f_20911_
 * true, which is recorded in a static map.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class GiantDoorHeldItemScaleMixin {
    /**
     * Maps each holder to its f_19797_ value at the last render where f_20911_ was true. Weak keys
     * let entries disappear once the entity is no longer referenced elsewhere.
     */
    private static final Map<LivingEntity, Integer> ENCHANTAPOREUM$BIG_STICK_LAST_SWING = new WeakHashMap<>();

    @Inject(method = "renderItem", at = @At("HEAD"))
    private void enchantaporeum$beginGiantDoorScale(LivingEntity holder,
                                                    ItemStack stack,
                                                    ItemDisplayContext context,
                                                    boolean leftHand,
                                                    PoseStack poseStack,
                                                    MultiBufferSource buffers,
                                                    int packedLight,
                                                    CallbackInfo callback) {
        int crossguard = crossguardLevel(stack);
        int bigStick = bigStickLevel(stack);
        boolean giantDoor = isGiantDoor(stack);
        // No push happens here, and the RETURN handler must then skip its pop for the same stack.
        if (!giantDoor && crossguard <= 0 && bigStick <= 0) {
            return;
        }

        poseStack.m_85836_();
        if (giantDoor) {
            // The scale is 1.24 when context.m_269069_() is true and 1.42 otherwise, applied
            // evenly on all three axes.
            float scale = context.m_269069_() ? 1.24F : 1.42F;
            poseStack.m_85841_(scale, scale, scale);
        } else if (crossguard > 0) {
            // Example for CROSSGUARD level 2: the width is 1.12 + 0.24 = 1.36 when m_269069_() is
            // true, or 1.18 + 0.30 = 1.48 otherwise. The third axis is fixed at 1.05.
            float width = context.m_269069_() ? 1.12F + crossguard * 0.12F : 1.18F + crossguard * 0.15F;
            float height = context.m_269069_() ? 1.03F : 1.07F;
            poseStack.m_85841_(width, height, 1.05F);
        } else {
            if (holder.f_20911_) {
                ENCHANTAPOREUM$BIG_STICK_LAST_SWING.put(holder, holder.f_19797_);
            }
            // A holder never recorded defaults to 60 before now, so it reads as fully charged.
            int lastSwing = ENCHANTAPOREUM$BIG_STICK_LAST_SWING.getOrDefault(holder, holder.f_19797_ - 60);
            // Example: 30 after the last swing gives 0.5. A value of 60 or more clamps to 1, and a
            // negative gap clamps to 0.
            float charge = Math.max(0.0F, Math.min(1.0F, (holder.f_19797_ - lastSwing) / 60.0F));
            float base = 1.04F + bigStick * 0.025F;
            float chargedGrowth = charge * (0.10F + bigStick * 0.025F);
            // Example for BIG_STICK level 2 at charge 0.5: base 1.09 plus 0.5 × 0.15 = 0.075 gives
            // 1.165. It becomes 1.215 when m_269069_() is false.
            float scale = base + chargedGrowth;
            if (!context.m_269069_()) {
                scale += 0.05F;
            }
            poseStack.m_85841_(scale, scale, scale);
        }
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void enchantaporeum$endGiantDoorScale(LivingEntity holder,
                                                  ItemStack stack,
                                                  ItemDisplayContext context,
                                                  boolean leftHand,
                                                  PoseStack poseStack,
                                                  MultiBufferSource buffers,
                                                  int packedLight,
                                                  CallbackInfo callback) {
        // The same conditions as the HEAD handler, so a pop only follows a push.
        if (isGiantDoor(stack) || crossguardLevel(stack) > 0 || bigStickLevel(stack) > 0) {
            poseStack.m_85849_();
        }
    }

    private static boolean isGiantDoor(ItemStack stack) {
        return ShieldEnchantment.isShield(stack)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), stack) > 0;
    }

    private static int bigStickLevel(ItemStack stack) {
        return StickEnchantment.isStick(stack)
                ? EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BIG_STICK.get(), stack)
                : 0;
    }

    private static int crossguardLevel(ItemStack stack) {
        return ShieldEnchantment.isShield(stack)
                ? EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CROSSGUARD.get(), stack)
                : 0;
    }
}
