/*
 * Exposes the player a ServerItemCooldowns belongs to, which the Quickened cooldown hook uses to
 * read that player's chest slot.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ServerItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerItemCooldowns.class)
public interface ServerItemCooldownsAccessor {
    @Accessor("player")
    ServerPlayer enchantaporeum$getPlayer();
}
