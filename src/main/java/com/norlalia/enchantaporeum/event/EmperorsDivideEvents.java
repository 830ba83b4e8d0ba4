/*
 * Turns a shield enchantment into a line of armor-stand soldiers that charges forward and then
 * holds as a wall. playerTick fires once when a player's invoking condition turns on, using
 * WAS_INVOKING to detect that moment. It checks the player's ready time in READY_AT and a global
 * cap on live formations before summonFormation spawns the stands and adds a Formation to the
 * shared FORMATIONS list. serverTick advances every Formation once per tick and discards its
 * stands when it ends. logout and serverStopped clear one player's state or all of it; all three
 * collections are static and shared across levels.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EmperorsDivideEvents {

    /**
     * SOLDIER_COUNT / 2 is integer division (3), so the seven side offsets run from -3 to +3 steps
     * around the centre.
     */
    private static final int SOLDIER_COUNT = 7;
    /**
     * The charge lasts this many ticks: distance eases from 0 to CHARGE_DISTANCE and enemies take
     * hits. The wall phase that follows lasts WALL_TICKS, so a formation lives 18 + 110 = 128
     * ticks.
     */
    private static final int CHARGE_TICKS = 18;
    private static final int WALL_TICKS = 110;
    private static final int COOLDOWN_TICKS = 600;
    /**
     * The cap counts formations of all players together; once it is reached, new activations are
     * ignored without any sound.
     */
    private static final int MAX_FORMATIONS = 12;
    private static final double CHARGE_DISTANCE = 10.0D;

    /**
     * Holds each player's invoking state from the previous tick, so only the tick where it turns
     * true summons and holding it does not repeat.
     */
    private static final Map<UUID, Boolean> WAS_INVOKING = new HashMap<>();
    /**
     * Game time before which the player cannot summon again; a missing entry reads as 0, meaning
     * ready.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    private static final List<Formation> FORMATIONS = new ArrayList<>();

    private EmperorsDivideEvents() {}

    /**
     * Runs only at END phase and skips the level when f_46443_ is set. Invoking needs m_6047_ plus
     * a shield with EMPERORS_DIVIDE above zero, as seen by WeaponCompatibility and
     * EnchantmentLevels.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("emperors_divide")) return;
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;

        Player player = event.player;
        // The stack is taken from m_21211_ only while m_21254_ is true; otherwise the empty stack
        // fails the shield check.
        ItemStack shield = player.m_21254_() ? player.m_21211_() : ItemStack.f_41583_;
        boolean invoking = player.m_6047_()
                && WeaponCompatibility.isShield(shield)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.EMPERORS_DIVIDE.get(), shield) > 0;

        // The old state must be read before the put below overwrites it, or the rising edge could
        // never be seen.
        boolean previous = WAS_INVOKING.getOrDefault(player.m_20148_(), false);
        WAS_INVOKING.put(player.m_20148_(), invoking);
        // Proceeds only on the false-to-true transition and only for a ServerPlayer, whose binding
        // is used below.
        if (!(invoking && !previous && player instanceof ServerPlayer serverPlayer)) return;

        final long now = player.m_9236_().m_46467_();
        // Two refusal reasons share this branch, but only the cooldown case plays the feedback
        // sound; the formation cap refuses silently.
        if (now < READY_AT.getOrDefault(player.m_20148_(), 0L) || FORMATIONS.size() >= MAX_FORMATIONS) {
            if (now < READY_AT.getOrDefault(player.m_20148_(), 0L)) {
                ((ServerLevel) player.m_9236_()).m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 0.35F, 0.55F);
            }
            return;
        }

        summonFormation((ServerLevel) player.m_9236_(), serverPlayer, shield);
        // The ready time comes from CooldownDisplayManager.readyAt rather than now +
        // COOLDOWN_TICKS directly, while the display is started for a span of 600 ticks. Both are
        // stamped only after a successful summon.
        READY_AT.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, COOLDOWN_TICKS));
        CooldownDisplayManager.start(player, "emperors_divide", "Emperor's Divide", now, now + COOLDOWN_TICKS);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("emperors_divide")) return;
        if (event.phase != TickEvent.Phase.END) return;
        // An explicit iterator lets expired formations be dropped mid-loop; remove() runs first so
        // their stands are discarded before the reference is lost.
        Iterator<Formation> iterator = FORMATIONS.iterator();
        while (iterator.hasNext()) {
            Formation formation = iterator.next();
            if (!formation.tick()) {
                formation.remove();
                iterator.remove();
            }
        }
    }

    /**
     * forward is the unit horizontal look, and side rotates it 90° in the horizontal plane: (x, z)
     * becomes (-z, x), so forward (0, 0, 1) gives side (-1, 0, 0). The line starts 1.65 blocks
     * ahead of the owner.
     */
    private static void summonFormation(ServerLevel level, ServerPlayer owner, ItemStack sourceShield) {
        Vec3 forward = horizontalLook(owner);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 origin = owner.m_20182_().m_82549_(forward.m_82490_(1.65D));
        Formation formation = new Formation(level, owner, origin, forward, side);

        for (int i = 0; i < SOLDIER_COUNT; i++) {
            // i = 0 gives (0 - 3) * 1.1 = -3.3 and i = 6 gives 3.3, so the stands span 6.6 blocks
            // centred on origin. Each Soldier keeps its offset so tick can place it relative to
            // the moving centre.
            double offset = (i - (SOLDIER_COUNT / 2)) * 1.1D;
            Vec3 position = origin.m_82549_(side.m_82490_(offset));
            ArmorStand soldier = createSoldier(level, position, owner.m_146908_(), sourceShield);
            formation.soldiers.add(new Soldier(soldier, offset));
        }
        FORMATIONS.add(formation);

        BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_());
        level.m_8767_(sand, origin.f_82479_, origin.f_82480_ + 0.55D, origin.f_82481_, 55, 3.8D, 0.7D, 0.8D, 0.12D);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11868_, SoundSource.PLAYERS, 1.0F, 0.68F);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12331_, SoundSource.PLAYERS, 1.35F, 0.62F);
    }

    /**
     * Flags are applied by writing the stand to a fresh tag with m_20240_, setting the keys and
     * reading it back with m_20258_, which leaves its other saved fields in place. Yaw goes
     * through three setters, and the offhand gets m_41777_ of the source shield with count forced
     * to 1.
     */
    private static ArmorStand createSoldier(ServerLevel level, Vec3 position, float yaw, ItemStack sourceShield) {
        ArmorStand stand = new ArmorStand(level, position.f_82479_, position.f_82480_, position.f_82481_);
        CompoundTag tag = new CompoundTag();
        stand.m_20240_(tag);
        tag.m_128379_("ShowArms", true);
        tag.m_128379_("NoBasePlate", true);
        tag.m_128379_("NoGravity", true);
        tag.m_128379_("Invulnerable", true);
        tag.m_128379_("Silent", true);
        stand.m_20258_(tag);
        stand.f_19794_ = true;
        stand.m_146922_(yaw);
        stand.m_5618_(yaw);
        stand.m_5616_(yaw);
        stand.m_31623_(new Rotations(-54.0F, 30.0F, 0.0F));
        stand.m_31628_(new Rotations(-12.0F, 0.0F, 8.0F));
        stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_41858_));
        stand.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42477_));
        stand.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42478_));
        stand.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42479_));
        ItemStack shield = sourceShield.m_41777_();
        shield.m_41764_(1);
        stand.m_8061_(EquipmentSlot.OFFHAND, shield);
        stand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42430_));
        level.m_7967_(stand);
        // The first expiry passed is spawn time + 18 + 110 + 10 = 138 ticks, 10 past the
        // formation's own lifetime; tick re-marks it each tick.
        TemporaryVisualEntityManager.mark(stand, level.m_46467_() + CHARGE_TICKS + WALL_TICKS + 10L);
        return stand;
    }

    /**
     * State for one summon: the geometry is fixed at summon time, and struck holds the UUIDs
     * already hit so each target is damaged at most once per formation.
     */
    private static final class Formation {
        private final ServerLevel level;
        private final ServerPlayer owner;
        private final Vec3 origin;
        private final Vec3 forward;
        private final Vec3 side;
        private final List<Soldier> soldiers = new ArrayList<>();
        private final Set<UUID> struck = new HashSet<>();
        private int age;

        private Formation(ServerLevel level, ServerPlayer owner, Vec3 origin, Vec3 forward, Vec3 side) {
            this.level = level;
            this.owner = owner;
            this.origin = origin;
            this.forward = forward;
            this.side = side;
        }

        /**
         * Post-increment: the k-th call compares k - 1, so calls 1 to 128 run and call 129 returns
         * false. It also ends early when the owner's m_213877_ is true.
         */
        private boolean tick() {
            if (age++ >= CHARGE_TICKS + WALL_TICKS || owner.m_213877_()) return false;

            // Example at age 9: progress is 0.5, easeOut gives 1 - 0.125 = 0.875, and distance is
            // 8.75. From age 18 on, progress stays 1 and the centre stays 10 blocks out.
            double progress = Math.min(1.0D, age / (double) CHARGE_TICKS);
            double distance = CHARGE_DISTANCE * easeOut(progress);
            Vec3 center = origin.m_82549_(forward.m_82490_(distance));
            boolean charging = age <= CHARGE_TICKS;

            for (Soldier soldier : soldiers) {
                if (soldier.entity.m_213877_()) continue;
                Vec3 desired = center.m_82549_(side.m_82490_(soldier.sideOffset));
                double ground = findGround(level, desired, soldier.entity.m_20186_());
                soldier.entity.m_6021_(desired.f_82479_, ground, desired.f_82481_);
                // Each tick pushes the stand's expiry 8 ticks ahead, so stands left behind by a
                // dropped formation still reach an expiry.
                TemporaryVisualEntityManager.mark(soldier.entity, level.m_46467_() + 8L);
            }

            AABB wall = wallBox(center);
            // The wall box is widened by 0.7 horizontally and 0.5 vertically. Excluding ArmorStand
            // keeps the formation's own soldiers out of the targets.
            var targets = level.m_6443_(LivingEntity.class, wall.m_82377_(0.7D, 0.5D, 0.7D),
                    target -> target.m_6084_() && target != owner && !(target instanceof ArmorStand));
            for (LivingEntity target : targets) {
                // Allies get a 60-tick effect at amplifier 0 and are never pushed or hit.
                if (isAlly(owner, target)) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, true, true));
                    continue;
                }
                // Entities that are neither ally nor enemy are left alone.
                if (!isEnemy(owner, target)) continue;

                // struck.add is true only the first time a UUID is added and the set is never
                // cleared. So a target already hit is skipped for the rest of the charge by this
                // else-if and not pushed.
                if (charging && struck.add(target.m_20148_())) {
                    // The attacker and death-message mark are set before the 5.0 damage, so both
                    // are in place when the damage lands. The knockback then adds 1.45 along
                    // forward and 0.28 upward.
                    target.m_6598_(owner);
                    EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.EMPERORS_DIVIDE.get(), owner);
                    target.m_6469_(level.m_269111_().m_269425_(), 5.0F);
                    target.m_5997_(forward.f_82479_ * 1.45D, 0.28D, forward.f_82481_ * 1.45D);
                    level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + 1.0D,
                            target.m_20189_(), 16, 0.35D, 0.55D, 0.35D, 0.08D);
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.9F, 0.72F);
                } else if (!charging) {
                    // depth is the signed distance along forward from the wall's centre plane.
                    // Targets in front get +0.32 and those behind get -0.32, pushing each away
                    // from the plane, and upward speed is capped at 0.08.
                    Vec3 relative = target.m_20182_().m_82546_(center);
                    double depth = relative.m_82526_(forward);
                    Vec3 velocity = target.m_20184_();
                    double correction = depth >= 0.0D ? 0.32D : -0.32D;
                    target.m_20334_(velocity.f_82479_ + forward.f_82479_ * correction, Math.min(velocity.f_82480_, 0.08D),
                            velocity.f_82481_ + forward.f_82481_ * correction);
                    target.f_19864_ = true;
                }
            }

            // Dust every 4th tick, denser and faster during the charge; the charge sound plays on
            // ticks 6, 12 and 18.
            if (age % 4 == 0) {
                BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_());
                level.m_8767_(sand, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_,
                        charging ? 18 : 7, 3.4D, 0.12D, 0.25D, charging ? 0.08D : 0.02D);
            }
            if (charging && age % 6 == 0) level.m_5594_(null, BlockPos.m_274446_(center),
                    SoundEvents.f_12047_, SoundSource.PLAYERS, 0.65F, 0.72F);
            // Fires once, on the final charge tick when the line reaches full distance.
            if (age == CHARGE_TICKS) {
                level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_ + 0.6D,
                        center.f_82481_, 35, 3.5D, 0.7D, 0.25D, 0.04D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12058_, SoundSource.PLAYERS, 1.1F, 0.62F);
            }
            return true;
        }

        /**
         * The box spans the two points 3.8 blocks either side of centre, padded by 0.45 and 2.2
         * high. For forward (0, 0, 1) it covers x from cx - 4.25 to cx + 4.25 and z from cz - 0.45
         * to cz + 0.45, enclosing stands at ±3.3.
         */
        private AABB wallBox(Vec3 center) {
            Vec3 left = center.m_82549_(side.m_82490_(-3.8D));
            Vec3 right = center.m_82549_(side.m_82490_(3.8D));
            return new AABB(Math.min(left.f_82479_, right.f_82479_) - 0.45D, center.f_82480_,
                    Math.min(left.f_82481_, right.f_82481_) - 0.45D, Math.max(left.f_82479_, right.f_82479_) + 0.45D,
                    center.f_82480_ + 2.2D, Math.max(left.f_82481_, right.f_82481_) + 0.45D);
        }

        /**
         * Called from serverTick, logout and serverStopped; the closing effects always play at the
         * full-charge point, origin + 10 × forward.
         */
        private void remove() {
            for (Soldier soldier : soldiers) if (!soldier.entity.m_213877_()) soldier.entity.m_146870_();
            Vec3 center = origin.m_82549_(forward.m_82490_(CHARGE_DISTANCE));
            BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_());
            level.m_8767_(sand, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 24, 3.5D, 0.65D, 0.3D, 0.05D);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12331_, SoundSource.PLAYERS, 0.8F, 1.15F);
        }
    }

    private record Soldier(ArmorStand entity, double sideOffset) {}

    /**
     * Cubic ease-out 1 - (1 - t)^3: 0 maps to 0 and 1 maps to 1, with most of the movement early.
     */
    private static double easeOut(double value) {
        double inverse = 1.0D - value;
        return 1.0D - (inverse * inverse * inverse);
    }

    /**
     * Scans six blocks down the column, from floor(previousY) + 2 to start - 5. It takes the first
     * block whose m_60812_ shape is not m_83281_ and whose block above is m_60795_, returning its
     * top y + 1. For previousY 64.0 it checks y 66 down to 61, and if none match it keeps
     * previousY.
     */
    private static double findGround(ServerLevel level, Vec3 desired, double previousY) {
        int x = (int) Math.floor(desired.f_82479_);
        int z = (int) Math.floor(desired.f_82481_);
        int start = (int) Math.floor(previousY) + 2;
        for (int y = start; y >= start - 5; y--) {
            BlockPos ground = new BlockPos(x, y, z);
            if (!level.m_8055_(ground).m_60812_(level, ground).m_83281_()
                    && level.m_8055_(ground.m_7494_()).m_60795_()) {
                return y + 1.0D;
            }
        }
        return previousY;
    }

    /**
     * Allies are the owner, entities matching m_7307_, and TamableAnimals whose m_21805_ equals
     * the owner's UUID.
     */
    private static boolean isAlly(Player owner, LivingEntity entity) {
        if (entity == owner || owner.m_7307_(entity)) return true;
        return entity instanceof TamableAnimal tamable && owner.m_20148_().equals(tamable.m_21805_());
    }

    /**
     * Allies are never enemies and Enemy mobs always are. Players count unless m_7500_ or m_5833_,
     * and other mobs count only through the m_21188_ or m_21214_ link with the owner.
     */
    private static boolean isEnemy(Player owner, LivingEntity entity) {
        if (isAlly(owner, entity)) return false;
        if (entity instanceof Enemy) return true;
        if (entity instanceof Player player) return !player.m_7500_() && !player.m_5833_();
        return entity.m_21188_() == owner || owner.m_21214_() == entity;
    }

    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking nearly straight up or down leaves a horizontal part with squared length under
        // 0.001, so it falls back to +z instead of normalising a near-zero vector.
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        WAS_INVOKING.remove(event.getEntity().m_20148_());
        READY_AT.remove(event.getEntity().m_20148_());
        // Only this player's formations are removed, and remove() discards their stands first.
        FORMATIONS.removeIf(formation -> {
            if (!formation.owner.m_20148_().equals(event.getEntity().m_20148_())) return false;
            formation.remove();
            return true;
        });
    }

    /**
     * Unlike the tick handlers, this runs whether or not the enchantment is enabled, so stands
     * from a disabled feature are still discarded.
     */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        FORMATIONS.forEach(Formation::remove);
        FORMATIONS.clear();
        WAS_INVOKING.clear();
        READY_AT.clear();
    }
}
