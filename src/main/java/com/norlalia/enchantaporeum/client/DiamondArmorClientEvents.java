package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.DiamondArmorEvents;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondArmorClientEvents {
    private DiamondArmorClientEvents() {
    }

    @SubscribeEvent
    public static void movementInput(MovementInputUpdateEvent event) {
        // Only acts while the local player is using an item, which is when the slowdown is
        // applied.
        if (!(event.getEntity() instanceof LocalPlayer player) || !player.m_6117_()) {
            return;
        }

        int rank = DiamondArmorEvents.armorLevel(player, DiamondArmorEnchantments.PERFECT_FIT);
        if (rank <= 0) {
            return;
        }

        // Movement fraction kept while using an item; ranks above three use the top value.
        float desired = switch (rank) {
            case 1 -> 0.48F;
            case 2 -> 0.68F;
            case 3 -> 0.86F;
            default -> 0.94F;
        };
        // Undo the 0.2 item-use slowdown and apply the rank's speed instead.
        float multiplier = desired / 0.2F;
        // The event fires before the slowdown, so the clamp keeps the slowed result within the
        // normal input range; for example, rank 1 gives 0.48/0.2 = 2.4 times the raw input.
        event.getInput().f_108567_ = Mth.m_14036_(event.getInput().f_108567_ * multiplier, -multiplier, multiplier);
        event.getInput().f_108566_ = Mth.m_14036_(event.getInput().f_108566_ * multiplier, -multiplier, multiplier);
    }
}
