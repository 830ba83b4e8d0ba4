package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

/** Stand-in for Mixin's @ModifyVariable: changes a local variable; no weaver here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method() default {};
    boolean remap() default true;
    At at();
    int ordinal() default -1;
    boolean argsOnly() default false;
}
