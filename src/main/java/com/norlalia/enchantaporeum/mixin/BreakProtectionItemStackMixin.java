/*
 * Intercepts the result of ItemStack.hurt for a player. When hurt returns true, the stack passes
 * the m_41619_ and m_41763_ checks, and it carries Break Protection, the result is turned into
 * false and one level of the enchantment is spent. The stack's m_41721_ value is then reset from
 * m_41776_, and the player gets a gold message and a sound.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class BreakProtectionItemStackMixin {

    @Inject(method = "hurt", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$breakProtection(int amount, RandomSource random, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        // This runs at RETURN, so the vanilla outcome is already known. Boolean.TRUE.equals treats
        // a null return as false, and without a player there is no one to message.
        if (!Boolean.TRUE.equals(cir.getReturnValue()) || player == null) {
            return;
        }

        // The mixin class is not an ItemStack at compile time, so this is cast through Object.
        ItemStack stack = (ItemStack) (Object) this;
        if (stack.m_41619_() || !stack.m_41763_()) {
            return;
        }

        int level = stack.getEnchantmentLevel(ModEnchantments.BREAK_PROTECTION.get());
        if (level <= 0) {
            return;
        }

        // Each save costs one level: level 3 is rewritten as 2, while level 1 leaves 0 and the
        // entry is removed instead of being stored as 0.
        int remaining = level - 1;

        // The m_44831_ map is copied into a HashMap, so the put or remove edits this copy;
        // m_44865_ then writes the whole map back onto the stack.
        Map<Enchantment, Integer> enchantments = new HashMap<>(EnchantmentHelper.m_44831_(stack));
        if (remaining > 0) {
            enchantments.put(ModEnchantments.BREAK_PROTECTION.get(), remaining);
        } else {
            enchantments.remove(ModEnchantments.BREAK_PROTECTION.get());
        }
        EnchantmentHelper.m_44865_(enchantments, stack);

        // Leave the item with a single point of durability.
        stack.m_41721_(Math.max(0, stack.m_41776_() - 1));

        // Prevent the tool from breaking.
        cir.setReturnValue(false);

        // The message key follows the levels left. With levels remaining it also gets a
        // translatable level name, e.g. remaining 2 gives enchantment.level.2; with none left only
        // m_41786_ is passed.
        if (remaining > 0) {
            player.m_5661_(Component.m_237110_(
                            "message.enchantaporeum.break_protection.saved_remaining",
                            new Object[]{stack.m_41786_(),
                                    Component.m_237115_("enchantment.level." + remaining)})
                    .m_130940_(ChatFormatting.GOLD), true);
        } else {
            player.m_5661_(Component.m_237110_(
                            "message.enchantaporeum.break_protection.saved_consumed",
                            new Object[]{stack.m_41786_()})
                    .m_130940_(ChatFormatting.GOLD), true);
        }

        // The sound plays at the player's coordinates in the PLAYERS category, with null as the
        // first argument and the constants 0.85F and 1.25F.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 0.85F, 1.25F);
    }
}
