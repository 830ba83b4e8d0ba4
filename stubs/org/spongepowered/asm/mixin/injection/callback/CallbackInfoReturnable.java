package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's CallbackInfoReturnable: a CallbackInfo that also carries the return value. */
public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public void setReturnValue(R value) {
        // Throws IllegalStateException when not cancellable, whereas Mixin throws
        // CancellationException.
        cancel();
        this.returnValue = value;
    }

    public R getReturnValue() { return returnValue; }

    public boolean getReturnValueZ() { return returnValue != null && (Boolean) returnValue; }
}
