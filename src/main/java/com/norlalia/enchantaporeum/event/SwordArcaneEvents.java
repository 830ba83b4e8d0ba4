/*
 * Turns several sword enchantments into timed special attacks that run only on the server.
 * Right-click handlers and the public activate methods check a per-player ready tick kept in
 * persistent data, then pick targets and store a small state record in a static map keyed by the
 * player's UUID. At the END phase of each player tick, those records are advanced: the tick code
 * deals damage through specialHurt, spawns particles and sounds, and removes the record when the
 * attack finishes or its target is gone. Block displays spawned by Earthsplitter are tracked with
 * an expiry tick and discarded later. Logout clears every map entry and the attack-speed modifier
 * for that player.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordArcaneEvents {
    /**
     * Persistent-data keys for the level tick at which each ability may fire again. Each
     * activation compares now against the stored value and, when it fires, writes now plus that
     * ability's cooldown.
     */
    private static final String RAZOR_READY = "enchantaporeum:razor_waltz_ready_at";
    private static final String EARTH_READY = "enchantaporeum:earthsplitter_ready_at";
    private static final String METEOR_READY = "enchantaporeum:black_meteor_ready_at";
    private static final String JUDGEMENT_READY = "enchantaporeum:judgement_ready_at";
    private static final String SCARLET_READY = "enchantaporeum:scarlet_iai_ready_at";
    /**
     * A fixed UUID lets tickSurrounded remove the previous attack-speed modifier before adding a
     * new one, so at most one copy with this id is ever applied.
     */
    private static final UUID SURROUNDED_SPEED = UUID.fromString("8eb93a0e-6f37-4e16-a1b0-211616e19a29");
    /**
     * Dark red dust at scale 1.0, shared by the Scarlet Iai activation ring, the ambient aura, the
     * slash clouds, the rings and the finale.
     */
    private static final DustParticleOptions SCARLET = new DustParticleOptions(
            new Vector3f(0.72F, 0.015F, 0.035F), 1.0F);

    /**
     * Each map holds at most one in-progress attack per player, because every put replaces any
     * earlier entry for that UUID. All maps are static and shared by every player on the server.
     */
    private static final Map<UUID, RazorState> RAZOR = new HashMap<>();
    private static final Map<UUID, MeteorState> METEOR = new HashMap<>();
    private static final Map<UUID, WindscarState> WINDSCAR = new HashMap<>();
    private static final Map<UUID, JudgementState> JUDGEMENT = new HashMap<>();
    private static final Map<UUID, ScarletState> SCARLET_IAI = new HashMap<>();
    /**
     * Display entities spawned by Earthsplitter, each paired with the tick after which
     * cleanupDisplays discards it.
     */
    private static final Map<UUID, List<TempDisplay>> TEMP_DISPLAYS = new HashMap<>();
    /**
     * Ids from m_19879_ of entities that are inside specialHurt's hurt call at this moment;
     * isSpecialDamage reads this set.
     */
    private static final Set<Integer> SPECIAL_DAMAGE = new HashSet<>();

    private SwordArcaneEvents() {
    }

    /**
     * All three interaction events run at HIGHEST priority and share one dispatcher, so the same
     * checks apply whether the click hits air, a block or an entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        activateRightClick(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        activateRightClick(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickEntity(PlayerInteractEvent.EntityInteract event) {
        activateRightClick(event);
    }

    /**
     * The checks run in a fixed order: Crosscut, Scarlet Iai, Razor Waltz, then Black Meteor. Once
     * a branch that needs m_6144_ true matches, the method returns whether or not the ability
     * fired. So when Crosscut is ready, a click never reaches Scarlet or Razor.
     */
    private static void activateRightClick(PlayerInteractEvent event) {
        // The client side and non-server levels are ignored, so state and cooldowns only ever
        // change on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack sword = event.getItemStack();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        if (player.m_6144_()
                && sword.getEnchantmentLevel(ModEnchantments.CROSSCUT.get()) > 0
                && SwordCombatEvents.isCrosscutReady(player)) {
            // The event is cancelled only when the activation returns true. The activations also
            // return true while on cooldown, so a click during cooldown is still consumed.
            if (SwordCombatEvents.activateCrosscutFinisher(player, sword, level)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        // Scarlet Iai has no rank. Any enchantment level above zero behaves the same way, and
        // Razor Waltz is never reached while this enchantment is present and m_6144_ is true.
        if (player.m_6144_()
                && sword.getEnchantmentLevel(ModEnchantments.SCARLET_IAI.get()) > 0) {
            if (activateScarlet(player, sword, level)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        // clamp3 keeps every rank in 0..3, so a level 5 enchantment behaves like level 3 in every
        // formula below.
        int razor = clamp3(sword.getEnchantmentLevel(ModEnchantments.RAZOR_WALTZ.get()));
        if (player.m_6144_() && razor > 0) {
            if (activateRazor(player, sword, level, razor)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
        // Meteor is the only branch that needs m_6144_ false. It also needs m_20142_ true and
        // m_20096_ false.
        int meteor = clamp3(sword.getEnchantmentLevel(ModEnchantments.BLACK_METEOR.get()));
        if (!player.m_6144_() && player.m_20142_()
                && !player.m_20096_() && meteor > 0
                && activateMeteor(player, sword, level, meteor)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Queues a chain of slashes on the entity under the crosshair. It returns false only when
     * nothing is in reach, so the click then passes on to normal handling. Rank 2, for example,
     * gives a reach of 7 blocks, 5 slashes and a cooldown of 260 ticks.
     */
    private static boolean activateRazor(ServerPlayer player, ItemStack sword,
                                         ServerLevel level, int rank) {
        long now = level.m_46467_();
        // While the cooldown runs, the method returns true without any effect, so the caller still
        // cancels the event.
        if (now < player.getPersistentData().m_128454_(RAZOR_READY)) {
            return true;
        }
        LivingEntity target = findLookTarget(player, 5.0D + rank);
        if (target == null) {
            return false;
        }
        // The slash count is 3, 5 or 7 for ranks 1 to 3. tickRazor deals these one every two
        // ticks.
        int slashes = 1 + rank * 2;
        long cooldown = 300L - rank * 20L;
        // The cooldown is stored at activation, before any slash lands, so the ability's cooldown
        // starts at activation, not when the chain ends.
        player.getPersistentData().m_128356_(RAZOR_READY, now + cooldown);
        // Setting nextTick to now with done at 0 lets tickRazor fire the first slash at the next
        // player-tick end that runs.
        RAZOR.put(player.m_20148_(), new RazorState(
                target.m_20148_(), sword.m_41777_(), rank, slashes, now, 0));
        CooldownDisplayManager.start(player, "razor_waltz", "Razor Waltz " + rank,
                now, now + cooldown);
        level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                2 + rank, 0.20D, 0.24D, 0.20D, 0.0D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.8F, 1.18F);
        return true;
    }

    /**
     * Locks up to five targets in an 8-block cone in front of the player and starts a staged
     * strike that tickScarlet plays out. When nothing is in the cone, it returns false and does
     * not touch the cooldown.
     */
    private static boolean activateScarlet(ServerPlayer player, ItemStack sword,
                                           ServerLevel level) {
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(SCARLET_READY)) {
            return true;
        }
        // A minimum dot of 0.45 between the look vector and the direction to each target limits
        // the cone. The five targets are the nearest of those that pass.
        List<UUID> targets = targetsInCone(player, 8.0D, 0.45D, 5);
        if (targets.isEmpty()) {
            return false;
        }
        long cooldown = 600L;
        player.getPersistentData().m_128356_(SCARLET_READY, now + cooldown);
        // Setting nextTick to now + 8 delays the first phase by eight ticks, which leaves room for
        // this activation burst to play before any cuts appear.
        SCARLET_IAI.put(player.m_20148_(), new ScarletState(
                targets, sword.m_41777_(), now, now + 8L, 0));
        CooldownDisplayManager.start(player, "scarlet_iai", "Scarlet Iai", now, now + cooldown);
        player.m_5661_(Component.m_237113_("SCARLET IAI")
                .m_130940_(ChatFormatting.DARK_RED), true);
        // The 28 points are evenly spaced around the player. Radius alternates between 1.15 and
        // 1.43 on odd and even i, and height cycles through 0.12, 0.24, 0.36 and 0.48 above the
        // feet.
        for (int i = 0; i < 28; i++) {
            double angle = i * (Math.PI * 2.0D / 28.0D);
            double radius = 1.15D + (i & 1) * 0.28D;
            level.m_8767_(SCARLET,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 0.12D + (i % 4) * 0.12D,
                    player.m_20189_() + Math.sin(angle) * radius,
                    1, 0.010D, 0.015D, 0.010D, 0.004D);
        }
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(),
                player.m_20186_() + 1.0D, player.m_20189_(), 22, 0.45D, 0.65D, 0.45D, 0.055D);
        level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11679_,
                SoundSource.PLAYERS, 0.82F, 1.58F);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12516_, SoundSource.PLAYERS, 0.62F, 0.62F);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_215772_, SoundSource.PLAYERS, 0.38F, 1.42F);
        return true;
    }

    /**
     * Starts a dash toward the entity under the crosshair. Reach is 12, 14 or 16 blocks and the
     * cooldown is 160, 140 or 120 ticks for ranks 1 to 3. The dash gives up 18 ticks after
     * activation if it has not reached the target.
     */
    private static boolean activateMeteor(ServerPlayer player, ItemStack sword,
                                          ServerLevel level, int rank) {
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(METEOR_READY)) {
            return true;
        }
        LivingEntity target = findLookTarget(player, 10.0D + rank * 2.0D);
        if (target == null) {
            return false;
        }
        // At rank 3, for example, the cooldown is 180 - 60 = 120 ticks.
        long cooldown = 180L - rank * 20L;
        player.getPersistentData().m_128356_(METEOR_READY, now + cooldown);
        METEOR.put(player.m_20148_(), new MeteorState(
                target.m_20148_(), sword.m_41777_(), rank, now + 18L));
        CooldownDisplayManager.start(player, "black_meteor", "Meteor " + rank,
                now, now + cooldown);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12517_,
                SoundSource.PLAYERS, 0.8F, 0.72F + rank * 0.08F);
        return true;
    }

    /**
     * Public entry point called from elsewhere. It returns false when the player, level or held
     * sword does not qualify, so the caller can fall through. It returns true on cooldown and
     * after firing. It needs no target and fires even if nothing is hit.
     */
    public static boolean activateEarthsplitter(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !player.m_6144_()) {
            return false;
        }
        ItemStack sword = player.m_21205_();
        int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.EARTHSPLITTER.get()));
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            return false;
        }
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(EARTH_READY)) {
            return true;
        }
        long cooldown = 220L - rank * 20L;
        player.getPersistentData().m_128356_(EARTH_READY, now + cooldown);
        CooldownDisplayManager.start(player, "earthsplitter", "Earthsplitter " + rank, now, now + cooldown);
        // The look vector is flattened to the ground plane. When the player looks straight up or
        // down, horizontal returns a zero-length vector, and the fallback direction of +Z keeps
        // the fissure usable.
        Vec3 forward = horizontal(player.m_20154_());
        if (forward.m_82556_() < 0.00001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Perpendicular to forward in the horizontal plane; with forward (0,0,1), for example,
        // right is (-1,0,0). It places the walls on both sides and decides which way each hit
        // entity is shoved.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // The fissure is 9, 12 or 15 steps long for ranks 1 to 3, sampled one block apart.
        int length = 6 + rank * 3;
        // Hitboxes of neighbouring steps are 2.5 blocks wide and one block apart, so they overlap.
        // Recording entity ids here makes each entity take damage only once per activation.
        Set<Integer> struck = new HashSet<>();
        List<TempDisplay> visuals = TEMP_DISPLAYS.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
        BlockPos soundOrigin = player.m_20183_();
        for (int step = 0; step < length; step++) {
            // The first sample is 1.35 blocks ahead of the player, then 2.35, 3.35 and so on.
            double distance = 1.35D + step;
            Vec3 sample = player.m_20182_().m_82549_(forward.m_82490_(distance));
            BlockPos surface = surfaceNear(level,
                    BlockPos.m_274561_(sample.f_82479_, player.m_20186_() - 0.15D, sample.f_82481_));
            // When no surface lies within the scanned height range, the whole step is skipped,
            // with no walls, particles or damage at that spot.
            if (surface == null) {
                continue;
            }
            BlockState ground = level.m_8055_(surface);
            Vec3 top = Vec3.m_82512_(surface).m_82520_(0.0D, 0.58D, 0.0D);
            // The walls sit bank blocks to each side of the centre line. At rank 1, for example,
            // that is 1.16, then 1.24 and 1.32 on the next two steps, before the step % 3 term
            // repeats.
            double bank = 1.02D + rank * 0.14D + (step % 3) * 0.08D;
            for (int side : new int[]{-1, 1}) {
                Vec3 p = top.m_82549_(right.m_82490_(side * bank));
                // The lift cycles through 0.08, 0.18 and 0.28, and the right-hand wall is one step
                // of the cycle ahead of the left, so the two rows look jagged.
                double lift = 0.08D + ((step + (side > 0 ? 1 : 0)) % 3) * 0.10D;
                UUID id = spawnBlockDisplay(level, ground, p.m_82520_(0.0D, lift, 0.0D));
                if (id != null) {
                    // Each wall display is discarded by cleanupDisplays 22 ticks after activation;
                    // a null id means spawning failed and nothing needs tracking.
                    visuals.add(new TempDisplay(id, now + 22L));
                }
            }
            BlockParticleOption debris = new BlockParticleOption(ParticleTypes.f_123794_, ground);
            level.m_8767_(debris, top.f_82479_, top.f_82480_, top.f_82481_,
                    9 + rank * 3, bank * 0.55D, 0.12D, bank * 0.55D, 0.075D);
            if (step % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, top.f_82479_, top.f_82480_ + 0.08D, top.f_82481_,
                        3 + rank, 0.42D, 0.05D, 0.42D, 0.025D);
            }
            // The box is 2.5 blocks wide, centred on the surface point, and reaches 0.9 below it
            // and 2.1 above it.
            AABB hitbox = new AABB(top.f_82479_ - 1.25D, top.f_82480_ - 0.90D, top.f_82481_ - 1.25D,
                    top.f_82479_ + 1.25D, top.f_82480_ + 2.10D, top.f_82481_ + 1.25D);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, hitbox,
                    candidate -> candidate.m_6084_() && candidate != player && !player.m_7307_(candidate))) {
                if (!struck.add(living.m_19879_())) {
                    continue;
                }
                // Damage is the player's f_22281_ attribute times 0.9, 1.1 or 1.3, never below
                // 3.5. With an attribute value of 7 at rank 2, for example, damage is 7 × 1.1 =
                // 7.7.
                float fraction = 0.70F + rank * 0.20F;
                float damage = (float) player.m_21133_(Attributes.f_22281_) * fraction;
                specialHurt(living, player, Math.max(3.5F, damage));
                Vec3 rel = living.m_20182_().m_82546_(top).m_82542_(1.0D, 0.0D, 1.0D);
                // The sign of the entity's offset along right decides which side it is pushed to,
                // so entities are thrown outward away from the centre line.
                double side = rel.m_82526_(right) < 0.0D ? -1.0D : 1.0D;
                Vec3 shove = right.m_82490_(side * (0.26D + rank * 0.08D));
                // The current horizontal velocity is scaled to 72% before the shove is added. The
                // upward add is 0.64, 0.80 or 0.96 for ranks 1 to 3.
                living.m_20256_(living.m_20184_().m_82542_(0.72D, 1.0D, 0.72D)
                        .m_82520_(shove.f_82479_, 0.48D + rank * 0.16D, shove.f_82481_));
                living.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123813_, living.m_20185_(), living.m_20186_() + 0.15D,
                        living.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // Costs the held sword one durability point per activation, however many entities were
        // hit.
        damageSwordOnce(player);
        level.m_5594_(null, soundOrigin, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.82F, 0.58F);
        level.m_5594_(null, soundOrigin, SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0F, 0.66F + rank * 0.04F);
        return true;
    }

    /**
     * Marks the entity under the crosshair for a series of beams that tickJudgement strikes. The
     * number of beams equals the rank, the first beam lands 6 ticks after activation, and reach is
     * 13 to 17 blocks. Returns false only when no target is found.
     */
    public static boolean activateJudgement(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !player.m_6144_()) {
            return false;
        }
        ItemStack sword = player.m_21205_();
        int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.JUDGEMENT.get()));
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            return false;
        }
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(JUDGEMENT_READY)) {
            return true;
        }
        LivingEntity target = findLookTarget(player, 11.0D + rank * 2.0D);
        if (target == null) {
            return false;
        }
        // The cooldown is 200, 180 or 160 ticks for ranks 1 to 3.
        long cooldown = 220L - rank * 20L;
        player.getPersistentData().m_128356_(JUDGEMENT_READY, now + cooldown);
        JUDGEMENT.put(player.m_20148_(), new JudgementState(
                target.m_20148_(), sword.m_41777_(), rank, now + 6L, 0));
        CooldownDisplayManager.start(player, "judgement", "Judgement " + rank, now, now + cooldown);
        // The mark particles appear 0.35 above the target's m_20206_ height, over its head.
        Vec3 mark = target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.35D, 0.0D);
        level.m_8767_(ParticleTypes.f_123809_, mark.f_82479_, mark.f_82480_, mark.f_82481_,
                18 + rank * 5, 0.50D, 0.18D, 0.50D, 0.12D);
        level.m_8767_(ParticleTypes.f_175830_, mark.f_82479_, mark.f_82480_, mark.f_82481_,
                8 + rank * 3, 0.32D, 0.18D, 0.32D, 0.08D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 0.58F, 1.32F);
        return true;
    }

    /**
     * Runs at LOW priority on player melee attacks. When the attack value from m_36403_ is at
     * least 0.90, it schedules a Windscar follow-up for the next tick. The look direction is
     * captured now, so a later turn of the head does not change the line.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void swordAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        float charge = player.m_36403_(0.5F);
        if (charge < 0.90F) {
            return;
        }
        long now = level.m_46467_();
        int windscar = clamp3(sword.getEnchantmentLevel(ModEnchantments.WINDSCAR.get()));
        if (windscar > 0) {
            // A second qualifying attack before the follow-up fires replaces the pending one, so
            // only the latest hit produces a line.
            WINDSCAR.put(player.m_20148_(), new WindscarState(
                    target.m_20148_(), sword.m_41777_(), windscar, now + 1L,
                    player.m_20154_()));
        }
    }

    /**
     * Drives every timed effect from the END phase of each server player's tick. tickSurrounded
     * and tickScarletAura run every tick whatever state exists. cleanupDisplays runs last, after
     * this tick's effects.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        player.m_20148_();
        tickRazor(player, level, now);
        tickMeteor(player, level, now);
        tickWindscar(player, level, now);
        tickJudgement(player, level, now);
        tickScarletAura(player, level, now);
        tickScarlet(player, level, now);
        tickSurrounded(player, level, now);
        cleanupDisplays(player, level, now);
    }

    /**
     * Deals one Razor Waltz slash when its tick comes and reschedules the next slash two ticks
     * later. Per-slash damage falls with rank, but the slash count rises, so the total factor of
     * the attack attribute is 3 × 0.30 = 0.90, 5 × 0.23 = 1.15 and 7 × 0.19 = 1.33 for ranks 1 to
     * 3.
     */
    private static void tickRazor(ServerPlayer player, ServerLevel level, long now) {
        RazorState state = RAZOR.get(player.m_20148_());
        if (state == null || now < state.nextTick()) {
            return;
        }
        Entity entity = level.m_8791_(state.target());
        // When the locked target is gone or dead, the chain switches to the nearest candidate
        // within 5 blocks, and the chain ends when there is none.
        LivingEntity target = entity instanceof LivingEntity living && living.m_6084_()
                ? living : nearestEnemy(player, 5.0D);
        // Ending here skips damageSwordOnce, so a chain that loses its target costs no durability.
        if (target == null) {
            RAZOR.remove(player.m_20148_());
            return;
        }
        int slashIndex = state.done();
        float baseFraction = switch (state.rank()) {
            case 1 -> 0.30F;
            case 2 -> 0.23F;
            default -> 0.19F;
        };
        float fraction = baseFraction;
        float damage = (float) player.m_21133_(Attributes.f_22281_) * fraction;
        specialHurt(target, player, Math.max(1.0F, damage));
        // Each slash's particle is rotated 2.35 radians from the previous one, and its height
        // cycles through 35%, 53% and 71% of m_20206_, which spreads the cuts around the body.
        double angle = slashIndex * 2.35D;
        double ox = Math.cos(angle) * (0.35D + state.rank() * 0.04D);
        double oz = Math.sin(angle) * (0.35D + state.rank() * 0.04D);
        level.m_8767_(ParticleTypes.f_123766_, target.m_20185_() + ox,
                target.m_20186_() + target.m_20206_() * (0.35D + (slashIndex % 3) * 0.18D),
                target.m_20189_() + oz, 1, 0.05D, 0.05D, 0.05D, 0.0D);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.55D,
                target.m_20189_(), 2 + state.rank(), 0.18D, 0.22D, 0.18D, 0.08D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.42F, 0.90F + slashIndex * 0.045F);
        int done = slashIndex + 1;
        if (done >= state.slashes()) {
            RAZOR.remove(player.m_20148_());
            damageSwordOnce(player);
        } else {
            // The new state stores the target actually hit, so a fallback target found above
            // becomes the locked target for the rest of the chain.
            RAZOR.put(player.m_20148_(), new RazorState(
                    target.m_20148_(), state.sword(), state.rank(), state.slashes(),
                    now + 2L, done));
        }
    }

    /**
     * Each tick, either lands the Meteor hit on contact or keeps steering the player toward the
     * target. The record is dropped when the target is gone, dead, or now has passed until.
     */
    private static void tickMeteor(ServerPlayer player, ServerLevel level, long now) {
        MeteorState state = METEOR.get(player.m_20148_());
        if (state == null) {
            return;
        }
        Entity e = level.m_8791_(state.target());
        if (!(e instanceof LivingEntity target) || !target.m_6084_() || now > state.until()) {
            METEOR.remove(player.m_20148_());
            return;
        }
        Vec3 aim = target.m_146892_().m_82546_(player.m_146892_());
        double distance = aim.m_82553_();
        // Contact counts when the eye-to-eye distance is at most 1.75, or when the player's box
        // grown by 0.35 overlaps the target's box.
        if (distance <= 1.75D || player.m_20191_().m_82400_(0.35D)
                .m_82381_(target.m_20191_())) {
            // The damage factor is 0.90, 1.08 or 1.26 of the attack attribute for ranks 1 to 3.
            // Unlike the other abilities, this damage has no minimum.
            float damage = (float) player.m_21133_(Attributes.f_22281_)
                    * (0.72F + state.rank() * 0.18F);
            specialHurt(target, player, damage);
            // The knockback points along the flattened player-to-target direction, so the target
            // is driven away from the approach.
            Vec3 horizontal = horizontal(aim);
            target.m_20256_(target.m_20184_().m_82520_(
                    horizontal.f_82479_ * (0.45D + state.rank() * 0.08D),
                    0.18D,
                    horizontal.f_82481_ * (0.45D + state.rank() * 0.08D)));
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.50D, target.m_20189_(),
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                    14 + state.rank() * 4, 0.30D, 0.32D, 0.30D, 0.14D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.55F, 0.82F + state.rank() * 0.06F);
            METEOR.remove(player.m_20148_());
            damageSwordOnce(player);
            return;
        }
        // Until contact, the player's velocity is replaced each tick by the unit aim vector times
        // 1.21, 1.37 or 1.53 for ranks 1 to 3. The same vector is passed to
        // ModNetwork.sendElytraMotion.
        Vec3 velocity = aim.m_82541_().m_82490_(1.05D + state.rank() * 0.16D);
        player.m_20256_(velocity);
        player.f_19864_ = true;
        ModNetwork.sendElytraMotion(player, velocity);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.8D,
                player.m_20189_(), 4 + state.rank(), 0.20D, 0.28D, 0.20D, 0.02D);
        level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 0.9D,
                player.m_20189_(), 2 + state.rank(), 0.16D, 0.22D, 0.16D, 0.06D);
    }

    /**
     * Fires a pending Windscar once: it draws a line beyond the struck entity and damages the
     * first other entity on that line.
     */
    private static void tickWindscar(ServerPlayer player, ServerLevel level, long now) {
        WindscarState state = WINDSCAR.get(player.m_20148_());
        if (state == null || now < state.fireAt()) {
            return;
        }
        // The record is removed before any other check, so the follow-up is tried exactly once
        // even when the struck entity has died.
        WINDSCAR.remove(player.m_20148_());
        Entity struckEntity = level.m_8791_(state.primaryTarget());
        if (!(struckEntity instanceof LivingEntity struck) || !struck.m_6084_()) {
            return;
        }
        // The stored look direction is flattened. If it had no horizontal part, the player's
        // current look is used instead.
        Vec3 dir = horizontal(state.direction());
        if (dir.m_82556_() < 0.00001D) {
            dir = horizontal(player.m_20154_());
        }
        // The line is 5, 7 or 9 blocks long for ranks 1 to 3. It starts 0.75 past the struck
        // entity at 52% of its m_20206_ height.
        double range = 3.0D + state.rank() * 2.0D;
        Vec3 start = struck.m_20182_().m_82520_(0.0D, struck.m_20206_() * 0.52D, 0.0D)
                .m_82549_(dir.m_82490_(0.75D));
        Vec3 end = start.m_82549_(dir.m_82490_(range));
        for (double d = 0.0D; d <= range; d += 0.65D) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.025D, 0.035D, 0.025D, 0.0D);
            if (((int) (d * 10.0D)) % 13 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.035D, 0.035D, 0.035D, 0.010D);
            }
        }
        // Owner, struck entity and entities for which m_7307_ holds are excluded, so the secondary
        // hit is always a different entity from the one the player struck.
        LivingEntity secondary = firstAlongLine(level, player, struck, start, end, 0.70D);
        if (secondary != null) {
            // The secondary takes 0.26, 0.32 or 0.38 of the attack attribute for ranks 1 to 3.
            float damage = (float) player.m_21133_(Attributes.f_22281_)
                    * (0.20F + state.rank() * 0.06F);
            specialHurt(secondary, player, damage);
            level.m_8767_(ParticleTypes.f_123797_, secondary.m_20185_(),
                    secondary.m_20186_() + secondary.m_20206_() * 0.55D,
                    secondary.m_20189_(), 5 + state.rank() * 2, 0.16D, 0.20D, 0.16D, 0.08D);
        }
        level.m_5594_(null, struck.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.60F, 1.30F + state.rank() * 0.06F);
    }

    /**
     * Strikes one Judgement beam when its tick comes. There are as many beams as the rank, five
     * ticks apart. Each beam damages the marked target wherever the beam column is drawn.
     */
    private static void tickJudgement(ServerPlayer player, ServerLevel level, long now) {
        JudgementState state = JUDGEMENT.get(player.m_20148_());
        if (state == null || now < state.nextBeam()) {
            return;
        }
        Entity e = level.m_8791_(state.target());
        if (!(e instanceof LivingEntity target) || !target.m_6084_()) {
            JUDGEMENT.remove(player.m_20148_());
            return;
        }
        int beam = state.done();
        // Each beam's position is turned 2.399963 radians from the previous one. The first beam
        // lands on the target, and later beams land on rings of radius 0.72 and 0.92 around it.
        double angle = beam * 2.399963D + state.rank() * 0.41D;
        double radius = beam == 0 ? 0.0D : 0.52D + beam * 0.20D;
        Vec3 strike = target.m_20182_().m_82520_(Math.cos(angle) * radius, 0.04D, Math.sin(angle) * radius);
        double beamHeight = 15.0D;
        // The column rises 15 blocks from just above the strike point, sampled every 0.26 blocks.
        // pulse makes the two side strands waver with height and time.
        for (double y = strike.f_82480_ + 0.15D; y <= strike.f_82480_ + beamHeight; y += 0.26D) {
            double pulse = Math.sin((y - strike.f_82480_) * 1.35D + now * 0.35D) * 0.055D;
            level.m_8767_(ParticleTypes.f_123810_, strike.f_82479_, y, strike.f_82481_,
                    1, 0.006D, 0.010D, 0.006D, 0.001D);
            level.m_8767_(ParticleTypes.f_175827_, strike.f_82479_ + 0.10D + pulse, y, strike.f_82481_, 1,
                    0.004D, 0.008D, 0.004D, 0.0D);
            level.m_8767_(ParticleTypes.f_175827_, strike.f_82479_ - 0.10D - pulse, y, strike.f_82481_, 1,
                    0.004D, 0.008D, 0.004D, 0.0D);
            // Extra particles are drawn only where the height offset in hundredths, modulo 78, is
            // below 26. That makes banded segments along about a third of the column.
            if ((int) ((y - strike.f_82480_) * 100.0D) % 78 < 26) {
                level.m_8767_(ParticleTypes.f_175830_, strike.f_82479_, y, strike.f_82481_,
                        1, 0.070D, 0.060D, 0.070D, 0.012D);
            }
        }
        level.m_8767_(ParticleTypes.f_123747_, strike.f_82479_, strike.f_82480_ + 0.75D, strike.f_82481_,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_175827_, strike.f_82479_, strike.f_82480_ + 0.60D, strike.f_82481_,
                22 + state.rank() * 7, 0.32D, 0.55D, 0.32D, 0.070D);
        level.m_8767_(ParticleTypes.f_175830_, strike.f_82479_, strike.f_82480_ + 0.55D, strike.f_82481_,
                22 + state.rank() * 6, 0.38D, 0.52D, 0.38D, 0.150D);
        level.m_8767_(ParticleTypes.f_123809_, strike.f_82479_, strike.f_82480_ + 0.50D, strike.f_82481_,
                16 + state.rank() * 4, 0.32D, 0.42D, 0.32D, 0.140D);
        // Damage is 0.86, 1.00 or 1.14 of the attack attribute for ranks 1 to 3, at least 3.5, and
        // comes with a small upward push.
        float fraction = 0.72F + state.rank() * 0.14F;
        float damage = (float) player.m_21133_(Attributes.f_22281_) * fraction;
        specialHurt(target, player, Math.max(3.5F, damage));
        target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.14D + state.rank() * 0.045D, 0.0D));
        target.f_19864_ = true;
        level.m_5594_(null, BlockPos.m_274446_(strike), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 0.70F, 1.08F + beam * 0.05F);
        level.m_5594_(null, BlockPos.m_274446_(strike), SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.56F, 1.18F + beam * 0.06F);
        level.m_5594_(null, BlockPos.m_274446_(strike), SoundEvents.f_12515_,
                SoundSource.PLAYERS, 0.84F, 0.74F + beam * 0.07F);
        int done = beam + 1;
        // At rank 1 the record is dropped after the first beam. At rank 3, beams fall at
        // activation + 6, + 11 and + 16 ticks.
        if (done >= state.rank()) {
            JUDGEMENT.remove(player.m_20148_());
        } else {
            JUDGEMENT.put(player.m_20148_(), new JudgementState(
                    state.target(), state.sword(), state.rank(), now + 5L, done));
        }
    }

    /**
     * Draws an ambient aura while the main hand holds a sword with Scarlet Iai, at any level. The
     * aura does not depend on activation or cooldown.
     */
    private static void tickScarletAura(ServerPlayer player, ServerLevel level, long now) {
        ItemStack sword = player.m_21205_();
        if (sword.getEnchantmentLevel(ModEnchantments.SCARLET_IAI.get()) <= 0
                || !WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        // The aura runs only on even ticks. The every-6 and every-16 effects below therefore land
        // on ticks that are multiples of 6 and 16.
        if (now % 2L != 0L) {
            return;
        }
        double phase = now * 0.22D;
        // Two motes orbit on opposite sides of the player at radius 0.72, bobbing by up to 0.10 in
        // height.
        for (int i = 0; i < 2; i++) {
            double angle = phase + i * Math.PI;
            double radius = 0.72D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            double y = player.m_20186_() + 0.72D + Math.sin((phase * 0.55D) + i * Math.PI) * 0.10D;
            level.m_8767_(SCARLET, x, y, z, 1, 0.008D, 0.010D, 0.008D, 0.002D);
        }
        if (now % 6L == 0L) {
            // A single mote circles in the opposite direction at a smaller radius, near head
            // height.
            double angle = -phase * 0.72D;
            double x = player.m_20185_() + Math.cos(angle) * 0.54D;
            double z = player.m_20189_() + Math.sin(angle) * 0.54D;
            level.m_8767_(SCARLET, x, player.m_20186_() + 1.35D, z, 1, 0.006D, 0.008D, 0.006D, 0.001D);
        }
        if (now % 16L == 0L) {
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.95D,
                    player.m_20189_(), 2, 0.32D, 0.22D, 0.32D, 0.012D);
        }
    }

    /**
     * Plays out a Scarlet Iai strike in phases two ticks apart. Phase 0 only shows marks on the
     * locked targets. Phases 1 to 6 each deal a damage pulse, and phase 6 adds a finale, ends the
     * attack and costs durability.
     */
    private static void tickScarlet(ServerPlayer player, ServerLevel level, long now) {
        ScarletState state = SCARLET_IAI.get(player.m_20148_());
        if (state == null || now < state.nextTick()) {
            return;
        }
        int phase = state.phase();
        if (phase == 0) {
            // The targets list was fixed at activation. Targets that died or unloaded since are
            // skipped, but they stay in the list.
            for (UUID targetId : state.targets()) {
                Entity e = level.m_8791_(targetId);
                if (e instanceof LivingEntity target && target.m_6084_()) {
                    scarletSlashCloud(level, target, 34);
                    level.m_8767_(ParticleTypes.f_123747_, target.m_20185_(),
                            target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                            1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 1.0F, 0.54F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 0.42F, 1.72F);
            SCARLET_IAI.put(player.m_20148_(), new ScarletState(
                    state.targets(), state.sword(), state.started(), now + 2L, 1));
            return;
        }
        // From phase 1 on, only living targets count. When all are gone, the attack ends without a
        // finale or durability cost.
        List<LivingEntity> alive = new ArrayList<>();
        for (UUID targetId : state.targets()) {
            Entity e = level.m_8791_(targetId);
            if (e instanceof LivingEntity living && living.m_6084_()) {
                alive.add(living);
            }
        }
        if (alive.isEmpty()) {
            SCARLET_IAI.remove(player.m_20148_());
            return;
        }
        // Damage is spread over the crowd by 1/sqrt(n). With an attack attribute of 8, for
        // example, a lone target takes 8 × 0.85 = 6.8 per pulse, while each of four targets takes
        // 3.4. The minimum is 2.
        double crowdScale = 1.0D / Math.sqrt(alive.size());
        float pulse = (float) (player.m_21133_(Attributes.f_22281_) * 0.85D * crowdScale);
        for (LivingEntity target : alive) {
            specialHurt(target, player, Math.max(2.0F, pulse));
            // The slash clouds and rings grow a little with each phase. For example, 15 cuts at
            // phase 1 give 3 lines, and 30 cuts at phase 6 give 6.
            scarletSlashCloud(level, target, 12 + phase * 3);
            scarletRing(level, target, 0.62D + phase * 0.035D, target.m_20186_() + target.m_20206_() * 0.52D, 20);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.50D,
                    target.m_20189_(), 4 + phase, 0.24D, 0.32D, 0.24D, 0.10D);
        }
        // Sounds play at the first living target in list order. targetsInCone sorted that list
        // nearest first at activation.
        LivingEntity anchor = alive.get(0);
        level.m_5594_(null, anchor.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 0.68F, 0.72F + phase * 0.11F);
        // Even phases add a second, higher sound on top of the base cut sound.
        if ((phase & 1) == 0) {
            level.m_5594_(null, anchor.m_20183_(), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.60F, 1.12F + phase * 0.05F);
        }
        if (phase >= 6) {
            for (LivingEntity target : alive) {
                level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                        3, 0.35D, 0.45D, 0.35D, 0.0D);
                level.m_8767_(SCARLET, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.50D,
                        target.m_20189_(), 28, 0.42D, 0.55D, 0.42D, 0.080D);
            }
            level.m_8767_(ParticleTypes.f_123747_, anchor.m_20185_(), anchor.m_20186_() + anchor.m_20206_() * 0.55D,
                    anchor.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123789_, anchor.m_20185_(),
                    anchor.m_20186_() + anchor.m_20206_() * 0.50D, anchor.m_20189_(),
                    34, 0.55D, 0.65D, 0.55D, 0.120D);
            level.m_5594_(null, anchor.m_20183_(), SoundEvents.f_12514_,
                    SoundSource.PLAYERS, 0.95F, 0.72F);
            level.m_5594_(null, anchor.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 0.42F, 1.55F);
            level.m_5594_(null, anchor.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS,
                    0.34F, 1.38F);
            SCARLET_IAI.remove(player.m_20148_());
            damageSwordOnce(player);
        } else {
            SCARLET_IAI.put(player.m_20148_(), new ScarletState(
                    state.targets(), state.sword(), state.started(), now + 2L, phase + 1));
        }
    }

    /**
     * Adds attack speed while at least three threats are within 6 blocks and the held item has
     * Surrounded. In every other case the modifier is removed, so it never lingers after switching
     * items or when the crowd thins.
     */
    private static void tickSurrounded(ServerPlayer player, ServerLevel level, long now) {
        ItemStack sword = player.m_21205_();
        int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.SURROUNDED.get()));
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (attackSpeed == null) {
            return;
        }
        int threats = rank <= 0 ? 0 : threatCount(player, 6.0D);
        if (rank <= 0 || threats < 3) {
            attackSpeed.m_22120_(SURROUNDED_SPEED);
            return;
        }
        // The bonus is 0.04 + 0.04 × rank + 0.025 per threat beyond three, with at most four
        // counted. At rank 2 with 5 threats, for example: 0.04 + 0.08 + 0.05 = 0.17, shown as
        // +17%. The ceiling is 0.26, at rank 3 with 7 or more threats.
        double bonus = 0.04D + rank * 0.04D + Math.min(4, threats - 3) * 0.025D;
        // The old modifier is removed first, so re-adding under the same UUID leaves one modifier
        // holding the current bonus.
        attackSpeed.m_22120_(SURROUNDED_SPEED);
        attackSpeed.m_22118_(new AttributeModifier(SURROUNDED_SPEED,
                "Enchantaporeum Surrounded", bonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        // The action-bar message refreshes every 10 values of f_19797_ and turns gold at five or
        // more threats. The particle appears at every second refresh.
        if (player.f_19797_ % 10 == 0) {
            int percent = (int) Math.round(bonus * 100.0D);
            player.m_5661_(Component.m_237113_("SURROUNDED  ×" + threats + "  +" + percent + "%")
                    .m_130940_(threats >= 5 ? ChatFormatting.GOLD : ChatFormatting.RED), true);
            if (player.f_19797_ % 20 == 0) {
                level.m_8767_(ParticleTypes.f_123766_, player.m_20185_(), player.m_20186_() + 0.90D,
                        player.m_20189_(), 1, 0.45D, 0.20D, 0.45D, 0.0D);
            }
        }
    }

    /**
     * Casts a segment of the given range from m_146892_ along the look vector. Among candidates in
     * the swept, widened box, it returns the one whose box, grown by 0.35, the segment enters
     * closest to the start. Candidates must also pass m_142582_. It returns null when none
     * qualify.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.15D);
        LivingEntity best = null;
        // Distances are compared squared, so the starting best of range² accepts any clip point on
        // the segment.
        double bestDist = range * range;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, search,
                candidate -> candidate.m_6084_() && candidate != player && !candidate.m_5833_() && !player.m_7307_(candidate))) {
            Optional<Vec3> clipped = living.m_20191_().m_82400_(0.35D).m_82371_(start, end);
            if (clipped.isEmpty() || !player.m_142582_(living)) {
                continue;
            }
            double d = start.m_82557_(clipped.get());
            if (d < bestDist) {
                bestDist = d;
                best = living;
            }
        }
        return best;
    }

    /**
     * Returns UUIDs of up to max candidates within range whose direction from the eyes lies within
     * the look cone, nearest first. With seven qualifying candidates and max 5, for example, the
     * two farthest are left out.
     */
    private static List<UUID> targetsInCone(ServerPlayer player, double range, double minDot, int max) {
        Vec3 look = player.m_20154_().m_82541_();
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range), living -> living.m_6084_()
                        && living != player && !living.m_5833_() && !player.m_7307_(living));
        candidates.removeIf(living -> {
            Vec3 to = living.m_146892_().m_82546_(player.m_146892_());
            // The box query is a cube. This check trims it to a sphere by eye-to-eye distance,
            // then applies the cone test and m_142582_.
            return to.m_82556_() > range * range || to.m_82541_().m_82526_(look) < minDot
                    || !player.m_142582_(living);
        });
        candidates.sort((a, b) -> Double.compare(player.m_20280_(a), player.m_20280_(b)));
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < Math.min(max, candidates.size()); i++) {
            ids.add(candidates.get(i).m_20148_());
        }
        return ids;
    }

    /**
     * Returns the closest candidate within radius that passes m_142582_, or null. Any living
     * entity other than the player that fails m_7307_ qualifies, not only hostile ones.
     */
    private static LivingEntity nearestEnemy(ServerPlayer player, double radius) {
        LivingEntity best = null;
        double bestDist = radius * radius;
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius), candidate -> candidate.m_6084_()
                        && candidate != player && !player.m_7307_(candidate))) {
            double d = player.m_20280_(living);
            if (d < bestDist && player.m_142582_(living)) {
                bestDist = d;
                best = living;
            }
        }
        return best;
    }

    /**
     * Returns the living entity whose box, grown by inflate, the segment from start to end enters
     * first. The owner, the excluded entity and m_7307_ matches are never chosen, and the result
     * is null when nothing is crossed.
     */
    private static LivingEntity firstAlongLine(ServerLevel level, ServerPlayer owner,
                                               LivingEntity excluded, Vec3 start, Vec3 end, double inflate) {
        end.m_82546_(start);
        AABB search = new AABB(start, end).m_82400_(inflate);
        LivingEntity best = null;
        double bestDist = start.m_82557_(end);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, search,
                candidate -> candidate.m_6084_() && candidate != owner && candidate != excluded
                        && !owner.m_7307_(candidate))) {
            Optional<Vec3> hit = living.m_20191_().m_82400_(inflate).m_82371_(start, end);
            if (hit.isEmpty()) {
                continue;
            }
            double d = start.m_82557_(hit.get());
            if (d < bestDist) {
                bestDist = d;
                best = living;
            }
        }
        return best;
    }

    /**
     * Counts other server players, anything implementing Enemy, and any Mob whose m_5448_ is this
     * player. The else-if chain makes each entity count once even when it matches more than one
     * case.
     */
    private static int threatCount(ServerPlayer player, double radius) {
        int count = 0;
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius), candidate -> candidate.m_6084_()
                        && candidate != player && !candidate.m_5833_() && !player.m_7307_(candidate))) {
            if (living instanceof ServerPlayer) {
                count++;
            } else if (living instanceof Enemy) {
                count++;
            } else if (living instanceof Mob mob && mob.m_5448_() == player) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops the vertical part and normalises the rest. Nearly vertical input yields Vec3.f_82478_,
     * which callers detect by its tiny m_82556_ and replace with a fallback.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 0.000001D ? Vec3.f_82478_ : flat.m_82541_();
    }

    /**
     * Scans from 3 above to 4 below, nearest offsets first, and takes the first non-air block with
     * a sturdy face whose block above is not sturdy as the surface.
     */
    private static BlockPos surfaceNear(ServerLevel level, BlockPos around) {
        for (int i = 0; i <= 7; i++) {
            // For i = 0..7, dy runs 0, -1, 1, -2, 2, -3, 3, -4.
            int dy = (i & 1) == 0 ? i / 2 : -(i + 1) / 2;
            BlockPos pos = around.m_7918_(0, dy, 0);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60838_(level, pos)
                    && !level.m_8055_(pos.m_7494_()).m_60838_(level, pos.m_7494_())) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Creates a gravity-free block display showing the given block state and adds it to the level.
     * It returns the display's UUID for later removal, or null when the entity could not be
     * created.
     */
    private static UUID spawnBlockDisplay(ServerLevel level, BlockState state, Vec3 pos) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            return null;
        }
        // The block state is set by saving the entity to a tag, writing block_state into that tag,
        // and loading it back.
        CompoundTag tag = display.m_20240_(new CompoundTag());
        tag.m_128365_("block_state", NbtUtils.m_129202_(state));
        display.m_20258_(tag);
        display.m_20242_(true);
        display.m_20331_(true);
        // Shifting x and z by half a block centres the displayed block on pos. pos itself marks
        // the block's bottom face.
        display.m_6034_(pos.f_82479_ - 0.5D, pos.f_82480_, pos.f_82481_ - 0.5D);
        level.m_7967_(display);
        return display.m_20148_();
    }

    private static UUID spawnSwordDisplay(ServerLevel level, ItemStack sword,
                                          Vec3 pos, float xRot, float yRot) {
        Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
        if (display == null) {
            return null;
        }
        display.m_141942_(0).m_142104_(sword.m_41777_());
        CompoundTag tag = display.m_20240_(new CompoundTag());
        tag.m_128359_("item_display", "fixed");
        display.m_20258_(tag);
        display.m_20242_(true);
        display.m_20331_(true);
        display.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        display.m_146926_(xRot);
        display.m_146922_(yRot);
        level.m_7967_(display);
        return display.m_20148_();
    }

    /**
     * Discards this player's displays whose expiry tick has arrived and forgets them, even when
     * the entity is already gone. The map entry is dropped once the list is empty, so idle players
     * leave no entry behind.
     */
    private static void cleanupDisplays(ServerPlayer player, ServerLevel level, long now) {
        List<TempDisplay> list = TEMP_DISPLAYS.get(player.m_20148_());
        if (list == null) {
            return;
        }
        Iterator<TempDisplay> iterator = list.iterator();
        while (iterator.hasNext()) {
            TempDisplay temp = iterator.next();
            if (now < temp.until()) {
                continue;
            }
            Entity entity = level.m_8791_(temp.id());
            if (entity != null) {
                entity.m_146870_();
            }
            iterator.remove();
        }
        if (list.isEmpty()) {
            TEMP_DISPLAYS.remove(player.m_20148_());
        }
    }

    /**
     * Places points evenly spaced on a horizontal circle around the target at height y; 20 points,
     * for example, are 18 degrees apart.
     */
    private static void scarletRing(ServerLevel level, LivingEntity target, double radius, double y, int points) {
        for (int i = 0; i < points; i++) {
            double angle = i * (Math.PI * 2.0D / points);
            level.m_8767_(SCARLET, target.m_20185_() + Math.cos(angle) * radius,
                    y, target.m_20189_() + Math.sin(angle) * radius, 1, 0.003D, 0.004D, 0.003D, 0.001D);
        }
    }

    /**
     * Draws between 3 and 8 short slanted cuts across the target. The count is cuts / 5 clamped to
     * that range, so 34 gives 6 lines and 12 gives 3. Each line has 11 points spanning ±half
     * around the centre, tilted up or down by 0.24 on alternate lines. It rotates with the
     * target's f_19797_.
     */
    private static void scarletSlashCloud(ServerLevel level, LivingEntity target, int cuts) {
        int lines = Math.max(3, Math.min(8, cuts / 5));
        for (int line = 0; line < lines; line++) {
            double angle = line * 2.399963D + target.f_19797_ * 0.11D;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            double yBase = target.m_20186_() + target.m_20206_() * (0.18D + (line % 5) * 0.15D);
            double half = 0.52D + (line % 3) * 0.10D;
            for (int point = -5; point <= 5; point++) {
                double t = point / 5.0D;
                double x = target.m_20185_() + dx * half * t;
                double z = target.m_20189_() + dz * half * t;
                double y = yBase + t * ((line & 1) == 0 ? 0.24D : -0.24D);
                level.m_8767_(SCARLET, x, y, z, 1, 0.008D, 0.008D, 0.008D, 0.002D);
                if (point == 0 && (line & 1) == 0) {
                    level.m_8767_(ParticleTypes.f_123808_, x, y, z,
                            1, 0.020D, 0.020D, 0.020D, 0.010D);
                }
            }
        }
    }

    /**
     * Applies damage credited to the attacker, bypassing nothing but setting f_19802_ to 0 first.
     * It does nothing for zero or negative damage or when m_6084_ is false.
     */
    static void specialHurt(LivingEntity target, ServerPlayer attacker, float damage) {
        if (damage <= 0.0F || !target.m_6084_()) {
            return;
        }
        // The id is in SPECIAL_DAMAGE only while the hurt call runs. Other handlers reached during
        // that call can then ask isSpecialDamage to tell these hits from ordinary ones.
        SPECIAL_DAMAGE.add(target.m_19879_());
        try {
            target.f_19802_ = 0;
            target.m_6469_(target.m_269291_().m_269075_(attacker), damage);
        } finally {
            // Removing the id in finally means an exception from the hurt call cannot leave the
            // target flagged.
            SPECIAL_DAMAGE.remove(target.m_19879_());
        }
    }

    /**
     * True only during a specialHurt call on this entity. At any other moment it returns false.
     */
    public static boolean isSpecialDamage(LivingEntity target) {
        return SPECIAL_DAMAGE.contains(target.m_19879_());
    }

    /**
     * Takes one point from whatever is in the main hand now, not the item captured at activation.
     * It only does so when that item still passes isSwordWeapon and m_41763_, and the break
     * callback runs for the main-hand slot.
     */
    private static void damageSwordOnce(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        if (WeaponCompatibility.isSwordWeapon(held) && held.m_41763_()) {
            held.m_41622_(1, player, living -> living.m_21166_(EquipmentSlot.MAINHAND));
        }
    }

    /**
     * Levels above 3 act as 3, and values below 0 become 0, which every caller treats as not
     * enchanted.
     */
    private static int clamp3(int value) {
        return Mth.m_14045_(value, 0, 3);
    }

    /**
     * Drops every pending attack for the leaving player, and discards their remaining wall
     * displays. It also removes the Surrounded modifier so it is not left on the player's
     * attribute.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        RAZOR.remove(id);
        METEOR.remove(id);
        WINDSCAR.remove(id);
        JUDGEMENT.remove(id);
        SCARLET_IAI.remove(id);
        List<TempDisplay> displays = TEMP_DISPLAYS.remove(id);
        if (displays != null && event.getEntity().m_9236_() instanceof ServerLevel level) {
            for (TempDisplay temp : displays) {
                Entity entity = level.m_8791_(temp.id());
                if (entity != null) {
                    entity.m_146870_();
                }
            }
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            AttributeInstance speed = player.m_21051_(Attributes.f_22283_);
            if (speed != null) {
                speed.m_22120_(SURROUNDED_SPEED);
            }
        }
    }

    /**
     * done counts slashes already dealt, and nextTick is the level tick of the next slash.
     */
    private record RazorState(UUID target, ItemStack sword, int rank, int slashes, long nextTick, int done) {
    }

    /**
     * until is the last tick on which the dash may still continue.
     */
    private record MeteorState(UUID target, ItemStack sword, int rank, long until) {
    }

    /**
     * fireAt is the tick after the melee hit, and direction is the look vector captured at that
     * hit.
     */
    private record WindscarState(UUID primaryTarget, ItemStack sword, int rank, long fireAt, Vec3 direction) {
    }

    /**
     * nextBeam is the tick of the next beam, and done counts beams already struck, up to rank.
     */
    private record JudgementState(UUID target, ItemStack sword, int rank, long nextBeam, int done) {
    }

    /**
     * phase runs from 0 to 6. targets keeps its activation order, nearest first.
     */
    private record ScarletState(List<UUID> targets, ItemStack sword, long started, long nextTick, int phase) {
    }

    /**
     * until is the level tick from which cleanupDisplays discards the entity with this id.
     */
    private record TempDisplay(UUID id, long until) {
    }
}
