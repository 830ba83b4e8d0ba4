/*
 * Replaces the arrow-consuming shrink call in BowItem.releaseUsing, so a player's shot keeps its
 * arrow whenever ChainmailCombatEvents reports a won Fletcher's Thrift roll for it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keeps the bow's arrow when the arrow-loose event has stamped a won Fletcher's Thrift roll for
 * this shot.
 */
@Mixin(BowItem.class)
public abstract class BowThriftMixin {
    /**
     * The parameters after amount are releaseUsing's own arguments, which is how the shooter
     * reaches this hook.
     */
    @Redirect(method = "releaseUsing", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;shrink(I)V"))
    private void enchantaporeum$thriftArrow(ItemStack ammo, int amount, ItemStack bow, Level level, LivingEntity shooter,
                                            int timeLeft) {
        // Returning here skips the shrink, so the ammo count is unchanged; shooters that are not
        // players always spend the arrow.
        if (shooter instanceof Player player && ChainmailCombatEvents.preserveCurrentArrow(player)) return;
        ammo.m_41774_(amount);
    }
}
