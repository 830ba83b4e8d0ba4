package net.minecraft.sounds;

/** Stand-in for the host's SoundEvents: skeleton, members follow from the mod's calls. */
public class SoundEvents {
}
