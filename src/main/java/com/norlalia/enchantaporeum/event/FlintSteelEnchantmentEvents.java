/*
 * Handles server-side right-click uses of an enchanted item and drives the timed effects those
 * uses start. useItem and useBlock read enchantment ranks from the held stack and check per-player
 * ready ticks stored in the player's persistent data. On success they cancel the event with
 * SUCCESS, so the default interaction does not also run. summonSentry and castFirstFlame add
 * records to two static collections, SENTRIES and FIRST_FLAMES, which tick advances and expires
 * once per server tick. The drop, experience and living-tick handlers use the SENTRY_MARKER tag to
 * strip loot from spawned blazes and to remove any that are no longer tracked.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlintSteelEnchantmentEvents {
    /**
     * Keys in player persistent data, each holding the tick from which that ability may fire
     * again; SENTRY_MARKER instead tags spawned blazes.
     */
    private static final String FIREBOLT_READY = "EnchantaporeumFireboltReady";
    private static final String SENTRY_READY = "EnchantaporeumBlazewatchReady";
    private static final String FIRST_READY = "EnchantaporeumFirstFlameReady";
    private static final String SENTRY_MARKER = "EnchantaporeumBlazewatchSentry";
    /**
     * Live sentries keyed by the blaze's UUID, the same key cleanupDormantSentry and
     * nearestMonster look up; entries leave the map only through the iterator in tick.
     */
    private static final Map<UUID, Sentry> SENTRIES = new HashMap<>();
    /**
     * Active First Flame areas in cast order; tick drops one when its level is gone, it has
     * expired, or the feature is disabled.
     */
    private static final List<FirstFlame> FIRST_FLAMES = new ArrayList<>();

    private FlintSteelEnchantmentEvents() {
    }

    /**
     * Firebolt runs only when its rank is above zero, the item check passes and player.m_6047_()
     * is false, so in the m_6047_ state the use is left to useBlock's abilities.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack flint = event.getItemStack();
        int rank = flint.getEnchantmentLevel(ModEnchantments.FIREBOLT.get());
        if (rank > 0 && flint.m_150930_(Items.f_42409_) && !player.m_6047_()) {
            long now = level.m_46467_();
            long ready = player.getPersistentData().m_128454_(FIREBOLT_READY);
            // While on cooldown the use is cancelled with FAIL, so neither the fireball nor the
            // default item use happens.
            if (now < ready) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                return;
            }
            Vec3 look = player.m_20154_();
            SmallFireball ball = new SmallFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
            // The spawn point sits ahead of the player, 0.8 along the horizontal look components
            // and 0.5 along the vertical, starting 0.1 below m_20188_().
            ball.m_6034_(player.m_20185_() + look.f_82479_ * 0.8, player.m_20188_() - 0.1 + look.f_82480_ * 0.5, player.m_20189_() + look.f_82481_ * 0.8);
            level.m_7967_(ball);
            flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
            // Cooldown drops 5 ticks per rank from 40, with a floor of 22: rank 1 gives 35 and
            // rank 3 gives 25. Rank 4 gives 20, clamped to 22, and higher ranks also stay at 22.
            long end = now + Math.max(22L, 40L - rank * 5L);
            player.getPersistentData().m_128356_(FIREBOLT_READY, end);
            CooldownDisplayManager.start(player, "firebolt", "Firebolt " + rank, now, end);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.9F, 1.2F);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * The order of checks decides which enchantment wins: First Flame, then Blazewatch (both need
     * m_6047_), then Soulkindle campfire conversion, then relighting via lightUtility, then fire
     * placement. Each successful branch cancels the event and returns.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack flint = event.getItemStack();
        // A player who may not build (adventure mode) changes no blocks, as with vanilla item use.
        if (!flint.m_150930_(Items.f_42409_) || !player.m_150110_().f_35938_) return;
        // The event is cancelled with SUCCESS even when castFirstFlame returns early on cooldown
        // or places nothing, so a stack that also has Blazewatch never reaches the sentry branch.
        if (flint.getEnchantmentLevel(ModEnchantments.FIRST_FLAME.get()) > 0 && player.m_6047_()) {
            castFirstFlame(level, player, event.getPos());
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (flint.getEnchantmentLevel(ModEnchantments.BLAZEWATCH.get()) > 0 && player.m_6047_()) {
            // The sentry goes in the block next to the clicked face, not in the clicked block.
            summonSentry(level, player, event.getPos().m_121945_(event.getFace()));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        int starter = flint.getEnchantmentLevel(ModEnchantments.FIRESTARTER.get());
        int soul = flint.getEnchantmentLevel(ModEnchantments.SOULKINDLE.get());
        BlockState clicked = level.m_8055_(event.getPos());
        // Soulkindle replaces a campfire that passes CampfireBlock.m_51321_ with a fresh default
        // state of Blocks.f_50684_. It copies three properties from the clicked state and forces
        // f_51227_ to true.
        if (soul > 0 && clicked.m_60734_() instanceof CampfireBlock && CampfireBlock.m_51321_(clicked)) {
            BlockState soulCampfire = Blocks.f_50684_.m_49966_()
                    .m_61124_(CampfireBlock.f_51230_, clicked.m_61143_(CampfireBlock.f_51230_))
                    .m_61124_(CampfireBlock.f_51227_, true)
                    .m_61124_(CampfireBlock.f_51229_, clicked.m_61143_(CampfireBlock.f_51229_))
                    .m_61124_(CampfireBlock.f_51228_, clicked.m_61143_(CampfireBlock.f_51228_));
            level.m_7731_(event.getPos(), soulCampfire, 11);
            if (starter > 0) {
                // Firestarter gives a rank-based chance to skip durability loss
                float roll = level.f_46441_.m_188501_();
                // This threshold is the chance to skip durability loss: rank 1 gives 0.35, rank 2
                // gives 0.60, rank 3 and above give 0.80. At rank 2 a roll of 0.5 is below 0.60,
                // so no damage is taken and this branch plays the sound and returns itself.
                float threshold = switch (starter) {
                    case 1 -> 0.35F;
                    case 2 -> 0.60F;
                    default -> 0.80F;
                };
                if (roll >= threshold) {
                    flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
                }
                else {
                    level.m_5594_(null, event.getPos(), SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.72F);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
            else {
                flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
            }
            level.m_5594_(null, event.getPos(), SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.72F);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // lightUtility has already changed the block when it returns true; durability then follows
        // the same Firestarter rule as the Soulkindle branch.
        if (lightUtility(level, event.getPos(), clicked)) {
            if (starter > 0) {
                float roll = level.f_46441_.m_188501_();
                float threshold = switch (starter) {
                    case 1 -> 0.35F;
                    case 2 -> 0.60F;
                    default -> 0.80F;
                };
                if (roll >= threshold) {
                    flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
                }
                else {
                    // Pitch varies per use, from 0.9 up to 0.9 plus 0.3 times a second roll.
                    level.m_5594_(null, event.getPos(), SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.3F);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
            else {
                flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
            }
            level.m_5594_(null, event.getPos(), SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.3F);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        int kindling = flint.getEnchantmentLevel(ModEnchantments.KINDLING.get());
        // Getting here needs Kindling or Soulkindle; without them the event is left uncancelled
        // and the default item use proceeds.
        if (kindling <= 0 && soul <= 0) return;
        // Fire goes into the clicked block when it passes m_247087_, otherwise into the block
        // across the clicked face, which must pass the same check.
        BlockPos place = clicked.m_247087_() ? event.getPos() : event.getPos().m_121945_(event.getFace());
        if (!level.m_8055_(place).m_247087_()) return;
        BlockState fire = soul > 0 ? Blocks.f_50084_.m_49966_() : Blocks.f_50083_.m_49966_();
        // If the block cannot be set, nothing else happens: no spread, no durability loss and no
        // sound.
        if (!level.m_7731_(place, fire, 3)) return;
        if (kindling > 0) spreadKindling(level, place, kindling, fire, soul > 0);
        flint.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
        level.m_5594_(null, place, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, soul > 0 ? 0.7F : 1.0F);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void suppressSentryDrops(LivingDropsEvent event) {
        // Only entities carrying SENTRY_MARKER are affected, so normal blazes keep their loot.
        if (event.getEntity().getPersistentData().m_128471_(SENTRY_MARKER)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void suppressSentryExperience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(SENTRY_MARKER)) event.setDroppedExperience(0);
    }


    @SubscribeEvent
    public static void cleanupDormantSentry(LivingEvent.LivingTickEvent event) {
        // Runs only on the server side. A tagged blaze is removed each tick while the feature is
        // disabled or it is no longer tracked, including ones left over from earlier sessions.
        if (event.getEntity().m_9236_().f_46443_) return;
        // The SENTRIES lookup uses the entity's UUID, the key summonSentry stores, so only a blaze
        // with a live map entry survives while the feature is enabled.
        if (event.getEntity().getPersistentData().m_128471_(SENTRY_MARKER) && (!Config.isEnabled("blazewatch") || !SENTRIES.containsKey(event.getEntity().m_20148_()))) {
            event.getEntity().m_146870_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so each record advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        Iterator<Map.Entry<UUID, Sentry>> sentries = SENTRIES.entrySet().iterator();
        while (sentries.hasNext()) {
            Map.Entry<UUID, Sentry> entry = sentries.next();
            Sentry state = entry.getValue();
            // An unresolvable dimension drops the entry without touching the blaze;
            // cleanupDormantSentry removes that blaze when it next ticks.
            ServerLevel level = level(server, state.dimension);
            if (level == null) {
                sentries.remove();
                continue;
            }
            EntityLookup lookup = entityLookup(level, entry.getKey(), state.owner);
            // An entry is kept only while the feature is enabled, the lookup yields a Blaze
            // passing m_6084_, and the level time is below expires. Otherwise any entity found
            // under that UUID is discarded and the entry removed.
            if (Config.isEnabled("blazewatch") && lookup.sentry instanceof Blaze blaze && blaze.m_6084_() && level.m_46467_() < state.expires) {
                // Shots need the owner to resolve as a LivingEntity in the same level; if the
                // owner is elsewhere, the blaze stays until expiry but does not fire.
                if (level.m_46467_() % 18L == 0L && lookup.owner instanceof LivingEntity owner) {
                    Monster target = nearestMonster(level, blaze.m_20182_(), 16.0);
                    if (target != null) {
                        // The aim is the normalised vector between the two m_146892_ points. The
                        // fireball takes the owner, not the blaze, as its shooter.
                        Vec3 aim = target.m_146892_().m_82546_(blaze.m_146892_()).m_82541_();
                        SmallFireball ball = new SmallFireball(level, owner, aim.f_82479_, aim.f_82480_, aim.f_82481_);
                        ball.m_6034_(blaze.m_20185_(), blaze.m_20188_(), blaze.m_20189_());
                        level.m_7967_(ball);
                        level.m_5594_(null, blaze.m_20183_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 0.75F, 1.1F);
                    }
                }
                if (level.m_46467_() % 4L == 0L) {
                    // Particles every 4 ticks, at the blaze's position raised by 1.0.
                    level.m_8767_(ParticleTypes.f_123744_, blaze.m_20185_(), blaze.m_20186_() + 1.0, blaze.m_20189_(), 4, 0.25, 0.45, 0.25, 0.025);
                }
            }
            else {
                if (lookup.sentry != null) lookup.sentry.m_146870_();
                sentries.remove();
            }
        }
        Iterator<FirstFlame> flames = FIRST_FLAMES.iterator();
        while (flames.hasNext()) {
            FirstFlame state = flames.next();
            ServerLevel level = level(server, state.dimension);
            if (level == null) {
                flames.remove();
                continue;
            }
            // Cleanup clears only positions that still hold one of the two fire blocks, so cells
            // whose fire has burned out or been replaced are left alone.
            if (!Config.isEnabled("first_flame") || level.m_46467_() >= state.expires) {
                for (BlockPos pos : state.positions)
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50083_) || level.m_8055_(pos).m_60713_(Blocks.f_50084_)) level.m_7471_(pos, false);
                flames.remove();
                continue;
            }
            // Effects apply every 5 ticks; the 30-tick effect durations cover the gaps between
            // applications.
            if (level.m_46467_() % 5L != 0L) continue;
            // A cheap query over the union box grown by 0.5 comes first, then an exact per-cell
            // overlap test. This skips entities standing in gaps between cells that the box still
            // covers.
            for (LivingEntity living : level.m_6443_(LivingEntity.class, bounds(state.positions).m_82400_(0.5), LivingEntity::m_6084_)) {
                boolean inside = false;
                for (BlockPos pos : state.positions)
                    if (living.m_20191_().m_82381_(new AABB(pos))) {
                        inside = true;
                        break;
                    }
                if (!inside) continue;
                // Any player inside is buffed, not just the caster. The heal also needs the
                // player's f_19797_ to be a multiple of 10 on a tick where level time is a
                // multiple of 5, so it lands only when both line up.
                if (living instanceof Player) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 30, 0, true, true));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 0, true, true));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 0, true, true));
                    if (living.f_19797_ % 10 == 0 && living.m_21223_() < living.m_21233_()) living.m_5634_(0.5F);
                }
                else {
                    // Damage is credited to the caster when they resolve in this level; otherwise
                    // the generic source from m_269549_ is used.
                    LivingEntity owner = level.m_8791_(state.owner) instanceof LivingEntity o ? o : null;
                    living.m_6469_(owner == null ? level.m_269111_().m_269549_() : level.m_269111_().m_269104_(owner, owner), 1.25F);
                    living.m_20254_(3);
                }
            }
        }
    }

    /**
     * Spawns a tagged blaze and tracks it for 240 ticks, with a 700-tick cooldown. A use on
     * cooldown returns silently, though useBlock still reports SUCCESS.
     */
    private static void summonSentry(ServerLevel level, ServerPlayer player, BlockPos pos) {
        long now = level.m_46467_();
        long ready = player.getPersistentData().m_128454_(SENTRY_READY);
        if (now < ready) return;
        Blaze blaze = EntityType.f_20551_.m_20615_(level);
        if (blaze == null) return;
        // The blaze is centred on the block in x and z and faces the player's yaw.
        blaze.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        blaze.m_21557_(true);
        blaze.m_20331_(false);
        blaze.m_21530_();
        blaze.getPersistentData().m_128379_(SENTRY_MARKER, true);
        blaze.m_6593_(Component.m_237113_("Fire Sentry"));
        level.m_7967_(blaze);
        // The dimension is stored as its id string so tick can resolve the level again, and the
        // record ends 240 ticks after now.
        SENTRIES.put(blaze.m_20148_(), new Sentry(player.m_20148_(), level.m_46472_().m_135782_().toString(), now + 240L));
        long end = now + 700L;
        player.getPersistentData().m_128356_(SENTRY_READY, end);
        CooldownDisplayManager.start(player, "blazewatch", "Blazewatch", now, end);
        level.m_8767_(ParticleTypes.f_123744_, blaze.m_20185_(), blaze.m_20186_() + 1.0, blaze.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
    }

    /**
     * Scans a 7 by 7 square and keeps offsets with x*x + z*z at most 10: (3,1) gives 10 and is
     * kept, (3,2) gives 13 and is skipped. Cells are tried only at the clicked block's height,
     * with no vertical search.
     */
    private static void castFirstFlame(ServerLevel level, ServerPlayer player, BlockPos center) {
        long now = level.m_46467_();
        if (now < player.getPersistentData().m_128454_(FIRST_READY)) return;
        List<BlockPos> positions = new ArrayList<>();
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            if (x * x + z * z > 10) continue;
            BlockPos floor = center.m_7918_(x, 0, z);
            BlockPos firePos = floor.m_7494_();
            // Fire needs the cell above to pass m_247087_ and the floor to fail it, so fire stands
            // on something rather than floating.
            if (!level.m_8055_(firePos).m_247087_() || level.m_8055_(floor).m_247087_()) continue;
            // The + binds before &, so the block alternates on the parity of x + z: (1,1) gives
            // f_50084_ and (1,0) or (-1,0) gives f_50083_.
            level.m_7731_(firePos, (x + z & 1) == 0 ? Blocks.f_50084_.m_49966_() : Blocks.f_50083_.m_49966_(), 3);
            positions.add(firePos.m_7949_());
        }
        // When nothing was placed, no record is stored and no cooldown starts, so the player can
        // try again at once.
        if (positions.isEmpty()) return;
        FIRST_FLAMES.add(new FirstFlame(player.m_20148_(), level.m_46472_().m_135782_().toString(), positions, now + 180L));
        long end = now + 400L;
        player.getPersistentData().m_128356_(FIRST_READY, end);
        CooldownDisplayManager.start(player, "first_flame", "First Flame", now, end);
        level.m_5594_(null, center, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.4F, 0.55F);
        level.m_8767_(ParticleTypes.f_123745_, center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5, 55, 2.0, 0.6, 2.0, 0.08);
    }

    /**
     * Checks campfire, candle and candle cake in that order and returns true after writing the
     * changed state; a campfire reaches here only when Soulkindle is absent.
     */
    private static boolean lightUtility(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof CampfireBlock && CampfireBlock.m_51321_(state)) {
            level.m_7731_(pos, state.m_61124_(CampfireBlock.f_51227_, true), 11);
            return true;
        }
        if (state.m_60734_() instanceof CandleBlock && CandleBlock.m_152845_(state)) {
            level.m_7731_(pos, state.m_61124_(CandleBlock.f_152791_, true), 11);
            return true;
        }
        if (state.m_60734_() instanceof CandleCakeBlock && CandleCakeBlock.m_152910_(state)) {
            level.m_7731_(pos, state.m_61124_(CandleCakeBlock.f_152850_, true), 11);
            return true;
        }
        return false;
    }

    private static void spreadKindling(ServerLevel level, BlockPos center, int rank, BlockState fire, boolean soul) {
        // Tries 2 + 2 * rank placements, so rank 1 gives 4 and rank 3 gives 8. Attempts can land
        // on the same cell or miss, so fewer fires may appear.
        int attempts = 2 + rank * 2;
        for (int i = 0; i < attempts; i++) {
            Direction d = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
            // The support block lies one below the centre, shifted 1 plus a random amount bounded
            // by the rank along a random horizontal direction; Math.max keeps that bound at least
            // 1.
            BlockPos support = center.m_7495_().m_5484_(d, 1 + level.f_46441_.m_188503_(Math.max(1, rank)));
            BlockPos p = support.m_7494_();
            // Fire goes above the support only if that cell passes m_247087_ and the support is
            // flammable on its top face.
            if (!level.m_8055_(p).m_247087_() || !level.m_8055_(support).isFlammable(level, support, Direction.UP)) continue;
            level.m_7731_(p, fire, 3);
        }
    }

    /**
     * Searches a cube of half-width radius, not a sphere, and picks the smallest squared distance.
     * Tracked sentries are excluded, so a sentry never targets itself or another sentry.
     */
    private static Monster nearestMonster(ServerLevel level, Vec3 pos, double radius) {
        Monster best = null;
        double distance = Double.MAX_VALUE;
        for (Monster monster : level.m_6443_(Monster.class, new AABB(pos, pos).m_82400_(radius), m -> m.m_6084_() && !SENTRIES.containsKey(m.m_20148_()))) {
            double d = monster.m_20238_(pos);
            if (d < distance) {
                distance = d;
                best = monster;
            }
        }
        return best;
    }

    /**
     * Linear scan matching the dimension id string; returns null when no loaded level matches.
     */
    private static ServerLevel level(MinecraftServer server, String dim) {
        for (ServerLevel level : server.m_129785_())
            if (level.m_46472_().m_135782_().toString().equals(dim)) return level;
        return null;
    }

    /**
     * Both UUIDs are resolved in the same level, so an owner in another dimension comes back as
     * null.
     */
    private static EntityLookup entityLookup(ServerLevel level, UUID sentry, UUID owner) {
        return new EntityLookup(level.m_8791_(sentry), level.m_8791_(owner));
    }

    /**
     * Union of the unit boxes of all cells; the list must be non-empty, which castFirstFlame
     * ensures by never storing an empty one.
     */
    private static AABB bounds(List<BlockPos> positions) {
        BlockPos first = positions.get(0);
        AABB box = new AABB(first);
        for (BlockPos p : positions) box = box.m_82367_(new AABB(p));
        return box;
    }

    /**
     * expires is a level-time tick compared against the level's current tick in tick.
     */
    private record Sentry(UUID owner, String dimension, long expires) {
    }

    private record FirstFlame(UUID owner, String dimension, List<BlockPos> positions, long expires) {
    }

    private record EntityLookup(Entity sentry, Entity owner) {
    }
}
