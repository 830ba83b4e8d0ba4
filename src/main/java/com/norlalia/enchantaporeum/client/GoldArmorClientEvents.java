/*
 * Two client-only Forge handlers turn gold armor enchantment levels into visual effects. lavaFog
 * reads the LAVASIGHT level through GoldArmorEvents.armorLevel and pushes back the lava fog.
 * hoardlight reads the HOARDLIGHT level once every 30 ticks, scans a box around the player for
 * matching block states and marks up to four of them with particles. Neither handler keeps state
 * between calls; both read the live Minecraft instance.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.GoldArmorEvents;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldArmorClientEvents {

    private GoldArmorClientEvents() {}

    @SubscribeEvent
    public static void lavaFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        // Returning on a null f_91074_ keeps armorLevel from ever receiving null, and every other
        // fog type is left untouched.
        if (mc.f_91074_ == null || event.getType() != FogType.LAVA) return;

        int level = GoldArmorEvents.armorLevel(mc.f_91074_, GoldArmorEnchantments.LAVASIGHT);
        if (level <= 0) return;

        event.setNearPlaneDistance(0.0F);
        // The level is capped at 4, so level 1 gives a far plane of 15 and level 4 or higher gives
        // 39.
        event.setFarPlaneDistance(7.0F + Math.min(4, level) * 8.0F);
        // The event is cancelled so the changed plane distances are applied.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hoardlight(TickEvent.ClientTickEvent event) {
        // The work is limited to the END phase so it runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // The f_19797_ modulo check limits the scan to one tick in 30.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91104_() || mc.f_91074_.f_19797_ % 30 != 0) return;

        int level = GoldArmorEvents.armorLevel(mc.f_91074_, GoldArmorEnchantments.HOARDLIGHT);
        if (level <= 0) return;

        // For level 1 the radius is 8 and the vertical half-extent is 8 / 2 = 4, a 17x9x17 box.
        // Level 4 or higher gives a radius of 17.
        int radius = 5 + Math.min(4, level) * 3;
        BlockPos origin = mc.f_91074_.m_20183_();
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -radius / 2, -radius), origin.m_7918_(radius, radius / 2, radius))) {
            // The scan stops at 24 matches in box order, so the four shown are picked from these
            // first matches, not from the whole box.
            if (found.size() >= 24) break;
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13043_) || state.m_60713_(Blocks.f_49998_)
                    || state.m_60713_(Blocks.f_50706_) || state.m_60713_(Blocks.f_50074_)) {
                found.add(pos.m_7949_());
            }
        }

        // Matches are sorted ascending by m_123331_ against origin, and only the first four are
        // marked.
        found.sort(Comparator.comparingDouble(pos -> pos.m_123331_(origin)));
        int displayed = Math.min(4, found.size());
        for (int i = 0; i < displayed; i++) {
            BlockPos pos = found.get(i);
            // The offsets run from the player coordinates to the centre of the block, hence the
            // +0.5.
            double dx = pos.m_123341_() + 0.5D - mc.f_91074_.m_20185_();
            double dy = pos.m_123342_() + 0.5D - mc.f_91074_.m_20188_();
            double dz = pos.m_123343_() + 0.5D - mc.f_91074_.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The guide particle is skipped when the block centre is almost at the player, which
            // avoids dividing by a near-zero distance.
            if (distance > 0.01D) {
                // The guide particle sits at 35% of the way, capped at 2.2 blocks. A block 4 away
                // puts it at 1.4, and one 10 away puts it at 2.2.
                double offset = Math.min(2.2D, distance * 0.35D);
                mc.f_91073_.m_7106_(ParticleTypes.f_175828_,
                        mc.f_91074_.m_20185_() + dx / distance * offset,
                        mc.f_91074_.m_20188_() + dy / distance * offset,
                        mc.f_91074_.m_20189_() + dz / distance * offset,
                        0.0D, 0.006D, 0.0D);
            }
            // Three more particles are scattered around the block centre by random offsets scaled
            // by 0.45.
            for (int p = 0; p < 3; ++p) {
                mc.f_91073_.m_7106_(ParticleTypes.f_175828_,
                        pos.m_123341_() + 0.5D + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.45D,
                        pos.m_123342_() + 0.5D + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.45D,
                        pos.m_123343_() + 0.5D + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * 0.45D,
                        0.0D, 0.01D, 0.0D);
            }
        }
    }
}
