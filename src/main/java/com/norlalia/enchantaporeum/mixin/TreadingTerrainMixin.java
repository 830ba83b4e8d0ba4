/*
 * Reduces the slowdown a player suffers on blocks in the enchantaporeum:treading_terrain tag,
 * based on the best Treading or Ruinwalker level on the player. Two Entity paths are hooked.
 * getBlockSpeedFactor has its result blended toward 1. makeStuckInBlock is replaced entirely for
 * tagged blocks by writing a blended multiplier into the shadowed f_19865_. Both paths use the
 * same recovery of rank over three, capped at 1.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.NetheriteArmorEvents;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class TreadingTerrainMixin {
    private static final TagKey<Block> TREADING_TERRAIN = TagKey.m_203882_(
            Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "treading_terrain")
    );

    @Shadow
    protected Vec3 f_19865_;

    @Shadow
    protected abstract BlockPos m_20099_();

    @Inject(method = "getBlockSpeedFactor", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$treadingSpeedFactor(CallbackInfoReturnable<Float> callback) {
        Entity entity = (Entity) (Object) this;
        if (!(entity instanceof Player player)) return;

        int rank = treadingLevel(player);
        if (rank <= 0) return;

        BlockPos feetPos = entity.m_20183_();
        BlockState feet = entity.m_9236_().m_8055_(feetPos);
        BlockState below = entity.m_9236_().m_8055_(m_20099_());
        // Either the block at the m_20183_() position or the one at m_20099_() may carry the tag.
        if (feet.m_204336_(TREADING_TERRAIN) || below.m_204336_(TREADING_TERRAIN)) {
            // Each rank restores a third of the lost speed, fully at rank 3
            float recovery = Math.min(1.0F, rank / 3.0F);
            // Worked example: a vanilla factor of 0.4 at rank 1 gives 0.4 + (1 - 0.4) / 3 = 0.6,
            // and rank 3 or higher gives 1.0.
            callback.setReturnValue(Mth.m_14179_(recovery, (float) callback.getReturnValue(), 1.0F));
        }
    }

    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$treadingStuckSpeed(BlockState state, Vec3 multiplier, CallbackInfo callback) {
        Entity entity = (Entity) (Object) this;
        // Non-players and untagged blocks fall through to the vanilla makeStuckInBlock unchanged.
        if (!(entity instanceof Player player) || !state.m_204336_(TREADING_TERRAIN)) return;

        int rank = treadingLevel(player);
        if (rank <= 0) return;

        double recovery = Math.min(1.0D, rank / 3.0D);
        // The vanilla body is cancelled below, so this method calls m_183634_() and sets f_19865_
        // itself; each axis is blended, e.g. 0.25 at rank 2 becomes 0.25 + 0.75 * 2 / 3 = 0.75.
        entity.m_183634_();
        this.f_19865_ = new Vec3(
                Mth.m_14139_(recovery, multiplier.f_82479_, 1.0D),
                Mth.m_14139_(recovery, multiplier.f_82480_, 1.0D),
                Mth.m_14139_(recovery, multiplier.f_82481_, 1.0D)
        );
        callback.cancel();
    }

    /**
     * Takes the highest Treading level over the stacks from m_6168_(), then the larger of that and
     * the Ruinwalker level; levels never add, so Treading 2 with Ruinwalker 1 gives rank 2.
     */
    private static int treadingLevel(Player player) {
        int rank = 0;
        for (ItemStack armor : player.m_6168_()) {
            rank = Math.max(rank, armor.getEnchantmentLevel(LeatherArmorEnchantments.TREADING));
        }
        rank = Math.max(rank, NetheriteArmorEvents.armorLevel(player, NetheriteArmorEnchantments.RUINWALKER));
        return rank;
    }
}
