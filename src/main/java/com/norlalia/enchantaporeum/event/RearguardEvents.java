/*
 * Implements Rearguard on shields in two parts. On each server player tick, a player whose
 * m_21211_() shield carries Rearguard while m_21254_() holds gets one floating item display per
 * level, kept in PROJECTIONS under their UUID and laid out in a row behind them. The list is
 * resized when the level changes and discarded when it drops to 0, on logout and on server stop.
 * protectRear zeroes damage arriving inside a rear cone that widens with level and charges the
 * shield 1 through m_41622_.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RearguardEvents {
    /**
     * Per-player display lists; entry i sits at row slot i, and each list's size is kept equal to
     * the current Rearguard level.
     */
    private static final Map<UUID, List<Display.ItemDisplay>> PROJECTIONS = new HashMap<>();

    private RearguardEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("rearguard")) return;
        // Only the END phase runs, and ticks where the level's f_46443_ is set return here, which
        // the ServerLevel cast below relies on.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        Player player = event.player;
        ItemStack shield = player.m_21254_() ? player.m_21211_() : ItemStack.f_41583_;
        int level = ShieldEnchantment.isShield(shield)
                ? EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REARGUARD.get(), shield)
                : 0;
        // Any tick without a Rearguard shield in use discards this player's displays.
        if (level <= 0) {
            remove(player.m_20148_());
            return;
        }

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        // Displays are added or removed at the end until there is one per level, so going from
        // level 3 to 1 discards the last two.
        List<Display.ItemDisplay> projections = PROJECTIONS.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
        while (projections.size() < level) {
            projections.add(createProjection(serverLevel, shield, player));
        }
        while (projections.size() > level) {
            projections.remove(projections.size() - 1).m_146870_();
        }

        // side is forward turned a quarter turn in the horizontal plane, yaw is taken from back so
        // the displays face that way, and the row centre sits 0.78 behind the player and 1.0 up.
        Vec3 forward = horizontalLook(player);
        Vec3 back = forward.m_82490_(-1.0D);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        float yaw = (float) Math.toDegrees(Math.atan2(-back.f_82479_, back.f_82481_));
        Vec3 center = player.m_20182_().m_82546_(forward.m_82490_(0.78D)).m_82520_(0.0D, 1.0D, 0.0D);

        for (int i = 0; i < projections.size(); i++) {
            // Offsets are centred on 0 at 0.64 spacing: level 3 gives -0.64, 0 and 0.64, and level
            // 2 gives -0.32 and 0.32.
            double offset = level == 1 ? 0.0D : (i - (level - 1) / 2.0D) * 0.64D;
            Vec3 position = center.m_82549_(side.m_82490_(offset));
            Display.ItemDisplay display = projections.get(i);
            display.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            display.m_146922_(yaw);
            display.m_146926_(0.0F);
            // The deadline is renewed every tick to 8 past m_46467_(), so it only runs out once
            // this handler stops updating the display.
            TemporaryVisualEntityManager.mark(display, serverLevel.m_46467_() + 8L);
            // On every tenth value of the player's f_19797_ counter, 2 particles are spawned at
            // each display.
            if (player.f_19797_ % 10 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123809_, display.m_20185_(), display.m_20186_(), display.m_20189_(),
                        2, 0.12D, 0.35D, 0.12D, 0.01D);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void protectRear(LivingHurtEvent event) {
        if (!Config.isEnabled("rearguard")) return;
        LivingEntity victim = event.getEntity();
        if (!victim.m_21254_()) return;
        ItemStack shield = victim.m_21211_();
        if (!ShieldEnchantment.isShield(shield)) return;
        int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.REARGUARD.get(), shield);
        if (level <= 0) return;
        // Sources in the DamageTypeTags.f_276146_ tag are not stopped.
        if (event.getSource().m_269533_(DamageTypeTags.f_276146_)) return;
        // Piercing arrows get through the rear guard
        if (event.getSource().m_7640_() instanceof AbstractArrow arrow && arrow.m_36796_() > 0) {
            return;
        }
        // Half-angle is 35 plus 12 per level: level 1 gives 47 degrees, level 3 gives 71.
        double halfAngleDegrees = 35.0D + level * 12.0D;
        if (!comesFromRear(victim, event.getSource(), halfAngleDegrees)) return;

        event.setAmount(0.0F);
        // The slot is found by reference: MAINHAND only if the main-hand stack is this exact
        // object, else OFFHAND; the callback receives that slot.
        EquipmentSlot slot = victim.m_21205_() == shield ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        shield.m_41622_(1, victim, broken -> broken.m_21166_(slot));
        ServerLevel serverLevel = (ServerLevel) victim.m_9236_();
        // The pulse sits 0.7 behind the victim at height 1.0, with 10 plus 4 per level particles,
        // so 14 at level 1.
        Vec3 pulse = victim.m_20182_().m_82546_(horizontalLook(victim).m_82490_(0.7D)).m_82520_(0.0D, 1.0D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_123808_, pulse.f_82479_, pulse.f_82480_, pulse.f_82481_,
                10 + level * 4, 0.55D, 0.5D, 0.55D, 0.06D);
        serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_12346_,
                SoundSource.PLAYERS, 0.65F, 1.15F);
    }

    /**
     * Saves the new display's NBT, overrides the display keys (no gravity, fixed modes, a one-item
     * shield copy, identity rotations, 1.55 scale) and loads the tag back, so keys not set here
     * keep their saved values. The display is spawned and marked at once.
     */
    private static Display.ItemDisplay createProjection(ServerLevel level, ItemStack shield, Player player) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        display.m_6034_(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
        ItemStack visual = shield.m_41777_();
        visual.m_41764_(1);
        CompoundTag tag = new CompoundTag();
        display.m_20240_(tag);
        tag.m_128379_("NoGravity", true);
        tag.m_128359_("billboard", "fixed");
        tag.m_128359_("item_display", "fixed");
        tag.m_128365_("item", visual.m_41739_(new CompoundTag()));
        CompoundTag transformation = new CompoundTag();
        transformation.m_128365_("translation", floatList(0.0F, 0.0F, 0.0F));
        transformation.m_128365_("left_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.m_128365_("scale", floatList(1.55F, 1.55F, 1.55F));
        transformation.m_128365_("right_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
        tag.m_128365_("transformation", transformation);
        display.m_20258_(tag);
        level.m_7967_(display);
        TemporaryVisualEntityManager.mark(display, level.m_46467_() + 8L);
        return display;
    }

    /**
     * Wraps each float in a FloatTag, in argument order, for the vector and quaternion entries.
     */
    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

    /**
     * The position falls back from m_7270_() to the m_7640_() entity, then the m_7639_() entity;
     * with none, or an offset whose m_82556_() is under 0.001, the hit is not rear. The flattened,
     * normalized offset's dot with the reversed look must reach the cosine of the half-angle:
     * straight behind gives 1 and passes, directly to the side gives 0 and fails even at 71
     * degrees, whose cosine is about 0.33.
     */
    private static boolean comesFromRear(LivingEntity victim, DamageSource source, double halfAngleDegrees) {
        Vec3 sourcePosition = source.m_7270_();
        if (sourcePosition == null && source.m_7640_() != null) {
            sourcePosition = source.m_7640_().m_20182_();
        }
        if (sourcePosition == null && source.m_7639_() != null) {
            sourcePosition = source.m_7639_().m_20182_();
        }
        if (sourcePosition == null) return false;
        Vec3 toAttacker = sourcePosition.m_82546_(victim.m_20182_());
        if (toAttacker.m_82556_() < 0.001D) return false;
        Vec3 behind = horizontalLook(victim).m_82490_(-1.0D);
        double dot = behind.m_82526_(new Vec3(toAttacker.f_82479_, 0.0D, toAttacker.f_82481_).m_82541_());
        return dot >= Math.cos(Math.toRadians(halfAngleDegrees));
    }

    /**
     * Flattens the look vector and normalizes it; a nearly vertical look leaves almost nothing, so
     * (0, 0, 1) is used instead.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    /**
     * Forgets the player's list and calls m_146870_ on each display; a player with no list does
     * nothing.
     */
    private static void remove(UUID playerId) {
        List<Display.ItemDisplay> projections = PROJECTIONS.remove(playerId);
        if (projections != null) {
            projections.forEach(Entity::m_146870_);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        if (!Config.isEnabled("rearguard")) return;
        // Discards every tracked display for all players and empties the map so no lists outlive
        // the server.
        PROJECTIONS.values().forEach(list -> list.forEach(Entity::m_146870_));
        PROJECTIONS.clear();
    }
}
