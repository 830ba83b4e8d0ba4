/*
 * Plays a short burst of particles where a railgun shot lands. start queues an Impact with the
 * landing position, a unit direction and the charge count, and drops the oldest once six are held.
 * tick runs at the end of every client tick, calls renderFrame for each impact and advances its
 * age until duration is reached: 14 plus charges, or 24 at five charges. renderFrame layers a
 * first-frame burst, growing rings facing the shot direction, ground rings, shrinking twin coils
 * and, at five charges, a rotating sphere of points, all scaled by age and charges. The list is
 * cleared when no level is present or a client level unloads.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.network.RailgunImpactPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RailgunImpactEffects {
    /**
     * At most six impacts animate at once; start evicts from the front, where the oldest sit.
     */
    private static final int MAX_ACTIVE = 6;
    private static final List<Impact> IMPACTS = new ArrayList<>();

    private RailgunImpactEffects() {
    }

    public static void start(RailgunImpactPacket packet) {
        while (IMPACTS.size() >= MAX_ACTIVE) {
            IMPACTS.remove(0);
        }
        // A direction whose m_82556_ value is below 0.001 is replaced by +z, so the rings and
        // offsets always have a usable axis.
        Vec3 direction = packet.direction().m_82556_() < 0.001
                ? new Vec3(0.0, 0.0, 1.0)
                : packet.direction().m_82541_();
        IMPACTS.add(new Impact(packet.position(), direction, Mth.m_14045_(packet.charges(), 0, 5), packet.seed()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            IMPACTS.clear();
            return;
        }

        Iterator<Impact> iterator = IMPACTS.iterator();
        while (iterator.hasNext()) {
            Impact impact = iterator.next();
            renderFrame(level, impact);
            impact.age++;
            // age advances after drawing, so frames 0 to duration − 1 are rendered; three charges
            // give 17 frames.
            if (impact.age >= impact.duration()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            IMPACTS.clear();
        }
    }

    private static void renderFrame(ClientLevel level, Impact impact) {
        int age = impact.age;
        int charges = impact.charges;
        // Only the first frame adds the flashes and the burst; five charges give 26 + 35 = 61
        // burst particles at speed 0.475.
        if (age == 0) {
            add(level, ParticleTypes.f_123747_, impact.position, Vec3.f_82478_);
            add(level, ParticleTypes.f_123747_, impact.position.m_82549_(impact.direction.m_82490_(0.3)), Vec3.f_82478_);
            add(level, ParticleTypes.f_235902_, impact.position, Vec3.f_82478_);
            burst(level, impact, 26 + charges * 7, 0.25 + charges * 0.045);
        }

        // The disc grows linearly with age: two charges at age 10 give 0.7 + 10 × 0.53 = 6.0.
        double discRadius = 0.7 + age * (0.46 + charges * 0.035);
        int discPoints = 16 + charges * 2;
        ring(level, impact, impact.position, impact.direction, discRadius, discPoints, age * 0.055F, 1.25F, true);
        // From three charges on, a second ring at 72% of the radius, with four fewer points and no
        // sparks, trails behind the impact and moves further back with age.
        if (charges >= 3) {
            ring(level, impact, impact.position.m_82546_(impact.direction.m_82490_(0.45 + age * 0.08)),
                    impact.direction, discRadius * 0.72, discPoints - 4, 0.35F + age * 0.05F, 1.0F, false);
        }

        // The ground ring starts at age 2, when (age − 1) is 1, and its radius grows by 0.34 +
        // 0.035 × charges per tick.
        if (age >= 2) {
            double groundRadius = (age - 1.0) * (0.34 + charges * 0.035);
            horizontalRing(level, impact, groundRadius, 13 + charges, age * 0.045F);
            if (charges == 5 && age >= 5) {
                horizontalRing(level, impact, groundRadius * 0.66, 11, 0.58F + age * 0.035F);
            }
        }

        int coilPoints = 6 + charges;
        for (int coil = 0; coil < 2; coil++) {
            // Coil radius shrinks from 5.2 + 0.45 × charges toward the end of the duration, never
            // below 0.18; with no charges, age 7 of 14 gives 2.6.
            double radius = Math.max(0.18, (5.2 + charges * 0.45) * (1.0 - (double) age / impact.duration()));
            // The two coils spin in opposite directions.
            double direction = coil == 0 ? 1.0 : -1.0;
            for (int point = 0; point < coilPoints; point++) {
                double phase = direction * age * 0.42 + point * 6.2831855F / coilPoints;
                // Height bobs at twice the angular rate, and the swing widens slightly with age.
                Vec3 position = impact.position.m_82520_(
                        Math.cos(phase) * radius,
                        0.25 + Math.sin(phase * 2.0) * (0.35 + age * 0.018),
                        Math.sin(phase) * radius);
                add(level, rgbDust((float) (phase / 6.2831855F + age * 0.035), 0.9F), position, Vec3.f_82478_);
            }
        }

        if (charges == 5) {
            sphericalLattice(level, impact, age);
            // Two extra flashes at ages 6 and 12, placed 1.2 and then 2.4 behind the impact.
            if (age == 6 || age == 12) {
                add(level, ParticleTypes.f_235902_,
                        impact.position.m_82546_(impact.direction.m_82490_(age == 6 ? 1.2 : 2.4)), Vec3.f_82478_);
            }
        }
    }

    private static void ring(ClientLevel level, Impact impact, Vec3 center, Vec3 normal, double radius, int points,
                             float hue, float scale, boolean sparks) {
        Basis basis = Basis.around(normal);
        // The rotation comes from the impact's age, so every ring drawn in one frame turns by 0.17
        // per tick.
        double rotation = impact.age * 0.17;
        for (int point = 0; point < points; point++) {
            double angle = 6.2831855F * point / points + rotation;
            Vec3 offset = basis.right.m_82490_(Math.cos(angle) * radius)
                    .m_82549_(basis.up.m_82490_(Math.sin(angle) * radius));
            Vec3 position = center.m_82549_(offset);
            add(level, rgbDust(hue + (float) point / points, scale), position, Vec3.f_82478_);
            // Every fourth point gets a spark moving outward at 0.025; adding age shifts which
            // points get one each tick.
            if (sparks && (point + impact.age) % 4 == 0) {
                add(level, ParticleTypes.f_175830_, position, offset.m_82541_().m_82490_(0.025));
            }
        }
    }

    private static void horizontalRing(ClientLevel level, Impact impact, double radius, int points, float hue) {
        for (int point = 0; point < points; point++) {
            double angle = 6.2831855F * point / points + impact.age * 0.11;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 position = impact.position.m_82549_(radial.m_82490_(radius)).m_82520_(0.0, 0.12, 0.0);
            // Every third point uses the spark type instead of dust.
            ParticleOptions particle = point % 3 == 0
                    ? ParticleTypes.f_175830_
                    : rgbDust(hue + (float) point / points, 0.82F);
            add(level, particle, position, radial.m_82490_(0.018));
        }
    }

    private static void sphericalLattice(ClientLevel level, Impact impact, int age) {
        // The sphere expands by 0.28 per tick, reaching 1.0 + 23 × 0.28 = 7.44 on the last frame
        // of a 24-tick impact.
        double radius = 1.0 + age * 0.28;
        for (int point = 0; point < 18; point++) {
            // Evenly spread points over a sphere, stepping the longitude by the golden angle.
            double latitude = Math.asin(-1.0 + 2.0 * (point + 0.5) / 18.0);
            double longitude = point * 2.399963 + age * 0.19;
            Vec3 offset = new Vec3(
                    Math.cos(latitude) * Math.cos(longitude),
                    Math.sin(latitude),
                    Math.cos(latitude) * Math.sin(longitude)).m_82490_(radius);
            // Point 0 swaps to another particle type on ages divisible by 4.
            ParticleOptions particle = point == 0 && age % 4 == 0
                    ? ParticleTypes.f_235898_
                    : rgbDust(point / 18.0F + age * 0.025F, 0.72F);
            add(level, particle, impact.position.m_82549_(offset), offset.m_82541_().m_82490_(0.012));
        }
    }

    private static void burst(ClientLevel level, Impact impact, int count, double speed) {
        // Seeded from the impact, so identical seeds produce the same burst pattern.
        Random random = new Random(impact.seed);
        for (int index = 0; index < count; index++) {
            // Random Gaussian directions, flattened vertically by 0.72 and normalised, then given
            // 0.35 to 1.15 times the base speed.
            Vec3 velocity = new Vec3(
                    random.nextGaussian(),
                    random.nextGaussian() * 0.72,
                    random.nextGaussian()).m_82541_().m_82490_(speed * (0.35 + random.nextDouble() * 0.8));
            // Index 0 and every 13th particle use one type; other multiples of 3 use a second; the
            // rest use a third.
            ParticleOptions particle = index % 13 == 0
                    ? ParticleTypes.f_235898_
                    : (index % 3 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_);
            add(level, particle, impact.position, velocity);
        }
    }

    private static DustParticleOptions rgbDust(float hue, float scale) {
        // Same byte unpacking as the flight trail, with saturation 0.78 instead of 0.82.
        int color = Mth.m_14169_(Mth.m_14187_(hue), 0.78F, 1.0F);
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
            Vec3 reference = Math.abs(normal.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            Vec3 right = normal.m_82537_(reference).m_82541_();
            return new Basis(right, right.m_82537_(normal).m_82541_());
        }
    }

    private static final class Impact {
        private final Vec3 position;
        private final Vec3 direction;
        private final int charges;
        private final long seed;
        private int age;

        private Impact(Vec3 position, Vec3 direction, int charges, long seed) {
            this.position = position;
            this.direction = direction;
            this.charges = charges;
            this.seed = seed;
        }

        /**
         * Lifetime in ticks: five charges give 24, fewer give 14 + charges, so 14 to 18.
         */
        private int duration() {
            return charges == 5 ? 24 : 14 + charges;
        }
    }
}
