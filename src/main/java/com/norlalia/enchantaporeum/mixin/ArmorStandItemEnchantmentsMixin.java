/*
 * Before an armor stand item is placed, copies three enchantment flags from the item into its
 * EntityTag under ForgeData, and turns on ShowArms when the armed enchantment is present. The hook
 * runs at the head of useOn and never cancels it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ArmorStandItem.class)
public abstract class ArmorStandItemEnchantmentsMixin {
    @Inject(method = "useOn", at = @At("HEAD"))
    private void enchantaporeum$transferStandEnchantments(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = context.m_43722_();
        // The method returns early only when none of the three enchantments is present and there
        // is no EntityTag. An existing EntityTag alone still gets all three flags written, as
        // false.
        if (!CurseUtil.on(stack, ModEnchantments.TRAINING_DUMMY.get()) && !CurseUtil.on(stack, ModEnchantments.POSER.get())
                && !CurseUtil.on(stack, ModEnchantments.ARMED_STAND.get()) && stack.m_41737_("EntityTag") == null) return;
        CompoundTag tag = stack.m_41698_("EntityTag");
        // 10 is the compound tag type id
        CompoundTag data = tag.m_128425_("ForgeData", 10) ? tag.m_128469_("ForgeData") : new CompoundTag();
        data.m_128379_("EnchantaporeumTrainingDummy", CurseUtil.on(stack, ModEnchantments.TRAINING_DUMMY.get()));
        data.m_128379_("EnchantaporeumPoser", CurseUtil.on(stack, ModEnchantments.POSER.get()));
        data.m_128379_("EnchantaporeumArmed", CurseUtil.on(stack, ModEnchantments.ARMED_STAND.get()));
        // The compound is written back so that a ForgeData compound created on the line above is
        // actually stored in the tag.
        tag.m_128365_("ForgeData", data);
        // ShowArms is only ever set to true here, never cleared.
        if (CurseUtil.on(stack, ModEnchantments.ARMED_STAND.get())) tag.m_128379_("ShowArms", true);
    }
}
