package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's CallbackInfo: the handle an injected callback gets; holds its cancelled state. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() { return name; }

    public boolean isCancellable() { return cancellable; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        // Mixin throws its own CancellationException here instead.
        if (!cancellable) throw new IllegalStateException("Callback " + name + " is not cancellable");
        cancelled = true;
    }
}
