/*
 * Exercises the axe enchantments by replaying the game's own sequences in one level: an attack
 * event followed by a hurt, a right-click item event, a block break through the player's f_8941_
 * handler, and direct break-speed and tool-modification events. Helpers give a fresh player the
 * axe and advance the level ten times so the swing counts as charged. They also spawn zombies with
 * armour on the x axis and count thrown axes. The Woodchuck and Lumberjack tests set a time value
 * first, so streak windows are measured from known ticks.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.entity.SpectralAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Axe enchantments (Sunder, Cleave, Tomahawk, Woodchuck, Lumberjack) through the game's attack, hurt and block-break paths. */
class AxeEnchantmentsTest {
    /**
     * Every helper uses this one level, so the entity counts and block checks see what the test
     * created.
     */
    private final ServerLevel level = ModBoot.level();

    /**
     * The ten advances let the attack charge refill, which the Cleave and Culling tests depend on.
     */
    private ServerPlayer axeman(ItemStack axe) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, axe);
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true); // recharge the attack
        return player;
    }

    private Zombie zombie(double x) {
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6034_(x, 0.0, 0.0);
        zombie.m_21051_(Attributes.f_22284_).m_22100_(10.0); // armoured, so Sunder has armour to strip
        level.m_7967_(zombie);
        return zombie;
    }

    /**
     * Follows the game's order. The AttackEntityEvent goes first, and only if no listener cancels
     * it does the target take 6 damage from a player attack, so a cancelling handler also stops
     * the hit.
     */
    private void swing(ServerPlayer player, Zombie target) {
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            target.m_6469_(level.m_269111_().m_269075_(player), 6.0F);
        }
    }

    /**
     * Reads the attribute's current total, so active modifiers such as Sunder's are counted.
     */
    private double armor(Zombie zombie) {
        return zombie.m_21133_(Attributes.f_22284_);
    }

    @Test
    void sunderStripsArmorUntilItExpires() {
        ServerPlayer player = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.SUNDER, 3));
        Zombie target = zombie(1.0);
        double before = armor(target);
        swing(player, target);
        // Rank 3 strips 5 armour; rank 1 in the next test strips 2.
        assertEquals(before - 5.0, armor(target), 1e-6);
        // 60 ticks later the living tick clears the modifier.
        for (int i = 0; i < 60; i++) level.m_8793_(() -> true);
        // Posted directly, after the 60 ticks, so the expiry check runs once with the duration
        // already passed.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(target));
        assertEquals(before, armor(target), 1e-6);
    }

    @Test
    void sunderWaitsOutItsCooldownAndNeedsAnAxe() {
        ServerPlayer player = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.SUNDER, 1));
        Zombie first = zombie(1.0), second = zombie(-1.0);
        double before = armor(first);
        swing(player, first);
        assertEquals(before - 2.0, armor(first), 1e-6);
        // The second zombie, hit straight after, keeps full armour, so the cooldown that started
        // with the first strip blocks this one.
        swing(player, second);
        assertEquals(before, armor(second), 1e-6, "80-tick cooldown");
        // Sunder on a sword does nothing.
        Zombie third = zombie(1.0);
        // A new, recharged player holds the sword, so only the item type differs from a working
        // Sunder hit.
        swing(axeman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.SUNDER, 3)), third);
        assertEquals(before, armor(third), 1e-6);
    }

    @Test
    void cleaveSplashesNearbyMobsOnlyOnAChargedSwing() {
        ItemStack axe = ModBoot.enchanted(Items.f_42386_, ModEnchantments.CLEAVE, 1);
        Zombie primary = zombie(1.0), bystander = zombie(2.0);
        swing(axeman(axe), primary);
        assertTrue(primary.m_21223_() < primary.m_21233_());
        // The bystander one block past the primary loses health even though only the primary was
        // attacked.
        assertTrue(bystander.m_21223_() < bystander.m_21233_(), "splash damage");

        ServerPlayer fresh = ModBoot.player(level); // not recharged
        fresh.m_21008_(InteractionHand.MAIN_HAND, axe.m_41777_());
        Zombie primary2 = zombie(1.0), bystander2 = zombie(2.0);
        // The first pair is removed so they cannot be caught in the second splash. The uncharged
        // swing still hurts primary2 but leaves bystander2 at full health.
        primary.m_146870_();
        bystander.m_146870_();
        swing(fresh, primary2);
        assertTrue(primary2.m_21223_() < primary2.m_21233_());
        assertEquals(bystander2.m_21233_(), bystander2.m_21223_());
    }

    private long thrownAxes() {
        // Counts at call time, so the sneak case sees 0 before the throw adds exactly 1.
        return level.entities().stream().filter(e -> e instanceof ThrownAxeEntity).count();
    }

    @Test
    void tomahawkThrowsTheAxeOnRightClickUnlessSneaking() {
        ServerPlayer sneaker = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.TOMAHAWK, 2));
        sneaker.m_20260_(true);
        // Post returns false, so the sneaking click is not cancelled and no axe is spawned.
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(sneaker, InteractionHand.MAIN_HAND)));
        assertEquals(0, thrownAxes());

        ServerPlayer thrower = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.TOMAHAWK, 2));
        // A throw cancels the click, spawns one axe entity and empties the main hand.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(thrower, InteractionHand.MAIN_HAND)));
        assertEquals(1, thrownAxes());
        assertTrue(thrower.m_21205_().m_41619_(), "the axe left the hand");
    }

    @Test
    void spectralHurlAxesHitWithTheAxesOwnAttackDamage() {
        ServerPlayer thrower = axeman(ModBoot.enchanted(Items.f_42391_, ModEnchantments.SPECTRAL_HURL, 1));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(thrower, InteractionHand.MAIN_HAND)));
        SpectralAxeEntity axe = (SpectralAxeEntity) level.entities().stream().filter(e -> e instanceof SpectralAxeEntity).findFirst().orElseThrow();
        // A diamond axe's main-hand modifier is 8, so (1 + 8) * 0.45 = 4.05.
        assertEquals(4.05F, axe.m_20240_(new CompoundTag()).m_128457_("Damage"), 1.0E-5);
    }

    private static BlockState block(String name) {
        // Looks up a vanilla block by its registry path and returns its default state.
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", name)).m_49966_();
    }

    /** Breaks the block the game's way and returns the Woodchuck break speed on a log afterwards (1 without a streak). */
    private float chopThenSpeed(ServerPlayer player, BlockPos pos, BlockState state) {
        // Flag 3 places the state, and the break must report success, so break listeners have run
        // before the speed is queried.
        level.m_7731_(pos, state, 3);
        assertTrue(player.f_8941_.m_9280_(pos));
        // The query always uses an oak log at base speed 1, so the result is the streak multiplier
        // alone.
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, block("oak_log"), 1.0F, pos);
        MinecraftForge.EVENT_BUS.post(speed);
        return speed.getNewSpeed();
    }

    @Test
    void woodchuckStreakSpeedsChopsUntilTheRhythmBreaks() {
        ServerPlayer player = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.WOODCHUCK, 1));
        level.m_7831_(1000L);
        BlockPos pos = new BlockPos(0, 64, 0);
        // Rank 1: up to 3 stacks, +30% at the cap.
        assertEquals(1.1F, chopThenSpeed(player, pos, block("oak_log")), 1e-5);
        assertEquals(1.2F, chopThenSpeed(player, pos, block("birch_planks")), 1e-5);
        assertEquals(1.3F, chopThenSpeed(player, pos, block("mushroom_stem")), 1e-5, "the mod's woodchuck_blocks tag");
        assertEquals(1.3F, chopThenSpeed(player, pos, block("spruce_log")), 1e-5, "capped");
        // A non-wood break resets the streak, and its own query gets no bonus.
        assertEquals(1.0F, chopThenSpeed(player, pos, Blocks.f_50069_.m_49966_()), 1e-5, "stone breaks the rhythm");
        // Starts a fresh streak at time 1000, so the next chop tests expiry rather than the reset
        // above.
        chopThenSpeed(player, pos, block("oak_log"));
        level.m_7831_(1051L); // past the 50-tick window
        assertEquals(1.1F, chopThenSpeed(player, pos, block("oak_log")), 1e-5, "an expired streak restarts");
    }

    @Test
    void lumberjackFellsATreeButNotWhenSneakingOrWithoutLeaves() {
        ItemStack axe = ModBoot.enchanted(Items.f_42386_, ModEnchantments.LUMBERJACK, 1);
        ServerPlayer player = axeman(axe);
        level.m_7831_(1000L);
        // Builds three trees. Each has logs from y 63 to 67 and a branch log beside the top. The
        // trees at x 0 and x 10 have a leaf block diagonally above the branch; the tree at x 20
        // has none.
        for (int x : new int[] {0, 10, 20}) {
            for (int y = 63; y <= 67; y++) level.m_7731_(new BlockPos(x, y, 0), block("oak_log"), 3);
            level.m_7731_(new BlockPos(x + 1, 67, 0), block("oak_log"), 3); // a branch
            if (x < 20) level.m_7731_(new BlockPos(x + 2, 68, 0), block("oak_leaves"), 3);
        }
        // Breaking at y 64 leaves the log at 63 standing, so felling only spreads up and sideways
        // from the broken block.
        assertTrue(player.f_8941_.m_9280_(new BlockPos(0, 64, 0)));
        for (int y = 64; y <= 67; y++) assertTrue(level.m_8055_(new BlockPos(0, y, 0)).m_60795_(), "trunk felled at " + y);
        assertTrue(level.m_8055_(new BlockPos(1, 67, 0)).m_60795_(), "branch felled");
        assertTrue(level.m_8055_(new BlockPos(0, 63, 0)).m_204336_(net.minecraft.tags.BlockTags.f_13106_), "never below the broken log");
        assertTrue(level.m_8055_(new BlockPos(2, 68, 0)).m_60713_(Blocks.f_50050_), "leaves stay");
        // The felled blocks are y 65 to 67 plus the branch, four in all; the log at 64 is the one
        // the player broke.
        assertEquals(4, axe.m_41773_(), "one durability per felled log");

        // While sneaking, the break at x 10 removes only the log it hits.
        player.m_20260_(true);
        assertTrue(player.f_8941_.m_9280_(new BlockPos(10, 64, 0)));
        assertTrue(level.m_8055_(new BlockPos(10, 64, 0)).m_60795_());
        assertFalse(level.m_8055_(new BlockPos(10, 65, 0)).m_60795_(), "sneaking breaks one log");

        player.m_20260_(false);
        assertTrue(player.f_8941_.m_9280_(new BlockPos(20, 64, 0)));
        // The x 20 tree has the same logs but no leaves, so only the broken log goes.
        assertFalse(level.m_8055_(new BlockPos(20, 65, 0)).m_60795_(), "no leaves: a build, not a tree");
    }

    @Test
    void cullingBoostsAChargedSwingOnAWoundedTarget() {
        ServerPlayer player = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.CULLING, 2));
        Zombie target = zombie(1.0);
        // Health is set to 4. The attack event, then the charge reset, then the hurt event means
        // the charge must be captured at attack time. 12.5 from 10 is a factor of 1.25 at Culling
        // 2.
        target.m_21153_(4.0F);
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
        player.m_36334_(); // the game resets the swing charge before the target is hurt
        LivingHurtEvent hurt = new LivingHurtEvent(target, level.m_269111_().m_269075_(player), 10.0F);
        MinecraftForge.EVENT_BUS.post(hurt);
        assertEquals(12.5F, hurt.getAmount(), 1e-4F);
    }

    @Test
    void waxwrightGivesNoHoneycombForABlockWithoutWax() {
        ServerPlayer player = axeman(ModBoot.enchanted(Items.f_42386_, ModEnchantments.WAXWRIGHT, 1));
        BlockPos pos = new BlockPos(3, 64, 3);
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        // The axe offers wax removal to any block that is neither stripped nor scraped.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BlockToolModificationEvent(level.m_8055_(pos), context, ToolActions.AXE_WAX_OFF, false));
        // No stack in the f_35974_ list may be the checked item, so a failed wax-off yields
        // nothing.
        assertTrue(player.m_150109_().f_35974_.stream().noneMatch(s -> s.m_150930_(Items.f_42784_)));
    }
}
