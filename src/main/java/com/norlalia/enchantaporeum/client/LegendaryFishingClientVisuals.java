/*
 * Draws and animates the fish being fought in a legendary fishing fight, using the latest
 * `LegendaryFightPacket` passed to `update`. Both handlers give up once no packet has arrived for
 * more than 1200 ms, and the tick handler also clears the stored state then. `fishPosition` places
 * the fish on a circle around the hook whose radius grows as control falls and whose speed and bob
 * depend on status. `render` draws the species item at that point. `clientTick` emits particles
 * around it plus a short trail toward the hook.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;
import com.norlalia.enchantaporeum.network.LegendaryFightPacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFishingClientVisuals {
    /**
     * Holds the last active packet, or null. Handlers copy it to a local first, so each call works
     * from one snapshot.
     */
    private static LegendaryFightPacket state;
    private static long lastPacketMillis;

    private LegendaryFishingClientVisuals() {
    }

    public static void update(LegendaryFightPacket packet) {
        // An inactive packet clears the state, but its arrival time is still recorded.
        state = packet.active() ? packet : null;
        lastPacketMillis = Util.m_137550_();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LegendaryFightPacket packet = state;
        // Stop drawing once fight updates have gone stale.
        if (packet == null || minecraft.f_91073_ == null || Util.m_137550_() - lastPacketMillis > 1200L) return;
        Entity entity = minecraft.f_91073_.m_6815_(packet.hookId());
        // A missing or non-alive hook means nothing is drawn, although the state is kept.
        if (!(entity instanceof FishingHook hook) || !hook.m_6084_()) return;

        Vec3 fishPos = fishPosition(packet, hook, event.getPartialTick());
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(fishPos.f_82479_ - camera.f_82479_, fishPos.f_82480_ - camera.f_82480_, fishPos.f_82481_ - camera.f_82481_);
        pose.m_252781_(minecraft.m_91290_().m_253208_());
        // A sideways sway of up to ±7, driven by sin(time × 0.22).
        pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin((minecraft.f_91073_.m_46467_() + event.getPartialTick()) * 0.22F) * 7.0F));
        // Scale is visualScale × 0.72 clamped to [0.72, 20], so a visualScale of 0.5 gives 0.36,
        // raised to 0.72. Status 2 then enlarges it by 8%.
        float scale = Mth.m_14036_(packet.visualScale() * 0.72F, 0.72F, 20.0F);
        if (packet.status() == 2) scale *= 1.08F;
        pose.m_85841_(scale, scale, scale);

        ItemStack stack = new ItemStack(LegendaryFishTrophy.visualItemForSpecies(packet.species()));
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, packet.medium() == 0 ? 15728880 : 15728880, OverlayTexture.f_118083_, pose, buffers, minecraft.f_91073_, packet.name().hashCode());
        buffers.m_109911_();
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LegendaryFightPacket packet = state;
        if (packet == null || minecraft.f_91073_ == null || minecraft.m_91104_()) return;
        // Staleness clears the state here, whereas `render` only skips drawing.
        if (Util.m_137550_() - lastPacketMillis > 1200L) {
            state = null;
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(packet.hookId());
        if (!(entity instanceof FishingHook hook) || !hook.m_6084_()) return;
        // Particles are emitted only on even game times.
        if ((minecraft.f_91073_.m_46467_() & 1L) != 0L) return;

        Vec3 fish = fishPosition(packet, hook, 0.0F);
        ParticleOptions primary = switch (packet.medium()) {
            case 1 -> ParticleTypes.f_123745_;
            case 2 -> ParticleTypes.f_123810_;
            case 3 -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123795_;
        };
        ParticleOptions secondary = switch (packet.medium()) {
            case 1 -> ParticleTypes.f_175834_;
            case 2 -> ParticleTypes.f_123789_;
            case 3 -> ParticleTypes.f_123796_;
            default -> ParticleTypes.f_175827_;
        };
        // Status 2 emits 4 particles, status 6 emits 3, and anything else emits 2.
        int count = packet.status() == 2 ? 4 : packet.status() == 6 ? 3 : 2;
        for (int i = 0; i < count; i++) {
            // Each axis varies by ±spread/2, where spread is 0.12 + 0.045 × visualScale.
            double spread = 0.12D + packet.visualScale() * 0.045D;
            minecraft.f_91073_.m_7106_(primary,
                    fish.f_82479_ + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * spread,
                    fish.f_82480_ + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * spread,
                    fish.f_82481_ + (minecraft.f_91073_.f_46441_.m_188500_() - 0.5D) * spread,
                    0.0D, 0.01D, 0.0D);
        }
        // Trail of particles from the fish back towards the hook.
        Vec3 toHook = hook.m_20182_().m_82546_(fish);
        // Trail points sit at 1/4, 2/4 and 3/4 of the way from fish to hook, leaving out both
        // ends.
        for (int i = 1; i <= 3; i++) {
            double t = i / 4.0D;
            Vec3 point = fish.m_82549_(toHook.m_82490_(t));
            minecraft.f_91073_.m_7106_(secondary, point.f_82479_, point.f_82480_, point.f_82481_, 0.0D, 0.0D, 0.0D);
        }
    }

    private static Vec3 fishPosition(LegendaryFightPacket packet, FishingHook hook, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Falls back to the hook's `f_19797_` when there is no level.
        double time = (minecraft.f_91073_ == null ? hook.f_19797_ : minecraft.f_91073_.m_46467_()) + partialTick;
        // Control is clamped to 0–100. At control 40 the loss is 0.6, giving a radius of 0.78 +
        // 0.99 = 1.77, or 2.32 under status 2.
        double controlLoss = 1.0D - Mth.m_14036_(packet.control(), 0.0F, 100.0F) / 100.0D;
        double radius = 0.78D + controlLoss * 1.65D + (packet.status() == 2 ? 0.55D : 0.0D);
        double speed = packet.status() == 2 ? 0.235D : packet.status() == 6 ? 0.185D : 0.115D;
        // Uses the low 10 bits of the name hash, so the phase ranges from 0 to about 13.3 radians
        // and stays stable for a given name.
        double phase = (packet.name().hashCode() & 1023) * 0.013D;
        double angle = time * speed + phase;
        double bob = Math.sin(time * 0.19D + phase) * (packet.status() == 2 ? 0.19D : 0.10D);
        // Medium 1 rides slightly above the hook. Medium 2 sits at hook height with a bob 1.8
        // times larger. Medium 3 sits 0.2 below with a damped bob. Any other medium sinks 0.72
        // below the hook, plus 0.08 per unit of scale.
        double y = switch (packet.medium()) {
            case 1 -> hook.m_20186_() + 0.08D + bob;
            case 2 -> hook.m_20186_() + bob * 1.8D;
            case 3 -> hook.m_20186_() - 0.20D + bob * 0.55D;
            default -> hook.m_20186_() - 0.72D - packet.visualScale() * 0.08D + bob;
        };
        return new Vec3(hook.m_20185_() + Math.cos(angle) * radius, y, hook.m_20189_() + Math.sin(angle) * radius);
    }
}
