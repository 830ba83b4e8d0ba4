/*
 * The list is rebuilt from every level on each call rather than kept, and broadcasting ignores the
 * overlay flag.
 */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's PlayerList: the players in the server's levels. */
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) players.addAll(level.m_6907_());
        return players;
    }

    @Nullable public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : m_11314_()) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    @Nullable public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : m_11314_()) if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** broadcastSystemMessage: every player is sent the message. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : m_11314_()) player.m_213846_(message);
    }
}
