package net.minecraftforge.common;

/** Stand-in for the host's ToolActions: skeleton, members follow from the mod's calls. */
public class ToolActions {
}
