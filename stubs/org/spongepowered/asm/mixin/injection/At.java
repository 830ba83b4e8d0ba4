package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/** Stand-in for Mixin's @At: an injection point. */
@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();
    String target() default "";
    int ordinal() default -1;
    Shift shift() default Shift.NONE;
    int by() default 0;
    boolean remap() default true;

    /** Where to move the injection relative to the point. */
    enum Shift { NONE, BEFORE, AFTER, BY }
}
