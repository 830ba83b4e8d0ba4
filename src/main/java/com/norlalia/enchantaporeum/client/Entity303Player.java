package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

public final class Entity303Player extends RemotePlayer {
    private static final ResourceLocation ENTITY_303_SKIN = ResourceLocation.fromNamespaceAndPath("enchantaporeum", "textures/entity/entity_303.png");

    private boolean revealed;
    private final String alias;

    public Entity303Player(ClientLevel level, GameProfile profile, boolean revealed, String alias) {
        super(level, profile);
        this.revealed = revealed;
        this.alias = alias;
        if (revealed) {
            apply303Name();
        }
    }

    /**
     * Calling this again returns early, so the alias is applied only once.
     */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        apply303Name();
    }

    public boolean isRevealed() {
        return revealed;
    }

    /**
     * This sets m_20340_(true) along with the name, and spawn303 in Entity303RitualVisuals calls
     * m_20340_(false) right after construction, overriding it for ritual copies.
     */
    private void apply303Name() {
        m_6593_(Component.m_237113_(alias));
        m_20340_(true);
    }

    @Override
    public boolean m_36170_(PlayerModelPart part) {
        // Once revealed, every model part reports enabled, whatever the borrowed profile's
        // settings say.
        return revealed || super.m_36170_(part);
    }

    @Override
    protected PlayerInfo m_108558_() {
        // Unrevealed, the fake has its own UUID but wears the look of the player whose name it
        // borrows.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // The lookup by profile name is used only while unrevealed and connected; otherwise this
        // falls back to the default lookup.
        return revealed || connection == null ? super.m_108558_() : connection.m_104938_(m_36316_().getName());
    }

    @Override
    public ResourceLocation m_108560_() {
        return revealed ? ENTITY_303_SKIN : super.m_108560_();
    }

    @Override
    public String m_108564_() {
        // Once revealed, the model name is fixed to "default" instead of whatever the borrowed
        // PlayerInfo reports.
        return revealed ? "default" : super.m_108564_();
    }
}
