package net.minecraftforge.client.event.sound;

/** Stand-in for the host's PlaySoundEvent: skeleton, members follow from the mod's calls. */
public class PlaySoundEvent {
}
