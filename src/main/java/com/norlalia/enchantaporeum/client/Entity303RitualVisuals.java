/*
 * Plays a client-only ritual effect at a point. start queues a RitualVisual, and each end-of-tick
 * pass advances every queued ritual by one tick. A rising particle column runs throughout, and at
 * tick 50 a revealed Entity303Player with a negative, locally counted id is added 14.5 blocks
 * above the origin. tick303 then circles it and sprays particles, it fades from tick 101, and at
 * tick 116 a final burst plays and the entity is removed. ENTITIES maps each spawned id back to
 * its ritual for Entity303RenderEvents, and RITUALS and ENTITIES are both emptied when the option
 * turns off or the level changes.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;
import com.norlalia.enchantaporeum.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Entity303RitualVisuals {
    private static final String TAG = "enchantaporeum_entity303_ritual";
    private static final List<RitualVisual> RITUALS = new ArrayList<>();
    private static final Map<Integer, RitualVisual> ENTITIES = new HashMap<>();
    private static final Random RANDOM = new Random();

    /**
     * This holds the level the lists belong to, and when the client level changes, every ritual
     * and its entity is discarded before the new level's first pass.
     */
    private static ClientLevel activeLevel;
    // Client-only entity ids, counted downwards to stay clear of server ids
    private static int fakeId = -985_000;

    private Entity303RitualVisuals() {
    }

    /**
     * Nothing happens when the curse_of_303 option is off or no level is loaded, and each call
     * adds its own ritual even at an origin already in use.
     */
    public static void start(double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        if (!Config.isEnabled("curse_of_303") || mc.f_91073_ == null) {
            return;
        }
        RITUALS.add(new RitualVisual(mc.f_91073_, new Vec3(x, y, z)));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each client tick advances a ritual by exactly one.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With the option off or no level, everything is dropped, and activeLevel is nulled so the
        // next level seen triggers another clear.
        if (!Config.isEnabled("curse_of_303") || level == null) {
            clear();
            activeLevel = null;
            return;
        }
        if (activeLevel != level) {
            clear();
            activeLevel = level;
        }

        Iterator<RitualVisual> it = RITUALS.iterator();
        while (it.hasNext()) {
            RitualVisual ritual = it.next();
            // A ritual whose level is no longer the current one is removed here without its final
            // burst.
            if (ritual.level != level) {
                removeEntity(level, ritual);
                it.remove();
                continue;
            }

            // ticks is incremented before the checks below, so the first pass sees 1 and the spawn
            // happens on the 50th pass.
            ritual.ticks++;
            tickParticles(level, ritual);
            if (ritual.ticks == 50) {
                spawn303(level, ritual);
            }
            // This is checked after the spawn, so tick303 also runs on the spawn tick itself, with
            // age 0.
            if (ritual.entityId != Integer.MIN_VALUE) {
                tick303(level, ritual);
            }
            if (ritual.ticks >= 116) {
                // The burst sits at origin + 15.5, near where the entity hovers by then: at age 66
                // its base height is 14.5 + 66 × 0.018 ≈ 15.69, bobbing ±0.35.
                finalBurst(level, ritual.origin.m_82520_(0.0, 15.5, 0.0));
                removeEntity(level, ritual);
                it.remove();
            }
        }
    }

    private static void tickParticles(ClientLevel level, RitualVisual ritual) {
        Vec3 base = ritual.origin;
        // The column head climbs from 1 to 15.5 blocks over the first 58 ticks and then holds, so
        // at tick 29 progress is 0.5 and the head is at 8.25.
        double progress = Mth.m_14008_((ritual.ticks) / 58.0, 0.0, 1.0);
        double head = 1.0 + progress * 14.5;

        for (int i = 0; i < 4; i++) {
            double ox = spread(0.52);
            double oz = spread(0.52);
            level.m_7106_(i == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, base.f_82479_ + ox, base.f_82480_ + RANDOM.nextDouble() * 1.1, base.f_82481_ + oz, spread(0.018), 0.035 + RANDOM.nextDouble() * 0.04, spread(0.018));
        }
        for (int i = 0; i < 3; i++) {
            double y = base.f_82480_ + RANDOM.nextDouble() * head;
            // The column widens with height, so a particle 10 blocks up spreads within 0.18 + 10 ×
            // 0.022 = 0.40.
            double radius = 0.18 + (y - base.f_82480_) * 0.022;
            level.m_7106_(RANDOM.nextBoolean() ? ParticleTypes.f_123755_ : ParticleTypes.f_123777_, base.f_82479_ + spread(radius), y, base.f_82481_ + spread(radius), spread(0.012), 0.08 + RANDOM.nextDouble() * 0.055, spread(0.012));
        }
        for (int i = 0; i < 4; i++) {
            // These particles fill the 1.5 blocks just below the current head.
            double y = base.f_82480_ + head - RANDOM.nextDouble() * 1.5;
            level.m_7106_(i % 2 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123762_, base.f_82479_ + spread(0.45), y, base.f_82481_ + spread(0.45), spread(0.02), 0.06, spread(0.02));
        }
    }

    private static void spawn303(ClientLevel level, RitualVisual ritual) {
        String alias = "entity.303";
        // The UUID depends only on the origin's string form, so rituals at the same origin get the
        // same profile id.
        UUID uuid = UUID.nameUUIDFromBytes(("entity303:ritual:" + ritual.origin).getBytes(StandardCharsets.UTF_8));
        // The player is built already revealed, so it carries the alias and the 303 skin from the
        // moment it is added.
        Entity303Player entity = new Entity303Player(level, new GameProfile(uuid, alias), true, alias);
        // This cancels the m_20340_(true) that the revealed constructor applied.
        entity.m_20340_(false);
        entity.m_20331_(true);
        entity.m_20225_(true);
        entity.f_19794_ = true;

        Vec3 at = ritual.origin.m_82520_(0.0, 14.5, 0.0);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0f, 0.0f);
        // With post-decrement, the first ritual gets -985000, the next -985001, and so on.
        int id = fakeId--;
        entity.m_20234_(id);
        entity.m_20049_(TAG);
        level.m_104627_(id, entity);
        ritual.entityId = id;
        // The entry in ENTITIES is what lets Entity303RenderEvents apply this ritual's alpha to
        // the entity.
        ENTITIES.put(id, ritual);

        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11850_, SoundSource.HOSTILE, 0.9F, 0.42F, false);
    }

    private static void tick303(ClientLevel level, RitualVisual ritual) {
        Entity raw = level.m_6815_(ritual.entityId);
        // If the entity is gone from the level, the ritual still ages and ends on schedule, and
        // only the motion and these particles stop.
        if (!(raw instanceof Entity303Player entity)) {
            return;
        }

        // age counts from the spawn tick, running from 0 at tick 50 to 66 at tick 116.
        int age = ritual.ticks - 50;
        // The entity turns 31 degrees per tick, and since age is never negative here the remainder
        // stays within [0, 360).
        float yaw = (age * 31.0F) % 360.0F;
        double angle = age * 0.23;
        // The orbit radius breathes between 0.12 and 0.32 blocks.
        double radius = 0.22 + Math.sin(age * 0.17) * 0.10;
        // The lift cap of 1.3 would only be reached at age 72, so within the 66-tick life the lift
        // grows the whole time.
        double y = ritual.origin.f_82480_ + 14.5 + Math.sin(age * 0.13) * 0.35 + Math.min(1.3, age * 0.018);
        entity.m_6034_(ritual.origin.f_82479_ + Math.cos(angle) * radius, y, ritual.origin.f_82481_ + Math.sin(angle) * radius);
        entity.m_146922_(yaw);
        entity.m_146926_(0.0f);
        entity.m_5616_(yaw);
        entity.f_20883_ = yaw;
        // Velocity is zeroed every tick, and the position comes entirely from the m_6034_ call
        // above.
        entity.m_20256_(Vec3.f_82478_);

        Vec3 p = entity.m_20182_().m_82520_(0.0, 0.9, 0.0);
        for (int i = 0; i < 5; i++) {
            double a = RANDOM.nextDouble() * Math.PI * 2.0;
            double r = 0.35 + RANDOM.nextDouble() * 0.9;
            // Each velocity points back toward the centre: (-cos a, -sin a) opposes the offset
            // (cos a · r, sin a · r).
            level.m_7106_(i % 3 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123755_, p.f_82479_ + Math.cos(a) * r, p.f_82480_ + spread(1.2), p.f_82481_ + Math.sin(a) * r, -Math.cos(a) * 0.025, 0.025 + RANDOM.nextDouble() * 0.04, -Math.sin(a) * 0.025);
        }
        // Tick 90 corresponds to age 40.
        if (ritual.ticks == 90) {
            level.m_7785_(p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12554_, SoundSource.HOSTILE, 0.7F, 0.38F, false);
        }
    }

    private static void finalBurst(ClientLevel level, Vec3 at) {
        for (int i = 0; i < 48; i++) {
            double a = RANDOM.nextDouble() * Math.PI * 2.0;
            double up = spread(0.18);
            // Burst particles leave in random horizontal directions at speeds from 0.035 to 0.165.
            double speed = 0.035 + RANDOM.nextDouble() * 0.13;
            level.m_7106_(i % 4 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123755_, at.f_82479_ + spread(0.65), at.f_82480_ + spread(1.2), at.f_82481_ + spread(0.65), Math.cos(a) * speed, up, Math.sin(a) * speed);
        }
        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 0.45F, false);
    }

    private static double spread(double radius) {
        // The result is uniform in [-radius, radius).
        return (RANDOM.nextDouble() * 2.0 - 1.0) * radius;
    }

    private static void removeEntity(ClientLevel level, RitualVisual ritual) {
        // Integer.MIN_VALUE marks a ritual with no entity, so removing before tick 50, or removing
        // twice, does nothing.
        if (ritual.entityId == Integer.MIN_VALUE) {
            return;
        }
        Entity entity = level.m_6815_(ritual.entityId);
        if (entity != null) {
            level.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        }
        ENTITIES.remove(ritual.entityId);
        ritual.entityId = Integer.MIN_VALUE;
    }

    /**
     * Entities are discarded only while a level is loaded, but both lists are emptied either way.
     */
    private static void clear() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level != null) {
            for (RitualVisual ritual : RITUALS) {
                removeEntity(level, ritual);
            }
        }
        RITUALS.clear();
        ENTITIES.clear();
    }

    public static boolean isRitualEntity(int entityId) {
        return ENTITIES.containsKey(entityId);
    }

    public static float alpha(int entityId) {
        RitualVisual ritual = ENTITIES.get(entityId);
        if (ritual == null) {
            return 1.0f;
        }
        // The entity is fully opaque until tick 101 and then fades linearly over 15 ticks, so tick
        // 108 gives 8/15 ≈ 0.53 and tick 115 gives about 0.07.
        if (ritual.ticks < 101) {
            return 1.0f;
        }
        return Mth.m_14036_((116.0f - ritual.ticks) / 15.0f, 0.04f, 1.0f);
    }

    private static final class RitualVisual {
        private final ClientLevel level;
        private final Vec3 origin;
        private int ticks;
        /**
         * Integer.MIN_VALUE means no entity has been spawned yet, or it has already been removed.
         */
        private int entityId = Integer.MIN_VALUE;

        private RitualVisual(ClientLevel level, Vec3 origin) {
            this.level = level;
            this.origin = origin;
        }
    }
}
