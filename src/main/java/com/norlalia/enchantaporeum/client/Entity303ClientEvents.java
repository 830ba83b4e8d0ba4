/*
 * Runs a client-only hallucination system while the player has the curse equipped: it schedules
 * fake figures, animals and paired figures, chat and sound pranks, and temporary block swaps, all
 * visible only in the local world. Each client tick end, tick advances the running effects (block
 * expiries, mining sounds, apparition behaviour, pending leave message) and then, with no screen
 * open, rolls the encounter, prank and versus timers. Spawned entities go through put, which gives
 * them negative ids and a tag, and are tracked in APPARITIONS; faked blocks are tracked in
 * LOCAL_BLOCKS until restored. Every piece of state is static and is wiped by clearAll when the
 * world changes, the player or world is gone, or the curse is removed. The attack handler
 * intercepts hits on tagged entities, and alpha and is303Fake expose fade and membership by entity
 * id.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;
import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Entity303ClientEvents {
    /**
     * Tag added by put to every injected entity; attack and clearAll recognise fakes by this tag
     * rather than by map membership, so tagged entities are found even after their map entry is
     * gone.
     */
    private static final String TAG_303 = "enchantaporeum_client_entity303";
    /**
     * Display names for fake figures and chat messages; alias picks one uniformly at random.
     */
    private static final String[] ALIASES = {"Entity 303", "303mojang.com303", "entity.303", "303"};

    /**
     * Live apparitions keyed by the client entity id that put assigned; the key must equal the
     * entity's id because tickApparitions, alpha and is303Fake look entries up by id.
     */
    private static final Map<Integer, Apparition> APPARITIONS = new HashMap<>();
    /**
     * Faked blocks keyed by position, so at most one pending change exists per position and its
     * stored original stays the real block.
     */
    private static final Map<BlockPos, LocalBlockChange> LOCAL_BLOCKS = new HashMap<>();

    /**
     * Level seen on the previous tick; a mismatch means the world changed and all fakes must be
     * dropped.
     */
    private static ClientLevel activeLevel;
    /**
     * Next id for put; each call takes the current value and moves one lower, so ids run -950000,
     * -950001, and so on.
     */
    private static int fakeId = -950000;
    /**
     * The timestamps below are level ticks; 0 means not yet scheduled, and tick sets a fresh
     * random time when it sees 0.
     */
    private static long nextEncounter;
    private static long nextPrank;
    private static long nextVersus;
    private static long leaveAt;
    private static String leaveAlias;
    /**
     * Centre of the current fake mining noise; null when no mining sequence is running.
     */
    private static Vec3 miningPos;
    /**
     * Sounds left in the mining sequence; tickMining does nothing while it is 0 or below.
     */
    private static int miningSounds;
    private static long nextMiningSound;
    /**
     * Screen opened by showFakeDisconnect, kept so tick can close it only if it is still the one
     * showing.
     */
    private static Safe303DisconnectScreen fakeDisconnectScreen;

    private Entity303ClientEvents() {
    }

    /**
     * Per-tick driver, run once per tick at END phase; the effect updates run first so running
     * apparitions and block expiries keep progressing while a menu is open, and only new events
     * are held back.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // With no player or world there is nothing to restore blocks into, so fakes are dropped
        // without restoring and activeLevel is cleared so the next world also counts as a change.
        if (player == null || level == null) {
            clearAll(mc, false);
            activeLevel = null;
            return;
        }
        // clearAll reads the current level, which is already the new one here, so blocks are not
        // restored: writing stored originals would land in the wrong world.
        if (activeLevel != level) {
            clearAll(mc, false);
            activeLevel = level;
        }
        // Once anything else replaces the fake screen, the handle is forgotten so the
        // curse-removal branch cannot close an unrelated screen.
        if (fakeDisconnectScreen != null && mc.f_91080_ != fakeDisconnectScreen) {
            fakeDisconnectScreen = null;
        }
        boolean cursed = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_303.get());
        // Curse removed: every schedule goes back to 0 so a later re-equip starts fresh delays,
        // the fake screen is closed only if still showing, and faked blocks are put back.
        if (!cursed) {
            nextMiningSound = 0L;
            leaveAt = 0L;
            nextVersus = 0L;
            nextPrank = 0L;
            nextEncounter = 0L;
            leaveAlias = null;
            miningPos = null;
            miningSounds = 0;
            if (fakeDisconnectScreen != null && mc.f_91080_ == fakeDisconnectScreen) {
                mc.m_91152_(null);
            }
            fakeDisconnectScreen = null;
            clearAll(mc, true);
            return;
        }

        long now = level.m_46467_();
        tickLocalBlocks(level, now);
        tickMining(mc, player, now);
        tickApparitions(mc, player, now);
        tickPendingLeave(player, now);
        // Any open screen, including the fake disconnect screen, pauses new encounters, pranks and
        // versus scenes.
        if (mc.f_91080_ != null) {
            return;
        }

        if (nextEncounter == 0L) {
            // First encounter comes 600 to 1499 ticks after the curse is noticed, for example 600
            // + 250 = 850 ticks.
            nextEncounter = now + 600L + player.m_217043_().m_188503_(900);
        }
        // Only one ENTITY_303 kind may exist; beasts and versus figures do not count. If one is
        // still alive when due, the timer is left unchanged and the check repeats every tick until
        // it leaves.
        if (now >= nextEncounter && count303() < 1) {
            // Later encounters are spaced 900 to 2399 ticks apart.
            nextEncounter = now + 900L + player.m_217043_().m_188503_(1500);
            spawn303(mc, player);
        }

        if (nextPrank == 0L) {
            // First prank in 400 to 999 ticks, then every 600 to 1799 ticks; unlike encounters,
            // pranks are not gated on anything else.
            nextPrank = now + 400L + player.m_217043_().m_188503_(600);
        }
        if (now >= nextPrank) {
            nextPrank = now + 600L + player.m_217043_().m_188503_(1200);
            prank(mc, player, now);
        }

        // The versus scene also needs the second curse; taking that curse off resets only its own
        // timer.
        if (CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_BRINE.get())) {
            if (nextVersus == 0L) {
                nextVersus = now + 1000L + player.m_217043_().m_188503_(1400);
            }
            // countVersus counts both members of a pair, so a scene must fully end before the next
            // can spawn.
            if (now >= nextVersus && countVersus() == 0) {
                nextVersus = now + 1800L + player.m_217043_().m_188503_(2200);
                spawnVersus(mc, player);
            }
        } else {
            nextVersus = 0L;
        }
    }

    /**
     * Runs at highest priority so the cancel below takes effect before lower-priority listeners
     * handle the attack input.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_303.get())) {
            return;
        }
        // Hits on a tagged fake are cancelled so no attack reaches the server for an entity it
        // does not have; the hand swing is still shown locally.
        if (mc.f_91077_ instanceof EntityHitResult hit && hit.m_82443_().m_19880_().contains(TAG_303)) {
            Apparition apparition = APPARITIONS.get(hit.m_82443_().m_19879_());
            event.setCanceled(true);
            event.setSwingHand(true);
            player.m_6674_(InteractionHand.MAIN_HAND);
            // Hitting a charging figure makes it fade over 2 ticks and opens the fake disconnect
            // screen, which in turn pauses new events in tick.
            if (apparition != null && apparition.mode == Mode.CHARGE) {
                apparition.fadeStart = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
                apparition.expires = apparition.fadeStart + 2L;
                showFakeDisconnect(mc);
            } else {
                // Any other tagged target fades over 4 ticks and gets a denial message with the
                // overlay flag set; a tagged entity with no map entry still gets the message.
                if (apparition != null) {
                    long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
                    apparition.fadeStart = now;
                    apparition.expires = now + 4L;
                }
                player.m_5661_(Component.m_237113_("[303] ACCESS DENIED").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
                localSound(mc, player.m_20182_(), SoundEvents.f_11852_, 0.8F, 0.48F);
            }
            return;
        }
        // Block hits are cancelled on a 0.045 random roll, about one in 22 swings.
        if (mc.f_91077_ instanceof BlockHitResult && player.m_217043_().m_188501_() < 0.045F) {
            event.setCanceled(true);
            event.setSwingHand(true);
            player.m_6674_(InteractionHand.MAIN_HAND);
            player.m_5661_(Component.m_237113_("ACCESS DENIED").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            localSound(mc, player.m_20182_(), SoundEvents.f_12490_.m_203334_(), 0.55F, 0.45F);
        }
    }

    private static void showFakeDisconnect(Minecraft mc) {
        fakeDisconnectScreen = new Safe303DisconnectScreen(Component.m_237113_("Internal Exception: java.net.SocketException: Connection reset"));
        mc.m_91152_(fakeDisconnectScreen);
    }

    /**
     * Picks a mode from a roll of 0 to 99: 0-21 WATCH (22%), 22-56 CHARGE (35%), 57-70 CORNER
     * (14%), 71-86 GLITCH (16%), 87-99 DOPPELGANGER (13%). Placement, lifetime and first action
     * time all depend on the mode.
     */
    private static void spawn303(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) {
            return;
        }
        int roll = player.m_217043_().m_188503_(100);
        Mode mode = roll < 22 ? Mode.WATCH :
                roll < 57 ? Mode.CHARGE :
                        roll < 71 ? Mode.CORNER :
                                roll < 87 ? Mode.GLITCH : Mode.DOPPELGANGER;

        String alias = alias(player);
        boolean disguised = mode == Mode.DOPPELGANGER;
        // A doppelganger borrows the player's name under its own UUID (Entity303Player finds the
        // player's look by that name) and starts unrevealed; other modes get a UUID derived from
        // the alias, so the same alias always maps to the same UUID.
        GameProfile profile = disguised
                ? new GameProfile(UUID.nameUUIDFromBytes(("doppelganger303:" + player.m_36316_().getId()).getBytes(StandardCharsets.UTF_8)), player.m_36316_().getName())
                : new GameProfile(UUID.nameUUIDFromBytes(("entity303:" + alias).getBytes(StandardCharsets.UTF_8)), alias);
        Entity303Player entity = new Entity303Player(mc.f_91073_, profile, !disguised, alias);

        // Each mode spawns in its own distance band around the player; CORNER falls back to an
        // open ground point 7 to 18 blocks out when cornerPoint finds no wall within 60 tries.
        Vec3 at = switch (mode) {
            case WATCH -> groundPoint(mc.f_91073_, player, 14.0, 36.0);
            case CHARGE -> groundPoint(mc.f_91073_, player, 10.0, 23.0);
            case CORNER -> {
                Vec3 corner = cornerPoint(mc.f_91073_, player, 6.0, 20.0);
                yield corner != null ? corner : groundPoint(mc.f_91073_, player, 7.0, 18.0);
            }
            case GLITCH -> groundPoint(mc.f_91073_, player, 16.0, 32.0);
            case DOPPELGANGER -> groundPoint(mc.f_91073_, player, 8.0, 19.0);
            default -> groundPoint(mc.f_91073_, player, 10.0, 24.0);
        };
        // Placed facing the player with zero pitch, so face starts from the right heading.
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, faceYaw(at, player.m_20182_()), 0.0F);
        entity.f_19794_ = true;
        entity.m_20331_(true);
        entity.m_20225_(true);
        // put must come before the id is read below, because it replaces the entity's id with a
        // negative one.
        put(mc.f_91073_, entity);

        long now = mc.f_91073_.m_46467_();
        // Lifetimes in ticks; for example CHARGE lives 150 to 239 ticks unless it strikes or is
        // hit first.
        long life = switch (mode) {
            case WATCH -> 180L + player.m_217043_().m_188503_(150);
            case CHARGE -> 150L + player.m_217043_().m_188503_(90);
            case CORNER -> 80L + player.m_217043_().m_188503_(70);
            case GLITCH -> 180L + player.m_217043_().m_188503_(100);
            case DOPPELGANGER -> 170L + player.m_217043_().m_188503_(90);
            default -> 180L;
        };
        Apparition apparition = new Apparition(entity.m_19879_(), Kind.ENTITY_303, mode, now, now + life, alias);
        // First scheduled action 18 to 41 ticks after spawn; only GLITCH reads it.
        apparition.nextAction = now + 18L + player.m_217043_().m_188503_(24);
        APPARITIONS.put(entity.m_19879_(), apparition);
        localSound(mc, at, SoundEvents.f_11689_.m_203334_(), 0.45F, 0.32F + player.m_217043_().m_188501_() * 0.14F);
    }

    /**
     * Spawns one of six entity types, each equally likely, 8 to 25 blocks away; creation may yield
     * null, in which case nothing is registered.
     */
    private static void spawnBeast(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) {
            return;
        }
        LivingEntity animal = switch (player.m_217043_().m_188503_(6)) {
            case 0 -> EntityType.f_20557_.m_20615_(mc.f_91073_);
            case 1 -> EntityType.f_20510_.m_20615_(mc.f_91073_);
            case 2 -> EntityType.f_20520_.m_20615_(mc.f_91073_);
            case 3 -> EntityType.f_147035_.m_20615_(mc.f_91073_);
            case 4 -> EntityType.f_20499_.m_20615_(mc.f_91073_);
            default -> EntityType.f_20514_.m_20615_(mc.f_91073_);
        };
        if (animal == null) {
            return;
        }
        if (animal instanceof Mob mob) {
            mob.m_21561_(true);
        }
        Vec3 at = groundPoint(mc.f_91073_, player, 8.0, 25.0);
        animal.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, faceYaw(at, player.m_20182_()), 0.0F);
        animal.m_20331_(true);
        animal.m_20225_(true);
        put(mc.f_91073_, animal);
        long now = mc.f_91073_.m_46467_();
        Apparition apparition = new Apparition(animal.m_19879_(), Kind.BEAST, Mode.BEAST, now,
                now + 100L + player.m_217043_().m_188503_(100), alias(player));
        apparition.nextAction = now + 12L;
        APPARITIONS.put(animal.m_19879_(), apparition);
        localSound(mc, at, animalSound(animal), 0.85F, 0.58F);
    }

    /**
     * Builds a pair standing 4.4 blocks apart around a centre 12 blocks from the player, facing
     * each other. For angle 0 the centre is 12 blocks along +x, and the perpendicular offset
     * (-sin, cos) * 2.2 puts pointA 2.2 blocks toward +z and pointB 2.2 toward -z.
     */
    private static void spawnVersus(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) {
            return;
        }
        double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
        Vec3 center = player.m_20182_().m_82520_(Math.cos(angle) * 12.0, 0.0, Math.sin(angle) * 12.0);
        // One ground height is used for both points, so on a slope one figure may float or sink
        // slightly.
        double y = localGround(mc.f_91073_, center.f_82479_, player.m_20186_() + 3.0, center.f_82481_);
        Vec3 pointA = new Vec3(center.f_82479_ - Math.sin(angle) * 2.2, y, center.f_82481_ + Math.cos(angle) * 2.2);
        Vec3 pointB = new Vec3(center.f_82479_ + Math.sin(angle) * 2.2, y, center.f_82481_ - Math.cos(angle) * 2.2);

        String alias = alias(player);
        // Both profiles use name-derived UUIDs, so each alias or name always maps to the same
        // UUID.
        Entity303Player e303 = new Entity303Player(mc.f_91073_, new GameProfile(UUID.nameUUIDFromBytes(("versus303:" + alias).getBytes(StandardCharsets.UTF_8)), alias), true, alias);
        HallucinationPlayer hero = new HallucinationPlayer(mc.f_91073_, new GameProfile(UUID.nameUUIDFromBytes("Herobrine303Versus".getBytes(StandardCharsets.UTF_8)), "Herobrine"), true);
        hero.m_6593_(Component.m_237113_("Herobrine"));
        hero.m_20340_(true);
        e303.m_7678_(pointA.f_82479_, pointA.f_82480_, pointA.f_82481_, faceYaw(pointA, pointB), 0.0F);
        hero.m_7678_(pointB.f_82479_, pointB.f_82480_, pointB.f_82481_, faceYaw(pointB, pointA), 0.0F);
        hero.f_19794_ = true;
        e303.f_19794_ = true;
        e303.m_20331_(true);
        hero.m_20331_(true);
        put(mc.f_91073_, e303);
        put(mc.f_91073_, hero);

        long now = mc.f_91073_.m_46467_();
        // Both halves share a 125-tick life and point at each other through partnerId, which
        // tickVersus uses to keep them facing.
        Apparition one = new Apparition(e303.m_19879_(), Kind.VERSUS_303, Mode.VERSUS, now, now + 125L, alias);
        Apparition two = new Apparition(hero.m_19879_(), Kind.VERSUS_HEROBRINE, Mode.VERSUS, now, now + 125L, "Herobrine");
        one.partnerId = hero.m_19879_();
        two.partnerId = e303.m_19879_();
        APPARITIONS.put(one.id, one);
        APPARITIONS.put(two.id, two);
        localSound(mc, center, SoundEvents.f_12554_, 0.35F, 0.42F);
    }

    /**
     * Gives the entity the next negative id, tags it for cleanup and adds it to the client level
     * under that id; the id is set before adding so the level stores it under the same key
     * APPARITIONS will use.
     */
    private static void put(ClientLevel level, Entity entity) {
        int id = fakeId--;
        entity.m_20234_(id);
        entity.m_20049_(TAG_303);
        level.m_104627_(id, entity);
    }

    /**
     * Walks every apparition once per tick, removing entries whose entity is gone, is not a
     * LivingEntity, or has reached expires; removal goes through the iterator so the map can
     * shrink during the loop.
     */
    private static void tickApparitions(Minecraft mc, LocalPlayer player, long now) {
        if (mc.f_91073_ == null) {
            return;
        }
        Iterator<Map.Entry<Integer, Apparition>> it = APPARITIONS.entrySet().iterator();
        while (it.hasNext()) {
            Apparition apparition = it.next().getValue();
            Entity raw = mc.f_91073_.m_6815_(apparition.id);
            if (!(raw instanceof LivingEntity entity) || now >= apparition.expires) {
                // An entity that exists but failed the LivingEntity check or expired is discarded
                // as well, so no tagged entity outlives its entry.
                if (raw != null) {
                    mc.f_91073_.m_171642_(raw.m_19879_(), Entity.RemovalReason.DISCARDED);
                }
                it.remove();
                continue;
            }
            // Kind is tested before mode so beasts take their own routine; versus pairs go by
            // mode; every remaining entry is an ENTITY_303 figure.
            if (apparition.kind == Kind.BEAST) {
                tickBeast(mc, player, entity, apparition, now);
            } else if (apparition.mode == Mode.VERSUS) {
                tickVersus(mc, entity, apparition, now);
            } else {
                tick303(mc, player, entity, apparition, now);
            }
        }
    }

    /**
     * Per-tick behaviour of a lone figure: faces the player, checks whether the player is looking
     * at it, then acts by mode. The position is sampled before the mode logic so the walk
     * animation reflects this tick's movement.
     */
    private static void tick303(Minecraft mc, LocalPlayer player, LivingEntity entity, Apparition apparition, long now) {
        // Adding the id's absolute value staggers the one-in-three ambient particle tick between
        // figures.
        if ((now + Math.abs(apparition.id)) % 3L == 0L) {
            ambientGlitch(mc, entity, apparition.id);
        }
        double oldX = entity.m_20185_();
        double oldZ = entity.m_20189_();
        face(entity, player.m_20182_());
        // The view cone is a dot-product threshold: 0.7 (about 46 degrees off centre) for CORNER
        // and 0.48 (about 61 degrees) for the rest, and isSeen also requires line of sight.
        boolean seen = isSeen(player, entity, apparition.mode == Mode.CORNER ? 0.7 : 0.48);
        double distanceSq = entity.m_20280_(player);
        switch (apparition.mode) {
            case WATCH -> {
                // WATCH reacts only to the first sighting: it lingers 35 to 89 ticks and fades
                // over the last 16. With linger 40, fade starts at now + 24 and it ends at now +
                // 40; since linger is at least 35, the 8-tick floor does not take effect.
                if (seen && apparition.seenAt == 0L) {
                    apparition.seenAt = now;
                    long linger = 35L + player.m_217043_().m_188503_(55);
                    apparition.fadeStart = now + Math.max(8L, linger - 16L);
                    apparition.expires = Math.min(apparition.expires, now + linger);
                }
            }
            case CHARGE -> {
                // CHARGE slides 0.155 blocks per tick until within about 2.24 blocks (squared
                // distance 5), then strikes once: swings, raises the player's f_20916_ to at least
                // 8, plays two sounds, notifies the server through ModNetwork, and is gone within
                // 9 ticks.
                if (distanceSq > 5.0) {
                    movePhase(entity, player.m_20182_(), 0.155);
                } else if (!apparition.struck) {
                    apparition.struck = true;
                    entity.m_6674_(InteractionHand.MAIN_HAND);
                    player.f_20916_ = Math.max(player.f_20916_, 8);
                    localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.85F, 0.62F);
                    localSound(mc, entity.m_20182_(), SoundEvents.f_12316_, 0.75F, 0.56F);
                    ModNetwork.sendEntity303Hit();
                    apparition.fadeStart = now;
                    apparition.expires = Math.min(apparition.expires, now + 9L);
                }
            }
            case CORNER -> {
                // CORNER vanishes 3 to 6 ticks after being seen; the min keeps later sightings
                // from extending that deadline.
                if (seen) {
                    if (apparition.seenAt == 0L) {
                        apparition.seenAt = now;
                    }
                    apparition.fadeStart = now;
                    apparition.expires = Math.min(apparition.expires, now + 3L + player.m_217043_().m_188503_(4));
                }
            }
            // GLITCH teleports every 18 to 39 ticks onto a ring that shrinks by 2.6 blocks per
            // jump from 15, with a floor of 3.5: 12.4, 9.8, 7.2, then 4.6. From the fourth jump on
            // it fades 10 ticks later and is gone within 30.
            case GLITCH -> {
                if (now >= apparition.nextAction) {
                    apparition.nextAction = now + 18L + player.m_217043_().m_188503_(22);
                    apparition.teleports++;
                    glitchBurst(mc, entity.m_20182_());
                    double range = Math.max(3.5, 15.0 - apparition.teleports * 2.6);
                    double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
                    Vec3 p = player.m_20182_().m_82520_(Math.cos(angle) * range, 0.0, Math.sin(angle) * range);
                    double y = localGround(mc.f_91073_, p.f_82479_, player.m_20186_() + 2.0, p.f_82481_);
                    entity.m_6034_(p.f_82479_, y, p.f_82481_);
                    localSound(mc, entity.m_20182_(), SoundEvents.f_11852_, 0.62F, 0.45F);
                    if (apparition.teleports >= 4) {
                        apparition.fadeStart = now + 10L;
                        apparition.expires = Math.min(apparition.expires, now + 30L);
                    }
                }
            }
            // DOPPELGANGER must stay in view for 18 ticks in a row, because looking away resets
            // seenAt; it then reveals itself once, fades after 20 ticks and is gone within 48.
            case DOPPELGANGER -> {
                if (seen) {
                    if (apparition.seenAt == 0L) {
                        apparition.seenAt = now;
                    }
                    if (now - apparition.seenAt >= 18L && entity instanceof Entity303Player e303 && !e303.isRevealed()) {
                        e303.reveal();
                        glitchBurst(mc, entity.m_20182_());
                        localSound(mc, entity.m_20182_(), SoundEvents.f_11850_, 0.55F, 0.52F);
                        apparition.fadeStart = now + 20L;
                        apparition.expires = Math.min(apparition.expires, now + 48L);
                    }
                } else {
                    apparition.seenAt = 0L;
                }
            }
            default -> {
            }
        }
        // Walk animation speed is four times the horizontal distance moved, capped at 1, so a
        // 0.155 CHARGE step gives 0.62 and a teleport gives 1.
        double movedX = entity.m_20185_() - oldX;
        double movedZ = entity.m_20189_() - oldZ;
        entity.f_267362_.m_267566_((float) Math.min(1.0, Math.sqrt(movedX * movedX + movedZ * movedZ) * 4.0), 0.38F);
    }

    /**
     * Beast behaviour: stalks the player with stutters and jumps, then strikes once at close
     * range. glitchClock is offset by the id so several beasts glitch out of step.
     */
    private static void tickBeast(Minecraft mc, LocalPlayer player, LivingEntity entity, Apparition apparition, long now) {
        if ((now + Math.abs(apparition.id)) % 3L == 0L) {
            ambientGlitch(mc, entity, apparition.id);
        }
        long glitchClock = now + Math.abs(apparition.id);
        // The m_6842_ flag is true on 2 of every 31 ticks.
        entity.m_6842_(glitchClock % 31L < 2L);
        if (glitchClock % 19L == 0L) {
            entity.f_20916_ = Math.max(entity.f_20916_, 2);
        }
        double oldX = entity.m_20185_();
        double oldZ = entity.m_20189_();
        double distanceSq = entity.m_20280_(player);
        // Farther than about 4.24 blocks (squared 18) and due, the beast jumps closer, and
        // distance is recomputed so the walk-or-strike choice below uses the new position.
        if (distanceSq > 18.0 && now >= apparition.nextAction) {
            apparition.nextAction = now + 18L + player.m_217043_().m_188503_(23);
            glitchStep(mc, player, entity, distanceSq);
            distanceSq = entity.m_20280_(player);
        }
        // Beyond about 2.12 blocks (squared 4.5) it walks 0.135 blocks per tick through m_6478_
        // with a small downward component, skips 2 of every 11 ticks, and on every thirteenth tick
        // its heading is knocked 52 degrees to a random side.
        if (distanceSq > 4.5) {
            Vec3 delta = player.m_20182_().m_82546_(entity.m_20182_());
            Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            boolean droppedFrame = glitchClock % 11L < 2L;
            if (!droppedFrame && horizontal.m_82556_() > 0.001) {
                Vec3 step = horizontal.m_82541_().m_82490_(0.135);
                entity.f_19794_ = false;
                face(entity, player.m_20182_());
                if (glitchClock % 13L == 0L) {
                    float brokenYaw = entity.m_146908_() + (player.m_217043_().m_188499_() ? 52.0F : -52.0F);
                    entity.m_146922_(brokenYaw);
                    entity.f_20883_ = brokenYaw;
                    entity.f_20885_ = brokenYaw;
                }
                entity.m_6478_(MoverType.SELF, new Vec3(step.f_82479_, -0.08, step.f_82481_));
                entity.m_20256_(Vec3.f_82478_);
            }
        } else if (!apparition.struck) {
            apparition.struck = true;
            if (entity instanceof Mob mob) {
                mob.m_21561_(true);
            }
            player.f_20916_ = Math.max(player.f_20916_, 7);
            localSound(mc, entity.m_20182_(), animalSound(entity), 0.95F, 0.52F);
            localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.45F, 0.8F);
            ModNetwork.sendEntity303Hit();
            apparition.fadeStart = now + 2L;
            apparition.expires = Math.min(apparition.expires, now + 14L);
        }
        double movedX = entity.m_20185_() - oldX;
        double movedZ = entity.m_20189_() - oldZ;
        entity.f_267362_.m_267566_((float) Math.min(1.0, Math.sqrt(movedX * movedX + movedZ * movedZ) * 4.0), 0.35F);
    }

    /**
     * Jumps the beast toward the player by the distance minus 2.6, clamped to 0.85-3.25 blocks,
     * plus a sideways offset of up to 0.675 either way. At 5 blocks the jump is 2.4; at 10 it is
     * capped at 3.25. Nothing happens when the beast is directly above or below the player.
     */
    private static void glitchStep(Minecraft mc, LocalPlayer player, LivingEntity entity, double distanceSq) {
        if (mc.f_91073_ == null) {
            return;
        }
        Vec3 old = entity.m_20182_();
        Vec3 toward = player.m_20182_().m_82546_(old);
        Vec3 flat = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
        if (flat.m_82556_() < 0.001) {
            return;
        }
        double distance = Math.sqrt(distanceSq);
        double advance = Math.min(3.25, Math.max(0.85, distance - 2.6));
        Vec3 direction = flat.m_82541_();
        Vec3 sideways = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_)
                .m_82490_((player.m_217043_().m_188500_() - 0.5) * 1.35);
        Vec3 destination = old.m_82549_(direction.m_82490_(advance)).m_82549_(sideways);
        double ground = localGround(mc.f_91073_, destination.f_82479_, entity.m_20186_() + 3.0, destination.f_82481_);
        // Particle bursts mark both the old and new spot at 45% of the entity's height, drawn
        // before and after the move.
        glitchBurst(mc, old.m_82520_(0.0, entity.m_20206_() * 0.45, 0.0));
        entity.m_6034_(destination.f_82479_, ground, destination.f_82481_);
        face(entity, player.m_20182_());
        glitchBurst(mc, entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.45, 0.0));
        localSound(mc, entity.m_20182_(), SoundEvents.f_11852_, 0.52F, 0.34F + player.m_217043_().m_188501_() * 0.18F);
    }

    /**
     * Keeps a versus figure turned toward its partner and pulses particles and a sound every 12 to
     * 20 ticks, the id setting the exact gap; the two kinds use different pitches.
     */
    private static void tickVersus(Minecraft mc, LivingEntity entity, Apparition apparition, long now) {
        if (mc.f_91073_ == null) {
            return;
        }
        Entity partner = mc.f_91073_.m_6815_(apparition.partnerId);
        if (partner != null) {
            face(entity, partner.m_20182_());
        }
        if (now >= apparition.nextAction) {
            apparition.nextAction = now + 12L + Math.abs(apparition.id) % 9;
            glitchBurst(mc, entity.m_20182_());
            localSound(mc, entity.m_20182_(), SoundEvents.f_11852_, 0.35F, apparition.kind == Kind.VERSUS_303 ? 0.42F : 0.68F);
        }
        // With fadeStart still 0, alpha would start fading 18 ticks before expiry; setting it at
        // 22 ticks left gives a 22-tick fade instead.
        if (apparition.expires - now < 22L && apparition.fadeStart == 0L) {
            apparition.fadeStart = now;
        }
    }

    /**
     * Picks one of twelve pranks, each equally likely; value 11 falls to the default branch.
     */
    private static void prank(Minecraft mc, LocalPlayer player, long now) {
        switch (player.m_217043_().m_188503_(12)) {
            case 0 -> fakeJoin(player, now);
            case 1 -> player.m_5661_(Component.m_237113_("[303] make a wish.").m_130940_(ChatFormatting.DARK_RED), false);
            case 2 -> startMining(player, now);
            case 3 -> fakeTnt(mc, player);
            case 4 -> fakeLava(mc, player, now);
            case 5 -> fakeSign(mc, player, now);
            case 6 -> fakeMissingBlock(mc, player, now);
            case 7 -> {
                // Turns the view 95 degrees and the pitch 22 degrees, each to a random side,
                // clamping pitch to plus or minus 88, and sets the inventory's f_35977_ to 0..8.
                player.m_146922_(player.m_146908_() + (player.m_217043_().m_188499_() ? 95.0F : -95.0F));
                player.m_146926_(Mth.m_14036_(player.m_146909_() + (player.m_217043_().m_188499_() ? 22.0F : -22.0F), -88.0F, 88.0F));
                player.m_150109_().f_35977_ = player.m_217043_().m_188503_(9);
                localSound(mc, player.m_20182_(), SoundEvents.f_12490_.m_203334_(), 0.65F, 0.38F);
            }
            case 8 -> player.m_5661_(Component.m_237113_("You do not have permission to do that").m_130940_(ChatFormatting.RED), true);
            case 9 -> spawnBeast(mc, player);
            case 10 -> {
                // Plays one sound at a random point 7 to 25 blocks away, with a 50% chance of a
                // second sound one block over.
                Vec3 p = randomAround(player, 7.0, 25.0);
                localSound(mc, p, player.m_217043_().m_188499_() ? SoundEvents.f_11749_ : SoundEvents.f_12627_, 0.72F, 0.58F);
                if (player.m_217043_().m_188499_()) {
                    localSound(mc, p.m_82520_(1.0, 0.0, 0.0), SoundEvents.f_12626_, 0.55F, 0.55F);
                }
            }
            default -> {
                // Fake join message that may also spawn a figure; no matching leave message is
                // scheduled for this one.
                player.m_5661_(Component.m_237110_("multiplayer.player.joined", Component.m_237113_(alias(player)))
                        .m_130940_(ChatFormatting.YELLOW), false);
                if (count303() < 1) {
                    spawn303(mc, player);
                }
            }
        }
    }

    /**
     * Posts a fake join and schedules the matching leave 80 to 259 ticks later; a second fakeJoin
     * before then overwrites name and time, so only the later leave is shown.
     */
    private static void fakeJoin(LocalPlayer player, long now) {
        String name = alias(player);
        player.m_5661_(Component.m_237110_("multiplayer.player.joined", Component.m_237113_(name))
                .m_130940_(ChatFormatting.YELLOW), false);
        leaveAlias = name;
        leaveAt = now + 80L + player.m_217043_().m_188503_(180);
    }

    /**
     * leaveAt of 0 means nothing is pending; both fields are cleared after the message so it is
     * shown once.
     */
    private static void tickPendingLeave(LocalPlayer player, long now) {
        if (leaveAt <= 0L || now < leaveAt) {
            return;
        }
        player.m_5661_(Component.m_237110_("multiplayer.player.left", Component.m_237113_(leaveAlias))
                .m_130940_(ChatFormatting.YELLOW), false);
        leaveAt = 0L;
        leaveAlias = null;
    }

    /**
     * Starts a burst of 4 to 10 mining sounds centred 9 to 30 blocks away and 4 blocks below to 4
     * above the player; tickMining runs before prank in tick, so the first sound plays on the next
     * tick.
     */
    private static void startMining(LocalPlayer player, long now) {
        miningPos = randomAround(player, 9.0, 30.0).m_82520_(0.0, player.m_217043_().m_188503_(9) - 4.0, 0.0);
        miningSounds = 4 + player.m_217043_().m_188503_(7);
        nextMiningSound = now;
    }

    /**
     * Plays one sound per due tick, jittered up to 1 block horizontally and 0.5 vertically, with 4
     * to 12 ticks between sounds; the first sound choice has a 2 in 5 chance.
     */
    private static void tickMining(Minecraft mc, LocalPlayer player, long now) {
        if (miningSounds <= 0 || miningPos == null || now < nextMiningSound) {
            return;
        }
        SoundEvent sound = switch (player.m_217043_().m_188503_(5)) {
            case 0, 1 -> SoundEvents.f_12442_;
            case 2 -> SoundEvents.f_144108_;
            case 3 -> SoundEvents.f_11993_;
            default -> SoundEvents.f_12630_;
        };
        Vec3 p = miningPos.m_82520_((player.m_217043_().m_188500_() - 0.5) * 2.0,
                player.m_217043_().m_188500_() - 0.5,
                (player.m_217043_().m_188500_() - 0.5) * 2.0);
        localSound(mc, p, sound, 0.78F, 0.62F + player.m_217043_().m_188501_() * 0.25F);
        miningSounds--;
        nextMiningSound = now + 4L + player.m_217043_().m_188503_(9);
        if (miningSounds <= 0) {
            miningPos = null;
        }
    }

    /**
     * Spawns 1 to 3 client-only primed TNT entities 3 to 9 blocks away with fuses of 38 to 67
     * ticks and a slight hop; put tags them so clearAll can discard them.
     */
    private static void fakeTnt(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) {
            return;
        }
        int count = 1 + player.m_217043_().m_188503_(3);
        for (int i = 0; i < count; i++) {
            Vec3 p = groundPoint(mc.f_91073_, player, 3.0, 9.0);
            PrimedTnt tnt = new PrimedTnt(mc.f_91073_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, null);
            tnt.m_32085_(38 + player.m_217043_().m_188503_(30));
            tnt.m_20334_((player.m_217043_().m_188500_() - 0.5) * 0.08, 0.16, (player.m_217043_().m_188500_() - 0.5) * 0.08);
            put(mc.f_91073_, tnt);
            localSound(mc, p, SoundEvents.f_12512_, 0.95F, 0.92F);
        }
    }

    /**
     * Fakes the centre spot plus each horizontal neighbour with 50% chance, all sharing one expiry
     * of 45 to 99 ticks; only positions that are air right now are replaced.
     */
    private static void fakeLava(Minecraft mc, LocalPlayer player, long now) {
        if (mc.f_91073_ == null) {
            return;
        }
        BlockPos center = findAirAboveGround(mc.f_91073_, player, 4.0, 11.0);
        if (center == null) {
            return;
        }
        List<BlockPos> positions = new ArrayList<>();
        positions.add(center);
        for (var d : Direction.Plane.HORIZONTAL) {
            if (player.m_217043_().m_188499_()) {
                positions.add(center.m_121945_(d));
            }
        }
        long expires = now + 45L + player.m_217043_().m_188503_(55);
        for (BlockPos pos : positions) {
            if (mc.f_91073_.m_8055_(pos).m_60795_()) {
                fakeBlock(mc.f_91073_, pos, Blocks.f_49991_.m_49966_(), expires);
            }
        }
        localSound(mc, Vec3.m_82512_(center), SoundEvents.f_12032_, 0.8F, 0.68F);
    }

    /**
     * Places a fake standing sign with one text line that lasts 110 to 209 ticks. The rotation
     * maps the player's yaw onto 16 steps: yaw 0 gives floor(180 * 16 / 360 + 0.5) = 8.
     */
    private static void fakeSign(Minecraft mc, LocalPlayer player, long now) {
        if (mc.f_91073_ == null) {
            return;
        }
        BlockPos pos = findAirAboveGround(mc.f_91073_, player, 4.0, 12.0);
        if (pos == null || !mc.f_91073_.m_8055_(pos).m_60795_()) {
            return;
        }
        int rotation = Mth.m_14107_((player.m_146908_() + 180.0F) * 16.0F / 360.0F + 0.5) & 15;
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, rotation);
        fakeBlock(mc.f_91073_, pos, state, now + 110L + player.m_217043_().m_188503_(100));
        // A client-side block entity is created, given the level and added so the text can be
        // shown; restore later handles the block entity through m_46747_.
        SignBlockEntity sign = new SignBlockEntity(pos, state);
        sign.m_142339_(mc.f_91073_);
        mc.f_91073_.m_151523_(sign);
        SignText text = new SignText()
                .m_276913_(1, Component.m_237113_("hjälp"))
                .m_276901_(DyeColor.RED)
                .m_277132_(true);
        sign.m_276956_(text, true);
        sign.m_6596_();
        localSound(mc, Vec3.m_82512_(pos), SoundEvents.f_12635_, 0.55F, 0.52F);
    }

    /**
     * Tries up to 36 random spots 4 to 14 blocks away and 3 blocks below to 3 above the player,
     * skipping air, states that fail the fluid check and blocks with block entities. The first
     * match is swapped for 25 to 74 ticks and plays that block's own sound.
     */
    private static void fakeMissingBlock(Minecraft mc, LocalPlayer player, long now) {
        if (mc.f_91073_ == null) {
            return;
        }
        for (int attempt = 0; attempt < 36; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double range = 4.0 + player.m_217043_().m_188500_() * 10.0;
            BlockPos pos = BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * range,
                    player.m_20186_() + player.m_217043_().m_188503_(7) - 3.0,
                    player.m_20189_() + Math.sin(angle) * range);
            BlockState state = mc.f_91073_.m_8055_(pos);
            if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60734_() instanceof EntityBlock) {
                continue;
            }
            fakeBlock(mc.f_91073_, pos, Blocks.f_50016_.m_49966_(), now + 25L + player.m_217043_().m_188503_(50));
            localSound(mc, Vec3.m_82512_(pos), state.m_60827_().m_56775_(), 0.65F, 0.7F);
            return;
        }
    }

    /**
     * Records the real state and writes the fake one; a position already faked is left alone so
     * the stored original is always the real block.
     */
    private static void fakeBlock(ClientLevel level, BlockPos pos, BlockState fakeState, long expires) {
        pos = pos.m_7949_();
        if (LOCAL_BLOCKS.containsKey(pos)) {
            return;
        }
        BlockState original = level.m_8055_(pos);
        LOCAL_BLOCKS.put(pos, new LocalBlockChange(pos, original, fakeState, expires));
        level.m_46597_(pos, fakeState);
    }

    /**
     * Restores and forgets every change whose expiry has been reached; changes still running are
     * skipped.
     */
    private static void tickLocalBlocks(ClientLevel level, long now) {
        Iterator<Map.Entry<BlockPos, LocalBlockChange>> it = LOCAL_BLOCKS.entrySet().iterator();
        while (it.hasNext()) {
            LocalBlockChange change = it.next().getValue();
            if (now < change.expires) {
                continue;
            }
            restore(level, change);
            it.remove();
        }
    }

    /**
     * Puts the original back only if the block there is still the fake's block type; if the world
     * changed that spot meanwhile, the newer state is kept.
     */
    private static void restore(ClientLevel level, LocalBlockChange change) {
        BlockState current = level.m_8055_(change.pos);
        if (current.m_60734_() == change.fakeState.m_60734_()) {
            level.m_46747_(change.pos);
            level.m_46597_(change.pos, change.original);
        }
    }

    /**
     * Up to 30 random tries 4 to 11 blocks out; returns the first ground spot with air there and
     * directly above, or null.
     */
    private static BlockPos findAirAboveGround(ClientLevel level, LocalPlayer player, double min, double max) {
        for (int attempt = 0; attempt < 30; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double range = min + player.m_217043_().m_188500_() * (max - min);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * range);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * range);
            double y = localGround(level, x + 0.5, player.m_20186_() + 3.0, z + 0.5);
            BlockPos pos = BlockPos.m_274561_(x + 0.5, y, z + 0.5);
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Single random point in a ring of min to max blocks, dropped onto local ground; unlike the
     * finders it always returns a point.
     */
    private static Vec3 groundPoint(ClientLevel level, LocalPlayer player, double min, double max) {
        double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
        double range = min + player.m_217043_().m_188500_() * (max - min);
        double x = player.m_20185_() + Math.cos(angle) * range;
        double z = player.m_20189_() + Math.sin(angle) * range;
        return new Vec3(x, localGround(level, x, player.m_20186_() + 3.0, z), z);
    }

    /**
     * Scans down up to 14 blocks from startY and returns one above the first block with a
     * non-empty collision shape. From startY 67.0 with the first solid block at 63, the result is
     * 64.0; with nothing found it returns startY - 2.
     */
    private static double localGround(ClientLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(startY), Mth.m_14107_(z));
        for (int dy = 0; dy < 14; dy++) {
            pos.m_142448_(Mth.m_14107_(startY) - dy);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos.m_123342_() + 1.0;
            }
        }
        return startY - 2.0;
    }

    /**
     * Up to 60 tries: each scans 9 levels down from three above the player for a solid block, then
     * for a horizontal neighbour with air there and above and a solid floor below. The point found
     * is shifted 0.22 blocks back toward the wall.
     */
    private static Vec3 cornerPoint(ClientLevel level, LocalPlayer player, double min, double max) {
        for (int attempt = 0; attempt < 60; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double range = min + player.m_217043_().m_188500_() * (max - min);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * range);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * range);
            int y = Mth.m_14107_(player.m_20186_() + 3.0);
            for (int dy = 0; dy < 9; dy++) {
                BlockPos wall = new BlockPos(x, y - dy, z);
                if (level.m_8055_(wall).m_60812_(level, wall).m_83281_()) {
                    continue;
                }
                for (var d : Direction.Plane.HORIZONTAL) {
                    BlockPos air = wall.m_121945_(d);
                    if (level.m_8055_(air).m_60795_()
                            && level.m_8055_(air.m_7494_()).m_60795_()
                            && !level.m_8055_(air.m_7495_()).m_60812_(level, air.m_7495_()).m_83281_()) {
                        return Vec3.m_82539_(air).m_82520_(-d.m_122429_() * 0.22, 0.0, -d.m_122431_() * 0.22);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves by direct position set with no collision check, keeping the current height, and turns
     * the entity toward the target.
     */
    private static void movePhase(LivingEntity entity, Vec3 target, double speed) {
        Vec3 delta = target.m_82546_(entity.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
        if (horizontal.m_82556_() < 0.001) {
            return;
        }
        Vec3 step = horizontal.m_82541_().m_82490_(speed);
        face(entity, target);
        entity.f_19794_ = true;
        entity.m_6034_(entity.m_20185_() + step.f_82479_, entity.m_20186_(), entity.m_20189_() + step.f_82481_);
        entity.m_20256_(Vec3.f_82478_);
    }

    /**
     * Eases yaw 35% toward the target per call, with body and head easing toward that new yaw, so
     * turns settle over several ticks.
     */
    private static void face(LivingEntity entity, Vec3 target) {
        float wanted = faceYaw(entity.m_20182_(), target);
        float yaw = Mth.m_14189_(0.35F, entity.m_146908_(), wanted);
        entity.m_146922_(yaw);
        entity.f_20883_ = Mth.m_14189_(0.35F, entity.f_20883_, yaw);
        entity.f_20885_ = Mth.m_14189_(0.35F, entity.f_20885_, yaw);
    }

    /**
     * Yaw from the horizontal offset via Mth.m_14136_, converted to degrees and shifted by 90.
     */
    private static float faceYaw(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        return (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    /**
     * Seen means the eye-to-eye offset is non-zero, its direction lies within the given
     * dot-product cone of the player's look vector, and m_142582_ passes.
     */
    private static boolean isSeen(LocalPlayer player, LivingEntity entity, double threshold) {
        Vec3 delta = entity.m_146892_().m_82546_(player.m_146892_());
        return delta.m_82556_() > 0.001
                && player.m_20154_().m_82526_(delta.m_82541_()) > threshold
                && player.m_142582_(entity);
    }

    /**
     * Twelve particles alternating between two types, spread in a 0.9-block square and 0.3 to 2.0
     * blocks up.
     */
    private static void glitchBurst(Minecraft mc, Vec3 p) {
        if (mc.f_91073_ == null) {
            return;
        }
        for (int i = 0; i < 12; i++) {
            double x = p.f_82479_ + (Math.random() - 0.5) * 0.9;
            double y = p.f_82480_ + 0.3 + Math.random() * 1.7;
            double z = p.f_82481_ + (Math.random() - 0.5) * 0.9;
            mc.f_91073_.m_7106_(i % 2 == 0 ? DustParticleOptions.f_123656_ : ParticleTypes.f_123762_,
                    x,
                    y,
                    z,
                    0.0,
                    0.01,
                    0.0);
        }
    }

    /**
     * One particle per call, circling the entity at 62% of its width (at least 0.22) and stepping
     * up the body in 7 height bands. The seed keeps several entities out of phase, and the tick's
     * parity picks the particle type.
     */
    private static void ambientGlitch(Minecraft mc, LivingEntity entity, int seed) {
        if (mc.f_91073_ == null) {
            return;
        }
        long tick = mc.f_91073_.m_46467_();
        double phase = tick * 0.73 + Math.abs(seed) * 0.19;
        double radius = Math.max(0.22, entity.m_20205_() * 0.62);
        double x = entity.m_20185_() + Math.cos(phase) * radius;
        double y = entity.m_20186_() + 0.18 + (((tick + Math.abs(seed)) % 7L) / 7.0) * entity.m_20206_();
        double z = entity.m_20189_() + Math.sin(phase * 1.37) * radius;
        mc.f_91073_.m_7106_(((tick + seed) & 1L) == 0L ? DustParticleOptions.f_123656_ : ParticleTypes.f_123762_,
                x,
                y,
                z,
                0.0,
                0.012,
                0.0);
    }

    private static String alias(LocalPlayer player) {
        return ALIASES[player.m_217043_().m_188503_(ALIASES.length)];
    }

    private static Vec3 randomAround(LocalPlayer player, double min, double max) {
        double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
        double r = min + player.m_217043_().m_188500_() * (max - min);
        return player.m_20182_().m_82520_(Math.cos(angle) * r, 0.0, Math.sin(angle) * r);
    }

    /**
     * Maps five of the six beast types to a sound; any other type, including f_20499_, gets the
     * fallback.
     */
    private static SoundEvent animalSound(LivingEntity entity) {
        if (entity.m_6095_() == EntityType.f_20557_) {
            return SoundEvents.f_11832_;
        }
        if (entity.m_6095_() == EntityType.f_20510_) {
            return SoundEvents.f_12235_;
        }
        if (entity.m_6095_() == EntityType.f_20520_) {
            return SoundEvents.f_12343_;
        }
        if (entity.m_6095_() == EntityType.f_147035_) {
            return SoundEvents.f_144171_;
        }
        if (entity.m_6095_() == EntityType.f_20514_) {
            return SoundEvents.f_12285_;
        }
        return SoundEvents.f_12619_;
    }

    /**
     * Plays the sound at the position in the AMBIENT category, only when a world is loaded.
     */
    private static void localSound(Minecraft mc, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.AMBIENT, volume, pitch, false);
        }
    }

    /**
     * True only for ids with a live entry in APPARITIONS.
     */
    public static boolean is303Fake(int id) {
        return APPARITIONS.containsKey(id);
    }

    /**
     * Opacity for a tracked entity: 1 until the fade start, then linear toward expiry with a floor
     * of 0.04. Without fadeStart it fades over the last 18 ticks; with expires 200 and now 191,
     * start is 182 and alpha is 9 / 18 = 0.5. Untracked ids get 1.
     */
    public static float alpha(int id) {
        Apparition apparition = APPARITIONS.get(id);
        Minecraft mc = Minecraft.m_91087_();
        if (apparition == null || mc.f_91073_ == null) {
            return 1.0F;
        }
        long now = mc.f_91073_.m_46467_();
        long start = apparition.fadeStart > 0L ? apparition.fadeStart : apparition.expires - 18L;
        if (now <= start) {
            return 1.0F;
        }
        return Mth.m_14036_((float) (apparition.expires - now) / Math.max(1L, apparition.expires - start), 0.04F, 1.0F);
    }

    /**
     * Counts lone figures only; beasts and versus entries are ignored.
     */
    private static int count303() {
        int count = 0;
        for (Apparition apparition : APPARITIONS.values()) {
            if (apparition.kind == Kind.ENTITY_303) {
                count++;
            }
        }
        return count;
    }

    private static int countVersus() {
        int count = 0;
        for (Apparition apparition : APPARITIONS.values()) {
            if (apparition.kind == Kind.VERSUS_303 || apparition.kind == Kind.VERSUS_HEROBRINE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Discards every tagged entity in the current level, collecting them first so the level's
     * entity list is not changed while being read. Blocks are restored only on request, and both
     * maps are cleared whether or not a level exists.
     */
    private static void clearAll(Minecraft mc, boolean restoreBlocks) {
        ClientLevel level = mc.f_91073_;
        if (level != null) {
            List<Entity> remove = new ArrayList<>();
            for (Entity entity : level.m_104735_()) {
                if (entity.m_19880_().contains(TAG_303)) {
                    remove.add(entity);
                }
            }
            for (Entity entity : remove) {
                level.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
            }
            if (restoreBlocks) {
                for (LocalBlockChange change : LOCAL_BLOCKS.values()) {
                    restore(level, change);
                }
            }
        }
        APPARITIONS.clear();
        LOCAL_BLOCKS.clear();
    }

    /**
     * Behaviour selector: tick303 switches on the first five, BEAST and VERSUS come from
     * spawnBeast and spawnVersus.
     */
    private enum Mode {
        WATCH,
        CHARGE,
        CORNER,
        GLITCH,
        DOPPELGANGER,
        BEAST,
        VERSUS
    }

    /**
     * Decides which tick routine runs and what count303 and countVersus count.
     */
    private enum Kind {
        ENTITY_303,
        BEAST,
        VERSUS_303,
        VERSUS_HEROBRINE
    }

    /**
     * Mutable per-entity state. A fadeStart or seenAt of 0 means not set, partnerId uses
     * Integer.MIN_VALUE for no partner, and struck keeps each strike to one per apparition.
     */
    private static final class Apparition {
        private final int id;
        private final Kind kind;
        private final Mode mode;
        private final long born;
        private long expires;
        private final String alias;
        private long fadeStart;
        private long seenAt;
        private long nextAction;
        private int teleports;
        private int partnerId = Integer.MIN_VALUE;
        private boolean struck;

        private Apparition(int id, Kind kind, Mode mode, long born, long expires, String alias) {
            this.id = id;
            this.kind = kind;
            this.mode = mode;
            this.born = born;
            this.expires = expires;
            this.alias = alias;
        }
    }

    /**
     * One faked block: the real state to restore, the fake state used to check that the fake is
     * still there, and the tick at which it expires.
     */
    private record LocalBlockChange(BlockPos pos, BlockState original, BlockState fakeState, long expires) {
    }
}
