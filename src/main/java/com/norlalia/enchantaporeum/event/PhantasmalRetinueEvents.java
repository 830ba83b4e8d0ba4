/*
 * Gives a player who holds a sword with Phantasmal Retinue a set of item-display blades, one per
 * rank up to 3, that orbit behind the player and strike the target of a sufficiently charged
 * attack. ACTIVE holds each player's RetinueState, and ensure rebuilds that state whenever the
 * rank, the item, the display count or any display entity no longer matches. An attack records the
 * target and the start tick once the cooldown has passed. Each end-of-tick then moves every blade
 * along its orbit or into a staggered strike, lets each blade hit once, and clears the attack when
 * all blades are done. Blades are flagged and listed in SPAWNING so that only ones spawned through
 * ensure may join a level, and discard removes them when the sword is unequipped or on logout,
 * death or a dimension change.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhantasmalRetinueEvents {
    /**
     * Persistent-data flag that marks a display as a retinue blade; cleanLoadedGhosts cancels the
     * join of any flagged display that is not in SPAWNING.
     */
    private static final String VISUAL_TAG = "enchantaporeum:phantasmal_retinue_visual";
    /**
     * Per-player state keyed by player UUID and shared by every handler; entries are replaced
     * whole because RetinueState is a record.
     */
    private static final Map<UUID, RetinueState> ACTIVE = new HashMap<>();
    /**
     * UUIDs of displays spawned by ensure that have not yet passed through the join event; each is
     * removed on its first join.
     */
    private static final Set<UUID> SPAWNING = new HashSet<>();

    private PhantasmalRetinueEvents() {
    }

    /**
     * Starts a strike only for a server player hitting a living entity with a ranked sword, with
     * m_36403_(0.5F) of at least 0.8 and m_7307_ false for the target.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void attack(AttackEntityEvent event) {
        if (!Config.isEnabled("phantasmal_retinue")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack sword = player.m_21205_();
        // Rank is the enchantment level bounded to 0..3, and it also sets the number of blades.
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.PHANTASMAL_RETINUE.get()), 0, 3);
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword) || player.m_36403_(0.5F) < 0.8F
                || player.m_7307_(target)) return;

        long now = level.m_46467_();
        // ensure may build the blades here, so the first hit after equipping spawns them; a new
        // state has readyAt 0, which lets it strike at once.
        RetinueState state = ensure(player, level, sword, rank);
        if (state == null || now < state.readyAt()) return;
        // withAttack zeroes the hit mask; readyAt comes from CooldownDisplayManager with a 30-tick
        // argument.
        ACTIVE.put(player.m_20148_(), state.withAttack(target.m_20148_(), now,
                CooldownDisplayManager.readyAt(player, now, 30L)));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                0.34F, 1.35F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("phantasmal_retinue")) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack sword = player.m_21205_();
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.PHANTASMAL_RETINUE.get()), 0, 3);
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            discard(player.m_20148_(), level);
            return;
        }

        RetinueState state = ensure(player, level, sword, rank);
        if (state == null) return;
        long now = level.m_46467_();
        LivingEntity target = null;
        // A target that no longer resolves to a living entity, or for which m_6084_ is false, is
        // dropped for this tick; the blades then stay on their orbit, but the attack timer still
        // runs out.
        if (state.target() != null && level.m_8791_(state.target()) instanceof LivingEntity living
                && living.m_6084_()) target = living;
        int hitMask = state.hitMask();
        boolean attackFinished = state.attackStart() < 0L;

        for (int i = 0; i < state.displays().size(); i++) {
            Entity entity = level.m_8791_(state.displays().get(i));
            // An index whose entity is not an ItemDisplay is skipped, but it still counts toward
            // orbit spacing and the strike stagger.
            if (!(entity instanceof Display.ItemDisplay display)) continue;
            Vec3 orbit = orbitPoint(player, now, i, state.rank());
            Vec3 destination = orbit;
            // Each blade starts its strike three ticks after the previous one
            long local = state.attackStart() < 0L ? Long.MIN_VALUE : now - state.attackStart() - i * 3L;

            // A blade's strike covers ticks 0 to 6 of its local clock: t climbs 0, 1/3, 2/3, 1
            // over ticks 0–3 and falls back to 0 by tick 6, while Long.MIN_VALUE keeps idle blades
            // outside this range.
            if (target != null && local >= 0L && local <= 6L) {
                double t = local <= 3L ? local / 3.0D : (6.0D - local) / 3.0D;
                t = Mth.m_14008_(t, 0.0D, 1.0D);
                // Smoothstep easing, 3t² − 2t³: at t = 1/3 the blade is 7/27, about 0.26, of the
                // way from its orbit point to the strike point.
                double eased = t * t * (3.0D - 2.0D * t);
                Vec3 strike = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                destination = orbit.m_165921_(strike, eased);
                // Damage lands once per blade at or after the strike peak, guarded by bit i of
                // hitMask; with at most 3 blades only bits 0–2 are used.
                if (local >= 3L && (hitMask & (1 << i)) == 0) {
                    // At rank 3 the fraction is 0.48, so an attribute value of 10 gives 4.8
                    // damage, and any result below 1.25 is raised to 1.25.
                    float fraction = 0.33F + state.rank() * 0.05F;
                    float damage = (float) player.m_21133_(Attributes.f_22281_) * fraction;
                    SwordArcaneEvents.specialHurt(target, player, Math.max(1.25F, damage));
                    hitMask |= 1 << i;
                    level.m_8767_(ParticleTypes.f_123766_, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                            1, 0.08D, 0.08D, 0.08D, 0.0D);
                    level.m_8767_(ParticleTypes.f_123809_, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                            9 + state.rank() * 2, 0.18D, 0.22D, 0.18D, 0.11D);
                    level.m_8767_(ParticleTypes.f_123810_, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                            3 + state.rank(), 0.10D, 0.13D, 0.10D, 0.045D);
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                            0.52F, 1.34F + i * 0.09F);
                    level.m_5594_(null, target.m_20183_(), SoundEvents.f_144052_, SoundSource.PLAYERS,
                            0.24F, 1.55F + i * 0.07F);
                }
            }

            display.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            // Same angle as orbitPoint, but spaced by the number of listed displays instead of by
            // rank.
            double orbitAngle = now * 0.095D + i * (Math.PI * 2.0D / Math.max(1, state.displays().size()));
            // Rotation wobbles with the orbit angle, by ±18 around the player's m_146908_ plus 180
            // and by ±17 around −34.
            display.m_146922_(player.m_146908_() + 180.0F + (float) Math.cos(orbitAngle) * 18.0F);
            display.m_146926_(-34.0F + (float) Math.sin(orbitAngle) * 17.0F);
            // Trail particles appear every fifth tick, offset by index so the blades do not emit
            // together; rank 3 adds a second particle every 15th tick.
            if ((now + i) % 5L == 0L) {
                level.m_8767_(ParticleTypes.f_175830_, destination.f_82479_, destination.f_82480_,
                        destination.f_82481_, 1, 0.035D, 0.05D, 0.035D, 0.018D);
                if (state.rank() >= 3 && (now + i) % 15L == 0L) {
                    level.m_8767_(ParticleTypes.f_123797_, destination.f_82479_, destination.f_82480_,
                            destination.f_82481_, 1, 0.025D, 0.03D, 0.025D, 0.012D);
                }
            }
        }

        // The attack ends one tick after the last blade's 6-tick strike: with 3 blades, once more
        // than (3−1)×3+7 = 13 ticks have passed since the start.
        if (state.attackStart() >= 0L
                && now - state.attackStart() > (state.displays().size() - 1) * 3L + 7L) attackFinished = true;
        // Finishing clears the target, resets attackStart to −1 and hitMask to 0, and keeps
        // readyAt so the cooldown still applies.
        ACTIVE.put(player.m_20148_(), new RetinueState(state.displays(), state.item(), state.rank(),
                attackFinished ? null : state.target(), attackFinished ? -1L : state.attackStart(), state.readyAt(),
                attackFinished ? 0 : hitMask));
    }

    /**
     * Returns the stored state if the rank, the item (compared by identity), the display count and
     * every display entity still match; otherwise it discards the old blades and spawns rank new
     * ones on their orbit points.
     */
    private static RetinueState ensure(ServerPlayer player, ServerLevel level, ItemStack sword, int rank) {
        RetinueState current = ACTIVE.get(player.m_20148_());
        boolean valid = current != null && current.rank() == rank && current.item() == sword.m_41720_()
                && current.displays().size() == rank;
        if (valid) for (UUID id : current.displays()) {
            if (!(level.m_8791_(id) instanceof Display.ItemDisplay)) {
                valid = false;
                break;
            }
        }
        if (valid) return current;

        // Discarding first removes stale blades, so a rebuild never leaves extra displays behind.
        discard(player.m_20148_(), level);
        List<UUID> displays = new ArrayList<>();
        for (int i = 0; i < rank; i++) {
            Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
            // A null display skips that blade and leaves fewer displays than rank, so the next
            // ensure call fails the size check and rebuilds.
            if (display == null) continue;
            ItemStack appearance = sword.m_41777_();
            appearance.m_41764_(1);
            display.m_141942_(0).m_142104_(appearance);
            // Display settings are applied through a save/load round trip of the entity's NBT
            CompoundTag tag = display.m_20240_(new CompoundTag());
            tag.m_128359_("item_display", "fixed");
            CompoundTag transformation = new CompoundTag();
            transformation.m_128365_("translation", floatList(0.0F, 0.0F, 0.0F));
            transformation.m_128365_("left_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
            // Blades render at 0.68 scale with identity rotations, the quaternion (0, 0, 0, 1).
            transformation.m_128365_("scale", floatList(0.68F, 0.68F, 0.68F));
            transformation.m_128365_("right_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
            tag.m_128365_("transformation", transformation);
            display.m_20258_(tag);
            display.m_20242_(true);
            display.m_20331_(true);
            display.m_146915_(false);
            // The flag together with the SPAWNING entry lets this blade through cleanLoadedGhosts;
            // the flag alone causes later joins of saved copies to be cancelled.
            display.getPersistentData().m_128379_(VISUAL_TAG, true);
            Vec3 p = orbitPoint(player, level.m_46467_(), i, rank);
            display.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            // Registered before the display is added to the level, so the HIGHEST-priority join
            // handler finds it when the display joins.
            SPAWNING.add(display.m_20148_());
            level.m_7967_(display);
            displays.add(display.m_20148_());
        }
        // A new state starts idle, with no target, attackStart −1, readyAt 0 and an empty hit
        // mask.
        RetinueState created = new RetinueState(displays, sword.m_41720_(), rank, null, -1L, 0L, 0);
        ACTIVE.put(player.m_20148_(), created);
        return created;
    }

    /**
     * Places a blade on an ellipse centred 0.76 behind and 1.43 above the player; blades sit
     * 2π/rank apart, and the angle advances 0.095 radians per tick, about 66 ticks per revolution.
     */
    private static Vec3 orbitPoint(ServerPlayer player, long now, int index, int rank) {
        int count = Math.max(1, rank);
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 1.0E-5D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        forward = forward.m_82541_();
        Vec3 back = forward.m_82490_(-1.0D);
        // Right is the forward vector turned a quarter turn in the horizontal plane, (−z, 0, x).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        double angle = now * 0.095D + index * (Math.PI * 2.0D / count);
        Vec3 centre = player.m_20182_().m_82549_(back.m_82490_(0.76D)).m_82520_(0.0D, 1.43D, 0.0D);
        // At rank 3 the horizontal half-width is 0.415 and the vertical half-height is 0.324, plus
        // a depth wobble of 0.055.
        double side = Math.cos(angle) * (0.34D + rank * 0.025D);
        double rise = Math.sin(angle) * (0.27D + rank * 0.018D);
        double depth = Math.sin(angle) * 0.055D;
        return centre.m_82549_(right.m_82490_(side)).m_82549_(back.m_82490_(depth)).m_82520_(0.0D, rise, 0.0D);
    }

    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        // Builds the list tags that hold the translation, scale and rotation values of the display
        // transformation.
        for (float value : values) list.add(FloatTag.m_128566_(value));
        return list;
    }

    // Retinue displays loaded back from saved chunks are dropped; only ones spawned this session may join
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cleanLoadedGhosts(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("phantasmal_retinue")) return;
        if (event.getEntity() instanceof Display.ItemDisplay display
                && display.getPersistentData().m_128471_(VISUAL_TAG)) {
            // Removing the UUID consumes it, so any later join of the same display is cancelled.
            if (SPAWNING.remove(display.m_20148_())) return;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Unlike the other handlers this one skips the config check, so blades are removed on
        // logout even with the feature turned off.
        if (event.getEntity().m_9236_() instanceof ServerLevel level) discard(event.getEntity().m_20148_(), level);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!Config.isEnabled("phantasmal_retinue")) return;
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_() instanceof ServerLevel level)
            discard(player.m_20148_(), level);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!Config.isEnabled("phantasmal_retinue")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) return;
        // Discards against the level the player left, since the blades were spawned there; the
        // next tick's ensure spawns new ones in the new level.
        ServerLevel oldLevel = player.m_20194_().m_129880_(event.getFrom());
        if (oldLevel != null) discard(player.m_20148_(), oldLevel);
    }

    /**
     * Removes the player's state and calls m_146870_ on each display still found in the given
     * level; displays in other levels are not reached.
     */
    private static void discard(UUID player, ServerLevel level) {
        RetinueState state = ACTIVE.remove(player);
        if (state == null) return;
        for (UUID id : state.displays()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) entity.m_146870_();
        }
    }

    /**
     * Idle means target null and attackStart −1; bit i of hitMask records that blade i has struck
     * during the current attack.
     */
    private record RetinueState(List<UUID> displays, Item item, int rank, UUID target,
                                long attackStart, long readyAt, int hitMask) {
        RetinueState withAttack(UUID target, long start, long ready) {
            return new RetinueState(displays, item, rank, target, start, ready, 0);
        }
    }
}
