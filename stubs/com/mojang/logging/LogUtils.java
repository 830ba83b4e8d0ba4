package com.mojang.logging;

/** Stand-in for the host's LogUtils: skeleton, members follow from the mod's calls. */
public class LogUtils {
}
