/*
 * Lets a player holding a pick_up item seat a living non-player entity on themselves and mark it
 * with a flag and the player's UUID in its persistent data. carriedBy finds the carried entity
 * among the player's passengers by those marks, so unmarked passengers are never treated as
 * carried. While carrying, clicking another entity hands the carried entity over to it, and
 * clicking a block sets it down beside the clicked face. throwCarried launches it along the look
 * direction. Each of these exits dismounts the entity and clears the marks. The tick and logout
 * handlers release it when neither hand holds the enchantment or when the player leaves.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PickUpEvents {
    /**
     * A passenger counts as carried only when both keys are present and the stored UUID equals the
     * player's, so both are written together and cleared together.
     */
    private static final String CARRIED = "EnchantaporeumPickUpCarried";
    private static final String CARRIER = "EnchantaporeumPickUpCarrier";

    private PickUpEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("pick_up")) return;

        Player player = event.getEntity();
        // Only the item used for this interaction is checked, so the enchantment must be on the
        // stack in the hand that clicked.
        if (!hasEnchantment(event.getItemStack())) {
            return;
        }

        Entity target = event.getTarget();
        // A player who is already carrying hands the carried entity to the clicked one instead of
        // picking up another.
        Entity carried = carriedBy(player).orElse(null);
        if (carried != null) {
            if (target == player || target == carried || target.m_20365_(carried)) return;
            carried.m_8127_();
            // The ride is forced; if it still fails, the entity is set down one block above the
            // target's position.
            if (!carried.m_7998_(target, true)) placeBeside(carried, target.m_20182_());
            // The marks are cleared even when the entity now rides the target, so it no longer
            // counts as carried by anyone.
            clearMarker(carried);
            success(event);
            sound(player, SoundEvents.f_11678_, 0.8F, 1.35F);
            return;
        }

        // Picking up starts only when nothing is carried, and only if canCarry allows it.
        if (!canCarry(player, target)) return;
        target.m_8127_();
        // If mounting fails, the entity gets no marks and the event is not cancelled, so normal
        // interaction goes ahead.
        if (!target.m_7998_(player, true)) return;
        target.getPersistentData().m_128379_(CARRIED, true);
        target.getPersistentData().m_128362_(CARRIER, player.m_20148_());
        success(event);
        sound(player, SoundEvents.f_12019_, 0.8F, 0.82F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void place(PlayerInteractEvent.RightClickBlock event) {
        if (!Config.isEnabled("pick_up")) return;

        Player player = event.getEntity();
        if (!hasEnchantment(event.getItemStack())) return;

        Entity carried = carriedBy(player).orElse(null);
        if (carried == null) return;
        carried.m_8127_();
        // Centres on the block adjacent to the clicked face, then lowers the entity so its feet
        // rest on the bottom of that block.
        Vec3 point = Vec3.m_82512_(event.getPos().m_121945_(event.getFace()));
        // Example: clicking the top face of a block at y 64 centres on y 65.5, so the feet rest at
        // 65.0.
        carried.m_6021_(point.f_82479_, point.f_82480_ - 0.5, point.f_82481_);
        clearMarker(carried);
        // Cancelling stops the clicked block's own use action from running as well.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        sound(player, SoundEvents.f_11678_, 0.75F, 1.2F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("pick_up")) return;

        // Runs once per tick at the end phase and only for players in a server level.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Entity carried = carriedBy(event.player).orElse(null);
        // Unlike the click handlers, this checks both hands. Switching both away from enchanted
        // items drops the carried entity on the next tick.
        if (carried != null && !hasEnchantment(event.player.m_21205_()) && !hasEnchantment(event.player.m_21206_())) {
            release(carried);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Releasing on logout means no marked passenger remains once the player has left.
        carriedBy(event.getEntity()).ifPresent(PickUpEvents::release);
    }

    public static boolean clientCanThrow(Player player) {
        if (!hasEnchantment(player.m_21205_()) && !hasEnchantment(player.m_21206_())) return false;
        // A client-side level checks only whether the player has any passenger; a server level
        // requires the marked passenger from carriedBy.
        return player.m_9236_().f_46443_ ? !player.m_20197_().isEmpty() : carriedBy(player).isPresent();
    }

    public static void throwCarried(ServerPlayer player) {
        // Repeats the hand check on the server before doing anything.
        if (!clientCanThrow(player)) return;
        Entity carried = carriedBy(player).orElse(null);
        if (carried == null) return;

        Vec3 look = player.m_20154_().m_82541_();
        carried.m_8127_();
        Vec3 release = player.m_146892_().m_82549_(look.m_82490_(1.05));
        // The entity appears 1.05 blocks ahead of the eyes and is lowered by 45% of its height. A
        // 2-block-tall entity, for example, drops 0.9.
        carried.m_6021_(release.f_82479_, release.f_82480_ - carried.m_20206_() * 0.45, release.f_82481_);
        // Launch velocity is 1.35 along the look direction plus 0.32 upward; the field set just
        // after is reset to zero before release.
        carried.m_20256_(look.m_82490_(1.35).m_82520_(0.0, 0.32, 0.0));
        carried.f_19812_ = true;
        carried.f_19789_ = 0.0F;
        clearMarker(carried);

        if (player.m_9236_() instanceof ServerLevel level) {
            // The player's passenger list and the entity's new position are sent explicitly so
            // clients see the dismount and the throw start at once.
            level.m_7726_().m_8394_(player, new ClientboundSetPassengersPacket(player));
            level.m_7726_().m_8394_(carried, new ClientboundTeleportEntityPacket(carried));
            level.m_8767_(ParticleTypes.f_123796_, carried.m_20185_(), carried.m_20186_() + carried.m_20206_() * 0.5,
                    carried.m_20189_(), 8, 0.22, 0.20, 0.22, 0.05);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.75F, 0.9F);
        }
    }

    private static Optional<Entity> carriedBy(Player player) {
        UUID owner = player.m_20148_();
        // Returns the first passenger carrying both marks that match this player's UUID.
        return player.m_20197_().stream()
                .filter(entity -> entity.getPersistentData().m_128471_(CARRIED)
                        && entity.getPersistentData().m_128403_(CARRIER)
                        && owner.equals(entity.getPersistentData().m_128342_(CARRIER)))
                .findFirst();
    }

    /**
     * Players, the two boss types and any entity that already has passengers are refused, as is
     * anything farther than 6 blocks away (36 is that distance squared).
     */
    private static boolean canCarry(Player player, Entity target) {
        return target instanceof LivingEntity
                && !(target instanceof Player)
                && !(target instanceof WitherBoss)
                && !(target instanceof EnderDragon)
                && target.m_6084_()
                && target.m_20197_().isEmpty()
                && player.m_20280_(target) <= 36.0;
    }

    private static boolean hasEnchantment(ItemStack stack) {
        return !stack.m_41619_() && stack.getEnchantmentLevel(ModEnchantments.PICK_UP.get()) > 0;
    }

    private static void success(PlayerInteractEvent.EntityInteract event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Places the entity one block above the given point rather than beside it horizontally.
     */
    private static void placeBeside(Entity entity, Vec3 target) {
        entity.m_6021_(target.f_82479_, target.f_82480_ + 1.0, target.f_82481_);
    }

    private static void release(Entity entity) {
        entity.m_8127_();
        clearMarker(entity);
    }

    private static void clearMarker(Entity entity) {
        entity.getPersistentData().m_128473_(CARRIED);
        entity.getPersistentData().m_128473_(CARRIER);
    }

    private static void sound(Player player, SoundEvent event, float volume, float pitch) {
        // Sounds play only in a server level, so a client-side call is silent.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), event, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
