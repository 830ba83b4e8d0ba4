/*
 * Checks the mod's sword enchantments the way a real swing reaches them: the attack event is
 * posted first and, unless a handler cancels it, the target is hurt with a player-attack source.
 * swordsman() gives a new player a sword and runs ten level ticks so the attack is recharged.
 * swing() returns the health lost, so an enchanted result can be compared with a plain sword's
 * loss for the same nominal damage. Tests that swing more than once tick the level ten more times
 * between swings, because a swing spends the charge the bonuses depend on.
 */
package com.norlalia.enchantaporeum.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Sword enchantments act on a player's swing through the game's attack and hurt path. */
class SwordEnchantmentsTest {
    /**
     * JUnit makes a new test instance for each test method by default, so each test gets its own
     * level from ModBoot.
     */
    private final ServerLevel level = ModBoot.level();

    private ServerPlayer swordsman(ItemStack sword) {
        ServerPlayer player = ModBoot.player(level);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        // The charge comes from level ticks, so a player made without them, like the fresh one in
        // the charge test, swings uncharged.
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true); // recharge the attack
        return player;
    }

    private Zombie zombie() {
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        // Every zombie spawns at the same point, (1, 0, 0).
        zombie.m_6034_(1.0, 0.0, 0.0);
        level.m_7967_(zombie);
        return zombie;
    }

    /** The player swings (AttackEntityEvent), then the hit lands; returns the health lost. */
    private float swing(ServerPlayer player, Zombie target, float amount) {
        float before = target.m_21223_();
        // post returns true when a handler cancels the attack; no hit lands then and the loss is
        // 0.
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            target.m_6469_(level.m_269111_().m_269075_(player), amount);
        }
        return before - target.m_21223_();
    }

    @Test
    void openingCutBoostsAChargedHitOnAHealthyTarget() {
        float plain = swing(swordsman(new ItemStack(Items.f_42388_)), zombie(), 6.0F);
        float cut = swing(swordsman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.OPENING_CUT, 3)), zombie(), 6.0F);
        assertTrue(plain > 0.0F);
        // Level 3 raises the loss by 31%; for example, a plain loss of 6 becomes 6 × 1.31 = 7.86.
        assertEquals(plain * 1.31F, cut, 0.01F);
    }

    @Test
    void openingCutNeedsFullChargeAndHealthyTarget() {
        float plain = swing(swordsman(new ItemStack(Items.f_42388_)), zombie(), 6.0F);
        ItemStack sword = ModBoot.enchanted(Items.f_42388_, ModEnchantments.OPENING_CUT, 3);
        // Uncharged swing: a fresh player has not recharged.
        ServerPlayer fresh = ModBoot.player(level);
        fresh.m_21008_(InteractionHand.MAIN_HAND, sword.m_41777_());
        // The uncharged swing does the plain sword's damage.
        assertEquals(plain, swing(fresh, zombie(), 6.0F), 0.01F);
        // Wounded target (below 95% health).
        ServerPlayer charged = swordsman(sword);
        Zombie wounded = zombie();
        // Half health is well below the 95% threshold.
        wounded.m_21153_(wounded.m_21233_() * 0.5F);
        assertEquals(plain, swing(charged, wounded, 6.0F), 0.01F);
        // The same charged player on a healthy target gets the bonus.
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true);
        assertEquals(plain * 1.31F, swing(charged, zombie(), 6.0F), 0.01F);
    }

    @Test
    void groundskeeperUsesTheChargeTheSwingHadBeforeItReset() {
        ServerPlayer player = swordsman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.GROUNDSKEEPER, 1));
        Zombie airborne = zombie();
        // The attack event is posted while the player is still charged and the reset comes before
        // the hit, so the handler has to record the charge at the event rather than read it when
        // the damage lands.
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, airborne));
        player.m_36334_(); // Player.attack resets the charge before the hit lands
        airborne.m_6469_(level.m_269111_().m_269075_(player), 4.0F);
        // The charged hit leaves the target with vertical motion -0.24.
        assertEquals(-0.24, airborne.m_20184_().f_82480_, 1e-6, "a charged hit forces an airborne target down");
    }

    @Test
    void swordfishDashesOnAChargedSprintHit() {
        ServerPlayer player = swordsman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.SWORD_FISH, 1));
        swing(player, zombie(), 6.0F);
        // A charged hit while walking leaves the player's motion at length 0.
        assertEquals(0.0, player.m_20184_().m_82553_(), 1e-9, "a walking hit does not dash");
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true);
        // After recharging, sprinting turns the same swing into a dash with more than 0.5 forward
        // Z speed.
        player.m_6858_(true);
        swing(player, zombie(), 6.0F);
        assertTrue(player.m_20184_().f_82481_ > 0.5, "launched along the look");
    }

    @Test
    void vengeanceArmsOnBeingHitAndBoostsOneHit() {
        ServerPlayer player = swordsman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.VENGEANCE, 3));
        Zombie attacker = zombie();
        float plainLoss = swing(swordsman(new ItemStack(Items.f_42388_)), zombie(), 6.0F);
        float unarmed = swing(player, zombie(), 6.0F);
        // Before the player is hit, the enchanted sword does what a plain one does.
        assertEquals(plainLoss, unarmed, 0.01F);
        // One point of mob damage from the zombie arms the bonus.
        player.m_6469_(level.m_269111_().m_269333_(attacker), 1.0F);
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true);
        // Armed, level 3 gives 1.39 × the plain loss; the next swing after that is back to plain.
        assertEquals(plainLoss * 1.39F, swing(player, zombie(), 6.0F), 0.01F);
        for (int i = 0; i < 10; i++) level.m_8793_(() -> true);
        assertEquals(plainLoss, swing(player, zombie(), 6.0F), 0.01F, "the armed bonus is spent by one hit");
    }

    @Test
    void apothicBladeSpendsItsInfusionOnHits() {
        ItemStack sword = ModBoot.enchanted(Items.f_42388_, ModEnchantments.APOTHIC_BLADE, 1);
        // The infusion a brewing stand leaves on the sword: one slowness effect, two charges.
        ListTag effects = new ListTag();
        // One slowness effect, 400 ticks at amplifier 1, saved in tag form into the list.
        effects.add(new MobEffectInstance(MobEffects.f_19597_, 400, 1).m_19555_(new CompoundTag()));
        CompoundTag infusion = new CompoundTag();
        infusion.m_128365_(ApothicBladeEvents.EFFECTS_TAG, effects);
        // Two charges out of a maximum of two.
        infusion.m_128405_(ApothicBladeEvents.REMAINING_TAG, 2);
        infusion.m_128405_(ApothicBladeEvents.MAX_TAG, 2);
        sword.m_41784_().m_128365_(ApothicBladeEvents.INFUSION_TAG, infusion);
        ServerPlayer player = swordsman(sword);

        Zombie first = zombie();
        swing(player, first, 4.0F);
        MobEffectInstance slow = first.m_21124_(MobEffects.f_19597_);
        assertEquals(140, slow.m_19557_()); // 35% of 400 at full strength
        assertEquals(1, slow.m_19564_());
        // One charge left after the first hit.
        assertEquals(1, sword.m_41783_().m_128469_(ApothicBladeEvents.INFUSION_TAG).m_128451_(ApothicBladeEvents.REMAINING_TAG));

        for (int i = 0; i < 10; i++) level.m_8793_(() -> true);
        Zombie second = zombie();
        swing(player, second, 4.0F);
        // The second hit comes at half the charges and applies amplifier 0, one below the stored
        // 1.
        assertEquals(0, second.m_21124_(MobEffects.f_19597_).m_19564_(), "half spent: one amplifier weaker");
        assertFalse(sword.m_41783_().m_128441_(ApothicBladeEvents.INFUSION_TAG), "last charge clears the infusion");
    }

    @Test
    void deflectionSendsASkeletonsArrowBackInsteadOfSpendingIt() {
        ServerPlayer player = swordsman(ModBoot.enchanted(Items.f_42388_, ModEnchantments.DEFLECTION, 2));
        // Posted before the skeleton and arrow exist, so whatever this right-click sets up is in
        // place at impact.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        Skeleton skeleton = new Skeleton(EntityType.f_20524_, level);
        // The skeleton stands 10 blocks along +Z, and its arrow flies toward the player at 2 per
        // tick along -Z.
        skeleton.m_6034_(0.0, 0.0, 10.0);
        level.m_7967_(skeleton);
        Arrow arrow = new Arrow(level, skeleton);
        arrow.m_20256_(new Vec3(0.0, 0.0, -2.0));
        level.m_7967_(arrow);
        // The arrow reaches the player as in the game: the impact event first, then the hit unless
        // a handler skipped or stopped it.
        EntityHitResult hit = new EntityHitResult(player);
        // Any result other than the two named below lets the arrow strike the player.
        ProjectileImpactEvent.ImpactResult result = ForgeEventFactory.onProjectileImpactResultNullable(arrow, hit);
        if (result == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) {
            arrow.m_146870_();
        } else if (result != ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) {
            arrow.enchantaporeum$hitEntity(hit);
        }
        // However the handler acts, the player stays at full health, the arrow keeps flying with
        // +Z speed, and the player becomes its owner.
        assertFalse(arrow.m_213877_(), "the arrow flies on");
        assertTrue(arrow.m_20184_().f_82481_ > 0.0, "back toward the skeleton");
        assertSame(player, arrow.m_19749_());
        assertEquals(player.m_21233_(), player.m_21223_());
    }
}
