/*
 * Gives swords that carry the Mirage enchantment a sneak-activated evasion stance on the server.
 * When the "mirage" config flag is on, each of the three right-click events passes to activate.
 * activate writes an end tick, a rank and a ready tick into the player's persistent data, starts
 * the cooldown display, tells the client and may make nearby mobs drop the player as their target.
 * On each hurt event, evade reads those keys and, on a successful roll, cancels the damage and
 * clears the stance keys. The persistent data is the only state the two paths share.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MirageEvents {
    /**
     * Keys in the player's persistent data: ACTIVE_UNTIL and ACTIVE_LEVEL describe the running
     * stance, and READY_AT holds the first game tick at which activate may fire again.
     */
    private static final String ACTIVE_UNTIL = "enchantaporeum:mirage_until";
    private static final String ACTIVE_LEVEL = "enchantaporeum:mirage_level";
    private static final String READY_AT = "enchantaporeum:mirage_ready_at";

    private MirageEvents() {
    }

    /**
     * HIGHEST priority runs this handler before normal-priority listeners, so its cancellation is
     * already in place when they run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("mirage")) {
            return;
        }
        activate(event);
    }


    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("mirage")) {
            return;
        }
        activate(event);
    }


    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("mirage")) {
            return;
        }
        activate(event);
    }


    /**
     * Acts only for a ServerPlayer in a ServerLevel for whom m_6144_ holds; any other case leaves
     * the event untouched.
     */
    private static void activate(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_() || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack sword = event.getItemStack();
        // The enchantment level is passed through m_14045_ with bounds 0 and 3, and only a rank
        // above zero goes on.
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.MIRAGE.get()), 0, 3);
        // A sword that also carries Razor Waltz or Scarlet Iai is turned away, so Mirage never
        // activates alongside those enchantments.
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)
                || sword.getEnchantmentLevel(ModEnchantments.RAZOR_WALTZ.get()) > 0
                || sword.getEnchantmentLevel(ModEnchantments.SCARLET_IAI.get()) > 0) {
            return;
        }
        // Cancelling before the cooldown test means a qualifying right-click is consumed with
        // SUCCESS even while Mirage is still cooling down, so the normal use of the item, block or
        // entity does not go ahead.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        // The comparison is strict, so activation is allowed on the very tick that READY_AT names.
        if (now < data.m_128454_(READY_AT)) {
            return;
        }
        // Higher ranks last longer and recharge faster: rank 1 gives a 60-tick stance and a
        // 140-tick cooldown, rank 2 gives 66 and 120, and rank 3 gives 72 and 100.
        int duration = 54 + rank * 6;
        int cooldown = 160 - rank * 20;
        data.m_128356_(ACTIVE_UNTIL, now + duration);
        data.m_128405_(ACTIVE_LEVEL, rank);
        data.m_128356_(READY_AT, now + cooldown);
        // The display gets the same start and end ticks that were written to READY_AT, so the
        // shown timer matches the real gate.
        CooldownDisplayManager.start(player, "mirage", "Mirage " + rank, now, now + cooldown);
        ModNetwork.sendMirage(player, rank, duration);
        // Each living mob within eight blocks that targets the player may lose its target.
        double confuseChance = 0.25 + rank * 0.15;
        for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(8.0), mob -> mob.m_6084_() && mob.m_5448_() == player)) {
            if (level.f_46441_.m_188500_() < confuseChance) {
                mob.m_6710_(null);
            }
        }
        // Particle counts grow with rank; at rank 2 the two bursts have 28 and 10 particles.
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 18 + rank * 5, 0.55D, 0.65D, 0.55D, 0.08D);
        level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 6 + rank * 2, 0.42D, 0.55D, 0.42D, 0.035D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS, 0.75F, 1.08F + rank * 0.06F);
    }


    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void evade(LivingHurtEvent event) {
        if (!Config.isEnabled("mirage")) {
            return;
        }
        // Damage of zero or less, and any source whose m_7640_ is null, never triggers a dodge.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F || event.getSource().m_7640_() == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        // The comparison is inclusive, so a blow that lands on the tick stored in ACTIVE_UNTIL can
        // still be dodged.
        if (now > data.m_128454_(ACTIVE_UNTIL)) {
            return;
        }
        // The stored rank goes through m_14045_ with bounds 1 and 3. Rank 1 dodges with chance
        // 0.30 and rank 3 with 0.50, and a failed roll keeps the stance for later blows until
        // ACTIVE_UNTIL passes.
        int rank = Mth.m_14045_(data.m_128451_(ACTIVE_LEVEL), 1, 3);
        double dodgeChance = 0.20D + rank * 0.10D;
        if (level.f_46441_.m_188500_() >= dodgeChance) {
            return;
        }
        // A mirage consumes itself: one avoided blow ends the stance.
        event.setCanceled(true);
        data.m_128473_(ACTIVE_UNTIL);
        data.m_128473_(ACTIVE_LEVEL);
        // READY_AT is left in place, so the cooldown that started at activation keeps running.
        // Rank 0 and duration 0 are sent to the client through the same message that activate
        // sends.
        ModNetwork.sendMirage(player, 0, 0);
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.75D, player.m_20189_(), 24, 0.55D, 0.65D, 0.55D, 0.11D);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 10, 0.42D, 0.52D, 0.42D, 0.035D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8F, 1.15F);
    }
}
