/*
 * Bends hostile projectiles toward a shield holder and pulls nearby iron-wearing enemies toward
 * them. Every player tick on the Forge bus runs through a chain of guards: the feature must be
 * enabled in Config, the phase must be END, the level flag and player state must pass, the held
 * stack must be a shield, and the enchantment level must be positive. Once past them, the
 * projectile steering runs every tick, while the iron pull runs only on ticks divisible by 4. Both
 * effects query the same box and scale with the shield's enchantment level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.IronArmorEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagneticPersonalityEvents {
    /**
     * Caps per-tick work: after sorting ascending by player.m_20280_, only the first 8 projectiles
     * and the first 6 iron targets are handled.
     */
    private static final int MAX_PROJECTILES = 8;
    private static final int MAX_IRON_TARGETS = 6;

    private MagneticPersonalityEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("magnetic_personality")) {
            return;
        }

        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !event.player.m_21254_()) {
            return;
        }

        Player player = event.player;
        ItemStack shield = player.m_21211_();
        if (!WeaponCompatibility.isShield(shield)) {
            return;
        }

        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.MAGNETIC_PERSONALITY.get(), shield);
        if (level <= 0) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        // Level 1 gives 5, and level 3 gives 9; the same radius sizes the query box and the
        // distance cutoff for pulls.
        double radius = 3.0D + level * 2.0D;
        Vec3 facing = horizontalLook(player);
        // The aim point sits 0.65 along the flattened facing from m_146892_, then 0.25 lower.
        Vec3 deflectPoint = player.m_146892_().m_82549_(facing.m_82490_(0.65D)).m_82520_(0.0D, -0.25D, 0.0D);
        AABB box = player.m_20191_().m_82400_(radius);

        // Projectiles in front of the shield that are not fired by the player or an ally
        List<Projectile> projectiles = serverLevel.m_6443_(Projectile.class, box, projectile ->
                projectile.m_6084_()
                        && projectile.m_19749_() != player
                        && !(projectile.m_19749_() != null && player.m_7307_(projectile.m_19749_()))
                        && facing.m_82526_(projectile.m_20182_().m_82546_(player.m_20182_()).m_82541_()) > -0.15D
        ).stream()
                .sorted(Comparator.comparingDouble(player::m_20280_))
                .limit(MAX_PROJECTILES)
                .toList();

        for (Projectile projectile : projectiles) {
            Vec3 toShield = deflectPoint.m_82546_(projectile.m_20182_());
            // Projectiles whose offset to the aim point measures under 0.04 keep their current
            // motion.
            if (toShield.m_82556_() < 0.04D) {
                continue;
            }

            // Bend the projectile towards the shield while keeping its speed
            double speed = Math.max(0.45D, projectile.m_20184_().m_82553_());
            Vec3 wantedDirection = toShield.m_82541_().m_82490_(speed);
            // The blend weight toward the wanted direction grows with level: level 1 gives 0.105,
            // and level 4 gives 0.21.
            double curve = 0.07D + level * 0.035D;
            Vec3 newMotion = projectile.m_20184_().m_165921_(wantedDirection, curve);
            // Rescaling restores the chosen speed after blending; near-zero results are left
            // unscaled.
            if (newMotion.m_82556_() > 0.001D) {
                newMotion = newMotion.m_82541_().m_82490_(speed);
            }

            projectile.m_20256_(newMotion);
            projectile.f_19812_ = true;

            if (player.f_19797_ % 4 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_175830_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 1, 0.02D, 0.02D, 0.02D, 0.01D);
            }
        }

        // Iron pulls, their particles and the sound all run only on every fourth tick.
        if (player.f_19797_ % 4 != 0) {
            return;
        }

        List<LivingEntity> ironTargets = serverLevel.m_6443_(LivingEntity.class, box, entity ->
                entity != player
                        && entity.m_6084_()
                        && isEnemy(player, entity)
                        && wearsIron(entity)
        ).stream()
                .sorted(Comparator.comparingDouble(player::m_20280_))
                .limit(MAX_IRON_TARGETS)
                .toList();

        for (LivingEntity target : ironTargets) {
            Vec3 fromTarget = player.m_20182_().m_82546_(target.m_20182_());
            double distance = fromTarget.m_82553_();
            // Targets within 1.85 are left alone so they are not dragged into the player. The box
            // can hold entities farther away than the radius, and those are skipped too.
            if (distance <= 1.85D || distance > radius) {
                continue;
            }

            // Pull the target towards the player, capping its horizontal speed
            Vec3 pull = fromTarget.m_82541_().m_82490_(0.055D + level * 0.025D);
            // Existing motion is damped to 82% before the pull is added. The vertical part takes
            // 35% of the pull's but is never below 0.01.
            Vec3 motion = target.m_20184_().m_82490_(0.82D).m_82520_(pull.f_82479_, Math.max(0.01D, pull.f_82480_ * 0.35D), pull.f_82481_);
            double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
            // Example: a horizontal motion of (0.6, 0.8) measures 1.0 and scales to (0.252,
            // 0.336), keeping its direction and the vertical value.
            if (horizontal > 0.42D) {
                motion = new Vec3(motion.f_82479_ * 0.42D / horizontal, motion.f_82480_, motion.f_82481_ * 0.42D / horizontal);
            }

            target.m_20256_(motion);
            target.f_19864_ = true;
            serverLevel.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 2, target.m_20205_() * 0.35D, target.m_20206_() * 0.3D, target.m_20205_() * 0.35D, 0.02D);
        }

        // The sound needs a tick divisible by 20; every such tick also passes the divisible-by-4
        // gate above.
        if (!ironTargets.isEmpty() && player.f_19797_ % 20 == 0) {
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12009_, SoundSource.PLAYERS, 0.35F, 1.55F);
        }
    }

    /**
     * Returns true on the first stack that isIronArmor accepts or whose registry key text contains
     * "iron"; a stack with a null key is only checked by isIronArmor.
     */
    private static boolean wearsIron(LivingEntity entity) {
        for (ItemStack stack : entity.m_6168_()) {
            if (IronArmorEnchantment.isIronArmor(stack)) {
                return true;
            }

            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key != null && key.m_135815_().contains("iron")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEnemy(Player player, LivingEntity target) {
        // This check runs first, so an ally is never a target even if it implements Enemy.
        if (player.m_7307_(target)) {
            return false;
        }
        if (target instanceof Enemy) {
            return true;
        }
        // Other players count unless either of their two flags is set.
        if (target instanceof Player otherPlayer) {
            return !otherPlayer.m_7500_() && !otherPlayer.m_5833_();
        }
        // Any other mob counts only when one of these two references links it to the player.
        return target.m_21188_() == player || player.m_21214_() == target;
    }

    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // The vertical part is dropped; when the remainder is nearly zero, the method falls back
        // to (0, 0, 1), so the filter always gets a unit direction.
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }
}
