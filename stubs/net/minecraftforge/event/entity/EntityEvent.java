package net.minecraftforge.event.entity;

/** Stand-in for the host's EntityEvent: skeleton, members follow from the mod's calls. */
public class EntityEvent {
}
