/*
 * Adds riding controls for pigs and striders, driven by a player who holds the item that matches
 * the mount. A high-priority right-click handler brakes the mount, and a per-tick handler steers
 * toward the rider's view and ramps speed. The ramp count is kept in the mount's persistent data
 * under THROTTLE_TICKS and cleared whenever control lapses or the mount stops. For striders, the
 * tick handler also runs the caldera routine, which applies an effect, adjusts vertical motion and
 * fires tagged fireballs at nearby hostiles on a cooldown. A separate impact handler removes those
 * tagged fireballs when they hit a block.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RidingControlEvents {
    private static final String THROTTLE_TICKS = "enchantaporeum:full_throttle_ticks";
    private static final String CALDERA_SHOT_READY = "enchantaporeum:caldera_shot_ready";
    private static final String CALDERA_PROJECTILE = "enchantaporeum:caldera_projectile";

    private RidingControlEvents() {
    }

    /**
     * The click is cancelled with SUCCESS before the level-side check, so both sides treat it as
     * consumed, but only the side that passes that check changes motion. The flying-pig case
     * returns before cancelling, so its right click passes through untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void brake(PlayerInteractEvent.RightClickItem event) {
        Player rider = event.getEntity();
        if (!(rider.m_20202_() instanceof LivingEntity mount) || !supports(mount)) {
            return;
        }

        ItemStack control = event.getItemStack();
        if (!matches(mount, control)) {
            return;
        }

        // A flying pig uses the right click for its own ability instead of braking.
        if (mount instanceof Pig && control.getEnchantmentLevel(ModEnchantments.WHEN_BOARS_SOAR.get()) > 0
                && SaddleEnchantmentEvents.saddleStack(mount).getEnchantmentLevel(ModEnchantments.WHEN_PIGS_FLY.get()) > 0) {
            return;
        }
        int level = control.getEnchantmentLevel(ModEnchantments.BRAKEBIT.get());
        if (level <= 0) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Level 1 keeps 38% of horizontal speed, level 2 keeps 16%, and level 3 or higher stops
        // it. Vertical motion keeps only its downward part, scaled by 0.45, so a rising mount
        // stops rising. Clearing THROTTLE_TICKS makes Full Throttle ramp up from zero again.
        double factor = level == 1 ? 0.38D : level == 2 ? 0.16D : 0.0D;
        Vec3 motion = mount.m_20184_();
        mount.m_20334_(motion.f_82479_ * factor, Math.min(0.0D, motion.f_82480_) * 0.45D, motion.f_82481_ * factor);
        mount.getPersistentData().m_128473_(THROTTLE_TICKS);
        mount.f_19812_ = true;
        control.m_41622_(1, rider, player -> player.m_21190_(event.getHand()));

        if (mount.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123796_, mount.m_20185_(), mount.m_20186_() + 0.12D, mount.m_20189_(),
                    6 + level * 2, 0.42D, 0.08D, 0.42D, 0.025D);
            server.m_5594_(null, mount.m_20183_(), SoundEvents.f_12311_, SoundSource.NEUTRAL,
                    0.45F, 1.20F + level * 0.08F);
        }
    }

    /**
     * Clears THROTTLE_TICKS when there is no player controller or no matching item in either hand.
     * Striders run caldera before the later early return, so its effects apply even when steering
     * and throttle are skipped.
     */
    @SubscribeEvent
    public static void control(LivingEvent.LivingTickEvent event) {
        LivingEntity mount = event.getEntity();
        if (mount.m_9236_().m_5776_() || !supports(mount)) {
            return;
        }

        Player rider = mount.m_6688_() instanceof Player player ? player : null;
        ItemStack control = rider == null ? ItemStack.f_41583_ : controlFor(mount, rider);
        if (rider == null || control.m_41619_()) {
            mount.getPersistentData().m_128473_(THROTTLE_TICKS);
            return;
        }
        if (mount instanceof Strider strider) {
            caldera(strider, rider, control);
        }
        if (mount.m_20068_()) {
            return;
        }

        Vec3 motion = mount.m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Below 0.025 horizontal speed the mount counts as stopped and the ramp resets. A
        // near-vertical view returns without changing motion but keeps the counter.
        if (horizontal < 0.025D) {
            mount.getPersistentData().m_128473_(THROTTLE_TICKS);
            return;
        }
        Vec3 look = rider.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) {
            return;
        }
        Vec3 forward = look.m_82541_();
        int hairpin = control.getEnchantmentLevel(ModEnchantments.HAIRPIN.get());
        if (hairpin > 0) {
            // Blend the current heading toward the rider's view while keeping the speed.
            double response = 0.10D + hairpin * 0.10D;
            Vec3 currentDirection = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_).m_82541_();
            Vec3 steered = currentDirection.m_82490_(1.0D - response).m_82549_(forward.m_82490_(response)).m_82541_();
            motion = new Vec3(steered.f_82479_ * horizontal, motion.f_82480_, steered.f_82481_ * horizontal);
        }

        int throttle = control.getEnchantmentLevel(ModEnchantments.FULL_THROTTLE.get());
        if (throttle > 0) {
            // Speed builds up over consecutive riding ticks, up to a per-level cap.
            CompoundTag data = mount.getPersistentData();
            // Ticks stop counting at 120. rampTime is 80, 60 and 40 for levels 1 to 3, and the cap
            // is 0.60, 0.72 and 0.84. Example at level 1, at 0.3 speed with full ramp: 0.3 × 1.016
            // + 0.004 = 0.3088. A mount already above the cap is cut down to it. Because the new
            // motion points along the rider's view, it overrides the hairpin blend whenever Full
            // Throttle is present.
            int ticks = Math.min(120, data.m_128451_(THROTTLE_TICKS) + 1);
            data.m_128405_(THROTTLE_TICKS, ticks);
            double rampTime = 100.0D - throttle * 20.0D;
            double ramp = Mth.m_14008_(ticks / rampTime, 0.0D, 1.0D);
            double cap = 0.48D + throttle * 0.12D;
            double next = Math.min(cap, horizontal * (1.010D + throttle * 0.006D) + 0.004D * ramp);
            motion = new Vec3(forward.f_82479_ * next, motion.f_82480_, forward.f_82481_ * next);
            // Trail particles start after 20 ramp ticks, every fourth tick, 0.7 behind the mount.
            if (mount.m_9236_() instanceof ServerLevel server && ticks > 20 && mount.f_19797_ % 4 == 0) {
                server.m_8767_(ParticleTypes.f_123796_, mount.m_20185_() - forward.f_82479_ * 0.7D, mount.m_20186_() + 0.18D,
                        mount.m_20189_() - forward.f_82481_ * 0.7D, 2 + throttle, 0.22D, 0.06D, 0.22D, 0.015D);
            }
            // The bar is not sent for a pig whose saddle has WHEN_PIGS_FLY. Otherwise it shows
            // ceil(ramp × 12) of 12 segments; for example, a ramp of 0.5 fills 6.
            boolean pigLeapDisplay = mount instanceof Pig && SaddleEnchantmentEvents.saddleStack(mount)
                    .getEnchantmentLevel(ModEnchantments.WHEN_PIGS_FLY.get()) > 0;
            if (!pigLeapDisplay && rider instanceof ServerPlayer serverPlayer && mount.f_19797_ % 4 == 0) {
                int filled = Mth.m_14045_((int) Math.ceil(ramp * 12.0D), 0, 12);
                ModNetwork.sendCooldown(serverPlayer, "Full Throttle " + roman(throttle), filled, false);
            }
        } else {
            mount.getPersistentData().m_128473_(THROTTLE_TICKS);
        }
        mount.m_20256_(motion);
        mount.f_19812_ = true;
    }

    /**
     * Requires CALDERA_CLIMBER on the control item. The 50-tick effect is reapplied every 20
     * ticks, so it never runs out while the rider holds control. Vertical steering needs a view
     * pitch beyond 0.1 either way; for example, look.y of 0.5 aims for 0.19, bounded to between
     * -0.28 and 0.34.
     */
    private static void caldera(Strider strider, Player rider, ItemStack control) {
        if (control.getEnchantmentLevel(ModEnchantments.CALDERA_CLIMBER.get()) <= 0) {
            return;
        }
        strider.m_33951_(false);
        if (strider.f_19797_ % 20 == 0) {
            rider.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 50, 0, false, false, true));
        }
        Vec3 look = rider.m_20154_();
        boolean lavaControlsActive = strider.m_20077_();
        if (lavaControlsActive && Math.abs(look.f_82480_) > 0.1D) {
            Vec3 motion = strider.m_20184_();
            double vertical = Mth.m_14008_(look.f_82480_ * 0.38D, -0.28D, 0.34D);
            strider.m_20334_(motion.f_82479_, Mth.m_14139_(0.28D, motion.f_82480_, vertical), motion.f_82481_);
            strider.f_19789_ = 0.0F;
            strider.f_19812_ = true;
        }
        if (strider.m_9236_() instanceof ServerLevel server && strider.f_19797_ % 8 == 0) {
            server.m_8767_(ParticleTypes.f_175834_, strider.m_20185_(), strider.m_20186_() + 0.25D, strider.m_20189_(),
                    3, 0.35D, 0.12D, 0.35D, 0.015D);
        }
        shootHostile(strider, rider);
    }

    /**
     * The cooldown is stored as an absolute game time. When no target is found the cooldown is not
     * started, so the search repeats on the next tick.
     */
    private static void shootHostile(Strider strider, Player rider) {
        if (!(strider.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        if (now < strider.getPersistentData().m_128454_(CALDERA_SHOT_READY)) return;

        // Nearest visible hostile within range that isn't allied with the rider.
        Mob target = level.m_6443_(Mob.class, strider.m_20191_().m_82400_(14.0D),
                        mob -> mob instanceof Enemy && mob.m_6084_() && !mob.m_7307_(rider) &&
                                !mob.m_20365_(strider) && strider.m_142582_(mob))
                .stream().min(Comparator.comparingDouble(strider::m_20280_)).orElse(null);
        if (target == null) return;

        // CooldownDisplayManager computes the ready time from a 50-tick base, and the on-screen
        // display is started for the same 50 ticks.
        strider.getPersistentData().m_128356_(CALDERA_SHOT_READY, CooldownDisplayManager.readyAt(rider, now, 50L));
        CooldownDisplayManager.start(rider, "caldera_climber", "Caldera Climber", now, now + 50L);

        // The shot leaves from 72% of the strider's height and is aimed at 55% of the target's
        // height. The tag it carries lets preventCalderaFire recognise it.
        Vec3 start = strider.m_20182_().m_82520_(0.0D, strider.m_20206_() * 0.72D, 0.0D);
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D).m_82546_(start);
        SmallFireball shot = new SmallFireball(level, strider, aim.f_82479_, aim.f_82480_, aim.f_82481_);
        shot.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        shot.getPersistentData().m_128379_(CALDERA_PROJECTILE, true);
        level.m_7967_(shot);
        level.m_8767_(ParticleTypes.f_123744_, start.f_82479_, start.f_82480_, start.f_82481_, 9, 0.25D, 0.18D, 0.25D, 0.045D);
        level.m_8767_(ParticleTypes.f_123762_, start.f_82479_, start.f_82480_, start.f_82481_, 5, 0.22D, 0.16D, 0.22D, 0.025D);
        level.m_5594_(null, strider.m_20183_(), SoundEvents.f_11705_, SoundSource.NEUTRAL, 0.7F, 1.28F);
    }

    @SubscribeEvent
    public static void preventCalderaFire(ProjectileImpactEvent event) {
        // Caldera fireballs vanish on block hits instead of setting fires.
        if (!(event.getProjectile() instanceof SmallFireball shot) ||
                !shot.getPersistentData().m_128471_(CALDERA_PROJECTILE) ||
                event.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK) return;

        if (shot.m_9236_() instanceof ServerLevel level) level.m_8767_(ParticleTypes.f_175834_,
                shot.m_20185_(), shot.m_20186_(), shot.m_20189_(), 7, 0.18D, 0.18D, 0.18D, 0.035D);
        shot.m_146870_();
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    private static boolean supports(LivingEntity mount) {
        return mount instanceof Pig || mount instanceof Strider;
    }

    /**
     * The main hand is checked first, so it wins when both hands hold a matching item.
     */
    private static ItemStack controlFor(LivingEntity mount, Player rider) {
        if (matches(mount, rider.m_21205_())) return rider.m_21205_();
        if (matches(mount, rider.m_21206_())) return rider.m_21206_();
        return ItemStack.f_41583_;
    }

    /**
     * Each mount type accepts one item type, and any other mount matches nothing.
     */
    private static boolean matches(LivingEntity mount, ItemStack stack) {
        return mount instanceof Pig ? stack.m_150930_(Items.f_42684_)
                : mount instanceof Strider && stack.m_150930_(Items.f_42685_);
    }

    /**
     * Levels other than 2 and 3 all display as "I".
     */
    private static String roman(int level) {
        return switch (level) {
            case 2 -> "II";
            case 3 -> "III";
            default -> "I";
        };
    }
}
