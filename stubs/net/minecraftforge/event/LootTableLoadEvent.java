package net.minecraftforge.event;

/** Stand-in for the host's LootTableLoadEvent: skeleton, members follow from the mod's calls. */
public class LootTableLoadEvent {
}
