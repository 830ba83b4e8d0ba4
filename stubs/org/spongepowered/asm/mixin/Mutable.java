package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Mutable: marker annotation, no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Mutable {
}
