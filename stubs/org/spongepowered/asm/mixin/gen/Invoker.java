package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Invoker: names the target member; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Invoker {
    String value() default "";
}
