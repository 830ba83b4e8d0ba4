package net.minecraftforge.event.entity.player;

/** Stand-in for the host's PlayerSleepInBedEvent: skeleton, members follow from the mod's calls. */
public class PlayerSleepInBedEvent {
}
