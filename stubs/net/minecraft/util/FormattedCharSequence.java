package net.minecraft.util;

/** Stand-in for the host's FormattedCharSequence: skeleton, members follow from the mod's calls. */
public class FormattedCharSequence {
}
