package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for the host's CallbackInfo: skeleton, members follow from the mod's calls. */
public class CallbackInfo {
}
