package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's AbstractClientPlayer: a player in the client level; its skin and model come from its tab-list entry or the default skin. */
public abstract class AbstractClientPlayer extends Player {
    @Nullable private PlayerInfo playerInfo;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
    }

    /** The tab-list entry of this player on the client's connection, if any. */
    @Nullable
    protected PlayerInfo m_108558_() {
        if (playerInfo == null) {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            if (connection != null) playerInfo = connection.m_104949_(m_20148_());
        }
        return playerInfo;
    }

    public boolean m_108555_() { return m_108558_() != null; }

    public ResourceLocation m_108560_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    @Nullable
    public ResourceLocation m_108561_() {
        PlayerInfo info = m_108558_();
        return info == null ? null : info.m_105338_();
    }

    public boolean m_108562_() { return m_108558_() != null; }

    @Nullable
    public ResourceLocation m_108563_() {
        PlayerInfo info = m_108558_();
        return info == null ? null : info.m_105339_();
    }

    public String m_108564_() {
        PlayerInfo info = m_108558_();
        return info == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : info.m_105336_();
    }

    /** Spectators may not build and cannot be hurt (creative players can build). */
    @Override
    public boolean m_5833_() {
        // Read from abilities here; Minecraft takes it from the tab-list entry's game mode.
        return !m_150110_().f_35938_ && m_150110_().f_35934_;
    }

    @Override
    public boolean m_7500_() {
        return m_150110_().f_35937_;
    }
}
