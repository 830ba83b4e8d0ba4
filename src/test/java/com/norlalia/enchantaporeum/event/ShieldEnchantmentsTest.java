/*
 * Exercises the shield enchantments, and related boot and bow ones, by posting Forge events or
 * calling the game's hurt path on players set up here, then checking health, durability, motion
 * and spawned entities. blocking() places a player at a fixed spot facing +Z with an enchanted
 * shield raised in the main hand. zombieAt() spawns a zombie on the same line, ahead for a
 * positive offset and behind for a negative one, so the sign of z sets where an attack comes from
 * relative to the guard. One test flips a shared Config value and restores it in a finally block.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.entity.BankshotShieldEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Shield enchantments (guard arcs, last brace, shock absorption, kinetic rebound, bankshot, repulsion). */
class ShieldEnchantmentsTest {
    /** A fresh level some way into its life: some mod timers read a missing "until" tag as 0, which is only live at game time 0. */
    private static ServerLevel level() {
        ServerLevel level = ModBoot.level();
        level.m_7831_(1000L);
        return level;
    }

    /** A player at the origin facing +Z with a shield enchanted as given, raised in the main hand. */
    private static ServerPlayer blocking(ServerLevel level, RegistryObject<Enchantment> enchantment, int lvl) {
        ServerPlayer player = ModBoot.player(level);
        // Yaw and pitch 0 give the +Z facing; zombieAt uses the same x and y, so attackers lie
        // exactly on the facing line.
        player.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42740_, enchantment, lvl));
        // Starts using the shield so it counts as raised; the lowered case in the shock absorption
        // test shows what happens without this call.
        player.m_6672_(InteractionHand.MAIN_HAND);
        return player;
    }

    private static Zombie zombieAt(ServerLevel level, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(0.5D, 64.0D, 0.5D + z);
        level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void crossguardShieldCancelsHitsFromInFrontForOneDurability() {
        ServerLevel level = level();
        ServerPlayer player = blocking(level, ModEnchantments.CROSSGUARD, 1);
        ItemStack shield = player.m_21205_();
        // A 6-point mob hit from a zombie 3 blocks in front is cancelled, leaving full health and
        // a shield damage value of 1.
        player.m_6469_(player.m_269291_().m_269333_(zombieAt(level, 3.0D)), 6.0F);
        assertEquals(player.m_21233_(), player.m_21223_(), "a hit from in front is cancelled");
        assertEquals(1, shield.m_41773_());

        ServerPlayer flanked = blocking(level, ModEnchantments.CROSSGUARD, 1);
        // A zombie 3 blocks behind (z = -3) is outside the arc: health drops and the shield's
        // damage value stays 0.
        flanked.m_6469_(flanked.m_269291_().m_269333_(zombieAt(level, -3.0D)), 6.0F);
        assertTrue(flanked.m_21223_() < flanked.m_21233_(), "a hit from behind is outside the arc");
        assertEquals(0, flanked.m_21205_().m_41773_());
    }

    @Test
    void lastBraceLeavesOneHealthOnceThenWaitsForItsCooldown() {
        ServerLevel level = level();
        ServerPlayer player = blocking(level, ModEnchantments.LAST_BRACE, 1);
        Zombie zombie = zombieAt(level, 2.0D);
        // A 40-point hit from in front, lethal for a full player, leaves exactly 1 health and
        // costs the shield 28 durability.
        player.m_6469_(player.m_269291_().m_269333_(zombie), 40.0F);
        assertEquals(1.0F, player.m_21223_(), 1.0E-4F);
        assertEquals(28, player.m_21205_().m_41773_(), "the save costs 28 durability");
        player.f_19802_ = 0;
        // A second 40-point hit right after the save falls inside the cooldown, so nothing saves
        // the player and health ends at 0.
        player.m_6469_(player.m_269291_().m_269333_(zombie), 40.0F);
        assertEquals(0.0F, player.m_21223_(), "a second lethal hit inside the cooldown is not saved");
    }

    @Test
    void shockAbsorptionCutsLightningOnlyWhileBlockingAndWhenEnabled() {
        ServerLevel level = level();
        ServerPlayer raised = blocking(level, ModEnchantments.SHOCK_ABSORPTION, 3);
        // 10 lightning damage with level 3 raised leaves 15%: 10 × 0.15 = 1.5 lost.
        raised.m_6469_(raised.m_269291_().m_269548_(), 10.0F);
        assertEquals(raised.m_21233_() - 1.5F, raised.m_21223_(), 1.0E-3F, "level 3 leaves 15%");

        ServerPlayer lowered = ModBoot.player(level);
        // The same enchanted shield, held but never raised, lets all 10 points through.
        lowered.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42740_, ModEnchantments.SHOCK_ABSORPTION, 3));
        lowered.m_6469_(lowered.m_269291_().m_269548_(), 10.0F);
        assertEquals(lowered.m_21233_() - 10.0F, lowered.m_21223_(), 1.0E-3F, "a shield that is not raised does nothing");

        // The config is global: listing the name turns the enchantment off inside the try, and the
        // finally block resets the list to empty so later tests see it enabled even if an
        // assertion fails.
        Config.DISABLED_ENCHANTMENTS.set(List.of("shock_absorption"));
        try {
            ServerPlayer disabled = blocking(level, ModEnchantments.SHOCK_ABSORPTION, 3);
            disabled.m_6469_(disabled.m_269291_().m_269548_(), 10.0F);
            assertEquals(disabled.m_21233_() - 10.0F, disabled.m_21223_(), 1.0E-3F, "a disabled enchantment does nothing");
        } finally {
            Config.DISABLED_ENCHANTMENTS.set(List.of());
        }
    }

    @Test
    void kineticReboundCutsFallDamageAndLevelFourCancelsIt() {
        ServerLevel level = level();
        ServerPlayer player = ModBoot.player(level);
        player.m_8061_(EquipmentSlot.FEET, ModBoot.enchanted(Items.f_42463_, ModEnchantments.KINETIC_REBOUND, 2));
        // A 3-block fall with multiplier 1; level 2 boots cut 30% per level, 1 − 2 × 0.3 = 0.4.
        LivingFallEvent fall = new LivingFallEvent(player, 3.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        assertEquals(0.4F, fall.getDamageMultiplier(), 1.0E-4F, "30% less per level");
        // Vertical motion stays exactly 0 for a fall under 4 blocks.
        assertEquals(0.0D, player.m_20184_().f_82480_, "no bounce from a fall under 4 blocks");

        DamageSource fallDamage = new DamageSource(RegistryAccess.INSTANCE.m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268671_));
        // The fall damage goes straight through the hurt path, not through the fall event above,
        // and level 2 does not stop it.
        player.m_6469_(fallDamage, 4.0F);
        assertTrue(player.m_21223_() < player.m_21233_(), "level 2 lets the fall damage through");
        ServerPlayer four = ModBoot.player(level);
        four.m_8061_(EquipmentSlot.FEET, ModBoot.enchanted(Items.f_42463_, ModEnchantments.KINETIC_REBOUND, 4));
        // The same 4-point fall hit on a player in level 4 boots leaves full health.
        four.m_6469_(fallDamage, 4.0F);
        assertEquals(four.m_21233_(), four.m_21223_(), "level 4 cancels fall damage");
    }

    @Test
    void giantDoorPhantomCopyThrownOutDoesNotLand() {
        ServerLevel level = level();
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.OFF_HAND, ModBoot.enchanted(Items.f_42740_, ModEnchantments.GIANT_DOOR, 1));
        // The shield is raised in the off hand with the main hand empty; one end-phase player tick
        // then fills the main hand with a copy.
        player.m_6672_(InteractionHand.OFF_HAND);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        ItemStack phantom = player.m_21205_();
        assertEquals(Items.f_42740_, phantom.m_41720_(), "the copy fills the free main hand");
        // The player drops the held copy: it leaves the hand as an item entity the toss event carries.
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The item entity holds the copy at the player's position and eye height, as a real drop
        // would.
        ItemEntity thrown = new ItemEntity(level, player.m_20185_(), player.m_20188_(), player.m_20189_(), phantom);
        // EVENT_BUS.post returns true when a handler cancels the event, so the copy is refused as
        // a drop.
        assertTrue(MinecraftForge.EVENT_BUS.post(new ItemTossEvent(thrown, player)), "the copy is not dropped as a real shield");
    }

    @Test
    void sneakingRightClickThrowsABankshotShield() {
        ServerLevel level = level();
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42740_, ModEnchantments.BANKSHOT, 2));
        PlayerInteractEvent.RightClickItem standing = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        // Without sneaking, the right-click is not cancelled and no shield entity appears.
        MinecraftForge.EVENT_BUS.post(standing);
        assertFalse(standing.isCanceled(), "without sneaking the shield is raised as usual");
        assertTrue(level.entities().stream().noneMatch(BankshotShieldEntity.class::isInstance));

        // Sneaking turns the same click into a throw: cancelled, hand emptied and a
        // BankshotShieldEntity spawned.
        player.m_20260_(true);
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(click);
        assertTrue(click.isCanceled());
        assertTrue(player.m_21205_().m_41619_(), "the shield leaves the hand");
        BankshotShieldEntity thrown = (BankshotShieldEntity) level.entities().stream()
                .filter(BankshotShieldEntity.class::isInstance).findFirst().orElseThrow();
        // Speed along +Z must exceed 1.0; by the message's rule, level 2 gives 1.42 + 2 × 0.055 =
        // 1.53.
        assertTrue(thrown.m_20184_().f_82481_ > 1.0D, "thrown along the look at 1.42 + 0.055 per level");
    }

    @Test
    void repulsionArrowKnocksItsTargetBackOnce() {
        ServerLevel level = level();
        ServerPlayer archer = ModBoot.player(level);
        // The enchantment sits on the shooter's held item, not on the arrow; the plain-shooter
        // case at the end relies on that.
        archer.m_21008_(InteractionHand.MAIN_HAND, ModBoot.enchanted(Items.f_42411_, ModEnchantments.REPULSION, 2));
        Arrow arrow = new Arrow(level, archer);
        // The arrow flies at 2 per tick along +Z, and the impact on the zombie 5 blocks ahead is
        // posted directly.
        arrow.m_20334_(0.0D, 0.0D, 2.0D);
        level.m_7967_(arrow);
        Zombie zombie = zombieAt(level, 5.0D);
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new EntityHitResult(zombie)));
        // Level 2 pushes the target 1.85 along the flight and lifts it 0.38.
        assertEquals(1.85D, zombie.m_20184_().f_82481_, 1.0E-6D, "pushed along the arrow's flight");
        assertEquals(0.38D, zombie.m_20184_().f_82480_, 1.0E-6D);

        // Motion is zeroed so a second push would show; the same arrow striking again must leave
        // it at 0.
        zombie.m_20334_(0.0D, 0.0D, 0.0D);
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, new EntityHitResult(zombie)));
        assertEquals(0.0D, zombie.m_20184_().m_82553_(), "each arrow repels only once");

        Arrow plain = new Arrow(level, ModBoot.player(level));
        plain.m_20334_(0.0D, 0.0D, 2.0D);
        level.m_7967_(plain);
        // A new arrow from a player holding nothing strikes the still-zeroed zombie and leaves it
        // motionless.
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(plain, new EntityHitResult(zombie)));
        assertEquals(0.0D, zombie.m_20184_().m_82553_(), "an arrow from an unenchanted shooter does nothing");
    }
}
