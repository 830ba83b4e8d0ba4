package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * A client-side player whose skin can be swapped for a fixed bundled texture.
 */
public final class HallucinationPlayer extends RemotePlayer {
    private static final ResourceLocation HEROBRINE_SKIN = ResourceLocation.fromNamespaceAndPath("enchantaporeum", "textures/entity/herobrine.png");
    private final boolean herobrine;
    public HallucinationPlayer(ClientLevel level, GameProfile profile, boolean herobrine) { super(level, profile); this.herobrine = herobrine; }
    @Override public ResourceLocation m_108560_() { return herobrine ? HEROBRINE_SKIN : super.m_108560_(); }
    /**
     * The bundled skin uses the default model rather than the profile's model.
     */
    @Override public String m_108564_() { return herobrine ? "default" : super.m_108564_(); }
}
