/*
 * Routes every exhaustion amount given to Player.causeFoodExhaustion through
 * NetheriteArmorEvents.combatExhaustion before the method body uses it, and replaces the argument
 * with whatever that call returns.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Player.class)
public abstract class WarEngineExhaustionMixin {
    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float enchantaporeum$warEngineExhaustion(float amount) {
        return NetheriteArmorEvents.combatExhaustion((Player) (Object) this, amount);
    }
}
