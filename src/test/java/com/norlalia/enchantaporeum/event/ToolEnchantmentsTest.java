/*
 * Exercises the tool and bucket enchantment handlers by building small block layouts and players
 * in a ModBoot level, then posting Forge events or calling the game's own hit and break methods.
 * It then checks blocks, health and inventory. Every test starts from level(), which moves game
 * time to 1000 first. The damage tests compare the health lost to two hits through zombieLoss
 * rather than fixed numbers, so a bonus shows up as equal loss for a smaller base amount. One test
 * changes the shared Config.DISABLED_ENCHANTMENTS and puts it back in a finally block.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.LogicalSide;
import org.junit.jupiter.api.Test;

/** Tool enchantments (pickaxe excavation, skillet, gravedigger shovel, bailout bucket). */
class ToolEnchantmentsTest {
    /** A fresh level some way into its life: some mod timers read a missing "until" tag as 0, which is only live at game time 0. */
    private static ServerLevel level() {
        ServerLevel level = ModBoot.level();
        level.m_7831_(1000L);
        return level;
    }

    /**
     * Centre of the test wall; the wall spans x and y from -1 to +1 around it, all at z = 0.
     */
    private static final BlockPos CENTRE = new BlockPos(0, 65, 0);

    /** Builds a 3x3 stone wall across z = 0 and one stone behind it, then has a player 2.5 blocks away, facing it, break the centre. */
    private static int stoneLeftAfterBreak(Item tool, int excavation, boolean sneaking) {
        ServerLevel level = level();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++) level.m_7731_(CENTRE.m_7918_(x, y, 0), Blocks.f_50069_.m_49966_(), 3);
        // This stone at offset (1, 0, 1) is off the z = 0 plane, and the check below requires it
        // to survive, so a break that spreads past the wall's plane fails.
        level.m_7731_(CENTRE.m_7918_(1, 0, 1), Blocks.f_50069_.m_49966_(), 3);
        ServerPlayer player = ModBoot.player(level);
        // At z = -2.5 and x = 0.5 the player stands in front of the wall's centre column.
        player.m_7678_(0.5D, 63.5D, -2.5D, 0.0F, 0.0F);
        player.m_20260_(sneaking);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(tool, ModEnchantments.EXCAVATION, excavation));
        // The break is started through the player's f_8941_ and must return true before the wall
        // is counted.
        assertTrue(player.f_8941_.m_9280_(CENTRE));
        assertTrue(level.m_8055_(CENTRE).m_60795_());
        assertTrue(level.m_8055_(CENTRE.m_7918_(1, 0, 1)).m_60713_(Blocks.f_50069_), "blocks off the plane stay");
        // Counts the surviving stones among the nine: 0 means the whole 3x3 broke, 8 means only
        // the centre did.
        int left = 0;
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++) if (level.m_8055_(CENTRE.m_7918_(x, y, 0)).m_60713_(Blocks.f_50069_)) left++;
        return left;
    }

    @Test
    void excavationPickaxeBreaksThePlaneAcrossTheHitFaceUnlessSneakingOrNotAMiningTool() {
        assertEquals(0, stoneLeftAfterBreak(Items.f_42385_, 1, false));
        assertEquals(8, stoneLeftAfterBreak(Items.f_42385_, 1, true), "sneaking breaks one block");
        assertEquals(8, stoneLeftAfterBreak(Items.f_42383_, 1, false), "a sword never excavates");
    }

    /** Health a fresh zombie loses from one direct melee hit by a player holding the given axe. */
    private static float zombieLoss(ServerLevel level, ItemStack axe, float amount) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, axe);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(zombie);
        float before = zombie.m_21223_();
        // The damage source is built from player through m_269291_, so the hit is credited to
        // whoever holds axe.
        zombie.m_6469_(player.m_269291_().m_269075_(player), amount);
        return before - zombie.m_21223_();
    }

    @Test
    void skilletAddsFlatDamageToDirectAxeHitsUnlessDisabled() {
        ServerLevel level = level();
        ItemStack skillet = ModBoot.enchanted(Items.f_42386_, ModEnchantments.SKILLET, 2);
        // Base 4.0 plus the bonus gives the 5.5 used for the unenchanted hit; the check that the
        // loss is positive stops two zero losses from matching trivially.
        float plainLoss = zombieLoss(level, new ItemStack(Items.f_42386_), 5.5F);
        assertTrue(plainLoss > 0.0F);
        assertEquals(plainLoss, zombieLoss(level, skillet, 4.0F), 1.0E-4F, "rank 2 adds 1.5");
        // Both sword hits use the same 4.0, so equal losses mean no bonus at all.
        assertEquals(zombieLoss(level, new ItemStack(Items.f_42383_), 4.0F),
                zombieLoss(level, ModBoot.enchanted(Items.f_42383_, ModEnchantments.SKILLET, 2), 4.0F), 1.0E-4F,
                "a sword is no skillet");
        // DISABLED_ENCHANTMENTS is global config, so the finally puts back the empty list even if
        // the assertion fails, and later tests see skillet enabled again.
        Config.DISABLED_ENCHANTMENTS.set(List.of("skillet"));
        try {
            assertEquals(zombieLoss(level, new ItemStack(Items.f_42386_), 4.0F), zombieLoss(level, skillet.m_41777_(), 4.0F), 1.0E-4F);
        } finally {
            Config.DISABLED_ENCHANTMENTS.set(List.of());
        }
    }

    @Test
    void gravediggerShovelHitsUndeadHarderOnly() {
        ServerLevel level = level();
        ItemStack shovel = ModBoot.enchanted(Items.f_42384_, ModEnchantments.GRAVEDIGGER, 2);
        // As with the skillet, the plain shovel at 5.5 must match the enchanted one at 4.0.
        assertEquals(zombieLoss(level, new ItemStack(Items.f_42384_), 5.5F), zombieLoss(level, shovel, 4.0F), 1.0E-4F, "level 2 adds 1.5 against undead");

        ServerPlayer digger = ModBoot.player(level);
        digger.m_21008_(InteractionHand.MAIN_HAND, shovel.m_41777_());
        ServerPlayer living = ModBoot.player(level);
        // The target here is a second player; its health must end at its maximum minus exactly
        // 4.0.
        living.m_6469_(digger.m_269291_().m_269075_(digger), 4.0F);
        assertEquals(living.m_21233_() - 4.0F, living.m_21223_(), 1.0E-4F, "no bonus against the living");
    }

    @Test
    void pathfinderMakesNoPathForAPlayerWhoMayNotBuild() {
        ServerLevel level = level();
        BlockPos grass = new BlockPos(0, 63, 0);
        level.m_7731_(grass, Blocks.f_50440_.m_49966_(), 3);
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42384_, ModEnchantments.PATHFINDER, 1));
        player.m_150110_().f_35938_ = false; // adventure mode
        // The click targets the top face of the grass with the enchanted shovel held; the block
        // must still be Blocks.f_50440_ afterwards.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, grass,
                new BlockHitResult(Vec3.m_82512_(grass), Direction.UP, grass, false)));
        assertTrue(level.m_8055_(grass).m_60713_(Blocks.f_50440_), "the grass stays grass");
    }

    /** Posts a fall for a full-health player with a water bucket of the given Bailout level in hotbar slot 3. */
    private static LivingFallEvent fall(ServerLevel level, ServerPlayer player, int bailout, float distance) {
        // Slot 3 is overwritten on every call, so each fall starts with its own freshly enchanted
        // bucket.
        player.m_150109_().m_6836_(3, ModBoot.enchanted(Items.f_42447_, ModEnchantments.BAILOUT, bailout));
        // The handler's decision comes back as the event's damage multiplier: 0 removes the fall
        // damage and 1.0 leaves it unchanged.
        LivingFallEvent event = new LivingFallEvent(player, distance, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void bailoutBucketPlacesWaterUnderALethalFall() {
        ServerLevel level = level();
        ServerPlayer saved = ModBoot.player(level);
        saved.m_6034_(4.5D, 70.0D, 4.5D);
        assertEquals(0.0F, fall(level, saved, 3, 30.0F).getDamageMultiplier());
        assertTrue(level.m_8055_(saved.m_20183_()).m_60713_(Blocks.f_49990_), "water at the feet");
        assertTrue(saved.m_150109_().m_8020_(3).m_150930_(Items.f_42446_), "the bucket is emptied");

        ServerPlayer weak = ModBoot.player(level);
        // weak and safe share the spot (-4.5, 70, -4.5), so the air check at the end also shows
        // that the level-2 fall placed no water there.
        weak.m_6034_(-4.5D, 70.0D, -4.5D);
        assertEquals(1.0F, fall(level, weak, 2, 30.0F).getDamageMultiplier(), "automatic saves need level 3");
        ServerPlayer safe = ModBoot.player(level);
        safe.m_6034_(-4.5D, 70.0D, -4.5D);
        // At 10 blocks the fall is survivable, so the multiplier stays 1.0 and nothing is placed.
        assertEquals(1.0F, fall(level, safe, 3, 10.0F).getDamageMultiplier(), "a survivable fall keeps the bucket");
        assertTrue(level.m_8055_(safe.m_20183_()).m_60795_());
    }

    @Test
    void scoopingWithOneOfAStackOfBucketsKeepsTheOthers() {
        ServerLevel level = level();
        BlockPos water = new BlockPos(12, 63, 12);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        ServerPlayer player = ModBoot.player(level);
        // The player stands at y 64, directly over the water block at (12, 63, 12).
        player.m_7678_(12.5D, 64.0D, 12.5D, 0.0F, 90.0F);
        ItemStack buckets = ModBoot.enchanted(Items.f_42446_, ModEnchantments.EXTRA_SCOOP, 1);
        // Three buckets in one stack; only one should be used for the scoop.
        buckets.m_41764_(3);
        player.m_21008_(InteractionHand.MAIN_HAND, buckets);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        // 3 - 1 = 2 remain in hand, and the filled bucket must appear in the inventory's f_35974_
        // list rather than replacing the held stack.
        assertEquals(2, player.m_21205_().m_41613_(), "the other empty buckets stay in hand");
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.f_42447_)), "the filled bucket");
    }

    @Test
    void gardenSentryOfAnOfflineOwnerShootsMonstersNotAnimals() {
        ServerLevel level = level();
        // The owner never joins a level, so the server finds no such player online.
        ServerPlayer owner = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "Gardener"));
        // The owner sneaks and holds the enchanted item while clicking the stone at y 64.
        owner.m_20260_(true);
        owner.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42387_, ModEnchantments.GARDEN_WARFARE, 3));
        BlockPos ground = new BlockPos(0, 64, 0);
        level.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(owner, InteractionHand.MAIN_HAND, ground,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        Cow cow = EntityType.f_20557_.m_20615_(level);
        // The cow is 1 block along x from the clicked column (1.5 against 0.5) and the zombie 4
        // blocks away (-3.5), so the zombie is the farther target.
        cow.m_6034_(1.5D, 65.0D, 0.5D);
        level.m_7967_(cow);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(-3.5D, 65.0D, 0.5D);
        level.m_7967_(zombie);
        for (int i = 0; i < 40; i++) {
            // Game time moves forward by one before each posted tick, so anything timed by game
            // time advances over the 40 ticks.
            level.m_7831_(level.m_46467_() + 1L);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        // A cow at full health and a hurt zombie show that targets are chosen by kind, not by
        // range.
        assertEquals(cow.m_21233_(), cow.m_21223_(), "the nearer cow is left alone");
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
    }
}
