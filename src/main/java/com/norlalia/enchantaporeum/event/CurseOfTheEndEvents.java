/*
 * Applies an armor curse on the server through two paths that both end in blink. Each player tick,
 * a cursed living player for whom water or rain is true gets particles, periodic damage marked for
 * the death-message helper, and random short-range teleports on a per-player cooldown. Hurt events
 * can also trigger an occasional reflex teleport. blink tries up to 20 random destinations and
 * falls back to the start point. Cooldowns live in two static maps keyed by player UUID, each
 * holding the level time at which the next attempt is allowed; entries are dropped when a player
 * stops qualifying, logs out, or the server stops.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfTheEndEvents {

    /**
     * Maps a player UUID to the earliest level time for the next wet teleport; a missing entry
     * reads as 0, so the first check passes at once.
     */
    private static final Map<UUID, Long> NEXT_WET_BLINK = new HashMap<>();
    /**
     * Same scheme for the hurt-triggered reflex teleport, whose cooldown is a fixed 60 ticks.
     */
    private static final Map<UUID, Long> NEXT_REFLEX = new HashMap<>();

    private CurseOfTheEndEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("curse_of_the_end")) return;
        // Only the END phase and server-side players go on, so the logic runs once per tick and
        // never on a client copy.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        UUID uuid = player.m_20148_();
        // Clearing both cooldowns here means a player who regains the curse starts with no pending
        // wait.
        if (!player.m_6084_() || player.m_5833_() || !hasCurse(player)) {
            NEXT_WET_BLINK.remove(uuid);
            NEXT_REFLEX.remove(uuid);
            return;
        }

        ServerLevel level = player.m_284548_();
        boolean water = player.m_20072_();
        boolean rain = level.m_46758_(player.m_20183_());
        // A player with neither water nor rain keeps their cooldown entries, so an existing wait
        // still counts once they get wet again.
        if (!water && !rain) return;

        long now = level.m_46467_();
        // Uses the player's own tick counter; water gives 8 particles and rain alone gives 4.
        if (player.f_19797_ % 8 == 0) {
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55,
                    player.m_20189_(), water ? 8 : 4, 0.38, 0.55, 0.38, 0.08);
        }
        // Damage lands every 10 ticks for 1.5 in water, or every 18 ticks for 1.0 in rain only;
        // when both are true the water values win. markCurse is called first so a resulting death
        // can be credited to this curse.
        if (player.f_19797_ % (water ? 10 : 18) == 0) {
            EnchantmentDeathMessages.markCurse(player, ModEnchantments.CURSE_OF_THE_END.get());
            player.m_6469_(level.m_269111_().m_269425_(), water ? 1.5F : 1.0F);
        }

        long next = NEXT_WET_BLINK.getOrDefault(uuid, 0L);
        // While either state checked here holds, the cooldown is not touched, so the teleport runs
        // as soon as both clear.
        if (now >= next && !player.m_20159_() && !player.m_5803_()) {
            boolean blinked = blink(player, water ? 12.0 : 7.0);
            // A failed water blink retries after a flat 10 ticks, for example now=1000 gives
            // next=1010; a successful water blink waits 18 plus a random amount; rain alone always
            // waits 45 plus a random amount, whether or not the blink worked.
            int delay = water
                    ? (blinked ? 18 + player.m_217043_().m_188503_(18) : 10)
                    : 45 + player.m_217043_().m_188503_(46);
            NEXT_WET_BLINK.put(uuid, now + delay);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void endReflex(LivingHurtEvent event) {
        if (!Config.isEnabled("curse_of_the_end")) return;
        // LOWEST priority lets earlier handlers cancel the event or change the amount first;
        // cancelled or non-positive hits are ignored.
        if (event.isCanceled() || event.getAmount() <= 0 || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasCurse(player) || player.m_20159_() || player.m_5803_()) return;

        long now = player.m_284548_().m_46467_();
        long next = NEXT_REFLEX.getOrDefault(player.m_20148_(), 0L);
        // The 15% roll happens only once the cooldown has passed, and the cooldown restarts only
        // on a passing roll: a pass at now=500 sets next to 560.
        if (now < next || player.m_217043_().m_188501_() >= 0.15F) return;
        NEXT_REFLEX.put(player.m_20148_(), now + 60L);
        // The result is ignored, so the cooldown is used up even when no destination is found.
        blink(player, 6.0);
    }

    /**
     * Picks a random offset within plus or minus radius horizontally and plus or minus 4
     * vertically, then calls m_20984_ with true. On the first attempt it accepts, this plays
     * sounds at the old and new spots, spawns particles at both, and scales the saved velocity to
     * 65%. Returns whether any of the 20 attempts succeeded.
     */
    private static boolean blink(ServerPlayer player, double radius) {
        ServerLevel level = player.m_284548_();
        Vec3 from = player.m_20182_();
        Vec3 velocity = player.m_20184_();
        // Position, velocity and fall distance are saved before any attempt so the starting values
        // can be restored afterwards.
        float fall = player.f_19789_;

        for (int attempt = 0; attempt < 20; attempt++) {
            double x = from.f_82479_ + Mth.m_216263_(player.m_217043_(), -radius, radius);
            double y = from.f_82480_ + Mth.m_216263_(player.m_217043_(), -4.0, 4.0);
            double z = from.f_82481_ + Mth.m_216263_(player.m_217043_(), -radius, radius);
            if (!player.m_20984_(x, y, z, true)) continue;

            level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0F, 0.88F + player.m_217043_().m_188501_() * 0.2F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0F, 0.94F + player.m_217043_().m_188501_() * 0.18F);
            level.m_8767_(ParticleTypes.f_123760_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_, 28, 0.35, 0.75, 0.35, 0.12);
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 34, 0.38, 0.8, 0.38, 0.15);
            player.m_20256_(velocity.m_82490_(0.65));
            player.f_19864_ = true;
            // Math.max keeps the larger value, so a blink never leaves fall distance below what it
            // was before.
            player.f_19789_ = Math.max(player.f_19789_, fall);
            return true;
        }

        // No safe spot found: put the player back where they started, momentum intact.
        player.m_6021_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Velocity is restored at full strength here, unlike the 0.65 scaling on success.
        player.m_20256_(velocity);
        player.f_19789_ = Math.max(player.f_19789_, fall);
        return false;
    }

    /**
     * Empty stacks are skipped before the level lookup; the first stack with a level above 0
     * returns true.
     */
    private static boolean hasCurse(ServerPlayer player) {
        for (ItemStack armor : player.m_6168_()) {
            if (!armor.m_41619_() && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CURSE_OF_THE_END.get(), armor) > 0) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        NEXT_WET_BLINK.remove(event.getEntity().m_20148_());
        NEXT_REFLEX.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        NEXT_WET_BLINK.clear();
        NEXT_REFLEX.clear();
    }
}
