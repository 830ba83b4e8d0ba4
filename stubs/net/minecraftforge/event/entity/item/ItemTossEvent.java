package net.minecraftforge.event.entity.item;

/** Stand-in for the host's ItemTossEvent: skeleton, members follow from the mod's calls. */
public class ItemTossEvent {
}
