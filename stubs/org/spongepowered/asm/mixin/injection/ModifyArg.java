package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/** Stand-in for Mixin's @ModifyArg: changes an argument of a call; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyArg {
    String[] method() default {};
    boolean remap() default true;
    At at();
    int index() default -1;
}
