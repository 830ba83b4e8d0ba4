package com.mojang.blaze3d.platform;

/** Stand-in for the host's InputConstants: skeleton, members follow from the mod's calls. */
public class InputConstants {
}
