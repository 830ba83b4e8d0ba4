package net.minecraft.client.model;

/** Stand-in for the host's BookModel: skeleton, members follow from the mod's calls. */
public class BookModel {
}
