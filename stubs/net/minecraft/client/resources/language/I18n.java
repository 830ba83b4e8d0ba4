package net.minecraft.client.resources.language;

/** Stand-in for the host's I18n: skeleton, members follow from the mod's calls. */
public class I18n {
}
