/*
 * Turns client input into equipment actions on each client tick. In the START phase, a new press
 * of the f_92089_ key while m_20096_ reports false becomes an extra jump; the number allowed is
 * capped by the AIR_STEP level on the foot-slot item. In the END phase, the five
 * ArmorUtilityKeyMappings are polled, and each accepted press sends an action byte through
 * ArmorUtilityNetwork. Static fields hold state between ticks and reset when the player or level
 * is null.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.ArmorUtilityStorage;
import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;
import com.norlalia.enchantaporeum.event.ReliquaryStorage;
import com.norlalia.enchantaporeum.network.ArmorUtilityNetwork;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorUtilityClientEvents {
    /**
     * Active toolbelt bank, 1 or 2, read through selectedToolbeltBank(). It falls back to 1
     * whenever there is no player or the leggings have no toolbelt.
     */
    private static int selectedToolbeltBank = 1;
    private static int extraJumpsUsed;
    private static boolean jumpWasDown;
    /**
     * Horizontal velocity saved while m_20096_ is true or at the last extra jump, then carried
     * into the next extra jump.
     */
    private static Vec3 airStepMomentum = Vec3.f_82478_;

    private ArmorUtilityClientEvents() {
    }

    public static int selectedToolbeltBank() {
        return selectedToolbeltBank;
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // START handles jump input and returns, so the key loops below run only in END.
        if (event.phase == TickEvent.Phase.START) {
            handleExtraJumpInput(minecraft);
            return;
        }
        if (event.phase != TickEvent.Phase.END) return;
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            selectedToolbeltBank = 1;
            return;
        }

        ItemStack leggings = minecraft.f_91074_.m_6844_(EquipmentSlot.LEGS);
        if (!ArmorUtilityStorage.hasToolbelt(leggings)) {
            selectedToolbeltBank = 1;
        }

        // Each loop repeats while m_90859_ returns true and sends one byte for every true result
        // that passes the equipment check.
        while (ArmorUtilityKeyMappings.BACKPACK.m_90859_()) {
            if (ArmorUtilityStorage.hasBackpack(minecraft.f_91074_.m_6844_(EquipmentSlot.CHEST))) {
                ArmorUtilityNetwork.send((byte) 2);
            }
        }
        while (ArmorUtilityKeyMappings.QUIVER.m_90859_()) {
            if (ChainmailQuiverStorage.hasQuiver(leggings)) {
                ArmorUtilityNetwork.send((byte) 3);
            }
        }
        while (ArmorUtilityKeyMappings.RELIQUARY.m_90859_()) {
            if (ReliquaryStorage.hasReliquary(minecraft.f_91074_.m_6844_(EquipmentSlot.CHEST))) {
                ArmorUtilityNetwork.send((byte) 4);
            }
        }

        // The toolbelt keys also set the bank locally: primary gives bank 1 and sends byte 0,
        // secondary gives bank 2 and sends byte 1.
        while (ArmorUtilityKeyMappings.TOOLBELT_PRIMARY.m_90859_()) {
            if (ArmorUtilityStorage.hasToolbelt(leggings)) {
                selectedToolbeltBank = 1;
                ArmorUtilityNetwork.send((byte) 0);
            }
        }
        while (ArmorUtilityKeyMappings.TOOLBELT_SECONDARY.m_90859_()) {
            if (ArmorUtilityStorage.hasToolbelt(leggings)) {
                selectedToolbeltBank = 2;
                ArmorUtilityNetwork.send((byte) 1);
            }
        }
    }

    private static void handleExtraJumpInput(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            extraJumpsUsed = 0;
            jumpWasDown = false;
            airStepMomentum = Vec3.f_82478_;
            return;
        }

        boolean jumpDown = minecraft.f_91066_.f_92089_.m_90857_();
        boolean freshPress = jumpDown && !jumpWasDown;
        // jumpWasDown is recorded before the grounded return, so a key still held from the ground
        // does not count as a fresh press later.
        jumpWasDown = jumpDown;

        // While m_20096_ is true, the allowance refills and the horizontal velocity is saved with
        // its vertical part dropped.
        if (minecraft.f_91074_.m_20096_()) {
            extraJumpsUsed = 0;
            Vec3 movement = minecraft.f_91074_.m_20184_();
            airStepMomentum = new Vec3(movement.f_82479_, 0.0, movement.f_82481_);
            return;
        }
        if (!freshPress || minecraft.f_91080_ != null) {
            return;
        }

        ItemStack boots = minecraft.f_91074_.m_6844_(EquipmentSlot.FEET);
        int allowance = boots.getEnchantmentLevel(ArmorUtilityEnchantments.AIR_STEP);
        // Example: AIR_STEP level 2 allows two extra jumps, and the third press sees 2 >= 2 and
        // returns. Any TEMPORAL_BLINK level on the same boots blocks extra jumps entirely.
        if (allowance <= 0 || boots.getEnchantmentLevel(ArmorUtilityEnchantments.TEMPORAL_BLINK) > 0 || extraJumpsUsed >= allowance) {
            return;
        }
        if (minecraft.f_91074_.m_6147_()
                || minecraft.f_91074_.m_150110_().f_35935_
                || minecraft.f_91074_.m_21255_()
                || minecraft.f_91074_.m_20072_()
                || minecraft.f_91074_.m_20159_()) {
            return;
        }

        extraJumpsUsed++;
        Vec3 movement = minecraft.f_91074_.m_20184_();
        Vec3 currentHorizontal = new Vec3(movement.f_82479_, 0.0, movement.f_82481_);
        // Uses whichever of the stored and current horizontal vectors m_82556_ rates larger, and
        // stores it for the next extra jump.
        Vec3 carried = airStepMomentum.m_82556_() > currentHorizontal.m_82556_()
                ? airStepMomentum
                : currentHorizontal;
        airStepMomentum = carried;
        // Upward speed is at least 0.42, but a larger existing vertical speed is kept.
        minecraft.f_91074_.m_20334_(carried.f_82479_, Math.max(0.42, movement.f_82480_), carried.f_82481_);
        minecraft.f_91074_.f_19789_ = 0.0F;
        minecraft.f_91074_.f_19812_ = true;

        minecraft.f_91073_.m_7106_(
                ParticleTypes.f_123796_,
                minecraft.f_91074_.m_20185_(),
                minecraft.f_91074_.m_20186_() + 0.08,
                minecraft.f_91074_.m_20189_(),
                0.0,
                -0.04,
                0.0
        );
        // Pitch rises with each jump: 1.33 for the first and 1.41 for the second.
        minecraft.f_91074_.m_5496_(SoundEvents.f_12230_, 0.4F, 1.25F + extraJumpsUsed * 0.08F);
        ArmorUtilityNetwork.sendExtraJump();
    }

}
