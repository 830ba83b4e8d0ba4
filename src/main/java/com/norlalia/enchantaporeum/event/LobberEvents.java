/*
 * Lets a Lobber-enchanted shovel throw a dirt-like block taken from the inventory as a falling
 * block entity. Two weak-keyed per-level maps hold the shared state: thrown blocks in flight, and
 * landed blocks waiting to expire. At the end of each level tick, in-flight blocks are checked for
 * hits and timeouts, and gone ones are settled. Expired landed blocks are then removed. blockLeft
 * records where an entity left the level so settle can find the placed block.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.MiningEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LobberEvents {
    /**
     * Game time at which the player may throw again, stored in the player's persistent data.
     */
    private static final String READY_AT = "enchantaporeum:lobber_ready_at";
    /**
     * lastPos is refreshed each tick and on leaving the level. launchedAt drives the 120-tick
     * timeout.
     */
    private record Lob(UUID owner, int rank, BlockState state, BlockPos lastPos, long launchedAt) {}
    /**
     * expires is the level game time at or after which the block is removed.
     */
    private record Temporary(BlockPos pos, BlockState state, long expires) {}
    // Thrown blocks in flight, keyed by the falling block entity's UUID
    private static final Map<ServerLevel, Map<UUID, Lob>> ACTIVE = new WeakHashMap<>();
    // Landed blocks that are removed again once they expire
    private static final Map<ServerLevel, List<Temporary>> TEMPORARY = new WeakHashMap<>();
    private LobberEvents() {}

    @SubscribeEvent
    public static void throwBlock(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("lobber")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack shovel = player.m_21120_(event.getHand());
        int rank = shovel.getEnchantmentLevel(ModEnchantments.LOBBER.get());
        if (rank <= 0 || !MiningEnchantment.isShovel(shovel)
                || player.m_284548_().m_46467_() < player.getPersistentData().m_128454_(READY_AT)) return;
        Vec3 direction = player.m_20154_().m_82541_();
        // The block spawns 0.72 blocks ahead of the eyes and 0.18 lower. That cell must be empty,
        // and it is checked before ammo is taken, so a blocked throw costs nothing.
        Vec3 launchPoint = player.m_146892_().m_82549_(direction.m_82490_(0.72)).m_82520_(0, -0.18, 0);
        BlockPos origin = BlockPos.m_274446_(launchPoint);
        if (!player.m_284548_().m_8055_(origin).m_60795_()) { player.m_5661_(Component.m_237115_("message.enchantaporeum.lobber.blocked"), true); return; }
        DirtAmmo ammo = takeAmmo(player);
        if (ammo == null) { player.m_5661_(Component.m_237115_("message.enchantaporeum.lobber.no_ammo"), true); return; }
        ServerLevel level = player.m_284548_();
        FallingBlockEntity block = FallingBlockEntity.m_201971_(level, origin, ammo.state);
        block.m_272001_();
        block.m_146884_(launchPoint);
        // Speed grows with rank: rank 3 gives 1.05 + 0.54 = 1.59 along the look direction, plus
        // 0.08 upward.
        Vec3 velocity = direction.m_82490_(1.05 + 0.18 * rank).m_82520_(0, 0.08, 0);
        block.m_20256_(velocity);
        block.f_19812_ = true;
        // Both packets go to the entity's trackers so clients see the moved spawn point and
        // velocity at once.
        level.m_7726_().m_8445_(block, new ClientboundTeleportEntityPacket(block));
        level.m_7726_().m_8445_(block, new ClientboundSetEntityMotionPacket(block));
        ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>()).put(block.m_20148_(), new Lob(player.m_20148_(), rank, ammo.state, block.m_20183_(), level.m_46467_()));
        // Cooldown is a fixed 20 ticks at every rank.
        long now = level.m_46467_(); long readyAt = now + 20L;
        player.getPersistentData().m_128356_(READY_AT, readyAt);
        CooldownDisplayManager.start(player, "lobber", "Lobber " + rank, now, readyAt);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.7F, 0.72F + 0.08F * rank);
        // Cancelling stops the shovel's own right-click use after a successful throw.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (!Config.isEnabled("lobber")) return;
        // Projectiles are processed before temporaries, so a block settled this tick is only
        // checked for expiry on later ticks.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        tickProjectiles(level);
        tickTemporary(level);
    }

    @SubscribeEvent
    public static void blockLeft(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof FallingBlockEntity block)) return;
        Map<UUID, Lob> active = ACTIVE.get(level);
        Lob lob = active == null ? null : active.get(block.m_20148_());
        // The final position is kept so settle looks where the block actually came to rest.
        if (lob != null) active.put(block.m_20148_(), new Lob(lob.owner, lob.rank, lob.state, block.m_20183_(), lob.launchedAt));
    }

    /**
     * An entry whose entity cannot be found or is dead is settled and dropped. A live one
     * refreshes lastPos and hits the first living entity in its box, grown by 0.35, other than the
     * online owner. A hit, or more than 120 ticks of flight, shatters and discards the block.
     */
    private static void tickProjectiles(ServerLevel level) {
        Map<UUID, Lob> active = ACTIVE.get(level);
        if (active == null || active.isEmpty()) return;
        var iterator = active.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next(); Lob lob = entry.getValue();
            Entity raw = level.m_8791_(entry.getKey());
            if (!(raw instanceof FallingBlockEntity block) || !block.m_6084_()) { settle(level, lob); iterator.remove(); continue; }
            Lob updated = new Lob(lob.owner, lob.rank, lob.state, block.m_20183_(), lob.launchedAt);
            entry.setValue(updated);
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(lob.owner);
            AABB hitbox = block.m_20191_().m_82400_(0.35);
            // When the owner is offline, the owner is null and no entity is excluded, so the owner
            // can be hit too.
            LivingEntity target = level.m_6443_(LivingEntity.class, hitbox, e -> e.m_6084_() && (owner == null || !e.m_20148_().equals(owner.m_20148_()))).stream().findFirst().orElse(null);
            if (target != null) {
                // Damage is 1 plus rank, so rank 2 deals 3. The target's velocity is zeroed, and
                // it gets an effect lasting 10 + 10 × rank ticks at amplifier 6.
                float damage = 1.0F + lob.rank;
                // The damage source names the owner only when the owner is online.
                target.m_6469_(owner == null ? level.m_269111_().m_269564_(block) : level.m_269111_().m_269299_(block, owner), damage);
                target.m_20256_(Vec3.f_82478_);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10 + lob.rank * 10, 6, false, true, true));
                shatter(level, block.m_20182_(), lob.state); block.m_146870_(); iterator.remove(); continue;
            }
            if (level.m_46467_() - lob.launchedAt > 120L) { shatter(level, block.m_20182_(), lob.state); block.m_146870_(); iterator.remove(); }
        }
        // Empty inner maps are removed, so an absent entry means a level has nothing in flight.
        if (active.isEmpty()) ACTIVE.remove(level);
    }

    /**
     * Records a temporary block only if the block at lastPos matches the thrown one. Otherwise
     * nothing is tracked and the block is left alone.
     */
    private static void settle(ServerLevel level, Lob lob) {
        // The block is searched for only at the position where the entity left the level, the
        // cell it was placed in, so a natural block beside it is never taken for it.
        BlockPos[] candidates = {lob.lastPos};
        for (BlockPos pos : candidates) {
            if (!level.m_8055_(pos).m_60713_(lob.state.m_60734_())) continue;
            // Lifetime grows with rank: rank 3 gives 100 + 120 = 220 ticks.
            long duration = 100L + lob.rank * 40L;
            TEMPORARY.computeIfAbsent(level, ignored -> new ArrayList<>()).add(new Temporary(pos.m_7949_(), lob.state, level.m_46467_() + duration));
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, lob.state), pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 8, 0.3, 0.25, 0.3, 0.03);
            return;
        }
    }

    /**
     * Every expired entry is removed from the list. The block itself is broken only if the same
     * block type still stands there.
     */
    private static void tickTemporary(ServerLevel level) {
        List<Temporary> blocks = TEMPORARY.get(level);
        if (blocks == null) return;
        long now = level.m_46467_();
        blocks.removeIf(temporary -> {
            if (now < temporary.expires) return false;
            // Blocks a player has placed over the landing spot are left alone
            if (level.m_8055_(temporary.pos).m_60713_(temporary.state.m_60734_()) && !PlayerPlacedBlocksData.get(level).contains(temporary.pos)) {
                level.m_7471_(temporary.pos, false);
                shatter(level, Vec3.m_82512_(temporary.pos), temporary.state);
            }
            return true;
        });
        // Empty lists are removed so the level drops out of the map.
        if (blocks.isEmpty()) TEMPORARY.remove(level);
    }

    /**
     * Plays 18 block particles of the given state and a break sound at the position.
     */
    private static void shatter(ServerLevel level, Vec3 pos, BlockState state) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, 0.35, 0.35, 0.35, 0.08);
        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11993_, SoundSource.BLOCKS, 0.75F, 0.85F);
    }

    /**
     * Scans the main inventory in slot order; the first of the three accepted items picks the
     * block state. One item is taken unless the player's ability flag is set. Returns null when
     * none is found.
     */
    private static DirtAmmo takeAmmo(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            BlockState state = null;
            if (stack.m_150930_(Items.f_42329_)) state = Blocks.f_50493_.m_49966_();
            else if (stack.m_150930_(Items.f_42382_)) state = Blocks.f_50546_.m_49966_();
            else if (stack.m_150930_(Items.f_151064_)) state = Blocks.f_152549_.m_49966_();
            if (state == null) continue;
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return new DirtAmmo(state);
        }
        return null;
    }
    /**
     * Carries the block state chosen from the consumed item.
     */
    private record DirtAmmo(BlockState state) {}
}
