/*
 * Server-side Forge event handlers that put chainmail armor enchantments into effect: they read
 * levels from worn armor and then scale damage and knockback, redirect mob and companion
 * targeting, push or speed the player, and spawn arrows, items, particles and sounds. Timed state
 * lives in each player's persistent NBT under the keys below. Event handlers write that state, and
 * the end-of-tick handler reads it back, expires it and acts on it. Four long-range arrow hits in
 * full chainmail open a Greycloak window, which a melee hit or expiry closes; while it is open,
 * armorLevel reports raised levels to every other handler.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.ChainmailArmorEnchantment;
import com.norlalia.enchantaporeum.mixin.AbstractArrowInvoker;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChainmailCombatEvents {
    /**
     * PRESERVE_ARROW_TICK and LAST_SHOT_TICK hold the player's tick count at the moment of a shot.
     * They are compared for equality with the current tick count, so they only match during that
     * same tick.
     */
    private static final String PRESERVE_ARROW_TICK = "enchantaporeum:mail_preserve_arrow_tick";
    private static final String LAST_SHOT_TICK = "enchantaporeum:mail_last_shot_tick";
    private static final String KITING_READY = "enchantaporeum:kiting_ready";
    private static final String KITING_TOTAL = "enchantaporeum:kiting_total";
    private static final String KITING_READY_SENT = "enchantaporeum:kiting_ready_sent";

    private static final String TRAIL_TARGET = "enchantaporeum:trail_target";
    private static final String TRAIL_UNTIL = "enchantaporeum:trail_until";
    private static final String TRAIL_LAST_X = "enchantaporeum:trail_last_x";
    private static final String TRAIL_LAST_Y = "enchantaporeum:trail_last_y";
    private static final String TRAIL_LAST_Z = "enchantaporeum:trail_last_z";
    private static final String TRAIL_HAS_LAST = "enchantaporeum:trail_has_last";
    private static final String RETURNING_ARROW_OWNER = "enchantaporeum:returning_arrow_owner";
    private static final String FOCUS = "enchantaporeum:greycloak_focus";
    private static final String FOCUS_UNTIL = "enchantaporeum:greycloak_focus_until";
    private static final String GREYCLOAK_UNTIL = "enchantaporeum:greycloak_until";
    private static final String QUILL_CROUCHING = "enchantaporeum:quillburst_crouching";
    private static final String GREYCLOAK_PARTICLE_ACTIVE = "enchantaporeum:greycloak_particle_active";
    private static final String LOOSE_LAST_X = "enchantaporeum:loose_formation_last_x";
    private static final String LOOSE_LAST_Z = "enchantaporeum:loose_formation_last_z";
    private static final String LOOSE_HAS_POSITION = "enchantaporeum:loose_formation_has_position";
    private static final String LOOSE_MOVING_UNTIL = "enchantaporeum:loose_formation_moving_until";
    /**
     * Fixed id so the footwork speed modifier can be found, replaced or removed every tick and on
     * logout.
     */
    private static final UUID BOWMANS_FOOTWORK_SPEED = UUID.fromString("df50ff03-b7cd-4b2b-8c70-34c61acf2f58");

    private ChainmailCombatEvents() {
    }

    /**
     * Starts from the highest raw level across the worn armor. While Greycloak is active, each
     * chainmail enchantment other than Greycloak is raised: the four component enchantments report
     * at least 3, even when absent, and any other present one gets +1. For example, Trailmark 1
     * becomes 3, Chaincatch 2 becomes 3, and absent Chaincatch stays 0. Enchantments that are not
     * chainmail kinds pass through unchanged.
     */
    public static int armorLevel(Player player, Enchantment enchantment) {
        int found = baseArmorLevel(player, enchantment);
        if (enchantment instanceof ChainmailArmorEnchantment chain && chain.kind() != ChainmailArmorEnchantment.Kind.GREYCLOAK && greycloakActive(player)) {
            if (isGreycloakComponent(enchantment)) {
                return Math.max(found, 3);
            }
            if (found > 0) {
                return found + 1;
            }
        }
        return found;
    }

    private static boolean isGreycloakComponent(Enchantment enchantment) {
        return enchantment == ChainmailArmorEnchantments.BOWMANS_FOOTWORK
                || enchantment == ChainmailArmorEnchantments.CAMOUFLAGE
                || enchantment == ChainmailArmorEnchantments.TRAILMARK
                || enchantment == ChainmailArmorEnchantments.KITING;
    }

    /**
     * Takes the highest level among the armor pieces rather than their sum, so pieces at levels 2
     * and 1 give 2. With no matching piece the result is 0.
     */
    public static int baseArmorLevel(Player player, Enchantment enchantment) {
        int found = 0;
        for (ItemStack stack : player.m_6168_()) {
            found = Math.max(found, stack.getEnchantmentLevel(enchantment));
        }
        return found;
    }

    /**
     * Every one of the four armor slots must pass isChainmailArmor, so a single empty slot fails.
     */
    public static boolean fullChainmail(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.m_6844_(slot);
            if (!ChainmailArmorEnchantment.isChainmailArmor(stack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing GREYCLOAK_UNTIL key reads as 0, so the window is closed until recordGreycloakFocus
     * sets an end tick later than the current game time.
     */
    public static boolean greycloakActive(Player player) {
        return fullChainmail(player) && baseArmorLevel(player, ChainmailArmorEnchantments.GREYCLOAK) > 0
                && player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(GREYCLOAK_UNTIL);
    }

    /**
     * True only on the server and only within the same tick in which arrowLoose stored the
     * preserve marker.
     */
    public static boolean preserveCurrentArrow(Player player) {
        return !player.m_9236_().f_46443_ && player.getPersistentData().m_128451_(PRESERVE_ARROW_TICK) == player.f_19797_;
    }

    public static boolean rollThrift(Player player) {
        int rank = armorLevel(player, ChainmailArmorEnchantments.FLETCHERS_THRIFT);
        // Greycloak adds 0.20, and rank r adds 0.10 + 0.10r, capped at 0.85. Base rank 3 with
        // Greycloak is bumped to 4 by armorLevel, giving 0.50 + 0.20 = 0.70. With no rank and no
        // Greycloak the chance is 0 and no random number is drawn.
        float chance = (greycloakActive(player) ? 0.20F : 0.0F) + (rank > 0 ? 0.10F + rank * 0.10F : 0.0F);
        return chance > 0 && player.m_217043_().m_188501_() < Math.min(0.85F, chance);
    }

    /**
     * High priority so the shot tick and the preserve decision are stored early in handling of the
     * loose event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void arrowLoose(ArrowLooseEvent event) {
        // Ignores players that are not server players, weapons that are not bow-like, and bows
        // released at under 0.1 power. Every accepted shot records LAST_SHOT_TICK and may trigger
        // Kiting, but only bows decide whether the arrow is preserved.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack weapon = event.getBow();
        if (!WeaponCompatibility.isBowLike(weapon)) {
            return;
        }
        if (WeaponCompatibility.isBow(weapon) && BowItem.m_40661_(event.getCharge()) < 0.1F) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.m_128405_(LAST_SHOT_TICK, player.f_19797_);
        if (WeaponCompatibility.isBow(weapon)) {
            boolean fromQuiver = ChainmailQuiverStorage.hasPending(player);
            // A quiver-supplied arrow fired from a bow that carries the checked enchantment is
            // always preserved. Otherwise the Fletcher's Thrift roll decides.
            boolean infinityQuiver = fromQuiver && weapon.getEnchantmentLevel(Enchantments.f_44952_) > 0;
            boolean preserve = infinityQuiver || rollThrift(player);
            if (preserve) {
                data.m_128405_(PRESERVE_ARROW_TICK, player.f_19797_);
            } else {
                // Removing the key keeps a marker from an earlier shot from matching this one.
                data.m_128473_(PRESERVE_ARROW_TICK);
            }
            // A pending quiver arrow is either released unspent when preserved, or taken from the
            // quiver.
            if (fromQuiver) {
                if (preserve) {
                    ChainmailQuiverStorage.clearPending(player);
                } else {
                    ChainmailQuiverStorage.consumePending(player);
                }
            }
        }
        triggerKiting(player);
    }


    /**
     * Runs on a shot. It stays idle while KITING_READY is later than now, then dashes the player
     * away from the nearest threat and starts the cooldown that tickKitingHud reports.
     */
    private static void triggerKiting(ServerPlayer player) {
        int rank = armorLevel(player, ChainmailArmorEnchantments.KITING);
        if (rank <= 0) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(KITING_READY) > now) return;

        double radius = 5.0 + rank;
        // Threats are living entities within 5 + rank blocks, other than the player, that either
        // implement Enemy or are mobs currently targeting this player. The nearest is chosen by
        // squared distance.
        List<LivingEntity> threats = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                living -> living.m_6084_() && living != player && (living instanceof Enemy || living instanceof Mob mob && mob.m_5448_() == player));
        LivingEntity threat = threats.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (threat == null) return;

        Vec3 away = player.m_20182_().m_82546_(threat.m_20182_());
        // The offset is flattened to horizontal. If the threat stands almost exactly on the
        // player, the reverse of the look direction is used so normalising never divides by near
        // zero.
        away = new Vec3(away.f_82479_, 0, away.f_82481_);
        if (away.m_82556_() < 0.001) {
            away = player.m_20154_().m_82490_(-1);
        }
        away = away.m_82541_();
        // For example, rank 2 adds 0.58 of horizontal velocity plus 0.06 upward to the current
        // motion.
        double burst = 0.38 + rank * 0.10;
        player.m_20256_(player.m_20184_().m_82520_(away.f_82479_ * burst, 0.06, away.f_82481_ * burst));
        // Flags the changed velocity so the server sends it to the client.
        player.f_19864_ = true;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 16 + rank * 4, 0, false, false, true));

        // The cooldown is 120, 100 or 80 ticks. Rank 4 and above, reachable through the Greycloak
        // bump, also use 80.
        int cooldown = switch (rank) {
            case 1 -> 120;
            case 2 -> 100;
            default -> 80;
        };
        data.m_128356_(KITING_READY, now + cooldown);
        // The total is stored for the HUD's fill ratio, the ready flag is reset so tickKitingHud
        // announces readiness again, and an empty bar is sent at once.
        data.m_128405_(KITING_TOTAL, cooldown);
        data.m_128379_(KITING_READY_SENT, false);
        ModNetwork.sendCooldown(player, "Kiting", 0, false);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_(), 7, 0.22, 0.08, 0.22, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11672_, SoundSource.PLAYERS, 0.45F, 1.45F);
    }

    /**
     * Highest priority so the reduction applies before the other hurt handlers here scale the
     * amount. It applies only when the direct cause is an arrow whose pickup item is a plain
     * untagged arrow.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void chaincatch(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getSource().m_7640_() instanceof AbstractArrow arrow)) {
            return;
        }
        int rank = armorLevel(player, ChainmailArmorEnchantments.CHAINCATCH);
        if (rank <= 0) return;
        ItemStack pickup = ((AbstractArrowInvoker) arrow).enchantaporeum$getPickupItem();
        if (!pickup.m_150930_(Items.f_42412_) || pickup.m_41782_()) {
            return;
        }
        // Catch chance is 0.25 + 0.25·rank, capped at 1: rank 1 gives 50% and rank 3 always
        // catches.
        float chance = Math.min(1.0F, 0.25F + rank * 0.25F);
        if (player.m_217043_().m_188501_() >= chance) {
            return;
        }
        float multiplier = switch (rank) {
            case 1 -> 0.72F;
            case 2 -> 0.60F;
            default -> 0.48F;
        };
        // Damage is multiplied by 0.72, 0.60 or 0.48. The arrow entity is then removed and one
        // plain arrow is added to the inventory.
        event.setAmount(event.getAmount() * multiplier);
        arrow.m_146870_();
        player.m_150109_().m_150079_(new ItemStack(Items.f_42412_));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.65F, 1.2F + rank * 0.08F);
    }

    /**
     * Low priority, so it sees the amount after Chaincatch. It handles three independent cases in
     * order: the hurt player's Houndmaster, the hurt player's defences against damage carrying the
     * checked tag, and the shooter's arrow effects.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void rangedDamageAndMark(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Any living attacker other than the player themself sends the defender's companions after
        // it.
        if (event.getEntity() instanceof ServerPlayer hurtPlayer
                && event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != hurtPlayer) {
            int hound = armorLevel(hurtPlayer, ChainmailArmorEnchantments.HOUNDMASTER);
            if (hound > 0) {
                directCompanions(hurtPlayer, attacker, hound);
            }
        }

        if (event.getEntity() instanceof ServerPlayer defender && event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            int loose = armorLevel(defender, ChainmailArmorEnchantments.LOOSE_FORMATION);
            // Moving means tickLooseFormationMovement saw horizontal movement within the last 3
            // ticks.
            boolean moving = defender.m_284548_().m_46467_() <= defender.getPersistentData().m_128454_(LOOSE_MOVING_UNTIL);
            if (loose > 0 && moving) {
                // The reduction is 0.08 + 0.06L, with another 0.04 + 0.01L while sprinting, capped
                // at 0.38. For example, L3 sprinting gives 0.26 + 0.07 = 0.33, so damage is scaled
                // by 0.67. L4 sprinting would give 0.40 and is capped to 0.38.
                float reduction = 0.08F + loose * 0.06F;
                if (defender.m_20142_()) reduction += 0.04F + loose * 0.01F;
                event.setAmount(event.getAmount() * (1.0F - Math.min(0.38F, reduction)));
                defender.m_284548_().m_8767_(ParticleTypes.f_123796_, defender.m_20185_(), defender.m_20186_() + 1.0, defender.m_20189_(), 3, 0.22, 0.32, 0.22, 0.005);
            }
            // Greycloak's ×0.85 stacks multiplicatively after Loose Formation.
            if (greycloakActive(defender)) {
                event.setAmount(event.getAmount() * 0.85F);
            }
        }

        // From here on the hurt entity was hit by an arrow owned by a server player other than
        // itself.
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof ServerPlayer player) || event.getEntity() == player) {
            return;
        }
        LivingEntity target = event.getEntity();
        // The ×1.25 bonus applies only to the plain Arrow class, not to other arrow subclasses.
        if (greycloakActive(player) && arrow instanceof Arrow) {
            event.setAmount(event.getAmount() * 1.25F);
        }
        long now = player.m_284548_().m_46467_();
        int trail = armorLevel(player, ChainmailArmorEnchantments.TRAILMARK);
        int hunt = armorLevel(player, ChainmailArmorEnchantments.HUNTSTEP);
        if (trail > 0 || hunt > 0) {
            // Marks the target by entity id for tickTrailAndHunt. The lifetime is 60 +
            // 40·max(trail, hunt) ticks, so a best rank of 2 gives 140. Clearing TRAIL_HAS_LAST
            // stops a particle line being drawn from the previous target's last position.
            player.getPersistentData().m_128405_(TRAIL_TARGET, target.m_19879_());
            player.getPersistentData().m_128356_(TRAIL_UNTIL, now + 60L + Math.max(trail, hunt) * 40L);
            player.getPersistentData().m_128379_(TRAIL_HAS_LAST, false);
        }
        int hound = armorLevel(player, ChainmailArmorEnchantments.HOUNDMASTER);
        if (hound > 0) {
            directCompanions(player, target, hound);
        }
        recordGreycloakFocus(player, target);
    }

    /**
     * The search radius is 12 + 7·rank blocks, so rank 2 gives 26. Only living tamed animals whose
     * owner UUID equals the player's are affected. Each one targets the entity and gets effects
     * for 60 + 20·rank ticks, with amplifier 1 from rank 3. It also gets an extra 60-tick effect
     * at rank 3 and above, and heals 0.5·rank. The target receives its effect even when no
     * companion is found.
     */
    private static void directCompanions(ServerPlayer player, LivingEntity target, int rank) {
        double radius = 12.0 + rank * 7.0;
        List<TamableAnimal> companions = player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(radius),
                tame -> tame.m_6084_() && tame.m_21824_() && player.m_20148_().equals(tame.m_21805_()));
        for (TamableAnimal companion : companions) {
            companion.m_6710_(target);
            companion.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60 + rank * 20, rank >= 3 ? 1 : 0, false, false, true));
            companion.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60 + rank * 20, rank >= 3 ? 1 : 0, false, false, true));
            if (rank >= 3) companion.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 0, false, false, true));
            companion.m_5634_(0.5F * rank);
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 45 + rank * 15, 0, false, false, true));
    }

    /**
     * Stacks only while Greycloak is not already active and the shooter wears full chainmail with
     * Greycloak.
     */
    private static void recordGreycloakFocus(ServerPlayer player, LivingEntity target) {
        if (greycloakActive(player)) return;
        if (!fullChainmail(player) || baseArmorLevel(player, ChainmailArmorEnchantments.GREYCLOAK) <= 0) return;
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // An expired stack is reset before the distance test, so a close hit after expiry still
        // clears old focus.
        if (data.m_128454_(FOCUS_UNTIL) < now) data.m_128405_(FOCUS, 0);
        // Hits within 4 blocks (squared distance 16) do not count.
        if (player.m_20280_(target) < 16.0) return;
        // Each counted hit raises the stack, to at most 4, and renews its 160-tick lifetime. The
        // fourth hit clears the stack and opens a 200-tick Greycloak window.
        int focus = Math.min(4, data.m_128451_(FOCUS) + 1);
        data.m_128405_(FOCUS, focus);
        data.m_128356_(FOCUS_UNTIL, now + 160L);
        if (focus < 4) return;
        data.m_128405_(FOCUS, 0);
        data.m_128356_(GREYCLOAK_UNTIL, now + 200L);
        player.m_284548_().m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20188_() - 0.4, player.m_20189_(), 18, 0.35, 0.60, 0.35, 0.02);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11672_, SoundSource.PLAYERS, 0.7F, 0.72F);
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        // Applies only while isAiming holds. Strength is scaled by max(0.28, 1 − (0.20 +
        // 0.17·rank)), giving 0.63, 0.46 and 0.29 for ranks 1 to 3. Rank 4 hits the 0.28 floor.
        if (!(event.getEntity() instanceof Player player) || !isAiming(player)) return;
        int rank = armorLevel(player, ChainmailArmorEnchantments.BRACED_DRAW);
        if (rank > 0) {
            event.setStrength(event.getStrength() * Math.max(0.28F, 1.0F - (0.20F + rank * 0.17F)));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void camouflageTargeting(LivingChangeTargetEvent event) {
        // Highest priority so the target can be cleared before later handlers act on it. It needs
        // Camouflage while crouching, or active Greycloak.
        if (!(event.getEntity() instanceof Mob mob) || !(event.getNewTarget() instanceof Player player)) return;
        int rank = armorLevel(player, ChainmailArmorEnchantments.CAMOUFLAGE);
        boolean grey = greycloakActive(player);
        if ((!player.m_6047_() || rank <= 0) && !grey) return;
        // Mobs within 3.5 blocks (squared 12.25) always keep the target.
        if (mob.m_20280_(player) <= 12.25) return;
        // Greycloak gives a flat 0.85 evade chance regardless of rank. Otherwise it is 0.30 +
        // 0.15·rank, so rank 2 gives 0.60.
        float evade = grey ? 0.85F : 0.30F + rank * 0.15F;
        if (mob.m_217043_().m_188501_() < evade) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void breakFocusOnMelee(LivingHurtEvent event) {
        // Damage whose direct cause is not a projectile but which has a living attacker clears the
        // focus stack and ends any Greycloak window at once.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof Projectile) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity)) return;
        CompoundTag data = player.getPersistentData();
        data.m_128405_(FOCUS, 0);
        data.m_128473_(FOCUS_UNTIL);
        data.m_128473_(GREYCLOAK_UNTIL);
    }

    @SubscribeEvent
    public static void protectCompanions(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof TamableAnimal companion)) return;
        if (!(event.getProjectile().m_19749_() instanceof Player player)) return;
        if (armorLevel(player, ChainmailArmorEnchantments.HOUNDMASTER) > 0 && player.m_20148_().equals(companion.m_21805_())) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        }
    }

    @SubscribeEvent
    public static void stringkeeper(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof ServerPlayer player)
                || player.getPersistentData().m_128451_(LAST_SHOT_TICK) != player.f_19797_) {
            return;
        }
        int rank = armorLevel(player, ChainmailArmorEnchantments.STRINGKEEPER);
        // Chance is 0.12 + 0.10·rank, so rank 2 gives 0.32. A success repairs one durability point
        // on the bow-like item in hand, never going below zero damage.
        if (rank <= 0 || player.m_217043_().m_188501_() >= 0.12F + rank * 0.10F) return;
        ItemStack weapon = rangedWeaponInHands(player);
        if (!weapon.m_41619_() && weapon.m_41768_()) {
            weapon.m_41721_(Math.max(0, weapon.m_41773_() - 1));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(FOCUS_UNTIL) > 0 && data.m_128454_(FOCUS_UNTIL) < now) {
            data.m_128405_(FOCUS, 0);
            data.m_128473_(FOCUS_UNTIL);
        }
        tickKitingHud(player, now);

        tickTrailAndHunt(player, now);
        tickFletchersReach(player);
        tickQuillburst(player);
        tickBowmansFootwork(player);
        tickLooseFormationMovement(player, now);
        if (greycloakActive(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 8, 0, false, false, false));
        }
        tickGreycloakParticles(player);
    }

    /**
     * Counts as drawing while the item in use is bow-like. A zero amount when not drawing makes
     * setModifier remove the modifier. The multiplier is 1.65 + 0.45·min(4, rank), so rank 1 adds
     * 2.10 to the total.
     */
    private static void tickBowmansFootwork(ServerPlayer player) {
        boolean drawing = player.m_6117_() && WeaponCompatibility.isBowLike(player.m_21211_());
        int rank = drawing ? armorLevel(player, ChainmailArmorEnchantments.BOWMANS_FOOTWORK) : 0;
        setModifier(player.m_21051_(Attributes.f_22279_), BOWMANS_FOOTWORK_SPEED, "Enchantaporeum Bowman's Footwork",
                rank > 0 ? 1.65D + 0.45D * Math.min(4, rank) : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Beyond the attribute, movement input together with some horizontal motion sets the
        // horizontal speed directly to flat speed × 2.9, clamped between 0.19 + 0.018r and a cap.
        // The cap is 0.235 + 0.025r, or 0.30 + 0.025r when sprinting. For example, at rank 2 and
        // not sprinting the range is 0.226 to 0.285, so a flat speed of 0.05 (0.145 after scaling)
        // is raised to 0.226.
        if (rank <= 0 || Math.abs(player.f_20902_) + Math.abs(player.f_20900_) < 0.02F) return;

        Vec3 motion = player.m_20184_();
        Vec3 flat = new Vec3(motion.f_82479_, 0, motion.f_82481_);
        if (flat.m_82556_() < 1.0E-4D) return;

        double cap = player.m_20142_() ? 0.30D + rank * 0.025D : 0.235D + rank * 0.025D;
        double target = Math.min(cap, Math.max(0.19D + rank * 0.018D, flat.m_82553_() * 2.9D));
        Vec3 quicker = flat.m_82541_().m_82490_(target);
        player.m_20334_(quicker.f_82479_, motion.f_82480_, quicker.f_82481_);
        player.f_19864_ = true;
    }


    /**
     * Without the enchantment the stored position is dropped, so re-equipping does not compare
     * against a stale spot.
     */
    private static void tickLooseFormationMovement(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        if (armorLevel(player, ChainmailArmorEnchantments.LOOSE_FORMATION) <= 0) {
            data.m_128473_(LOOSE_HAS_POSITION);
            data.m_128473_(LOOSE_MOVING_UNTIL);
            return;
        }
        if (data.m_128471_(LOOSE_HAS_POSITION)) {
            double dx = player.m_20185_() - data.m_128459_(LOOSE_LAST_X);
            double dz = player.m_20189_() - data.m_128459_(LOOSE_LAST_Z);
            // Counts as moving when the horizontal step since the last tick exceeds 0.005 blocks
            // (squared 2.5E-5). That marks the player moving until 3 ticks from now.
            if (dx * dx + dz * dz > 2.5E-5D) {
                data.m_128356_(LOOSE_MOVING_UNTIL, now + 3L);
            }
        }
        data.m_128347_(LOOSE_LAST_X, player.m_20185_());
        data.m_128347_(LOOSE_LAST_Z, player.m_20189_());
        data.m_128379_(LOOSE_HAS_POSITION, true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        AttributeInstance movement = event.getEntity().m_21051_(Attributes.f_22279_);
        if (movement != null) movement.m_22120_(BOWMANS_FOOTWORK_SPEED);
        CompoundTag data = event.getEntity().getPersistentData();
        data.m_128473_(LOOSE_HAS_POSITION);
        data.m_128473_(LOOSE_MOVING_UNTIL);
    }

    /**
     * A null attribute is a no-op, and a near-zero amount only removes the modifier. An unchanged
     * operation and amount (within 1e-6) is left in place, so per-tick calls do not churn.
     * Otherwise the old modifier is removed first because the same UUID cannot be applied twice.
     */
    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier old = attribute.m_22111_(id);
        if (Math.abs(amount) <= 1.0E-6D) {
            if (old != null) attribute.m_22120_(id);
            return;
        }
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - amount) <= 1.0E-6D) {
            return;
        }
        if (old != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }



    /**
     * While active, it emits small bursts every 8 ticks plus a larger one on the first active
     * tick, found by comparing with the stored flag. Wearing Greycloak without an active window,
     * even in incomplete chainmail, gives a faint puff every 24 ticks.
     */
    private static void tickGreycloakParticles(ServerPlayer player) {
        boolean active = greycloakActive(player);
        boolean qualified = baseArmorLevel(player, ChainmailArmorEnchantments.GREYCLOAK) > 0;
        CompoundTag data = player.getPersistentData();
        boolean wasActive = data.m_128471_(GREYCLOAK_PARTICLE_ACTIVE);

        if (active) {
            ServerLevel level = player.m_284548_();
            if (player.f_19797_ % 8 == 0) {
                level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.95, player.m_20189_(), 3, 0.24, 0.45, 0.24, 0.008);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 0.85, player.m_20189_(), 2, 0.20, 0.40, 0.20, 0.01);
            }
            if (!wasActive) {
                level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 10, 0.34, 0.55, 0.34, 0.02);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 12, 0.38, 0.60, 0.38, 0.035);
            }
        } else if (qualified && player.f_19797_ % 24 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.75, player.m_20189_(), 2, 0.14, 0.24, 0.14, 0.002);
        }
        data.m_128379_(GREYCLOAK_PARTICLE_ACTIVE, active);
    }


    /**
     * A zero or missing ready tick means Kiting never fired, so nothing is sent. After the
     * cooldown ends, a full ready bar of 12 is sent once, guarded by KITING_READY_SENT.
     */
    private static void tickKitingHud(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        long ready = data.m_128454_(KITING_READY);
        if (ready <= 0) return;
        if (now >= ready) {
            if (!data.m_128471_(KITING_READY_SENT)) {
                ModNetwork.sendCooldown(player, "Kiting", 12, true);
                data.m_128379_(KITING_READY_SENT, true);
            }
            return;
        }
        if (player.f_19797_ % 5 != 0) return;
        int total = Math.max(1, data.m_128451_(KITING_TOTAL));
        // Sent every 5 ticks, the fill is 12 − ceil(remaining·12/total). For example, a total of
        // 100 with 40 ticks remaining gives ceil(4.8) = 5, so 7 segments are filled. max(1) on the
        // total prevents division by zero.
        int filled = Math.max(0, Math.min(12, 12 - (int) Math.ceil((ready - now) * 12.0 / total)));
        ModNetwork.sendCooldown(player, "Kiting", filled, false);
    }


    /**
     * On expiry TRAIL_HAS_LAST is dropped so the next mark starts a fresh line. A missing or dead
     * target skips both trail and Huntstep but keeps the mark until it expires.
     */
    private static void tickTrailAndHunt(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(TRAIL_UNTIL) <= now) {
            data.m_128473_(TRAIL_HAS_LAST);
            return;
        }
        Entity entity = player.m_284548_().m_6815_(data.m_128451_(TRAIL_TARGET));
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) return;

        int trail = armorLevel(player, ChainmailArmorEnchantments.TRAILMARK);
        // Samples every max(2, 6 − trail) ticks: every 5 at rank 1 and every 2 from rank 4.
        if (trail > 0 && player.f_19797_ % Math.max(2, 6 - trail) == 0) {
            Vec3 current = target.m_20182_().m_82520_(0, 0.28, 0);
            if (data.m_128471_(TRAIL_HAS_LAST)) {
                Vec3 previous = new Vec3(data.m_128459_(TRAIL_LAST_X), data.m_128459_(TRAIL_LAST_Y), data.m_128459_(TRAIL_LAST_Z));
                Vec3 span = current.m_82546_(previous);
                // The segment from the last sample is filled with ceil(length / 0.38) crumbs,
                // clamped to 2 to 14. For example, a 1.9-block move gives 5 crumbs at fifths of
                // the segment. The particles are sent only to this player.
                int crumbs = Math.min(14, Math.max(2, (int) Math.ceil(span.m_82553_() / 0.38)));
                for (int crumb = 1; crumb <= crumbs; crumb++) {
                    Vec3 point = previous.m_82549_(span.m_82490_((double) crumb / crumbs));
                    player.m_284548_().m_8624_(player, ParticleTypes.f_175827_, false, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.045, 0.025, 0.045, 0.002);
                }
            }
            data.m_128347_(TRAIL_LAST_X, current.f_82479_);
            data.m_128347_(TRAIL_LAST_Y, current.f_82480_);
            data.m_128347_(TRAIL_LAST_Z, current.f_82481_);
            data.m_128379_(TRAIL_HAS_LAST, true);
        }

        int hunt = armorLevel(player, ChainmailArmorEnchantments.HUNTSTEP);
        // Huntstep needs the target within 24 + 8·hunt blocks, and horizontal motion whose
        // direction has a dot product above 0.30 with the direction to the target. It then grants
        // a 6-tick effect, with amplifier 1 from rank 3.
        if (hunt <= 0 || player.m_20280_(target) > Math.pow(24.0 + hunt * 8.0, 2)) return;
        Vec3 toward = target.m_20182_().m_82546_(player.m_20182_());
        Vec3 motion = player.m_20184_();
        if (toward.m_165925_() < 0.01 || motion.m_165925_() < 0.001) return;
        Vec3 flatToward = new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_();
        Vec3 flatMotion = new Vec3(motion.f_82479_, 0, motion.f_82481_).m_82541_();
        if (flatToward.m_82526_(flatMotion) > 0.30) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 6, hunt >= 3 ? 1 : 0, false, false, false));
        }
    }

    private static void tickFletchersReach(ServerPlayer player) {
        int rank = armorLevel(player, ChainmailArmorEnchantments.FLETCHERS_REACH);
        if (rank <= 0) return;
        // Within 3 + 2·rank blocks, the player's own in-ground, pickup-allowed arrows that are not
        // splinter copies or generated children are replaced. Each becomes an item entity holding
        // a copy of its pickup stack, with zero pickup delay and tagged with the owner's UUID.
        double radius = 3.0 + rank * 2.0;
        ServerLevel level = player.m_284548_();
        for (AbstractArrow arrow : level.m_6443_(AbstractArrow.class, player.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && candidate.m_19749_() == player && candidate.f_36705_ == AbstractArrow.Pickup.ALLOWED
                        && !SplinterEvents.isSplinterCopy(candidate) && !AdvancedBowEvents.isGeneratedChild(candidate)
                        && ((AbstractArrowInvoker) candidate).enchantaporeum$isInGround())) {
            ItemStack pickup = ((AbstractArrowInvoker) arrow).enchantaporeum$getPickupItem();
            if (pickup.m_41619_()) continue;
            ItemEntity item = new ItemEntity(level, arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), pickup.m_41777_());
            item.m_32010_(0);
            item.getPersistentData().m_128362_(RETURNING_ARROW_OWNER, player.m_20148_());
            level.m_7967_(item);
            arrow.m_146870_();
        }
        int handled = 0;
        // Tagged items are then pulled from up to 2 blocks beyond the radius, but only items
        // tagged with this player's UUID.
        for (ItemEntity item : level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(radius + 2.0),
                entity -> entity.m_6084_() && entity.getPersistentData().m_128403_(RETURNING_ARROW_OWNER)
                        && player.m_20148_().equals(entity.getPersistentData().m_128342_(RETURNING_ARROW_OWNER)))) {
            // At most 24 items are handled per tick.
            if (++handled > 24) break;
            Vec3 toward = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0).m_82546_(item.m_20182_());
            double distance = toward.m_82553_();
            // Within 1.25 blocks of a point at 55% of the player's height, the item is offered to
            // the player directly. Otherwise its velocity is damped to 72% and a pull of min(0.55,
            // 0.13 + 0.045d + 0.02r) is added. For example, d = 5 and r = 2 give 0.395.
            if (distance <= 1.25) item.m_6123_(player);
            else {
                item.m_20256_(item.m_20184_().m_82490_(0.72).m_82549_(toward.m_82541_().m_82490_(Math.min(0.55, 0.13 + distance * 0.045 + rank * 0.02))));
                item.f_19812_ = true;
            }
        }
    }

    private static void tickQuillburst(ServerPlayer player) {
        boolean crouching = player.m_6047_();
        CompoundTag data = player.getPersistentData();
        // Triggers only on the tick crouching starts, because the flag is updated before the check
        // and holding crouch does not repeat it.
        boolean was = data.m_128471_(QUILL_CROUCHING);
        data.m_128379_(QUILL_CROUCHING, crouching);
        if (!crouching || was) return;
        int rank = armorLevel(player, ChainmailArmorEnchantments.QUILLBURST);
        int embedded = player.m_21234_();
        // Needs at least 3 arrows stuck in the player and fires min(embedded, 1 + 2·rank) of them,
        // so rank 2 with 8 stuck fires 5.
        if (rank <= 0 || embedded < 3) return;
        int count = Math.min(embedded, 1 + rank * 2);
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < count; i++) {
            // Arrows are evenly spaced around a circle with up to 0.22 radians of jitter, and rise
            // 0.12 to 0.34 before normalising.
            double angle = Math.PI * 2.0 * i / count + player.m_217043_().m_188500_() * 0.22;
            double y = 0.12 + player.m_217043_().m_188500_() * 0.22;
            Vec3 direction = new Vec3(Math.cos(angle), y, Math.sin(angle)).m_82541_();
            Arrow arrow = new Arrow(level, player);
            arrow.m_6034_(player.m_20185_() + direction.f_82479_ * 0.55, player.m_20188_() - 0.55, player.m_20189_() + direction.f_82481_ * 0.55);
            // Base damage is 0.85 + 0.2·rank and speed is 1.45 + 0.1·rank. The arrows cannot be
            // picked up, and the fired ones are subtracted from the stuck count.
            arrow.m_36781_(0.85 + rank * 0.20);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.45F + rank * 0.10F, 7.0F);
            level.m_7967_(arrow);
        }
        player.m_21317_(Math.max(0, embedded - count));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8F, 0.72F);
        level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20188_() - 0.45, player.m_20189_(), 10 + count, 0.45, 0.40, 0.45, 0.08);
    }

    /**
     * Aiming means using a bow-like item, or holding a charged crossbow in either hand even when
     * not using it.
     */
    public static boolean isAiming(Player player) {
        ItemStack use = player.m_21211_();
        if (player.m_6117_() && WeaponCompatibility.isBowLike(use)) return true;
        return (chargedCrossbow(player.m_21205_()) || chargedCrossbow(player.m_21206_()));
    }

    private static boolean chargedCrossbow(ItemStack stack) {
        return WeaponCompatibility.isCrossbow(stack) && CrossbowItem.m_40932_(stack);
    }

    /**
     * Prefers the main hand, then the off hand, and otherwise returns the empty stack, so callers
     * check emptiness rather than null.
     */
    private static ItemStack rangedWeaponInHands(Player player) {
        ItemStack main = player.m_21205_();
        if (WeaponCompatibility.isBowLike(main)) return main;
        ItemStack off = player.m_21206_();
        return WeaponCompatibility.isBowLike(off) ? off : ItemStack.f_41583_;
    }
}
