/*
 * Pulls lightning toward a living entity that wears a piece with Curse of Conduction. When a
 * lightning bolt joins a server level, the handler searches around the bolt for curse carriers. If
 * it finds one, it moves the bolt to the nearest carrier's coordinates. findNearestConductor is
 * public, so other code can run the same search.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConductionEvents {
    public static final double CONDUCTION_RANGE = 32.0D;
    private ConductionEvents() {}

    @SubscribeEvent
    public static void redirectLightning(EntityJoinLevelEvent event) {
        // Only lightning that joins a server level is handled, so copies on the client side are
        // never moved.
        if (!(event.getEntity() instanceof LightningBolt lightning) || !(event.getLevel() instanceof ServerLevel level)) return;
        LivingEntity target = findNearestConductor(level, lightning.m_20182_());
        if (target != null) lightning.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    public static LivingEntity findNearestConductor(ServerLevel level, Vec3 position) {
        // The box reaches 32 blocks on each axis, so its corners lie farther away than 32. The
        // squared-distance cap below cuts the search down to a sphere of radius 32.
        AABB box = new AABB(position, position).m_82400_(CONDUCTION_RANGE);
        LivingEntity best = null;
        double bestDistance = CONDUCTION_RANGE * CONDUCTION_RANGE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, box, ConductionEvents::hasCurseOfConduction)) {
            double distance = entity.m_20238_(position);
            // Because the test uses <=, an entity exactly at the edge of the range still counts.
            // When two entities are the same distance away, the one listed later wins.
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }

    private static boolean hasCurseOfConduction(LivingEntity entity) {
        // Every stack in the armor list is checked, and a single cursed piece is enough.
        for (ItemStack armor : entity.m_6168_())
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CURSE_OF_CONDUCTION.get(), armor) > 0) return true;
        return false;
    }
}
