package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's ClientPacketListener: the client's connection with its tab list (the local player listed); sends go to no server. */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
        // Lists the local player at once; Minecraft's list fills only from server updates.
        playerInfoMap.put(localGameProfile.getId(), new PlayerInfo(localGameProfile, false));
    }

    public GameProfile m_105144_() { return localGameProfile; }

    public Collection<PlayerInfo> m_105142_() { return playerInfoMap.values(); }

    @Nullable
    public PlayerInfo m_104949_(UUID id) { return playerInfoMap.get(id); }

    @Nullable
    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.m_105312_().getName().equals(name)) return info;
        }
        return null;
    }

    /**
     * Drops the packet; Minecraft's sends it.
     */
    public void m_104955_(Packet<?> packet) { }
}
