package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for the host's CallbackInfoReturnable: skeleton, members follow from the mod's calls. */
public class CallbackInfoReturnable<T> {
}
