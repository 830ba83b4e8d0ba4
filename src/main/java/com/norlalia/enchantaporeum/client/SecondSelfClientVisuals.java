/*
 * Draws translucent, tinted copies of a player beside them while a timed effect is active, and can
 * send the copies toward target entities in a striking motion. start writes per-entity state into
 * the shared static map, and isActive reads it. The layer added by addLayers reads the same map on
 * every frame for each player it draws. Both the layer and isActive compare the world's game time
 * with the stored end time and remove expired entries when they meet them, so stale state is
 * dropped only when something reads it.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SecondSelfClientVisuals {
    /**
     * Keyed by entity id and holding at most one visual per entity, so a later start call replaces
     * or refreshes the earlier one.
     */
    private static final Map<Integer, SelfVisual> ACTIVE = new HashMap<>();

    private SecondSelfClientVisuals() {}

    /**
     * Returns false when no entry exists, when there is no client world, or when the entry has
     * expired.
     */
    public static boolean isActive(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        SelfVisual state = ACTIVE.get(entityId);
        if (state == null || minecraft.f_91073_ == null) {
            return false;
        }

        // An expired entry is removed here so later lookups miss quickly.
        if (minecraft.f_91073_.m_46467_() > state.until) {
            ACTIVE.remove(entityId);
            return false;
        }
        return true;
    }

    /**
     * Any call made while no client world is loaded is ignored.
     */
    public static void start(int entityId, int rank, int clones, int durationTicks, int primaryTargetId, int secondaryTargetId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // A duration or clone count of zero or less works as a stop request and clears the
        // entity's visual.
        if (durationTicks <= 0 || clones <= 0) {
            ACTIVE.remove(entityId);
            return;
        }

        long now = minecraft.f_91073_.m_46467_();
        // Rank is clamped to 1..3 and clones to 1..2, so the two-slot arrays in SelfVisual are
        // never overrun; for example, a request for 5 clones becomes 2.
        int safeRank = Math.max(1, Math.min(3, rank));
        int safeClones = Math.max(1, Math.min(2, clones));
        SelfVisual existing = ACTIVE.get(entityId);
        // With the same rank and clone count, the running state is kept: start time, animation
        // phase and current clone offsets carry over, and only the end time and targets change.
        // Any other rank or count replaces the state, which restarts the phase and puts the clones
        // back at their rest positions.
        if (existing != null && existing.rank == safeRank && existing.clones == safeClones) {
            existing.until = now + durationTicks;
            existing.primaryTargetId = primaryTargetId;
            existing.secondaryTargetId = secondaryTargetId;
        } else {
            ACTIVE.put(entityId, new SelfVisual(now, now + durationTicks, safeRank, safeClones, primaryTargetId, secondaryTargetId));
        }
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getPlayerSkin(skin);
            if (renderer != null) {
                renderer.m_115326_(new SecondSelfLayer(renderer));
            }
        }
    }

    /**
     * Per-entity animation state; side, behind and rise hold each clone's current eased offset,
     * one slot per clone.
     */
    private static final class SelfVisual {
        private final long start;
        private long until;
        private final int rank;
        private final int clones;
        private int primaryTargetId;
        private int secondaryTargetId;
        private final double[] side = new double[2];
        private final double[] behind = new double[2];
        private final double[] rise = new double[2];

        private SelfVisual(long start, long until, int rank, int clones, int primaryTargetId, int secondaryTargetId) {
            this.start = start;
            this.until = until;
            this.rank = rank;
            this.clones = clones;
            this.primaryTargetId = primaryTargetId;
            this.secondaryTargetId = secondaryTargetId;
            // Seeds each clone at the same rest offset the layer eases back to when idle: a single
            // clone at +0.58 to the side, a pair at -0.62 and +0.62.
            for (int i = 0; i < clones; i++) {
                this.side[i] = clones == 1 ? 0.58D : (i == 0 ? -0.62D : 0.62D);
                this.behind[i] = 0.34D;
                this.rise[i] = 0.02D;
            }
        }
    }

    /**
     * Render layer attached to every player renderer; it draws nothing unless the player has a
     * live entry in ACTIVE.
     */
    private static final class SecondSelfLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private SecondSelfLayer(PlayerRenderer renderer) {
            super(renderer);
        }

        /**
         * Draws each clone in turn. Each clone's offsets are eased toward a rest or chase
         * position, then the shared player model is drawn with a temporarily posed arm, and then
         * the model's original arm rotations are put back.
         */
        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null || player.m_20145_()) {
                return;
            }

            SelfVisual state = ACTIVE.get(player.m_19879_());
            if (state == null) {
                return;
            }
            long now = minecraft.f_91073_.m_46467_();
            // Drops the visual on the first frame after its end time.
            if (now > state.until) {
                ACTIVE.remove(player.m_19879_());
                return;
            }

            PlayerModel<AbstractClientPlayer> model = m_117386_();
            // Computed once and reused for every clone.
            int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);
            ItemStack sword = player.m_21205_();
            HumanoidArm arm = player.m_5737_();
            for (int i = 0; i < state.clones; i++) {
                // Elapsed time includes partialTick, so the strike cycle advances smoothly between
                // ticks.
                float elapsed = now - state.start + partialTick;
                // Higher rank gives a faster cycle: rank 1 gives 22 ticks and rank 3 gives 18.
                float period = 24.0F - state.rank * 2.0F;
                // The second clone is shifted by half a period, so the two strike alternately;
                // with period 20 and elapsed 10.2, clone 0 has phase 0.51.
                float phase = ((elapsed + i * period * 0.5F) % period) / period;
                int targetId = i == 0 ? state.primaryTargetId : state.secondaryTargetId;
                // A negative target id means no target for that clone.
                Entity target = targetId >= 0 ? minecraft.f_91073_.m_6815_(targetId) : null;
                boolean chasing = target != null && target.m_6084_();
                float strike = 0.0F;
                if (chasing) {
                    // Strike is a single sine hump over phase 0.4 to 0.62 and is zero elsewhere;
                    // it peaks at 1 near phase 0.51.
                    if (phase < 0.4F) {
                        strike = 0.0F;
                    } else if (phase < 0.62F) {
                        strike = (float)Math.sin(((phase - 0.4F) / 0.22F) * Math.PI);
                    }
                }

                // Rest offsets, used whenever the clone has no living target.
                double desiredSide = state.clones == 1 ? 0.58D : (i == 0 ? -0.62D : 0.62D);
                double desiredBehind = 0.34D;
                double desiredRise = 0.02D;
                if (chasing) {
                    double playerX = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
                    double playerY = Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
                    double playerZ = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
                    double targetX = Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_());
                    double targetY = Mth.m_14139_(partialTick, target.f_19855_, target.m_20186_());
                    double targetZ = Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_());
                    double dx = targetX - playerX;
                    double dz = targetZ - playerZ;
                    double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                    // Uses the interpolated body yaw to build back and right axes, so the clone's
                    // offset follows the way the player's body is turned.
                    double yaw = Math.toRadians(Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_));
                    double backX = Math.sin(yaw);
                    double backZ = -Math.cos(yaw);
                    double rightX = Math.cos(yaw);
                    double rightZ = Math.sin(yaw);
                    // Projects the horizontal gap to the target onto those axes, giving the
                    // target's offset in the player's own frame.
                    double right = dx * rightX + dz * rightZ;
                    double back = dx * backX + dz * backZ;
                    // Stop a little short of the target instead of overlapping it.
                    double stopFraction = horizontalDistance < 0.0001D
                            ? 0.0D
                            : Mth.m_14008_((horizontalDistance - 0.95D) / horizontalDistance, 0.0D, 1.0D);
                    // With a target 3 blocks away, stopFraction = (3 - 0.95) / 3 ≈ 0.68, so the
                    // clone parks 0.95 short; any target closer than 0.95 gives 0, so the clone
                    // stays on the player.
                    desiredSide = right * stopFraction;
                    desiredBehind = back * stopFraction;
                    // Height difference, clamped to three blocks either way.
                    desiredRise = Mth.m_14008_(playerY - targetY, -3.0D, 3.0D);
                    // During a strike the clone lunges up to 62% of the remaining way toward the
                    // target's full offset.
                    desiredSide = Mth.m_14139_(strike * 0.62D, desiredSide, right);
                    desiredBehind = Mth.m_14139_(strike * 0.62D, desiredBehind, back);
                }

                // Each render call closes a fixed share of the gap: 28% while chasing and 18%
                // otherwise. A gap of 1.0 shrinks to 0.72 after one call while chasing.
                double easing = chasing ? 0.28D : 0.18D;
                state.side[i] += (desiredSide - state.side[i]) * easing;
                state.behind[i] += (desiredBehind - state.behind[i]) * easing;
                state.rise[i] += (desiredRise - state.rise[i]) * easing;
                double side = state.side[i];
                double behind = state.behind[i];
                // Adds a small bob of ±0.035, with the clones offset by 12 ticks so they do not
                // move in step.
                double rise = state.rise[i] + Math.sin((ageInTicks + i * 12.0F) * 0.13F) * 0.035D;
                // Opacity rises slightly with rank: 0.305 at rank 1 and 0.355 at rank 3.
                float alpha = 0.28F + state.rank * 0.025F;
                // The model is shared with the real player and with later layers, so its arm
                // rotations are saved here and restored after each clone.
                float rx = model.f_102811_.f_104203_;
                float ry = model.f_102811_.f_104204_;
                float rz = model.f_102811_.f_104205_;
                float lx = model.f_102812_.f_104203_;
                float ly = model.f_102812_.f_104204_;
                float lz = model.f_102812_.f_104205_;
                // Raises the main arm in proportion to strike, then copies its pose onto the
                // paired part so the two stay in step.
                if (arm == HumanoidArm.RIGHT) {
                    model.f_102811_.f_104203_ = rx - strike * 1.55F;
                    model.f_102811_.f_104205_ = rz - strike * 0.18F;
                    model.f_103375_.m_104315_(model.f_102811_);
                } else {
                    model.f_102812_.f_104203_ = lx - strike * 1.55F;
                    model.f_102812_.f_104205_ = lz + strike * 0.18F;
                    model.f_103374_.m_104315_(model.f_102812_);
                }
                // Outer push isolates this clone's translation; it is matched by the pop after the
                // held item.
                pose.m_85836_();
                pose.m_85837_(side, rise, behind);
                // Translucent type with the player's own skin, so the alpha and the bluish tint
                // below take effect.
                VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(player.m_108560_()));
                model.m_7695_(pose, consumer, packedLight, overlay, 0.72F, 0.84F, 1.0F, alpha);
                // The held item is drawn only when the main hand is not empty, under a nested push
                // placed at the posed hand.
                if (!sword.m_41619_()) {
                    pose.m_85836_();
                    model.m_6002_(arm, pose);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                    boolean left = arm == HumanoidArm.LEFT;
                    pose.m_252880_((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
                    minecraft.m_91290_().m_234586_().m_269530_(player, sword,
                            left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                            left, pose, buffers, packedLight);
                    pose.m_85849_();
                }
                pose.m_85849_();
                // Restores every saved rotation and re-syncs the paired parts, so the next clone
                // and later layers start from the model's original pose.
                model.f_102811_.f_104203_ = rx;
                model.f_102811_.f_104204_ = ry;
                model.f_102811_.f_104205_ = rz;
                model.f_102812_.f_104203_ = lx;
                model.f_102812_.f_104204_ = ly;
                model.f_102812_.f_104205_ = lz;
                model.f_103375_.m_104315_(model.f_102811_);
                model.f_103374_.m_104315_(model.f_102812_);
            }
        }
    }
}
