/*
 * Client-side effects for stacks that `LegendaryFishTrophy` recognises as legendary fish. The
 * tooltip handler puts the styled name first and inserts the trophy lines right after it. The tick
 * handler spawns particle auras around such fish in the local player's hands, around dropped item
 * entities, and around item frames within 24 blocks. `aura` picks particle types from the fish's
 * medium and widens the spread with its visual scale.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFishItemEffects {
    private LegendaryFishItemEffects() {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!LegendaryFishTrophy.isLegendaryFish(stack)) {
            return;
        }
        // Index 0 ends up as the styled name whether or not the list was empty. The trophy lines
        // then go in at 1..n, ahead of any remaining lines. For example, [name, A] with lines L1
        // and L2 becomes [styled, L1, L2, A].
        List<Component> tooltip = event.getToolTip();
        if (!tooltip.isEmpty()) {
            tooltip.set(0, LegendaryFishTrophy.styledName(stack));
        } else {
            tooltip.add(LegendaryFishTrophy.styledName(stack));
        }
        List<Component> lines = LegendaryFishTrophy.tooltipLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            tooltip.add(i + 1, lines.get(i));
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Returns when `m_91104_()` is true, as well as when there is no level or local player.
        if (level == null || minecraft.f_91074_ == null || minecraft.m_91104_()) return;
        // Auras run only on game times divisible by 3.
        if (level.m_46467_() % 3L != 0L) return;

        ItemStack main = minecraft.f_91074_.m_21205_();
        ItemStack off = minecraft.f_91074_.m_21206_();
        if (LegendaryFishTrophy.isLegendaryFish(main)) {
            aura(level, handPos(minecraft.f_91074_.m_20182_(), minecraft.f_91074_.m_146908_(), false), main, 2);
        }
        if (LegendaryFishTrophy.isLegendaryFish(off)) {
            aura(level, handPos(minecraft.f_91074_.m_20182_(), minecraft.f_91074_.m_146908_(), true), off, 2);
        }

        // The search box is the local player's box grown by 24 in every direction.
        AABB nearby = minecraft.f_91074_.m_20191_().m_82400_(24.0D);
        for (ItemEntity item : level.m_6443_(ItemEntity.class, nearby, entity -> LegendaryFishTrophy.isLegendaryFish(entity.m_32055_()))) {
            aura(level, item.m_20182_().m_82520_(0.0D, 0.18D, 0.0D), item.m_32055_(), 2);
        }
        for (ItemFrame frame : level.m_6443_(ItemFrame.class, nearby, entity -> LegendaryFishTrophy.isLegendaryFish(entity.m_31822_()))) {
            aura(level, frame.m_20182_().m_82520_(0.0D, 0.1D, 0.0D), frame.m_31822_(), 2);
        }
    }

    /**
     * Offsets 0.38 along (cos yaw, sin yaw), negated for the left hand, at height 1.18. At yaw 0
     * the right hand sits at x + 0.38.
     */
    private static Vec3 handPos(Vec3 playerPos, float yawDegrees, boolean left) {
        double yaw = Math.toRadians(yawDegrees);
        double side = left ? -0.38D : 0.38D;
        return playerPos.m_82520_(Math.cos(yaw) * side, 1.18D, Math.sin(yaw) * side);
    }

    private static void aura(ClientLevel level, Vec3 center, ItemStack fish, int count) {
        String medium = LegendaryFishTrophy.medium(fish);
        ParticleOptions primary = switch (medium) {
            case "lava" -> ParticleTypes.f_123745_;
            case "void" -> ParticleTypes.f_123810_;
            case "snow" -> ParticleTypes.f_175821_;
            default -> ParticleTypes.f_123775_;
        };
        ParticleOptions secondary = switch (medium) {
            case "lava" -> ParticleTypes.f_175834_;
            case "void" -> ParticleTypes.f_123789_;
            case "snow" -> ParticleTypes.f_175827_;
            default -> ParticleTypes.f_175827_;
        };
        // Spread is 0.10 plus 0.055 × scale, with the added part capped at 0.20. A scale of 2
        // gives 0.21, and the spread never exceeds 0.30.
        double spread = 0.10D + Math.min(0.20D, LegendaryFishTrophy.visualScale(fish) * 0.055D);
        for (int i = 0; i < count; i++) {
            // X and Z vary by up to ±spread, while Y varies by only ±spread/2, so the cloud is
            // flatter than it is wide.
            double x = center.f_82479_ + (level.f_46441_.m_188500_() - 0.5D) * spread * 2.0D;
            double y = center.f_82480_ + (level.f_46441_.m_188500_() - 0.5D) * spread;
            double z = center.f_82481_ + (level.f_46441_.m_188500_() - 0.5D) * spread * 2.0D;
            // The first particle uses the primary type and the rest use the secondary; with count
            // 2 there is one of each.
            level.m_7106_(i == 0 ? primary : secondary, x, y, z, 0.0D, 0.008D, 0.0D);
        }
        // On game times divisible by 9, each aura call adds one more particle at the exact centre.
        if (level.m_46467_() % 9L == 0L) {
            level.m_7106_(ParticleTypes.f_123809_, center.f_82479_, center.f_82480_, center.f_82481_, 0.0D, 0.015D, 0.0D);
        }
    }
}
