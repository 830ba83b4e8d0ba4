/*
 * Runs at the end of every FishingHook tick and can hold the hook at a fixed height with a small
 * sine bob. It tests three cases in a fixed order, and the first match wins. The first case is the
 * tagged fluid the code calls lava, in dimension Level.f_46429_. The second is an open void column
 * in dimension Level.f_46430_. The third is the block Blocks.f_152499_. Each case is enabled
 * either by a rod enchantment or by a boat carrying TRAWLER together with a matching wake
 * enchantment. A PINNED flag in the hook's persistent data carries state from one tick to the
 * next. It keeps the void pin active and lets the hook's m_20242_ state be undone once no case
 * applies.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.FishingEnchantmentEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHook.class)
public abstract class FishingHookExoticBuoyancyMixin {
    /**
     * Persistent-data key that marks a hook this mixin has pinned. It is set by every branch, read
     * by the void branch, and removed at the end when nothing matches.
     */
    private static final String PINNED = "enchantaporeum:exotic_bobber_pinned";

    @Inject(method = "tick", at = @At("TAIL"))
    private void enchantaporeum$pinExoticBobber(CallbackInfo ci) {
        FishingHook hook = (FishingHook) (Object) this;
        Player owner = hook.m_37168_();
        // With no owner, or when m_37170_() returns non-null, the method returns before any branch
        // runs, so an existing PINNED flag stays as it is.
        if (owner == null || hook.m_37170_() != null) return;

        Level level = hook.m_9236_();
        ItemStack rod = FishingEnchantmentEvents.fishingRod(owner);
        // Hellbait only counts in Level.f_46429_ and is 0 elsewhere, so in other dimensions the
        // lava search is skipped unless premiumBoat is true, and premiumBoat also requires that
        // dimension.
        int hellbait = level.m_46472_() == Level.f_46429_ ? FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.HELLBAIT.get()) : 0;
        boolean premiumBoat = level.m_46472_() == Level.f_46429_
                && FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.NETHERWAKE.get()) > 0;
        BlockPos lava = hellbait <= 0 && !premiumBoat ? null : nearbyLava(level, hook);
        if (lava != null) {
            BlockPos surface = lava;
            // Walks upward at most 12 blocks while the block above is still the tagged fluid, to
            // reach the top of the column. The cap bounds the loop inside tall columns.
            for (int i = 0; i < 12 && level.m_6425_(surface.m_7494_()).m_205070_(FluidTags.f_13132_); i++) {
                surface = surface.m_7494_();
            }
            double fluidHeight = level.m_6425_(surface).m_76155_(level, surface);
            // Example: surface block y=60 with fluid height 0.9 gives 60 + 0.9 + 0.16 = 61.06,
            // plus a bob within ±0.045. Math.max keeps a minimum of 0.1 when the reported height
            // is smaller.
            double y = surface.m_123342_() + Math.max(0.1, fluidHeight) + 0.16 + bob(hook, 0.045);
            hook.getPersistentData().m_128379_(PINNED, true);
            hook.m_20242_(true);
            hook.m_20095_();
            var motion = hook.m_20184_();
            // Horizontal motion is damped to 62% and vertical motion is zeroed. The position is
            // then set directly, so the hook holds its height every tick.
            hook.m_20334_(motion.f_82479_ * 0.62, 0.0, motion.f_82481_ * 0.62);
            hook.m_6034_(hook.m_20185_(), y, hook.m_20189_());
            // Returning here stops the later branches and the flag-clearing step from running on
            // this tick.
            return;
        }

        int voidbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.VOIDBAIT.get());
        boolean voidBoat = FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.STARWAKE.get()) > 0;
        // The void branch needs dimension Level.f_46430_ and either an open column under the hook
        // or an existing PINNED flag. The flag keeps the pin after the hook drifts over solid
        // ground.
        if ((voidbait > 0 || voidBoat) && level.m_46472_() == Level.f_46430_
                && (openVoid(level, hook.m_20183_()) || hook.getPersistentData().m_128471_(PINNED))) {
            // Example: m_141937_() of -64 and an owner at y=10 give max(-46, -8) = -8, so the
            // anchor follows the owner but never goes lower than 18 above m_141937_().
            double anchor = Math.max(level.m_141937_() + 18.0, owner.m_20186_() - 18.0);
            // Before the first pin, the hook must have dropped to within 1.4 of the anchor. After
            // that, the flag alone keeps it held.
            if (hook.m_20186_() <= anchor + 1.4 || hook.getPersistentData().m_128471_(PINNED)) {
                hook.getPersistentData().m_128379_(PINNED, true);
                hook.m_20242_(true);
                var motion = hook.m_20184_();
                hook.m_20334_(motion.f_82479_ * 0.55, 0.0, motion.f_82481_ * 0.55);
                hook.m_6034_(hook.m_20185_(), anchor + bob(hook, 0.055), hook.m_20189_());
                return;
            }
        }

        int frostbait = FishingEnchantmentEvents.rodLevel(rod, ModEnchantments.FROSTBAIT.get());
        boolean snowBoat = FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.TRAWLER.get()) > 0
                && FishingEnchantmentEvents.boatLevel(owner, ModEnchantments.ICEWAKE.get()) > 0;
        BlockPos powder = frostbait <= 0 && !snowBoat ? null : nearbyPowder(level, hook);
        if (powder != null) {
            hook.getPersistentData().m_128379_(PINNED, true);
            hook.m_20242_(true);
            var motion = hook.m_20184_();
            hook.m_20334_(motion.f_82479_ * 0.6, 0.0, motion.f_82481_ * 0.6);
            // The hook is held 1.08 above the found block's y, with a bob within ±0.04 and
            // horizontal motion damped to 60%.
            hook.m_6034_(hook.m_20185_(), powder.m_123342_() + 1.08 + bob(hook, 0.04), hook.m_20189_());
            return;
        }
        // Reached only when no branch matched. Only a hook carrying the flag is released, so hooks
        // this mixin never pinned keep their m_20242_ state.
        if (hook.getPersistentData().m_128471_(PINNED)) {
            hook.getPersistentData().m_128473_(PINNED);
            hook.m_20242_(false);
        }
    }

    /**
     * Returns the hook's own block if it holds the tagged fluid. Otherwise it scans 1 to 4 blocks
     * down, and for each fluid block found it climbs to that column's top. It returns the
     * candidate, not the surface, once the hook is no more than 2.5 above that surface, and null
     * if none qualify. The caller then climbs again from the candidate.
     */
    private static BlockPos nearbyLava(Level level, FishingHook hook) {
        BlockPos current = hook.m_20183_();
        if (level.m_6425_(current).m_205070_(FluidTags.f_13132_)) return current;
        for (int down = 1; down <= 4; down++) {
            BlockPos candidate = current.m_6625_(down);
            if (level.m_6425_(candidate).m_205070_(FluidTags.f_13132_)) {
                BlockPos surface = candidate;
                for (int i = 0; i < 12 && level.m_6425_(surface.m_7494_()).m_205070_(FluidTags.f_13132_); i++) {
                    surface = surface.m_7494_();
                }
                double surfaceY = surface.m_123342_() + Math.max(0.1, level.m_6425_(surface).m_76155_(level, surface));
                if (hook.m_20186_() <= surfaceY + 2.5) return candidate;
            }
        }
        return null;
    }

    /**
     * Returns the hook's own block if it is Blocks.f_152499_. Otherwise it returns the first such
     * block 1 to 4 below, as long as the hook is no more than 3.0 above it, or null if there is
     * none.
     */
    private static BlockPos nearbyPowder(Level level, FishingHook hook) {
        BlockPos current = hook.m_20183_();
        if (level.m_8055_(current).m_60713_(Blocks.f_152499_)) return current;
        for (int down = 1; down <= 4; down++) {
            BlockPos candidate = current.m_6625_(down);
            if (level.m_8055_(candidate).m_60713_(Blocks.f_152499_) && hook.m_20186_() <= candidate.m_123342_() + 3.0) return candidate;
        }
        return null;
    }

    /**
     * Returns a value within ±amplitude that completes one cycle every 2π/0.18 ≈ 34.9 steps of
     * f_19797_. Adding m_19879_() × 0.37 offsets the phase, so hooks with different m_19879_()
     * values move out of step.
     */
    private static double bob(FishingHook hook, double amplitude) {
        return java.lang.Math.sin((hook.f_19797_ + hook.m_19879_() * 0.37) * 0.18) * amplitude;
    }

    /**
     * True when the highest MOTION_BLOCKING_NO_LEAVES block in the column is no more than 2 above
     * m_141937_(), meaning nothing of that kind stands higher in that column.
     */
    private static boolean openVoid(Level level, BlockPos pos) {
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        return top <= level.m_141937_() + 2;
    }
}
