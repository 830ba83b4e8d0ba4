/*
 * Exposes ElytraModel's leftWing and rightWing ModelParts through generated getters. Other code
 * reaches them by casting an ElytraModel to this interface.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ElytraModel.class)
public interface ElytraModelAccessor {
    @Accessor("leftWing")
    ModelPart enchantaporeum$getLeftWing();

    @Accessor("rightWing")
    ModelPart enchantaporeum$getRightWing();
}
