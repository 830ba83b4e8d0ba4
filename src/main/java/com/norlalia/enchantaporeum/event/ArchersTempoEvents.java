/*
 * Tags each arrow with the Archer's Tempo level of the weapon that fired it. On impact it builds
 * or clears a stack count kept in the shooter's persistent data: a block hit clears it, and a
 * living-entity hit adds one stack, up to five, with particles, a chime and an action-bar readout
 * for players. Later shots read that shared count to fire faster. On crossbows it trims the use
 * duration through a fractional progress value that is reset when use starts. On bows it scales
 * the loose charge. Each handler returns at once when the "archers_tempo" config flag is off.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArchersTempoEvents {
    /**
     * Written on the arrow when it joins the level and read back on impact, so the level used is
     * the one on the weapon at firing time.
     */
    private static final String LEVEL_TAG = "enchantaporeum:archers_tempo_level";
    /**
     * Lives on the owner rather than the arrow, so the impact handler and both acceleration
     * handlers share one count.
     */
    private static final String STACKS_TAG = "enchantaporeum:archers_tempo_stacks";
    /**
     * Holds the sub-tick remainder left over between use ticks, always kept in the range 0
     * (inclusive) to 1 (exclusive).
     */
    private static final String CROSSBOW_PROGRESS_TAG = "enchantaporeum:archers_tempo_crossbow_progress";
    private static final int MAX_STACKS = 5;
    /**
     * Set once an arrow's impact has been counted; any later impact event for the same arrow
     * returns early and cannot add stacks twice.
     */
    private static final String RESOLVED_TAG = "enchantaporeum:tempo_resolved";

    private ArchersTempoEvents() {
    }

    @SubscribeEvent
    public static void rememberArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("archers_tempo")) {
            return;
        }

        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // getLevel returns 0 for weapons that are not bow-like, and the tag is written only when
        // the level is positive.
        int level = getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE));
        if (level > 0) {
            arrow.getPersistentData().putInt(LEVEL_TAG, level);
        }
    }

    /**
     * LOWEST priority lets other handlers act on the impact first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void updateTempo(ProjectileImpactEvent event) {
        if (!Config.isEnabled("archers_tempo")) {
            return;
        }

        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || arrow.m_9236_().m_5776_()
                || !ProjectileSourceData.isDirectAmmo(arrow)
                || arrow.getPersistentData().getBoolean(RESOLVED_TAG)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // Clamped to 0..3 so that an out-of-range stored value cannot push speedPerStack past its
        // level-3 rate.
        int level = Mth.clamp(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG, "archers_tempo"), 0, 3);
        if (level == 0) {
            return;
        }

        // Marked before the outcome branches, so block hits, living hits and other hits are each
        // resolved only once.
        arrow.getPersistentData().putBoolean(RESOLVED_TAG, true);
        CompoundTag memory = owner.getPersistentData();

        if (event.getRayTraceResult() instanceof BlockHitResult) {
            // Removing the tag resets the streak, because a missing int reads back as 0.
            memory.remove(STACKS_TAG);
            if (owner instanceof ServerPlayer player) {
                player.m_5661_(Component.literal("TEMPO LOST").withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // Entity hits on non-living targets leave the stacks unchanged, but the arrow stays
        // resolved.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof LivingEntity target)
                || !(owner.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A missing tag reads as 0, so the first hit gives 1; from 4 the count goes to 5, and at 5
        // it stays 5.
        int stacks = Math.min(MAX_STACKS, memory.getInt(STACKS_TAG) + 1);
        memory.putInt(STACKS_TAG, stacks);

        // The particle count is 2 + stacks, so 3 to 7; the chime pitch is 0.75 + 0.12 × stacks,
        // which gives 0.87 at one stack and 1.35 at five.
        serverLevel.m_8767_(ParticleTypes.NOTE, target.m_20185_(), target.m_20188_() + 0.2D, target.m_20189_(),
                2 + stacks, 0.2D, 0.18D, 0.2D, 0.04D);
        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS,
                0.45F, 0.75F + stacks * 0.12F);

        if (owner instanceof ServerPlayer player) {
            player.m_5661_(Component.literal("ARCHER'S TEMPO  " + tempoBar(stacks))
                    .withStyle(stacks == MAX_STACKS ? ChatFormatting.GOLD : ChatFormatting.GREEN), true);
        }
    }

    /**
     * HIGHEST priority clears the leftover fraction from any earlier draw before ticking begins;
     * items without the enchantment leave it untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void resetCrossbowProgress(LivingEntityUseItemEvent.Start event) {
        if (!Config.isEnabled("archers_tempo")) {
            return;
        }

        if (!WeaponCompatibility.isCrossbow(event.getItem()) || getLevel(event.getItem()) <= 0) {
            return;
        }

        event.getEntity().getPersistentData().putDouble(CROSSBOW_PROGRESS_TAG, 0.0D);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void accelerateCrossbow(LivingEntityUseItemEvent.Tick event) {
        if (!Config.isEnabled("archers_tempo")) {
            return;
        }

        if (!WeaponCompatibility.isCrossbow(event.getItem())) {
            return;
        }

        int level = getLevel(event.getItem());
        // Clamped so that an edited tag cannot exceed five stacks.
        int stacks = Mth.clamp(event.getEntity().getPersistentData().getInt(STACKS_TAG), 0, MAX_STACKS);
        if (level == 0 || stacks == 0) {
            return;
        }

        CompoundTag data = event.getEntity().getPersistentData();
        // Example at level 3 (0.08 per stack) with 5 stacks: each tick adds 0.4, so progress runs
        // 0.4, 0.8, then 1.2, which removes one extra tick and keeps 0.2.
        double progress = data.getDouble(CROSSBOW_PROGRESS_TAG) + stacks * speedPerStack(level);
        int extraTicks = Mth.floor(progress);
        // Only the fractional part is carried forward; whole ticks are spent on the duration
        // below.
        data.putDouble(CROSSBOW_PROGRESS_TAG, progress - extraTicks);

        if (extraTicks > 0) {
            event.setDuration(event.getDuration() - extraTicks);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void accelerateBow(ArrowLooseEvent event) {
        if (!Config.isEnabled("archers_tempo")) {
            return;
        }

        if (!WeaponCompatibility.isBow(event.getBow())) {
            return;
        }

        int level = getLevel(event.getBow());
        int stacks = Mth.clamp(event.getEntity().getPersistentData().getInt(STACKS_TAG), 0, MAX_STACKS);
        if (level <= 0 || stacks <= 0) {
            return;
        }

        // Example at level 2 (0.065 per stack) with 3 stacks: the factor is 1.195, so a charge of
        // 20 becomes round(23.9) = 24.
        event.setCharge((int) Math.round(event.getCharge() * (1.0D + stacks * speedPerStack(level))));
    }

    private static double speedPerStack(int level) {
        // Ranges from 0.05 at level 1 to 0.08 at level 3.
        return 0.035D + level * 0.015D;
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        // Also clamped to 0..3, matching the clamp used for the arrow tag.
        return Mth.clamp(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.ARCHERS_TEMPO.get(), stack), 0, 3);
    }

    private static String tempoBar(int stacks) {
        // Example: 3 stacks gives "|||..".
        return "|".repeat(stacks) + ".".repeat(MAX_STACKS - stacks);
    }
}
