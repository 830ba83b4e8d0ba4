/*
 * Adds a render layer to every player skin renderer. The layer draws a translucent, full-bright
 * tropical fish beside a player who is in water, is not invisible and holds a main-hand item with
 * Sword Fish. Each frame it finds the nearest qualifying living entity in range and pulls the fish
 * toward it on a repeating lunge cycle. With no target the fish only bobs around a resting offset.
 * The level, clamped to 0..3, widens the search, shortens the cycle and raises opacity. Body and
 * pattern models share one pose, so the pattern texture lies over the body.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.TropicalFishModelB;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SwordfishClientVisuals {
    private static final ResourceLocation BETTA_BODY = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/fish/tropical_b.png");
    private static final ResourceLocation BETTA_PATTERN = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/fish/tropical_b_pattern_5.png");

    private SwordfishClientVisuals() {
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin type has its own player renderer, so each gets its own layer, and a skin
        // without a renderer is skipped.
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getPlayerSkin(skin);
            if (renderer != null) {
                // Each layer gets fresh body and pattern models baked from the two tropical fish
                // model layers.
                renderer.m_115326_(new SwordfishLayer(
                        renderer,
                        new TropicalFishModelB<>(event.getEntityModels().m_171103_(ModelLayers.f_171256_)),
                        new TropicalFishModelB<>(event.getEntityModels().m_171103_(ModelLayers.f_171257_))
                ));
            }
        }
    }

    private static final class SwordfishLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private final TropicalFishModelB<AbstractClientPlayer> body;
        private final TropicalFishModelB<AbstractClientPlayer> pattern;

        private SwordfishLayer(PlayerRenderer renderer, TropicalFishModelB<AbstractClientPlayer> body, TropicalFishModelB<AbstractClientPlayer> pattern) {
            super(renderer);
            this.body = body;
            this.pattern = pattern;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            Minecraft minecraft = Minecraft.m_91087_();
            ItemStack sword = player.m_21205_();
            // An item without the enchantment gives 0, which ends rendering below, and levels
            // above 3 are treated as 3.
            int level = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.SWORD_FISH.get()), 0, 3);
            if (minecraft.f_91073_ == null || level <= 0 || player.m_20145_() || !player.m_20072_()) {
                return;
            }

            // The player's bounding box is inflated by 6.5, 7.5 or 8.5 blocks for levels 1 to 3.
            double radius = 5.5D + level;
            // Candidates must be alive and must be neither the player nor an ally. Other players
            // count unless they are in creative or spectator mode. Non-players count only if
            // hostile or last hurt by this player. The closest by squared distance wins.
            LivingEntity target = minecraft.f_91073_.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), entity ->
                    entity.m_6084_()
                            && entity != player
                            && !player.m_7307_(entity)
                            && (!(entity instanceof Player other) || (!other.m_7500_() && !other.m_5833_()))
                            && (entity instanceof Enemy
                            || entity instanceof Player
                            || entity.m_21188_() == player))
                    .stream()
                    .min(Comparator.comparingDouble(player::m_20280_))
                    .orElse(null);

            // The fish drifts beside the player and lunges at the nearest target once per cycle
            float attackPeriod = 31.0F - level * 3.0F;
            // At level 2 the period is 25 ticks. attack climbs from 0 to 1 over each period, and
            // thrust is a cosine pulse that peaks at 1 halfway through and falls back to 0.
            float attack = (ageInTicks % attackPeriod) / attackPeriod;
            float thrust = 0.5F - 0.5F * Mth.m_14089_(attack * 6.2831855F);
            // The three idle offsets wobble at different speeds around 0.62, 0.18 and 0.38, so the
            // drift does not trace a simple loop.
            double side = 0.62D + Math.sin(ageInTicks * 0.13F) * 0.11D;
            double behind = 0.18D + Math.cos(ageInTicks * 0.11F) * 0.09D;
            double rise = 0.38D + Math.sin(ageInTicks * 0.17F) * 0.10D;

            if (target != null) {
                // Both positions are interpolated with the partial tick, so the fish moves
                // smoothly between game ticks.
                double playerX = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
                double playerY = Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
                double playerZ = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
                double dx = Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_()) - playerX;
                double dz = Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_()) - playerZ;
                double radians = Math.toRadians(Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_));
                // The horizontal offset to the target is rotated by the interpolated body yaw into
                // the same side and behind axes that the idle offsets use.
                double targetSide = dx * Math.cos(radians) + dz * Math.sin(radians);
                double targetBehind = dx * Math.sin(radians) - dz * Math.cos(radians);
                double targetRise = Mth.m_14139_(partialTick, target.f_19855_, target.m_20186_()) + target.m_20206_() * 0.5D - playerY - player.m_20206_() * 0.5D;
                // Thrust blends from the idle offset toward 90% of the target offset. For example,
                // at thrust 0.5 with idle side 0.62 and target side 3.0, the side becomes 0.62 +
                // 0.5 × (2.7 − 0.62) = 1.66. Rise blends toward the full offset between the two
                // entities' centres.
                side = Mth.m_14139_(thrust, side, targetSide * 0.90D);
                behind = Mth.m_14139_(thrust, behind, targetBehind * 0.90D);
                rise = Mth.m_14139_(thrust, rise, targetRise);
            }

            // The push is matched by the pop at the end, so the player's pose stack comes back
            // unchanged for later layers.
            pose.m_85836_();
            pose.m_85837_(side, rise, behind);
            // The fish is turned to face along its offset from the player, then rolled back and
            // forth by up to 8 degrees.
            pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(side, behind))));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(ageInTicks * 0.2F) * 8.0F));
            float scale = 0.72F;
            // The negative Y and Z scales flip the model the way entity renderers do before
            // drawing, and the 1.45 shift then moves it along the flipped axis to sit at the
            // offset point.
            pose.m_85841_(scale, -scale, -scale);
            pose.m_85837_(0.0D, -1.45D, 0.0D);

            // Limb values are zero, so only the age-driven swimming motion plays.
            body.m_6973_(player, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
            pattern.m_6973_(player, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);

            // Body opacity is 0.47, 0.51 or 0.55 for levels 1 to 3, and the pattern gets 0.10
            // more, capped at 0.72.
            float alpha = 0.43F + level * 0.04F;
            VertexConsumer bodyConsumer = buffers.m_6299_(RenderType.m_234338_(BETTA_BODY));
            // 0xF000F0 is full light, so the fish glows whatever the surroundings; the tint makes
            // the body pink and the pattern light blue.
            body.m_7695_(pose, bodyConsumer, 0xF000F0, OverlayTexture.f_118083_, 1.00F, 0.42F, 0.78F, alpha);

            VertexConsumer patternConsumer = buffers.m_6299_(RenderType.m_234338_(BETTA_PATTERN));
            pattern.m_7695_(pose, patternConsumer, 0xF000F0, OverlayTexture.f_118083_, 0.28F, 0.82F, 1.00F, Math.min(0.72F, alpha + 0.10F));
            pose.m_85849_();
        }
    }
}
