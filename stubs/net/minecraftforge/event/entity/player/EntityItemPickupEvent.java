package net.minecraftforge.event.entity.player;

/** Stand-in for the host's EntityItemPickupEvent: skeleton, members follow from the mod's calls. */
public class EntityItemPickupEvent {
}
