package net.minecraftforge.event;

/** Stand-in for the host's GrindstoneEvent: skeleton, members follow from the mod's calls. */
public class GrindstoneEvent {
}
