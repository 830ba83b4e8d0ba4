package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft's ServerChunkCache: every chunk of the stand-in level is loaded. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /**
     * A new chunk object each call; Minecraft returns the loaded one.
     */
    @Nullable public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, x, z); }

    public boolean m_5563_(int x, int z) { return true; }

    /** broadcast / broadcastAndSend: there are no other machines to send packets to. */
    public void m_8445_(Entity entity, Packet<?> packet) {}

    public void m_8394_(Entity entity, Packet<?> packet) {}
}
