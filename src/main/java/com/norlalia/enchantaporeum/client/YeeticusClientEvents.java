/*
 * Client side of Yeeticus charging, kept in shared static state. Pressing the f_92094_ mapping
 * starts a drop charge and releasing it sends the held tick count. An item use that
 * YeeticusEvents.canChargeEquipment accepts is cancelled and becomes a use charge, which
 * clientTick ends once f_92095_ is no longer held. Each start is announced to the server through
 * ArmorUtilityNetwork, and reset cancels open charges when the player, level, open screen,
 * leggings enchantment or player state no longer fits. currentCharge exposes progress to the
 * overlay.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.YeeticusEvents;
import com.norlalia.enchantaporeum.network.ArmorUtilityNetwork;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YeeticusClientEvents {
    /**
     * Drop-charge state: whether it runs, its start on the player's f_19797_ tick counter, and the
     * Screen.m_96637_ flag sampled when it began.
     */
    private static boolean dropCharging;
    private static int dropStartTick;
    private static boolean dropWholeStack;
    /**
     * Use-charge state is separate, so a drop charge and a use charge can be open at the same
     * time.
     */
    private static boolean useCharging;
    private static int useStartTick;
    private static InteractionHand useHand = InteractionHand.MAIN_HAND;
    /**
     * Player and level captured when a charge starts; clientTick resets once either differs, so a
     * charge never carries over to another player or level object.
     */
    private static LocalPlayer chargePlayer;
    private static ClientLevel chargeLevel;

    private YeeticusClientEvents() {}

    private static boolean hasYeeticus(Minecraft minecraft) {
        // Reads the enchantment level of the item in the legs slot; every handler requires a level
        // above 0.
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_6844_(EquipmentSlot.LEGS).getEnchantmentLevel(ArmorUtilityEnchantments.YEETICUS) > 0;
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Does nothing while f_91080_ is set, so input on an open screen never starts a charge.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !hasYeeticus(minecraft)) {
            return;
        }

        if (!minecraft.f_91066_.f_92094_.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        while (minecraft.f_91066_.f_92094_.m_90859_()) {
            // Keep the vanilla click state drained while we handle the custom Yeeticus hold charge.
        }

        // Release ends the charge; any other action, including key repeat, only starts one when
        // none is running, so repeats keep the first start tick.
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            finishDrop(minecraft);
        } else if (!dropCharging) {
            dropCharging = true;
            dropStartTick = minecraft.f_91074_.f_19797_;
            dropWholeStack = Screen.m_96637_();
            chargePlayer = minecraft.f_91074_;
            chargeLevel = minecraft.f_91073_;
            // Mode byte 0 tells the server this is a drop charge; the hand is always main.
            ArmorUtilityNetwork.startYeeticusCharge((byte)0, InteractionHand.MAIN_HAND);
        }
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !hasYeeticus(minecraft)) {
            return;
        }

        if (!minecraft.f_91066_.f_92094_.m_90830_(event.getButton())) {
            return;
        }
        while (minecraft.f_91066_.f_92094_.m_90859_()) {
            // Keep the vanilla click state drained while we handle the custom Yeeticus hold charge.
        }

        if (event.getAction() == GLFW.GLFW_RELEASE) {
            finishDrop(minecraft);
        } else if (!dropCharging) {
            dropCharging = true;
            dropStartTick = minecraft.f_91074_.f_19797_;
            dropWholeStack = Screen.m_96637_();
            chargePlayer = minecraft.f_91074_;
            chargeLevel = minecraft.f_91073_;
            ArmorUtilityNetwork.startYeeticusCharge((byte)0, InteractionHand.MAIN_HAND);
        }
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!event.isUseItem()
                || minecraft.f_91074_ == null
                || minecraft.f_91080_ != null
                || !hasYeeticus(minecraft)) {
            return;
        }

        ItemStack held = minecraft.f_91074_.m_21120_(event.getHand());
        if (!YeeticusEvents.canChargeEquipment(minecraft.f_91074_, held)) {
            return;
        }

        // Cancelling the event and its swing stops the normal use; the charge then runs until
        // clientTick sees the use mapping released.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (!useCharging) {
            useCharging = true;
            useStartTick = minecraft.f_91074_.f_19797_;
            useHand = event.getHand();
            chargePlayer = minecraft.f_91074_;
            chargeLevel = minecraft.f_91073_;
            // Mode byte 1 marks an equipment charge and carries the hand that was used.
            ArmorUtilityNetwork.startYeeticusCharge((byte)1, useHand);
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Acts once per client tick by skipping every phase but END.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            reset();
            return;
        }

        // Any condition here cancels open charges; the player and level comparison only applies
        // while a charge runs, because && binds tighter than ||.
        if (minecraft.f_91080_ != null
                || !hasYeeticus(minecraft)
                || !minecraft.f_91074_.m_6084_()
                || minecraft.f_91074_.m_5833_()
                || (dropCharging || useCharging)
                && (minecraft.f_91074_ != chargePlayer || minecraft.f_91073_ != chargeLevel)) {
            reset();
            return;
        }

        // Use charges end here, polled each tick, once the f_92095_ mapping's m_90857_ check
        // fails.
        if (useCharging && !minecraft.f_91066_.f_92095_.m_90857_()) {
            finishUse(minecraft);
        }
    }

    /**
     * Returns -1 when nothing is charging, else a 0..1 fraction. The third branch covers the
     * player using an f_42713_ item: the first 10 ticks of use are ignored, so 25 used ticks count
     * as 15.
     */
    public static float currentCharge(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !hasYeeticus(minecraft)) {
            return -1.0F;
        }

        int ticks;
        if (dropCharging) {
            ticks = minecraft.f_91074_.f_19797_ - dropStartTick;
        } else if (useCharging) {
            ticks = minecraft.f_91074_.f_19797_ - useStartTick;
        } else if (minecraft.f_91074_.m_6117_() && minecraft.f_91074_.m_21211_().m_150930_(Items.f_42713_)) {
            int usedTicks = Math.max(0, minecraft.f_91074_.m_21211_().m_41779_() - minecraft.f_91074_.m_21212_());
            ticks = Math.max(0, usedTicks - 10);
        } else {
            return -1.0F;
        }

        // The clamp caps the shown charge at full even if chargeFraction returns more.
        return Mth.m_14036_(YeeticusEvents.chargeFraction(ticks), 0.0F, 1.0F);
    }

    private static void finishDrop(Minecraft minecraft) {
        if (!dropCharging || minecraft.f_91074_ == null) {
            return;
        }
        // The sent count is clamped to 0..40: holding for 55 ticks sends 40, and a start tick
        // later than the current one sends 0.
        int ticks = Math.max(0, Math.min(40, minecraft.f_91074_.f_19797_ - dropStartTick));
        ArmorUtilityNetwork.sendYeeticusDrop(ticks, dropWholeStack);
        dropCharging = false;
        dropWholeStack = false;
    }

    private static void finishUse(Minecraft minecraft) {
        if (!useCharging || minecraft.f_91074_ == null) {
            return;
        }
        int ticks = Math.max(0, Math.min(40, minecraft.f_91074_.f_19797_ - useStartTick));
        ArmorUtilityNetwork.sendYeeticusEquipment(useHand, ticks);
        useCharging = false;
        useHand = InteractionHand.MAIN_HAND;
    }

    private static void reset() {
        // Cancel packets are sent only when m_91403_ is non-null; the local fields are cleared
        // either way.
        if (Minecraft.m_91087_().m_91403_() != null) {
            if (dropCharging) {
                ArmorUtilityNetwork.cancelYeeticusCharge((byte)0, InteractionHand.MAIN_HAND);
            }
            if (useCharging) {
                ArmorUtilityNetwork.cancelYeeticusCharge((byte)1, useHand);
            }
        }
        chargePlayer = null;
        chargeLevel = null;
        dropCharging = false;
        dropWholeStack = false;
        useCharging = false;
        useHand = InteractionHand.MAIN_HAND;
    }
}
