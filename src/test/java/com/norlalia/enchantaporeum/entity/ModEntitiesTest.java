/*
 * Spawns the mod's thrown axe, spectral axe and thrown stick in fresh server levels from ModBoot
 * and ticks them by hand with m_8119_. The tests check movement, hits, resting, removal, and the
 * light a glowstick leaves. Helpers place entities at fixed coordinates so that travel along the
 * first axis reaches mobs standing at x 3. The last test walks every entity type in the
 * enchantaporeum namespace, spawning and ticking each once and requiring a client renderer.
 */
package com.norlalia.enchantaporeum.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The mod's entities come from their registered types, fly, hit and leave the level; each has a renderer. */
class ModEntitiesTest {
    /**
     * Starts each test axe at (0, 65, 0) moving 0.6 per tick along the first axis, one block above
     * the y 64 where owners and mobs stand.
     */
    private static ThrownAxeEntity throwAxe(ServerLevel level, ServerPlayer owner) {
        ThrownAxeEntity axe = new ThrownAxeEntity(level, owner, new ItemStack(Items.f_42386_), 1, 0, 0, 0, InteractionHand.MAIN_HAND);
        axe.m_6034_(0.0D, 65.0D, 0.0D);
        axe.m_20334_(0.6D, 0.0D, 0.0D);
        level.m_7967_(axe);
        return axe;
    }

    @Test
    void thrownAxeFliesHitsAMobAndComesToRest() {
        ServerLevel level = ModBoot.level();
        ServerPlayer owner = ModBoot.player(level);
        // Owner at x -3 and zombie at x 3 put the zombie ahead of the axe on its path.
        owner.m_6034_(-3.0D, 64.0D, 0.0D);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(3.0D, 64.0D, 0.0D);
        level.m_7967_(zombie);
        float health = zombie.m_21223_();
        // A block at (3, 62, 0) under the zombie gives the axe ground to land on after the hit.
        level.m_7731_(new BlockPos(3, 62, 0), Blocks.f_50069_.m_49966_(), 3);

        ThrownAxeEntity axe = throwAxe(level, owner);
        assertSame(ModEntities.THROWN_AXE.get(), axe.m_6095_());
        axe.m_8119_();
        // A free flight tick: moved by its motion, then slowed and pulled down (0.031 at Tomahawk I).
        assertEquals(0.6D, axe.m_20185_(), 1.0E-6);
        assertEquals(-0.031D, axe.m_20184_().f_82480_, 1.0E-6);
        // At most 20 ticks, stopping early once it rests; 20 × 0.6 is well beyond the 3-block gap
        // to the zombie.
        for (int i = 0; i < 20 && !axe.isResting(); i++) axe.m_8119_();
        assertTrue(zombie.m_21223_() < health, "the axe should hurt the zombie in its path");
        assertTrue(axe.isResting());
        assertEquals(63.22D, axe.m_20186_(), 0.05D, "falls from the mob to rest on the ground below");
        // A resting axe has zero motion and stays in the level rather than being removed.
        assertEquals(0.0D, axe.m_20184_().m_82553_(), 1.0E-9);
        assertFalse(axe.m_213877_());
    }

