/*
 * Sword right-clicks start a timed effect: a ring of item-display blades rises around the player
 * and lunges at nearby threats. activate checks the stack and cooldown, clears any earlier garden,
 * spawns the displays and stores a GardenState in ACTIVE keyed by player UUID. Each player tick,
 * tick reads that state, moves every blade by the game time elapsed since activation, deals at
 * most one hit per blade and drops the state after tick 14. cleanLoadedVisuals admits only
 * displays listed in SPAWNING, and the death, logout and dimension-change handlers call clear to
 * remove a garden early.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BladegardenEvents {
    /**
     * Key in the player's persistent data holding the game time before which activate refuses to
     * start a new garden.
     */
    private static final String READY_AT = "enchantaporeum:bladegarden_ready_at";
    /**
     * Boolean marker in each blade display's persistent data, which cleanLoadedVisuals uses to
     * recognise blades.
     */
    private static final String VISUAL_TAG = "enchantaporeum:bladegarden_visual";
    /**
     * Static and shared by every level, so entries are keyed by player, with at most one garden
     * per player; activate replaces the entry, tick rewrites it each tick and clear removes it.
     */
    private static final Map<UUID, GardenState> ACTIVE = new HashMap<>();
    /**
     * Display UUIDs added in activate just before spawning; cleanLoadedVisuals removes each on its
     * join, so an id lets exactly one join through.
     */
    private static final Set<UUID> SPAWNING = new HashSet<>();

    private BladegardenEvents() {
    }

    /**
     * All three right-click handlers run at highest priority and share activate, so a qualifying
     * click on air, a block or an entity is canceled before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }

        activate(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }

        activate(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }

        activate(event);
    }

    private static void activate(PlayerInteractEvent event) {
        // Returns for non-server players, non-server levels, or when player.m_6144_() is false.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level) || !player.m_6144_()) {
            return;
        }

        ItemStack sword = event.getItemStack();
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.BLADEGARDEN.get()), 0, 3);
        // A rank of zero or less, or a stack WeaponCompatibility rejects, leaves the event
        // untouched for other handlers.
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        // Cancellation comes before the cooldown test, so a click during cooldown is still
        // consumed and does nothing else.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(READY_AT)) {
            return;
        }

        // Rank 1 gives 200 ticks and rank 3 gives 160; READY_AT stores the absolute game time at
        // which the next activation is allowed.
        long cooldown = 220L - rank * 20L;
        player.getPersistentData().m_128356_(READY_AT, now + cooldown);
        CooldownDisplayManager.start(player, "bladegarden", "Bladegarden " + rank, now, now + cooldown);
        // Any earlier garden's displays are removed first, because the ACTIVE.put below would
        // overwrite the only record of them.
        clear(player.m_20148_(), level);

        // Rank 1 gives 4 blades on radius 1.67 with a 5.5 search radius; rank 3 gives 8 blades on
        // radius 1.91 with a 6.5 search radius.
        int count = 2 + rank * 2;
        double radius = 1.55D + rank * 0.12D;
        List<LivingEntity> targets = nearbyThreats(level, player, 5.0D + rank * 0.5D);
        Map<Integer, Integer> assigned = new HashMap<>();
        List<BladeState> blades = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            double ground = groundY(level, x, player.m_20186_(), z);
            Vec3 root = new Vec3(x, ground, z);
            LivingEntity target = null;

            // Spread blades over the nearest threats, at most two blades per target.
            if (!targets.isEmpty()) {
                for (int step = 0; step < targets.size(); step++) {
                    // Each blade starts its search at index i, so with 3 targets and 6 blades they
                    // go t0, t1, t2, t0, t1, t2; with one target only the first two blades get it
                    // and the rest stay untargeted.
                    LivingEntity candidate = targets.get((i + step) % targets.size());
                    int used = assigned.getOrDefault(candidate.m_19879_(), 0);
                    if (used < 2) {
                        target = candidate;
                        assigned.put(candidate.m_19879_(), used + 1);
                        break;
                    }
                }
            }

            Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
            if (display == null) {
                continue;
            }

            ItemStack appearance = sword.m_41777_();
            appearance.m_41764_(1);
            display.m_141942_(0).m_142104_(appearance);
            // The tag from display.m_20240_ gets the fixed item_display mode and a transformation
            // with identity rotations and uniform scale 0.72, and is passed back through
            // display.m_20258_.
            CompoundTag tag = display.m_20240_(new CompoundTag());
            tag.m_128359_("item_display", "fixed");
            CompoundTag transform = new CompoundTag();
            transform.m_128365_("translation", floats(0.0F, 0.0F, 0.0F));
            transform.m_128365_("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
            transform.m_128365_("scale", floats(0.72F, 0.72F, 0.72F));
            transform.m_128365_("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
            tag.m_128365_("transformation", transform);
            display.m_20258_(tag);
            display.m_20242_(true);
            display.m_20331_(true);
            display.m_146915_(false);
            display.getPersistentData().m_128379_(VISUAL_TAG, true);
            // The start 0.85 below root is the same offset tick uses at elapsed 0, so the first
            // tick does not jump the blade.
            display.m_6034_(root.f_82479_, root.f_82480_ - 0.85D, root.f_82481_);
            display.m_146922_((float) Math.toDegrees(angle) + 90.0F);
            display.m_146926_(-32.0F);
            // The UUID goes into SPAWNING before level.m_7967_, so cleanLoadedVisuals, which
            // cancels tagged displays not in that set, lets this blade join.
            SPAWNING.add(display.m_20148_());
            level.m_7967_(display);
            // A null target means the blade only rises and then hovers.
            blades.add(new BladeState(display.m_20148_(), target == null ? null : target.m_20148_(), root, false));
        }

        // start is the activation game time, and tick measures every phase from it.
        ACTIVE.put(player.m_20148_(), new GardenState(blades, rank, now));
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.12D, player.m_20189_(),
                12 + rank * 5, radius * 0.35D, 0.08D, radius * 0.35D, 0.035D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS,
                0.6F, 0.82F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        GardenState state = ACTIVE.get(player.m_20148_());
        if (state == null) {
            return;
        }

        // Elapsed counts game ticks since activation, independent of how many player ticks
        // actually ran.
        long elapsed = level.m_46467_() - state.start;
        List<BladeState> updated = new ArrayList<>();
        for (int i = 0; i < state.blades.size(); i++) {
            BladeState blade = state.blades.get(i);
            Entity entity = level.m_8791_(blade.display);
            if (!(entity instanceof Display.ItemDisplay display)) {
                // A blade whose display can no longer be found in this level is left out of
                // updated and so is forgotten.
                continue;
            }

            // The end height of the rise: -0.85 + 1.57 = 0.72 above root.
            Vec3 risen = blade.root.m_82520_(0.0D, 0.72D, 0.0D);
            Vec3 pos;
            boolean hit = blade.hit;

            // Ticks 0-6: rise out of the ground; ticks 7-12: lunge at the target; after 14: removed.
            if (elapsed <= 6L) {
                double t = Mth.m_14008_(elapsed / 6.0D, 0.0D, 1.0D);
                // Cubic ease-out: at elapsed 3, t = 0.5 and eased = 0.875, so the blade sits 0.524
                // above root.
                double eased = 1.0D - Math.pow(1.0D - t, 3.0D);
                pos = blade.root.m_82520_(0.0D, -0.85D + 1.57D * eased, 0.0D);
                if ((elapsed + i) % 2L == 0L) {
                    level.m_8767_(ParticleTypes.f_123796_, blade.root.f_82479_, blade.root.f_82480_ + 0.08D,
                            blade.root.f_82481_, 1, 0.08D, 0.025D, 0.08D, 0.015D);
                }
            } else {
                // The target is looked up again every tick; a missing target, a non-living one, or
                // one failing m_6084_ makes the blade hover at risen.
                LivingEntity target = blade.target != null
                        && level.m_8791_(blade.target) instanceof LivingEntity living
                        && living.m_6084_() ? living : null;
                if (target != null && elapsed <= 12L) {
                    Vec3 strike = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
                    // Smoothstep over elapsed 6 to 11, held at 1 on tick 12: at elapsed 8, t = 0.4
                    // and eased = 0.352 of the way from risen to strike.
                    double t = Mth.m_14008_((elapsed - 6.0D) / 5.0D, 0.0D, 1.0D);
                    double eased = t * t * (3.0D - 2.0D * t);
                    pos = risen.m_165921_(strike, eased);
                    Vec3 direction = strike.m_82546_(risen);
                    display.m_146922_((float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 180.0D / Math.PI) - 90.0F);
                    display.m_146926_(-15.0F);
                    // The hit flag is copied into the next BladeState, so each blade damages once,
                    // first at elapsed 10 while it is still moving.
                    if (!hit && elapsed >= 10L) {
                        // The multiplier is 0.18, 0.22 or 0.26 for ranks 1 to 3; an attribute
                        // value of 8 at rank 2 gives 1.76, and the Math.max below keeps damage at
                        // least 1.
                        float damage = (float) player.m_21133_(Attributes.f_22281_)
                                * (0.14F + state.rank * 0.04F);
                        SwordArcaneEvents.specialHurt(target, player, Math.max(1.0F, damage));
                        hit = true;
                        level.m_8767_(ParticleTypes.f_123766_, strike.f_82479_, strike.f_82480_, strike.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.0D);
                        level.m_8767_(ParticleTypes.f_123797_, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                                5 + state.rank * 2, 0.15D, 0.18D, 0.15D, 0.06D);
                        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_,
                                SoundSource.PLAYERS, 0.42F, 1.18F + i * 0.04F);
                    }
                } else {
                    // This branch also covers a targeted blade at elapsed 13 and 14, which snaps
                    // back to risen before removal.
                    pos = risen;
                }
            }

            display.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Blades stay through elapsed 14 and are removed on the first tick after it.
            if (elapsed > 14L) {
                display.m_146870_();
            } else {
                updated.add(new BladeState(blade.display, blade.target, blade.root, hit));
            }
        }

        // A fresh GardenState carries the new hit flags; an empty list or elapsed past 14 ends the
        // garden.
        if (elapsed <= 14L && !updated.isEmpty()) {
            ACTIVE.put(player.m_20148_(), new GardenState(updated, state.rank, state.start));
        } else {
            ACTIVE.remove(player.m_20148_());
        }
    }

    // Blade visuals may only join the level when spawned by activate; leftovers loaded from saved chunks are dropped.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cleanLoadedVisuals(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }
        if (!(event.getEntity() instanceof Display.ItemDisplay display)
                || !display.getPersistentData().m_128471_(VISUAL_TAG)) {
            return;
        }
        // Only a display listed by activate passes, and only once; a second join of the same
        // tagged display is canceled.
        if (SPAWNING.remove(display.m_20148_())) {
            return;
        }
        event.setCanceled(true);
    }

    private static List<LivingEntity> nearbyThreats(ServerLevel level, ServerPlayer player, double radius) {
        // Candidates come from the player's bounding box grown by radius, not from a sphere.
        AABB box = player.m_20191_().m_82400_(radius);
        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, living ->
                living.m_6084_()
                        && living != player
                        && !player.m_7307_(living)
                        && !(living instanceof Player p && (p.m_7500_() || p.m_5833_()))
                        && (living instanceof Enemy || living instanceof Player || living.m_21188_() == player)
        );
        // Sorted ascending by player.m_20280_, so the targeting loop in activate tries index 0
        // first.
        list.sort(Comparator.comparingDouble(player::m_20280_));
        return list;
    }

    private static double groundY(ServerLevel level, double x, double playerY, double z) {
        // Scans six positions, from one block above playerY down to four below, and returns the
        // top face of the first position whose shape fails m_83281_; if none does, playerY is
        // used.
        BlockPos base = BlockPos.m_274561_(x, playerY + 1.0D, z);
        for (int dy = 0; dy >= -5; dy--) {
            BlockPos pos = base.m_7918_(0, dy, 0);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos.m_123342_() + 1.0D;
            }
        }
        return playerY;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

    private static void clear(UUID player, ServerLevel level) {
        // Removing from ACTIVE first ends ticking even when a display cannot be found in the given
        // level.
        GardenState state = ACTIVE.remove(player);
        if (state == null) {
            return;
        }
        for (BladeState blade : state.blades) {
            Entity entity = level.m_8791_(blade.display);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!Config.isEnabled("bladegarden") || !(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        clear(player.m_20148_(), level);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Unlike the other handlers, logout cleanup runs even when bladegarden is disabled in
        // Config.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        clear(player.m_20148_(), level);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!Config.isEnabled("bladegarden")) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null) {
            return;
        }
        // The displays were spawned in the level being left, so clear must look them up there and
        // not in the player's new level.
        ServerLevel oldLevel = player.m_20194_().m_129880_(event.getFrom());
        if (oldLevel != null) {
            clear(player.m_20148_(), oldLevel);
        }
    }

    /**
     * Immutable per-blade record; tick replaces it to change hit, and target is null for
     * untargeted blades.
     */
    private record BladeState(UUID display, UUID target, Vec3 root, boolean hit) {
    }

    private record GardenState(List<BladeState> blades, int rank, long start) {
    }
}
