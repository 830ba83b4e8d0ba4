package net.minecraftforge.event.entity.player;

/** Stand-in for the host's PlayerContainerEvent: skeleton, members follow from the mod's calls. */
public class PlayerContainerEvent {
}
