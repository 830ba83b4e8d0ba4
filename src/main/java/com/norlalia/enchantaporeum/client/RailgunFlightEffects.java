/*
 * Draws a particle trail along each railgun arrow the server reports, following the arrow on the
 * client every tick. start records one Flight per packet, keyed by entity id, and replaces any
 * earlier entry for that arrow. Once 16 are held, it drops the oldest. tick runs at the end of
 * each client tick, looks each flight's arrow up in the level and calls render. render fills the
 * gap between the last and current positions with a dust spiral, plus rings at higher charge
 * counts. A flight is dropped when its arrow stops or goes, or never appears within 40 ticks, and
 * the list is cleared when there is no level or a client level unloads.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.network.RailgunFlightPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RailgunFlightEffects {
    private static final int MAX_ACTIVE = 16;
    /**
     * Oldest first, because start appends and evicts from index 0; start and tick share it.
     */
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private RailgunFlightEffects() {
    }

    public static void start(RailgunFlightPacket packet) {
        // Removing any earlier entry for the same arrow means a repeated packet restarts that
        // trail instead of drawing two.
        FLIGHTS.removeIf(flight -> flight.entityId == packet.entityId());
        while (FLIGHTS.size() >= MAX_ACTIVE) {
            FLIGHTS.remove(0);
        }
        FLIGHTS.add(new Flight(packet.entityId(), Mth.m_14045_(packet.charges(), 0, 5), packet.seed()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            FLIGHTS.clear();
            return;
        }

        Iterator<Flight> iterator = FLIGHTS.iterator();
        while (iterator.hasNext()) {
            Flight flight = iterator.next();
            Entity entity = level.m_6815_(flight.entityId);
            // The arrow may not exist on the client yet, so the flight waits; it is removed on the
            // 41st tick without a match.
            if (!(entity instanceof AbstractArrow arrow)) {
                flight.waitingTicks++;
                if (flight.waitingTicks > 40) {
                    iterator.remove();
                }
                continue;
            }

            // Ends the trail when the arrow fails m_6084_, passes m_213877_, or has a velocity
            // whose m_82556_ value is under 0.01.
            if (!arrow.m_6084_() || arrow.m_213877_() || arrow.m_20184_().m_82556_() < 0.01) {
                iterator.remove();
                continue;
            }

            render(level, arrow, flight);
            // age advances only on rendered ticks and drives the hue drift, spiral phase and ring
            // timing.
            flight.age++;
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            FLIGHTS.clear();
        }
    }

    private static void render(ClientLevel level, AbstractArrow arrow, Flight flight) {
        Vec3 current = arrow.m_20182_();
        Vec3 velocity = arrow.m_20184_();
        Vec3 rawDirection = velocity.m_82541_();
        // Blends the previous direction at 0.62 with the current one at 0.38; for example, old
        // (1,0,0) and new (0,0,1) give (0.62,0,0.38), about (0.85,0,0.52) once normalised.
        Vec3 direction = flight.lastDirection == null
                ? rawDirection
                : flight.lastDirection.m_82490_(0.62).m_82549_(rawDirection.m_82490_(0.38)).m_82541_();
        // On the first frame there is no stored position, so the segment starts 1.1 back along the
        // direction.
        Vec3 previous = flight.lastPosition == null ? current.m_82546_(direction.m_82490_(1.1)) : flight.lastPosition;
        Vec3 segment = current.m_82546_(previous);
        // A jump longer than 24 or a segment pointing against the direction (dot product below
        // -0.25) is replaced by a short 1.3 stub, instead of drawing a long or reversed streak.
        if (segment.m_82556_() > 24.0 * 24.0 || segment.m_82526_(direction) < -0.25) {
            previous = current.m_82546_(direction.m_82490_(1.3));
            segment = current.m_82546_(previous);
        }

        // One sample per 0.34 of segment length, passed through Mth.m_14165_, with bounds 4 and 36
        // from Mth.m_14045_; a 3-long segment gives 3 / 0.34 ≈ 8.8 before rounding. The loop runs
        // samples + 1 times.
        int samples = Mth.m_14045_(Mth.m_14165_(segment.m_82553_() / 0.34), 4, 36);
        Basis basis = Basis.around(direction);
        // The spiral widens with charges: 0.26 at none, 0.51 at five.
        double radius = 0.26 + flight.charges * 0.05;
        for (int sample = 0; sample <= samples; sample++) {
            double progress = (double) sample / samples;
            Vec3 spine = previous.m_165921_(current, progress);
            float hue = Mth.m_14187_((float) (flight.age * 0.055 + progress * 0.42 + flight.seed * 0.0001));
            if ((sample & 1) == 0) {
                add(level, ParticleTypes.f_123810_, spine, Vec3.f_82478_);
            }
            // The phase winds 2.1 + 0.2 × charges turns over the segment. Dust at +offset and
            // -offset, half a hue apart, forms a double helix.
            double phase = flight.age * 0.88 + progress * 6.2831855F * (2.1 + flight.charges * 0.2);
            Vec3 offset = basis.right.m_82490_(Math.cos(phase) * radius)
                    .m_82549_(basis.up.m_82490_(Math.sin(phase) * radius));
            add(level, rgbDust(hue, 0.92F + flight.charges * 0.055F), spine.m_82549_(offset), Vec3.f_82478_);
            add(level, rgbDust(hue + 0.5F, 0.82F + flight.charges * 0.045F), spine.m_82546_(offset), Vec3.f_82478_);
            if ((sample + flight.age) % 3 == 0) {
                add(level, ParticleTypes.f_175830_, spine.m_82549_(offset), Vec3.f_82478_);
            }
        }

        // At five charges, every fifth tick adds one extra particle just behind the arrow.
        if (flight.charges == 5 && flight.age % 5 == 0) {
            add(level, ParticleTypes.f_235898_, current.m_82546_(direction.m_82490_(0.8)), Vec3.f_82478_);
        }
        // The ring appears every third tick at three or four charges and every second tick at
        // five; four charges give 20 points on a 0.99 radius.
        if (flight.charges >= 3 && flight.age % (flight.charges == 5 ? 2 : 3) == 0) {
            double ringRadius = 0.55 + flight.charges * 0.11;
            int points = 12 + flight.charges * 2;
            Vec3 center = current.m_82546_(direction.m_82490_(0.65));
            for (int point = 0; point < points; point++) {
                double angle = 6.2831855F * point / points + flight.age * 0.18;
                Vec3 offset = basis.right.m_82490_(Math.cos(angle) * ringRadius)
                        .m_82549_(basis.up.m_82490_(Math.sin(angle) * ringRadius));
                add(level, rgbDust((float) point / points + flight.age * 0.035F, 0.72F), center.m_82549_(offset),
                        Vec3.f_82478_);
            }
            add(level, ParticleTypes.f_235902_, center, Vec3.f_82478_);
        }

        // Stored so the next tick's segment starts where this one ended and its direction is
        // blended from this one.
        flight.lastPosition = current;
        flight.lastDirection = direction;
    }

    private static DustParticleOptions rgbDust(float hue, float scale) {
        // The packed int from Mth.m_14169_ is split into bytes at bits 16–23, 8–15 and 0–7, and
        // each is divided by 255 to give the 0 to 1 colour floats.
        int color = Mth.m_14169_(Mth.m_14187_(hue), 0.82F, 1.0F);
        return new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F), scale);
    }

    private static void add(ClientLevel level, ParticleOptions particle, Vec3 position, Vec3 velocity) {
        level.m_7106_(particle, position.f_82479_, position.f_82480_, position.f_82481_, velocity.f_82479_,
                velocity.f_82480_, velocity.f_82481_);
    }

    // Two unit vectors perpendicular to the given normal and to each other.
    private record Basis(Vec3 right, Vec3 up) {
        private static Basis around(Vec3 normal) {
            // World up is the reference unless the normal is nearly vertical (|y| ≥ 0.9); there
            // the x axis is used, because a cross product with a near-parallel vector would be
            // close to zero.
            Vec3 reference = Math.abs(normal.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 right = normal.m_82537_(reference).m_82541_();
            return new Basis(right, right.m_82537_(normal).m_82541_());
        }
    }

    /**
     * Per-arrow trail state: the fields fixed from the packet, plus counters and last-frame
     * vectors that tick and render update.
     */
    private static final class Flight {
        private final int entityId;
        private final int charges;
        private final long seed;
        private int waitingTicks;
        private int age;
        private Vec3 lastPosition;
        private Vec3 lastDirection;

        private Flight(int entityId, int charges, long seed) {
            this.entityId = entityId;
            this.charges = charges;
            this.seed = seed;
        }
    }
}
