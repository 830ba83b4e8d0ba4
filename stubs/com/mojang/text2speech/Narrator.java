package com.mojang.text2speech;

/** Stand-in for the host's Narrator: skeleton, members follow from the mod's calls. */
public class Narrator {
}
