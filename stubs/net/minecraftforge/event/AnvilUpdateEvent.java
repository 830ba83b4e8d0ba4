package net.minecraftforge.event;

/** Stand-in for the host's AnvilUpdateEvent: skeleton, members follow from the mod's calls. */
public class AnvilUpdateEvent {
}
