package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Stand-in for Minecraft's Level: entities, block states and block entities by position, time, weather, a random. */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    public final RandomSource f_46441_ = RandomSource.m_216335_(new java.util.Random().nextLong());
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder border = new WorldBorder();
    private DamageSources damageSources;
    private RecipeManager recipes;
    private Holder<Biome> biome;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private final Map<String, MapItemSavedData> maps = new HashMap<>();

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        String biomeId = dimension == f_46429_ ? "nether_wastes" : dimension == f_46430_ ? "the_end" : "plains";
        this.biome = Biome.holder(new ResourceLocation(biomeId));
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(path));
    }

    // ---- plain state ----
    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RandomSource m_213780_() { return f_46441_; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /** setGameTime */
    public void m_7831_(long time) { gameTime = time; }
    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }
    public GameRules m_46469_() { return gameRules; }
    public WorldBorder m_6857_() { return border; }
    /**
     * Always null in this stub; a server-side level in the game returns its server.
     */
    @Nullable public MinecraftServer m_7654_() { return null; }
    public RegistryAccess m_9598_() { return RegistryAccess.INSTANCE; }
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }
    public RecipeManager m_7465_() {
        if (recipes == null) recipes = new RecipeManager();
        return recipes;
    }
    /**
     * These are the overworld's build limits and sea level, used for every dimension; the game's
     * nether and end build only from 0 to 256.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public int m_5736_() { return 63; }
    public BlockPos m_220360_() { return spawnPos; }
    /** setDefaultSpawnPos */
    public void m_8733_(BlockPos pos, float angle) { spawnPos = pos.m_7949_(); }
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }
    /** Plain setter for the one biome this level has everywhere. */
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }
    public boolean m_46749_(BlockPos pos) { return true; }
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }

    @Nullable public MapItemSavedData m_7489_(String id) { return maps.get(id); }
    public void m_142325_(String id, MapItemSavedData data) { maps.put(id, data); }
    public int m_7354_() { return maps.size(); }

    // ---- time and weather ----
    public boolean m_46461_() { return !m_46462_(); }
    /**
     * Only dayTime counts here, with 13000 to 22999 of each 24000-tick day being night; the game
     * goes by sky darkening, which rain also raises, and the nether and end never report night.
     */
    public boolean m_46462_() { long t = dayTime % 24000L; return t >= 13000L && t < 23000L; }
    public int m_46941_() { return (int) (dayTime / 24000L % 8L + 8L) % 8; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return raining && thundering; }
    public float m_46722_(float partial) { return raining ? 1.0F : 0.0F; }
    public float m_46661_(float partial) { return raining && thundering ? 1.0F : 0.0F; }
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos) && biome.m_203334_().m_264600_(pos) == Biome.Precipitation.RAIN; }
    /** Plain setter for the weather. */
    public void setWeather(boolean raining, boolean thundering) { this.raining = raining; this.thundering = thundering; }

    // ---- blocks ----
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /**
     * Flags are ignored: no neighbour, shape or client updates are sent, no onPlace or onRemove
     * runs, and positions outside the build height are stored where the game refuses them.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_() || !(state.m_60734_() instanceof EntityBlock)) {
            BlockEntity removed = blockEntities.remove(key);
            if (removed != null) removed.m_7651_();
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) m_151523_(created);
            }
        } else if (blockEntities.get(key) != null) {
            blockEntities.get(key).m_155250_(state);
        }
        return true;
    }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursion) { return m_7731_(pos, state, flags); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /** setBlockEntity */
    public void m_151523_(BlockEntity blockEntity) {
        BlockPos key = blockEntity.m_58899_().m_7949_();
        blockEntity.m_142339_(this);
        blockEntities.put(key, blockEntity);
    }
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49950_(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }
    /** Block updates, neighbour updates and ticks: nothing to do without a world simulation. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_46672_(BlockPos pos, Block block) {}
    public void m_46747_(BlockPos pos) {}
    public void m_186460_(BlockPos pos, Block block, int delay) {}
    public boolean m_276867_(BlockPos pos) { return false; }
    public boolean m_7966_(Player player, BlockPos pos) { return border.m_61937_(pos); }

    /** canSeeSky: nothing but air straight above. */
    public boolean m_45527_(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() >= pos.m_123342_() && !e.getValue().m_60795_()) return false;
        }
        return true;
    }
    /** getHeight: one above the highest non-air block in the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = m_141937_();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && !e.getValue().m_60795_()) top = Math.max(top, p.m_123342_() + 1);
        }
        return top;
    }
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    /** getBrightness: sky light is full under open sky, block light comes from the block's own emission. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        return m_8055_(pos).m_60791_();
    }
    public int m_46803_(BlockPos pos) {
        int sky = m_45527_(pos) && m_46461_() ? 15 : 0;
        return Math.max(sky, m_45517_(LightLayer.BLOCK, pos));
    }
    /** noCollision: no non-air, non-fluid block cell overlaps the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (e.getValue().m_60795_() || e.getValue().m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock) continue;
            if (box.m_82381_(new AABB(p))) return false;
        }
        return true;
    }
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    /** clip: walks the segment in small steps and stops at the first block the context counts. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos last = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (context.hits(this, pos)) {
                Direction face = pos.equals(last) ? nearest(-delta.f_82479_, -delta.f_82480_, -delta.f_82481_)
                        : nearest(last.m_123341_() - pos.m_123341_(), last.m_123342_() - pos.m_123342_(), last.m_123343_() - pos.m_123343_());
                return new BlockHitResult(point, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.m_82426_(to, nearest(-delta.f_82479_, -delta.f_82480_, -delta.f_82481_), BlockPos.m_274446_(to));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }
    /** The plain list of entities that are in this level and not removed. */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }
    public Iterable<Entity> m_104735_() { return entities(); }
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }
    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) players.add(p);
        return players;
    }
    @Nullable public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /**
     * The boolean is ignored here; in the game it decides whether creative-mode players are
     * skipped.
     */
    @Nullable public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0.0D || d < distance * distance) && d < bestDist) { best = p; bestDist = d; }
        }
        return best;
    }
    @Nullable public Player m_45930_(Entity entity, double distance) { return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }
    @Nullable public <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions, @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T e : m_6443_(type, box, e -> true)) {
            if (!conditions.m_26885_(source, e)) continue;
            double d = e.m_20275_(x, y, z);
            if (d < bestDist) { best = e; bestDist = d; }
        }
        return best;
    }
    /** broadcastEntityEvent: the client-side effects of entity events are not simulated. */
    public void m_7605_(Entity entity, byte event) {}

    // ---- effects with nothing visible ----
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_46796_(int event, BlockPos pos, int data) {}
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {}

    // ---- explosions ----
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }

    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, power, false, interaction);
    }
    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        // Fire and the interaction reach the Explosion but change nothing, and no Forge explosion
        // event fires; the game would also break blocks and may place fire.
        Explosion explosion = new Explosion(this, source, null, x, y, z, power, fire, interaction);
        explosion.m_46061_();
        return explosion;
    }
}
