package net.minecraft.network.chat;

/** Stand-in for the host's MutableComponent: skeleton, members follow from the mod's calls. */
public class MutableComponent {
}
