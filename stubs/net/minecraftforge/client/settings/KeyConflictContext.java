package net.minecraftforge.client.settings;

/** Stand-in for the host's KeyConflictContext: skeleton, members follow from the mod's calls. */
public class KeyConflictContext {
}
