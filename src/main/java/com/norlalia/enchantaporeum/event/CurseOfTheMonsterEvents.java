/*
 * Applies a second armor curse through three Forge hooks, each gated by the same config key and by
 * wearsCurse on the four armor slots. Bed use is refused. Mob targeting of a cursed player is
 * cancelled beyond a shortened notice range. Each living tick pulls the player down in water and,
 * during daytime under an open sky with enough light, calls m_20254_. The class keeps no state
 * between calls.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfTheMonsterEvents {

    /**
     * Fraction of a mob's observation range within which it may still target a cursed player.
     */
    private static final double NOTICE_MULTIPLIER = 0.55;

    private CurseOfTheMonsterEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void refuseSleep(PlayerSleepInBedEvent event) {
        if (!Config.isEnabled("curse_of_the_monster")) return;
        Player player = event.getEntity();
        if (wearsCurse(player)) {
            // The NOT_SAFE result is what refuses the bed.
            event.setResult(Player.BedSleepingProblem.NOT_SAFE);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hideFromDistantMobs(LivingChangeTargetEvent event) {
        if (!Config.isEnabled("curse_of_the_monster")) return;
        if (!(event.getEntity() instanceof Mob mob) || !(event.getNewTarget() instanceof Player player) || !wearsCurse(player)) return;
        // A mob whose m_21188_ is this player keeps the target, and the range check is skipped.
        if (mob.m_21188_() == player) return;

        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        // Falls back to 16 when the mob has no instance of the attribute. With range 32 the notice
        // range is 17.6; with range 6 it would be 3.3, which is raised to the floor of 4.
        double observationRange = range == null ? 16.0 : mob.m_21133_(Attributes.f_22277_);
        double visibleRange = Math.max(4.0, observationRange * NOTICE_MULTIPLIER);
        // Squared distance is compared against squared range to avoid a square root: 17.6 becomes
        // 309.76.
        if (mob.m_20280_(player) > visibleRange * visibleRange) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void applyMonsterTraits(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("curse_of_the_monster")) return;
        // Only players in a ServerLevel go on, so client copies are skipped.
        if (!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level) || !wearsCurse(player)) return;

        long ticks = level.m_46467_();
        if (player.m_20069_()) {
            Vec3 velocity = player.m_20184_();
            // Takes 0.075 off vertical velocity each tick, floored at -0.22: vy 0 becomes -0.075,
            // and vy -0.2 becomes -0.22.
            double sink = Math.max(-0.22, velocity.f_82480_ - 0.075);
            player.m_20334_(velocity.f_82479_, sink, velocity.f_82481_);
            // Fall distance is reset to zero each water tick, so sinking never builds it up.
            player.f_19789_ = 0.0F;
            player.f_19812_ = true;
            player.f_19864_ = true;

            if (ticks % 8L == 0L) {
                level.m_8767_(ParticleTypes.f_123795_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.65,
                        player.m_20189_(), 5, 0.22, 0.28, 0.22, 0.02);
            }
        }

        // Checked every 10 level ticks; the position at eye height must pass m_45527_ and have sky
        // light above 10.
        if (ticks % 10L == 0L && level.m_46461_()) {
            BlockPos eye = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
            if (level.m_45527_(eye) && level.m_45517_(LightLayer.SKY, eye) > 10) {
                player.m_20254_(3);
            }
        }
    }

    /**
     * Checks the four armor slots in order and stops at the first with a level above 0; there is
     * no empty-stack check before the lookup.
     */
    private static boolean wearsCurse(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.m_6844_(slot);
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CURSE_OF_THE_MONSTER.get(), stack) > 0) {
                return true;
            }
        }
        return false;
    }
}
