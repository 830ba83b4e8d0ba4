/*
 * Drives the mod's fishing handlers by posting Forge events straight onto the event bus, then
 * checks what changed: a catch's drops, a hook's velocity and position, mob health, a player's
 * food, held items and tags in a hook's persistent data. The angler helper puts the given stack in
 * a new player's main hand, and most tests build a FishingHook owned by that player, so the
 * enchantment reaches the handler through the hook's owner. Chance plays no part in these checks,
 * so each asserts one exact outcome.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.mixin.FishingHookAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class FishingEventsTest {
    /**
     * Returns a new ModBoot player holding rod in the main hand through m_21008_; every test that
     * needs an enchanted line builds its player here.
     */
    private static ServerPlayer angler(ServerLevel level, ItemStack rod) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, rod);
        return player;
    }

    @Test
    void wellKeptRodRepairsFishedGear() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = angler(level, ModBoot.enchanted(Items.f_42523_, ModEnchantments.WELL_KEPT, 1));
        // The hook is only constructed, never added to the level; the event receives it as the
        // hook that made the catch.
        FishingHook hook = new FishingHook(player, level, 0, 0);
        ItemStack sword = new ItemStack(Items.f_42383_);
        // The sword starts at 10 through m_41721_, which is the value m_41773_ reads back in the
        // assertion.
        sword.m_41721_(10);
        // A one-element drop list, so get(0) below is the stack the handler saw.
        ItemFishedEvent event = new ItemFishedEvent(List.of(sword), 1, hook);
        MinecraftForge.EVENT_BUS.post(event);
        // Well Kept 1 restores ceil(10 * 0.34) = 4 of the missing durability.
        assertEquals(6, event.getDrops().get(0).m_41773_());
        // The repair changes the drop while the event still goes through uncanceled.
        assertFalse(event.isCanceled());
    }

    @Test
    void noRodInHandLeavesTheCatchAlone() {
        ServerLevel level = ModBoot.level();
        // Same setup as the test above, but the enchantment sits on Items.f_42383_ instead of
        // Items.f_42523_.
        ServerPlayer player = angler(level, ModBoot.enchanted(Items.f_42383_, ModEnchantments.WELL_KEPT, 1));
        FishingHook hook = new FishingHook(player, level, 0, 0);
        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41721_(10);
        ItemFishedEvent event = new ItemFishedEvent(List.of(sword), 1, hook);
        MinecraftForge.EVENT_BUS.post(event);
        // The value staying at 10 shows the handler checks which item is held, not only the
        // enchantment level.
        assertEquals(10, event.getDrops().get(0).m_41773_());
    }

    @Test
    void longcastSpeedsUpTheCastHook() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = angler(level, ModBoot.enchanted(Items.f_42523_, ModEnchantments.LONGCAST, 3));
        FishingHook hook = new FishingHook(player, level, 0, 0);
        // Velocity is set before m_7967_ and no event is posted afterwards, so the scaling happens
        // while the hook is added: (1.0, 0.5, 0.0) is the launch velocity.
        hook.m_20256_(new Vec3(1.0D, 0.5D, 0.0D));
        level.m_7967_(hook);
        // 1 + 3 * 0.16 = 1.48 times the launch velocity.
        assertEquals(1.48D, hook.m_20184_().f_82479_, 1.0E-6);
        // The y component scales by the same factor, 0.5 * 1.48 = 0.74, so the whole vector is
        // multiplied.
        assertEquals(0.74D, hook.m_20184_().f_82480_, 1.0E-6);
    }

    @Test
    void barbedHookHurtsOncePerCast() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = angler(level, ModBoot.enchanted(Items.f_42523_, ModEnchantments.BARBED, 3));
        FishingHook hook = new FishingHook(player, level, 0, 0);
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        level.m_7967_(zombie);
        float before = zombie.m_21223_();
        // The impact is posted directly with the zombie as the hit entity; the hook never actually
        // flies.
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(hook, new EntityHitResult(zombie)));
        // Barbed 3 deals 0.5 + 3 * 0.5 = 2.0.
        assertEquals(before - 2.0F, zombie.m_21223_(), 1.0E-4);
        // A second impact from the same hook object leaves health at before - 2.0, so the damage
        // is limited per hook rather than per event.
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(hook, new EntityHitResult(zombie)));
        assertEquals(before - 2.0F, zombie.m_21223_(), 1.0E-4);
    }

    @Test
    void qualityFishFeedsMoreWhenEaten() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        // Food starts at 4 so any bonus shows as a plain difference.
        player.m_36324_().m_38705_(4);
        ItemStack plain = new ItemStack(Items.f_42526_);
        // Only the Finish event is posted, with no eating logic around it, so 4 staying 4 shows
        // the handler adds nothing for a stack without a quality.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, plain, 0, plain));
        assertEquals(4, player.m_36324_().m_38702_());

        ItemStack prime = new ItemStack(Items.f_42526_);
        // The expected total is computed from bonusHunger, so the test follows whatever PRIME is
        // worth.
        FishQualityEvents.setQuality(prime, FishQualityEvents.PRIME);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, prime, 0, prime));
        assertEquals(4 + FishQualityEvents.bonusHunger(FishQualityEvents.PRIME), player.m_36324_().m_38702_());
    }

    @Test
    void crackingACratePopsLootAndUsesItUp() {
        ServerLevel level = ModBoot.level();
        // The crate from createCrate(2) is the stack held by the clicking player.
        ServerPlayer player = angler(level, FishingCrateSystem.createCrate(2));
        BlockPos pos = new BlockPos(0, 64, 0);
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        MinecraftForge.EVENT_BUS.post(click);
        // The click must be canceled, the held stack must then report m_41619_, and at least one
        // ItemEntity must lie within 2 blocks around pos.
        assertTrue(click.isCanceled());
        assertTrue(player.m_21205_().m_41619_());
        assertFalse(level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).isEmpty());

        // A second player holding a plain Items.f_42526_ stack clicks ten blocks higher; its count
        // staying 1 shows that only the crate is used up.
        ServerPlayer other = angler(level, new ItemStack(Items.f_42526_));
        PlayerInteractEvent.RightClickBlock plain = new PlayerInteractEvent.RightClickBlock(other, InteractionHand.MAIN_HAND, pos.m_6630_(10),
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_6630_(10), false));
        MinecraftForge.EVENT_BUS.post(plain);
        assertEquals(1, other.m_21205_().m_41613_());
    }

    @Test
    void voidbaitHookFloatsAboveTheEndVoid() {
        // A second ServerLevel on the same server, keyed by Level.f_46430_, so the handler sees a
        // level other than ModBoot's default one.
        ServerLevel end = new ServerLevel(ModBoot.level().m_7654_(), Level.f_46430_);
        ServerPlayer player = angler(end, ModBoot.enchanted(Items.f_42523_, ModEnchantments.VOIDBAIT, 1));
        player.m_6034_(0.5D, 64.0D, 0.5D);
        FishingHook hook = new FishingHook(player, end, 0, 0);
        hook.m_6034_(3.5D, 47.0D, 3.5D);
        // The hook starts at y 47, one above the 46 it should be held at, moving (1.0, -0.5, 1.0).
        hook.m_20334_(1.0D, -0.5D, 1.0D);
        // A second line over solid ground is not caught by the void.
        ServerPlayer grounded = angler(end, ModBoot.enchanted(Items.f_42523_, ModEnchantments.VOIDBAIT, 1));
        grounded.m_6034_(20.5D, 64.0D, 20.5D);
        FishingHook landHook = new FishingHook(grounded, end, 0, 0);
        landHook.m_6034_(20.5D, 47.0D, 20.5D);
        landHook.m_20334_(1.0D, -0.5D, 1.0D);
        // The only placed block sits at y 30 under the second hook; nothing is placed under the
        // first.
        end.m_7731_(new BlockPos(20, 30, 20), Blocks.f_50069_.m_49966_(), 3);

        // A single server END tick is posted and no entity ticks run, so every change to either
        // hook comes from the handler.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, end.m_7654_()));
        // Held 18 blocks below the player, with vertical motion gone and drift damped.
        assertEquals(new Vec3(0.55D, 0.0D, 0.55D), hook.m_20184_());
        // 64 - 18 = 46, one below the starting 47; the 0.06 tolerance allows a small offset.
        assertEquals(46.0D, hook.m_20186_(), 0.06D);
        assertTrue(hook.m_20068_());
        // The grounded hook keeps exactly the motion it was given, so the handler left it alone.
        assertEquals(new Vec3(1.0D, -0.5D, 1.0D), landHook.m_20184_());
    }

    @Test
    void reelingABiteWithALegendaryApproachingStartsTheFight() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = angler(level, ModBoot.enchanted(Items.f_42523_, ModEnchantments.THE_ONE_THAT_GOT_AWAY, 1));
        FishingHook hook = new FishingHook(player, level, 0, 0);
        ((FishingHookAccessor) hook).enchantaporeum$setNibble(20);
        // The approach roll made before the bite came up legendary.
        hook.getPersistentData().m_128379_("enchantaporeum:legendary_approach_checked", true);
        hook.getPersistentData().m_128379_("enchantaporeum:legendary_approach_pending", true);
        // The reel is posted as a RightClickItem with the main hand.
        PlayerInteractEvent.RightClickItem reel = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(reel);
        // The reel must be canceled, and legendary_active must be set in the same persistent data
        // that held the pending flag.
        assertTrue(reel.isCanceled());
        assertTrue(hook.getPersistentData().m_128471_("enchantaporeum:legendary_active"));
    }
}