    @Test
    void axesLeaveTheLevelWhenEmptyOrFlownOut() {
        ServerLevel level = ModBoot.level();
        // Made from the registered type with no axe item: gone on its first server tick.
        ThrownAxeEntity empty = ModEntities.THROWN_AXE.get().m_20615_(level);
        level.m_7967_(empty);
        // One tick is enough for removal, with no flight at all.
        empty.m_8119_();
        assertTrue(empty.m_213877_());

        // A flight that hits nothing ends at its age limit and drops the axe as an item.
        ThrownAxeEntity axe = throwAxe(level, ModBoot.player(level));
        // At most 200 ticks; the age limit must fall within them or the removal assert fails.
        for (int i = 0; i < 200 && !axe.m_213877_(); i++) axe.m_8119_();
        assertTrue(axe.m_213877_());
        // Some ItemEntity in the level must hold Items.f_42386_, the same item throwAxe gave the
        // entity.
        assertTrue(level.entities().stream().anyMatch(e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42386_)));
    }

    @Test
    void aReloadedGlowstickRemovesTheLightItPlacedBeforeTheSave() {
        ServerLevel level = ModBoot.level();
        ThrownStickEntity stick = new ThrownStickEntity(level, ModBoot.player(level),
                ModBoot.enchanted(Items.f_42398_, ModEnchantments.GLOWSTICK, 1), InteractionHand.MAIN_HAND);
        stick.m_6034_(0.0D, 65.0D, 0.0D);
        level.m_7967_(stick);
        // A single tick at (0, 65, 0) must place the Blocks.f_152480_ block at exactly that
        // position.
        stick.m_8119_();
        BlockPos light = new BlockPos(0, 65, 0);
        assertTrue(level.m_8055_(light).m_60713_(Blocks.f_152480_));

        // Saved as at a chunk unload, loaded back, then discarded: its light goes with it.
        ThrownStickEntity loaded = ModEntities.THROWN_STICK.get().m_20615_(level);
        // The tag from m_20240_ is loaded into a fresh entity made from the registered type, so
        // the light's position has to survive the save.
        loaded.m_20258_(stick.m_20240_(new CompoundTag()));
        level.m_7967_(loaded);
        // Discarding the loaded copy, not the original, must clear the light, so m_46859_ must
        // then hold at that spot.
        loaded.m_146870_();
        assertTrue(level.m_46859_(light));
    }

    /**
     * Mobs always stand at x 3, with y and z chosen by each test.
     */
    private static Zombie zombieAt(ServerLevel level, double y, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(3.0D, y, z);
        level.m_7967_(zombie);
        return zombie;
    }

    private static SpectralAxeEntity flyAt(SpectralAxeEntity axe, ServerLevel level, double y, double z) {
        // The axe starts one block above the given y at x 0, moving 0.8 per tick, and is ticked at
        // most 20 times or until it is removed.
        axe.m_6034_(0.0D, y + 1.0D, z);
        axe.m_20334_(0.8D, 0.0D, 0.0D);
        level.m_7967_(axe);
        for (int i = 0; i < 20 && !axe.m_213877_(); i++) axe.m_8119_();
        return axe;
    }

    @Test
    void spectralAxeVanishesOnItsFirstHitAndHurtsOnlyForAnOwner() {
        ServerLevel level = ModBoot.level();
        ServerPlayer owner = ModBoot.player(level);
        owner.m_6034_(-3.0D, 64.0D, 0.0D);
        Zombie struck = zombieAt(level, 64.0D, 0.0D);
        float health = struck.m_21223_();
        // Removal after flying at the zombie shows the axe vanished on the hit.
        assertTrue(flyAt(new SpectralAxeEntity(level, owner, 4.0F, 15.0D), level, 64.0D, 0.0D).m_213877_());
        assertTrue(struck.m_21223_() < health);
        assertTrue(struck.m_20184_().f_82479_ > 0.0D, "pushed along the flight");

        // Made from the registered type with no owner (its range counts from the origin): it still
        // vanishes on the mob, harmlessly.
        Zombie spared = zombieAt(level, 0.0D, 5.0D);
        SpectralAxeEntity stray = ModEntities.SPECTRAL_AXE.get().m_20615_(level);
        // The stray starts at (0, 1, 5) moving 0.8 per tick toward the spared zombie at (3, 0, 5).
        stray.m_6034_(0.0D, 1.0D, 5.0D);
        stray.m_20334_(0.8D, 0.0D, 0.0D);
        level.m_7967_(stray);
        stray.m_8119_();
        // After one tick it is at about x 0.8, short of the mob, so it must still exist.
        assertFalse(stray.m_213877_(), "still in flight after one tick");
        for (int i = 0; i < 20 && !stray.m_213877_(); i++) stray.m_8119_();
        assertTrue(stray.m_213877_());
        assertTrue(stray.m_20185_() > 1.5D, "vanished at the mob, not before it");
        // The comparison uses the first zombie's starting health, so both zombies are expected to
        // start with the same value.
        assertEquals(health, spared.m_21223_());
    }

    @Test
    void everyModEntityTypeMakesItsEntityAndHasAClientRenderer() {
        ServerLevel level = ModBoot.level();
        var renderers = Minecraft.m_91087_().m_91290_().getRenderers();
        int count = 0;
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            // Only types in the mod's namespace are counted.
            if (!id.m_135827_().equals("enchantaporeum")) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity entity = type.m_20615_(level);
            assertNotNull(entity, id.toString());
            assertSame(type, entity.m_6095_(), id.toString());
            level.m_7967_(entity);
            // Each entity is added and ticked once; the tick must not throw for an entity built
            // with default state.
            entity.m_8119_();
            EntityRenderer<?> renderer = renderers.get(type);
            assertNotNull(renderer, "no renderer for " + id);
            count++;
        }
        // The exact count of 11 fails whenever a type is added or removed without updating this
        // number.
        assertEquals(11, count);
    }
}
