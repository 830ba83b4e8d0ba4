/*
 * Levels are kept in creation order and added by each ServerLevel's constructor. tickServer here
 * only counts the tick and ticks each level, unlike Minecraft's, which also runs tasks,
 * connections and autosaves.
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;

/** Stand-in for Minecraft's MinecraftServer: its levels by dimension, player list, loot data and tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final LootDataManager lootData = new LootDataManager();
    private int tickCount;

    public MinecraftServer() {}

    /** Called by the ServerLevel constructor. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    @Nullable public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    @Nullable public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public PlayerList m_6846_() { return playerList; }

    public LootDataManager m_278653_() { return lootData; }

    public int m_129921_() { return tickCount; }

    /** tickServer: one tick of every level. */
    public void m_5705_(java.util.function.BooleanSupplier haveTime) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
    }
}
