package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Overwrite: marker annotation, no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Overwrite {
}
