package net.minecraft.client.resources;

/** Stand-in for the host's DefaultPlayerSkin: skeleton, members follow from the mod's calls. */
public class DefaultPlayerSkin {
}
