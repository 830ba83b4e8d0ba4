package net.minecraftforge.event.level;

/** Stand-in for the host's LevelEvent: skeleton, members follow from the mod's calls. */
public class LevelEvent {
}
