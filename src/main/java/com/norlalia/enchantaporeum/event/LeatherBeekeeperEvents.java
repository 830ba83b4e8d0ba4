/*
 * Keeps bees from targeting players who wear the Beekeeper leather enchantment and now and then
 * has a calm nearby bee toss the player a gift; armor with Curse of Bees turns both off. The
 * target event handler drops a bee's new player target, while the end-of-tick handler calms nearby
 * bees when f_19797_ is a multiple of 10 and, when it is a multiple of 20, rolls for a gift behind
 * a game-time cooldown stored in the player's persistent data.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherBeekeeperEvents {
    /**
     * Game time before which no gift is rolled; a player with no stored value may roll at once.
     */
    private static final String NEXT_GIFT = "enchantaporeum:beekeeper_next_gift";
    private LeatherBeekeeperEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void refuseHostility(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Bee bee && event.getNewTarget() instanceof Player player && rank(player) > 0 && !wearsBeeCurse(player)) {
            event.setNewTarget(null);
            calm(bee, player);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int rank = rank(player);
        if (rank <= 0 || wearsBeeCurse(player)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The search radius grows with rank: 10 blocks at rank 1, 13 at rank 2.
        List<Bee> nearby = level.m_6443_(Bee.class, player.m_20191_().m_82400_(7.0D + rank * 3.0D), LivingEntity::m_6084_);
        // Each calming pass touches at most the first 32 bees found.
        if (player.f_19797_ % 10 == 0) for (int i = 0; i < Math.min(32, nearby.size()); i++) calm(nearby.get(i), player);
        if (nearby.isEmpty() || player.f_19797_ % 20 != 0 || now < player.getPersistentData().m_128454_(NEXT_GIFT)) return;

        // Only bees without a target or anger may bring a gift.
        java.util.List<Bee> calm = nearby.stream().filter(bee -> bee.m_5448_() == null && bee.m_6784_() <= 0).limit(24).toList();
        // With no calm bee the next try waits 200 ticks, and a failed chance roll waits 600.
        if (calm.isEmpty()) { player.getPersistentData().m_128356_(NEXT_GIFT, now + 200L); return; }
        // Gift chance is 0.12 plus 0.08 per rank: 20% at rank 1, 28% at rank 2.
        float chance = 0.12F + rank * 0.08F;
        if (player.m_217043_().m_188501_() >= chance) { player.getPersistentData().m_128356_(NEXT_GIFT, now + 600L); return; }

        Bee giver = calm.get(player.m_217043_().m_188503_(calm.size()));
        // 72% of gifts are the first item, the rest the second.
        ItemStack gift = new ItemStack(player.m_217043_().m_188501_() < 0.72F ? Items.f_42784_ : Items.f_42787_);
        ItemEntity drop = new ItemEntity(level, giver.m_20185_(), giver.m_20186_() + 0.45D, giver.m_20189_(), gift);
        Vec3 toward = player.m_146892_().m_82546_(drop.m_20182_());
        // Tossed toward the player's eyes at speed 0.16 with 0.14 of extra lift; a drop already at
        // the eyes only moves up.
        drop.m_20256_(toward.m_82556_() > 0.01D ? toward.m_82541_().m_82490_(0.16D).m_82520_(0.0D, 0.14D, 0.0D) : new Vec3(0.0D, 0.14D, 0.0D));
        drop.m_32052_(player.m_20148_());
        drop.m_32061_();
        level.m_7967_(drop);
        level.m_8767_(ParticleTypes.f_175828_, giver.m_20185_(), giver.m_20186_() + 0.55D, giver.m_20189_(), 7, 0.25D, 0.2D, 0.25D, 0.025D);
        level.m_8767_(ParticleTypes.f_123750_, giver.m_20185_(), giver.m_20186_() + 0.7D, giver.m_20189_(), 3, 0.22D, 0.18D, 0.22D, 0.02D);
        level.m_5594_(null, giver.m_20183_(), SoundEvents.f_11693_, SoundSource.NEUTRAL, 0.65F, 1.15F + rank * 0.08F);
        // Cooldown after a gift is (300 minus 60 per rank) times 20 ticks: 4800 at rank 1, 3600 at
        // rank 2.
        player.getPersistentData().m_128356_(NEXT_GIFT, now + (300L - rank * 60L) * 20L);
    }

    /**
     * Drops the bee's target only if it is this player, and clears m_6120_() plus sets m_7870_(0)
     * only when that UUID is the player's.
     */
    private static void calm(Bee bee, Player player) {
        if (bee.m_5448_() == player) bee.m_6710_(null);
        if (player.m_20148_().equals(bee.m_6120_())) {
            bee.m_6925_(null);
            bee.m_7870_(0);
        }
    }

    private static int rank(Player player) { return LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.BEEKEEPER); }

    /**
     * True as soon as any piece from m_6168_() carries Curse of Bees.
     */
    private static boolean wearsBeeCurse(Player player) {
        for (ItemStack armor : player.m_6168_()) if (armor.getEnchantmentLevel(ModEnchantments.CURSE_OF_BEES.get()) > 0) return true;
        return false;
    }
}
