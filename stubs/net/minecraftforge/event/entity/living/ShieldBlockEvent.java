package net.minecraftforge.event.entity.living;

/** Stand-in for the host's ShieldBlockEvent: skeleton, members follow from the mod's calls. */
public class ShieldBlockEvent {
}
