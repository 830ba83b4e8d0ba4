/*
 * Tests four curses by putting the cursed item in a hand or armour slot of a fresh player and
 * triggering the path each handler listens on. These paths are damage, a jump event, an interact
 * with a villager, and block-break events. Each test pairs the cursed case with a control: damage
 * the curse must not stop, the item held rather than worn, the same click uncursed, and repeated
 * breaks inside the lockout.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModCurseEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Curses registered by ModCurseEnchantments act through their event handlers. */
class CurseTest {
    @Test
    void curseOfUndyingSpendsTheCursedItemToCheatDeath() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        ItemStack cursed = ModBoot.enchanted(Items.f_42388_, ModCurseEnchantments.CURSE_OF_UNDYING, 1);
        player.m_21008_(InteractionHand.OFF_HAND, cursed);
        // 1000 damage is far beyond full health, so only the curse can keep the player alive. It
        // leaves exactly 1 health, spends the off-hand stack and adds the checked effect.
        player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        assertTrue(player.m_6084_(), "alive");
        assertEquals(1.0F, player.m_21223_());
        assertTrue(cursed.m_41619_(), "the cursed item is consumed");
        assertTrue(player.m_21023_(MobEffects.f_19605_));

        // damage that bypasses invulnerability cannot be cheated
        ServerPlayer doomed = ModBoot.player(ModBoot.level());
        doomed.m_21008_(InteractionHand.OFF_HAND, ModBoot.enchanted(Items.f_42388_, ModCurseEnchantments.CURSE_OF_UNDYING, 1));
        doomed.m_6469_(new DamageSource(RegistryAccess.INSTANCE.m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268724_)), 1000.0F);
        // The curse does not act here: the player dies and the off-hand stack is not spent.
        assertFalse(doomed.m_6084_());
        assertFalse(doomed.m_21206_().m_41619_());
    }

    @Test
    void curseOfBadKneesCripplesJumpsOnlyWhenWorn() {
        ServerPlayer player = ModBoot.player(ModBoot.level());
        player.m_8061_(EquipmentSlot.LEGS, ModBoot.enchanted(Items.f_42465_, ModCurseEnchantments.CURSE_OF_BAD_KNEES, 1));
        // Vertical velocity is set to 0.42 first so the handler has a jump to cut; either of two
        // reduced values, 0.06 or 0.21, is accepted.
        player.m_20334_(0, 0.42, 0);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        double y = player.m_20184_().f_82480_;
        assertTrue(y == 0.06 || y == 0.21, "jump was " + y);

        // held in the hand it is not worn, so the jump stays whole
        ServerPlayer holder = ModBoot.player(ModBoot.level());
        holder.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42465_, ModCurseEnchantments.CURSE_OF_BAD_KNEES, 1));
        holder.m_20334_(0, 0.42, 0);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(holder));
        assertEquals(0.42, holder.m_20184_().f_82480_);
    }

    @Test
    void curseOfRejectionCancelsVillagerTrades() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        Villager villager = new Villager(EntityType.f_20492_, level);
        level.m_7967_(villager);
        PlayerInteractEvent.EntityInteract plain = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, villager);
        MinecraftForge.EVENT_BUS.post(plain);
        assertFalse(plain.isCanceled());

        // The same villager and hand are reused, so the cursed helmet is the only change.
        player.m_8061_(EquipmentSlot.HEAD, ModBoot.enchanted(Items.f_42468_, ModCurseEnchantments.CURSE_OF_REJECTION, 1));
        PlayerInteractEvent.EntityInteract cursed = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, villager);
        MinecraftForge.EVENT_BUS.post(cursed);
        assertTrue(cursed.isCanceled());
    }

    @Test
    void curseOfHarmingSometimesHurtsTheMinerButNotAgainWithinTheLockout() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42390_, ModCurseEnchantments.CURSE_OF_HARMING, 1));
        BlockPos pos = new BlockPos(1, 64, 1);
        // The stone is placed once. Each posted event only reports a break there, so the block
        // stays for the next try.
        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        float start = player.m_21223_();
        // one break per second: the 14% roll comes up within a few hundred tries
        for (int i = 1; i <= 300 && player.m_21223_() == start; i++) {
            // Tries are 20 ticks apart, longer than the 12-tick lockout, and the loop stops at the
            // first hit.
            level.m_7831_(20L * i);
            MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player));
        }
        // One hit takes exactly 2 health.
        assertEquals(start - 2.0F, player.m_21223_(), 1e-4F);
        // more breaks inside the 12 tick lockout never hurt (hurt cooldown cleared, so only the lockout holds)
        for (int i = 0; i < 100; i++) {
            // Time is not advanced here, so all 100 breaks fall inside the lockout started by the
            // hit above.
            player.f_19802_ = 0;
            MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player));
        }
        assertEquals(start - 2.0F, player.m_21223_(), 1e-4F);
    }
}
