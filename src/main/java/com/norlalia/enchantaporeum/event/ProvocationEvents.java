/*
 * Provocation for bow-like weapons works in three steps. The enchantment level is stored on an
 * arrow when it spawns. On its first entity hit, nearby mobs are turned against the struck
 * creature. A per-tick loop then keeps each of those mobs chasing and hitting that creature until
 * its rage expires. The shared ENRAGED list links the impact handler, which fills it, to the
 * server-tick handler, which drives and prunes it, and to the level-unload handler, which clears
 * it.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProvocationEvents {
    /**
     * Written on the arrow when it joins the level and read back on impact, so the effect uses the
     * weapon's level at firing time rather than whatever the owner holds later.
     */
    private static final String LEVEL_TAG = "enchantaporeum:provocation_level";
    /**
     * Set on the first qualifying hit; any later impact of the same arrow sees it and returns
     * early.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:provocation_triggered";
    /**
     * RADIUS and DURATION are indexed by the enchantment level, from 1 to 3; index 0 is never
     * reached because level 0 returns early. For example, level 2 gives a 12-block box inflation
     * and 180 ticks of rage.
     */
    private static final double[] RADIUS = {0.0D, 8.0D, 12.0D, 16.0D};
    private static final int[] DURATION = {0, 120, 180, 240};
    /**
     * Shared between impact, tick and unload handlers; it holds at most one entry per mob because
     * the impact handler removes a mob's old entry before adding a new one.
     */
    private static final List<EnragedMob> ENRAGED = new ArrayList<>();

    private ProvocationEvents() {}

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("provocation")) { return; }
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) { return; }
        if (!(arrow.m_19749_() instanceof LivingEntity owner)) { return; }
        // The level is bounded to 0..3 so it can index RADIUS and DURATION later; nothing is
        // stored for level 0, so plain arrows carry no tag.
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (level > 0) { arrow.getPersistentData().m_128405_(LEVEL_TAG, level); }
    }

    @SubscribeEvent
    public static void enrageArea(ProjectileImpactEvent event) {
        if (!Config.isEnabled("provocation")) { return; }
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) { return; }
        if (!(arrow.m_9236_() instanceof ServerLevel level)) { return; }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) { return; }
        if (!(hit.m_82443_() instanceof LivingEntity target)) { return; }
        // The level is bounded again here because the stored tag is read back through
        // EnchantmentEnablement.rank and must still index the arrays.
        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG, "provocation"), 0, 3);
        if (enchantmentLevel == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) { return; }
        // The effect needs a living owner and must pass a shared 100-tick cooldown keyed by arrow,
        // owner and level; the tag is only set after both checks pass.
        if (!(arrow.m_19749_() instanceof LivingEntity owner) || !ProjectileEffectCooldowns.tryActivate(arrow, owner, level, "provocation", 100, "Provocation " + enchantmentLevel)) { return; }
        // Mark the projectile so the effect only occurs on the first detected contact.
        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);

        // Collects mobs inside the target's bounding box inflated by the level's radius, excluding
        // the struck creature itself.
        List<Mob> mobs = level.m_6443_(Mob.class, target.m_20191_().m_82400_(RADIUS[enchantmentLevel]), mob -> mob.m_6084_() && mob != target);
        // At most 32 mobs are affected per hit, taken in the order the level query returned them.
        if (mobs.size() > 32) { mobs = mobs.subList(0, 32); }
        for (Mob mob : mobs) {
            // A mob already enraged by an earlier hit loses that entry, so the newest target, end
            // time and level replace the old ones.
            ENRAGED.removeIf(active -> active.mob == mob);
            mob.m_6710_(target);
            // Chase speed grows with level: 1.15 + 0.08 × level, so level 3 gives 1.39.
            mob.m_21573_().m_5624_(target, 1.15D + (enchantmentLevel * 0.08D));
            // End time is the current game time plus DURATION, e.g. level 1 ends 120 ticks after
            // the hit.
            ENRAGED.add(new EnragedMob(level, mob, target, level.m_46467_() + DURATION[enchantmentLevel], enchantmentLevel));
            level.m_8767_(ParticleTypes.f_123792_, mob.m_20185_(), mob.m_20188_() + 0.2D, mob.m_20189_(), 3, 0.18D, 0.18D, 0.18D, 0.0D);
        }
        level.m_8767_(ParticleTypes.f_123792_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 18, 0.55D, 0.55D, 0.55D, 0.02D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 0.75F, 1.25F);
    }

    @SubscribeEvent
    public static void driveMobRage(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("provocation")) { return; }
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) { return; }

        Iterator<EnragedMob> iterator = ENRAGED.iterator();
        while (iterator.hasNext()) {
            EnragedMob rage = iterator.next();
            // An entry ends when the mob or target fails m_6084_() or the rage time is reached.
            if (!rage.mob.m_6084_() || !rage.target.m_6084_() || rage.level.m_46467_() >= rage.endTime) {
                // The target is cleared only if the mob is still aimed at the rage target, so a
                // target it picked up by other means is left in place.
                if (rage.mob.m_6084_() && rage.mob.m_5448_() == rage.target) {
                    rage.mob.m_6710_(null);
                }
                iterator.remove();
                continue;
            }
            // Target and path are re-applied every tick so the mob's own AI cannot drift away
            // during the rage.
            rage.mob.m_6710_(rage.target);
            rage.mob.m_21573_().m_5624_(rage.target, 1.15D + (rage.levelValue * 0.08D));
            // Reach is half of each width plus 0.75; two entities 0.6 wide give 0.3 + 0.3 + 0.75 =
            // 1.35, compared against squared distance as 1.8225.
            double reach = (rage.mob.m_20205_() * 0.5D) + (rage.target.m_20205_() * 0.5D) + 0.75D;
            // nextAttack starts at 0, so the first strike happens as soon as the mob is in reach.
            if (rage.mob.m_20280_(rage.target) <= reach * reach && rage.level.m_46467_() >= rage.nextAttack) {
                rage.mob.m_6674_(InteractionHand.MAIN_HAND);
                // Damage is 1 + level, so level 3 deals 4.0 per hit, sourced from the mob.
                rage.target.m_6469_(rage.level.m_269111_().m_269333_(rage.mob), 1.0F + rage.levelValue);
                // Strikes are spaced at least 24 ticks apart.
                rage.nextAttack = rage.level.m_46467_() + 24L;
                rage.level.m_8767_(ParticleTypes.f_123766_, rage.target.m_20185_(), rage.target.m_20186_() + 1.0D, rage.target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                rage.level.m_5594_(null, rage.target.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 0.45F, 0.85F + rage.mob.m_217043_().m_188501_() * 0.25F);
            }
        }
    }

    /**
     * Returns 0 for any stack that is not bow-like, so other weapons never tag arrows.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.PROVOCATION.get(), stack);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Drops every entry tied to the unloading level so the static list keeps no mobs from it.
        ENRAGED.removeIf(rage -> rage.level == event.getLevel());
    }

    /**
     * One mob's rage against one target; only nextAttack changes after construction.
     */
    private static final class EnragedMob {
        private final ServerLevel level;
        private final Mob mob;
        private final LivingEntity target;
        private final long endTime;
        private final int levelValue;
        private long nextAttack;

        private EnragedMob(ServerLevel level, Mob mob, LivingEntity target, long endTime, int levelValue) {
            this.level = level;
            this.mob = mob;
            this.target = target;
            this.endTime = endTime;
            this.levelValue = levelValue;
        }
    }
}
