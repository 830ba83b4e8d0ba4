/*
 * Applies client-only effects of several enchantments to the local player: it rewrites movement
 * input and key mappings, moves the hotbar slot, turns the view, fires attack or use actions, and
 * spawns scripted fake entities with sounds, particles and fading. On the end phase of each client
 * tick it calls controls, misclick, trickster, hallucinations and tickFakes in that order, all
 * against the same world time `now`. Each fake gets a fresh negative id, is added to the client
 * level, and is tracked in FAKES; tickFakes moves and expires fakes, and fakeAlpha and isFake read
 * FAKES by entity id. Most timers treat 0 as unscheduled, so the first tick an effect is active
 * only schedules its first event.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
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
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientCurseEvents {
    private ClientCurseEvents() {
    }

    /**
     * Ticks left in the current slot lock. This keeps decrementing below zero while the
     * enchantment stays equipped, so later checks use `<= 0` rather than `== 0`.
     */
    private static int stickyTicks;
    /**
     * Hotbar slot being held by the slot lock; -1 means no slot is locked.
     */
    private static int stickySlot = -1;
    /**
     * Remaining ticks of possession. It only counts down when controls reaches its key-forcing
     * section, and it ends at -1 rather than 0.
     */
    private static int possessionTicks;
    /**
     * Behaviour chosen for the current possession, read by applyPossession; values 9 and above
     * fall to its default branch.
     */
    private static int possessionMode;
    /**
     * Remaining ticks of the chase in applyMadCow.
     */
    private static int madCowTicks;
    /**
     * Entity id of the current chase target; Integer.MIN_VALUE means no target.
     */
    private static int madCowTargetId = Integer.MIN_VALUE;
    /**
     * World time from which the chase may attack again; each hit pushes it 8 ticks ahead.
     */
    private static long nextMadCowAttack;
    /**
     * The next* fields are world times for scheduled events, with 0 meaning not yet scheduled.
     */
    private static long nextMisclick;
    private static long nextTrick;
    private static long nextHallucination;
    private static long nextBrine;
    private static long nextBrineBeast;
    private static long nextBrineScare;
    private static long nextBrineMineSound;
    /**
     * Count of queued sounds at brineMinePos; the position is set back to null when this reaches
     * 0.
     */
    private static int brineMineSoundsRemaining;
    private static Vec3 brineMinePos;
    /**
     * True when controls changed key states on the last tick it ran, so the next tick restores
     * them even if nothing forces keys any more. trickster also sets it after pressing a key
     * itself.
     */
    private static boolean keysForced;
    /**
     * Next id to give a fake; it is decremented for every fake, so ids within a run don't repeat.
     */
    private static int fakeId = -900000;

    /**
     * Tags put on spawned fakes so the clear methods can find them in the level even when they are
     * missing from FAKES.
     */
    private static final String TAG_HALLUCINATION = "enchantaporeum_client_hallucination";
    private static final String TAG_HEROBRINE = "enchantaporeum_client_herobrine";
    private static final String TAG_TRICKSTER = "enchantaporeum_client_trickster";
    /**
     * Tracked fakes keyed by the entity id they were added to the level under.
     */
    private static final Map<Integer, Fake> FAKES = new HashMap<>();

    private enum FakeKind {
        MOB,
        PLAYER,
        CREEPER,
        WITNESS,
        HEROBRINE,
        BRINE_BEAST,
        TRICKSTER
    }

    private enum MotionStyle {
        WALK,
        PHASE,
        FLOAT,
        SINK
    }

    /**
     * Per-fake state. Timing fields hold world times; fadeStart 0 means fakeAlpha starts the fade
     * 28 ticks before expires.
     */
    private static final class Fake {
        private final int id;
        private final long born;
        /**
         * Not final because several behaviours shorten a fake's life with Math.min, so expiry only
         * ever moves earlier.
         */
        private long expires;
        private final FakeKind kind;
        private final MotionStyle style;
        /**
         * The spoken, primed and struck flags make the witness line, the creeper priming, the
         * creeper hit and the Herobrine rush hit each happen at most once per fake.
         */
        private boolean spoken;
        private boolean primed;
        private boolean struck;
        private long nextSound;
        private long nextAttack;
        private long fadeStart;
        /**
         * World time of the first sighting; 0 means not yet seen, and tickHerobrine uses it as a
         * once-only guard.
         */
        private long seenAt;
        /**
         * Ticks a Herobrine lingers after being seen, set from its mode in spawnHerobrine.
         */
        private long seenGrace;
        /**
         * Random behaviour selector. Ordinary fakes roll it from m_188503_(4); for Herobrine it
         * holds the spawn mode.
         */
        private int personality;
        /**
         * Heading in radians for wandering, nudged on collisions and every 55 ticks.
         */
        private double wanderAngle;

        private Fake(int id, long born, long expires, FakeKind kind, MotionStyle style) {
            this.id = id;
            this.born = born;
            this.expires = expires;
            this.kind = kind;
            this.style = style;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Handles only the end phase, so this runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // With no player or level, every fake is dropped and the timers and counters are reset, so
        // a new session starts with nothing scheduled.
        if (player == null || level == null) {
            clearFakes(mc);
            stickyTicks = possessionTicks = madCowTicks = 0;
            nextMadCowAttack = nextMisclick = nextTrick = nextHallucination = 0L;
            nextBrine = nextBrineBeast = nextBrineScare = nextBrineMineSound = 0L;
            brineMineSoundsRemaining = 0;
            brineMinePos = null;
            madCowTargetId = Integer.MIN_VALUE;
            return;
        }
        // The level's time is the shared clock for all scheduling, spawn times and modulo-based
        // rhythms below.
        long now = level.m_46467_();
        controls(mc, player, now);
        misclick(mc, player, now);
        trickster(mc, player, now);
        hallucinations(mc, player, now);
        tickFakes(mc, player, now);
    }

    @SubscribeEvent
    public static void movementInput(MovementInputUpdateEvent event) {
        // Only runs for the local player with the left-shoe enchantment equipped.
        if (!(event.getEntity() instanceof LocalPlayer player) || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_LEFT_SHOE.get())) return;
        Input input = event.getInput();
        // The input counts as active if either axis value exceeds 0.01 in size or any of the four
        // flags is set; an idle player is left alone.
        boolean moving = Math.abs(input.f_108566_) > 0.01F || Math.abs(input.f_108567_) > 0.01F
                || input.f_108568_ || input.f_108569_ || input.f_108570_ || input.f_108571_;
        if (!moving) return;
        // Adds 0.48 and bounds the result to -1..1, so a value of 0.8 becomes 1.0 and -1.0 becomes
        // -0.52: pressing the opposite way is weakened, not cancelled.
        input.f_108566_ = Mth.m_14036_(input.f_108566_ + 0.48F, -1.0F, 1.0F);
        input.f_108570_ = true;
        // On ticks where the player's f_19797_ counter is a multiple of 22, the first axis is
        // pinned to 1.0 and the second shrinks to 45 percent, giving a periodic lurch.
        if (player.f_19797_ % 22 == 0) {
            input.f_108566_ = 1.0F;
            input.f_108567_ *= 0.45F;
        }
    }

    /**
     * This must run before the other per-tick effects. While keys are forced, and on the tick
     * after, it rewrites the key states from the physical keyboard, so later forced presses only
     * last until the next tick.
     */
    private static void controls(Minecraft mc, LocalPlayer player, long now) {
        boolean dysfunctional = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_DYSFUNCTIONAL.get());
        boolean possessed = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_POSSESSED.get());
        boolean sticky = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_STICKY_FINGERS.get());
        boolean madCow = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_MAD_COW.get());

        // The slot lock starts when no lock is running and m_188503_(620) comes up zero; it lasts
        // 55 plus m_188503_(80) ticks and remembers the slot selected at that moment.
        if (sticky) {
            if (stickyTicks <= 0 && player.m_217043_().m_188503_(620) == 0) {
                stickyTicks = 55 + player.m_217043_().m_188503_(80);
                stickySlot = player.m_150109_().f_35977_;
                player.m_5661_(Component.m_237113_("Your fingers won't let go.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), true);
            }
            // While the lock runs, any change away from the remembered slot is undone through
            // selectSlot on the same tick.
            if (stickyTicks-- > 0 && stickySlot >= 0 && player.m_150109_().f_35977_ != stickySlot) selectSlot(player, stickySlot);
        } else {
            // Unequipping ends the lock at once and forgets the slot.
            stickyTicks = 0;
            stickySlot = -1;
        }

        // A new possession can begin only when the previous one has ended, using the same 620
        // roll; it picks a mode and plays a sound and an action-bar message.
        if (possessed && possessionTicks <= 0 && player.m_217043_().m_188503_(620) == 0) {
            possessionTicks = 65 + player.m_217043_().m_188503_(110);
            possessionMode = player.m_217043_().m_188503_(10);
            mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.85F, 0.42F, false);
            player.m_5661_(Component.m_237113_("Something else is driving.").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
        }
        // The chase starts only if randomOtherPlayer finds someone; otherwise nothing is scheduled
        // and the roll repeats next tick.
        if (madCow && madCowTicks <= 0 && player.m_217043_().m_188503_(520) == 0) {
            Player target = randomOtherPlayer(player);
            if (target != null) {
                madCowTicks = 90 + player.m_217043_().m_188503_(100);
                madCowTargetId = target.m_19879_();
                nextMadCowAttack = now;
                mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11830_, SoundSource.PLAYERS, 1.25F, 0.55F, false);
                player.m_5661_(Component.m_237113_("MOO.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            }
        }
        // Unequipping ends a running chase, but a possession still runs out its ticks.
        if (!madCow) {
            madCowTicks = 0;
            madCowTargetId = Integer.MIN_VALUE;
        }

        // Keys are left alone unless something forces them on this tick or forced them on the last.
        boolean forcing = dysfunctional || possessionTicks > 0 || madCowTicks > 0;
        if (!forcing && !keysForced) return;
        // Recording this tick's forcing lets the following tick pass the check above once more and
        // restore physical key states.
        keysForced = forcing;

        // While mc.f_91080_ is set, keys are restored and the method returns before the tick
        // counters below are decremented, so possession and the chase pause rather than run out.
        if (mc.f_91080_ != null) {
            restorePhysical(mc);
            return;
        }

        // Each key's physical state is read fresh, so the forced states from last tick never carry
        // over.
        boolean up = physical(mc, mc.f_91066_.f_92085_);
        boolean down = physical(mc, mc.f_91066_.f_92087_);
        boolean left = physical(mc, mc.f_91066_.f_92086_);
        boolean right = physical(mc, mc.f_91066_.f_92088_);
        boolean jump = physical(mc, mc.f_91066_.f_92089_);
        boolean shift = physical(mc, mc.f_91066_.f_92090_);
        boolean sprint = physical(mc, mc.f_91066_.f_92091_);

        // The swap pairs up with down and left with right, so each press acts on its mirror key.
        if (dysfunctional) {
            mc.f_91066_.f_92085_.m_7249_(down);
            mc.f_91066_.f_92087_.m_7249_(up);
            mc.f_91066_.f_92086_.m_7249_(right);
            mc.f_91066_.f_92088_.m_7249_(left);
        } else {
            mc.f_91066_.f_92085_.m_7249_(up);
            mc.f_91066_.f_92087_.m_7249_(down);
            mc.f_91066_.f_92086_.m_7249_(left);
            mc.f_91066_.f_92088_.m_7249_(right);
        }
        mc.f_91066_.f_92089_.m_7249_(jump);
        mc.f_91066_.f_92090_.m_7249_(shift);
        mc.f_91066_.f_92091_.m_7249_(sprint);

        // Post-decrement: a counter of 1 still applies its effect once, then reaches 0; possession
        // and the chase are applied after the physical states, so their forced keys win.
        if (possessionTicks-- > 0) applyPossession(mc, player, now);
        if (madCowTicks-- > 0) applyMadCow(mc, player, now);
        else madCowTargetId = Integer.MIN_VALUE;
    }

    /**
     * Each mode forces some keys on top of the physical states and may turn the view; the forced
     * states only last until controls rewrites keys next tick.
     */
    private static void applyPossession(Minecraft mc, LocalPlayer player, long now) {
        switch (possessionMode) {
            case 0 -> {
                mc.f_91066_.f_92085_.m_7249_(true);
                mc.f_91066_.f_92086_.m_7249_(true);
                // Modes 0 and 3 spin the yaw by 6.5 and 12 degrees per tick; modes 4 and 5 tilt
                // pitch, bounded to -88..88.
                player.m_146922_(player.m_146908_() + 6.5F);
            }
            case 1 -> {
                mc.f_91066_.f_92087_.m_7249_(true);
                mc.f_91066_.f_92088_.m_7249_(true);
                mc.f_91066_.f_92090_.m_7249_(true);
            }
            case 2 -> {
                mc.f_91066_.f_92085_.m_7249_(true);
                mc.f_91066_.f_92089_.m_7249_(true);
                mc.f_91066_.f_92091_.m_7249_(true);
            }
            case 3 -> {
                mc.f_91066_.f_92086_.m_7249_(true);
                player.m_146922_(player.m_146908_() + 12.0F);
            }
            case 4 -> {
                mc.f_91066_.f_92088_.m_7249_(true);
                player.m_146926_(Mth.m_14036_(player.m_146909_() - 4.2F, -88, 88));
            }
            case 5 -> {
                mc.f_91066_.f_92085_.m_7249_(true);
                player.m_146926_(Mth.m_14036_(player.m_146909_() + 4.5F, -88, 88));
            }
            case 6 -> {
                mc.f_91066_.f_92085_.m_7249_(true);
                // The `now % n == 0` tests fire actions on a fixed rhythm: every 13 ticks here,
                // every 16 in mode 7, every 18 and 11 in the default mode.
                if (now % 13L == 0L) forcedAttack(mc, player);
            }
            case 7 -> {
                if (now % 16L == 0L && mc.f_91072_ != null) {
                    // The block-use call is only taken when the hit result is a block hit of type
                    // BLOCK; any other hit result falls back to the plain item use.
                    if (mc.f_91077_ instanceof BlockHitResult blockHit && blockHit.m_6662_() == HitResult.Type.BLOCK) mc.f_91072_.m_233732_(player, InteractionHand.MAIN_HAND, blockHit);
                    else mc.f_91072_.m_233721_(player, InteractionHand.MAIN_HAND);
                }
            }
            case 8 -> {
                // Toggles the two keys in square waves of 8 and 12 ticks while the yaw swings with
                // a sine of period about 14 ticks.
                mc.f_91066_.f_92089_.m_7249_(now % 8L < 4L);
                mc.f_91066_.f_92090_.m_7249_(now % 12L < 6L);
                player.m_146922_(player.m_146908_() + (float) Math.sin(now * 0.45) * 7.0F);
            }
            default -> {
                mc.f_91066_.f_92085_.m_7249_(true);
                mc.f_91066_.f_92091_.m_7249_(true);
                if (now % 18L == 0L) selectSlot(player, player.m_217043_().m_188503_(9));
                if (now % 11L == 0L) player.m_6674_(InteractionHand.MAIN_HAND);
            }
        }
    }

    /**
     * Keeps the chase on the previous target if that entity is still a player other than the local
     * one and passes m_6084_, and otherwise draws a new one; with nobody available the chase ends.
     */
    private static void applyMadCow(Minecraft mc, LocalPlayer player, long now) {
        Entity raw = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(madCowTargetId);
        Player target = raw instanceof Player p && p != player && p.m_6084_() ? p : randomOtherPlayer(player);
        if (target == null) {
            madCowTicks = 0;
            madCowTargetId = Integer.MIN_VALUE;
            return;
        }
        madCowTargetId = target.m_19879_();
        Vec3 delta = target.m_146892_().m_82546_(player.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Converts the m_14136_ result from radians to degrees and subtracts 90, the same yaw
        // formula as faceYaw, using eye positions for both players.
        float targetYaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        float targetPitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0 / Math.PI));
        // The view moves a fraction of the way per tick (0.34 for yaw, 0.30 for pitch, pitch
        // bounded to ±75), so the turn is gradual.
        player.m_146922_(Mth.m_14189_(0.34F, player.m_146908_(), targetYaw));
        player.m_146926_(Mth.m_14179_(0.30F, player.m_146909_(), Mth.m_14036_(targetPitch, -75.0F, 75.0F)));
        mc.f_91066_.f_92085_.m_7249_(true);
        mc.f_91066_.f_92091_.m_7249_(true);
        // Sideways and backward keys are forced off so the only movement is straight at the
        // target.
        mc.f_91066_.f_92086_.m_7249_(false);
        mc.f_91066_.f_92088_.m_7249_(false);
        mc.f_91066_.f_92087_.m_7249_(false);
        // Jump is pressed when the player's f_19862_ flag is set and on every 29th tick.
        if (player.f_19862_ || now % 29L == 0L) mc.f_91066_.f_92089_.m_7249_(true);
        // Attacks when m_20280_ to the target is under 11.5 and the 8-tick cooldown has passed.
        if (player.m_20280_(target) < 11.5D && now >= nextMadCowAttack && mc.f_91072_ != null) {
            nextMadCowAttack = now + 8L;
            mc.f_91072_.m_105223_(player, target);
            player.m_6674_(InteractionHand.MAIN_HAND);
            mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11832_, SoundSource.PLAYERS, 0.9F, 0.7F, false);
        }
    }

    /**
     * Returns null when f_108545_ is null or no other player passes the filters; otherwise every
     * remaining candidate has the same chance.
     */
    private static Player randomOtherPlayer(LocalPlayer player) {
        if (player.f_108545_ == null) return null;
        List<Player> choices = new ArrayList<>();
        for (Player candidate : player.f_108545_.m_6907_()) {
            if (candidate != player && candidate.m_6084_() && !candidate.m_5833_()) choices.add(candidate);
        }
        return choices.isEmpty() ? null : choices.get(player.m_217043_().m_188503_(choices.size()));
    }

    private static void forcedAttack(Minecraft mc, LocalPlayer player) {
        if (mc.f_91072_ == null) return;
        // Attacks the entity in the hit result when there is one, and otherwise only swings the
        // main hand.
        if (mc.f_91077_ instanceof EntityHitResult entityHit) mc.f_91072_.m_105223_(player, entityHit.m_82443_());
        else player.m_6674_(InteractionHand.MAIN_HAND);
    }

    private static boolean physical(Minecraft mc, KeyMapping key) {
        // Asks InputConstants about the key code bound to the mapping on the game window, ignoring
        // any state set through the mapping itself.
        return InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.getKey().m_84873_());
    }

    /**
     * Puts all seven movement mappings back to their physical states.
     */
    private static void restorePhysical(Minecraft mc) {
        mc.f_91066_.f_92085_.m_7249_(physical(mc, mc.f_91066_.f_92085_));
        mc.f_91066_.f_92087_.m_7249_(physical(mc, mc.f_91066_.f_92087_));
        mc.f_91066_.f_92086_.m_7249_(physical(mc, mc.f_91066_.f_92086_));
        mc.f_91066_.f_92088_.m_7249_(physical(mc, mc.f_91066_.f_92088_));
        mc.f_91066_.f_92089_.m_7249_(physical(mc, mc.f_91066_.f_92089_));
        mc.f_91066_.f_92090_.m_7249_(physical(mc, mc.f_91066_.f_92090_));
        mc.f_91066_.f_92091_.m_7249_(physical(mc, mc.f_91066_.f_92091_));
    }

    private static void selectSlot(LocalPlayer player, int slot) {
        // The slot is bounded with limits 0 and 8 before use; the packet tells the server about
        // the new selection so both sides agree.
        slot = Mth.m_14045_(slot, 0, 8);
        player.m_150109_().f_35977_ = slot;
        if (player.f_108617_ != null) player.f_108617_.m_104955_(new ServerboundSetCarriedItemPacket(slot));
    }

    private static void misclick(Minecraft mc, LocalPlayer player, long now) {
        // Does nothing while mc.f_91080_ is set or there is no mc.f_91072_. The timer is not reset
        // here when the enchantment is removed, so a time already passed makes the first misclick
        // after re-equipping fire at once.
        if (!CurseUtil.equipped(player, ModEnchantments.CURSE_OF_MISCLICK.get()) || mc.f_91080_ != null || mc.f_91072_ == null) return;
        if (nextMisclick == 0L) nextMisclick = now + 220L + player.m_217043_().m_188503_(480);
        if (now < nextMisclick) return;
        nextMisclick = now + 220L + player.m_217043_().m_188503_(480);
        // An m_188499_ result picks between the attack path and the use path, each with a fallback
        // when the hit result doesn't fit.
        if (player.m_217043_().m_188499_()) {
            if (mc.f_91077_ instanceof EntityHitResult entityHit) mc.f_91072_.m_105223_(player, entityHit.m_82443_());
            else player.m_6674_(InteractionHand.MAIN_HAND);
        } else {
            if (mc.f_91077_ instanceof BlockHitResult blockHit && blockHit.m_6662_() == HitResult.Type.BLOCK) mc.f_91072_.m_233732_(player, InteractionHand.MAIN_HAND, blockHit);
            else mc.f_91072_.m_233721_(player, InteractionHand.MAIN_HAND);
        }
    }

    private static void trickster(Minecraft mc, LocalPlayer player, long now) {
        // Unlike the other effects this checks CurseUtil.inventory rather than equipped; losing it
        // resets the timer, so the first prank is rescheduled later.
        if (!CurseUtil.inventory(player, ModEnchantments.CURSE_OF_THE_TRICKSTER.get())) {
            nextTrick = 0L;
            return;
        }
        if (nextTrick == 0L) nextTrick = now + 130L + player.m_217043_().m_188503_(380);
        if (now < nextTrick) return;
        nextTrick = now + 130L + player.m_217043_().m_188503_(420);
        // The prank is drawn from m_188503_(13): 0 to 4 play sounds two units behind the player, 5
        // to 11 are the listed pranks, and 12 reaches the default forced attack.
        int prank = player.m_217043_().m_188503_(13);
        // Two units behind the player along the reverse of the look vector.
        Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82490_(2.0));
        switch (prank) {
            case 0 -> localSound(mc, behind, SoundEvents.f_11837_, 0.9F, 0.9F);
            case 1 -> localSound(mc, behind, SoundEvents.f_11913_, 0.32F, 0.85F);
            case 2 -> localSound(mc, behind, SoundEvents.f_12598_, 0.9F, 0.82F);
            case 3 -> localSound(mc, behind, SoundEvents.f_11749_, 0.9F, 0.95F);
            case 4 -> localSound(mc, behind, SoundEvents.f_11668_, 0.55F, 1.15F);
            // Draws slots until one differs from the current selection, so the switch always
            // visibly changes the slot.
            case 5 -> { int slot; do { slot = player.m_217043_().m_188503_(9); } while (slot == player.m_150109_().f_35977_); selectSlot(player, slot); player.m_5661_(Component.m_237113_("Wrong one.").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC), true); }
            case 6 -> player.m_146922_(player.m_146908_() + (player.m_217043_().m_188499_() ? 110.0F : -110.0F));
            case 7 -> { if (mc.f_91072_ != null) { if (mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) mc.f_91072_.m_233732_(player, InteractionHand.MAIN_HAND, hit); else mc.f_91072_.m_233721_(player, InteractionHand.MAIN_HAND); } }
            // Setting keysForced makes the next controls call restore the jump key from the
            // keyboard, so this press lasts only a tick.
            case 8 -> { mc.f_91066_.f_92089_.m_7249_(true); keysForced = true; player.m_6674_(InteractionHand.MAIN_HAND); }
            case 9 -> player.m_5661_(Component.m_237113_("You dropped something.").m_130940_(ChatFormatting.GRAY), true);
            case 10 -> { player.m_146926_(Mth.m_14036_(player.m_146909_() + (player.m_217043_().m_188499_() ? 35.0F : -35.0F), -88, 88)); localSound(mc, player.m_20182_(), SoundEvents.f_11851_, 0.55F, 1.25F); }
            // Only spawns while fewer than six fakes of any kind exist; the sound plays even when
            // nothing spawns.
            case 11 -> { if (FAKES.size() < 6) spawnSpecificFake(mc, player, EntityType.f_20555_, FakeKind.TRICKSTER, MotionStyle.PHASE, 70); localSound(mc, behind, SoundEvents.f_11750_, 1.0F, 1.25F); }
            default -> { forcedAttack(mc, player); localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.65F, 1.45F); }
        }
    }

    /**
     * Plays the sound at the given point on the client level under SoundSource.AMBIENT; nothing
     * plays when there is no level.
     */
    private static void localSound(Minecraft mc, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        if (mc.f_91073_ != null) mc.f_91073_.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.AMBIENT, volume, pitch, false);
    }

    private static void hallucinations(Minecraft mc, LocalPlayer player, long now) {
        boolean hallucinating = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_HALLUCINATION.get());
        if (hallucinating) {
            if (nextHallucination == 0L) nextHallucination = now + 120L + player.m_217043_().m_188503_(300);
            // Trickster fakes are not counted by countNonHerobrine, so they never block new
            // hallucinations.
            if (now >= nextHallucination && countNonHerobrine() < 5) {
                nextHallucination = now + 150L + player.m_217043_().m_188503_(430);
                // A float roll under 0.18 makes the fake a witness instead of an ordinary
                // hallucination.
                spawnHallucination(mc, player, player.m_217043_().m_188501_() < 0.18F);
            }
        } else {
            nextHallucination = 0L;
            // Removal also runs a scan of all level entities by tag, and it runs on every tick the
            // enchantment is absent.
            clearHallucinationFakes(mc);
        }

        boolean brine = CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_BRINE.get());
        if (brine) {
            if (nextBrine == 0L) nextBrine = now + 180L + player.m_217043_().m_188503_(500);
            // Only one Herobrine exists at a time; the timer is rescheduled only when one is
            // actually spawned, so a live one delays the next.
            if (now >= nextBrine && !hasHerobrine()) {
                nextBrine = now + 260L + player.m_217043_().m_188503_(760);
                spawnHerobrine(mc, player);
            }
            if (nextBrineBeast == 0L) nextBrineBeast = now + 320L + player.m_217043_().m_188503_(620);
            // The beast timer is rescheduled whenever it fires under the cap of two, but only a
            // float roll under 0.72 spawns a beast.
            if (now >= nextBrineBeast && countBrineBeasts() < 2) {
                nextBrineBeast = now + 420L + player.m_217043_().m_188503_(900);
                if (player.m_217043_().m_188501_() < 0.72F) spawnBrineBeast(mc, player);
            }
            tickBrineScares(mc, player, now);
        } else {
            // Removing the enchantment cancels pending scare sounds and removes both Herobrine and
            // beast fakes.
            nextBrine = nextBrineBeast = nextBrineScare = nextBrineMineSound = 0L;
            brineMineSoundsRemaining = 0;
            brineMinePos = null;
            clearHerobrineFakes(mc);
        }
    }

    private static void spawnHallucination(Minecraft mc, LocalPlayer player, boolean witness) {
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        LivingEntity spawned;
        FakeKind kind;
        if (witness) {
            spawned = switch (player.m_217043_().m_188503_(6)) {
                case 0 -> EntityType.f_20557_.m_20615_(level);
                case 1 -> EntityType.f_20510_.m_20615_(level);
                case 2 -> EntityType.f_20520_.m_20615_(level);
                case 3 -> EntityType.f_20499_.m_20615_(level);
                case 4 -> EntityType.f_20501_.m_20615_(level);
                default -> EntityType.f_20492_.m_20615_(level);
            };
            kind = FakeKind.WITNESS;
        } else {
            // Results 7 and 8 of the roll go to the default branch, a fake player built from a
            // tab-list name.
            spawned = switch (player.m_217043_().m_188503_(9)) {
                case 0 -> EntityType.f_20558_.m_20615_(level);
                case 1 -> EntityType.f_20501_.m_20615_(level);
                case 2 -> EntityType.f_20524_.m_20615_(level);
                case 3 -> EntityType.f_20492_.m_20615_(level);
                case 4 -> EntityType.f_20557_.m_20615_(level);
                case 5 -> EntityType.f_20510_.m_20615_(level);
                case 6 -> EntityType.f_20520_.m_20615_(level);
                default -> hallucinationPlayer(mc, player, false);
            };
            // The fake's kind follows the entity's class, which decides which branch of tickFakes
            // drives it.
            kind = spawned instanceof Creeper ? FakeKind.CREEPER : spawned instanceof Player ? FakeKind.PLAYER : FakeKind.MOB;
        }
        if (spawned == null) return;
        MotionStyle style = randomStyle(player);
        // Witnesses live 240 ticks and spawn 6 to 10 units away; others live 150 plus
        // m_188503_(220) ticks and spawn 5 to 13 away.
        int life = witness ? 240 : 150 + player.m_217043_().m_188503_(220);
        addFake(mc, player, spawned, kind, style, life, witness ? 6.0 : 5.0, witness ? 10.0 : 13.0);
    }

    /**
     * Trickster fakes use a fixed range of 4 to 8 units and the caller's kind, style and life.
     */
    private static void spawnSpecificFake(Minecraft mc, LocalPlayer player, EntityType<? extends LivingEntity> type, FakeKind kind, MotionStyle style, int life) {
        if (mc.f_91073_ == null) return;
        LivingEntity entity = type.m_20615_(mc.f_91073_);
        if (entity != null) addFake(mc, player, entity, kind, style, life, 4.0, 8.0);
    }

    /**
     * The Herobrine profile uses a fixed name-based UUID. Other fakes borrow the name of a random
     * tab-list profile, falling back to the player's own, under a fresh UUID.
     */
    private static LivingEntity hallucinationPlayer(Minecraft mc, LocalPlayer player, boolean herobrine) {
        // Returns null without a level; spawnHallucination then gives up.
        if (mc.f_91073_ == null) return null;
        if (herobrine) {
            return new HallucinationPlayer(mc.f_91073_, new GameProfile(UUID.nameUUIDFromBytes("Herobrine".getBytes()), "Herobrine"), true);
        }
        // The player's own profile is the fallback when there is no connection or the tab list is
        // empty.
        GameProfile profile = player.m_36316_();
        if (mc.m_91403_() != null) {
            Collection<PlayerInfo> infos = mc.m_91403_().m_105142_();
            if (!infos.isEmpty()) {
                List<PlayerInfo> choices = new ArrayList<>(infos);
                profile = choices.get(player.m_217043_().m_188503_(choices.size())).m_105312_();
            }
        }
        // Only the name is taken from the chosen profile; the UUID is random so the fake's profile
        // differs from the real one.
        HallucinationPlayer fake = new HallucinationPlayer(mc.f_91073_, new GameProfile(UUID.randomUUID(), profile.getName()), false);
        fake.m_6593_(Component.m_237113_(profile.getName()));
        fake.m_20340_(true);
        return fake;
    }

    private static MotionStyle randomStyle(LocalPlayer player) {
        // Roll below 0.68 gives WALK, 0.68 to 0.80 PHASE, 0.80 to 0.90 FLOAT, and the rest SINK.
        float roll = player.m_217043_().m_188501_();
        if (roll < 0.68F) return MotionStyle.WALK;
        if (roll < 0.80F) return MotionStyle.PHASE;
        if (roll < 0.90F) return MotionStyle.FLOAT;
        return MotionStyle.SINK;
    }

    /**
     * Places the entity, flags it, gives it the next negative id, tags it, adds it to the level
     * under that id and records it in FAKES; the entity only counts as a fake once the map entry
     * exists.
     */
    private static void addFake(Minecraft mc, LocalPlayer player, LivingEntity entity, FakeKind kind, MotionStyle style, int life, double minRange, double maxRange) {
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Vec3 at = spawnPoint(level, player, minRange, maxRange);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_217043_().m_188501_() * 360.0F, 0.0F);
        // Non-walking styles get f_19794_ set true here, and moveToward and applyWeirdVertical
        // keep setting it to match the style each tick.
        entity.f_19794_ = style != MotionStyle.WALK;
        entity.m_20331_(true);
        entity.m_20225_(false);
        // The id is set on the entity before it is added, so FAKES and the level use the same key.
        int id = fakeId--;
        entity.m_20234_(id);
        entity.m_20049_(kind == FakeKind.TRICKSTER ? TAG_TRICKSTER : TAG_HALLUCINATION);
        level.m_104627_(id, entity);
        long now = level.m_46467_();
        Fake fake = new Fake(id, now, now + life, kind, style);
        // The first ambient sound comes 25 plus m_188503_(55) ticks after spawning.
        fake.nextSound = now + 25 + player.m_217043_().m_188503_(55);
        fake.personality = player.m_217043_().m_188503_(4);
        fake.wanderAngle = player.m_217043_().m_188500_() * Math.PI * 2.0;
        FAKES.put(id, fake);
    }

    private static void spawnHerobrine(Minecraft mc, LocalPlayer player) {
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        LivingEntity herobrine = hallucinationPlayer(mc, player, true);
        if (herobrine == null) return;
        int modeRoll = player.m_217043_().m_188503_(100);
        // modeRoll 0 to 33 gives mode 0, 34 to 58 mode 1, 59 to 79 mode 2, and 80 upward mode 3;
        // each mode has its own spawn distance, lifetime and grace.
        int mode = modeRoll < 34 ? 0 : modeRoll < 59 ? 1 : modeRoll < 80 ? 2 : 3;
        Vec3 at;
        if (mode == 0) {
            at = spawnPoint(level, player, 18.0, 42.0);
        } else if (mode == 1) {
            at = spawnPoint(level, player, 6.0, 18.0);
        } else if (mode == 2) {
            at = spawnPoint(level, player, 14.0, 32.0);
        } else {
            // Mode 3 tries to stand beside a wall; when no spot is found it uses an ordinary point
            // 8 to 22 units away.
            Vec3 corner = cornerPeekPoint(level, player, 7.0, 24.0);
            at = corner != null ? corner : spawnPoint(level, player, 8.0, 22.0);
        }
        // Spawned already turned toward the player's position.
        herobrine.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, faceYaw(at, player.m_20182_()), 0.0F);
        herobrine.f_19794_ = true;
        herobrine.m_20331_(true);
        herobrine.m_20225_(false);
        herobrine.m_6593_(Component.m_237113_("Herobrine").m_130940_(ChatFormatting.WHITE));
        herobrine.m_20340_(true);
        int id = fakeId--;
        herobrine.m_20234_(id);
        herobrine.m_20049_(TAG_HEROBRINE);
        level.m_104627_(id, herobrine);
        long now = level.m_46467_();
        int baseLife = switch (mode) {
            case 0 -> 180 + player.m_217043_().m_188503_(140);
            case 1 -> 130 + player.m_217043_().m_188503_(110);
            case 2 -> 150 + player.m_217043_().m_188503_(80);
            default -> 100 + player.m_217043_().m_188503_(80);
        };
        int life = baseLife;
        Fake fake = new Fake(id, now, now + life, FakeKind.HEROBRINE, MotionStyle.PHASE);
        // The mode is stored in personality so tickHerobrine can branch on it.
        fake.personality = mode;
        fake.nextSound = now + 18 + player.m_217043_().m_188503_(24);
        // Grace is how long Herobrine lingers once seen: mode 3 leaves within 2 plus m_188503_(5)
        // ticks, while mode 2's rushing branch never reads it.
        long grace = switch (mode) {
            case 0 -> 45 + player.m_217043_().m_188503_(60);
            case 1 -> 30 + player.m_217043_().m_188503_(45);
            case 2 -> 9999L;
            default -> 2 + player.m_217043_().m_188503_(5);
        };
        fake.seenGrace = grace;
        FAKES.put(id, fake);
        localSound(mc, at, SoundEvents.f_11689_.m_203334_(), 0.52F, 0.42F + player.m_217043_().m_188501_() * 0.14F);
    }

    private static void spawnBrineBeast(Minecraft mc, LocalPlayer player) {
        if (mc.f_91073_ == null) return;
        LivingEntity beast = switch (player.m_217043_().m_188503_(4)) {
            case 0 -> EntityType.f_20499_.m_20615_(mc.f_91073_);
            case 1 -> EntityType.f_20514_.m_20615_(mc.f_91073_);
            case 2 -> EntityType.f_147035_.m_20615_(mc.f_91073_);
            default -> EntityType.f_20557_.m_20615_(mc.f_91073_);
        };
        if (beast == null) return;
        // Mob beasts are passed true through m_21561_ before being placed.
        if (beast instanceof Mob mob) mob.m_21561_(true);
        Vec3 at = spawnPoint(mc.f_91073_, player, 9.0, 27.0);
        beast.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, faceYaw(at, player.m_20182_()), 0.0F);
        beast.f_19794_ = false;
        beast.m_20331_(true);
        beast.m_20225_(false);
        int id = fakeId--;
        beast.m_20234_(id);
        // Beasts share the Herobrine tag, so clearHerobrineFakes' tag pass removes them too.
        beast.m_20049_(TAG_HEROBRINE);
        mc.f_91073_.m_104627_(id, beast);
        long now = mc.f_91073_.m_46467_();
        // Beasts live 120 plus m_188503_(120) ticks unless an attack shortens that.
        Fake fake = new Fake(id, now, now + 120 + player.m_217043_().m_188503_(120), FakeKind.BRINE_BEAST, MotionStyle.WALK);
        fake.nextSound = now + 8 + player.m_217043_().m_188503_(20);
        FAKES.put(id, fake);
        localSound(mc, at, SoundEvents.f_12619_, 0.8F, 0.72F);
    }

    /**
     * Makes up to 52 random picks in the ring; for each it scans eight heights from three above
     * the player's feet downward for a cell whose shape is not m_83281_, then looks for a
     * neighbouring cell that is open, open above, and has a floor that is not open; returns null
     * if nothing fits.
     */
    private static Vec3 cornerPeekPoint(ClientLevel level, LocalPlayer player, double minRange, double maxRange) {
        for (int attempt = 0; attempt < 52; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double range = minRange + player.m_217043_().m_188500_() * (maxRange - minRange);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * range);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * range);
            int startY = Mth.m_14107_(player.m_20186_() + 3.0);
            for (int dy = 0; dy < 8; dy++) {
                BlockPos wall = new BlockPos(x, startY - dy, z);
                BlockState wallState = level.m_8055_(wall);
                if (wallState.m_60812_(level, wall).m_83281_()) continue;
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    BlockPos air = wall.m_121945_(direction);
                    if (!level.m_8055_(air).m_60812_(level, air).m_83281_()) continue;
                    if (!level.m_8055_(air.m_7494_()).m_60812_(level, air.m_7494_()).m_83281_()) continue;
                    BlockPos floor = air.m_7495_();
                    if (level.m_8055_(floor).m_60812_(level, floor).m_83281_()) continue;
                    // The point is the open cell's centre moved 0.24 back toward the wall, so the
                    // figure stands against its edge.
                    Vec3 candidate = Vec3.m_82539_(air).m_82520_(-direction.m_122429_() * 0.24, 0.0, -direction.m_122431_() * 0.24);
                    double dist = candidate.m_82554_(player.m_20182_());
                    // The point must still be at least minRange away and no more than two units
                    // past maxRange, since the wall may sit off the sampled radius.
                    if (dist < minRange || dist > maxRange + 2.0) continue;
                    return candidate;
                }
            }
        }
        return null;
    }

    private static void tickBrineScares(Minecraft mc, LocalPlayer player, long now) {
        if (nextBrineScare == 0L) nextBrineScare = now + 120L + player.m_217043_().m_188503_(260);
        // A queued burst plays one sound per call, spaced 4 plus m_188503_(9) ticks apart and
        // jittered around the stored position, until the count runs out.
        if (brineMineSoundsRemaining > 0 && brineMinePos != null && now >= nextBrineMineSound) {
            SoundEvent sound = switch (player.m_217043_().m_188503_(4)) {
                case 0 -> SoundEvents.f_12442_;
                case 1 -> SoundEvents.f_11993_;
                case 2 -> SoundEvents.f_12630_;
                default -> SoundEvents.f_12442_;
            };
            Vec3 p = brineMinePos.m_82520_((player.m_217043_().m_188500_() - 0.5) * 1.4, (player.m_217043_().m_188500_() - 0.5) * 0.8, (player.m_217043_().m_188500_() - 0.5) * 1.4);
            localSound(mc, p, sound, 0.72F, 0.62F + player.m_217043_().m_188501_() * 0.28F);
            brineMineSoundsRemaining--;
            nextBrineMineSound = now + 4L + player.m_217043_().m_188503_(9);
            if (brineMineSoundsRemaining == 0) brineMinePos = null;
        }
        if (now < nextBrineScare) return;
        nextBrineScare = now + 150L + player.m_217043_().m_188503_(340);
        double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
        double range = 10.0 + player.m_217043_().m_188500_() * 24.0;
        // Scare point is 10 to 34 units away horizontally and a whole number from -4 to 4 off
        // vertically.
        Vec3 scare = player.m_20182_().m_82520_(Math.cos(angle) * range, player.m_217043_().m_188503_(9) - 4.0, Math.sin(angle) * range);
        int type = player.m_217043_().m_188503_(5);
        // Types 0 to 2 queue a burst of 3 plus m_188503_(6) sounds starting this tick, type 3
        // plays two sounds at once, and type 4 plays one.
        if (type <= 2) {
            brineMinePos = scare;
            brineMineSoundsRemaining = 3 + player.m_217043_().m_188503_(6);
            nextBrineMineSound = now;
        } else if (type == 3) {
            localSound(mc, scare, SoundEvents.f_12627_, 0.7F, 0.58F);
            localSound(mc, scare, SoundEvents.f_12626_, 0.55F, 0.52F);
        } else {
            localSound(mc, scare, SoundEvents.f_11689_.m_203334_(), 0.72F, 0.38F);
        }
    }

    private static Vec3 spawnPoint(ClientLevel level, LocalPlayer player, double min, double max) {
        // The first pass of the loop always returns, so the fallback after it is not reached; the
        // ground height comes from localGround scanning down from two units above the player's
        // feet.
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double r = min + player.m_217043_().m_188500_() * (max - min);
            double x = player.m_20185_() + Math.cos(angle) * r;
            double z = player.m_20189_() + Math.sin(angle) * r;
            double y = localGround(level, x, player.m_20186_() + 2.0, z);
            return new Vec3(x, y, z);
        }
        return player.m_20182_().m_82520_(min, 0.0, 0.0);
    }

    private static double localGround(ClientLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.m_14107_(x), Mth.m_14107_(startY), Mth.m_14107_(z));
        // Scans ten blocks down from the starting block; the first cell whose shape is not
        // m_83281_ gives the height just above it, e.g. a hit at y 63 returns 64.0.
        for (int dy = 0; dy < 10; dy++) {
            pos.m_142448_(Mth.m_14107_(startY) - dy);
            BlockState below = level.m_8055_(pos);
            if (!below.m_60812_(level, pos).m_83281_()) return pos.m_123342_() + 1.0;
        }
        // With nothing found in ten blocks the fake is placed two units below the starting height.
        return startY - 2.0;
    }

    private static void tickFakes(Minecraft mc, LocalPlayer player, long now) {
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Iterator<Map.Entry<Integer, Fake>> it = FAKES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Fake> entry = it.next();
            Fake fake = entry.getValue();
            Entity raw = level.m_6815_(entry.getKey());
            // Entries are dropped when the entity is gone, is not a LivingEntity, or has expired;
            // the iterator's remove is used because the map is being walked.
            if (!(raw instanceof LivingEntity entity) || now >= fake.expires) {
                if (raw != null) level.m_171642_(entry.getKey(), Entity.RemovalReason.DISCARDED);
                it.remove();
                continue;
            }

            // Herobrine and beasts have their own tick methods and skip the shared sound, motion,
            // vertical and walk-animation steps.
            if (fake.kind == FakeKind.HEROBRINE) {
                tickHerobrine(mc, player, entity, fake, now);
                continue;
            } else if (fake.kind == FakeKind.BRINE_BEAST) {
                tickBrineBeast(mc, player, entity, fake, now);
                continue;
            }

            if (now >= fake.nextSound) {
                fake.nextSound = now + 35L + player.m_217043_().m_188503_(70);
                SoundEvent sound = ambientFor(entity);
                // ambientFor returns null for unlisted types, and those fakes stay silent.
                if (sound != null) localSound(mc, entity.m_20182_(), sound, 0.55F, 0.82F + player.m_217043_().m_188501_() * 0.28F);
            }

            Vec3 toward = player.m_20182_().m_82546_(entity.m_20182_());
            double distanceSq = toward.m_82556_();
            double oldX = entity.m_20185_();
            double oldZ = entity.m_20189_();
            boolean moving = false;
            if (fake.kind == FakeKind.WITNESS) {
                // A witness approaches until the squared distance is 5 or less, then speaks once,
                // turns to the player and is gone within 58 ticks, fading from 6 ticks after
                // speaking.
                if (!fake.spoken && distanceSq > 5.0) {
                    moveToward(level, entity, player.m_20182_(), fake, 0.060, now);
                    moving = true;
                } else if (!fake.spoken) {
                    face(entity, player);
                    entity.m_6593_(Component.m_237113_("They won't believe you.").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    entity.m_20340_(true);
                    fake.spoken = true;
                    fake.expires = Math.min(fake.expires, now + 58L);
                    fake.fadeStart = now + 6L;
                    localSound(mc, entity.m_20182_(), SoundEvents.f_11689_.m_203334_(), 0.55F, 0.72F);
                }
            } else if (fake.kind == FakeKind.CREEPER) {
                // Priming happens once within a squared distance of 7.5: the fade starts 13 ticks
                // later and the life is cut to at most 24 ticks.
                if (!fake.primed && distanceSq > 7.5) {
                    moveToward(level, entity, player.m_20182_(), fake, 0.072, now);
                    moving = true;
                } else if (!fake.primed) {
                    fake.primed = true;
                    fake.fadeStart = now + 13L;
                    fake.expires = Math.min(fake.expires, now + 24L);
                    if (entity instanceof Creeper creeper) creeper.m_32283_(1);
                    localSound(mc, entity.m_20182_(), SoundEvents.f_11837_, 1.0F, 0.92F);
                } else if (fake.primed && !fake.struck && now >= fake.expires - 10L) {
                    fake.struck = true;
                    localSound(mc, player.m_20182_(), SoundEvents.f_11913_, 0.72F, 1.12F);
                    if (distanceSq <= 16.0) {
                        player.f_20916_ = Math.max(player.f_20916_, 7);
                        ModNetwork.sendHallucinationHit();
                    }
                }
            } else if (fake.kind == FakeKind.PLAYER) {
                moving = tickFakePlayer(mc, player, entity, fake, now, distanceSq);
            } else if (entity instanceof Monster && fake.personality == 0) {
                if (distanceSq > 5.2) {
                    moveToward(level, entity, player.m_20182_(), fake, 0.075, now);
                    moving = true;
                } else if (now >= fake.nextAttack) {
                    fake.nextAttack = now + 18L;
                    face(entity, player);
                    entity.m_6674_(InteractionHand.MAIN_HAND);
                    player.f_20916_ = Math.max(player.f_20916_, 5);
                    localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.55F, 0.88F);
                    ModNetwork.sendHallucinationHit();
                }
            } else if (distanceSq > 28.0 || fake.personality == 1) {
                moveToward(level, entity, player.m_20182_(), fake, 0.060, now);
                moving = true;
            } else {
                // Every 55 ticks the heading shifts by up to about ±1.05 radians; personality 3
                // stands still once within a squared distance of 14.
                if (now % 55L == 0L) fake.wanderAngle += (player.m_217043_().m_188500_() - 0.5) * 2.1;
                if (fake.personality != 3 || distanceSq > 14.0) {
                    // The wander target is 3.5 units ahead along the heading, so the fake drifts
                    // that way at 0.042 per tick.
                    Vec3 wander = entity.m_20182_().m_82520_(Math.cos(fake.wanderAngle) * 3.5, 0.0, Math.sin(fake.wanderAngle) * 3.5);
                    moveToward(level, entity, wander, fake, 0.042, now);
                    moving = true;
                }
            }
            // Still fakes keep turning to watch the player.
            if (!moving) face(entity, player);
            applyWeirdVertical(level, entity, fake, now);
            double movedX = entity.m_20185_() - oldX;
            double movedZ = entity.m_20189_() - oldZ;
            // The walk animation follows horizontal movement times 4, capped at 1: a step of 0.06
            // gives 0.24.
            float walkAmount = (float) Math.min(1.0, Math.sqrt(movedX * movedX + movedZ * movedZ) * 4.0);
            entity.f_267362_.m_267566_(walkAmount, 0.4F);
        }
    }

    /**
     * Returns whether the fake moved, which tickFakes uses to decide whether to turn it to face
     * the player afterwards.
     */
    private static boolean tickFakePlayer(Minecraft mc, LocalPlayer player, LivingEntity entity, Fake fake, long now, double distanceSq) {
        switch (fake.personality) {
            case 0 -> {
                face(entity, player);
                return false;
            }
            case 1 -> {
                // The fake counts as watched when the player's look vector has a dot product over
                // 0.72 with the direction to it and m_142582_ holds; it then freezes, moving only
                // while unwatched and further than a squared distance of 14.
                Vec3 toFake = entity.m_146892_().m_82546_(player.m_146892_()).m_82541_();
                boolean watched = player.m_20154_().m_82526_(toFake) > 0.72 && player.m_142582_(entity);
                if (watched || distanceSq <= 14.0) {
                    face(entity, player);
                    return false;
                }
                moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.050, now);
                return true;
            }
            case 2 -> {
                if (distanceSq > 10.0) {
                    moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.057, now);
                    return true;
                }
                face(entity, player);
                return false;
            }
            default -> {
                // The default personality attacks within a squared distance of 5.2, at most once
                // every 15 ticks.
                if (distanceSq > 5.2) {
                    moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.080, now);
                    return true;
                }
                face(entity, player);
                if (now >= fake.nextAttack) {
                    fake.nextAttack = now + 15L;
                    entity.m_6674_(InteractionHand.MAIN_HAND);
                    player.f_20916_ = Math.max(player.f_20916_, 5);
                    localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.55F, 0.85F);
                    ModNetwork.sendHallucinationHit();
                }
                return false;
            }
        }
    }

    private static void tickHerobrine(Minecraft mc, LocalPlayer player, LivingEntity entity, Fake fake, long now) {
        double oldX = entity.m_20185_();
        double oldZ = entity.m_20189_();
        face(entity, player);
        Vec3 eye = entity.m_146892_();
        // Two particles just below the eye level, 0.11 to each side on the x axis.
        levelParticle(mc, eye.f_82479_ - 0.11, eye.f_82480_ - 0.12, eye.f_82481_);
        levelParticle(mc, eye.f_82479_ + 0.11, eye.f_82480_ - 0.12, eye.f_82481_);
        double distanceSq = entity.m_20280_(player);
        Vec3 toHerobrine = entity.m_146892_().m_82546_(player.m_146892_());
        // The dot product of the look vector with the normalised direction to Herobrine; when the
        // two are almost at the same point it is set to -1 so he counts as behind.
        double dot = toHerobrine.m_82556_() > 0.001 ? player.m_20154_().m_82526_(toHerobrine.m_82541_()) : -1.0;
        boolean inFront = dot > 0.18;
        boolean lineOfSight = player.m_142582_(entity);
        boolean visible = inFront && lineOfSight;
        // Mode 2 rushes at 0.145 per tick and strikes once within a squared distance of 5.4, then
        // fades at once and is gone within 7 ticks.
        if (fake.personality == 2) {
            if (distanceSq > 5.4) {
                moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.145, now);
            } else if (!fake.primed) {
                fake.primed = true;
                entity.m_6674_(InteractionHand.MAIN_HAND);
                player.f_20916_ = Math.max(player.f_20916_, 8);
                localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.95F, 0.68F);
                localSound(mc, entity.m_20182_(), SoundEvents.f_12316_, 0.9F, 0.7F);
                ModNetwork.sendHerobrineHit();
                fake.fadeStart = now;
                fake.expires = Math.min(fake.expires, now + 7L);
            }
        } else if (fake.personality == 3) {
            // Mode 3 vanishes within its grace while the player looks almost straight at it (dot
            // over 0.70) within a squared distance of 700; seenAt is set once, but the fade start
            // is moved to now on every such tick.
            if (dot > 0.70 && distanceSq < 700.0) {
                if (fake.seenAt == 0L) fake.seenAt = now;
                fake.fadeStart = now;
                fake.expires = Math.min(fake.expires, now + fake.seenGrace);
            }
        } else {
            // Mode 1 creeps closer only while unseen and beyond a squared distance of 55.
            if (fake.personality == 1 && !visible && distanceSq > 55.0) {
                moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.050, now);
            }
            // The first sighting shortens life to the grace; the fade begins 18 ticks before the
            // end but no sooner than 8 ticks from now, e.g. grace 45 fades from now+27, grace 20
            // from now+8.
            if (visible && fake.seenAt == 0L) {
                fake.seenAt = now;
                long goneAt = now + fake.seenGrace;
                fake.expires = Math.min(fake.expires, goneAt);
                fake.fadeStart = Math.max(now + 8L, goneAt - 18L);
                localSound(mc, entity.m_20182_(), SoundEvents.f_11689_.m_203334_(), 0.45F, 0.43F);
            }
            // Getting within a squared distance of 16 removes Herobrine within 5 ticks, keeping
            // any fade already set.
            if (distanceSq < 16.0) {
                if (fake.fadeStart == 0L) fake.fadeStart = now;
                fake.expires = Math.min(fake.expires, now + 5L);
            }
        }
        if (now >= fake.nextSound) {
            fake.nextSound = now + 30L + player.m_217043_().m_188503_(35);
            localSound(mc, entity.m_20182_(), SoundEvents.f_11689_.m_203334_(), 0.30F, 0.38F + player.m_217043_().m_188501_() * 0.12F);
        }
        double movedX = entity.m_20185_() - oldX;
        double movedZ = entity.m_20189_() - oldZ;
        float walkAmount = (float) Math.min(1.0, Math.sqrt(movedX * movedX + movedZ * movedZ) * 4.0);
        entity.f_267362_.m_267566_(walkAmount, 0.38F);
    }

    private static void tickBrineBeast(Minecraft mc, LocalPlayer player, LivingEntity entity, Fake fake, long now) {
        // Adding the id's magnitude staggers fakes so eyes are drawn on every other tick, not all
        // on the same ones.
        if (((now + Math.abs(fake.id)) % 2L) == 0L) brineEyes(mc, entity);
        double distanceSq = entity.m_20280_(player);
        if (distanceSq > 4.8) {
            moveToward(mc.f_91073_, entity, player.m_20182_(), fake, 0.105, now);
        } else {
            face(entity, player);
            // Each hit caps life at now+15 while the next attack waits 16 ticks, so a beast lands
            // at most one hit.
            if (now >= fake.nextAttack) {
                fake.nextAttack = now + 16L;
                player.f_20916_ = Math.max(player.f_20916_, 6);
                localSound(mc, player.m_20182_(), SoundEvents.f_12323_, 0.42F, 0.88F);
                localSound(mc, entity.m_20182_(), SoundEvents.f_12619_, 0.8F, 0.72F);
                ModNetwork.sendHerobrineHit();
                fake.fadeStart = now + 3L;
                fake.expires = Math.min(fake.expires, now + 15L);
            }
        }
        if (now >= fake.nextSound) {
            fake.nextSound = now + 24L + player.m_217043_().m_188503_(35);
            localSound(mc, entity.m_20182_(), SoundEvents.f_12619_, 0.68F, 0.68F + player.m_217043_().m_188501_() * 0.18F);
        }
        // Beasts animate at a fixed 0.42 while chasing and stand still once close.
        entity.f_267362_.m_267566_(distanceSq > 4.8 ? 0.42F : 0.0F, 0.35F);
    }

    private static void brineEyes(Minecraft mc, LivingEntity entity) {
        if (mc.f_91073_ == null) return;
        Vec3 look = entity.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A look vector with almost no horizontal part gives no facing to place eyes by, so
        // nothing is drawn.
        if (flat.m_82556_() < 0.001) return;
        flat = flat.m_82541_();
        // Horizontal perpendicular to the facing, used to set the eyes apart.
        Vec3 right = new Vec3(-flat.f_82481_, 0.0, flat.f_82479_);
        // Eyes sit in front of the eye point by m_20205_ times 0.34 (at least 0.20), with
        // half-spacing of m_20205_ times 0.11 kept within 0.055 to 0.13; for 0.6 this gives 0.204
        // forward and 0.066 apart.
        double forward = Math.max(0.20, entity.m_20205_() * 0.34);
        double spacing = Math.max(0.055, Math.min(0.13, entity.m_20205_() * 0.11));
        Vec3 center = entity.m_146892_().m_82549_(flat.m_82490_(forward)).m_82520_(0.0, -0.055, 0.0);
        Vec3 leftEye = center.m_82549_(right.m_82490_(spacing));
        Vec3 rightEye = center.m_82549_(right.m_82490_(-spacing));
        mc.f_91073_.m_7106_(ParticleTypes.f_123810_, leftEye.f_82479_, leftEye.f_82480_, leftEye.f_82481_, 0.0, 0.0, 0.0);
        mc.f_91073_.m_7106_(ParticleTypes.f_123810_, rightEye.f_82479_, rightEye.f_82480_, rightEye.f_82481_, 0.0, 0.0, 0.0);
    }

    private static void levelParticle(Minecraft mc, double x, double y, double z) {
        if (mc.f_91073_ != null) mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0, 0.0, 0.0);
    }

    /**
     * Moves one step of the given speed along the horizontal direction to the target; a target
     * within 0.01 horizontally causes no move.
     */
    private static void moveToward(ClientLevel level, LivingEntity entity, Vec3 target, Fake fake, double speed, long now) {
        if (level == null) return;
        Vec3 delta = target.m_82546_(entity.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
        if (horizontal.m_82556_() < 0.0001) return;
        Vec3 step = horizontal.m_82541_().m_82490_(speed);
        turnToward(entity, faceYaw(entity.m_20182_(), target), 0.38F);
        // WALK fakes move through m_6478_ with a downward 0.08 so they follow the ground and
        // collide; hitting something (f_19862_) turns their wander heading by 1.15 radians. Other
        // styles are placed directly, passing through blocks.
        if (fake.style == MotionStyle.WALK) {
            entity.f_19794_ = false;
            entity.m_6478_(MoverType.SELF, new Vec3(step.f_82479_, -0.08, step.f_82481_));
            if (entity.f_19862_) fake.wanderAngle += 1.15;
        } else {
            entity.f_19794_ = true;
            entity.m_6034_(entity.m_20185_() + step.f_82479_, entity.m_20186_(), entity.m_20189_() + step.f_82481_);
        }
        // Velocity is set to zero after each step so nothing else adds motion between ticks.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
    }

    private static void applyWeirdVertical(ClientLevel level, LivingEntity entity, Fake fake, long now) {
        if (fake.style == MotionStyle.FLOAT) {
            entity.f_19794_ = true;
            // FLOAT hovers 1.1 above the local ground with a sine bob of 0.65 and period about 63
            // ticks, offset by id, and closes 9 percent of the gap each tick.
            double base = localGround(level, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_());
            double desired = base + 1.1 + Math.sin((now + fake.id) * 0.1) * 0.65;
            entity.m_6034_(entity.m_20185_(), Mth.m_14139_(0.09, entity.m_20186_(), desired), entity.m_20189_());
        } else if (fake.style == MotionStyle.SINK) {
            entity.f_19794_ = true;
            // SINK lowers the fake 0.012 per tick, about 1.8 units over a 150-tick life.
            entity.m_6034_(entity.m_20185_(), entity.m_20186_() - 0.012, entity.m_20189_());
        }
    }

    private static void face(LivingEntity entity, LocalPlayer player) {
        // Yaw turns 30 percent of the way per call and pitch 28 percent, with the target pitch
        // bounded to ±70, so facing settles over several ticks.
        turnToward(entity, faceYaw(entity.m_20182_(), player.m_20182_()), 0.30F);
        Vec3 delta = player.m_146892_().m_82546_(entity.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float wantedPitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0 / Math.PI));
        entity.m_146926_(Mth.m_14179_(0.28F, entity.m_146909_(), Mth.m_14036_(wantedPitch, -70.0F, 70.0F)));
    }

    private static void turnToward(LivingEntity entity, float wantedYaw, float amount) {
        float yaw = Mth.m_14189_(amount, entity.m_146908_(), wantedYaw);
        entity.m_146922_(yaw);
        // The two extra rotation fields follow the new yaw by the same fraction so the model
        // doesn't lag or snap.
        entity.f_20883_ = Mth.m_14189_(amount, entity.f_20883_, yaw);
        entity.f_20885_ = Mth.m_14189_(amount, entity.f_20885_, yaw);
    }

    private static float faceYaw(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        // Converts the m_14136_ result for the z and x offsets from radians to degrees and
        // subtracts 90, the form used for entity yaw throughout this class.
        return (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    private static SoundEvent ambientFor(LivingEntity entity) {
        EntityType<?> type = entity.m_6095_();
        if (type == EntityType.f_20501_) return SoundEvents.f_12598_;
        if (type == EntityType.f_20524_) return SoundEvents.f_12423_;
        if (type == EntityType.f_20557_) return SoundEvents.f_11830_;
        if (type == EntityType.f_20510_) return SoundEvents.f_12233_;
        if (type == EntityType.f_20520_) return SoundEvents.f_12341_;
        if (type == EntityType.f_20499_) return SoundEvents.f_12617_;
        if (type == EntityType.f_20492_) return SoundEvents.f_12503_;
        if (entity instanceof Player) return SoundEvents.f_12320_;
        return null;
    }

    public static float fakeAlpha(int entityId) {
        Fake fake = FAKES.get(entityId);
        Minecraft mc = Minecraft.m_91087_();
        // Ids not in FAKES, and calls with no level, get full opacity.
        if (fake == null || mc.f_91073_ == null) return 1.0F;
        long now = mc.f_91073_.m_46467_();
        long fadeStart = fake.fadeStart > 0 ? fake.fadeStart : fake.expires - 28L;
        if (now <= fadeStart) return 1.0F;
        // Opacity falls from 1 at fadeStart toward the expiry, never below 0.05. For example
        // expires 1000 with no fadeStart fades from 972: at time 986 the span is 28 and the result
        // is 14/28 = 0.5.
        long span = Math.max(1L, fake.expires - fadeStart);
        return Mth.m_14036_((float) (fake.expires - now) / span, 0.05F, 1.0F);
    }

    public static boolean isFake(int entityId) {
        return FAKES.containsKey(entityId);
    }

    private static boolean hasHerobrine() {
        for (Fake fake : FAKES.values()) if (fake.kind == FakeKind.HEROBRINE) return true;
        return false;
    }

    private static int countNonHerobrine() {
        int count = 0;
        // Trickster fakes, Herobrine and beasts are left out of this count.
        for (Fake fake : FAKES.values()) if (fake.kind == FakeKind.MOB || fake.kind == FakeKind.PLAYER || fake.kind == FakeKind.CREEPER || fake.kind == FakeKind.WITNESS) count++;
        return count;
    }

    private static int countBrineBeasts() {
        int count = 0;
        for (Fake fake : FAKES.values()) if (fake.kind == FakeKind.BRINE_BEAST) count++;
        return count;
    }

    private static void clearHallucinationFakes(Minecraft mc) {
        if (mc.f_91073_ == null) return;
        removeTrackedKinds(mc.f_91073_, false, true);
        removeTaggedFakes(mc.f_91073_, TAG_HALLUCINATION);
    }

    private static void clearHerobrineFakes(Minecraft mc) {
        if (mc.f_91073_ == null) return;
        removeTrackedKinds(mc.f_91073_, true, false);
        removeTaggedFakes(mc.f_91073_, TAG_HEROBRINE);
    }

    private static void removeTrackedKinds(ClientLevel level, boolean herobrineOnly, boolean hallucinationOnly) {
        Iterator<Map.Entry<Integer, Fake>> it = FAKES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Fake> entry = it.next();
            FakeKind kind = entry.getValue().kind;
            // herobrineOnly wins over hallucinationOnly; with both false nothing is removed.
            boolean remove = herobrineOnly
                    ? kind == FakeKind.HEROBRINE || kind == FakeKind.BRINE_BEAST
                    : hallucinationOnly && (kind == FakeKind.MOB || kind == FakeKind.PLAYER || kind == FakeKind.CREEPER || kind == FakeKind.WITNESS);
            if (!remove) continue;
            Entity entity = level.m_6815_(entry.getKey());
            if (entity != null) level.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
            it.remove();
        }
    }

    private static void removeTaggedFakes(ClientLevel level, String tag) {
        // Matches are collected first and removed afterwards, so the level's entity collection is
        // not changed while it is being iterated.
        List<Entity> remove = new ArrayList<>();
        for (Entity entity : level.m_104735_()) {
            if (entity.m_19880_().contains(tag)) remove.add(entity);
        }
        for (Entity entity : remove) {
            // Dropping the map entry too keeps FAKES from pointing at a removed entity.
            FAKES.remove(entity.m_19879_());
            level.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Removes every entity carrying any of the three tags, then empties FAKES so entries whose
     * entities are already gone are dropped too.
     */
    private static void clearFakes(Minecraft mc) {
        if (mc.f_91073_ != null) {
            List<Entity> remove = new ArrayList<>();
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity.m_19880_().contains(TAG_HALLUCINATION) || entity.m_19880_().contains(TAG_HEROBRINE) || entity.m_19880_().contains(TAG_TRICKSTER)) remove.add(entity);
            }
            for (Entity entity : remove) mc.f_91073_.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        }
        FAKES.clear();
    }
}
