package net.minecraftforge.registries;

/** Stand-in for the host's RegisterEvent: skeleton, members follow from the mod's calls. */
public class RegisterEvent {
}
