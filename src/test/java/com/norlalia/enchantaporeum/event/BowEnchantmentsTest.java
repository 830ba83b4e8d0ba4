/*
 * Tests bow enchantments without drawing a bow. shoot creates an arrow owned by a fresh archer
 * holding the bow, gives it speed 3 along z and adds it to the level, where the mod's join
 * listeners change or duplicate it. Other tests post impact, arrow-loose and item-use events
 * directly. Counting AbstractArrow entities shows how many copies a shot made. Saving and
 * reloading an entity checks that a second join does not repeat an effect.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import org.junit.jupiter.api.Test;

/** Bow enchantments act on the arrow a player's bow puts into the level. */
class BowEnchantmentsTest {
    private final ServerLevel level = ModBoot.level();

    /** What BowItem.releaseUsing does: an arrow owned by the archer, given speed, added to the level. */
    private Arrow shoot(ItemStack bow) {
        ServerPlayer archer = ModBoot.player(level);
        archer.m_21008_(InteractionHand.MAIN_HAND, bow);
        // The owner is set at construction, before the arrow joins the level.
        Arrow arrow = new Arrow(level, archer);
        // Speed 3 is the baseline for every speed assertion.
        arrow.m_20256_(new Vec3(0.0, 0.0, 3.0));
        level.m_7967_(arrow);
        return arrow;
    }

    private long arrows() {
        return level.entities().stream().filter(e -> e instanceof AbstractArrow).count();
    }

