package net.minecraft.sounds;

/** Stand-in for the host's SoundSource: skeleton, members follow from the mod's calls. */
public class SoundSource {
}
