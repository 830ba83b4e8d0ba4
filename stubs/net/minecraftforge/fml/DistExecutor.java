package net.minecraftforge.fml;

/** Stand-in for the host's DistExecutor: skeleton, members follow from the mod's calls. */
public class DistExecutor {
}