    @Test
    void sniperSpeedsTheArrowAndKeepsImpactPlusFour() {
        Arrow arrow = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SNIPER, 1));
        assertEquals(4.5, arrow.m_20184_().m_82553_(), 1e-6);
        // Sniper 1 multiplies speed by 1.5, from 3 to 4.5. Base damage times 4.5 must equal 2 × 3
        // + 4 = 10, so base becomes 10 / 4.5, about 2.22.
        assertEquals(2.0 * 3.0 + 4.0, arrow.m_36789_() * 4.5, 1e-6);
    }

    @Test
    void sniperLeavesPlainAndDisabledShotsAlone() {
        Arrow plain = shoot(new ItemStack(Items.f_42411_));
        assertEquals(3.0, plain.m_20184_().m_82553_(), 1e-6);
        assertEquals(2.0, plain.m_36789_(), 1e-6);
        // The config list is global, so the old value is restored in finally even when an
        // assertion fails.
        List<? extends String> before = Config.DISABLED_ENCHANTMENTS.get();
        try {
            Config.DISABLED_ENCHANTMENTS.set(List.of("sniper"));
            Arrow off = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SNIPER, 1));
            assertEquals(3.0, off.m_20184_().m_82553_(), 1e-6);
        } finally {
            Config.DISABLED_ENCHANTMENTS.set(before);
        }
        // After restoring, the same shot is sped up again, so the enable check is read at shot
        // time.
        assertEquals(4.5, shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SNIPER, 1)).m_20184_().m_82553_(), 1e-6);
    }

    @Test
    void splinterFansOutUnpickableCopies() {
        Arrow original = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SPLINTER, 2));
        // Splinter 2 adds two copies to the original, 3 arrows in all.
        assertEquals(3, arrows());
        for (var e : level.entities()) {
            if (e instanceof AbstractArrow copy && copy != original) {
                assertTrue(SplinterEvents.isSplinterCopy(copy));
                assertEquals(AbstractArrow.Pickup.DISALLOWED, copy.f_36705_);
                // Each copy reports the original's owner value and cannot be picked up.
                assertEquals(original.m_19749_(), copy.m_19749_());
            }
        }
        // The fan is centred: the original turns 5 degrees to one side, speed unchanged.
        assertEquals(3.0, original.m_20184_().m_82553_(), 1e-6);
        // At speed 3 along z, a 5-degree turn gives an x component of 3 × sin 5°, about 0.26; abs
        // accepts either side.
        assertEquals(Math.sin(Math.toRadians(5.0)) * 3.0, Math.abs(original.m_20184_().f_82479_), 1e-3);
    }

    @Test
    void polymorphDisguiseDoesNotComeBackFromASave() {
        Arrow arrow = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.POLYMORPH, 1));
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(zombie);
        // The impact is posted directly with the zombie as the hit entity. The disguise is the
        // other Mob that appears afterwards.
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new EntityHitResult(zombie)));
        Mob disguise = (Mob) level.entities().stream()
                .filter(e -> e instanceof Mob && e != zombie).findFirst().orElseThrow();
        CompoundTag saved = new CompoundTag();
        disguise.m_20223_(saved);
        // The disguise is saved and then removed; adding an entity rebuilt from that tag must
        // report failure.
        disguise.m_146870_();
        assertFalse(level.m_7967_(EntityType.m_20645_(saved, level, e -> e)), "a disguise saved with its chunk stays out");
    }

    @Test
    void splinterLeavesAReloadedArrowUnsplit() {
        Arrow original = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.SPLINTER, 2));
        CompoundTag saved = new CompoundTag();
        original.m_20223_(saved);
        original.m_146870_();
        // The original is removed and then re-added from its own tag, so a count of 3 means the
        // reload made no new copies.
        level.m_7967_(EntityType.m_20645_(saved, level, e -> e));
        assertEquals(3, arrows(), "a saved and reloaded arrow makes no new copies");
    }

    @Test
    void vexSprayFansOutOnceEvenWhenTheArrowJoinsAgain() {
        Arrow original = shoot(ModBoot.enchanted(Items.f_42411_, ModEnchantments.VEX_SPRAY, 1));
        // Vex Spray 1 turns one shot into 7 arrows.
        assertEquals(7, arrows());
        // A chunk reload brings the same arrow into the level again.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(original, level, true));
        assertEquals(7, arrows());
        // After both joins the count is unchanged and the original's base damage reads 1.
        assertEquals(1.0, original.m_36789_(), 1e-6);
    }

    /** The charge a bow release reports after the mod's ArrowLooseEvent listeners. */
    private int release(ItemStack bow, int charge) {
        ArrowLooseEvent loose = new ArrowLooseEvent(ModBoot.player(level), bow, level, charge, true);
        MinecraftForge.EVENT_BUS.post(loose);
        // Returns the charge as the last listener left it.
        return loose.getCharge();
    }

    @Test
    void quickdrawScalesBowChargeCappedAtLevelThree() {
        assertEquals(10, release(new ItemStack(Items.f_42411_), 10));
        assertEquals(15, release(ModBoot.enchanted(Items.f_42411_, ModEnchantments.QUICKDRAW, 2), 10));
        // From charge 10, level 2 gives 15, and level 5 gives the same 18 as level 3.
        assertEquals(18, release(ModBoot.enchanted(Items.f_42411_, ModEnchantments.QUICKDRAW, 5), 10), "level 5 acts as 3");
    }

    @Test
    void quickdrawCarriesFractionsWhileLoadingACrossbow() {
        ServerPlayer player = ModBoot.player(level);
        ItemStack crossbow = ModBoot.enchanted(Items.f_42717_, ModEnchantments.QUICKDRAW, 2);
        // Start is posted once. Each tick then feeds the returned duration, minus one, back in, as
        // use counts down.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, crossbow, 72000));
        int duration = 72000;
        for (int tick = 0; tick < 4; tick++) {
            LivingEntityUseItemEvent.Tick use = new LivingEntityUseItemEvent.Tick(player, crossbow, duration);
            MinecraftForge.EVENT_BUS.post(use);
            duration = use.getDuration() - 1;
        }
        // 0.5 extra per tick: two whole ticks saved over four.
        assertEquals(72000 - 4 - 2, duration);
    }
}
