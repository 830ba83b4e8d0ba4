/*
 * Server-side handlers for several compass enchantments, driven mostly by a per-player tick.
 * tagDeathDrops stamps a dead player's drops with their UUID so the Lost & Found scan can find
 * them later. markWaypoint and cycleWaypoint store and select Wayward markers in the compass tag,
 * and the tick aims the needle at the selected one. Each tick, the compass in hand (main hand
 * first) feeds tickTrail, and on every tenth tick one action-bar line is built from Bearing, True
 * North, Wayward and Lost & Found. GLOWING and TRAILS are static maps shared across all players,
 * and clearGlow expires any glow that the scan stops refreshing.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CompassEnchantmentEvents {
    /**
     * Persistent-data key on dropped item entities that holds the UUID of the player whose death
     * dropped them.
     */
    private static final String DEATH_OWNER = "EnchantaporeumDeathDropOwner";
    /**
     * Number of filled marker slots. Per-slot keys are built by appending the slot number, for
     * example EnchantaporeumWaywardX0.
     */
    private static final String WAYWARD_COUNT = "EnchantaporeumWaywardCount";
    /**
     * Index of the slot that the next mark overwrites.
     */
    private static final String WAYWARD_NEXT = "EnchantaporeumWaywardNext";
    /**
     * Maps an item entity UUID to its dimension and the game time its glow lasts until. Each Lost
     * & Found scan refreshes entries, and clearGlow drains them.
     */
    private static final Map<UUID, GlowState> GLOWING = new HashMap<>();
    /**
     * Per-player trail points, dropped when the player holds no compass or the compass lacks
     * Trail.
     */
    private static final Map<UUID, TrailState> TRAILS = new HashMap<>();

    private CompassEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void tagDeathDrops(final LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        for (final ItemEntity item : event.getDrops()) {
            item.getPersistentData().m_128362_(DEATH_OWNER, player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void markWaypoint(final PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final ItemStack compass = event.getItemStack();
        final int rank = compass.getEnchantmentLevel(ModEnchantments.WAYWARD.get());
        // Marking needs player.m_6047_() to be true, while cycleWaypoint needs it to be false, so
        // one right-click never does both.
        if (rank <= 0 || !player.m_6047_() || !isCompass(compass)) {
            return;
        }

        final CompoundTag tag = compass.m_41784_();
        // The slots form a ring of rank entries. floorMod keeps the slot in range even when the
        // stored next index came from a higher rank: next 2 with rank 2 gives slot 0.
        final int slot = Math.floorMod(tag.m_128451_(WAYWARD_NEXT), rank);
        final BlockPos pos = event.getPos();
        tag.m_128405_("EnchantaporeumWaywardX" + slot, pos.m_123341_());
        tag.m_128405_("EnchantaporeumWaywardY" + slot, pos.m_123342_());
        tag.m_128405_("EnchantaporeumWaywardZ" + slot, pos.m_123343_());
        tag.m_128359_("EnchantaporeumWaywardDim" + slot, level.m_46472_().m_135782_().toString());
        // The count grows to cover the slot just written but never passes rank: rank 3, count 1
        // and slot 2 give min(3, max(1, 3)) = 3. Marking also selects the new slot and advances
        // next, so with rank 3 the fourth mark overwrites slot 0.
        tag.m_128405_(WAYWARD_COUNT, Math.min(rank, Math.max(tag.m_128451_(WAYWARD_COUNT), slot + 1)));
        tag.m_128405_("EnchantaporeumWaywardSelected", slot);
        tag.m_128405_(WAYWARD_NEXT, (slot + 1) % Math.max(1, rank));

        player.m_5661_(Component.m_237113_("Wayward marked " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 12, 0.3, 0.35, 0.3, 0.05);
        // Cancelling with SUCCESS reports the click as handled, so the block's own use does not
        // run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void cycleWaypoint(final PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        final ItemStack compass = event.getItemStack();
        final int level = compass.getEnchantmentLevel(ModEnchantments.WAYWARD.get());
        if (level <= 0 || player.m_6047_() || !isCompass(compass)) {
            return;
        }
        final int count = compass.m_41784_().m_128451_(WAYWARD_COUNT);
        // With zero or one marker there is nothing to switch to.
        if (count <= 1) {
            return;
        }
        // Advances and wraps around: with count 3, selected 2 becomes 0, shown to the player as
        // marker 1/3.
        final int selected = Math.floorMod(compass.m_41784_().m_128451_("EnchantaporeumWaywardSelected") + 1, count);
        compass.m_41784_().m_128405_("EnchantaporeumWaywardSelected", selected);
        player.m_5661_(Component.m_237113_("Wayward marker " + (selected + 1) + "/" + count), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // The main hand is checked before the off-hand. With no compass in either hand, the
        // player's trail is discarded.
        final ItemStack compass = compassInHands(player);
        if (compass.m_41619_()) {
            TRAILS.remove(player.m_20148_());
            return;
        }

        final int trailLevel = compass.getEnchantmentLevel(ModEnchantments.TRAIL.get());
        // The trail is updated every tick, before the throttle below.
        if (trailLevel > 0 && player.m_9236_() instanceof ServerLevel level) {
            tickTrail(level, player, trailLevel);
        } else {
            TRAILS.remove(player.m_20148_());
        }

        // Everything below runs only when f_19797_ is a multiple of ten, so needle updates and the
        // action-bar line refresh at a tenth of the trail's rate.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        final StringBuilder status = new StringBuilder();
        final int bearing = compass.getEnchantmentLevel(ModEnchantments.BEARING.get());
        if (bearing > 0) {
            status.append("Bearing: ").append(cardinal(player.m_146908_()));
            if (bearing >= 2) {
                // wrappedYaw returns 0 to under 360, but rounding can still print 360 for values
                // above 359.5.
                status.append(" ").append(Math.round(wrappedYaw(player.m_146908_()))).append("°");
            }
            status.append(" | ").append(player.m_20183_().m_123341_()).append(" ").append(player.m_20183_().m_123342_()).append(" ").append(player.m_20183_().m_123343_());
        }

        if (compass.getEnchantmentLevel(ModEnchantments.TRUE_NORTH.get()) > 0) {
            // Aim the needle at the far northern edge of the world, straight along -Z.
            setCompassNeedle(compass, new BlockPos(player.m_20183_().m_123341_(), player.m_20183_().m_123342_(), -29999000), player.m_9236_().m_46472_().m_135782_().toString());
            if (!status.isEmpty()) {
                status.append(" | ");
            }
            status.append("True North: -Z");
        }

        // This needle update runs after True North, so a compass with both enchantments ends up
        // aimed at the waypoint once any marker exists.
        if (compass.getEnchantmentLevel(ModEnchantments.WAYWARD.get()) > 0) {
            aimAtSelectedWaypoint(compass);
            final String way = waywardStatus(player, compass);
            if (!way.isEmpty()) {
                if (!status.isEmpty()) {
                    status.append(" | ");
                }
                status.append(way);
            }
        }

        final int fount = compass.getEnchantmentLevel(ModEnchantments.LOST_AND_FOUND.get());
        if (fount > 0 && player.m_9236_() instanceof ServerLevel level) {
            ItemEntity nearest = null;
            double best = Double.MAX_VALUE;
            // Scans item entities that pass Entity::m_6084_, within the player's bounding box
            // grown by 64 blocks.
            for (final ItemEntity item : level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(64), Entity::m_6084_)) {
                if (item.getPersistentData().m_128403_(DEATH_OWNER) && player.m_20148_().equals(item.getPersistentData().m_128342_(DEATH_OWNER))) {
                    // Each matching drop glows, and its deadline moves 20 game ticks ahead.
                    // Because the scan repeats every ten player ticks, the glow holds while the
                    // compass stays in hand, and clearGlow ends it shortly after.
                    item.m_146915_(true);
                    GLOWING.put(item.m_20148_(), new GlowState(level.m_46472_().m_135782_().toString(), level.m_46467_() + 20));
                    // Squared distances are compared without taking roots; the root is taken once,
                    // for the nearest drop only. For example, best 100 is shown as 10m.
                    final double d = item.m_20280_(player);
                    if (d < best) {
                        best = d;
                        nearest = item;
                    }
                }
            }
            if (nearest != null) {
                if (!status.isEmpty()) {
                    status.append(" | ");
                }
                status.append("Lost & Found: ").append(directionTo(player, nearest.m_20182_())).append(" ").append((int) Math.sqrt(best)).append("m");
            }
        }

        if (!status.isEmpty()) {
            player.m_5661_(Component.m_237113_(status.toString()), true);
        }
    }

    @SubscribeEvent
    public static void clearGlow(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || GLOWING.isEmpty()) {
            return;
        }
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        final Iterator<Map.Entry<UUID, GlowState>> it = GLOWING.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<UUID, GlowState> entry = it.next();
            final GlowState state = entry.getValue();
            ServerLevel level = null;
            // The stored dimension string is matched against each loaded level. If no level
            // matches, the entry is dropped without touching the entity.
            for (final ServerLevel candidate : server.m_129785_()) {
                if (candidate.m_46472_().m_135782_().toString().equals(state.dimension)) {
                    level = candidate;
                    break;
                }
            }
            if (level == null) {
                it.remove();
                continue;
            }
            // The entry is kept until the level's game time reaches its deadline.
            if (level.m_46467_() < state.until) {
                continue;
            }
            // The entity may already be gone. Only a found item entity has its glow cleared, but
            // the entry is removed through the iterator either way, which is safe during
            // iteration.
            final Entity entity = level.m_8791_(entry.getKey());
            if (entity instanceof ItemEntity item) {
                item.m_146915_(false);
            }
            it.remove();
        }
    }

    private static void tickTrail(final ServerLevel level, final ServerPlayer player, final int enchantLevel) {
        final long now = level.m_46467_();
        // A new state starts with the current position as its last sample, so the first point
        // needs movement away from where tracking began.
        final TrailState state = TRAILS.computeIfAbsent(player.m_20148_(), ignored -> new TrailState(new java.util.ArrayDeque<>(), player.m_20182_()));
        final double moved = player.m_20182_().m_82557_(state.lastSample);
        // Higher levels sample more often: every 5 ticks at level 1, 4 at level 2, 3 at level 3,
        // and 2 from level 4 up. A point is added only when the distance moved since the last
        // sample reaches 0.1.
        final int sampleRate = Math.max(2, 6 - enchantLevel);
        if (player.f_19797_ % sampleRate == 0 && moved >= 0.1D) {
            // Points live 105 ticks at level 1 and 175 at level 3. The deque is capped at 28
            // points at level 1 and 38 at level 2, dropping the oldest first.
            final long lifetime = 70L + enchantLevel * 35L;
            final Vec3Point point = new Vec3Point(player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_(), now + lifetime);
            state.points.addLast(point);
            state.lastSample = player.m_20182_();
            while (state.points.size() > 18 + enchantLevel * 10) {
                state.points.removeFirst();
            }
        }

        // Points are appended in time order, so expired ones sit at the front, and popping stops
        // at the first live point.
        while (!state.points.isEmpty() && state.points.peekFirst().expires <= now) {
            state.points.removeFirst();
        }
        // Particles are drawn only every fourth tick, though sampling and expiry run every tick.
        if (player.f_19797_ % 4 != 0) {
            return;
        }

        int index = 0;
        for (final Vec3Point point : state.points) {
            // At level 1 only the even-indexed points are drawn, halving the particles. The index
            // still advances past skipped points.
            if ((index++ & 1) != 0 && enchantLevel == 1) {
                continue;
            }
            level.m_8767_(ParticleTypes.f_123810_, point.x, point.y, point.z, 1, 0.025D, 0.015D, 0.025D, 0.001D);
        }
    }

    private static void aimAtSelectedWaypoint(final ItemStack compass) {
        final CompoundTag tag = compass.m_41784_();
        final int count = tag.m_128451_(WAYWARD_COUNT);
        // With no markers, the needle is left as it is.
        if (count <= 0) {
            return;
        }
        // floorMod guards against a selected index left over from a larger count.
        final int selected = Math.floorMod(tag.m_128451_("EnchantaporeumWaywardSelected"), count);
        final BlockPos target = new BlockPos(
                tag.m_128451_("EnchantaporeumWaywardX" + selected),
                tag.m_128451_("EnchantaporeumWaywardY" + selected),
                tag.m_128451_("EnchantaporeumWaywardZ" + selected));
        setCompassNeedle(compass, target, tag.m_128461_("EnchantaporeumWaywardDim" + selected));
    }

    // Uses the vanilla lodestone tags so the compass needle points at the given position.
    private static void setCompassNeedle(final ItemStack compass, final BlockPos target, final String dimension) {
        final CompoundTag tag = compass.m_41784_();
        tag.m_128365_("LodestonePos", NbtUtils.m_129224_(target));
        tag.m_128359_("LodestoneDimension", dimension);
        // LodestoneTracked false lets the needle point at the target without a lodestone block
        // there.
        tag.m_128379_("LodestoneTracked", false);
    }

    private static String waywardStatus(final ServerPlayer player, final ItemStack compass) {
        final CompoundTag tag = compass.m_41784_();
        final int count = tag.m_128451_(WAYWARD_COUNT);
        if (count <= 0) {
            return "Wayward: unmarked";
        }
        final int selected = Math.floorMod(tag.m_128451_("EnchantaporeumWaywardSelected"), count);
        final String dim = tag.m_128461_("EnchantaporeumWaywardDim" + selected);
        // A marker in another dimension shows that dimension's id instead of a direction.
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(dim)) {
            return "Wayward " + (selected + 1) + ": " + dim;
        }
        final BlockPos target = new BlockPos(
                tag.m_128451_("EnchantaporeumWaywardX" + selected),
                tag.m_128451_("EnchantaporeumWaywardY" + selected),
                tag.m_128451_("EnchantaporeumWaywardZ" + selected));
        // The distance is measured between block positions and truncated, so 10.9 blocks shows as
        // 10m. The direction uses the block's centre.
        final double dist = Math.sqrt(target.m_123331_(player.m_20183_()));
        return "Wayward " + (selected + 1) + ": " + directionTo(player, Vec3Center(target)) + " " + (int) dist + "m";
    }

    private static net.minecraft.world.phys.Vec3 Vec3Center(final BlockPos p) {
        return new net.minecraft.world.phys.Vec3(p.m_123341_() + .5, p.m_123342_() + .5, p.m_123343_() + .5);
    }

    private static String directionTo(final Player player, final net.minecraft.world.phys.Vec3 target) {
        // Yaw is atan2(-dx, dz) in degrees, with 0 facing +Z. A target 10 blocks north (dz -10)
        // gives 180, which cardinal maps to N; a target due west (dx -10) gives 90, which maps to
        // W.
        final double dx = target.f_82479_ - player.m_20185_();
        final double dz = target.f_82481_ - player.m_20189_();
        final double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        return cardinal((float) yaw);
    }

    private static float wrappedYaw(final float yaw) {
        // Java's % keeps the sign of the dividend, so negative yaws need 360 added: -90 becomes
        // 270.
        float value = yaw % 360.0F;
        if (value < 0.0F) {
            value += 360.0F;
        }
        return value;
    }

    private static String cardinal(final float yaw) {
        final float y = wrappedYaw(yaw);
        final String[] dirs = new String[]{"S","SW","W","NW","N","NE","E","SE"};
        // Each label covers 45 degrees around its centre, starting from S at 0. floorMod folds
        // round(y / 45) = 8, which any yaw from 337.5 up produces, back to S.
        return dirs[Math.floorMod(Math.round(y / 45.0F), 8)];
    }

    /**
     * Returns the empty stack when neither hand holds either compass item.
     */
    private static ItemStack compassInHands(final ServerPlayer player) {
        if (isCompass(player.m_21205_())) {
            return player.m_21205_();
        }
        if (isCompass(player.m_21206_())) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    private static boolean isCompass(final ItemStack stack) {
        // Either of the two item types counts as a compass for every enchantment here.
        return stack.m_150930_(Items.f_42522_) || stack.m_150930_(Items.f_220211_);
    }

    /**
     * The dimension id and game time that a glowing drop's glow lasts until.
     */
    private record GlowState(String dimension, long until) {
    }

    /**
     * The points list is fixed for the map entry, while lastSample is reassigned on each sample.
     */
    private static final class TrailState {
        private final java.util.ArrayDeque<Vec3Point> points;
        private net.minecraft.world.phys.Vec3 lastSample;

        private TrailState(final java.util.ArrayDeque<Vec3Point> points, final net.minecraft.world.phys.Vec3 lastSample) {
            this.points = points;
            this.lastSample = lastSample;
        }
    }

    /**
     * One trail point, with the game time at which it expires.
     */
    private record Vec3Point(double x, double y, double z, long expires) {
    }
}
