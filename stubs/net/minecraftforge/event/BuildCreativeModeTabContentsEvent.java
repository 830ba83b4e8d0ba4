package net.minecraftforge.event;

/** Stand-in for the host's BuildCreativeModeTabContentsEvent: skeleton, members follow from the mod's calls. */
public class BuildCreativeModeTabContentsEvent {
}
