/*
 * Client-side headlamp effect for helmets with HEADLAMP. It writes LightBlock states of
 * Blocks.f_152480_ into the client level at the eye and along the view ray, and spawns particles
 * in a cone. OWNED_LIGHTS remembers each written position with the state it replaced so it can be
 * restored, and ownedLevel ties those entries to one level. Every END tick clientTick checks the
 * level, player, m_5833_ and lamp level. It then refreshes anchors every 4 ticks, and only on
 * movement, turning, a level change or a forced refresh, and spawns particles every 2 ticks.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeadlampClientEvents {

    /**
     * Maps each position this class wrote a light to onto the state found there before. Insertion
     * order makes restoration follow placement order.
     */
    private static final Map<BlockPos, BlockState> OWNED_LIGHTS = new LinkedHashMap<>();
    /**
     * The only level restoreOwnedLight writes into. It is cleared when the level changes.
     */
    private static ClientLevel ownedLevel;

    /**
     * Counts ticks up to the 4-tick anchor cadence.
     */
    private static int lightTick;
    /**
     * Counts ticks up to the 2-tick particle cadence.
     */
    private static int dustTick;
    /**
     * Counts anchor checks, not ticks, toward a forced refresh.
     */
    private static int forceRefreshTick;
    private static Vec3 lastEye;
    private static Vec3 lastLook;
    private static int lastLampLevel;
    /**
     * Beam length from the last anchor refresh. spawnDustMotes reads it so particles stay short of
     * the first obstruction.
     */
    private static double visibleBeamRange;

    private HeadlampClientEvents() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;

        // On a level change, entries are dropped without writing to either level, and tracking is
        // reset so the next check refreshes.
        if (level != ownedLevel) {
            abandonOwnedLights();
            ownedLevel = level;
            resetTracking();
        }

        if (player == null || level == null) {
            abandonOwnedLights();
            resetTracking();
            return;
        }

        // When m_5833_ is true, placed lights are restored rather than abandoned, since the level
        // still matches ownedLevel.
        if (player.m_5833_()) {
            clearOwnedLights();
            resetTracking();
            return;
        }

        int lampLevel = headlampLevel(player);
        // Removing the helmet or its enchantment restores every placed light.
        if (lampLevel <= 0) {
            clearOwnedLights();
            resetTracking();
            return;
        }

        if (++lightTick >= 4) {
            lightTick = 0;
            maybeUpdateLightAnchors(level, player, lampLevel);
        }

        if (++dustTick >= 2) {
            dustTick = 0;
            spawnDustMotes(level, player, lampLevel);
        }
    }

    private static void maybeUpdateLightAnchors(ClientLevel level, Player player, int lampLevel) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();

        boolean levelChanged = lampLevel != lastLampLevel;
        boolean moved = lastEye == null || eye.m_82557_(lastEye) > 0.09D;
        boolean turned = lastLook == null || look.m_82526_(lastLook) < 0.994D;
        // Checks happen every 4 ticks, so the fifth check forces a refresh, about every 20 ticks,
        // even when standing still.
        boolean forceRefresh = ++forceRefreshTick >= 5;
        if (!levelChanged && !moved && !turned && !forceRefresh) {
            return;
        }

        // Baselines change only when a refresh happens, so small drifts add up until they cross a
        // threshold.
        forceRefreshTick = 0;
        lastEye = eye;
        lastLook = look;
        lastLampLevel = lampLevel;
        updateLightAnchors(level, player, lampLevel, eye, look);
    }

    private static void updateLightAnchors(ClientLevel level, Player player, int lampLevel, Vec3 eye, Vec3 look) {
        double maxRange = maxRange(lampLevel);
        // Casts from the eye along look for the full range against colliders, with fluids ignored.
        BlockHitResult obstruction = level.m_45547_(new ClipContext(
                eye,
                eye.m_82549_(look.m_82490_(maxRange)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        double availableRange = maxRange;
        if (obstruction.m_6662_() == HitResult.Type.BLOCK) {
            // Stops 0.12 short of the hit, never below zero. A hit 5 blocks away gives 4.88.
            availableRange = Math.max(0.0D, Math.min(maxRange, eye.m_82554_(obstruction.m_82450_()) - 0.12D));
        }
        visibleBeamRange = availableRange;

        LinkedHashMap<BlockPos, Integer> desired = new LinkedHashMap<>();
        // The eye anchor is added first at 6 + lampLevel, that is 7, 8 or 9, so a forward anchor
        // landing in the same cell cannot override it.
        addDesired(level, desired, BlockPos.m_274446_(eye), 6 + lampLevel);

        int anchorCount = switch (lampLevel) {
            case 1 -> 4;
            case 2 -> 5;
            default -> 6;
        };
        // One anchor is the eye, so levels 1, 2 and 3 get 3, 4 and 5 forward anchors.
        int forwardAnchors = anchorCount - 1;
        if (availableRange > 0.35D) {
            for (int i = 0; i < forwardAnchors; ++i) {
                // Dividing by n + 0.35 keeps the last anchor short of the obstruction. At level 1
                // with range 14, the distances come out at about 4.18, 8.36 and 12.54.
                double fraction = (i + 1.0D) / (forwardAnchors + 0.35D);
                // The 0.55 floor keeps the first forward anchor from landing back at the eye.
                double distance = Math.max(0.55D, availableRange * fraction);
                Vec3 point = eye.m_82549_(look.m_82490_(distance));
                int anchorLight = switch (lampLevel) {
                    case 1 -> 13;
                    case 2 -> 14;
                    default -> 15;
                };
                addDesired(level, desired, BlockPos.m_274446_(point), anchorLight);
            }
        }

        // Stale positions are restored before new ones are written, so a cell that left the beam
        // goes back to its original state.
        Set<BlockPos> removed = new LinkedHashSet<>(OWNED_LIGHTS.keySet());
        removed.removeAll(desired.keySet());
        for (BlockPos pos : removed) {
            restoreOwnedLight(pos);
        }

        for (Map.Entry<BlockPos, Integer> entry : desired.entrySet()) {
            BlockPos pos = entry.getKey();
            int lightValue = entry.getValue();
            BlockState current = level.m_8055_(pos);

            // If an owned position no longer holds Blocks.f_152480_, it is forgotten. It is placed
            // again only if m_60795_ now holds there. If it still holds the block, only its
            // f_153657_ value is updated.
            if (OWNED_LIGHTS.containsKey(pos)) {
                if (!current.m_60713_(Blocks.f_152480_)) {
                    OWNED_LIGHTS.remove(pos);
                    if (!current.m_60795_()) continue;
                } else {
                    if (current.m_61143_(LightBlock.f_153657_) != lightValue) {
                        level.m_7731_(pos, current.m_61124_(LightBlock.f_153657_, lightValue), 18);
                        level.m_5518_().m_7174_(pos);
                    }
                    continue;
                }
            }

            if (!current.m_60795_()) continue;
            // Records the pre-placement state so restoreOwnedLight can write it back.
            OWNED_LIGHTS.put(pos.m_7949_(), current);
            level.m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, lightValue), 18);
            level.m_5518_().m_7174_(pos);
        }
    }

    private static void spawnDustMotes(ClientLevel level, Player player, int lampLevel) {
        // The range is the last beam length, capped by the level maximum. Below 0.75 no particles
        // spawn.
        double range = Math.min(visibleBeamRange, maxRange(lampLevel));
        if (range < 0.75D) return;

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Basis basis = basisFor(look);
        double coneDegrees = switch (lampLevel) {
            case 1 -> 8.0D;
            case 2 -> 11.0D;
            default -> 14.0D;
        };
        double angle = Math.toRadians(coneDegrees);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Levels 2 and 3 spawn a second particle 35% of the time.
        int burst = lampLevel >= 2 && random.nextDouble() < 0.35D ? 2 : 1;
        for (int i = 0; i < burst; ++i) {
            double minDistance = 0.75D;
            // Distance spans 0.75 to 0.75 + max(0.1, 0.72 * range - 0.75), and the 1.25 power
            // biases it toward the near end. A range of 14 reaches about 10.08.
            double distance = minDistance + Math.pow(random.nextDouble(), 1.25D) * Math.max(0.1D, range * 0.72D - minDistance);
            // The square root of a uniform value spreads points evenly over the cone's disc. At
            // level 1 and distance 8, the radius is at most tan(8°) * 8, about 1.12.
            double radius = Math.sqrt(random.nextDouble()) * (Math.tan(angle) * distance);
            double rotation = random.nextDouble() * Math.PI * 2.0D;
            Vec3 point = eye.m_82549_(look.m_82490_(distance))
                    .m_82549_(basis.right.m_82490_(Math.cos(rotation) * radius))
                    .m_82549_(basis.up.m_82490_(Math.sin(rotation) * radius));

            // Particles are skipped where m_60795_ is false at the chosen cell.
            if (!level.m_8055_(BlockPos.m_274446_(point)).m_60795_()) continue;

            double dx = (random.nextDouble() - 0.5D) * 0.003D;
            double dy = 0.0005D + random.nextDouble() * 0.0025D;
            double dz = (random.nextDouble() - 0.5D) * 0.003D;
            level.m_7106_(ParticleTypes.f_123790_, point.f_82479_, point.f_82480_, point.f_82481_, dx, dy, dz);
        }
    }

    private static double maxRange(int lampLevel) {
        return switch (lampLevel) {
            case 1 -> 14.0D;
            case 2 -> 22.0D;
            default -> 32.0D;
        };
    }

    private static Basis basisFor(Vec3 look) {
        // When |look.y| exceeds 0.97, the reference axis becomes (1,0,0) instead of (0,1,0), so it
        // is never nearly parallel to look.
        Vec3 worldUp = Math.abs(look.f_82480_) > 0.97D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = look.m_82537_(worldUp).m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        return new Basis(right, up);
    }

    /**
     * The first value given for a position wins. A cell is accepted only if m_60795_ holds or it
     * is already owned, and the value is clamped to 1..15.
     */
    private static void addDesired(ClientLevel level, Map<BlockPos, Integer> desired, BlockPos pos, int lightValue) {
        if (desired.containsKey(pos)) return;
        BlockState current = level.m_8055_(pos);
        if (current.m_60795_() || OWNED_LIGHTS.containsKey(pos)) {
            desired.put(pos.m_7949_(), Math.max(1, Math.min(15, lightValue)));
        }
    }

    /**
     * Writes the saved state back only if the cell still holds Blocks.f_152480_. The entry is
     * removed either way.
     */
    private static void restoreOwnedLight(BlockPos pos) {
        if (ownedLevel == null) return;
        BlockState original = OWNED_LIGHTS.remove(pos);
        if (original == null) return;
        if (ownedLevel.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            ownedLevel.m_7731_(pos, original, 18);
            ownedLevel.m_5518_().m_7174_(pos);
        }
    }

    private static void clearOwnedLights() {
        if (ownedLevel != null) {
            // Iterates a copy because restoreOwnedLight removes entries from OWNED_LIGHTS.
            for (BlockPos pos : new LinkedHashSet<>(OWNED_LIGHTS.keySet())) {
                restoreOwnedLight(pos);
            }
        }
        OWNED_LIGHTS.clear();
    }

    /**
     * Forgets placements without touching any level.
     */
    private static void abandonOwnedLights() {
        OWNED_LIGHTS.clear();
        ownedLevel = null;
    }

    /**
     * A null lastEye and lastLook make the next check count as moved and turned, forcing a
     * refresh.
     */
    private static void resetTracking() {
        lastEye = null;
        lastLook = null;
        lastLampLevel = 0;
        visibleBeamRange = 0.0D;
        forceRefreshTick = 0;
        lightTick = 0;
        dustTick = 0;
    }

    /**
     * The enchantment level is clamped to 0..3, so level 5 acts as 3.
     */
    private static int headlampLevel(Player player) {
        return Math.max(0, Math.min(3, player.m_6844_(EquipmentSlot.HEAD)
                .getEnchantmentLevel(ArmorUtilityEnchantments.HEADLAMP)));
    }

    private record Basis(Vec3 right, Vec3 up) {}
}
