/*
 * Tracks, per player UUID, the workstation block last clicked or placed, and the enchantment tag
 * of a held workstation item. Enchantment data moves between items and placed blocks through these
 * records. A right-click records a Session for a clicked workstation and a short-lived Pending for
 * a held workstation item. placed consumes that Pending to store the enchantments at the new
 * position, and broken turns stored data back into a dropped item. playerTick, session, logout and
 * stopped prune the two static maps, while level and mostRecent let other code query live
 * sessions.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorkstationPlacementEvents {
    /**
     * A workstation position in a level, valid until the level's m_46467_() reading passes
     * expiresAt.
     */
    public record Session(ServerLevel level, BlockPos pos, long expiresAt) {}

    /**
     * Encoded enchantments from the held item, kept only until the next placement event, which
     * must be for a block of the same family.
     */
    private record Pending(CompoundTag enchantments, WorkstationEnchantment.Family family, long expiresAt) {}

    private static final Map<java.util.UUID, Session> SESSIONS = new HashMap<>();
    private static final Map<java.util.UUID, Pending> PENDING = new HashMap<>();

    private WorkstationPlacementEvents() {}

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        BlockPos clicked = event.getPos();
        BlockState clickedState = level.m_8055_(clicked);
        if (WorkstationEnchantment.familyOf(clickedState.m_60734_()) != null) {
            // Clicking a workstation sets the session to expire 1200 after the current m_46467_()
            // value, whatever the player holds.
            SESSIONS.put(player.m_20148_(), new Session(level, clicked.m_7949_(), level.m_46467_() + 1_200));
        }
        InteractionHand hand = event.getHand();
        ItemStack held = player.m_21120_(hand);
        WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(held);
        CompoundTag enchantments = WorkstationEnchantmentsData.encode(held);
        if (family != null && !enchantments.m_128456_()) {
            // The window is 5: a click at 100 expires at 105, so placed accepts it at 105 but not
            // at 106, when playerTick also deletes it.
            PENDING.put(player.m_20148_(), new Pending(enchantments, family, level.m_46467_() + 5));
        }
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        WorkstationEnchantment.Family family = WorkstationEnchantment.familyOf(event.getPlacedBlock().m_60734_());
        if (family == null) return;
        // The entry is removed even when family or expiry don't match, so an old tag never carries
        // over to a later placement.
        Pending pending = PENDING.remove(player.m_20148_());
        if (pending != null && pending.family == family && pending.expiresAt >= level.m_46467_()) {
            WorkstationEnchantmentsData.get(level).put(event.getPos(), pending.enchantments);
        }
        // Placing any workstation opens a session on it, with or without stored enchantments.
        SESSIONS.put(player.m_20148_(), new Session(level, event.getPos().m_7949_(), level.m_46467_() + 1_200));
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        CompoundTag enchantments = WorkstationEnchantmentsData.get(level).encoded(event.getPos());
        // Blocks without stored data fall through to the normal break.
        if (enchantments.m_128456_()) return;
        BlockState state = level.m_8055_(event.getPos());
        // The drop is rebuilt from the block's item with the stored tag and payload, read before
        // the position's data is removed below.
        ItemStack drop = new ItemStack(state.m_60734_().m_5456_());
        WorkstationEnchantmentsData.apply(drop, enchantments);
        VolatileInfusionEvents.applyStoredPayload(drop, enchantments);
        if (WorkstationEnchantment.familyOf(state.m_60734_()) == WorkstationEnchantment.Family.CAULDRON) {
            CauldronWorkstationEvents.removeMaturationLight(level, enchantments);
        }
        WorkstationEnchantmentsData.get(level).remove(event.getPos());
        // Cancelling and removing the block here makes the rebuilt stack the only drop; it is
        // skipped when the player's ability flag f_35937_ is set.
        event.setCanceled(true);
        level.m_7471_(event.getPos(), false);
        if (!player.m_150110_().f_35937_) {
            Block.m_49840_(level, event.getPos(), drop);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        // Only this player's entries are pruned, at the END phase; returning null from the
        // remapping function deletes the key.
        SESSIONS.computeIfPresent(player.m_20148_(), (id, session) -> session.expiresAt < now ? null : session);
        PENDING.computeIfPresent(player.m_20148_(), (id, pending) -> pending.expiresAt < now ? null : pending);
    }

    public static Session session(Player player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session == null) return null;
        // A session from another level, or one past expiresAt, is deleted and reported as null, so
        // callers never get a stale position.
        if (session.level != player.m_9236_() || session.level.m_46467_() > session.expiresAt) {
            SESSIONS.remove(player.m_20148_());
            return null;
        }
        return session;
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        SESSIONS.remove(playerId);
        PENDING.remove(playerId);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Both maps are static and hold ServerLevel references, so they are emptied when the
        // server stops.
        SESSIONS.clear();
        PENDING.clear();
    }

    public static int level(Player player, Enchantment enchantment) {
        Session session = session(player);
        // Level 0 stands for no live session; otherwise the level comes from the stored data at
        // the session position.
        return session == null ? 0 : WorkstationEnchantmentsData.get(session.level).level(session.pos, enchantment);
    }

    /**
     * Scans every player's session, skipping expired ones and those whose block is no longer of
     * the family, and keeps the largest expiresAt: of sessions ending at 1250 and 1300 it returns
     * the 1300 one, and null when none qualify. Expired entries are skipped but not removed here.
     */
    public static Session mostRecent(WorkstationEnchantment.Family family) {
        Session best = null;
        for (Session session : SESSIONS.values()) {
            if (session.level.m_46467_() > session.expiresAt) continue;
            if (WorkstationEnchantment.familyOf(session.level.m_8055_(session.pos).m_60734_()) != family) continue;
            if (best == null || session.expiresAt > best.expiresAt) best = session;
        }
        return best;
    }
}
