package net.minecraftforge.client.settings;

/** Stand-in for Forge's IKeyConflictContext: when a key mapping is active and which contexts clash with it. */
public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
