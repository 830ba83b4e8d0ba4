/*
 * Marks arrows from bow-like weapons carrying Torchshot when they join a server world, then acts
 * once on impact: a block hit places a standing or wall torch on the struck face, and a living hit
 * puts an item on an empty head slot and applies an effect and fire, longer if the head was
 * already filled. A tick handler keeps a level-14 light block at the eye of any living entity
 * wearing that item on its head, storing ownership and position in the entity's persistent data;
 * death and leaving the level remove that light.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TorchshotEvents {
    /**
     * Set on arrows whose weapon had Torchshot; applyTorchshot ignores all others.
     */
    private static final String TORCHSHOT_TAG = "enchantaporeum:torchshot";
    /**
     * Set once the arrow has acted, so later impacts of the same arrow do nothing.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:torchshot_triggered";
    /**
     * Ownership flag and packed position of the light block this entity placed; the position
     * matters only while the flag is true.
     */
    private static final String OWNED_LIGHT_TAG = "enchantaporeum:torchshot_owns_light";
    private static final String LIGHT_POSITION_TAG = "enchantaporeum:torchshot_light_position";
    /**
     * Effect length in ticks and fire length in seconds; a target whose head slot was already
     * filled gets double both.
     */
    private static final int UNHELMETED_GLOW_TICKS = 100;
    private static final int HELMETED_GLOW_TICKS = 200;
    private static final int UNHELMETED_FIRE_SECONDS = 4;
    private static final int HELMETED_FIRE_SECONDS = 8;

    private TorchshotEvents() {
    }

    @SubscribeEvent
    public static void markArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("torchshot")) return;
        // Client-side joins are ignored, so the tag exists only on server arrows; the weapon is
        // resolved from the arrow and owner within the bow-like family.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof LivingEntity owner)) return;
        int level = getLevel(ProjectileSourceData.weapon(arrow, owner,
                ProjectileSourceData.Family.BOW_LIKE));
        if (level > 0) {
            arrow.getPersistentData().m_128379_(TORCHSHOT_TAG, true);
        }
    }

    @SubscribeEvent
    public static void applyTorchshot(ProjectileImpactEvent event) {
        if (!Config.isEnabled("torchshot")) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!arrow.getPersistentData().m_128471_(TORCHSHOT_TAG) || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }

        // A block hit triggers only when a torch can be placed, so a failed placement may retry on
        // a later block impact; any living entity hit always triggers.
        if (event.getRayTraceResult() instanceof BlockHitResult blockHit) {
            TorchPlacement placement = findTorchPlacement(level, blockHit);
            if (placement != null) {
                arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
                level.m_46597_(placement.position(), placement.state());
                level.m_5594_(null, placement.position(),
                        SoundEvents.f_12635_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        } else if (event.getRayTraceResult() instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity target) {
            arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
            affectTarget(level, target);
        }
    }

    @SubscribeEvent
    public static void updateHeadTorchLight(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("torchshot")) return;
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        boolean hasHeadTorch = target.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42000_);
        // The light goes in the block containing the eye position.
        BlockPos desiredPosition = BlockPos.m_274561_(target.m_20185_(), target.m_20188_(), target.m_20189_());
        if (target.getPersistentData().m_128471_(OWNED_LIGHT_TAG)) {
            BlockPos oldPosition = BlockPos.m_122022_(target.getPersistentData().m_128454_(LIGHT_POSITION_TAG));
            // The old light is removed when the torch is gone or the entity has moved; it is only
            // deleted if it is still a light block, so a block placed there since is kept. A light
            // that is gone (released when the entity left the level) is placed again below.
            if (!hasHeadTorch || !oldPosition.equals(desiredPosition)
                    || !level.m_8055_(oldPosition).m_60713_(Blocks.f_152480_)) {
                if (level.m_8055_(oldPosition).m_60713_(Blocks.f_152480_)) {
                    level.m_7471_(oldPosition, false);
                }
                target.getPersistentData().m_128379_(OWNED_LIGHT_TAG, false);
            }
        }
        // A new light is placed only into air; otherwise the entity stays unlit and this check
        // repeats next tick.
        if (hasHeadTorch && !target.getPersistentData().m_128471_(OWNED_LIGHT_TAG)
                && level.m_8055_(desiredPosition).m_60795_()) {
            level.m_46597_(desiredPosition,
                    Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 14));
            target.getPersistentData().m_128379_(OWNED_LIGHT_TAG, true);
            // Stored as a packed long so removeOwnedLight and later ticks can rebuild the
            // position.
            target.getPersistentData().m_128356_(LIGHT_POSITION_TAG, desiredPosition.m_121878_());
        }
    }

    @SubscribeEvent
    public static void removeLightOnDeath(LivingDeathEvent event) {
        if (!Config.isEnabled("torchshot")) return;
        LivingEntity target = event.getEntity();
        if (target.m_9236_() instanceof ServerLevel level) {
            removeOwnedLight(level, target);
        }
    }

    @SubscribeEvent
    public static void removeLightOnLeave(EntityLeaveLevelEvent event) {
        if (!Config.isEnabled("torchshot")) return;
        // The tick handler places the light again if the entity comes back with its head torch.
        if (event.getEntity() instanceof LivingEntity target && event.getLevel() instanceof ServerLevel level) {
            removeOwnedLight(level, target);
        }
    }

    private static void affectTarget(ServerLevel level, LivingEntity target) {
        ItemStack headItem = target.m_6844_(EquipmentSlot.HEAD);
        // An existing head item is never replaced; instead the target gets 200 effect ticks and 8
        // seconds of fire.
        if (headItem.m_41619_()) {
            target.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42000_));
            if (target instanceof Mob mob) {
                mob.m_21409_(EquipmentSlot.HEAD, 2.0F);
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, UNHELMETED_GLOW_TICKS));
            target.m_20254_(UNHELMETED_FIRE_SECONDS);
        } else {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, HELMETED_GLOW_TICKS));
            target.m_20254_(HELMETED_FIRE_SECONDS);
        }
    }

    /**
     * The torch goes in the block beside the struck face, only if that space is replaceable; an up
     * face gives a standing torch, a horizontal face a wall torch facing that way, and a down face
     * or failed survival check gives null.
     */
    private static TorchPlacement findTorchPlacement(ServerLevel level, BlockHitResult hit) {
        Direction face = hit.m_82434_();
        BlockPos placementPosition = hit.m_82425_().m_121945_(face);
        if (!level.m_8055_(placementPosition).m_247087_()) return null;
        if (face == Direction.UP) {
            BlockState standingTorch = Blocks.f_50081_.m_49966_();
            return standingTorch.m_60710_(level, placementPosition)
                    ? new TorchPlacement(placementPosition, standingTorch) : null;
        }
        if (face.m_122434_().m_122479_()) {
            BlockState wallTorch = Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, face);
            return wallTorch.m_60710_(level, placementPosition)
                    ? new TorchPlacement(placementPosition, wallTorch) : null;
        }
        return null;
    }

    /**
     * Ownership is cleared even when the light was already replaced, so any other block at that
     * spot stays.
     */
    private static void removeOwnedLight(ServerLevel level, LivingEntity target) {
        if (!target.getPersistentData().m_128471_(OWNED_LIGHT_TAG)) return;
        BlockPos position = BlockPos.m_122022_(target.getPersistentData().m_128454_(LIGHT_POSITION_TAG));
        if (level.m_8055_(position).m_60713_(Blocks.f_152480_)) {
            level.m_7471_(position, false);
        }
        target.getPersistentData().m_128379_(OWNED_LIGHT_TAG, false);
    }

    /**
     * Items that are not bow-like count as level 0 whatever they carry.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.TORCHSHOT.get(), stack);
    }

    /**
     * Position and block state chosen by findTorchPlacement.
     */
    private record TorchPlacement(BlockPos position, BlockState state) {
    }
}
