/*
 * Runs the client side of three chainmail enchantments. BOWMANS_FOOTWORK boosts movement input
 * while a bow-like item is in use. LOOKOUT picks a hostile mob outside the player's view cone and
 * plays a cue sound for it. WINDREAD draws a particle trail along the predicted path of a shot.
 * The lookout result lives in two static fields: updateLookout writes them, clientTick keeps the
 * cooldown and clears both when there is no player or level, and lookoutThreat resolves the stored
 * id for the HUD.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChainmailClientEvents {
    /**
     * Entity id of the chosen threat, or -1 when there is none.
     */
    private static int lookoutThreatId = -1;
    /**
     * Counts down once per tick from 30 after each cue sound; the sound may repeat for the same
     * threat only once this reaches zero.
     */
    private static int lookoutSoundCooldown = 0;
    private static final DustParticleOptions WINDREAD_TRAIL =
            new DustParticleOptions(new Vector3f(0.32f, 0.76f, 0.90f), 0.55f);

    private ChainmailClientEvents() {}

    @SubscribeEvent
    public static void movementInput(MovementInputUpdateEvent event) {
        // Acts only for the local player, and only while m_6117_ is true.
        if (!(event.getEntity() instanceof LocalPlayer player) || !player.m_6117_()) return;
        ItemStack active = player.m_21211_();
        if (!WeaponCompatibility.isBowLike(active)) return;
        int level = ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.BOWMANS_FOOTWORK);
        if (level <= 0) return;
        float desired = switch (level) {
            case 1 -> 0.68f;
            case 2 -> 0.84f;
            default -> 1.0f;
        };
        // Scale up the reduced movement applied while drawing a bow
        float multiplier = desired / 0.2f;
        // The clamp caps the result at ±multiplier, so only an input above 1 in magnitude is cut.
        // For example, at level 1 the multiplier is 0.68 / 0.2 = 3.4, so an input of 0.2 becomes
        // 0.68.
        event.getInput().f_108567_ = Mth.m_14036_(event.getInput().f_108567_ * multiplier, -multiplier, multiplier);
        event.getInput().f_108566_ = Mth.m_14036_(event.getInput().f_108566_ * multiplier, -multiplier, multiplier);
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Checking only the END phase makes all of this run once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Clears the lookout state so an old entity id is not resolved in a later world.
        if (player == null || mc.f_91073_ == null) {
            lookoutThreatId = -1;
            lookoutSoundCooldown = 0;
            return;
        }

        if (lookoutSoundCooldown > 0) lookoutSoundCooldown--;
        // The lookout scan runs only when f_19797_ is a multiple of 4, while the cooldown still
        // drops every tick.
        if (player.f_19797_ % 4 == 0) updateLookout(player);

        int windLevel = ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.WINDREAD);
        if (windLevel <= 0) return;
        ItemStack weapon = aimingWeapon(player);
        if (weapon.m_41619_()) return;

        double velocity;
        if (WeaponCompatibility.isBow(weapon)) {
            if (!player.m_6117_()) return;
            // The bow result for m_21252_ is scaled by 3. Anything below 0.3 shows no trail, so a
            // bow that has barely been drawn gets none.
            velocity = BowItem.m_40661_(player.m_21252_()) * 3.0D;
            if (velocity < 0.3D) return;
        } else if (WeaponCompatibility.isCrossbow(weapon) && CrossbowItem.m_40932_(weapon)) {
            // A loaded crossbow uses a fixed launch speed and needs no use-time check.
            velocity = 3.15D;
        } else {
            return;
        }
        renderTrajectory(player, windLevel, velocity);
    }

    private static void updateLookout(LocalPlayer player) {
        int level = ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.LOOKOUT);
        // Clearing the id here also hides the HUD indicator once the player stops aiming or takes
        // off the armor.
        if (level <= 0 || !ChainmailCombatEvents.isAiming(player)) {
            lookoutThreatId = -1;
            return;
        }
        double range = switch (level) {
            case 1 -> 9.0D;
            case 2 -> 13.0D;
            default -> 17.0D;
        };
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Mob best = null;
        double bestDistance = Double.MAX_VALUE;
        // Searches a box grown by range around the player, keeping only Enemy mobs for which
        // m_6084_ is true and m_5833_ is false.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(range), m -> m instanceof Enemy && m.m_6084_() && !m.m_5833_())) {
            Vec3 delta = mob.m_146892_().m_82546_(eye);
            double distanceSq = delta.m_82556_();
            // The box corners reach past the sphere, so squared distances above range² are
            // dropped. Near-zero distances are skipped so the delta is never normalised from a
            // zero vector.
            if (distanceSq < 0.0001D || distanceSq > range * range) continue;
            Vec3 toMob = delta.m_82541_();
            // A dot product of 0.82 or more means the mob lies within roughly 35° of the look
            // direction.
            if (look.m_82526_(toMob) >= 0.82D) continue; // already looking at the threat
            // 36 is 6 squared, so any enemy within 6 blocks counts even when it is not targeting
            // the player. Among the candidates, the nearest is kept.
            boolean focused = mob.m_5448_() == player || distanceSq <= 36.0D;
            if (!focused || distanceSq >= bestDistance) continue;
            bestDistance = distanceSq;
            best = mob;
        }
        int previous = lookoutThreatId;
        lookoutThreatId = best == null ? -1 : best.m_19879_();
        // The cue plays when the threat changes, or when the cooldown has run out for the same
        // threat. Because scans happen every 4 ticks and the cooldown starts at 30, a threat that
        // stays chosen is cued again every 32 ticks.
        if (best != null && (previous != lookoutThreatId || lookoutSoundCooldown <= 0)) {
            player.m_9236_().m_7785_(best.m_20185_(), best.m_20188_(), best.m_20189_(), SoundEvents.f_11744_,
                    SoundSource.PLAYERS, 0.18F, 1.55F, false);
            lookoutSoundCooldown = 30;
        }
    }

    /**
     * Looks the id up in the current level on every call. It returns null if that entity is gone,
     * is not a Mob, or fails m_6084_.
     */
    public static Mob lookoutThreat() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || lookoutThreatId < 0) return null;
        return mc.f_91073_.m_6815_(lookoutThreatId) instanceof Mob mob && mob.m_6084_() ? mob : null;
    }

    /**
     * Checks in this order: the bow-like item in use, then a loaded crossbow in the main hand,
     * then one in the off hand. If none applies, it returns the empty stack.
     */
    private static ItemStack aimingWeapon(LocalPlayer player) {
        if (player.m_6117_() && WeaponCompatibility.isBowLike(player.m_21211_())) {
            return player.m_21211_();
        }
        ItemStack main = player.m_21205_();
        if (WeaponCompatibility.isCrossbow(main) && CrossbowItem.m_40932_(main)) return main;
        ItemStack off = player.m_21206_();
        if (WeaponCompatibility.isCrossbow(off) && CrossbowItem.m_40932_(off)) return off;
        return ItemStack.f_41583_;
    }

    /**
     * Simulates the shot in quarter-tick steps, starting 0.35 blocks ahead of the eye. There are
     * 38 + 16 × level steps, so level 1 gives 54 steps, which covers 13.5 ticks of flight.
     */
    private static void renderTrajectory(LocalPlayer player, int level, double launchVelocity) {
        Vec3 position = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(0.35D));
        Vec3 velocity = player.m_20252_(1.0F).m_82490_(launchVelocity);
        double dt = 0.25D;
        int steps = 38 + level * 16;
        for (int i = 0; i < steps; i++) {
            Vec3 next = position.m_82549_(velocity.m_82490_(dt));
            BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(position, next, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // The simulation stops at the first block collider it hits and marks that point with a
            // single particle.
            if (hit.m_6662_() != HitResult.Type.MISS) {
                Vec3 p = hit.m_82450_();
                player.m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
                break;
            }
            // A trail particle appears every max(1, 3 − level/2) steps using integer division:
            // every 3rd step at level 1, every 2nd at levels 2–3, and every step from level 4 up.
            if (i % Math.max(1, 3 - level / 2) == 0) {
                player.m_9236_().m_7106_(WINDREAD_TRAIL, next.f_82479_, next.f_82480_, next.f_82481_, 0, 0, 0);
            }
            position = next;
            // Drag of 0.99 per tick and gravity of 0.05 per tick are both scaled to the 0.25-tick
            // step, using pow for the drag.
            velocity = velocity.m_82490_(Math.pow(0.99D, dt)).m_82520_(0.0D, -0.05D * dt, 0.0D);
        }
    }
}
