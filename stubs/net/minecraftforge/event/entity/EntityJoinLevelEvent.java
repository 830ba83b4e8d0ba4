package net.minecraftforge.event.entity;

/** Stand-in for the host's EntityJoinLevelEvent: skeleton, members follow from the mod's calls. */
public class EntityJoinLevelEvent {
}
