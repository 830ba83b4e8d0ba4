/*
 * Adjusts the local player's movement on the client for netherite armor enchantments. At the end
 * of each of the local player's ticks it runs NetheriteArmorEvents.applyMovementAssistance, then
 * an Implacable push, then NetheriteArmorEvents.updateCounterweight, in that order. A separate
 * jump handler cuts vertical speed according to the Deadweight level.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side movement handling for movement-affecting netherite armor enchantments. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NetheriteArmorClientEvents {
    private NetheriteArmorClientEvents() { }

    @SubscribeEvent
    public static void localMovement(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Ticks for other players are ignored.
        if (minecraft.f_91074_ == null || event.player != minecraft.f_91074_) return;

        NetheriteArmorEvents.applyMovementAssistance(minecraft.f_91074_);

        // Implacable: a new hurt flash while moving forward gives a small forward push.
        LocalPlayer player = minecraft.f_91074_; CompoundTag persistent = player.getPersistentData();
        // The previous f_20916_ value is read and the current one written back before comparing,
        // so each rise is detected on just one tick.
        int previous = persistent.m_128451_("NetheriteClientHurtTime"); persistent.m_128405_("NetheriteClientHurtTime", player.f_20916_);
        if (player.f_20916_ > previous && player.f_108618_.f_108567_ > 0.05F && !player.m_20159_() && !player.m_150110_().f_35935_) {
            int level = NetheriteArmorEvents.armorLevel(player, NetheriteArmorEnchantments.IMPLACABLE);
            if (level > 0) {
                Vec3 planar = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
                // The push is 0.035 + 0.025 × level, with the level capped at 3: 0.06 at level 1
                // and 0.11 at level 3 or above. It is added along the facing direction flattened
                // to the horizontal plane.
                player.m_20256_(player.m_20184_().m_82549_(planar.m_82490_(0.035D + 0.025D * Math.min(3, level))));
            }
        }

        NetheriteArmorEvents.updateCounterweight(minecraft.f_91074_);
    }

    @SubscribeEvent
    public static void weightedJump(LivingEvent.LivingJumpEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || event.getEntity() != minecraft.f_91074_) return;
        int level = NetheriteArmorEvents.armorLevel(minecraft.f_91074_, NetheriteArmorEnchantments.DEADWEIGHT);
        if (level <= 0) return;
        Vec3 velocity = minecraft.f_91074_.m_20184_();
        // Level 1 keeps 90 percent, level 2 82 percent, and level 3 or higher 74 percent, so a
        // vertical speed of 0.5 becomes 0.37 at level 3.
        double retained = switch (Math.min(3, level)) { case 1 -> 0.90D; case 2 -> 0.82D; default -> 0.74D; };
        // Only the vertical component is scaled; horizontal speed is unchanged.
        minecraft.f_91074_.m_20334_(velocity.f_82479_, velocity.f_82480_ * retained, velocity.f_82481_);
    }
}
