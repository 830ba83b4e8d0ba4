package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's DefaultPlayerSkin: the Steve and Alex skins, picked from a player id. */
public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() { return STEVE; }

    public static ResourceLocation m_118627_(UUID id) { return isSlim(id) ? ALEX : STEVE; }

    public static String m_118629_(UUID id) { return isSlim(id) ? "slim" : "default"; }

    private static boolean isSlim(UUID id) { return (id.hashCode() & 1) == 1; }
}
