/*
 * Drives the mod's armour enchantments through the game's own damage, knockback, attack, trade and
 * equipment-change paths, and checks the numbers each enchantment promises. Helpers build a level
 * advanced past game time 0, a player wearing a given stack in one slot, and a damage source
 * looked up in the damage-type registry. loss() measures one hit on a player in leather boots, so
 * a test can compare an enchanted result with a plain one taken under the same conditions. Tests
 * that compare two players read both against health measured the same way, before and after one
 * hurt call.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;
import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.TurtleHelmetEnchantments;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import org.junit.jupiter.api.Test;

/** Armour enchantments (universal utility, turtle helmet, elytra, tailoring trades). */
class ArmorEnchantmentsTest {
    /** A fresh level some way into its life: some mod timers read a missing "until" tag as 0, which is only live at game time 0. */
    private static ServerLevel level() {
        ServerLevel level = ModBoot.level();
        level.m_7831_(1000L);
        return level;
    }

    private static DamageSource source(ResourceKey<DamageType> type) {
        // Wraps the registered holder for the given damage-type key in a new source with no
        // attacker, for the drowning, fall and other types the tests do not take from a level's or
        // player's source factory.
        return new DamageSource(RegistryAccess.INSTANCE.m_175515_(Registries.f_268580_).m_246971_(type));
    }

    private static ServerPlayer wearing(ServerLevel level, EquipmentSlot slot, ItemStack stack) {
        ServerPlayer player = ModBoot.player(level);
        player.m_8061_(slot, stack);
        return player;
    }

    /** Health lost by a player in leather boots (enchanted as given, or plain) from one hit. */
    private static float loss(ServerLevel level, Enchantment enchantment, int lvl, DamageSource source, float amount) {
        ItemStack boots = new ItemStack(Items.f_42463_);
        // A level of 0 leaves the boots unenchanted, which is how callers get the plain baseline;
        // the enchantment argument is then never read, so callers pass null.
        if (lvl > 0) boots.m_41663_(enchantment, lvl);
        ServerPlayer player = wearing(level, EquipmentSlot.FEET, boots);
        // Both the plain and the enchanted runs wear the same leather boots, so the armour the
        // boots give reduces both alike and the difference isolates the enchantment.
        float before = player.m_21223_();
        player.m_6469_(source, amount);
        return before - player.m_21223_();
    }

    @Test
    void insulatedBootsHalveLightningAndItsKnockbackOnAWornPlayer() {
        ServerLevel level = level();
        ItemStack boots = new ItemStack(Items.f_42463_);
        boots.m_41663_(ArmorUtilityEnchantments.INSULATION, 2);
        ServerPlayer player = wearing(level, EquipmentSlot.FEET, boots);
        float before = player.m_21223_();
        // An 8-point lightning hit on a player with insulation 2 boots; the assertion below
        // expects it to cost what a 4-point bolt costs in plain boots.
        player.m_6469_(player.m_269291_().m_269548_(), 8.0F);
        // The baseline uses the level's source factory for the same lightning type at half the
        // size: 8 / 2 = 4.
        float plain = loss(level, null, 0, level.m_269111_().m_269548_(), 4.0F);
        // Without this guard the test would pass if lightning did no damage at all, since both
        // losses would be 0.
        assertTrue(plain > 0.0F);
        assertEquals(plain, before - player.m_21223_(), 1.0E-4F, "level 2 takes the damage of half the bolt");

        // Knockback of strength 0.8 toward (1, 0), posted right after the lightning hit, so the
        // handler has to tie it to that hit; halving gives 0.8 × 0.5 = 0.4.
        LivingKnockBackEvent knock = new LivingKnockBackEvent(player, 0.8F, 1.0D, 0.0D);
        MinecraftForge.EVENT_BUS.post(knock);
        assertEquals(0.4F, knock.getStrength(), 1.0E-4F, "the same hit's knockback is cut by the same factor");
    }

