package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/** Stand-in for Mixin's @Inject: injects a callback into a target method; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Inject {
    String[] method() default {};
    boolean remap() default true;
    At[] at();
    boolean cancellable() default false;
    LocalCapture locals() default LocalCapture.NO_CAPTURE;
}
