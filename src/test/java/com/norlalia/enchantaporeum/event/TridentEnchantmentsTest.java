/*
 * Tests these enchantments through the game's own hooks rather than by calling their handlers:
 * each test builds a player and a Zombie in a level from ModBoot, then spawns a projectile, deals
 * damage or posts a Forge event, and reads back health, frozen ticks or motion. The helpers
 * holding, zombie and throwAt set these pieces up, and throwAt returns the health one hit removed
 * so that two throws can be compared. One test changes the static Config.DISABLED_ENCHANTMENTS and
 * puts the old list back in a finally block.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import org.junit.jupiter.api.Test;

/** Trident enchantments (ice tridents) and Recall through the game's throw, hurt and impact path. */
class TridentEnchantmentsTest {
    private final ServerLevel level = ModBoot.level();

    private ServerPlayer holding(ItemStack stack) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /**
     * Spawns the target at x = 2 and only then passes frozenTicks to m_146917_; a value of 0 gives
     * a target that the frozen-only cases treat as unfrozen.
     */
    private Zombie zombie(int frozenTicks) {
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6034_(2.0, 0.0, 0.0);
        level.m_7967_(zombie);
        zombie.m_146917_(frozenTicks);
        return zombie;
    }

    /** TridentItem.releaseUsing: the thrown copy joins the level, then hits a target. */
    private float throwAt(ItemStack trident, Zombie target) {
        ServerPlayer thrower = holding(trident);
        ThrownTrident thrown = new ThrownTrident(level, thrower, trident);
        level.m_7967_(thrown);
        float before = target.m_21223_();
        // The hit uses a source built from the spawned thrown entity and its thrower instead of a
        // real flight, so the base amount is always 6 and only the handlers change what the target
        // loses.
        target.m_6469_(level.m_269111_().m_269525_(thrown, thrower), 6.0F);
        return before - target.m_21223_();
    }

    @Test
    void icebreakerShattersAFrozenTargetForBonusDamage() {
        // Both targets start at 90 frozen ticks, and only the enchanted stack gets a bonus. At
        // level 2 it must add more than 4 damage and leave the target at 30 frozen ticks, so the
        // shatter used 60 of them.
        float plain = throwAt(new ItemStack(Items.f_42713_), zombie(90));
        Zombie frozen = zombie(90);
        float broken = throwAt(ModBoot.enchanted(Items.f_42713_, ModEnchantments.ICEBREAKER, 2), frozen);
        assertTrue(broken > plain + 4.0F, plain + " -> " + broken);
        assertEquals(30, frozen.m_146888_());
    }

    @Test
    void icebreakerNeedsAFrozenTargetAndAnEnabledEnchantment() {
        ItemStack trident = ModBoot.enchanted(Items.f_42713_, ModEnchantments.ICEBREAKER, 2);
        // The baseline is a plain stack against an unfrozen target. The enchanted stack must match
        // it within 0.01, so the bonus needs a frozen target.
        float plain = throwAt(new ItemStack(Items.f_42713_), zombie(0));
        assertEquals(plain, throwAt(trident, zombie(0)), 0.01F);
        // The current list is kept so that the finally block restores it even when an assertion
        // fails, because the config outlives this test.
        List<? extends String> before = Config.DISABLED_ENCHANTMENTS.get();
        try {
            Config.DISABLED_ENCHANTMENTS.set(List.of("icebreaker"));
            Zombie frozen = zombie(90);
            assertEquals(plain, throwAt(trident.m_41777_(), frozen), 0.01F);
            assertEquals(90, frozen.m_146888_());
        } finally {
            Config.DISABLED_ENCHANTMENTS.set(before);
        }
        // After the restore, the same enchanted stack must again beat the plain throw by more than
        // 4 against a fresh frozen target.
        Zombie frozen = zombie(90);
        assertTrue(throwAt(trident.m_41777_(), frozen) > plain + 4.0F, "enabled again");
    }

