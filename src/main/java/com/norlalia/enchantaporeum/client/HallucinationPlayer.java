/*
 * Client-side RemotePlayer subclass whose herobrine flag chooses its look. When the flag is set it
 * uses the bundled HEROBRINE_SKIN with the "default" model string. Otherwise it looks up
 * PlayerInfo by its profile name and falls back to super when m_91403_ is null.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;

public final class HallucinationPlayer extends RemotePlayer {
    /**
     * Bundled texture returned by m_108560_ only when herobrine is true.
     */
    private static final ResourceLocation HEROBRINE_SKIN = ResourceLocation.fromNamespaceAndPath("enchantaporeum", "textures/entity/herobrine.png");
    /**
     * Fixed at construction, so a fake player never switches between the two looks.
     */
    private final boolean herobrine;
    public HallucinationPlayer(ClientLevel level, GameProfile profile, boolean herobrine) { super(level, profile); this.herobrine = herobrine; }
    /**
     * A fake with its own UUID wears the look of the tab-list player whose name it borrows.
     */
    @Override protected PlayerInfo m_108558_() { return herobrine || Minecraft.m_91087_().m_91403_() == null ? super.m_108558_() : Minecraft.m_91087_().m_91403_().m_104938_(m_36316_().getName()); }
    @Override public ResourceLocation m_108560_() { return herobrine ? HEROBRINE_SKIN : super.m_108560_(); }
    @Override public String m_108564_() { return herobrine ? "default" : super.m_108564_(); }
}
