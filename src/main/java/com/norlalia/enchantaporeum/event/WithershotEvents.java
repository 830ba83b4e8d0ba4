/*
 * Replaces freshly spawned arrows fired from a Withershot weapon with a WithershotSkullEntity on
 * the server side. The first time an arrow joins, it is tagged in persistent data, and the firing
 * weapon is found through ProjectileSourceData. When the weapon's Withershot rank is positive, a
 * skull is spawned at the arrow's position and rotation with a scaled velocity. The arrow's join
 * is then cancelled, so only the skull enters the level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.entity.WithershotSkullEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WithershotEvents {

    private WithershotEvents() {
    }

    /**
     * Lowest priority lets other handlers act on the arrow before this replacement.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void replaceArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("withershot")) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // Arrows that were already in a level (chunk load or dimension change) keep their form.
        if (event.loadedFromDisk() || arrow.getPersistentData().m_128471_("enchantaporeum_withershot_seen")) return;
        // The tag is set before the rank check, so arrows from weapons without Withershot are also
        // marked and never examined again.
        arrow.getPersistentData().m_128379_("enchantaporeum_withershot_seen", true);
        var weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.WITHERSHOT.get(), weapon);
        if (rank <= 0) return;

        // Replace the arrow with a wither skull flying the same way
        Vec3 velocity = arrow.m_20184_().m_82490_(0.88 + rank * 0.08);
        // When the scaled velocity is nearly zero, the direction is taken from the owner instead
        // of from the velocity.
        Vec3 direction = velocity.m_82556_() < 0.001 ? owner.m_20154_() : velocity.m_82541_();
        WithershotSkullEntity skull = new WithershotSkullEntity(ModEntities.WITHERSHOT_SKULL.get(), level);
        skull.m_5602_(owner);
        skull.setRank(rank);
        skull.m_7678_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), arrow.m_146908_(), arrow.m_146909_());
        skull.m_20256_(velocity);
        // Each axis component of the direction, scaled by 0.02, goes into one of the skull's three
        // per-axis fields.
        skull.f_36813_ = direction.f_82479_ * 0.02;
        skull.f_36814_ = direction.f_82480_ * 0.02;
        skull.f_36815_ = direction.f_82481_ * 0.02;
        // Cancelling the event keeps the original arrow out of the level; the skull is added right
        // after.
        event.setCanceled(true);
        level.m_7967_(skull);
    }
}
