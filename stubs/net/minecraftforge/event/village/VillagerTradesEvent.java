package net.minecraftforge.event.village;

/** Stand-in for the host's VillagerTradesEvent: skeleton, members follow from the mod's calls. */
public class VillagerTradesEvent {
}
