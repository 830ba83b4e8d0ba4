package net.minecraft.commands.arguments;

/** Stand-in for the host's EntityAnchorArgument: skeleton, members follow from the mod's calls. */
public class EntityAnchorArgument {
}
