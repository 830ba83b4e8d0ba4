/*
 * Turns the client's attack and use key presses into sword technique requests sent to the server,
 * and finishes local flight movement at the end of each client tick. While the player rides a pig
 * holding the matching item with When Boars Soar in either hand, use toggles flight and attack
 * boosts. Otherwise an attack with a sword weapon may choose a sneaking technique, a crosscut
 * direction or a blade wave. Each technique is sent to ModNetwork.sendSwordTechnique as a small
 * integer. The local flight calls run just before the matching request.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.event.WhenBoarsSoarEvents;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SwordTechniqueInputEvents {
    private SwordTechniqueInputEvents() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so movement is finished once per tick after that tick's
        // other client work.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            WhenBoarsSoarEvents.finishClientFlightMovement(minecraft.f_91074_);
        }
    }

    /**
     * Highest priority lets this handler cancel the key action before lower-priority handlers see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        if (minecraft.f_91074_.m_20202_() instanceof Pig) {
            ItemStack main = minecraft.f_91074_.m_21205_();
            ItemStack off = minecraft.f_91074_.m_21206_();
            // Either hand qualifies if it holds the matching item with When Boars Soar at any
            // level.
            boolean pigControl = (main.m_150930_(Items.f_42684_)
                    && main.getEnchantmentLevel(ModEnchantments.WHEN_BOARS_SOAR.get()) > 0)
                    || (off.m_150930_(Items.f_42684_)
                    && off.getEnchantmentLevel(ModEnchantments.WHEN_BOARS_SOAR.get()) > 0);
            if (pigControl && event.isUseItem()) {
                event.setCanceled(true);
                // Toggling flight cancels the use without an arm swing, while the boost below
                // swings the hand.
                event.setSwingHand(false);
                WhenBoarsSoarEvents.toggleClientFlight(minecraft.f_91074_);
                ModNetwork.sendSwordTechnique(8);
                return;
            }
            if (pigControl && event.isAttack()) {
                event.setCanceled(true);
                event.setSwingHand(true);
                WhenBoarsSoarEvents.activateClientBoost(minecraft.f_91074_);
                ModNetwork.sendSwordTechnique(7);
                return;
            }
        }

        // From here on, use presses fall through untouched, because only attacks trigger sword
        // techniques.
        if (!event.isAttack()) {
            return;
        }

        ItemStack sword = minecraft.f_91074_.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        // While sneaking, the first enchantment found in the order Second Self, Judgement,
        // Earthsplitter picks action 6, 1 or 0 and cancels the normal attack. If none of them is
        // present, the attack continues to the checks below.
        if (minecraft.f_91074_.m_6144_()) {
            int action = -1;
            if (sword.getEnchantmentLevel(ModEnchantments.SECOND_SELF.get()) > 0) {
                action = 6;
            } else if (sword.getEnchantmentLevel(ModEnchantments.JUDGEMENT.get()) > 0) {
                action = 1;
            } else if (sword.getEnchantmentLevel(ModEnchantments.EARTHSPLITTER.get()) > 0) {
                action = 0;
            }
            if (action >= 0) {
                event.setCanceled(true);
                event.setSwingHand(true);
                ModNetwork.sendSwordTechnique(action);
                return;
            }
        }

        // Crosscut needs the crosshair on an entity and does not cancel the attack, so the normal
        // hit still happens.
        if (sword.getEnchantmentLevel(ModEnchantments.CROSSCUT.get()) > 0
                && minecraft.f_91077_ != null
                && minecraft.f_91077_.m_6662_() == HitResult.Type.ENTITY) {
            // Cut direction follows the held strafe key
            boolean left = minecraft.f_91066_.f_92086_.m_90857_();
            boolean right = minecraft.f_91066_.f_92088_.m_90857_();
            // Left alone gives 3, right alone gives 5, and neither or both give 4.
            int action = left && !right ? 3 : right && !left ? 5 : 4;
            ModNetwork.sendSwordTechnique(action);
        }

        // This test is the opposite of the crosscut one (no hit result or a non-entity hit), so
        // one attack can never send both 2 and a crosscut action.
        if (sword.getEnchantmentLevel(ModEnchantments.BLADE_WAVE.get()) > 0
                && (minecraft.f_91077_ == null || minecraft.f_91077_.m_6662_() != HitResult.Type.ENTITY)) {
            ModNetwork.sendSwordTechnique(2);
        }
    }
}
