package net.minecraftforge.event.level;

/** Stand-in for the host's BlockEvent: skeleton, members follow from the mod's calls. */
public class BlockEvent {
}
