package net.minecraftforge.event;

/** Stand-in for the host's ItemStackedOnOtherEvent: skeleton, members follow from the mod's calls. */
public class ItemStackedOnOtherEvent {
}
