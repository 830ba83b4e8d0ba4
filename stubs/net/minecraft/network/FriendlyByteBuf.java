package net.minecraft.network;

/** Stand-in for the host's FriendlyByteBuf: skeleton, members follow from the mod's calls. */
public class FriendlyByteBuf {
}
