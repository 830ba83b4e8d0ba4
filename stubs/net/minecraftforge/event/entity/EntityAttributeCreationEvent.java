package net.minecraftforge.event.entity;

/** Stand-in for the host's EntityAttributeCreationEvent: skeleton, members follow from the mod's calls. */
public class EntityAttributeCreationEvent {
}
