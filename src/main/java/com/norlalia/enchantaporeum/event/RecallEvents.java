/*
 * Sends arrows shot from a bow-like weapon with the recall enchantment back to the Player who shot
 * them. rememberArrow tags each such arrow in its persistent data and adds it to a shared static
 * list. handleImpact records entity hits, and it turns block hits into a return by canceling the
 * impact. On each server tick, updateReturningArrows starts the return for arrows that have gone
 * 80 ticks without an entity hit, steers returning arrows toward the owner, and collects them once
 * they are close. The list loses its entries as arrows disappear, are collected, or their level
 * unloads.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RecallEvents {
    /**
     * Boolean keys in the arrow's persistent data. RECALL marks a tracked arrow, RETURNING is set
     * once by beginReturn, HIT_ENTITY stops the timed return, and INFINITY chooses how the arrow
     * is collected.
     */
    private static final String RECALL_TAG = "enchantaporeum:recall";
    private static final String RETURNING_TAG = "enchantaporeum:recall_returning";
    private static final String HIT_ENTITY_TAG = "enchantaporeum:recall_hit_entity";
    private static final String INFINITY_TAG = "enchantaporeum:recall_infinity";
    /**
     * Compared with the arrow's f_19797_ counter; 80 ticks is four seconds at the standard 20
     * ticks per second.
     */
    private static final int AUTOMATIC_RETURN_TICKS = 80;
    /**
     * Length of the velocity vector assigned on every returning tick, in blocks per tick.
     */
    private static final double RETURN_SPEED = 1.65D;

    private static final List<AbstractArrow> RECALL_ARROWS = new ArrayList<>();

    private RecallEvents() {
    }

    @SubscribeEvent
    public static void rememberArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("recall")) {
            return;
        }
        // Arrows without a Player owner when they join are never tracked, so the impact and tick
        // handlers ignore them.
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof Player owner)) {
            return;
        }

        // getLevel returns 0 for any stack that is not bow-like, so shots from other weapons stop
        // here.
        ItemStack sourceWeapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        int level = getLevel(sourceWeapon);
        if (level <= 0) {
            return;
        }

        arrow.getPersistentData().m_128379_(RECALL_TAG, true);
        boolean infinity = hasInfinity(sourceWeapon);
        arrow.getPersistentData().m_128379_(INFINITY_TAG, infinity);
        RECALL_ARROWS.add(arrow);
    }

    /**
     * Runs last among listeners, so a block hit is canceled only after other handlers have seen
     * it. Arrows that are already returning are skipped, so their later impacts pass through
     * unchanged.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void handleImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !arrow.getPersistentData().m_128471_(RECALL_TAG) || isReturning(arrow)) {
            return;
        }

        // An entity hit keeps the normal impact and only records the hit, which blocks the 80-tick
        // automatic return. A block hit is canceled and turns the arrow back at once.
        if (event.getRayTraceResult() instanceof EntityHitResult) {
            arrow.getPersistentData().m_128379_(HIT_ENTITY_TAG, true);
        } else if (event.getRayTraceResult() instanceof BlockHitResult) {
            beginReturn(arrow);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void updateReturningArrows(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("recall")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<AbstractArrow> iterator = RECALL_ARROWS.iterator();
        while (iterator.hasNext()) {
            AbstractArrow arrow = iterator.next();
            // Removed or dead arrows are dropped during the loop, which is why an Iterator is used
            // here instead of a for-each loop.
            if (arrow.m_213877_() || !arrow.m_6084_()) {
                iterator.remove();
                continue;
            }

            // Example: an arrow that has flown 80 ticks without hitting anything starts returning
            // here, but an arrow that hit an entity never does.
            if (!isReturning(arrow) && !arrow.getPersistentData().m_128471_(HIT_ENTITY_TAG) && arrow.f_19797_ >= AUTOMATIC_RETURN_TICKS) {
                beginReturn(arrow);
            }

            if (!isReturning(arrow)) {
                continue;
            }
            // If the owner is not a Player or the level is not a ServerLevel, the arrow stays
            // listed and is tried again next tick.
            if (!(arrow.m_19749_() instanceof Player owner) || !(arrow.m_9236_() instanceof ServerLevel level)) {
                continue;
            }

            // The aim point is a quarter block below the position from m_146892_. The difference
            // vector feeds both the squared-distance test and the steering direction.
            Vec3 destination = owner.m_146892_().m_82520_(0.0D, -0.25D, 0.0D);
            Vec3 toOwner = destination.m_82546_(arrow.m_20182_());
            // Within 1.5 blocks of the owner: the arrow is collected
            if (toOwner.m_82556_() <= 2.25D) {
                // Infinity arrows are removed without being given back; one point of damage on the
                // weapon is undone instead.
                if (arrow.getPersistentData().m_128471_(INFINITY_TAG)) {
                    restoreShotDurability(owner);
                    arrow.m_146870_();
                    iterator.remove();
                } else if (arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED) {
                    arrow.m_6123_(owner);
                    if (arrow.m_213877_()) {
                        iterator.remove();
                    }
                } else {
                    arrow.m_146870_();
                    iterator.remove();
                }
                continue;
            }

            // Velocity is replaced each tick rather than added to. Example: an arrow 10 blocks
            // away moves 1.65 per tick and enters the 1.5-block radius after about six ticks, if
            // the owner stands still.
            arrow.m_20256_(toOwner.m_82541_().m_82490_(RETURN_SPEED));
            arrow.f_19812_ = true;
            level.m_8767_(ParticleTypes.f_123809_, arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), 3, 0.08D, 0.08D, 0.08D, 0.01D);
        }
    }

    /**
     * Reads false for any arrow that was never tagged.
     */
    public static boolean isReturning(AbstractArrow arrow) {
        return arrow.getPersistentData().m_128471_(RETURNING_TAG);
    }

    /**
     * The guard makes repeat calls do nothing, so the flag changes and the sound happen only once
     * per arrow.
     */
    private static void beginReturn(AbstractArrow arrow) {
        if (isReturning(arrow)) {
            return;
        }

        arrow.getPersistentData().m_128379_(RETURNING_TAG, true);
        arrow.m_36790_(true);
        arrow.m_36762_(false);
        arrow.m_9236_().m_5594_(null, arrow.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.65F, 1.25F);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Drops the unloading level's arrows so the static list does not keep them beyond that
        // level.
        RECALL_ARROWS.removeIf(arrow -> arrow.m_9236_() == event.getLevel());
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.RECALL.get(), stack);
    }

    private static boolean hasInfinity(ItemStack stack) {
        // Infinity counts only on a bow-like stack that also has recall, so durability goes back
        // only to recall weapons.
        return getLevel(stack) > 0 && EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44952_, stack) > 0;
    }

    private static void restoreShotDurability(Player owner) {
        // Scans the inventory in slot order and undoes one point of damage on the first
        // infinity-recall stack that passes m_41768_, then stops. The off-hand is checked only
        // when no slot matched, and Math.max keeps the damage from going below 0.
        for (int slot = 0; slot < owner.m_150109_().m_6643_(); slot++) {
            ItemStack stack = owner.m_150109_().m_8020_(slot);
            if (hasInfinity(stack) && stack.m_41768_()) {
                stack.m_41721_(Math.max(0, stack.m_41773_() - 1));
                return;
            }
        }

        ItemStack offhand = owner.m_21206_();
        if (hasInfinity(offhand) && offhand.m_41768_()) {
            offhand.m_41721_(Math.max(0, offhand.m_41773_() - 1));
        }
    }
}
