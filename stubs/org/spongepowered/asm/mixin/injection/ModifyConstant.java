package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/** Stand-in for Mixin's @ModifyConstant: changes a constant; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyConstant {
    String[] method() default {};
    boolean remap() default true;
    Constant[] constant() default {};
}