    @Test
    void permafrostFreezesAfterEnoughMeleeHits() {
        ServerPlayer player = holding(ModBoot.enchanted(Items.f_42713_, ModEnchantments.PERMAFROST, 3));
        Zombie target = zombie(0);
        target.m_6469_(level.m_269111_().m_269075_(player), 2.0F);
        assertEquals(0, target.m_146888_(), "one stack is not enough");
        // The first hit sets the target's invulnerable time to 20, and the game refuses a hit of
        // the same size while that time is above 10. Eleven calls bring it to 9, so the second
        // 2-point hit reaches the handlers.
        for (int i = 0; i < 11; i++) level.m_8793_(() -> true); // past the hurt cooldown
        target.m_6469_(level.m_269111_().m_269075_(player), 2.0F);
        // The second hit must leave frozen ticks at least m_146891_() + 105 (30 plus 75), and it
        // must also add the MobEffects.f_19597_ effect.
        assertTrue(target.m_146888_() >= target.m_146891_() + 30 + 75);
        assertTrue(target.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void recallArrowTurnsBackOnABlockHitAndHeadsHome() {
        ServerPlayer archer = holding(ModBoot.enchanted(Items.f_42411_, ModEnchantments.RECALL, 1));
        Arrow arrow = new Arrow(level, archer);
        arrow.m_6034_(0.0, 1.0, 10.0);
        arrow.m_20256_(new Vec3(0.0, 0.0, 3.0));
        level.m_7967_(arrow);
        // Checked before the impact, so the later true result shows that the block-hit event alone
        // started the return.
        assertFalse(RecallEvents.isReturning(arrow));
        ProjectileImpactEvent hit = new ProjectileImpactEvent(arrow,
                new BlockHitResult(arrow.m_20182_(), Direction.NORTH, BlockPos.m_274446_(arrow.m_20182_()), false));
        assertTrue(MinecraftForge.EVENT_BUS.post(hit), "a block hit is canceled so the arrow never sticks");
        assertTrue(RecallEvents.isReturning(arrow));
        // The arrow flies at 3 along +z from z = 10. A single end-of-tick event must turn its z
        // motion negative and set its speed to exactly 1.65, whatever its speed was before.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        assertTrue(arrow.m_20184_().f_82481_ < 0.0, "steered back toward the owner");
        assertEquals(1.65, arrow.m_20184_().m_82553_(), 1e-6);
    }

    @Test
    void backcastRecoilsTheThrowerAgainstTheThrow() {
        ItemStack trident = ModBoot.enchanted(Items.f_42713_, ModEnchantments.BACKCAST, 2);
        ServerPlayer thrower = holding(trident);
        ThrownTrident thrown = new ThrownTrident(level, thrower, trident);
        // The thrown copy gets 2.5 along +z before it joins the level, so the recoil is read from
        // that spawn alone.
        thrown.m_20256_(new Vec3(0.0, 0.0, 2.5));
        level.m_7967_(thrown);
        Vec3 recoil = thrower.m_20184_();
        // The expected push is 0.32 + 0.18 per level backward along z, which is -0.68 at level 2,
        // and 0.08 + 0.025 per level upward, which is 0.13.
        assertEquals(-(0.32 + 2 * 0.18), recoil.f_82481_, 1e-6);
        assertEquals(0.08 + 2 * 0.025, recoil.f_82480_, 1e-6);
    }

    @Test
    void openWoundRunsOutWhileTheAttackerStillHoldsTheTrident() {
        ServerPlayer player = holding(ModBoot.enchanted(Items.f_42713_, ModEnchantments.OPEN_WOUND, 1));
        level.setWeather(true, false); // the wound only bleeds a wet target
        Zombie target = zombie(0);
        target.m_6469_(level.m_269111_().m_269075_(player), 2.0F);
        float afterWound = 0.0F;
        // Each of the 200 steps moves the clock on by one and posts a server end-of-tick event.
        // Health is read at step 120, after the 110 ticks that level 1 lasts, so the last 80 steps
        // must not lower it any further.
        for (int tick = 1; tick <= 200; tick++) {
            level.m_7831_(level.m_46467_() + 1L);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
            if (tick == 120) afterWound = target.m_21223_();
        }
        // The bleed must have taken more than 3 health below m_21233_() by step 120.
        assertTrue(afterWound < target.m_21233_() - 3.0F, "the wound bled");
        // Level 1 lasts 80 + 30 ticks; the bleed ticks must not renew it.
        assertEquals(afterWound, target.m_21223_());
    }
}
