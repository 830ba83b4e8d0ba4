/*
 * Adds brush enchantment behaviour on the server through three Forge event handlers, and two of
 * them share the static RECENT map. While a player keeps using the brush item, fasterBrushing
 * traces up to 5 blocks ahead for a brushable block. It records that block with the brush's
 * Restoration, Fine Tooth and Eggspert ranks and a deadline 10 ticks ahead, and with Gentle Hand
 * it adds extra brush strokes. archaeologyLoot matches each item entity joining a server level
 * against the nearest unexpired record, consumes that record, and may replace or grow the drop.
 * brushOff applies a timed mob effect and dust when a player hits directly while holding a Brush
 * Off brush.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BrushEnchantmentEvents {
    // Last brushed block per player, used to match loot drops shortly afterwards
    private static final Map<UUID, BrushContext> RECENT = new HashMap<>();

    private BrushEnchantmentEvents() {}

    @SubscribeEvent
    public static void fasterBrushing(LivingEntityUseItemEvent.Tick event) {
        // Only server players in a server level count, so RECENT is filled only from server-side
        // ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        ItemStack brush = event.getItem();
        if (!brush.m_150930_(Items.f_271356_)) return;

        // Ranks are read on every tick, and zero means the enchantment is absent.
        int gentle = brush.getEnchantmentLevel(ModEnchantments.GENTLE_HAND.get());
        int restoration = brush.getEnchantmentLevel(ModEnchantments.RESTORATION.get());
        int fine = brush.getEnchantmentLevel(ModEnchantments.FINE_TOOTH.get());
        int eggs = brush.getEnchantmentLevel(ModEnchantments.EGGSPERT.get());

        // The trace reaches up to 5 blocks. The record is written only when a brushable block
        // entity is hit, so brushing anything else leaves RECENT unchanged.
        HitResult hit = player.m_19907_(5.0D, 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = blockHit.m_82425_();
        if (!(level.m_7702_(pos) instanceof BrushableBlockEntity brushable)) return;

        // Written before the Gentle Hand check, so the loot bonuses apply even at Gentle Hand rank
        // 0. The deadline is game time plus 10: at time 1000, until is 1010. The dimension is kept
        // as its id string, so the record holds no level reference.
        RECENT.put(player.m_20148_(), new BrushContext(level.m_46472_().m_135782_().toString(), pos,
                level.m_46467_() + 10L, restoration, fine, eggs));

        if (gentle <= 0) return;
        // Counts the ticks already spent using the item: with a use duration of 200 and 190
        // remaining, used is 11.
        int used = brush.m_41779_() - event.getDuration() + 1;
        // Higher ranks grant additional brush strokes more often
        boolean extra = switch (gentle) {
            case 1 -> used % 20 == 15;
            case 2 -> used % 10 == 0;
            default -> used % 10 == 1 || used % 10 == 9;
        };
        if (!extra) return;
        Direction face = blockHit.m_82434_();
        // One point of brush damage applies only when the extra stroke call returns true. The
        // callback passed with it uses the player's current use hand.
        if (brushable.m_276923_(level.m_46467_(), player, face)) {
            brush.m_41622_(1, player, e -> e.m_21190_(player.m_7655_()));
        }
    }

    @SubscribeEvent
    public static void archaeologyLoot(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ItemEntity item)) return;

        // Picks the nearest matching record and removes expired records for every player as it
        // goes.
        BrushContext context = null;
        UUID contextOwner = null;
        double best = Double.MAX_VALUE;
        for (Iterator<Map.Entry<UUID, BrushContext>> iterator = RECENT.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<UUID, BrushContext> entry = iterator.next();
            BrushContext candidate = entry.getValue();
            if (level.m_46467_() > candidate.until) {
                iterator.remove();
                continue;
            }
            if (!candidate.dimension.equals(level.m_46472_().m_135782_().toString())) continue;
            // Measured from the drop to the centre of the recorded block, 0.5 in from its corner
            // on each axis. Only values up to 4.0 qualify, and the smallest value wins.
            double distance = item.m_20182_().m_82531_(candidate.pos.m_123341_() + 0.5D,
                    candidate.pos.m_123342_() + 0.5D, candidate.pos.m_123343_() + 0.5D);
            if (distance <= 4.0D && distance < best) {
                best = distance;
                context = candidate;
                contextOwner = entry.getKey();
            }
        }
        if (context == null) return;
        // The matched record is consumed, so one brushing record can boost at most one drop.
        if (contextOwner != null) RECENT.remove(contextOwner);

        ItemStack loot = item.m_32055_();
        // Eggspert is checked first. At rank 2 the chance is 0.04, and on success the drop is
        // replaced and the other bonuses are skipped. A drop that already is that item is left
        // alone.
        if (context.eggs > 0 && !loot.m_150930_(Items.f_276468_)
                && level.f_46441_.m_188501_() < 0.02F * context.eggs) {
            item.m_32045_(new ItemStack(Items.f_276468_));
            level.m_8767_(ParticleTypes.f_123748_, item.m_20185_(), item.m_20186_() + 0.2D, item.m_20189_(),
                    12, 0.3D, 0.25D, 0.3D, 0.03D);
            return;
        }
        // Restoration may yield an extra sherd
        if (context.restoration > 0 && isSherd(loot.m_41720_())
                && level.f_46441_.m_188501_() < 0.10F + 0.06F * context.restoration) {
            // The chance to grow the stack by one is 0.16 at rank 1 and 0.28 at rank 3.
            loot.m_41769_(1);
        }
        // Runs after Restoration, so a mundane drop can be replaced on its own. The chance at rank
        // 2 is 0.14, and the replacement is a single item whatever the old count was.
        if (context.fine > 0 && isMundane(loot.m_41720_())
                && level.f_46441_.m_188501_() < 0.06F + 0.04F * context.fine) {
            item.m_32045_(new ItemStack(rareFind(level)));
        }
    }

    @SubscribeEvent
    public static void brushOff(LivingHurtEvent event) {
        // Only direct hits count: the causing entity and the direct entity must be the same server
        // player, so damage the player causes through a projectile is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player) return;
        ItemStack brush = player.m_21205_();
        int rank = brush.getEnchantmentLevel(ModEnchantments.BRUSH_OFF.get());
        // Duration is 30 plus 20 per rank, at amplifier 0: rank 2 lasts 70 ticks.
        if (rank <= 0 || !brush.m_150930_(Items.f_271356_)) return;
        event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30 + rank * 20, 0));
        if (player.m_9236_() instanceof ServerLevel level) {
            // Dust takes the block state just below the hurt entity's position and spawns at 60%
            // of its height.
            BlockParticleOption dust = new BlockParticleOption(ParticleTypes.f_123794_,
                    level.m_8055_(event.getEntity().m_20183_().m_7495_()));
            level.m_8767_(dust, event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.6D,
                    event.getEntity().m_20189_(), 22, 0.4D, 0.35D, 0.4D, 0.08D);
        }
    }

    private static boolean isSherd(Item item) {
        // An item with no registry key falls back to a path that cannot end with the suffix.
        String path = ForgeRegistries.ITEMS.getKey(item) == null ? "" :
                ForgeRegistries.ITEMS.getKey(item).m_135815_();
        return path.endsWith("_pottery_sherd");
    }

    private static boolean isMundane(Item item) {
        // A fixed set of ten item constants that Fine Tooth may replace, compared by identity.
        return item == Items.f_42460_ || item == Items.f_42398_ || item == Items.f_42405_
                || item == Items.f_42414_ || item == Items.f_42413_ || item == Items.f_42401_
                || item == Items.f_42500_ || item == Items.f_41866_ || item == Items.f_42424_
                || item == Items.f_42587_;
    }

    private static Item rareFind(ServerLevel level) {
        Item[] pool = {Items.f_42616_, Items.f_42417_, Items.f_279642_,
                Items.f_279528_, Items.f_279570_, Items.f_279634_};
        // Uniform pick among the six pool entries.
        return pool[level.f_46441_.m_188503_(pool.length)];
    }

    /**
     * until is an absolute game time. The three ranks are copied when the record is made, so later
     * changes to the brush do not affect a pending drop.
     */
    private record BrushContext(String dimension, BlockPos pos, long until, int restoration, int fine, int eggs) {}
}
