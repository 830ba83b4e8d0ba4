package net.minecraftforge.event;

/** Stand-in for the host's ForgeEventFactory: skeleton, members follow from the mod's calls. */
public class ForgeEventFactory {
}
