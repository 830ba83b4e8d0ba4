/*
 * Keeps a legendary fish's identity when it finishes cooking on a campfire. Around each cookTick
 * call, a HEAD hook records, in slot order, an m_255036_(1) copy of every slot expected to finish
 * this tick. The redirected drop call pops one recorded stack per drop and, through
 * LegendaryFishTrophy, copies its identity onto the cooked output, and a RETURN hook clears the
 * record. The pairing relies on one drop per finishing slot, in ascending slot order.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CampfireBlockEntity.class)
public abstract class CampfireLegendaryFishMixin {

    /**
     * Per-thread queue that lives only for the length of one cookTick call.
     */
    private static final ThreadLocal<ArrayDeque<ItemStack>> ENCHANTAPOREUM$FINISHING = new ThreadLocal<>();

    @Inject(method = "cookTick", at = @At("HEAD"))
    private static void enchantaporeum$rememberFinishingFish(Level level, BlockPos pos, BlockState state,
            CampfireBlockEntity campfire, CallbackInfo ci) {
        CampfireCookingAccessor access = (CampfireCookingAccessor) campfire;
        NonNullList<ItemStack> items = access.enchantaporeum$items();
        int[] progress = access.enchantaporeum$cookingProgress();
        int[] times = access.enchantaporeum$cookingTime();
        ArrayDeque<ItemStack> finishing = new ArrayDeque<>();
        for (int slot = 0; slot < items.size(); slot++) {
            // A slot counts as finishing when its progress plus one reaches its time, e.g.
            // progress 599 with time 600; slots that fail the m_41619_ check are skipped.
            if (!items.get(slot).m_41619_() && progress[slot] + 1 >= times[slot]) {
                finishing.add(items.get(slot).m_255036_(1));
            }
        }
        ENCHANTAPOREUM$FINISHING.set(finishing);
    }

    @Redirect(method = "cookTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/Containers;dropItemStack(Lnet/minecraft/world/level/Level;DDDLnet/minecraft/world/item/ItemStack;)V"))
    private static void enchantaporeum$restoreLegendaryFish(Level level, double x, double y, double z, ItemStack output) {
        ArrayDeque<ItemStack> finishing = ENCHANTAPOREUM$FINISHING.get();
        // With no queue, or an empty one, ItemStack.f_41583_ is used as the source, and the drop
        // below still happens.
        ItemStack source = finishing == null || finishing.isEmpty() ? ItemStack.f_41583_ : finishing.removeFirst();
        if (LegendaryFishTrophy.isLegendaryFish(source)) {
            LegendaryFishTrophy.copyIdentity(source, output);
        }
        Containers.m_18992_(level, x, y, z, output);
    }

    @Inject(method = "cookTick", at = @At("RETURN"))
    private static void enchantaporeum$clearFinishingFish(Level level, BlockPos pos, BlockState state,
            CampfireBlockEntity campfire, CallbackInfo ci) {
        ENCHANTAPOREUM$FINISHING.remove();
    }
}
