package net.minecraft.sounds;

/** Stand-in for the host's SoundEvent: skeleton, members follow from the mod's calls. */
public class SoundEvent {
}
