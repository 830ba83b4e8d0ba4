/*
 * Keeps an enchanted bucket's data when BucketItem.getEmptySuccessItem returns its result. Only
 * the five tracked bucket items that carry at least one of five bucket enchantments are handled.
 * For them, the returned stack is replaced by its m_41777_ copy, which is given the m_6426_ of the
 * filled bucket's m_41783_; for Items.f_42446_, two unit keys are then dropped.
 * BucketFilledResultMixin repeats both helper lists, so the two should be changed together.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BucketItem.class)
public abstract class BucketEmptyResultMixin {

    @Inject(method = "getEmptySuccessItem(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("RETURN"), cancellable = true)
    private static void enchantaporeum$preserveBucketEnchantments(ItemStack filledBucket, Player player,
                                                                 CallbackInfoReturnable<ItemStack> cir) {
        // The item check comes first, so the enchantment map is only built for tracked buckets.
        if (!isTrackedBucket(filledBucket) || !hasBucketEnchant(filledBucket)) {
            return;
        }

        ItemStack result = cir.getReturnValue();
        // A result that fails the m_41619_ check is left alone, as is a result that is the very
        // same object as the input, compared by identity with ==.
        if (result.m_41619_() || result == filledBucket) {
            return;
        }

        ItemStack preserved = result.m_41777_();
        if (filledBucket.m_41782_()) {
            preserved.m_41751_(filledBucket.m_41783_().m_6426_());
        }
        // The EnchantaporeumBucketUnits and EnchantaporeumMilkUnits keys copied over from the
        // filled bucket are removed only when the result matches Items.f_42446_ and passes
        // m_41782_.
        if (preserved.m_150930_(Items.f_42446_) && preserved.m_41782_()) {
            preserved.m_41783_().m_128473_("EnchantaporeumBucketUnits");
            preserved.m_41783_().m_128473_("EnchantaporeumMilkUnits");
        }
        cir.setReturnValue(preserved);
    }

    /**
     * True when the m_44831_ map holds any of the five listed mod enchantments, at any level.
     */
    private static boolean hasBucketEnchant(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        return enchantments.containsKey(ModEnchantments.EXTRA_SCOOP.get())
                || enchantments.containsKey(ModEnchantments.WIDE_MOUTH.get())
                || enchantments.containsKey(ModEnchantments.PRESSURE_VESSEL.get())
                || enchantments.containsKey(ModEnchantments.MILKING_IT.get())
                || enchantments.containsKey(ModEnchantments.BAILOUT.get());
    }

    /**
     * Matches the five Items constants this mixin handles; the same list appears in
     * BucketFilledResultMixin.
     */
    private static boolean isTrackedBucket(ItemStack stack) {
        return stack.m_150930_(Items.f_42446_)
                || stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_42455_)
                || stack.m_150930_(Items.f_151055_);
    }
}