    @Test
    void insulationFloorsAtAQuarterAndIgnoresOtherDamage() {
        ServerLevel level = level();
        DamageSource bolt = level.m_269111_().m_269548_();
        // Level 7 boots still take a quarter of an 8-point bolt, 8 × 0.25 = 2, the same as a plain
        // 2-point bolt.
        assertEquals(loss(level, null, 0, bolt, 2.0F), loss(level, ArmorUtilityEnchantments.INSULATION, 7, bolt, 8.0F), 1.0E-4F);
        DamageSource magic = level.m_269111_().m_269425_();
        // A 6-point hit of another type costs the same with or without insulation 2, so the
        // enchantment leaves non-lightning damage alone.
        assertEquals(loss(level, null, 0, magic, 6.0F), loss(level, ArmorUtilityEnchantments.INSULATION, 2, magic, 6.0F), 1.0E-4F);
    }

    @Test
    void deepbreathTradesFoodForAirAndNeedsFood() {
        ServerLevel level = level();
        ItemStack helmet = new ItemStack(Items.f_42354_);
        helmet.m_41663_(TurtleHelmetEnchantments.DEEPBREATH, 2);
        ServerPlayer fed = wearing(level, EquipmentSlot.HEAD, helmet);
        // Food level 10 gives the handler something to spend, and air 0 leaves the player out of
        // breath when the drowning hit arrives.
        fed.m_36324_().m_38705_(10);
        fed.m_20301_(0);
        float health = fed.m_21223_();
        // One drowning hit should be cancelled, cost one food point (10 → 9) and refill air to 30
        // per level: 2 × 30 = 60.
        fed.m_6469_(source(DamageTypes.f_268722_), 2.0F);
        assertEquals(health, fed.m_21223_(), "the drowning hit is cancelled");
        assertEquals(9, fed.m_36324_().m_38702_());
        assertEquals(60, fed.m_20146_(), "30 air per level");

        ServerPlayer starving = wearing(level, EquipmentSlot.HEAD, helmet.m_41777_());
        // With food at 0 there is nothing to trade for air, so the same drowning hit lowers
        // health.
        starving.m_36324_().m_38705_(0);
        float before = starving.m_21223_();
        starving.m_6469_(source(DamageTypes.f_268722_), 2.0F);
        assertTrue(starving.m_21223_() < before, "with an empty hunger bar the drowning hit goes through");
    }

    @Test
    void cushionedElytraSoftensFallsOnly() {
        ServerLevel level = level();
        ItemStack elytra = ModBoot.enchanted(Items.f_42741_, ModEnchantments.CUSHIONED, 2);
        ServerPlayer flyer = wearing(level, EquipmentSlot.CHEST, elytra);
        float before = flyer.m_21223_();
        // A 10-point fall with rank 2: removing 34% leaves 10 × 0.66 = 6.6 taken.
        flyer.m_6469_(source(DamageTypes.f_268671_), 10.0F);
        assertEquals(6.6F, before - flyer.m_21223_(), 1.0E-4F, "two ranks remove 34% of fall damage");

        // The expected value below reuses the first player's starting health, so both players must
        // start at the same health.
        ServerPlayer burnt = wearing(level, EquipmentSlot.CHEST, elytra.m_41777_());
        // A 10-point hit of a non-fall type passes in full.
        burnt.m_6469_(source(DamageTypes.f_268515_), 10.0F);
        assertEquals(before - 10.0F, burnt.m_21223_(), 1.0E-4F, "magic damage is untouched");
    }

    @Test
    void chorusVeilWearerWhoSlipsAwayFromAKillingBlowIsNotHit() {
        ServerLevel level = level();
        ServerPlayer player = wearing(level, EquipmentSlot.CHEST, ModBoot.enchanted(Items.f_42473_, ModEnchantments.CHORUS_VEIL, 1));
        float before = player.m_21223_();
        // 30 points of damage is a killing blow for a full-health player; it must leave the player
        // alive with health unchanged, so the blow is escaped rather than reduced.
        player.m_6469_(level.m_269111_().m_269425_(), 30.0F);
        assertTrue(player.m_6084_(), "the wearer escaped the blow");
        assertEquals(before, player.m_21223_());
    }

