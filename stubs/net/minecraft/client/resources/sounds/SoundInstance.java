package net.minecraft.client.resources.sounds;

/** Stand-in for the host's SoundInstance: skeleton, members follow from the mod's calls. */
public class SoundInstance {
}
