package net.minecraftforge.client.settings;

/** Stand-in for the host's KeyModifier: skeleton, members follow from the mod's calls. */
public class KeyModifier {
}
