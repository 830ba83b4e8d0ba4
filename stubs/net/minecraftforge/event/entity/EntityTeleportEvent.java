package net.minecraftforge.event.entity;

/** Stand-in for the host's EntityTeleportEvent: skeleton, members follow from the mod's calls. */
public class EntityTeleportEvent {
}
