package net.minecraft.commands;

/** Stand-in for the host's CommandSourceStack: skeleton, members follow from the mod's calls. */
public class CommandSourceStack {
}
