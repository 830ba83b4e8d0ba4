/*
 * An axe ability, started by right-click, that raises a pillar of block display entities under a
 * living target and then damages, affects and launches that target. Both interact handlers find a
 * target, one by ray cast and one from a direct entity click, and both pass it to activate.
 * activate checks a per-player cooldown kept in persistent data, samples the ground and spawns the
 * displays. Each cast becomes an ActiveRupture in the static ACTIVE map. levelTick advances every
 * cast each server tick: it animates the rise, applies the impact once and finally discards the
 * displays. serverStopped empties the map.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RuptureEvents {
    /**
     * These are keys in the player's persistent data. READY_AT holds the game time when the
     * cooldown ends, and LAST_CAST holds the game time of the latest cast.
     */
    private static final String READY_AT = "enchantaporeum:rupture_ready_at";
    private static final String LAST_CAST = "enchantaporeum:rupture_last_cast";
    /**
     * 160 ticks between casts, which is 8 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 160;

    /**
     * Timeline in ticks since the cast: the pillar rises over ticks 0 to 7, the hit lands at tick
     * 3 while it is still rising, and the pillar is removed once elapsed reaches 7 + 12 = 19.
     * SAFETY_LIFETIME (49 ticks) is the expiry passed to TemporaryVisualEntityManager for each
     * display.
     */
    private static final int RISE_TICKS = 7;
    private static final int IMPACT_TICK = 3;
    private static final int HOLD_TICKS = 12;
    private static final int SAFETY_LIFETIME = 49;

    /**
     * Casts still animating, grouped by dimension key so that levelTick only walks the list for
     * the level it is ticking.
     */
    private static final Map<ResourceKey<Level>, List<ActiveRupture>> ACTIVE = new HashMap<>();

    private RuptureEvents() {}

    /**
     * HIGHEST priority, so this runs, and may cancel the click, before listeners at lower
     * priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("rupture")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        ItemStack axe = event.getItemStack();
        // Zero when the stack is not an axe according to WeaponCompatibility or lacks the
        // enchantment.
        int level = ruptureLevel(axe);
        if (level <= 0) return;

        // A held-item click carries no entity, so the target comes from a ray cast limited to the
        // rank's range.
        LivingEntity target = lookedAtTarget(player, level);
        if (target == null) return;
        activate(player, target, level, event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("rupture")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        ItemStack axe = event.getItemStack();
        int level = ruptureLevel(axe);
        if (level <= 0 || !validTarget(player, target)) return;
        // Uses the same range as the ray cast, compared squared: rank 2 allows a squared distance
        // up to 100, that is 10 blocks.
        if (player.m_20280_(target) > range(level) * range(level)) return;
        if (!player.m_142582_(target)) return;
        activate(player, target, level, event);
    }

    /**
     * The same-tick check comes before the cooldown check, so a duplicate event is swallowed
     * without touching stored times. While the cooldown is running the click is still consumed.
     */
    private static void activate(ServerPlayer player, LivingEntity target, int rank, PlayerInteractEvent event) {
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        final long now = server.m_46467_();
        CompoundTag data = player.getPersistentData();
        // Both hand and entity interact events can fire in the same tick; only cast once.
        if (data.m_128441_(LAST_CAST) && data.m_128454_(LAST_CAST) == now) {
            event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        long readyAt = data.m_128454_(READY_AT);
        if (now < readyAt) {
            event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        GroundSample ground = groundBelow(server, target);
        if (ground == null) return;
        BlockPos blockUnderTarget = ground.pos();
        BlockState state = ground.state();

        // From here the cast is committed. The click is consumed, the rank is clamped to 1-3, and
        // both timestamps are written before any entity spawns, so the cooldown runs even if no
        // display appears.
        event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
        rank = Mth.m_14045_(rank, 1, 3);
        long ready = now + COOLDOWN_TICKS;
        data.m_128356_(READY_AT, ready);
        data.m_128356_(LAST_CAST, now);
        CooldownDisplayManager.start(player, "rupture", "Rupture " + roman(rank), now, ready);

        int height = pillarHeight(rank);
        // If no display could be created, nothing is tracked, so levelTick never holds an empty
        // pillar.
        List<Display.BlockDisplay> displays = createPillar(server, state, height, now);
        if (displays.isEmpty()) return;
        ActiveRupture rupture = new ActiveRupture(player.m_20148_(), target.m_20148_(), blockUnderTarget, state, rank, height, now, displays);
        ACTIVE.computeIfAbsent(server.m_46472_(), ignored -> new ArrayList<>()).add(rupture);
        // Places the new displays at rise 0, fully buried, before the first tick moves them.
        positionPillar(rupture, 0.0);

        // Burst at the top face of the ground block. The particle count grows with rank, e.g. 24 +
        // 3*5 = 39 at rank 3.
        server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), blockUnderTarget.m_123341_() + .5, blockUnderTarget.m_123342_() + 1.02, blockUnderTarget.m_123343_() + .5, 24 + rank * 5, .48, .06, .48, .13);
        server.m_8767_(ParticleTypes.f_123759_, blockUnderTarget.m_123341_() + .5, blockUnderTarget.m_123342_() + 1.02, blockUnderTarget.m_123343_() + .5, 8, .38, .05, .38, .035);
        server.m_5594_(null, blockUnderTarget, SoundEvents.f_12442_, SoundSource.PLAYERS, .82F, .62F);
    }

    /**
     * Spawns one display per pillar block, each given the sampled ground state through its NBT
     * under block_state. Positions are left to positionPillar. A null from the entity factory just
     * gives a shorter list, and positionPillar stacks whatever is present.
     */
    private static List<Display.BlockDisplay> createPillar(ServerLevel level, BlockState state, int height, long now) {
        List<Display.BlockDisplay> displays = new ArrayList<>();
        for (int i = 0; i < height; i++) {
            Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
            if (display == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("block_state", NbtUtils.m_129202_(state));
            display.m_20258_(tag);
            display.m_20242_(true);
            TemporaryVisualEntityManager.mark(display, now + SAFETY_LIFETIME);
            level.m_7967_(display);
            displays.add(display);
        }
        return displays;
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (!Config.isEnabled("rupture")) return;
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        List<ActiveRupture> ruptures = ACTIVE.get(level.m_46472_());
        if (ruptures == null) return;

        final long now = level.m_46467_();
        Iterator<ActiveRupture> iterator = ruptures.iterator();
        while (iterator.hasNext()) {
            ActiveRupture rupture = iterator.next();
            // elapsed is 0 on the cast tick, and all the timing below is measured from it.
            long elapsed = now - rupture.startedAt;
            Entity targetEntity = level.m_8791_(rupture.target);
            Entity casterEntity = level.m_8791_(rupture.caster);
            // Caster and target are looked up by UUID in this level only. A missing or dead
            // target, or a caster not found here as a ServerPlayer, ends the rupture and removes
            // its displays at once.
            if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_() || !(casterEntity instanceof ServerPlayer)) {
                discard(rupture.displays);
                iterator.remove();
                continue;
            }

            // Ease-out cubic rise of the pillar over RISE_TICKS.
            double progress = Mth.m_14008_(elapsed / (double) RISE_TICKS, 0.0, 1.0);
            // At elapsed 3, progress = 3/7 ≈ 0.43 and eased = 1 - 0.57³ ≈ 0.81, so the pillar is
            // about four-fifths up when the impact lands.
            double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
            positionPillar(rupture, eased);

            if (elapsed < RISE_TICKS) {
                // Particles follow the pillar's rising top edge, at base top + height*eased.
                double leadingY = rupture.base.m_123342_() + 1.0 + rupture.height * eased;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, rupture.state), rupture.base.m_123341_() + .5, leadingY, rupture.base.m_123343_() + .5, 5 + rupture.rank * 2, .43, .08, .43, .055);
                // Sound plays on elapsed ticks 0, 2, 4 and 6, with pitch climbing from 0.72 toward
                // 1.0 as progress grows.
                if ((elapsed & 1L) == 0L) {
                    level.m_5594_(null, rupture.base, SoundEvents.f_12447_, SoundSource.PLAYERS, .35F, .72F + (float) progress * .28F);
                }
            }
            // impacted makes resolveImpact run once per rupture, even though elapsed >=
            // IMPACT_TICK stays true on every later tick.
            if (!rupture.impacted && elapsed >= IMPACT_TICK) {
                rupture.impacted = true;
                resolveImpact(level, rupture);
            }
            // At 19 ticks the displays are discarded. Removing through the iterator keeps the loop
            // valid while the list shrinks.
            if (elapsed >= RISE_TICKS + HOLD_TICKS) {
                discard(rupture.displays);
                iterator.remove();
            }
        }
        // Dropping empty lists lets later ticks return early at the null check.
        if (ruptures.isEmpty()) ACTIVE.remove(level.m_46472_());
    }

    private static void positionPillar(ActiveRupture rupture, double rise) {
        // Blocks start fully buried below the base and emerge as rise goes from 0 to 1.
        double buriedOffset = -rupture.height * (1.0 - rise);
        // With height 5 at rise 0 the offset is -5, so display i sits at base.y + i - 4 and the
        // top one sits at base.y. At rise 1 the displays fill base.y + 1 through base.y + 5,
        // directly above the ground block.
        for (int i = 0; i < rupture.displays.size(); i++) {
            Display.BlockDisplay display = rupture.displays.get(i);
            display.m_6034_(rupture.base.m_123341_(), rupture.base.m_123342_() + 1.0 + i + buriedOffset, rupture.base.m_123343_());
        }
    }

    /**
     * Re-checks caster and target because time has passed since the cast. The hit is skipped if
     * the target is more than 8 blocks from the pillar's midpoint (squared distance 64), for
     * example when it moved away before tick 3.
     */
    private static void resolveImpact(ServerLevel level, ActiveRupture rupture) {
        Entity rawTarget = level.m_8791_(rupture.target);
        Entity rawCaster = level.m_8791_(rupture.caster);
        if (!(rawTarget instanceof LivingEntity target) || !target.m_6084_() || !(rawCaster instanceof ServerPlayer player)) return;
        Vec3 center = Vec3.m_82512_(rupture.base).m_82520_(0.0, rupture.height * 0.5, 0.0);
        if (target.m_20182_().m_82557_(center) > 64.0) return;

        // Rank sets damage to 3, 5 or 7 and the minimum upward velocity to 0.82, 1.02 or 1.22.
        float damage = switch (rupture.rank) {
            case 1 -> 3.0F;
            case 2 -> 5.0F;
            default -> 7.0F;
        };
        double launch = switch (rupture.rank) {
            case 1 -> 0.82;
            case 2 -> 1.02;
            default -> 1.22;
        };
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
        // A 60-tick effect at amplifier 1 is applied along with the damage.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        Vec3 motion = target.m_20184_();
        // Horizontal motion keeps only a quarter. Vertical speed is raised to launch unless it is
        // already higher, so the hit never slows a target that is already rising faster.
        target.m_20334_(motion.f_82479_ * 0.25, Math.max(motion.f_82480_, launch), motion.f_82481_ * 0.25);
        target.f_19864_ = true;
        target.f_19789_ = 0.0F;

        double impactY = target.m_20186_() + 0.18;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, rupture.state), target.m_20185_(), impactY, target.m_20189_(), 42 + rupture.rank * 8, .72, .24, .72, .19);
        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), impactY, target.m_20189_(), 12, .5, .14, .5, .065);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * .5, target.m_20189_(), 12, .45, .4, .45, .12);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, .68F, .86F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12057_, SoundSource.PLAYERS, .72F, .72F + rupture.rank * .05F);
    }

    /**
     * Skips null entries and displays already removed, so repeated calls on one list do nothing
     * more.
     */
    private static void discard(List<Display.BlockDisplay> displays) {
        for (Display.BlockDisplay display : displays) {
            if (display != null && !display.m_213877_()) display.m_146870_();
        }
    }

    /**
     * The search box is the player's box stretched along the look vector by range and grown by 1
     * on each side, so entities near the ray are candidates. The entity hit is capped at range
     * squared.
     */
    private static LivingEntity lookedAtTarget(ServerPlayer player, int level) {
        double range = range(level);
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, start, end, search, entity -> entity instanceof LivingEntity living && validTarget(player, living), range * range);
        if (entityHit == null || !(entityHit.m_82443_() instanceof LivingEntity target)) return null;
        // Reject targets hidden behind a block closer than the entity hit.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS && start.m_82557_(blockHit.m_82450_()) < start.m_82557_(entityHit.m_82450_())) return null;
        return target;
    }

    /**
     * Shared by both click paths and the ray-cast predicate, so the same entities qualify either
     * way.
     */
    private static boolean validTarget(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_() && !target.m_5833_() && !player.m_7307_(target);
    }

    /**
     * Starts just under the target's feet, 0.08 below the bottom of its box, and steps down
     * through five blocks (i = 0 to 4). It takes the first block that is present and not rendered
     * invisible, so a target standing a few blocks up still gets a pillar matching the ground
     * below.
     */
    private static GroundSample groundBelow(ServerLevel level, LivingEntity target) {
        BlockPos start = BlockPos.m_274561_(target.m_20185_(), target.m_20191_().f_82289_ - .08, target.m_20189_());
        for (int i = 0; i <= 4; i++) {
            BlockPos pos = start.m_6625_(i);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60799_() != RenderShape.INVISIBLE) return new GroundSample(pos, state);
        }
        // No visible block within reach: fall back to stone at the target's feet.
        return new GroundSample(start, Blocks.f_50069_.m_49966_());
    }

    /**
     * Enchantment levels above 3 count as 3.
     */
    private static int ruptureLevel(ItemStack stack) {
        if (stack.m_41619_() || !WeaponCompatibility.isAxeWeapon(stack)) return 0;
        return Mth.m_14045_(stack.getEnchantmentLevel(ModEnchantments.RUPTURE.get()), 0, 3);
    }

    /**
     * The level is clamped to 1-3 first, so 0 maps to 7 blocks and 5 maps to 13.
     */
    private static double range(int level) {
        return switch (Mth.m_14045_(level, 1, 3)) {
            case 1 -> 7.0;
            case 2 -> 10.0;
            default -> 13.0;
        };
    }

    private static int pillarHeight(int level) {
        return switch (Mth.m_14045_(level, 1, 3)) {
            case 1 -> 3;
            case 2 -> 4;
            default -> 5;
        };
    }

    /**
     * Unlike range and pillarHeight this does not clamp, so any value other than 1 or 2 shows III.
     * activate passes an already-clamped rank.
     */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            default -> "III";
        };
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        for (List<ActiveRupture> ruptures : ACTIVE.values()) {
            for (ActiveRupture rupture : ruptures) discard(rupture.displays);
        }
        ACTIVE.clear();
    }

    private record GroundSample(BlockPos pos, BlockState state) {}

    /**
     * Per-cast state. It holds UUIDs rather than entity references, so each tick resolves the
     * current entities and notices when they are gone. impacted is the only field that changes
     * after construction.
     */
    private static final class ActiveRupture {
        private final UUID caster;
        private final UUID target;
        private final BlockPos base;
        private final BlockState state;
        private final int rank;
        private final int height;
        private final long startedAt;
        private final List<Display.BlockDisplay> displays;
        private boolean impacted;

        private ActiveRupture(UUID caster, UUID target, BlockPos base, BlockState state, int rank, int height, long startedAt, List<Display.BlockDisplay> displays) {
            this.caster = caster;
            this.target = target;
            this.base = base.m_7949_();
            this.state = state;
            this.rank = rank;
            this.height = height;
            this.startedAt = startedAt;
            this.displays = displays;
        }
    }
}
