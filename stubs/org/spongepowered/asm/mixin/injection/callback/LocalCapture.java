package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's LocalCapture: how an injector captures locals. */
public enum LocalCapture {
    NO_CAPTURE, PRINT, CAPTURE_FAILSOFT, CAPTURE_FAILHARD, CAPTURE_FAILEXCEPTION
}
