package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

/** Stand-in for Minecraft's Entity: keeps type, level, position, motion, rotation, id/UUID, fire, tags, riding, removal and Forge persistent data. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_;
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private EntityDimensions dimensions;
    private AABB bb;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_, f_19812_, f_19862_, f_19863_, f_19864_;
    public int f_19802_;
    private boolean onGround, noGravity, invulnerable, silent, glowing, sprinting, shiftKey, invisible;
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19796_ = RandomSource.m_216335_(uuid.getLeastSignificantBits() ^ id);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_6034_(0, 0, 0);
        this.m_8097_();
    }

    protected void m_8097_() { }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }

    // position and shape
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + dimensions.f_20378_ * scale; }
    public double m_20188_() { return y + m_20192_(); }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public float m_6143_() { return 0.0F; }
    public float m_20236_(Pose pose) { return m_20192_(); }
    public Pose m_20089_() { return Pose.STANDING; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_20318_(float partial) { return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) { return m_146892_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_20343_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = dimensions.f_20377_ / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6027_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public void m_20219_(Vec3 pos) { m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }
    /**
     * Adds the vector to the position with no collision, step-up or ground check, unlike
     * Minecraft's move, which clips against blocks and updates onGround.
     */
    public void m_6478_(MoverType type, Vec3 move) { m_6034_(x + move.f_82479_, y + move.f_82480_, z + move.f_82481_); }
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB bb) { this.bb = bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return dimensions; }
    public void m_6210_() { if (type != null) { dimensions = m_6972_(m_20089_()); m_6034_(x, y, z); } }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public double m_20275_(double ox, double oy, double oz) { double dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // motion and rotation
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); }
    public void m_5997_(double dx, double dy, double dz) { m_20256_(deltaMovement.m_82520_(dx, dy, dz)); f_19812_ = true; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float rot) { }
    public void m_5618_(float rot) { }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partial) {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public HitResult m_19907_(double range, float partial, boolean fluids) {
        Vec3 from = m_20299_(partial);
        return level.m_45547_(new net.minecraft.world.level.ClipContext(from, from.m_82549_(m_20252_(partial).m_82490_(range)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // state flags
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public void m_20225_(boolean v) { silent = v; }
    public void m_146915_(boolean v) { glowing = v; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean v) { sprinting = v; }
    public boolean m_6144_() { return shiftKey; }
    public void m_20260_(boolean v) { shiftKey = v; }
    public boolean m_6047_() { return shiftKey; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_5833_() { return false; }
    /**
     * No scoreboard team check here; in Minecraft a teammate who can see friendly invisibles is
     * not hidden from the player.
     */
    public boolean m_20177_(Player player) { return !player.m_5833_() && invisible; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    private boolean fluidAt(double atY, boolean lava) {
        FluidState f = level.m_6425_(BlockPos.m_274561_(x, atY, z));
        return lava ? f.m_192917_(Fluids.f_76195_) || f.m_192917_(Fluids.f_76194_) : f.m_192917_(Fluids.f_76193_) || f.m_192917_(Fluids.f_76192_);
    }
    /**
     * Water and lava are tested only in the block at the feet (or eyes), not across the bounding
     * box as in Minecraft.
     */
    public boolean m_20069_() { return fluidAt(y, false); }
    public boolean m_20070_() { return m_20069_() || level.m_46758_(m_20183_()); }
    public boolean m_20071_() { return m_20070_(); }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_5842_() { return fluidAt(m_20188_(), false); }
    public boolean m_6069_() { return sprinting && m_5842_() && !m_20159_(); }
    public boolean m_20077_() { return fluidAt(y, true); }
    public boolean isEyeInFluidType(FluidType type) { return type == ForgeMod.WATER_TYPE.get() ? m_5842_() : type == ForgeMod.LAVA_TYPE.get() && fluidAt(m_20188_(), true); }
    /**
     * Allied only with itself here; Minecraft decides alliance by scoreboard team.
     */
    public boolean m_7307_(Entity other) { return other == this; }

    // fire, freezing, air, falling
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    /**
     * Skips fire-immune entities, and fire protection never shortens the burn, unlike Minecraft,
     * where armour enchantments reduce it for living entities.
     */
    public void m_20254_(int seconds) { if (!m_5825_()) remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_6062_() { return 300; }
    public void m_183634_() { f_19789_ = 0.0F; }

    // tags, names
    public Set<String> m_19880_() { return tags; }
    /**
     * No cap on tag count here; Minecraft refuses a new tag once an entity holds 1024.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    @Nullable public Component m_7770_() { return customName; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean v) { customNameVisible = v; }
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }

    // riding
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20159_() { return vehicle != null; }
    @Nullable public Entity m_20202_() { return vehicle; }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    @Nullable public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity l ? l : null; }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean m_20365_(Entity e) { return m_20201_() == e.m_20201_(); }
    /**
     * No canRide, passenger-capacity or riding-loop check is made, unlike Minecraft; only riding
     * itself or the current vehicle is refused.
     */
    public boolean m_7998_(Entity v, boolean force) {
        if (v == this || v == vehicle) return false;
        if (vehicle != null) m_8127_();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }

    // lifecycle
    public void m_8119_() { m_6075_(); }
    /**
     * Only counts down fire here; Minecraft's base tick also deals burn damage and updates water
     * and lava contact, freezing and portal state.
     */
    public void m_6075_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot;
        f_19790_ = x; f_19791_ = y; f_19792_ = z;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; m_20153_(); m_8127_(); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6123_(Player player) { }
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { }
    public void m_146850_(net.minecraft.world.level.gameevent.GameEvent event) { }
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(m_146908_());
    }
    /** changeDimension: a copy of this entity (by its saved data) is added to the destination and this one is removed. */
    @Nullable public Entity m_5489_(net.minecraft.server.level.ServerLevel destination) {
        if (m_213877_()) return null;
        Entity copy = type.m_20615_(destination);
        if (copy == null) return null;
        copy.m_20258_(m_20240_(new CompoundTag()));
        destination.m_7967_(copy);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return copy;
    }
    @Nullable public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    @Nullable public ItemEntity m_19998_(net.minecraft.world.level.ItemLike item) { return m_5552_(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(item);
        return item;
    }
    /**
     * Returns null here, where Minecraft gives a packet that adds the entity on clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public SlotAccess m_141942_(int slot) { return SlotAccess.f_147290_; }

    // saving
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    /**
     * Rotation is written as YRot and XRot, the custom name as plain text and Air as an int, where
     * Minecraft writes a Rotation list, the name as JSON and Air as a short; passengers and portal
     * cooldown are not saved.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowing) tag.m_128379_("Glowing", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }
    /**
     * Any removed entity is refused here, while Minecraft still saves one whose removal reason
     * allows saving and instead refuses passengers, which it stores inside their vehicle.
     */
    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null || type == null) return false;
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }
    /**
     * Reads rotation from YRot and XRot, matching this stub's save, so tags written by Minecraft
     * lose their rotation here.
     */
    public void m_20258_(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6);
        if (pos.size() == 3) m_6027_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("Tags")) {
            tags.clear();
            net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        m_7378_(tag);
    }
    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.m_128500_(v));
        return list;
    }

    // Forge capability provider hooks: nothing is attached in the stand-in
    public void invalidateCaps() { }
    public void reviveCaps() { }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", " + x + ", " + y + ", " + z + "]"; }

    /** Stand-in for Minecraft's Entity.RemovalReason. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
