/*
 * Accessor mixin that writes MapItemSavedData's centerX and centerZ fields directly; @Mutable lets
 * these setters assign fields that are final in the target class.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MapItemSavedData.class)
public interface LivingAtlasMapDataAccessor {
    @Accessor("centerX")
    @Mutable
    void enchantaporeum$setCenterX(int value);

    @Accessor("centerZ")
    @Mutable
    void enchantaporeum$setCenterZ(int value);
}
