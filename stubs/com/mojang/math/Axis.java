package com.mojang.math;

/** Stand-in for the host's Axis: skeleton, members follow from the mod's calls. */
public class Axis {
}
