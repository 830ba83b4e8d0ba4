package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Accessor: names the target member; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Accessor {
    String value() default "";
}
