/*
 * Gives a held horn extra effects for each enchantment on it, through Forge event handlers. The
 * entity-interact handler stores a mount inside the horn's tag. The right-click handler runs, in
 * order, the requiem cooldown gate, reverberation echoes, mount return, warcry, sonic call and
 * gjallar. Effects that happen later are queued in three static lists, each entry keyed by a
 * dimension id and a game tick. The server tick handler drains those lists, so everything
 * scheduled here depends on that handler running every tick.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.entity.SpectralGoatEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenAi;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HornEnchantmentEvents {

    private HornEnchantmentEvents() {}

    /**
     * Key inside the horn's own tag. Its presence alone means the horn holds a mount, and both
     * handlers test for it.
     */
    private static final String STORED_MOUNT   = "EnchantaporeumMountCall";
    /**
     * Key in the player's persistent data holding the game tick when the requiem may be used
     * again, so the cooldown follows the player rather than the horn.
     */
    private static final String DREAD_REQUIEM_READY = "enchantaporeum:dread_requiem_ready";
    /**
     * Counted in game ticks: 12000 ticks at 20 per second is ten minutes.
     */
    private static final int DREAD_REQUIEM_COOLDOWN = 12000;

    /**
     * Dimension is kept as an id string and resolved again through level() when due. at is an
     * absolute game tick compared against that level's own clock.
     */
    private record Echo(String dimension, Vec3 pos, long at,
                        SoundEvent sound, float volume, float pitch) {}
    private record RequiemBeat(String dimension, Vec3 pos, long at,
                               SoundEvent sound, float volume, float pitch) {}
    private record Retreat(String dimension, UUID warden, long at) {}

    /**
     * Plain ArrayLists that are private to this class; entries are added by the blow helpers and
     * removed only by tick().
     */
    private static final List<Echo> ECHOES = new ArrayList<>();
    private static final List<RequiemBeat> REQUIEM_BEATS = new ArrayList<>();
    private static final List<Retreat> RETREATS = new ArrayList<>();


    // Mount Call, grab a tame mount

    /** Shift right-click a tame mount with the horn to store it. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void bindMount(PlayerInteractEvent.EntityInteract event) {
        // Server-side only, so the mount is saved and discarded once rather than again on the
        // client copy of the event.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack horn = event.getItemStack();
        if (!horn.m_150930_(Items.f_220219_)) return;
        if (horn.getEnchantmentLevel(ModEnchantments.MOUNT_CALL.get()) <= 0) return;
        if (!player.m_6047_()) return;

        if (!(event.getTarget() instanceof AbstractHorse mount)) return;
        if (!mount.m_30614_() || mount.m_20160_()) return;
        // The owner must be set and must match this player, so another player's tamed mount is
        // left alone.
        if (mount.m_21805_() == null
                || !player.m_20148_().equals(mount.m_21805_())) return;

        // One mount per horn. Cancelling with FAIL stops the normal interaction with the mount
        // from running as well.
        if (horn.m_41782_() && horn.m_41783_().m_128441_(STORED_MOUNT)) {
            // Only one stored mount per horn
            player.m_5661_(
                    Component.m_237113_("Mount Call is already carrying a mount."), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // Save the mount without its UUID so it comes back as a fresh entity
        CompoundTag mountData = new CompoundTag();
        // Saves the mount's full state into a fresh tag. It then strips both the single UUID key
        // and the Most/Least pair so that no form of the id survives into the stored copy.
        mount.m_20223_(mountData);
        mountData.m_128473_("UUID");
        mountData.m_128473_("UUIDMost");
        mountData.m_128473_("UUIDLeast");
        horn.m_41784_().m_128365_(STORED_MOUNT, mountData);

        player.m_5661_(
                Component.m_237113_("Mount Call stored " + mount.m_5446_().getString()), true);
        level.m_8767_(ParticleTypes.f_123760_, mount.m_20185_(), mount.m_20186_() + 0.8,
                mount.m_20189_(), 30, 0.5, 0.7, 0.5, 0.12);
        level.m_5594_(null, mount.m_20183_(), SoundEvents.f_12034_,
                SoundSource.PLAYERS, 1f, 0.75f);
        // Runs only after the data is written into the horn, so the horn's tag holds the only copy
        // of the mount.
        mount.m_146870_();

        // SUCCESS with cancellation ends the interaction here, so storing the mount does not also
        // trigger the mount's own interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }


    // Horn use

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void blow(PlayerInteractEvent.RightClickItem event) {
        // None of the early returns cancel the event, and the event is left uncancelled unless the
        // requiem refuses. Normal use of the item therefore still proceeds after these effects.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack horn = event.getItemStack();
        if (!horn.m_150930_(Items.f_220219_)) return;
        // A check on the player's per-item state for the horn's item; when it holds, no
        // enchantment effect runs at all.
        if (player.m_36335_().m_41519_(horn.m_41720_())) return;

        // The requiem is tried first. If it is still cooling down, the whole blow is cancelled
        // with FAIL and none of the later enchantments fire.
        if (horn.getEnchantmentLevel(ModEnchantments.DREAD_REQUIEM.get()) > 0) {
            if (!dreadRequiem(level, player)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                return;
            }
        }

        int reverb = horn.getEnchantmentLevel(ModEnchantments.REVERBERATION.get());
        if (reverb > 0) scheduleEchoes(level, player, horn, reverb);


        // Mount Call returns the stored mount
        int dmc = horn.getEnchantmentLevel(ModEnchantments.MOUNT_CALL.get());
        // Needs both the enchantment and a stored mount. A horn that loses the enchantment keeps
        // its mount but cannot release it.
        if (dmc > 0 && horn.m_41782_() && horn.m_41783_().m_128441_(STORED_MOUNT)) {
            CompoundTag data = horn.m_41783_().m_128469_(STORED_MOUNT).m_6426_();
            // Spawns from the saved tag. The spawn point is two blocks ahead along the look
            // vector's X and Z at the player's feet height, and the mount faces the player's yaw.
            // For example, a look of (0.6, -0.5, 0.8) places it at +1.2 X and +1.6 Z; the Y part
            // of the look is ignored.
            Entity mount = EntityType.m_20645_(data, level, e -> {
                e.m_7678_(player.m_20185_() + player.m_20154_().f_82479_ * 2.0,
                        player.m_20186_(),
                        player.m_20189_() + player.m_20154_().f_82481_ * 2.0,
                        player.m_146908_(), 0f);
                return e;
            });
            // The stored key is removed only once the entity exists and the level accepted it, so
            // a failed spawn leaves the mount in the horn to try again.
            if (mount != null && level.m_7967_(mount)) {
                horn.m_41783_().m_128473_(STORED_MOUNT);
                level.m_8767_(ParticleTypes.f_123760_,
                        mount.m_20185_(), mount.m_20186_() + 0.8, mount.m_20189_(),
                        36, 0.5, 0.8, 0.5, 0.13);
                player.m_5661_(
                        Component.m_237113_("Mount Call answered."), true);
            }
        }

        // Warcry buffs allies
        int war = horn.getEnchantmentLevel(ModEnchantments.WARCRY.get());
        if (war > 0) warcry(level, player, horn, war);

        // Sonic knockback
        if (horn.getEnchantmentLevel(ModEnchantments.DEEP_CALL.get()) > 0) {
            sonicCall(level, player);
        }

        // Gjallar summons spectral goats
        if (horn.getEnchantmentLevel(ModEnchantments.GJALLAR.get()) > 0) {
            gjallar(level, player);
        }
    }


    // Scheduled echoes, requiem beats and Warden retreats

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Limited to the END phase, so each queue is drained once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Each queue is walked with an explicit Iterator so due entries can be removed mid-loop.
        // An entry whose dimension no longer resolves is dropped, one not yet due is kept, and a
        // due one plays once and is removed.
        Iterator<Echo> echoes = ECHOES.iterator();
        while (echoes.hasNext()) {
            Echo echo = echoes.next();
            ServerLevel level = level(echo.dimension());
            if (level == null) {
                echoes.remove();
                continue;
            }
            // Uses the same level clock the entry was scheduled against; an entry scheduled for
            // the current tick fires in this same tick's END phase.
            if (level.m_46467_() < echo.at()) continue;
            level.m_6263_(null, echo.pos().f_82479_, echo.pos().f_82480_, echo.pos().f_82481_,
                    echo.sound(), SoundSource.PLAYERS, echo.volume(), echo.pitch());
            level.m_8767_(ParticleTypes.f_123758_,
                    echo.pos().f_82479_, echo.pos().f_82480_ + 1.0, echo.pos().f_82481_,
                    10, 0.55, 0.4, 0.55, 0.02);
            echoes.remove();
        }

        Iterator<RequiemBeat> beats = REQUIEM_BEATS.iterator();
        while (beats.hasNext()) {
            RequiemBeat beat = beats.next();
            ServerLevel level = level(beat.dimension());
            if (level == null) {
                beats.remove();
                continue;
            }
            if (level.m_46467_() < beat.at()) continue;
            level.m_6263_(null, beat.pos().f_82479_, beat.pos().f_82480_, beat.pos().f_82481_,
                    beat.sound(), SoundSource.PLAYERS, beat.volume(), beat.pitch());
            level.m_8767_(ParticleTypes.f_235898_,
                    beat.pos().f_82479_, beat.pos().f_82480_ + 0.8, beat.pos().f_82481_,
                    18, 2.8, 0.55, 2.8, 0.035);
            level.m_8767_(ParticleTypes.f_235902_,
                    beat.pos().f_82479_, beat.pos().f_82480_ + 1.0, beat.pos().f_82481_,
                    1, 0, 0, 0, 0);
            beats.remove();
        }

        Iterator<Retreat> retreats = RETREATS.iterator();
        while (retreats.hasNext()) {
            Retreat retreat = retreats.next();
            ServerLevel level = level(retreat.dimension());
            if (level == null) {
                retreats.remove();
                continue;
            }
            if (level.m_46467_() < retreat.at()) continue;
            // The warden is looked up again by UUID. If it is gone or dead the entry is still
            // removed, so a retreat is tried at most once.
            Entity entity = level.m_8791_(retreat.warden());
            if (entity instanceof Warden warden && warden.m_6084_()) {
                forceRetreat(warden);
            }
            retreats.remove();
        }
    }


    // Dread Requiem
    /**
     * Plays the requiem and sends nearby Wardens back underground a little later.
     * Returns false while the requiem is still cooling down.
     */
    private static boolean dreadRequiem(ServerLevel level, ServerPlayer player) {
        // Worked example: used at tick 1000, the ready tick becomes 13000. A blow at tick 12999
        // fails, and one at 13000 succeeds.
        long now = level.m_46467_();
        long readyAt = player.getPersistentData().m_128454_(DREAD_REQUIEM_READY);
        if (now < readyAt) {
            player.m_5661_(
                    Component.m_237113_("Dread Requiem has not finished its silence."), true);
            return false;
        }
        player.getPersistentData().m_128356_(DREAD_REQUIEM_READY, now + DREAD_REQUIEM_COOLDOWN);
        // Hands the same start and end ticks to CooldownDisplayManager under the id dread_requiem.
        CooldownDisplayManager.start(player, "dread_requiem", "Dread Requiem",
                now, now + DREAD_REQUIEM_COOLDOWN);

        // The beats play at offsets 0, 10, 22, 36 and 48 ticks, all from the position captured
        // here, so the music stays where it was blown even if the player moves. The first beat is
        // due immediately and plays at this tick's end.
        String dim = level.m_46472_().m_135782_().toString();
        Vec3 source = player.m_20182_();
        scheduleRequiemBeat(dim, source, now, SoundEvents.f_215750_, 1.65f, 0.58f);
        scheduleRequiemBeat(dim, source, now + 10, SoundEvents.f_215769_, 1.8f, 0.68f);
        scheduleRequiemBeat(dim, source, now + 22, SoundEvents.f_215763_, 1.7f, 0.62f);
        scheduleRequiemBeat(dim, source, now + 36, SoundEvents.f_215779_, 1.9f, 0.72f);
        scheduleRequiemBeat(dim, source, now + 48, SoundEvents.f_215780_, 1.6f, 0.65f);

        // Every living Warden in the player's box grown 64 blocks each way gets its own retreat at
        // now + 50, two ticks after the last beat.
        AABB nearby = player.m_20191_().m_82400_(64);
        for (Warden warden : level.m_6443_(Warden.class, nearby, Warden::m_6084_)) {
            RETREATS.add(new Retreat(dim, warden.m_20148_(), now + 50));
        }
        return true;
    }

    private static void scheduleRequiemBeat(String dim, Vec3 pos, long at,
                                            SoundEvent sound, float volume, float pitch) {
        REQUIEM_BEATS.add(new RequiemBeat(dim, pos, at, sound, volume, pitch));
    }

    /**
     * Linear scan of the server's levels comparing dimension ids. It returns null when none
     * matches, which the tick loop treats as a reason to drop the entry.
     */
    private static ServerLevel level(String id) {
        for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
            if (level.m_46472_().m_135782_().toString().equals(id)) return level;
        }
        return null;
    }

    /**
     * Drops the warden's target and current path, erases five brain memories, calls the WardenAi
     * helper, and only then sets the brain's activity, in that order.
     */
    private static void forceRetreat(Warden warden) {
        warden.m_6710_(null);
        warden.m_21573_().m_26573_();
        Brain<Warden> brain = warden.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26372_);
        brain.m_21936_(MemoryModuleType.f_217782_);
        brain.m_21936_(MemoryModuleType.f_217783_);
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_217770_);
        WardenAi.m_219512_(warden);
        brain.m_21889_(Activity.f_219853_);
    }


    // Reverb echoes via server tick

    private static void scheduleEchoes(ServerLevel level, ServerPlayer player,
                                       ItemStack horn, int reverbLevel) {
        // The instrument id picks a sound index through hornIndex, so echoes repeat the horn's own
        // note.
        String instrumentId = instrumentId(horn);
        int variant = hornIndex(instrumentId);
        SoundEvent note = SoundEvents.f_215702_.get(variant).m_203334_();
        long now = level.m_46467_();
        // Echo i is due 8i ticks later, with volume 0.52/i and pitch 0.92 − 0.07i. Reverberation 3
        // gives ticks +8, +16 and +24, volumes 0.52, 0.26 and about 0.17, and pitches 0.85, 0.78
        // and 0.71.
        for (int i = 1; i <= reverbLevel; i++) {
            ECHOES.add(new Echo(level.m_46472_().m_135782_().toString(),
                    player.m_20182_(),
                    now + (i * 8L),
                    note,
                    0.52f / i,
                    0.92f - (i * 0.07f)));
        }
    }

    // Warcry

    private static void warcry(ServerLevel level, ServerPlayer player,
                               ItemStack horn, int rank) {
        // Rank 2 gives 180 ticks and a search box grown 16 blocks around the player.
        int duration = 100 + rank * 40;
        AABB area = player.m_20191_().m_82400_(10.0 + rank * 3.0);
        for (LivingEntity ally : level.m_6443_(LivingEntity.class, area,
                LivingEntity::m_6084_)) {
            // && binds tighter than ||, so each instanceof branch carries its own ownership
            // checks. Any player in range counts as an ally, while tamed animals and horses count
            // only when this player owns them.
            boolean isAlly =
                    ally instanceof Player
                    || ally == player
                    || ally instanceof TamableAnimal tame
                    && tame.m_21824_()
                    && player.m_20148_().equals(tame.m_21805_())
                    || ally instanceof AbstractHorse horse
                    && horse.m_30614_()
                    && player.m_20148_().equals(horse.m_21805_());
            if (!isAlly) continue;
            // The amplifier is min(1, rank − 1): rank 1 gives 0, and rank 2 and above gives 1.
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_,
                    duration, Math.min(1, rank - 1), false, true));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                    duration, 0, false, true));
            addHornVariantEffect(ally, instrumentId(horn), duration);
        }
        level.m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                24, 1.2, 0.8, 1.2, 0.08);
    }

    /**
     * The variant is matched by the id's suffix. No listed suffix ends another, so the order of
     * the branches does not matter. Dream and unrecognised ids fall through to the last branch,
     * whose duration is longer by 120 ticks.
     */
    private static void addHornVariantEffect(LivingEntity ally, String instrumentId, int duration) {
        if (instrumentId.endsWith("ponder_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_,
                    duration, 0, false, true));
        } else if (instrumentId.endsWith("sing_goat_horn")) {
            // This effect is capped at 100 ticks whatever the warcry rank.
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_,
                    Math.min(duration, 100), 0, false, true));
        } else if (instrumentId.endsWith("seek_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19598_,
                    duration, 0, false, true));
        } else if (instrumentId.endsWith("feel_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
                    duration, 0, false, true));
        } else if (instrumentId.endsWith("admire_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19621_,
                    duration, 0, false, true));
        } else if (instrumentId.endsWith("call_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19603_,
                    duration, 1, false, true));
        } else if (instrumentId.endsWith("yearn_goat_horn")) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19591_,
                    duration, 0, false, true));
        } else {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19611_,
                    duration + 120, 0, false, true));
        }
    }


    // Sonic Call

    private static void sonicCall(ServerLevel level, ServerPlayer player) {
        double range = 28.0;
        LivingEntity target = aimedTarget(level, player, range);
        // With no target within 28 blocks, the shockwave is drawn to a point 24 blocks ahead of
        // the eyes and deals no damage.
        Vec3 end = target != null
                ? target.m_146892_()
                : player.m_146892_().m_82549_(player.m_20154_().m_82490_(24.0));

        // Show the shockwave traveling toward that point.
        Vec3 start = player.m_146892_();
        Vec3 delta = end.m_82546_(start);
        double dist = delta.m_82553_();
        // Skips the trail when the endpoints nearly coincide, since normalising a zero-length
        // delta has no direction. Otherwise one particle is placed per 0.8 blocks. A 10-block
        // distance gives 13 particles, the last near 10.4 blocks out.
        if (dist > 0.01) {
            Vec3 step = delta.m_82541_().m_82490_(0.8);
            Vec3 p = start;
            for (double d = 0; d < dist; d += 0.8) {
                p = p.m_82549_(step);
                level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1,
                        0, 0, 0, 0);
            }
        }
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 1.4f, 1.0f);

        if (target != null) {
            target.m_6469_(level.m_269111_().m_269285_(player), 7.0f);
            // The away direction is normalised from full positions including height, so a target
            // well above or below the player gets less horizontal push. The vertical kick is
            // always 0.35.
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            target.m_5997_(away.f_82479_ * 1.3, 0.35, away.f_82481_ * 1.3);
        }
    }


    // Gjallar

    /** Sends a ring of five spectral goats after the aimed target. */
    private static void gjallar(ServerLevel level, ServerPlayer player) {
        LivingEntity target = aimedTarget(level, player, 32.0);
        // Without a target no goats are spawned, and the player only gets a message.
        if (target == null) {
            player.m_5661_(
                    Component.m_237113_("Gjallar finds no quarry."), true);
            return;
        }
        final int n = 5;
        for (int i = 0; i < n; i++) {
            // The five goats sit 72° apart on a 2.2-block ring, each facing outward. The goat at i
            // = 1 sits at about +0.68 X and +2.09 Z.
            double ang = (2 * Math.PI * i) / n;
            SpectralGoatEntity goat = new SpectralGoatEntity(level, player, target);
            goat.m_7678_(player.m_20185_() + Math.cos(ang) * 2.2, player.m_20186_(),
                    player.m_20189_() + Math.sin(ang) * 2.2,
                    (float) Math.toDegrees(ang), 0f);
            level.m_7967_(goat);
        }
        level.m_8767_(ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 0.7, player.m_20189_(),
                45, 1.5, 0.5, 1.5, 0.07);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_144150_, SoundSource.PLAYERS, 1.5f, 0.75f);
    }


    // ── shared helpers ──────────────────────────────────────────────────────

    /** The living entity in front of the player out to maxRange, or null. */
    private static LivingEntity aimedTarget(ServerLevel level, ServerPlayer player,
                                            double maxRange) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(maxRange));
        // The search box is the player's own box swept along the look vector for the full range,
        // then grown 1.5 blocks. Candidates must be living, alive and not the player.
        AABB box = player.m_20191_()
                .m_82369_(player.m_20154_().m_82490_(maxRange)).m_82400_(1.5);
        EntityHitResult hit = ProjectileUtil.m_37304_(level, player, eye, end, box,
                e -> e instanceof LivingEntity living && living.m_6084_() && living != player);
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /** Map an instrument id onto a goat horn sound index. */
    private static int hornIndex(String id) {
        // The id is matched by suffix, so a namespace prefix does not matter. Ponder, an empty id
        // and any unknown id all map to 0.
        if (id.endsWith("sing_goat_horn")) return 1;
        if (id.endsWith("seek_goat_horn")) return 2;
        if (id.endsWith("feel_goat_horn")) return 3;
        if (id.endsWith("admire_goat_horn")) return 4;
        if (id.endsWith("call_goat_horn")) return 5;
        if (id.endsWith("yearn_goat_horn")) return 6;
        if (id.endsWith("dream_goat_horn")) return 7;
        return 0; // ponder + unknowns
    }

    private static String instrumentId(ItemStack horn) {
        // A horn without a tag is treated as the ponder variant. That gives index 0 in hornIndex
        // and the first branch in addHornVariantEffect.
        return horn.m_41782_()
                ? horn.m_41783_().m_128461_("instrument")
                : "minecraft:ponder_goat_horn";
    }
}
