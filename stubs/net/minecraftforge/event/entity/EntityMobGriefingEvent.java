package net.minecraftforge.event.entity;

/** Stand-in for the host's EntityMobGriefingEvent: skeleton, members follow from the mod's calls. */
public class EntityMobGriefingEvent {
}
