package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Shadow: marker annotation, no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Shadow {
}
