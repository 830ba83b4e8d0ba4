/*
 * Splits a newly spawned arrow into a fan when its bow-like source weapon has Splinter. The level
 * is clamped to 0..3, so one arrow becomes at most four. The original is turned to the leftmost
 * angle. The copies are rebuilt from the original's saved NBT and spread evenly across the rest of
 * the fan. Two persistent tags keep this from repeating: copies are marked so they never splinter
 * again, and the original is marked as handled so a later rejoin is skipped. Other handlers can
 * ask about the copy tag through isSplinterCopy.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SplinterEvents {
    /**
     * Set on spawned copies; createSplinter skips any arrow carrying it.
     */
    private static final String SPLINTER_COPY_TAG = "enchantaporeum:splinter_copy";
    /**
     * Set on every arrow that reaches the enchantment lookup, including ones without Splinter, so
     * each arrow is evaluated once.
     */
    private static final String SPLINTER_HANDLED_TAG = "enchantaporeum:splinter_handled";
    private static final double SPREAD_DEGREES = 5.0;
    private SplinterEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void createSplinter(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("splinter")) return;
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow original)
                || isSplinterCopy(original) || original.getPersistentData().m_128471_(SPLINTER_HANDLED_TAG)
                || !(original.m_19749_() instanceof LivingEntity owner)) return;
        // Marked before the level check, so an arrow without the enchantment is also never
        // re-examined when it joins a level again.
        original.getPersistentData().m_128379_(SPLINTER_HANDLED_TAG, true);

        int enchantmentLevel = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(original, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (enchantmentLevel == 0) return;
        int totalArrows = enchantmentLevel + 1;

        // The original arrow becomes the first of an evenly spread fan
        Vec3 originalVelocity = original.m_20184_();
        // The base 5-degree gap is scaled by the Convergence multiplier for the same weapon.
        double tightenedSpread = SPREAD_DEGREES * ConvergenceEvents.spreadMultiplier(ProjectileSourceData.weapon(original, owner, ProjectileSourceData.Family.BOW_LIKE));
        // Centres the fan on the original heading. For example, level 2 gives 3 arrows, and with a
        // multiplier of 1 firstAngle is -5, so the arrows fly at -5, 0 and +5 degrees.
        double firstAngle = -tightenedSpread * (totalArrows - 1) / 2.0;
        original.m_20256_(originalVelocity.m_82524_((float) Math.toRadians(firstAngle)));

        CompoundTag savedArrow = new CompoundTag();
        // If the save fails, no copies spawn, but the original keeps its rotated velocity.
        if (!original.m_20223_(savedArrow)) return;
        // Dropping the UUID lets each loaded copy get its own identity, and the owner is supplied
        // again below instead of coming from the tag.
        savedArrow.m_128473_("UUID");
        savedArrow.m_128473_("Owner");

        for (int index = 1; index < totalArrows; index++) {
            Entity loadedEntity = EntityType.m_20645_(
                    savedArrow.m_6426_(),
                    event.getLevel(),
                    entity -> entity);
            if (!(loadedEntity instanceof AbstractArrow copy)) continue;

            double angle = firstAngle + (tightenedSpread * index);
            // Tagged before being added to the level, so when the copy's own join event arrives,
            // createSplinter returns at isSplinterCopy.
            copy.getPersistentData().m_128379_(SPLINTER_COPY_TAG, true);
            // Copies cannot be picked up, so a shot yields at most the original arrow back.
            copy.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            copy.m_6034_(original.m_20185_(), original.m_20186_(), original.m_20189_());
            // Each copy rotates the unrotated original velocity by its own fan angle, independent
            // of the original's new heading.
            copy.m_20256_(originalVelocity.m_82524_((float) Math.toRadians(angle)));
            copy.m_5602_(owner);
            event.getLevel().m_7967_(copy);
        }
    }

    public static boolean isSplinterCopy(AbstractArrow arrow) {
        return arrow.getPersistentData().m_128471_(SPLINTER_COPY_TAG);
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SPLINTER.get(), stack);
    }
}
