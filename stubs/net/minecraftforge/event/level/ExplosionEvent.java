package net.minecraftforge.event.level;

/** Stand-in for the host's ExplosionEvent: skeleton, members follow from the mod's calls. */
public class ExplosionEvent {
}
