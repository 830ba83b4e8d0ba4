package net.minecraftforge.event.village;

/** Stand-in for the host's WandererTradesEvent: skeleton, members follow from the mod's calls. */
public class WandererTradesEvent {
}
