/*
 * Exposes private fields of FishingHook to other code as Mixin accessors: the nibble,
 * timeUntilLured and timeUntilHooked counters can be both read and written, while biting,
 * fishAngle and luck are read-only.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FishingHook.class)
public interface FishingHookAccessor {
    @Accessor("nibble")
    int enchantaporeum$getNibble();

    @Accessor("nibble")
    void enchantaporeum$setNibble(int value);

    @Accessor("timeUntilLured")
    int enchantaporeum$getTimeUntilLured();

    @Accessor("timeUntilLured")
    void enchantaporeum$setTimeUntilLured(int value);

    @Accessor("timeUntilHooked")
    int enchantaporeum$getTimeUntilHooked();

    @Accessor("timeUntilHooked")
    void enchantaporeum$setTimeUntilHooked(int value);

    /**
     * Only getters are declared from here down, so callers cannot change biting, fishAngle or luck
     * through this interface.
     */
    @Accessor("biting")
    boolean enchantaporeum$isBiting();

    @Accessor("fishAngle")
    float enchantaporeum$getFishAngle();

    @Accessor("luck")
    int enchantaporeum$getLuck();
}
