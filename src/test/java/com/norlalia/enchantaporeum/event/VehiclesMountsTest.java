/*
 * Drives the mod's vehicle and mount enchantment handlers through the Forge event bus, following
 * the game's own order of steps. Each test gets a level and players from ModBoot and posts the
 * event the game would post, such as a saddling click, a placing click, a fall or a server tick.
 * Where the game would then create an entity, the test adds that entity itself, so handlers that
 * remember a pending placement can attach the stack's enchantments to it and later give them back
 * to its drop. Most checks pair an enchanted case with a plain one that must keep the unchanged
 * value.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.mixin.AbstractHorseInventoryAccessor;
import com.norlalia.enchantaporeum.mixin.ChestBoatInventoryAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

class VehiclesMountsTest {
    /**
     * Puts the stack in the main hand of a new ModBoot player, since every interact event below is
     * posted for the main hand.
     */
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
        // Nothing else here marks the pig as saddled, so whatever the later fall tests see comes
        // only from how the handlers answer this click.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, pig));
        return pig;
    }

    @Test
    void surefootedSaddleSoftensTheMountsFall() {
        ServerLevel level = ModBoot.level();
        Pig pig = saddledPig(level, ModBoot.enchanted(Items.f_42450_, ModEnchantments.SUREFOOTED, 3));
        // 6.0F is the fall distance and 1.0F the starting multiplier, so the assertion checks the
        // multiplier the handler leaves behind, not an amount of damage.
        LivingFallEvent fall = new LivingFallEvent(pig, 6.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        // Each rank removes 16 percent: rank 3 leaves 52 percent.
        assertEquals(0.52F, fall.getDamageMultiplier(), 1.0E-5);

        // A pig added without the saddling click must leave the multiplier at exactly 1.0.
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
        // Health is read before any fall so that the lethal distance can be set relative to it.
        float health = pig.m_21223_();
        // The game lets the first three blocks of a fall go free, so 4 blocks costs about 1 point,
        // far below the pig's health, and lifeline must not cancel it.
        LivingFallEvent small = new LivingFallEvent(pig, 4.0F, 1.0F);
        MinecraftForge.EVENT_BUS.post(small);
        assertFalse(small.isCanceled());

        // 4 + health blocks costs health + 1, one point more than the pig has, so this is the fall
        // that lifeline must catch.
        LivingFallEvent lethal = new LivingFallEvent(pig, 4.0F + health, 1.0F);
        MinecraftForge.EVENT_BUS.post(lethal);
        assertTrue(lethal.isCanceled());

        // The same lethal fall, posted straight after with no tick in between, must go through
        // because the first catch started a cooldown.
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
        // The rider is mounted before the click, because the brake works on the pig being ridden.
        rider.m_7998_(pig, true);
        // Starting velocity (1, 0.5, -1): each horizontal part becomes ±1 × 0.38 = ±0.38, and the
        // 0.5 upward part drops to 0.
        pig.m_20334_(1.0D, 0.5D, -1.0D);
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(rider, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(click);
        // The handler cancels the click, which also stops the game's own use of the held item on
        // that click.
        assertTrue(click.isCanceled());
        // Level 1 keeps 38 percent of horizontal speed and drops upward motion.
        assertEquals(new Vec3(0.38D, 0.0D, -0.38D), pig.m_20184_());
        assertEquals(1, rider.m_21205_().m_41773_());

        // A plain carrot on a stick does not brake.
        rider.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42684_));
        // The velocity is reset to the same starting value, so an unchanged vector shows that
        // nothing braked.
        pig.m_20334_(1.0D, 0.5D, -1.0D);
        PlayerInteractEvent.RightClickItem plain = new PlayerInteractEvent.RightClickItem(rider, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(plain);
        assertFalse(plain.isCanceled());
        assertEquals(new Vec3(1.0D, 0.5D, -1.0D), pig.m_20184_());
    }

    /** Right-clicks a rail with the minecart item, then adds the cart the game places there. */
    private static Minecart placedCart(ServerLevel level, ItemStack minecart) {
        ServerPlayer player = holding(level, minecart);
        // The clicked block is one block along +x from the player, and the hit lands at its centre
        // on the top face.
        BlockPos rail = player.m_20183_().m_7918_(1, 0, 0);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, rail,
                new BlockHitResult(Vec3.m_82512_(rail), Direction.UP, rail, false)));
        // The cart is created after the click and centred on the clicked block, the spot where the
        // game puts a cart placed there.
        Minecart cart = new Minecart(EntityType.f_20469_, level);
        cart.m_6034_(rail.m_123341_() + 0.5D, rail.m_123342_(), rail.m_123343_() + 0.5D);
        level.m_7967_(cart);
        return cart;
    }

    @Test
    void placedMinecartKeepsItsEnchantmentsAndGivesThemBackWhenBroken() {
        ServerLevel level = ModBoot.level();
        Minecart cart = placedCart(level, ModBoot.enchanted(Items.f_42449_, ModEnchantments.RAILGUARD, 2));
        // The rank-2 enchantment now belongs to the cart entity and is read back through
        // VehicleEnchantmentEvents.enchantmentLevel.
        assertEquals(2, VehicleEnchantmentEvents.enchantmentLevel(cart, ModEnchantments.RAILGUARD));

        // The cart is removed first and its leave event posted after, as happens when a cart
        // breaks; only then is the drop added at the cart's last position.
        cart.m_146870_();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(cart, level));
        // The drop starts as a plain minecart stack, so an enchantment found on it after it joins
        // the level came from the broken cart.
        ItemEntity drop = new ItemEntity(level, cart.m_20185_(), cart.m_20186_(), cart.m_20189_(), new ItemStack(Items.f_42449_));
        level.m_7967_(drop);
        assertEquals(2, drop.m_32055_().getEnchantmentLevel(ModEnchantments.RAILGUARD.get()));
    }

    @Test
    void tunnelVisionCartTakesItsLightAwayWhenBroken() {
        ServerLevel level = ModBoot.level();
        Minecart cart = placedCart(level, ModBoot.enchanted(Items.f_42449_, ModEnchantments.TUNNEL_VISION, 1));
        // One end-phase server tick lets the cart put its light in the block directly above it.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        BlockPos light = cart.m_20183_().m_7494_();
        assertTrue(level.m_8055_(light).m_60713_(Blocks.f_152480_));

        cart.m_146870_();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(cart, level));
        // Once the cart has left, that position must be empty again instead of keeping a stray
        // light.
        assertTrue(level.m_8055_(light).m_60795_());
    }

    @Test
    void bardingOnHorseArmourSoftensAHitOnTheHorse() {
        ServerLevel level = ModBoot.level();
        SkeletonHorse horse = new SkeletonHorse(EntityType.f_20525_, level);
        level.m_7967_(horse);
        // The armour sits in slot 1 of the horse's inventory, where the game keeps it.
        ((AbstractHorseInventoryAccessor) horse).enchantaporeum$getInventory()
                .m_6836_(1, ModBoot.enchanted(Items.f_42653_, ModEnchantments.BARDING, 2));
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        level.m_7967_(zombie);
        // Health is read just before the hit; a 10-point attack less 11 percent is 10 × 0.89 =
        // 8.9, the amount the check expects taken.
        float before = horse.m_21223_();
        horse.m_6469_(level.m_269111_().m_269333_(zombie), 10.0F);
        // Barding 2 takes 2 * 5.5 = 11 percent off.
        assertEquals(before - 8.9F, horse.m_21223_(), 1.0E-4);
    }

    /**
     * Posts the right-click with an enchanted boat item looked up by registry path and spawns
     * nothing; callers add the boat themselves, two blocks along +x from the player.
     */
    private static ServerPlayer placingBoat(ServerLevel level, String item, RegistryObject<Enchantment> enchantment, int rank) {
        ServerPlayer player = holding(level, ModBoot.enchanted(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item)), enchantment, rank));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        return player;
    }

    /** Right-clicks with an Icewake 1 oak boat, then adds the boat the game places two blocks off. */
    private static Boat placedIcewakeBoat(ServerLevel level) {
        ServerPlayer player = placingBoat(level, "oak_boat", ModEnchantments.ICEWAKE, 1);
        Boat boat = new Boat(level, player.m_20185_() + 2.0D, player.m_20186_(), player.m_20189_());
        level.m_7967_(boat);
        return boat;
    }

    @Test
    void holdfastChestBoatHoldsMoreSlots() {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = placingBoat(level, "oak_chest_boat", ModEnchantments.HOLDFAST, 2);
        // The chest boat is placed where placingBoat's click expects it, two blocks along +x from
        // the player.
        ChestBoat boat = new ChestBoat(EntityType.f_217016_, level);
        boat.m_6034_(player.m_20185_() + 2.0D, player.m_20186_(), player.m_20189_());
        level.m_7967_(boat);
        // Rank 2 must give the boat 54 item slots, double the 27 of a plain chest boat.
        assertEquals(54, ((ChestBoatInventoryAccessor) boat).enchantaporeum$getItemStacks().size());
    }

    @Test
    void onlyTheBreakingBoatsOwnDropTakesItsEnchantments() {
        ServerLevel level = ModBoot.level();
        Boat boat = placedIcewakeBoat(level);
        Item oakBoat = ForgeRegistries.ITEMS.getValue(new ResourceLocation("oak_boat"));
        // This drop joins the level while the boat is still whole, so the boat's enchantments must
        // not move onto it.
        ItemEntity tossed = new ItemEntity(level, boat.m_20185_(), boat.m_20186_(), boat.m_20189_(), new ItemStack(oakBoat));
        level.m_7967_(tossed);
        assertFalse(tossed.m_32055_().m_41793_(), "a plain boat dropped beside a parked one stays plain");

        // The game's hit that breaks a boat takes its damage past 40, then the boat drops its item.
        boat.m_38311_(45.0F);
        // Only a drop added after the breaking damage must carry ICEWAKE 1.
        ItemEntity drop = new ItemEntity(level, boat.m_20185_(), boat.m_20186_(), boat.m_20189_(), new ItemStack(oakBoat));
        level.m_7967_(drop);
        assertEquals(1, drop.m_32055_().getEnchantmentLevel(ModEnchantments.ICEWAKE.get()));
    }

    @Test
    void icewakeBoatSpeedsUpOverIce() {
        ServerLevel level = ModBoot.level();
        Boat boat = placedIcewakeBoat(level);
        // The ice goes directly below the boat; flag 3 notifies the neighbours and sends the
        // change to clients.
        level.m_7731_(boat.m_20183_().m_7495_(), Blocks.f_50126_.m_49966_(), 3);
        // Starting speed is 0.2 along x, and one end-phase tick over ice gives 0.2 × 1.012 =
        // 0.2024.
        boat.m_20334_(0.2D, 0.0D, 0.0D);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, level.m_7654_()));
        // Icewake 1 over ice scales the speed by 1.008 + 0.004.
        assertEquals(0.2024D, boat.m_20184_().f_82479_, 1.0E-9);
    }
}
