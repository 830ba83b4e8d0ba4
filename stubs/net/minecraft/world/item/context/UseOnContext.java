package net.minecraft.world.item.context;

/** Stand-in for the host's UseOnContext: skeleton, members follow from the mod's calls. */
public class UseOnContext {
}