    @Test
    void perfectFormQuickensAttacksAfterAFullyChargedHit() {
        ServerLevel level = level();
        ServerPlayer player = wearing(level, EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
        // Enchants the stack already in the chest slot, so the player wears the enchanted piece
        // without re-equipping it.
        player.m_6844_(EquipmentSlot.CHEST).m_41663_(DiamondArmorEnchantments.PERFECT_FORM, 2);
        // Twenty player ticks before the swing, so the hit that follows is fully charged.
        for (int i = 0; i < 20; i++) player.m_8119_();
        // Baseline attack-speed value, read before the hit, for the 12% comparison at the end.
        double speed = player.m_21133_(Attributes.f_22283_);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(zombie);
        // The game's attack: the attack event, then the charge is reset, then the hit.
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, zombie));
        player.m_36334_();
        zombie.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
        // The result is read after an end-phase player tick that follows the hit; rank 2 should
        // raise the baseline to speed × 1.12.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        assertEquals(speed * 1.12D, player.m_21133_(Attributes.f_22283_), 1.0E-6D, "rank 2 adds 12% attack speed");
    }

    @Test
    void leatherworkerMastersSellLeatherPiecesFittingTheirEnchantment() {
        // Empty lists for levels 1 to 5, so the handler has a list to add to at each level and
        // anything it adds can be read back by level.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int i = 1; i <= 5; i++) trades.put(i, new ArrayList<>());
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, VillagerProfession.f_35593_));
        // Only the level-5 list is examined, and it must hold at least two listings for the loop
        // to alternate between.
        assertTrue(trades.get(5).size() >= 2);
        // Seed 42 makes the 40 rolls repeat identically on every run.
        RandomSource random = RandomSource.m_216335_(42L);
        for (int roll = 0; roll < 40; roll++) {
            // roll % 2 alternates between the first two master listings, 20 rolls each; the
            // listings are called with no trader.
            MerchantOffer offer = trades.get(5).get(roll % 2).m_213663_(null, random);
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(offer.m_45368_());
            // Each offered piece carries exactly one enchantment, and the cast below fails the
            // test unless it is a LeatherArmorEnchantment.
            assertEquals(1, enchantments.size());
            Map.Entry<Enchantment, Integer> entry = enchantments.entrySet().iterator().next();
            LeatherArmorEnchantment enchantment = (LeatherArmorEnchantment) entry.getKey();
            ArmorItem piece = (ArmorItem) offer.m_45368_().m_41720_();
            // An enchantment for either hand slot is sold on a chestplate; any other is sold on
            // the piece for its own slot.
            assertEquals(enchantment.slot() == EquipmentSlot.MAINHAND || enchantment.slot() == EquipmentSlot.OFFHAND
                    ? EquipmentSlot.CHEST : enchantment.slot(), piece.m_40402_());
            // Level runs from 1 to the lower of 3 and m_6586_(); for example, a value of 2 from
            // m_6586_ limits the level to 1 or 2.
            assertTrue(entry.getValue() >= 1 && entry.getValue() <= Math.min(3, enchantment.m_6586_()));
            assertTrue(offer.m_45352_().m_150930_(Items.f_42616_));
            // The price is paid in f_42616_, at least 25 of them: 18 + 7.
            assertFalse(offer.m_45352_().m_41613_() < 25, "at least 18 + 7 emeralds");
        }
    }

    @Test
    void toolbeltLeggingsTakenOffWithTheSecondaryBankActiveGoBackToPrimary() {
        ItemStack leggings = new ItemStack(Items.f_42470_);
        leggings.m_41663_(ArmorUtilityEnchantments.TOOLBELT, 1);
        ServerPlayer player = wearing(level(), EquipmentSlot.LEGS, leggings);
        // Hotbar slot 0 holds the primary bank's item before the switch.
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42386_));
        ArmorUtilityStorage.selectToolbelt(player, true);
        // Slot 0 is given a different item while the secondary bank is active.
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42388_));
        // The game moves the leggings into the inventory and reports the change with its own copy of them.
        ItemStack lastSeen = leggings.m_41777_();
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        player.m_150109_().m_6836_(20, leggings);
        MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(player, EquipmentSlot.LEGS, lastSeen, ItemStack.f_41583_));
        // The primary bank's item is back in slot 0.
        assertTrue(player.m_150109_().m_8020_(0).m_150930_(Items.f_42386_), "primary bank back in the hotbar");
        assertFalse(ArmorUtilityStorage.toolbeltSecondaryActive(leggings), "the leggings themselves are back on primary");
    }
}
