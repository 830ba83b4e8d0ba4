package net.minecraftforge.event;

/** Stand-in for the host's PlayLevelSoundEvent: skeleton, members follow from the mod's calls. */
public class PlayLevelSoundEvent {
}
