package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class VehiclesMountsTest {
    private static ServerPlayer holding(ServerLevel level, ItemStack stack) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** Saddles the pig the way a player does: the click the game posts with the saddle in hand. */
    private static Pig saddledPig(ServerLevel level, ItemStack saddle) {
        ServerPlayer player = holding(level, saddle);
        Pig pig = new Pig(EntityType.f_20510_, level);
        level.m_7967_(pig);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, pig));
        return pig;
    }

    @Test
    void surefootedSaddleSoftensTheMountsFall() {
        ServerLevel level = ModBoot.level();
        Pig pig = saddledPig(level, ModBoot.enchanted(Items.f_42450_, ModEnchantments.SUREFOOTED, 3));
        LivingFallEvent fall = new LivingFallEvent(pig, 6.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        // Each rank removes 16 percent: rank 3 leaves 52 percent.
        assertEquals(0.52F, fall.getDamageMultiplier(), 1.0E-5);

        Pig bare = new Pig(EntityType.f_20510_, level);
        level.m_7967_(bare);
        LivingFallEvent plain = new LivingFallEvent(bare, 6.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(plain);
        assertEquals(1.0F, plain.getDamageMultiplier());
    }

    @Test
    void lifelineCatchesOnlyALethalFallAndThenCoolsDown() {
        ServerLevel level = ModBoot.level();
        Pig pig = saddledPig(level, ModBoot.enchanted(Items.f_42450_, ModEnchantments.SADDLE_LIFELINE, 1));
        float health = pig.m_21223_();
        LivingFallEvent small = new LivingFallEvent(pig, 4.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(small);
        assertFalse(small.isCanceled());

        LivingFallEvent lethal = new LivingFallEvent(pig, 4.0F + health, 1.0F);
        MinecraftForge.EVENT_BUS.post(lethal);
        assertTrue(lethal.isCanceled());

        LivingFallEvent again = new LivingFallEvent(pig, 4.0F + health, 1.0F);
        MinecraftForge.EVENT_BUS.post(again);
        assertFalse(again.isCanceled());
    }

    @Test
    void brakebitSlowsTheRiddenPig() {
        ServerLevel level = ModBoot.level();
        ServerPlayer rider = holding(level, ModBoot.enchanted(Items.f_42684_, ModEnchantments.BRAKEBIT, 1));
        Pig pig = new Pig(EntityType.f_20510_, level);
        level.m_7967_(pig);
        rider.m_7998_(pig, true);
        pig.m_20334_(1.0D, 0.5D, -1.0D);
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(rider, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(click);
        assertTrue(click.isCanceled());
        // Level 1 keeps 38 percent of horizontal speed and drops upward motion.
        assertEquals(new Vec3(0.38D, 0.0D, -0.38D), pig.m_20184_());
        assertEquals(1, rider.m_21205_().m_41773_());

        // A plain carrot on a stick does not brake.
        rider.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42684_));
        pig.m_20334_(1.0D, 0.5D, -1.0D);
        PlayerInteractEvent.RightClickItem plain = new PlayerInteractEvent.RightClickItem(rider, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(plain);
        assertFalse(plain.isCanceled());
        assertEquals(new Vec3(1.0D, 0.5D, -1.0D), pig.m_20184_());
    }

    @Test
    void placedMinecartKeepsItsEnchantmentsAndGivesThemBackWhenBroken() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = holding(level, ModBoot.enchanted(Items.f_42449_, ModEnchantments.RAILGUARD, 2));
        BlockPos rail = player.m_20183_().m_7918_(1, 0, 0);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, rail,
                new BlockHitResult(Vec3.m_82512_(rail), Direction.UP, rail, false)));
        Minecart cart = new Minecart(EntityType.f_20469_, level);
        cart.m_6034_(rail.m_123341_() + 0.5D, rail.m_123342_(), rail.m_123343_() + 0.5D);
        level.m_7967_(cart);
        assertEquals(2, VehicleEnchantmentEvents.enchantmentLevel(cart, ModEnchantments.RAILGUARD));

        cart.m_146870_();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(cart, level));
        ItemEntity drop = new ItemEntity(level, cart.m_20185_(), cart.m_20186_(), cart.m_20189_(), new ItemStack(Items.f_42449_));
        level.m_7967_(drop);
        assertEquals(2, drop.m_32055_().getEnchantmentLevel(ModEnchantments.RAILGUARD.get()));
    }
}
