package net.minecraft.commands;

/** Stand-in for the host's Commands: skeleton, members follow from the mod's calls. */
public class Commands {
}
