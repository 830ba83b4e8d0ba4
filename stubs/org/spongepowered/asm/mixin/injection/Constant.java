package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/** Stand-in for Mixin's @Constant: a constant to match. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Constant {
    int intValue() default 0;
    float floatValue() default 0.0F;
    double doubleValue() default 0.0;
    int ordinal() default -1;
}
