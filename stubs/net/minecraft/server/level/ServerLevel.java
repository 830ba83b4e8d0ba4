/*
 * Particle sends reach no one here. sendParticles counts every player in the level, and the
 * per-player form only checks the level, whereas Minecraft also tests distance.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Stand-in for Minecraft's ServerLevel: a server-side level of a MinecraftServer; particles are counted, not sent. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    public StructureManager m_215010_() { return structureManager; }

    public LevelLightEngine m_5518_() { return lightEngine; }

    /** sendParticles: nothing is drawn; returns how many players would have been sent them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return player.m_9236_() == this;
    }

    /** addNewPlayer */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }

    @Nullable public Raid m_8832_(BlockPos pos) { return null; }

    /** findNearestMapStructure: no structures are generated. */
    @Nullable public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) { return null; }

    /** tick: advances game and day time and ticks the entities still in the level. */
    public void m_8793_(BooleanSupplier haveTime) {
        // Both clocks advance on every tick here. Minecraft moves day time only under the daylight
        // gamerule and also runs weather, chunk and block ticks.
        m_7831_(m_46467_() + 1L);
        m_8615_(m_46468_() + 1L);
        for (Entity entity : entities()) if (!entity.m_213877_()) entity.m_8119_();
    }
}
