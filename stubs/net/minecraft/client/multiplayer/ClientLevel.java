package net.minecraft.client.multiplayer;

/** Stand-in for the host's ClientLevel: skeleton, members follow from the mod's calls. */
public class ClientLevel {
}
