/*
 * Tracks how long a bow with the Overload enchantment is held past a full draw and turns that time
 * into charges that speed up and strengthen the next arrow. When use starts, the displayed-charge
 * counter in the user's persistent data is reset to 0. On each use tick, a sound and particles
 * play whenever the charge count rises above that counter. When the arrow is loosed, the charge
 * count and an expiry tick are stored on the shooter. An arrow owned by that shooter that joins
 * the level before the expiry has its velocity and base damage scaled, and both tags are then
 * removed.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OverloadEvents {
    /**
     * Keys in the entity's persistent data; the displayed charge lets the tick handler give
     * feedback once per new charge instead of on every tick.
     */
    private static final String LAST_DISPLAYED_CHARGE_TAG = "enchantaporeum:overload_displayed_charge";
    private static final String PENDING_CHARGES_TAG = "enchantaporeum:overload_pending_charges";
    private static final String PENDING_EXPIRES_TAG = "enchantaporeum:overload_pending_expires";

    /**
     * 20 ticks make one charge, and each charge adds 15% to the arrow's speed and 30% to its
     * damage.
     */
    private static final int TICKS_PER_CHARGE = 20;
    private static final double SPEED_PER_CHARGE = 0.15D;
    private static final double DAMAGE_PER_CHARGE = 0.30D;

    private OverloadEvents() {
    }

    @SubscribeEvent
    public static void resetChargeDisplay(LivingEntityUseItemEvent.Start event) {
        if (!Config.isEnabled("overload")) return;
        if (event.getEntity().m_9236_().f_46443_ || getLevel(event.getItem()) <= 0) return;
        // Resetting to 0 means a new draw replays feedback from the first charge, even if the
        // previous draw ended at a higher count.
        event.getEntity().getPersistentData().m_128405_(LAST_DISPLAYED_CHARGE_TAG, 0);
    }

    @SubscribeEvent
    public static void showChargeProgress(LivingEntityUseItemEvent.Tick event) {
        if (!Config.isEnabled("overload")) return;
        LivingEntity entity = event.getEntity();
        ItemStack bow = event.getItem();
        int enchantmentLevel = getLevel(bow);
        if (entity.m_9236_().f_46443_ || enchantmentLevel == 0) return;

        // One charge per full second held beyond a complete draw
        int elapsed = bow.m_41779_() - event.getDuration();
        int fullDrawTicks = QuickdrawEvents.getFullBowDrawTicks(bow);
        // Integer division truncates toward zero, so 70 elapsed ticks with a 20-tick full draw
        // give 50/20 = 2 charges, and 10 elapsed ticks give -10/20 = 0; the result is then bounded
        // between 0 and the enchantment level.
        int charges = Mth.m_14045_((elapsed - fullDrawTicks) / TICKS_PER_CHARGE, 0, enchantmentLevel);
        CompoundTag data = entity.getPersistentData();
        int lastDisplayedCharge = data.m_128451_(LAST_DISPLAYED_CHARGE_TAG);
        // Returns early unless the count has risen, so sound and particles fire once per charge
        // step.
        if (charges <= lastDisplayedCharge) return;

        data.m_128405_(LAST_DISPLAYED_CHARGE_TAG, charges);
        // Pitch rises by 0.08 per charge (1.06 at two charges), and the particle count is 4 plus 2
        // per charge.
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS,
                0.65F, 0.90F + charges * 0.08F);
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20188_() - 0.2D,
                    entity.m_20189_(), 4 + charges * 2, 0.35D, 0.25D, 0.35D, 0.04D);
        }
    }

    @SubscribeEvent
    public static void storeReleasedCharges(ArrowLooseEvent event) {
        if (!Config.isEnabled("overload")) return;
        int enchantmentLevel = getLevel(event.getBow());
        if (event.getEntity().m_9236_().f_46443_ || enchantmentLevel == 0) return;
        int fullDrawTicks = QuickdrawEvents.getFullBowDrawTicks(event.getBow());
        // Same formula as the tick handler, but fed by the event's charge value instead of the
        // remaining-duration difference.
        int charges = Mth.m_14045_((event.getCharge() - fullDrawTicks) / TICKS_PER_CHARGE, 0, enchantmentLevel);
        CompoundTag data = event.getEntity().getPersistentData();
        // A zero count is stored as well, which overwrites pending charges left over from an
        // earlier shot.
        data.m_128405_(PENDING_CHARGES_TAG, charges);
        // The arrow spawned by this release must join the level within two ticks to pick up the charges
        data.m_128405_(PENDING_EXPIRES_TAG, event.getEntity().f_19797_ + 2);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void applyOverload(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("overload")) return;
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        CompoundTag data = owner.getPersistentData();
        int charges = data.m_128451_(PENDING_CHARGES_TAG);
        // Skips when no charges are pending or when the owner's tick counter has passed the expiry
        // stored at release.
        if (charges == 0 || owner.f_19797_ > data.m_128451_(PENDING_EXPIRES_TAG)) return;

        // Both tags are removed before the boost is applied, so only the first qualifying arrow
        // inside the window is boosted.
        data.m_128473_(PENDING_CHARGES_TAG);
        data.m_128473_(PENDING_EXPIRES_TAG);
        // At 3 charges the speed multiplier is 1.45 and the damage multiplier is 1.90, so base
        // damage becomes base × 1.90 / 1.45, about 1.31 times the original.
        double speedMultiplier = 1.0D + SPEED_PER_CHARGE * charges;
        double damageMultiplier = 1.0D + DAMAGE_PER_CHARGE * charges;
        arrow.m_20256_(arrow.m_20184_().m_82490_(speedMultiplier));
        // Arrow damage scales with velocity, so the speed boost is divided back out of the base damage
        arrow.m_36781_(arrow.m_36789_() * damageMultiplier / speedMultiplier);
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBow(stack)) return 0;
        // Returns 0 for any stack that WeaponCompatibility does not treat as a bow; otherwise the
        // level is bounded to 0..5.
        return Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.OVERLOAD.get(), stack), 0, 5);
    }
}
