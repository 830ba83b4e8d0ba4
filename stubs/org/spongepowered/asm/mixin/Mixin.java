package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Mixin: names the target classes of a mixin; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value() default {};
    String[] targets() default {};
    int priority() default 1000;
    boolean remap() default true;
}
