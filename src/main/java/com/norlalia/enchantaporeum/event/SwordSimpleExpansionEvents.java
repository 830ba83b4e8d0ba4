/*
 * Server-side Forge handlers that give sword enchantments their combat effects. When a swing
 * starts, the target and attack charge are stored per player in a map, and the hurt event that
 * follows consumes that entry to apply the Opening Cut and Vengeance damage bonuses and to arm
 * Pursuit. Being hit while holding a Vengeance sword, or killing with a Reprieve sword, writes
 * timed markers into the player's persistent data. Each player tick turns those markers into
 * attack-speed and movement modifiers and matches the Longblade reach modifier to the held sword.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordSimpleExpansionEvents {
    /**
     * Each _UNTIL key holds the game-time tick at which its effect window ends, inclusive. Each
     * _LEVEL key holds the rank stored when the window was armed. Both live in the player's
     * persistent data.
     */
    private static final String VENGEANCE_UNTIL = "enchantaporeum:vengeance_until";
    private static final String VENGEANCE_LEVEL = "enchantaporeum:vengeance_level";
    private static final String REPRIEVE_UNTIL = "enchantaporeum:reprieve_until";
    private static final String REPRIEVE_LEVEL = "enchantaporeum:reprieve_level";
    private static final String PURSUIT_UNTIL = "enchantaporeum:pursuit_until";
    private static final String PURSUIT_LEVEL = "enchantaporeum:pursuit_level";
    /**
     * Fixed modifier ids let later ticks find and replace the same modifier instead of stacking
     * new ones.
     */
    private static final UUID LONG_BLADE_REACH = UUID.fromString("7b0866ff-b9b9-46fd-879d-4516d4fd1560");
    private static final UUID REPRIEVE_SPEED = UUID.fromString("f5bdfe89-09ae-4a48-ae50-f98718d7cfce");
    private static final UUID PURSUIT_SPEED = UUID.fromString("494ca590-7c30-4171-b898-084cbccdb02c");

    // Target and attack charge captured when a sword swing starts, consumed by the following hurt event.
    private record PendingAttack(int targetId, float charge) {
    }

    /**
     * Keyed by player UUID. A swing that never leads to a hurt event leaves its entry here until
     * that player's next swing overwrites it, or until the player next causes damage.
     */
    private static final Map<UUID, PendingAttack> PENDING = new HashMap<>();

    private SwordSimpleExpansionEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void captureAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        // Charge is sampled with partial tick 0.5. The hurt handler only accepts 0.90 or more, so
        // only near-full swings earn bonuses.
        PENDING.put(player.m_20148_(), new PendingAttack(target.m_19879_(), player.m_36403_(0.5F)));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) {
            return;
        }
        // Arms Vengeance when a server player is damaged by an entity other than themselves while
        // holding a Vengeance sword. Damage with no causing entity never arms it.
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().m_7639_() != null && event.getSource().m_7639_() != victim) {
            ItemStack held = victim.m_21205_();
            int rank = Mth.m_14045_(held.getEnchantmentLevel(ModEnchantments.VENGEANCE.get()), 0, 3);
            if (rank > 0 && WeaponCompatibility.isSwordWeapon(held)) {
                CompoundTag data = victim.getPersistentData();
                long now = level.m_46467_();
                // The window lasts 60 ticks. A hit at tick 1000 leaves the bonus usable through
                // tick 1060, because the later check uses <=.
                data.m_128356_(VENGEANCE_UNTIL, now + 60L);
                data.m_128405_(VENGEANCE_LEVEL, rank);
                level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 1.0D, victim.m_20189_(), 4 + rank * 2, 0.22D, 0.30D, 0.22D, 0.05D);
            }
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Returns before the pending swing is removed, so this damage leaves the stored entry
        // untouched.
        if (SwordArcaneEvents.isSpecialDamage(target)) {
            return;
        }
        // The entry is removed before it is validated. Any damage this player causes uses up the
        // stored swing, even when the target id does not match or the charge is too low.
        PendingAttack pending = PENDING.remove(attacker.m_20148_());
        if (pending == null || pending.targetId() != target.m_19879_() || pending.charge() < 0.90F) {
            return;
        }

        ItemStack sword = attacker.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        int opening = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.OPENING_CUT.get()), 0, 3);
        // Opening Cut only applies while the target has at least 95% of its maximum health. At
        // rank 3 the bonus is 0.10 + 0.21 = 0.31, so 10 damage becomes 13.1.
        if (opening > 0 && target.m_21223_() >= target.m_21233_() * 0.95F) {
            float bonus = 0.10F + opening * 0.07F;
            event.setAmount(event.getAmount() * (1.0F + bonus));
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 1, 0.05D, 0.05D, 0.05D, 0.0D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.36F, 1.20F + opening * 0.07F);
        }

        CompoundTag data = attacker.getPersistentData();
        long now = level.m_46467_();
        // A stored window only pays out if the sword now held still carries Vengeance.
        if (now <= data.m_128454_(VENGEANCE_UNTIL)) {
            int vengeance = Mth.m_14045_(EnchantmentEnablement.rank(data, VENGEANCE_LEVEL, "vengeance"), 0, 3);
            if (vengeance > 0 && sword.getEnchantmentLevel(ModEnchantments.VENGEANCE.get()) > 0) {
                // Multiplies the amount after any Opening Cut bonus, so the two compound. At rank
                // 2 the factor is 1.30, and 13.1 becomes about 17.0.
                float bonus = 0.12F + vengeance * 0.09F;
                event.setAmount(event.getAmount() * (1.0F + bonus));
                // Clearing both keys limits each armed window to a single bonus hit.
                data.m_128473_(VENGEANCE_UNTIL);
                data.m_128473_(VENGEANCE_LEVEL);
                level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 8 + vengeance * 3, 0.24D, 0.28D, 0.24D, 0.10D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.62F, 0.86F + vengeance * 0.08F);
            }
        }

        int pursuit = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.PURSUIT.get()), 0, 3);
        // Pursuit is armed for 32 ticks, and only when movingAway judges the target to be fleeing
        // the attacker.
        if (pursuit > 0 && movingAway(attacker, target)) {
            data.m_128356_(PURSUIT_UNTIL, now + 32L);
            data.m_128405_(PURSUIT_LEVEL, pursuit);
            level.m_8767_(ParticleTypes.f_123796_, attacker.m_20185_(), attacker.m_20186_() + 0.25D, attacker.m_20189_(), 4 + pursuit, 0.18D, 0.08D, 0.18D, 0.02D);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Reprieve arms on a kill by a server player holding a Reprieve sword. Kills where
        // SwordArcaneEvents.isSpecialDamage reports the dead entity are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (SwordArcaneEvents.isSpecialDamage(event.getEntity())) {
            return;
        }
        ItemStack sword = player.m_21205_();
        int rank = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.REPRIEVE.get()), 0, 3);
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        // Opens a 26-tick window that the tick handler turns into bonus attack speed.
        data.m_128356_(REPRIEVE_UNTIL, now + 26L);
        data.m_128405_(REPRIEVE_LEVEL, rank);
        level.m_8767_(ParticleTypes.f_123766_, player.m_20185_(), player.m_20186_() + 0.75D, player.m_20189_(), 1, 0.12D, 0.10D, 0.12D, 0.0D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.24F, 1.42F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick per server player, in the END phase only, so the modifiers are
        // refreshed exactly once each tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        ItemStack sword = player.m_21205_();
        CompoundTag data = player.getPersistentData();

        AttributeInstance reach = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        // Without a sword the rank is 0. The wanted reach is then 0, and updateModifier just
        // removes any existing Longblade modifier.
        int longblade = WeaponCompatibility.isSwordWeapon(sword)
                ? Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.LONGBLADE.get()), 0, 3)
                : 0;
        double wantedReach = switch (longblade) {
            case 1 -> 0.4D;
            case 2 -> 0.7D;
            case 3 -> 1.0D;
            default -> 0.0D;
        };
        updateModifier(reach, LONG_BLADE_REACH, "Enchantaporeum Longblade", wantedReach, AttributeModifier.Operation.ADDITION);

        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            // The Reprieve modifier is removed and then re-added each tick while the window is
            // open. It disappears on the first tick after expiry, or once the config disables
            // Reprieve.
            attackSpeed.m_22120_(REPRIEVE_SPEED);
            if (Config.isEnabled("reprieve") && now <= data.m_128454_(REPRIEVE_UNTIL)) {
                int rank = Mth.m_14045_(EnchantmentEnablement.rank(data, REPRIEVE_LEVEL, "reprieve"), 1, 3);
                // The rank is clamped to 1..3, so the added attack speed is 0.38, 0.54 or 0.70.
                double amount = 0.22D + rank * 0.16D;
                attackSpeed.m_22118_(new AttributeModifier(REPRIEVE_SPEED, "Enchantaporeum Reprieve",
                        amount, AttributeModifier.Operation.ADDITION));
            }
        }

        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement != null) {
            // Handled like Reprieve, but as MULTIPLY_TOTAL. Rank 2 gives 0.12, which scales total
            // movement speed by 1.12.
            movement.m_22120_(PURSUIT_SPEED);
            if (Config.isEnabled("pursuit") && now <= data.m_128454_(PURSUIT_UNTIL)) {
                int rank = Mth.m_14045_(EnchantmentEnablement.rank(data, PURSUIT_LEVEL, "pursuit"), 1, 3);
                double amount = 0.04D + rank * 0.04D;
                movement.m_22118_(new AttributeModifier(PURSUIT_SPEED, "Enchantaporeum Pursuit",
                        amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * Works on the horizontal plane only. It returns false when attacker and target share almost
     * the same column. Otherwise it returns true when the target's velocity along the
     * attacker-to-target direction exceeds 0.025. Failing that, it also returns true when the
     * target moves faster than 0.05 horizontally and faces away: the cosine between its facing and
     * that direction must exceed 0.55, about 57 degrees.
     */
    private static boolean movingAway(ServerPlayer attacker, LivingEntity target) {
        Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (away.m_82556_() < 0.00001D) {
            return false;
        }
        away = away.m_82541_();
        Vec3 velocity = target.m_20184_().m_82542_(1.0D, 0.0D, 1.0D);
        if (velocity.m_82526_(away) > 0.025D) {
            return true;
        }
        Vec3 look = target.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        return velocity.m_82556_() > 0.0025D && look.m_82556_() > 0.00001D && look.m_82541_().m_82526_(away) > 0.55D;
    }

    /**
     * Leaves an equal modifier in place, meaning the same operation and an amount within 1e-5, so
     * the per-tick call does not remove and re-add it. An amount of 0 only removes the modifier. A
     * null attribute is ignored.
     */
    private static void updateModifier(AttributeInstance attribute, UUID id, String name, double amount,
                                       AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        AttributeModifier current = attribute.m_22111_(id);
        if (current != null && current.m_22217_() == operation && Math.abs(current.m_22218_() - amount) < 0.00001D) {
            return;
        }
        if (current != null) {
            attribute.m_22120_(id);
        }
        if (amount != 0.0D) {
            attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
        }
    }
}
