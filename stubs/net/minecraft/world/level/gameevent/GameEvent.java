package net.minecraft.world.level.gameevent;

/** Stand-in for the host's GameEvent: skeleton, members follow from the mod's calls. */
public class GameEvent {
}
