package net.minecraftforge.fml;

/** Stand-in for Forge's LogicalSide: client or server logic. */
public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() { return this == CLIENT; }

    public boolean isServer() { return this == SERVER; }
}
