/*
 * Spawns decorative particles around server-side players whose held items or chest armour carry
 * certain enchantments from ModEnchantments. Forge calls playerTick once per player per tick; it
 * filters down to the end phase on every fourth game tick, then hands each hand's stack to
 * emitHeld and checks the chest slot in emitIdleRedline. Positions come from the player's position
 * and look direction through the helpers handAnchor, horizontalSide and flatLook. Motion comes
 * from a phase derived from the tick counter, and rarer effects use larger tick moduli. No state
 * is kept between ticks except the shared dust options.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SecretEnchantmentParticleEvents {
    /**
     * Each dust option is built once at class load and reused on every tick; the first three
     * values are red, green and blue in 0–1 and the fourth is the particle size.
     */
    private static final DustParticleOptions RAILGUN_DUST = dust(0.08F, 0.72F, 0.92F, 0.58F);
    private static final DustParticleOptions CODACLYSM_DUST = dust(0.04F, 0.56F, 0.70F, 0.52F);
    private static final DustParticleOptions MOOSEBORN_DUST = dust(0.22F, 0.48F, 0.27F, 0.62F);
    private static final DustParticleOptions DEMETER_DUST = dust(0.42F, 0.78F, 0.24F, 0.58F);
    private static final DustParticleOptions DEMETER_GOLD_DUST = dust(0.88F, 0.78F, 0.28F, 0.48F);
    private static final DustParticleOptions WORLDSPLITTER_DUST = dust(0.49F, 0.25F, 0.93F, 0.62F);
    private static final DustParticleOptions GJALLAR_DUST = dust(0.52F, 0.84F, 1.0F, 0.50F);
    private static final DustParticleOptions FIRST_FLAME_DUST = dust(1.0F, 0.34F, 0.08F, 0.58F);
    private static final DustParticleOptions CRITICAL_MASS_DUST = dust(1.0F, 0.20F, 0.08F, 0.62F);
    private static final DustParticleOptions REDLINE_DUST = dust(1.0F, 0.10F, 0.46F, 0.58F);
    private static final DustParticleOptions LOST_CATCH_DUST = dust(0.10F, 0.63F, 0.78F, 0.56F);

    /**
     * Private so the class stays a holder of static handlers and helpers.
     */
    private SecretEnchantmentParticleEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase and only ServerPlayer instances, so client-side player ticks
        // and the START phase exit here without spawning anything.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // Every later cadence check tests a modulus of this same counter. Because only multiples
        // of 4 get past the next check, now % 8 == 0 fires on every second emitting tick, % 12 on
        // every third, % 16 on every fourth, % 20 on every fifth, % 28 on every seventh and % 40
        // on every tenth.
        long now = level.m_46467_();
        // Particles are only emitted every fourth game tick
        if (now % 4L != 0L) {
            return;
        }

        // The main hand runs first with mainHand true, and the off hand follows with false. A
        // stack that is enchanted in both hands therefore emits twice, once at each hand's anchor
        // and phase.
        emitHeld(level, player, player.m_21205_(), true, now);
        emitHeld(level, player, player.m_21206_(), false, now);
        // Runs whether or not the hands hold anything, since it checks the chest slot on its own.
        emitIdleRedline(level, player, now);
    }

    /**
     * Each enchantment block below is an independent if, so a stack with several of these
     * enchantments emits all of their effects in one call. Some effects centre on the player's
     * feet or head instead of the hand anchor.
     */
    private static void emitHeld(ServerLevel level, ServerPlayer player, ItemStack stack, boolean mainHand, long now) {
        // An empty hand returns before the anchor is computed.
        if (stack.m_41619_()) {
            return;
        }

        // phase advances 0.23 radians per tick. At now = 40 it is 9.2 for the main hand and 9.2 +
        // π ≈ 12.34 for the off hand, so effects in each hand circle on opposite sides.
        Vec3 hand = handAnchor(player, mainHand);
        // Off hand animations run half a turn out of phase with the main hand
        double phase = now * 0.23D + (mainHand ? 0.0D : Math.PI);

        if (has(stack, ModEnchantments.RAILGUN.get())) {
            // The two dust points sit 0.20 on either side of the hand, across the player's
            // horizontal facing.
            Vec3 side = horizontalSide(player).m_82490_(0.20D);
            Vec3 forward = flatLook(player);
            send(level, RAILGUN_DUST, hand.m_82549_(side), 1);
            send(level, RAILGUN_DUST, hand.m_82546_(side), 1);
            if (now % 8L == 0L) {
                // The trail point is 0.18 behind the hand along the flattened look direction.
                Vec3 trail = hand.m_82546_(forward.m_82490_(0.18D));
                level.m_8767_(ParticleTypes.f_175830_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 1, 0.05D, 0.03D, 0.05D, 0.025D);
            }
        }

        if (has(stack, ModEnchantments.CODACLYSM.get())) {
            double radius = 0.20D;
            // Circles the hand horizontally at radius 0.20 while bobbing up to 0.07 vertically at
            // 1.7 times the orbit rate, so the path does not repeat each loop.
            Vec3 orbit = hand.m_82520_(Math.cos(phase) * radius, Math.sin(phase * 1.7D) * 0.07D, Math.sin(phase) * radius);
            level.m_8767_(ParticleTypes.f_123772_, orbit.f_82479_, orbit.f_82480_, orbit.f_82481_, 1, 0.01D, 0.01D, 0.01D, 0.005D);
            if (now % 8L == 0L) {
                level.m_8767_(ParticleTypes.f_123775_, hand.f_82479_, hand.f_82480_ + 0.04D, hand.f_82481_, 1, 0.10D, 0.08D, 0.10D, 0.015D);
            }
            send(level, CODACLYSM_DUST, hand, 1);
        }

        if (has(stack, ModEnchantments.MOOSEBORN.get())) {
            // The dust sits 0.10 above the hand anchor.
            send(level, MOOSEBORN_DUST, hand.m_82520_(0.0D, 0.10D, 0.0D), 1);
            if (now % 12L == 0L) {
                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50050_.m_49966_()),
                    hand.f_82479_,
                    hand.f_82480_ + 0.06D,
                    hand.f_82481_,
                    1,
                    0.06D,
                    0.08D,
                    0.06D,
                    0.01D
                );
            }
            if (now % 20L == 0L) {
                level.m_8767_(ParticleTypes.f_123783_, hand.f_82479_, hand.f_82480_ + 0.08D, hand.f_82481_, 1, 0.10D, 0.08D, 0.10D, 0.003D);
            }
        }

        // Centred on the player's position at foot level rather than on the hand. The left and
        // right points stay π apart on a 0.42 circle that turns at 0.62 of the phase rate.
        if (has(stack, ModEnchantments.EARTHWRIGHT.get())) {
            double angle = phase * 0.62D;
            double radius = 0.42D;
            Vec3 left = new Vec3(player.m_20185_() + Math.cos(angle) * radius, player.m_20186_() + 0.06D, player.m_20189_() + Math.sin(angle) * radius);
            Vec3 right = new Vec3(player.m_20185_() + Math.cos(angle + Math.PI) * radius, player.m_20186_() + 0.06D, player.m_20189_() + Math.sin(angle + Math.PI) * radius);
            level.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                left.f_82479_,
                left.f_82480_,
                left.f_82481_,
                1,
                0.025D,
                0.015D,
                0.025D,
                0.008D
            );
            // The second block-particle kind appears only at the opposite point and only every 8
            // ticks, while the first kind is emitted at the left point on every emitting tick.
            if (now % 8L == 0L) {
                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50546_.m_49966_()),
                    right.f_82479_,
                    right.f_82480_,
                    right.f_82481_,
                    1,
                    0.025D,
                    0.015D,
                    0.025D,
                    0.008D
                );
            }
            // The emission is centred on the player 0.12 up, with wide 0.24 horizontal values and
            // a final value of 0.
            if (now % 16L == 0L) {
                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50493_.m_49966_()),
                    player.m_20185_(),
                    player.m_20186_() + 0.12D,
                    player.m_20189_(),
                    1,
                    0.24D,
                    0.02D,
                    0.24D,
                    0.0D
                );
            }
        }

        if (has(stack, ModEnchantments.DEMETER.get())) {
            // Centred 2.08 above the player's position, which puts it above the head and
            // independent of which hand holds the item.
            Vec3 center = player.m_20182_().m_82520_(0.0D, 2.08D, 0.0D);
            // The negated phase makes this pair turn the other way from the other orbits. The
            // green and gold points stay opposite on a 0.34 circle and bob in counter-phase by
            // ±0.02.
            double angle = -phase * 0.54D;
            double radius = 0.34D;
            Vec3 a = center.m_82520_(Math.cos(angle) * radius, 0.02D * Math.sin(phase * 0.7D), Math.sin(angle) * radius);
            Vec3 b = center.m_82520_(Math.cos(angle + Math.PI) * radius, -0.02D * Math.sin(phase * 0.7D), Math.sin(angle + Math.PI) * radius);
            send(level, DEMETER_DUST, a, 1);
            send(level, DEMETER_GOLD_DUST, b, 1);
            if (now % 12L == 0L) {
                level.m_8767_(ParticleTypes.f_175832_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.20D, 0.03D, 0.20D, 0.002D);
            }
            if (now % 28L == 0L) {
                level.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_ - 0.08D, center.f_82481_, 1, 0.10D, 0.02D, 0.10D, 0.002D);
            }
        }

        if (has(stack, ModEnchantments.WORLDSPLITTER.get())) {
            // Two helix strands climb from the feet, offset by half a cycle
            double climb = (now % 40L) / 40.0D;
            // The strands turn at 1.42 times the phase rate on a 0.27 circle, strand B π radians
            // round from strand A.
            double helixAngle = phase * 1.42D;
            double radius = 0.27D;
            // climb steps through 0, 0.1, … 0.9 because now is a multiple of 4, so strand A rises
            // up to 0.945 above the feet-plus-0.06 base and then wraps. Strand B uses climb + 0.5
            // wrapped to 0–1, so at climb 0.7 it sits at 0.2.
            double y = player.m_20186_() + 0.06D + climb * 1.05D;
            Vec3 spiralA = new Vec3(player.m_20185_() + Math.cos(helixAngle) * radius, y, player.m_20189_() + Math.sin(helixAngle) * radius);
            Vec3 spiralB = new Vec3(
                player.m_20185_() + Math.cos(helixAngle + Math.PI) * radius,
                player.m_20186_() + 0.06D + ((climb + 0.5D) % 1.0D) * 1.05D,
                player.m_20189_() + Math.sin(helixAngle + Math.PI) * radius
            );
            // (now / 8) % 2 swaps the block texture every 8 ticks. At now 0 and 4 the first block
            // is used, at 8 and 12 the second, then it repeats.
            level.m_8767_(
                new BlockParticleOption(
                    ParticleTypes.f_123794_,
                    ((now / 8L) % 2L) == 0L ? Blocks.f_50069_.m_49966_() : Blocks.f_50652_.m_49966_()
                ),
                spiralA.f_82479_,
                spiralA.f_82480_,
                spiralA.f_82481_,
                1,
                0.025D,
                0.035D,
                0.025D,
                0.008D
            );
            send(level, WORLDSPLITTER_DUST, spiralA, 1);
            // Strand B gets its block particle and dust only every 8 ticks, while strand A emits
            // on every emitting tick.
            if (now % 8L == 0L) {
                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                    spiralB.f_82479_,
                    spiralB.f_82480_,
                    spiralB.f_82481_,
                    1,
                    0.025D,
                    0.035D,
                    0.025D,
                    0.008D
                );
                send(level, WORLDSPLITTER_DUST, spiralB, 1);
            }
            Vec3 forward = flatLook(player);
            // The ground point is 0.24 ahead of the player along the flat look direction and 0.045
            // above the feet.
            Vec3 ground = player.m_20182_().m_82520_(0.0D, 0.045D, 0.0D).m_82549_(forward.m_82490_(0.24D));
            if (now % 12L == 0L) {
                level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    ground.f_82479_,
                    ground.f_82480_,
                    ground.f_82481_,
                    1,
                    0.045D,
                    0.018D,
                    0.045D,
                    0.014D
                );
                level.m_8767_(ParticleTypes.f_123789_, ground.f_82479_, ground.f_82480_ + 0.03D, ground.f_82481_, 1, 0.035D, 0.025D, 0.035D, 0.006D);
            }
        }

        if (has(stack, ModEnchantments.GJALLAR.get())) {
            // The horn points hang off a head point 1.82 above the player's position, so they
            // ignore the hand anchor. The hand-based particles further down still use it.
            Vec3 head = player.m_20182_().m_82520_(0.0D, 1.82D, 0.0D);
            Vec3 side = horizontalSide(player);
            Vec3 back = flatLook(player).m_82490_(-0.10D);
            // curl oscillates within 0.215–0.305 and lift within 0.005–0.095. The two horns mirror
            // each other across the player's side vector, sit 0.10 behind the head, and breathe in
            // and out together.
            double curl = 0.26D + 0.045D * Math.cos(phase * 0.75D);
            double lift = 0.05D + 0.045D * Math.sin(phase * 0.75D);
            Vec3 hornA = head.m_82549_(side.m_82490_(curl)).m_82549_(back).m_82520_(0.0D, lift, 0.0D);
            Vec3 hornB = head.m_82546_(side.m_82490_(curl)).m_82549_(back).m_82520_(0.0D, lift, 0.0D);
            send(level, GJALLAR_DUST, hornA, 1);
            send(level, GJALLAR_DUST, hornB, 1);
            if (now % 8L == 0L) {
                level.m_8767_(ParticleTypes.f_175821_, hand.f_82479_, hand.f_82480_ + 0.06D, hand.f_82481_, 1, 0.06D, 0.08D, 0.06D, 0.008D);
            }
            if (now % 16L == 0L) {
                level.m_8767_(ParticleTypes.f_123790_, hand.f_82479_, hand.f_82480_ + 0.03D, hand.f_82481_, 1, 0.07D, 0.05D, 0.07D, 0.002D);
            }
            // This is the rarest Gjallar effect: one particle every 40 ticks, 0.13 above the hand,
            // with no final speed value.
            if (now % 40L == 0L) {
                level.m_8767_(ParticleTypes.f_123758_, hand.f_82479_, hand.f_82480_ + 0.13D, hand.f_82481_, 1, 0.01D, 0.02D, 0.01D, 0.0D);
            }
        }

        if (has(stack, ModEnchantments.FIRST_FLAME.get())) {
            // The sign puts the flame on the right side for the main hand and the left side for
            // the off hand, 0.28 out from a point 1.03 up.
            Vec3 side = horizontalSide(player).m_82490_(mainHand ? 0.28D : -0.28D);
            Vec3 armBase = player.m_20182_().m_82520_(0.0D, 1.03D, 0.0D).m_82549_(side);
            // height sweeps between 0.08 and 0.30 above the arm base: 0.08 + 0.22 × (0.5 +
            // 0.5·sin), where the bracket ranges over 0–1.
            double height = 0.08D + 0.22D * (0.5D + 0.5D * Math.sin(phase * 0.65D));
            double radius = 0.09D;
            // The flame point also circles the arm base at radius 0.09, 1.35 times faster than the
            // phase.
            Vec3 flame = armBase.m_82520_(Math.cos(phase * 1.35D) * radius, height, Math.sin(phase * 1.35D) * radius);
            level.m_8767_(ParticleTypes.f_123744_, flame.f_82479_, flame.f_82480_, flame.f_82481_, 1, 0.006D, 0.006D, 0.006D, 0.001D);
            if (now % 12L == 0L) {
                send(level, FIRST_FLAME_DUST, hand, 1);
            }
        }

        // Steady dust on every emitting tick at the hand, plus a burst every 8 ticks.
        if (has(stack, ModEnchantments.CRITICAL_MASS.get())) {
            send(level, CRITICAL_MASS_DUST, hand, 1);
            if (now % 8L == 0L) {
                level.m_8767_(ParticleTypes.f_123789_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.008D);
            }
        }

        // Three aura rings surround the player at 0.07, 0.30 and 0.53 up with radii 0.54, 0.63 and
        // 0.46. Ring B leads ring A by 0.72π, and ring C turns the opposite way at 0.82 of the
        // speed.
        if (has(stack, ModEnchantments.THE_ONE_THAT_GOT_AWAY.get())) {
            double auraAngle = phase * 0.62D;
            double radiusA = 0.54D;
            double radiusB = 0.63D;
            Vec3 auraA = new Vec3(player.m_20185_() + Math.cos(auraAngle) * radiusA, player.m_20186_() + 0.07D, player.m_20189_() + Math.sin(auraAngle) * radiusA);
            Vec3 auraB = new Vec3(
                player.m_20185_() + Math.cos(auraAngle + Math.PI * 0.72D) * radiusB,
                player.m_20186_() + 0.30D,
                player.m_20189_() + Math.sin(auraAngle + Math.PI * 0.72D) * radiusB
            );
            Vec3 auraC = new Vec3(
                player.m_20185_() + Math.cos(-auraAngle * 0.82D + Math.PI * 1.3D) * 0.46D,
                player.m_20186_() + 0.53D,
                player.m_20189_() + Math.sin(-auraAngle * 0.82D + Math.PI * 1.3D) * 0.46D
            );

            // Each ring point gets dust on every emitting tick. The rarer particle kinds below are
            // layered on by cadence.
            send(level, LOST_CATCH_DUST, auraA, 1);
            send(level, LOST_CATCH_DUST, auraB, 1);
            send(level, LOST_CATCH_DUST, auraC, 1);

            if (now % 8L == 0L) {
                level.m_8767_(ParticleTypes.f_123772_, auraA.f_82479_, auraA.f_82480_, auraA.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.003D);
                level.m_8767_(ParticleTypes.f_123772_, auraB.f_82479_, auraB.f_82480_, auraB.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.003D);
            }

            if (now % 12L == 0L) {
                level.m_8767_(ParticleTypes.f_235898_, auraC.f_82479_, auraC.f_82480_, auraC.f_82481_, 1, 0.035D, 0.055D, 0.035D, 0.002D);
            }

            if (now % 16L == 0L) {
                level.m_8767_(ParticleTypes.f_123775_, auraB.f_82479_, auraB.f_82480_ + 0.04D, auraB.f_82481_, 1, 0.10D, 0.05D, 0.10D, 0.012D);
            }

            // This call passes a count of 2 and wide 0.42 horizontal values, centred on the player
            // rather than on a ring point.
            if (now % 20L == 0L) {
                level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 0.14D, player.m_20189_(), 2, 0.42D, 0.10D, 0.42D, 0.001D);
            }

            // These effects centre on a body point 0.95 above the player's position and only run
            // while the player's m_5842_ check is true.
            if (player.m_5842_()) {
                Vec3 body = player.m_20182_().m_82520_(0.0D, 0.95D, 0.0D);
                level.m_8767_(ParticleTypes.f_123795_, body.f_82479_, body.f_82480_, body.f_82481_, 2, 0.38D, 0.45D, 0.38D, 0.010D);
                if (now % 12L == 0L) {
                    level.m_8767_(ParticleTypes.f_123774_, body.f_82479_, body.f_82480_ - 0.35D, body.f_82481_, 1, 0.24D, 0.18D, 0.24D, 0.010D);
                }
                if (now % 20L == 0L) {
                    level.m_8767_(ParticleTypes.f_235898_, body.f_82479_, body.f_82480_ + 0.15D, body.f_82481_, 1, 0.28D, 0.30D, 0.28D, 0.002D);
                }
            }

            // Extra effects around an active fishing hook
            if (player.f_36083_ != null && !player.f_36083_.m_213877_()) {
                // The hook position is read fresh each tick, so the effects follow the hook
                // wherever it moves.
                Vec3 hook = player.f_36083_.m_20182_().m_82520_(0.0D, 0.05D, 0.0D);
                level.m_8767_(ParticleTypes.f_123775_, hook.f_82479_, hook.f_82480_, hook.f_82481_, 1, 0.12D, 0.05D, 0.12D, 0.01D);
                // The extra pair of particles below the hook appears only while the hook's
                // m_20069_ check holds.
                if (player.f_36083_.m_20069_()) {
                    level.m_8767_(ParticleTypes.f_123795_, hook.f_82479_, hook.f_82480_ - 0.05D, hook.f_82481_, 2, 0.16D, 0.10D, 0.16D, 0.012D);
                }
                if (now % 12L == 0L) {
                    level.m_8767_(ParticleTypes.f_235898_, hook.f_82479_, hook.f_82480_ - 0.06D, hook.f_82481_, 1, 0.08D, 0.035D, 0.08D, 0.002D);
                }
                if (now % 16L == 0L) {
                    level.m_8767_(ParticleTypes.f_175827_, hook.f_82479_, hook.f_82480_, hook.f_82481_, 1, 0.06D, 0.04D, 0.06D, 0.002D);
                }
                if (now % 32L == 0L) {
                    level.m_8767_(ParticleTypes.f_123746_, hook.f_82479_, hook.f_82480_ - 0.10D, hook.f_82481_, 1, 0.05D, 0.03D, 0.05D, 0.001D);
                }
            }
        }
    }

    /**
     * Unlike emitHeld, this reads the chest slot, so it runs while the item is worn, not held.
     */
    private static void emitIdleRedline(ServerLevel level, ServerPlayer player, long now) {
        ItemStack wings = player.m_6844_(EquipmentSlot.CHEST);
        if (!has(wings, ModEnchantments.REDLINE.get())) {
            return;
        }

        // The wing centre sits 0.31 behind the player horizontally and 1.28 up. Each wing point is
        // a further 0.31 to either side.
        Vec3 back = flatLook(player).m_82490_(-0.31D);
        Vec3 sideDir = horizontalSide(player);
        Vec3 center = new Vec3(player.m_20185_() + back.f_82479_, player.m_20186_() + 1.28D, player.m_20189_() + back.f_82481_);
        Vec3 leftWing = center.m_82549_(sideDir.m_82490_(0.31D));
        Vec3 rightWing = center.m_82546_(sideDir.m_82490_(0.31D));

        // drip steps through sevenths (0, 4/28, … 24/28) because now is a multiple of 4. The left
        // drip falls from 0.08 to about 0.49 below its wing before wrapping.
        double drip = (now % 28L) / 28.0D;
        // sway, of at most 0.045, is added on the left and subtracted on the right, so both drips
        // swing outward and inward together as a mirror pair.
        double sway = Math.sin(now * 0.27D) * 0.045D;
        Vec3 leftDrip = leftWing.m_82549_(sideDir.m_82490_(sway)).m_82520_(0.0D, -0.08D - drip * 0.48D, 0.0D);
        // The right drip runs half a cycle behind: when the left drip is at 0, this one is at 0.5
        // and hangs 0.32 below its wing.
        Vec3 rightDrip = rightWing.m_82546_(sideDir.m_82490_(sway)).m_82520_(0.0D, -0.08D - ((drip + 0.5D) % 1.0D) * 0.48D, 0.0D);

        level.m_8767_(ParticleTypes.f_123809_, leftDrip.f_82479_, leftDrip.f_82480_, leftDrip.f_82481_, 1, 0.025D, 0.02D, 0.025D, 0.008D);
        level.m_8767_(ParticleTypes.f_123809_, rightDrip.f_82479_, rightDrip.f_82480_, rightDrip.f_82481_, 1, 0.025D, 0.02D, 0.025D, 0.008D);

        send(level, REDLINE_DUST, leftWing, 1);
        send(level, REDLINE_DUST, rightWing, 1);
        // Every 8 ticks each wing gets a different particle kind, 0.10 below the wing point.
        if (now % 8L == 0L) {
            level.m_8767_(ParticleTypes.f_123760_, leftWing.f_82479_, leftWing.f_82480_ - 0.10D, leftWing.f_82481_, 1, 0.055D, 0.07D, 0.055D, 0.012D);
            level.m_8767_(ParticleTypes.f_123789_, rightWing.f_82479_, rightWing.f_82480_ - 0.10D, rightWing.f_82481_, 1, 0.055D, 0.07D, 0.055D, 0.010D);
        }
        if (now % 16L == 0L) {
            level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_ - 0.02D, center.f_82481_, 1, 0.16D, 0.08D, 0.16D, 0.014D);
        }
    }

    /**
     * The anchor is 1.18 above the player's position, 0.34 along the look direction and 0.34 to
     * the side. The side is negated for the off hand, so the hands mirror each other.
     */
    private static Vec3 handAnchor(ServerPlayer player, boolean mainHand) {
        // The full look vector is used here, pitch included, so looking down pulls the anchor
        // lower and forward.
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = horizontalSide(player).m_82490_(mainHand ? 0.34D : -0.34D);
        return player.m_20182_()
            .m_82520_(0.0D, 1.18D, 0.0D)
            .m_82549_(look.m_82490_(0.34D))
            .m_82549_(side);
    }

    // Unit vector perpendicular to the look direction in the horizontal plane
    private static Vec3 horizontalSide(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        // Swapping x and z and negating one rotates the horizontal part of the look by 90°. For
        // example, a look of (0, 0, 1) gives (-1, 0, 0).
        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        // Looking straight up or down leaves a near-zero vector, which cannot be normalised, so a
        // fixed unit x axis is used instead.
        return side.m_82556_() < 0.0001D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
    }

    // Look direction flattened to the horizontal plane
    private static Vec3 flatLook(ServerPlayer player) {
        // Zeroing y keeps only the heading. A look of (0.6, -0.8, 0) becomes (0.6, 0, 0) and then
        // (1, 0, 0) once normalised.
        Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        // A near-vertical look falls back to the +z axis to avoid normalising a zero vector.
        return look.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : look.m_82541_();
    }

    private static boolean has(ItemStack stack, Enchantment enchantment) {
        // The empty check runs before the level lookup. Any level above zero counts, so every
        // level triggers the same effect.
        return !stack.m_41619_() && EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack) > 0;
    }

    /**
     * All dust calls share the same small 0.018 values on each axis and a final 0.002, so only the
     * colour, size and point differ between them.
     */
    private static void send(ServerLevel level, DustParticleOptions particle, Vec3 point, int count) {
        level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, count, 0.018D, 0.018D, 0.018D, 0.002D);
    }

    /**
     * The colour components are copied into a new Vector3f for each option.
     */
    private static DustParticleOptions dust(float red, float green, float blue, float scale) {
        return new DustParticleOptions(new Vector3f(red, green, blue), scale);
    }
}
