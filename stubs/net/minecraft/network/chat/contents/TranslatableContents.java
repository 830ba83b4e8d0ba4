package net.minecraft.network.chat.contents;

/** Stand-in for the host's TranslatableContents: skeleton, members follow from the mod's calls. */
public class TranslatableContents {
}
