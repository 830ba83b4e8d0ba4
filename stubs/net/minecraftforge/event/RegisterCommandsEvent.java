package net.minecraftforge.event;

/** Stand-in for the host's RegisterCommandsEvent: skeleton, members follow from the mod's calls. */
public class RegisterCommandsEvent {
}
