package com.mojang.authlib;

/** Stand-in for the host's GameProfile: skeleton, members follow from the mod's calls. */
public class GameProfile {
}
