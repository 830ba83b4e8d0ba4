/*
 * Changes climbing speed for players whose LEGS item carries CLAMBER, with the rank read by
 * clamberRank. One hook replaces the 0.2 constant in handleRelativeFrictionAndCalculateMovement
 * with a larger ascent per rank. The other rewrites the Vec3 that handleOnClimbable returns,
 * either to stop vertical motion or to speed up descent. Both act only for players where m_6147_
 * holds and the rank is above zero.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ClamberMovementMixin {

    /**
     * Ranks 1, 2 and 3 map to 0.30, 0.40 and 0.50. Any higher rank falls to the default and keeps
     * vanilla's 0.2. While m_6144_ holds, 0.0 is returned, so no upward push is added.
     */
    @ModifyConstant(method = "handleRelativeFrictionAndCalculateMovement", constant = @Constant(doubleValue = 0.2))
    private double enchantaporeum$clamberAscent(double vanilla) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player) || !player.m_6147_()) {
            return vanilla;
        }
        int rank = clamberRank(player);
        if (rank <= 0) {
            return vanilla;
        }
        if (player.m_6144_()) { return 0.0D; }
        return switch (rank) {
            case 1 -> 0.30D;
            case 2 -> 0.40D;
            case 3 -> 0.50D;
            default -> vanilla;
        };
    }

    @Inject(method = "handleOnClimbable", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$clamber(Vec3 motion, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player) || !player.m_6147_()) return;
        int rank = clamberRank(player);
        if (rank <= 0) return;
        Vec3 climbAdjusted = cir.getReturnValue();
        // While m_6144_ holds, only a non-negative vertical component is flattened to 0. The
        // horizontal parts are kept.
        if (player.m_6144_()) {
            // Vanilla keeps a sneaking descent only where sneak-hold does not apply, such as scaffolding.
            if (climbAdjusted.f_82480_ < 0.0D) return;
            cir.setReturnValue(new Vec3(climbAdjusted.f_82479_, 0.0D, climbAdjusted.f_82481_));
            return;
        }
        // Only real downward motion below -0.01 is sped up. Near-zero or upward motion is left
        // alone. Example: rank 2 turns y = -0.15 into -0.30, and Math.min makes any rank above 3
        // use -0.38.
        if (climbAdjusted.f_82480_ >= -0.01D) return;
        double descent = switch (Math.min(3, rank)) {
            case 1 -> -0.22D;
            case 2 -> -0.30D;
            default -> -0.38D;
        };
        cir.setReturnValue(new Vec3(climbAdjusted.f_82479_, descent, climbAdjusted.f_82481_));
    }

    /**
     * Takes the CLAMBER level of the item that m_6844_ gives for the LEGS slot. An item without
     * the enchantment yields 0, which both hooks treat as no change.
     */
    private static int clamberRank(Player player) {
        return player.m_6844_(EquipmentSlot.LEGS)
                .getEnchantmentLevel(ArmorUtilityEnchantments.CLAMBER);
    }
}
