/*
 * Lets a player bind a chest to themselves by sneak-using an Items.f_42656_ stack enchanted with
 * MIMIC, and makes a bound chest turn away and hurt other players. useChest handles every block
 * right-click: it reads any binding through findMimic, writes one through bind, or cancels the
 * interaction and calls bite. A binding lives in a compound under ROOT in a chest block entity's
 * persistent data. connectedChestPositions lets both halves of a double chest be read and written
 * together, so binding either half covers the pair.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class MimicChestEvents {
    /**
     * Compound key in block-entity persistent data; inside it, OWNER holds the binder's UUID and
     * OWNER_NAME their profile name.
     */
    private static final String ROOT = "EnchantaporeumMimic";
    private static final String OWNER = "Owner";
    private static final String OWNER_NAME = "OwnerName";

    private MimicChestEvents() {
    }

    /**
     * Highest priority so the cancellation is in place before lower-priority handlers see the
     * click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useChest(PlayerInteractEvent.RightClickBlock event) {
        var level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ChestBlock)) {
            return;
        }

        ItemStack held = event.getItemStack();
        // Binding needs sneaking and the right enchanted item together; any other click falls
        // through to the ownership check further down.
        boolean applying = event.getEntity().m_6144_()
                && held.m_150930_(Items.f_42656_)
                && held.getEnchantmentLevel(ModEnchantments.MIMIC.get()) > 0;

        MimicData mimic = findMimic(level, pos, state);

        if (applying) {
            // Cancelled on both sides so the normal interaction never runs, while the binding
            // itself is done only on the server below.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (level.m_5776_()) {
                return;
            }

            ServerPlayer player = (ServerPlayer) event.getEntity();
            // A chest bound to someone else cannot be rebound; its owner may rebind, which
            // rewrites the same UUID and refreshes the stored name.
            if (mimic != null && !mimic.owner().equals(player.m_20148_())) {
                player.m_5661_(Component.m_237115_("message.enchantaporeum.mimic.already_bound")
                        .m_130940_(ChatFormatting.RED), true);
                level.m_5594_(null, pos, SoundEvents.f_12414_, SoundSource.BLOCKS, 0.8F, 0.75F);
                return;
            }

            bind(level, pos, state, player.m_20148_(), player.m_36316_().getName());
            // One item is used up per binding unless the f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            player.m_5661_(Component.m_237115_("message.enchantaporeum.mimic.bound")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            level.m_5594_(null, pos, SoundEvents.f_12416_, SoundSource.BLOCKS, 0.9F, 0.82F);
            return;
        }

        // Sneaking players holding an item are let through unchecked, since the chest does not
        // open for them, as are unbound chests.
        if (mimic == null || (event.getEntity().m_6144_()
                && !(event.getEntity().m_21205_().m_41619_() && event.getEntity().m_21206_().m_41619_()))) {
            return;
        }
        // The owner gets only a sound, played on the server; the event stays uncancelled so normal
        // handling continues.
        if (mimic.owner().equals(event.getEntity().m_20148_())) {
            if (!level.m_5776_()) {
                level.m_5594_(null, pos, SoundEvents.f_12416_, SoundSource.BLOCKS, 0.65F, 1.05F);
            }
            return;
        }

        // Anyone else is refused on both sides, but damage and knockback run only when both the
        // level and the player are server-side.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        if (level instanceof ServerLevel serverLevel && event.getEntity() instanceof ServerPlayer intruder) {
            bite(serverLevel, pos, intruder);
        }
    }

    /**
     * Plays two sounds, deals 4.0 damage from the level's m_269264_ source, then sets a velocity
     * that throws the intruder off the chest with particles at their position.
     */
    private static void bite(ServerLevel level, BlockPos pos, ServerPlayer intruder) {
        intruder.m_6915_();
        level.m_5594_(null, pos, SoundEvents.f_12417_, SoundSource.BLOCKS, 1.2F, 0.62F);
        level.m_5594_(null, pos, SoundEvents.f_12414_, SoundSource.BLOCKS, 0.9F, 0.8F);
        intruder.m_6469_(level.m_269111_().m_269264_(), 4.0F);
        // Knock the intruder away from the chest; if standing right on it, push opposite to where they look
        Vec3 away = intruder.m_20182_().m_82546_(Vec3.m_82512_(pos));
        // Only the X and Z offsets count, so the push direction is horizontal and the 0.62
        // vertical part is fixed; standing 3 east and 4 south of the centre gives length 5,
        // direction (0.6, 0.8) and velocity (0.81, 0.62, 1.08).
        double horizontal = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        // The 0.01 cutoff keeps the division away from a near-zero length.
        double x = horizontal < 0.01 ? -intruder.m_20154_().f_82479_ : away.f_82479_ / horizontal;
        double z = horizontal < 0.01 ? -intruder.m_20154_().f_82481_ : away.f_82481_ / horizontal;
        intruder.m_5997_(x * 1.35, 0.62, z * 1.35);
        intruder.f_19864_ = true;
        // Ten particles are spread 0.28, 0.35 and 0.28 around a point one block above the
        // intruder's position.
        level.m_8767_(ParticleTypes.f_123797_, intruder.m_20185_(), intruder.m_20186_() + 1.0, intruder.m_20189_(),
                10, 0.28, 0.35, 0.28, 0.12);
    }

    /**
     * Writes the binding into each half that has a block entity; the compound is put back under
     * ROOT explicitly so the write holds even when m_128469_ returns a fresh compound for a
     * missing key, and m_6596_ is then called on the block entity.
     */
    private static void bind(net.minecraft.world.level.Level level, BlockPos pos, BlockState state,
                             java.util.UUID owner, String ownerName) {
        for (BlockPos chestPos : connectedChestPositions(level, pos, state)) {
            BlockEntity blockEntity = level.m_7702_(chestPos);
            if (blockEntity == null) {
                continue;
            }

            CompoundTag data = blockEntity.getPersistentData().m_128469_(ROOT);
            data.m_128362_(OWNER, owner);
            data.m_128359_(OWNER_NAME, ownerName);
            blockEntity.getPersistentData().m_128365_(ROOT, data);
            blockEntity.m_6596_();
        }
    }

    /**
     * The clicked position is checked first, and the first half with an OWNER entry wins; returns
     * null when neither half is bound.
     */
    private static MimicData findMimic(net.minecraft.world.level.Level level, BlockPos pos, BlockState state) {
        for (BlockPos chestPos : connectedChestPositions(level, pos, state)) {
            BlockEntity blockEntity = level.m_7702_(chestPos);
            if (blockEntity == null) {
                continue;
            }
            CompoundTag data = blockEntity.getPersistentData().m_128469_(ROOT);
            if (data.m_128403_(OWNER)) {
                return new MimicData(data.m_128342_(OWNER), data.m_128461_(OWNER_NAME));
            }
        }
        return null;
    }

    /**
     * The list always starts with pos and gains at most one neighbour; a block without the
     * chest-type property, or a single chest, yields only pos.
     */
    private static List<BlockPos> connectedChestPositions(net.minecraft.world.level.Level level, BlockPos pos, BlockState state) {
        List<BlockPos> positions = new ArrayList<>();
        positions.add(pos);
        if (!state.m_61138_(ChestBlock.f_51479_) || state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) {
            return positions;
        }

        // Find the other half of a double chest: same block, non-single type, same facing
        Direction facing = state.m_61143_(ChestBlock.f_51478_);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos otherPos = pos.m_121945_(direction);
            BlockState other = level.m_8055_(otherPos);
            // Matching direction, block and facing picks the neighbour that forms this double chest.
            if (direction == ChestBlock.m_51584_(state)
                    && other.m_60734_() == state.m_60734_()
                    && other.m_61138_(ChestBlock.f_51479_)
                    && other.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                    && other.m_61143_(ChestBlock.f_51478_) == facing) {
                positions.add(otherPos);
                break;
            }
        }
        return positions;
    }

    /**
     * Binding as read back by findMimic; useChest compares only the owner.
     */
    private record MimicData(java.util.UUID owner, String ownerName) {
    }
}
