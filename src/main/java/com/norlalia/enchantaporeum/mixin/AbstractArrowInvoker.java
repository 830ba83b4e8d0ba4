/*
 * Exposes AbstractArrow's onHitEntity and getPickupItem methods and its inGround field as prefixed
 * interface methods, so code can cast an arrow to this interface to call or read them.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractArrow.class)
public interface AbstractArrowInvoker {
    @Invoker("onHitEntity")
    void enchantaporeum$hitEntity(EntityHitResult hit);

    @Invoker("getPickupItem")
    ItemStack enchantaporeum$getPickupItem();

    @Accessor("inGround")
    boolean enchantaporeum$isInGround();
}
