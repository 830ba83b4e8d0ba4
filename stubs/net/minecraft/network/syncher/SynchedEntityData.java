package net.minecraft.network.syncher;

/** Stand-in for the host's SynchedEntityData: skeleton, members follow from the mod's calls. */
public class SynchedEntityData {
}
