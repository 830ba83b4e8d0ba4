package net.minecraft.network.syncher;

/** Stand-in for the host's EntityDataSerializers: skeleton, members follow from the mod's calls. */
public class EntityDataSerializers {
}
