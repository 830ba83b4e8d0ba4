/*
 * Carries an enchanted bucket's data onto the result of ItemUtils.createFilledResult. A HEAD hook
 * stores an m_41777_ copy of the empty container in a per-thread slot before the vanilla body
 * runs. A RETURN hook reads and clears that slot, applies the same tracked-item and
 * bucket-enchantment checks as BucketEmptyResultMixin, and swaps the returned stack for a copy
 * holding the snapshot's m_41783_ data. Both hooks target the same method descriptor, and the
 * RETURN side relies on the HEAD side having set the snapshot.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemUtils.class)
public abstract class BucketFilledResultMixin {

    /**
     * ThreadLocal keeps each thread's snapshot separate, so a call on one thread never reads
     * another thread's container.
     */
    @Unique
    private static final ThreadLocal<ItemStack> enchantaporeum$containerSnapshot = new ThreadLocal<>();

    @Inject(method = "createFilledResult(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;",
            at = @At("HEAD"))
    private static void enchantaporeum$captureContainer(ItemStack emptyContainer, Player player,
                                                        ItemStack filledResult, boolean addToInventory,
                                                        CallbackInfoReturnable<ItemStack> cir) {
        enchantaporeum$containerSnapshot.set(emptyContainer.m_41777_());
    }

    @Inject(method = "createFilledResult(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;",
            at = @At("RETURN"), cancellable = true)
    private static void enchantaporeum$preserveBucketEnchantments(ItemStack emptyContainer, Player player,
                                                                 ItemStack filledResult, boolean addToInventory,
                                                                 CallbackInfoReturnable<ItemStack> cir) {
        // The snapshot is removed right after it is read, before any early return, so no stale
        // stack is left for the next call on this thread. A null here means nothing was stored.
        ItemStack container = enchantaporeum$containerSnapshot.get();
        enchantaporeum$containerSnapshot.remove();
        if (container == null || !isTrackedBucket(container) || !hasBucketEnchant(container)) {
            return;
        }

        ItemStack result = cir.getReturnValue();
        // The identity check uses the live emptyContainer argument, while the copied data comes
        // from the snapshot taken on entry.
        if (result.m_41619_() || result == emptyContainer) {
            return;
        }

        ItemStack preserved = result.m_41777_();
        if (container.m_41782_()) {
            preserved.m_41751_(container.m_41783_().m_6426_());
        }
        cir.setReturnValue(preserved);
    }

    /**
     * Same five enchantments as the helper in BucketEmptyResultMixin.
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
     * Same five Items constants as the helper in BucketEmptyResultMixin.
     */
    private static boolean isTrackedBucket(ItemStack stack) {
        return stack.m_150930_(Items.f_42446_)
                || stack.m_150930_(Items.f_42447_)
                || stack.m_150930_(Items.f_42448_)
                || stack.m_150930_(Items.f_42455_)
                || stack.m_150930_(Items.f_151055_);
    }
}
