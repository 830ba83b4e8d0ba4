/*
 * Server-side Forge event handlers that give axes four enchantment effects: Breach, Culling,
 * Bloodrush and Quartering. Each hurt, death and drops handler first calls resolveAxe to find the
 * player and the axe behind the damage, whether swung or carried by a thrown or rebounding axe
 * entity, then scales its effect by the enchantment level, clamped to 1–3. Breach and Bloodrush
 * can't finish in the event that starts them, so their state waits in the static PENDING_BREACH
 * map or in the player's persistent data until the end-of-tick handler applies or removes it. The
 * logout handler clears the per-player map entries.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AxeExpansionEvents {
    /**
     * Fixed modifier UUIDs let a later kill or the expiry find and remove exactly the Bloodrush
     * modifiers added earlier.
     */
    private static final UUID BLOODRUSH_SPEED = UUID.fromString("f72a6947-f16f-4a6d-9f7f-357c3ab2c794");
    private static final UUID BLOODRUSH_ATTACK_SPEED = UUID.fromString("46d5a864-bdc7-4f80-b080-d350eaab3e35");
    /**
     * Persistent-data key holding the game time at which Bloodrush ends.
     */
    private static final String BLOODRUSH_EXPIRES = "enchantaporeum:bloodrush_expires";
    private static final DustParticleOptions BLOODRUSH_DUST = new DustParticleOptions(new Vector3f(0.58F, 0.025F, 0.015F), 1.0F);
    // Shield cooldowns are applied on the defender's next tick, after the current block has resolved.
    private static final Map<UUID, PendingBreach> PENDING_BREACH = new HashMap<>();
    // Swing charge read when a melee attack starts, before vanilla resets it ahead of the hurt event.
    private static final Map<UUID, Float> SWING_CHARGE = new HashMap<>();

    private AxeExpansionEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breachGuard(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker) || !(event.getTarget() instanceof LivingEntity defender) || attacker.m_9236_().f_46443_) {
            return;
        }

        // The charge is stored before any enchantment check, so every player attack on a living
        // target records it, including swings with non-axes; cullingDamage reads this value later.
        SWING_CHARGE.put(attacker.m_20148_(), attacker.m_36403_(0.5F));
        ItemStack axe = attacker.m_21205_();
        int level = axe.getEnchantmentLevel(ModEnchantments.BREACH.get());
        // Breach needs the enchantment, an axe, a swing charge of at least 0.9 and a defender that
        // passes the m_6117_ check.
        if (level <= 0 || !isAxe(axe) || attacker.m_36403_(0.5F) < 0.9F || !defender.m_6117_()) {
            return;
        }

        ItemStack guard = defender.m_21211_();
        if (!isBlockingItem(guard)) {
            return;
        }

        // Cooldown grows 20 ticks per level: level 1 gives 120 ticks, level 3 gives 160.
        level = Mth.m_14045_(level, 1, 3);
        int cooldown = 100 + level * 20;
        Item blockedItem = guard.m_41720_();
        // Only player defenders get a queued cooldown, due one game tick later; other living
        // defenders get just the particles and sounds below.
        if (defender instanceof ServerPlayer defendingPlayer) {
            PENDING_BREACH.put(defendingPlayer.m_20148_(), new PendingBreach(blockedItem, cooldown, defendingPlayer.m_9236_().m_46467_() + 1L));
        }
        if (defender.m_9236_() instanceof ServerLevel serverLevel) {
            double y = defender.m_20186_() + defender.m_20206_() * 0.62D;
            serverLevel.m_8767_(ParticleTypes.f_175830_, defender.m_20185_(), y, defender.m_20189_(), 9 + level * 3, 0.30D, 0.34D, 0.30D, 0.09D);
            serverLevel.m_8767_(ParticleTypes.f_123797_, defender.m_20185_(), y, defender.m_20189_(), 5 + level * 2, 0.24D, 0.26D, 0.24D, 0.05D);
            serverLevel.m_5594_(null, defender.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.90F, 0.88F + level * 0.08F);
            serverLevel.m_5594_(null, defender.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.16F, 1.75F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void cullingDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel serverLevel) || event.getAmount() <= 0.0F) {
            return;
        }

        // Both the causing and the direct entity are passed so thrown and rebounding axes count as
        // well as swings.
        WeaponContext context = resolveAxe(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (context == null) {
            return;
        }
        int level = context.axe().getEnchantmentLevel(ModEnchantments.CULLING.get());
        // Only a direct swing must reach 0.9 charge; a thrown axe skips this check. With no stored
        // charge the default 0.0 fails it.
        if (level <= 0 || context.directMelee() && SWING_CHARGE.getOrDefault(context.owner().m_20148_(), 0.0F) < 0.9F) {
            return;
        }

        float maxHealth = target.m_21233_();
        // Culling applies at or below 40% of max health; a zero max health returns early, which
        // also avoids dividing by zero.
        if (maxHealth <= 0.0F || target.m_21223_() / maxHealth > 0.40F) {
            return;
        }

        level = Mth.m_14045_(level, 1, 3);
        float multiplier = switch (level) {
            case 1 -> 1.15F;
            case 2 -> 1.25F;
            default -> 1.35F;
        };
        // For example, a level 2 axe turns a 10-damage hit into 12.5. HIGH priority runs this
        // before normal-priority handlers that see the amount.
        event.setAmount(event.getAmount() * multiplier);
        double y = target.m_20186_() + target.m_20206_() * 0.58D;
        serverLevel.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), y, target.m_20189_(), 4 + level * 2, 0.22D, 0.24D, 0.22D, 0.04D);
        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.45F, 0.72F + level * 0.07F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bloodrushOnKill(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        WeaponContext context = resolveAxe(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (context == null) {
            return;
        }

        ServerPlayer player = context.owner();
        int level = context.axe().getEnchantmentLevel(ModEnchantments.BLOODRUSH.get());
        if (level <= 0) {
            return;
        }

        level = Mth.m_14045_(level, 1, 3);
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (movement != null) {
            // The old modifier is removed before the new one is added, so repeat kills refresh the
            // bonus instead of stacking it.
            movement.m_22120_(BLOODRUSH_SPEED);
            // Level 3 gives 0.06 + 2 × 0.03 = 0.12, a 12% MULTIPLY_TOTAL movement boost.
            double movementBonus = 0.06D + ((level - 1) * 0.03D);
            movement.m_22118_(new AttributeModifier(BLOODRUSH_SPEED, "Enchantaporeum Bloodrush movement", movementBonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (attackSpeed != null) {
            attackSpeed.m_22120_(BLOODRUSH_ATTACK_SPEED);
            // Level 3 adds 0.20 + 2 × 0.15 = 0.50 attack speed as a flat addition.
            double speedBonus = 0.20D + ((level - 1) * 0.15D);
            attackSpeed.m_22118_(new AttributeModifier(BLOODRUSH_ATTACK_SPEED, "Enchantaporeum Bloodrush attack speed", speedBonus, AttributeModifier.Operation.ADDITION));
        }
        // Level 2 lasts 80 ticks. The expiry is overwritten on each kill, so the newest kill
        // decides when the bonus ends.
        long duration = 60L + ((level - 1) * 20L);
        player.getPersistentData().m_128356_(BLOODRUSH_EXPIRES, player.m_9236_().m_46467_() + duration);
        serverLevel.m_8767_(BLOODRUSH_DUST, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55D, player.m_20189_(),
                14 + level * 4, 0.38D, 0.50D, 0.38D, 0.05D);
        serverLevel.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55D, player.m_20189_(),
                5 + level * 2, 0.30D, 0.40D, 0.30D, 0.05D);
        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.70F, 0.82F + level * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void quarteringDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        // Player victims are excluded, as are victims whose type category fails the m_21609_
        // check.
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel) || victim instanceof Player || !victim.m_6095_().m_20674_().m_21609_()) {
            return;
        }

        WeaponContext context = resolveAxe(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (context == null) {
            return;
        }
        int level = context.axe().getEnchantmentLevel(ModEnchantments.QUARTERING.get());
        if (level <= 0) {
            return;
        }

        level = Mth.m_14045_(level, 1, 3);
        double chancePerFood = switch (level) {
            case 1 -> 0.25D;
            case 2 -> 0.50D;
            default -> 0.75D;
        };
        int totalBonus = 0;
        // The drop stacks are changed in place, so the extra items come with the same drop
        // entities.
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.m_32055_();
            // Empty stacks and stacks that fail the m_41614_ check are left as they are.
            if (stack.m_41619_() || !stack.m_41614_()) {
                continue;
            }
            int original = stack.m_41613_();
            int bonus = 0;
            // Each item in the stack rolls on its own: a stack of 4 at level 2 (50%) gains 2 on
            // average, and at most 4.
            for (int i = 0; i < original; i++) {
                if (serverLevel.f_46441_.m_188500_() < chancePerFood) {
                    bonus++;
                }
            }
            if (bonus > 0) {
                stack.m_41769_(bonus);
                totalBonus += bonus;
            }
        }

        if (totalBonus > 0) {
            // The particle count is capped: 5 bonus items give 8 particles, and 9 or more give 12.
            serverLevel.m_8767_(ParticleTypes.f_123748_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.45D, victim.m_20189_(),
                    Math.min(12, 3 + totalBonus), 0.30D, 0.30D, 0.30D, 0.03D);
            serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_11688_, SoundSource.PLAYERS, 0.45F, 1.25F + level * 0.08F);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the END phase and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        PendingBreach pending = PENDING_BREACH.get(player.m_20148_());
        // Using >= instead of == means a cooldown whose due tick was missed still applies on a
        // later tick. The entry is removed afterwards, so it applies once.
        if (pending != null && now >= pending.applyAt()) {
            player.m_5810_();
            player.m_36335_().m_41524_(pending.item(), pending.cooldownTicks());
            PENDING_BREACH.remove(player.m_20148_());
        }

        // The key is removed after the modifiers, so the expiry check stops firing once the bonus
        // is gone.
        if (player.getPersistentData().m_128441_(BLOODRUSH_EXPIRES) && now >= player.getPersistentData().m_128454_(BLOODRUSH_EXPIRES)) {
            removeBloodrush(player);
            player.getPersistentData().m_128473_(BLOODRUSH_EXPIRES);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops per-player entries so the static maps don't keep data for players who left.
        // Bloodrush state is in persistent data and is not touched here.
        PENDING_BREACH.remove(event.getEntity().m_20148_());
        SWING_CHARGE.remove(event.getEntity().m_20148_());
    }

    private static boolean isAxe(ItemStack stack) {
        return !stack.m_41619_() && WeaponCompatibility.isAxeWeapon(stack);
    }

    private static boolean isBlockingItem(ItemStack stack) {
        // A stack counts if it supports the Forge shield-block action or its use animation is
        // BLOCK, which covers modded shields either way.
        return !stack.m_41619_() && (stack.canPerformAction(ToolActions.SHIELD_BLOCK) || stack.m_41780_() == UseAnim.BLOCK);
    }

    private static void removeBloodrush(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (movement != null) {
            movement.m_22120_(BLOODRUSH_SPEED);
        }
        if (attackSpeed != null) {
            attackSpeed.m_22120_(BLOODRUSH_ATTACK_SPEED);
        }
    }

    /**
     * Returns null unless a server player caused the damage and the weapon that dealt it is an
     * axe.
     */
    private static WeaponContext resolveAxe(Entity causing, Entity direct) {
        if (!(causing instanceof ServerPlayer player)) {
            return null;
        }
        // The projectile checks must come before the direct-entity check below, which would
        // otherwise reject thrown and rebounding axes. The axe stored in the projectile is used,
        // not the one in the player's hand.
        if (direct instanceof ReboundAxeEntity rebound) {
            ItemStack axe = rebound.getAxe();
            return isAxe(axe) ? new WeaponContext(player, axe, false) : null;
        }
        if (direct instanceof ThrownAxeEntity thrown) {
            ItemStack axe = thrown.getAxe();
            return isAxe(axe) ? new WeaponContext(player, axe, false) : null;
        }
        // Any other direct entity, such as an arrow, rejects the hit. A null direct entity falls
        // through to the main-hand check.
        if (direct != player && direct != null) {
            return null;
        }

        ItemStack axe = player.m_21205_();
        return isAxe(axe) ? new WeaponContext(player, axe, true) : null;
    }

    /**
     * directMelee is true only for hand swings and makes Culling require a charged swing.
     */
    private record WeaponContext(ServerPlayer owner, ItemStack axe, boolean directMelee) {
    }

    /**
     * applyAt is the game time from which playerTick may apply the cooldown to item.
     */
    private record PendingBreach(Item item, int cooldownTicks, long applyAt) {
    }
}
