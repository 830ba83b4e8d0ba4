/*
 * Turns sword hits by server players into enchantment effects, using per-player state kept in
 * static maps keyed by UUID and per-entity state kept in persistent NBT. An attack first passes
 * through captureAttack, which records an AttackSnapshot. The hurt and damage handlers then use
 * that snapshot only if the same target is hit within two ticks, via matchingAttack. modifyDamage
 * changes the damage amount (Pommel Strike, Riposte, Duelist, Crosscut progress), and afterDamage
 * runs the follow-up effects (Hemorrhage, Flurry, Disarm, Bladebound refunds, Afterimage). The
 * player tick handlers expire timed state, remove attribute modifiers, step the Crosscut finisher
 * and apply queued durability refunds, and logout drops each player's map entries.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Server-side combat effects for sword enchantments. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordCombatEvents {
   /**
    * Latest attack per player, overwritten on every sword swing at a living target; the hurt,
    * damage and death handlers accept it only when its target UUID matches and it is at most two
    * ticks old.
    */
   private static final Map<UUID, AttackSnapshot> ATTACKS = new HashMap<>();
   /**
    * Flurry stacks per player: the target, the stack count and the last tick at which another hit
    * on that same target still adds a stack.
    */
   private static final Map<UUID, FlurryState> FLURRY = new HashMap<>();
   /**
    * Crosscut progress per player: a bit mask of the swing angles already landed on one target (1
    * left, 2 right, 4 middle) and the tick it lapses; mask 7 means the finisher is ready.
    */
   private static final Map<UUID, CrosscutState> CROSSCUT = new HashMap<>();
   /**
    * Short-lived swing direction set by noteCrosscutDirection; captureAttack prefers it over the
    * direction it derives from movement.
    */
   private static final Map<UUID, CrosscutIntent> CROSSCUT_INTENT = new HashMap<>();
   /**
    * Running Crosscut finishers; playerTick advances each one by one slash whenever its nextTick
    * has come.
    */
   private static final Map<UUID, CrosscutFinisherState> CROSSCUT_FINISHERS = new HashMap<>();
   /**
    * Kill streak per player for Bladebound, capped at 8 and kept alive for 100 ticks after each
    * kill.
    */
   private static final Map<UUID, BladeStreak> BLADE_STREAKS = new HashMap<>();
   /**
    * Tick after which playerTick removes the Afterimage movement modifier.
    */
   private static final Map<UUID, Long> AFTERIMAGE_UNTIL = new HashMap<>();
   /**
    * Durability points queued by scheduleBladeboundRefund and applied on the player's next
    * end-of-tick pass in durabilityRefundTick.
    */
   private static final Map<UUID, Integer> PENDING_REFUNDS = new HashMap<>();
   /**
    * Tick on which Pommel Strike last fired per player; afterDamage compares it with the current
    * tick so that a pommel hit skips the normal follow-up effects.
    */
   private static final Map<UUID, Long> POMMEL_PROCS = new HashMap<>();
   /**
    * Entity ids currently taking bleed damage from livingTick; both damage handlers skip these ids
    * so bleed ticks do not count as sword hits or restart the bleed.
    */
   private static final Set<Integer> BLEED_TICKING = new HashSet<>();
   /**
    * Fixed modifier ids, so each re-application can remove the previous modifier by id and never
    * stack a second copy.
    */
   private static final UUID FLURRY_SPEED = UUID.fromString("80f5ecf0-260b-4b5f-b8ea-571d089f3c44");
   private static final UUID AFTERIMAGE_SPEED = UUID.fromString("42906979-7f44-48b1-a7ec-60f7a8363e59");
   /**
    * NBT keys on player or target persistent data; the four hemorrhage keys are always written
    * together and removed together by clearHemorrhage.
    */
   private static final String POMMEL_READY_AT = "enchantaporeum:pommel_strike_ready_at";
   private static final String HEM_UNTIL = "enchantaporeum:hemorrhage_until";
   private static final String HEM_NEXT = "enchantaporeum:hemorrhage_next";
   private static final String HEM_LEVEL = "enchantaporeum:hemorrhage_level";
   private static final String HEM_ATTACKER = "enchantaporeum:hemorrhage_attacker";
   private static final String DISARM_PROTECTED_UNTIL = "enchantaporeum:disarm_protected_until";
   private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(new Vector3f(0.48F, 0.015F, 0.015F), 0.85F);
   private static final DustParticleOptions CROSSCUT_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.78F, 1.0F), 0.72F);

   private SwordCombatEvents() {
   }

   /**
    * Runs at HIGHEST priority so the snapshot exists before the later hurt and damage events for
    * the same swing read it.
    */
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void captureAttack(AttackEntityEvent event) {
      // Only server players hitting living entities are recorded; the level flag check drops
      // anything not on the server side.
      if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target) || player.m_9236_().f_46443_) {
         return;
      }
      ItemStack sword = player.m_21205_();
      if (!WeaponCompatibility.isSwordWeapon(sword)) {
         return;
      }
      // Integer.MIN_VALUE is the sentinel for no fresh intent; in that case the side is derived
      // from movement relative to the flattened look direction.
      int lateral = consumeCrosscutIntent(player);
      if (lateral == Integer.MIN_VALUE) {
         lateral = 0;
         Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
         // A near-vertical look has no usable horizontal direction, so lateral stays 0 (middle).
         if (look.m_82556_() > 1.0E-5) {
            look = look.m_82541_();
            // Rotating the flattened look a quarter turn gives the sideways axis that the label
            // RIGHT refers to; a positive projection onto it is lateral 1.
            Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
            Vec3 travel = new Vec3(player.m_20185_() - player.f_19854_, 0.0, player.m_20189_() - player.f_19856_);
            // If position did not change since the last tick, the current velocity is used
            // instead.
            if (travel.m_82556_() < 1.0E-5) {
               travel = player.m_20184_().m_82542_(1.0, 0.0, 1.0);
            }
            double side = travel.m_82526_(right);
            double forward = travel.m_82526_(look);
            // Sideways movement counts only if it is at least 0.01 and at least 22 percent of
            // forward movement; for example side 0.05 with forward 0.2 gives 0.05 >= 0.044, so
            // lateral becomes 1.
            if (Math.abs(side) >= 0.01 && Math.abs(side) >= Math.abs(forward) * 0.22) {
               lateral = side > 0.0 ? 1 : -1;
            }
         }
      }
      // Pommel intent requires the player to be sneaking at the moment of the swing and the sword
      // to carry Pommel Strike; modifyDamage still checks charge and cooldown.
      boolean pommel = player.m_6144_() && sword.getEnchantmentLevel(ModEnchantments.POMMEL_STRIKE.get()) > 0;
      // The swing charge read here is what the later charge thresholds of 0.75, 0.85 and 0.9 are
      // compared with.
      ATTACKS.put(player.m_20148_(), new AttackSnapshot(target.m_20148_(), player.m_9236_().m_46467_(), player.m_36403_(0.5F), sword.m_41777_(), lateral, pommel));
   }

   @SubscribeEvent(priority = EventPriority.HIGH)
   public static void modifyDamage(LivingHurtEvent event) {
      LivingEntity target = event.getEntity();
      // Besides bleed ticks and special damage, only direct player hits count: both the causing
      // and the direct entity of the source must be the same server player, which excludes
      // projectiles.
      if (BLEED_TICKING.contains(target.m_19879_()) || SwordArcaneEvents.isSpecialDamage(target) || !(target.m_9236_() instanceof ServerLevel level)
            || !(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getSource().m_7640_() != player || event.getAmount() <= 0.0F) {
         return;
      }
      AttackSnapshot attack = matchingAttack(player, target);
      if (attack == null || !WeaponCompatibility.isSwordWeapon(attack.sword)) {
         return;
      }
      long now = level.m_46467_();
      ItemStack sword = attack.sword();
      int pommel = clamp3(sword.getEnchantmentLevel(ModEnchantments.POMMEL_STRIKE.get()));
      // Pommel Strike replaces the other damage changes below: when it fires, the method returns
      // without applying Riposte, Duelist or Crosscut.
      if (attack.pommel() && pommel > 0 && attack.charge() >= 0.75F && now >= player.getPersistentData().m_128454_(POMMEL_READY_AT)) {
         // The hit keeps 34 percent of its damage but never drops below 1; for example 9 becomes
         // 3.06.
         event.setAmount(Math.max(1.0F, event.getAmount() * 0.34F));
         // Cooldown is 70 minus 10 per rank, so rank 3 waits 40 ticks; the same end tick is passed
         // to the cooldown display.
         player.getPersistentData().m_128356_(POMMEL_READY_AT, now + 70L - pommel * 10L);
         POMMEL_PROCS.put(player.m_20148_(), now);
         target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8 + pommel * 6, 1, false, true));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 16 + pommel * 10, 0, false, true));
         // The knockback direction argument is the player position minus the target position, with
         // strength 0.25 at rank 1 up to 0.39 at rank 3.
         target.m_147240_(0.18 + pommel * 0.07, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
         // Flags the target's motion as changed so the knockback reaches clients.
         target.f_19864_ = true;
         CooldownDisplayManager.start(player, "pommel_strike", "Pommel Strike " + pommel, now, now + 70L - pommel * 10L);
         level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20188_() - 0.15, target.m_20189_(), 7 + pommel * 2, 0.18, 0.16, 0.18, 0.08);
         level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.72F, 0.64F + pommel * 0.06F);
         return;
      }
      float amount = event.getAmount();
      CompoundTag playerData = player.getPersistentData();
      // The ready level and ready-until keys are set elsewhere on the player; rank passes the
      // stored level through EnchantmentEnablement before it is clamped to 0..3.
      int riposteReady = clamp3(EnchantmentEnablement.rank(playerData, "enchantaporeum:riposte_ready_level", "riposte"));
      if (riposteReady > 0 && now <= playerData.m_128454_("enchantaporeum:riposte_ready_until") && sword.getEnchantmentLevel(ModEnchantments.RIPOSTE.get()) > 0) {
         // Riposte adds 12 percent plus 10 percent per rank above 1, so rank 3 multiplies by 1.32;
         // both keys are removed so it is spent on one hit.
         amount *= 1.0F + (0.12F + (riposteReady - 1) * 0.1F);
         playerData.m_128473_("enchantaporeum:riposte_ready_until");
         playerData.m_128473_("enchantaporeum:riposte_ready_level");
         player.m_5661_(Component.m_237113_("RIPOSTE  ◆").m_130940_(ChatFormatting.GOLD), true);
         level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 3, 0.15, 0.15, 0.15, 0.0);
         level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.62, target.m_20189_(), 7 + riposteReady * 2, 0.18, 0.22, 0.18, 0.06);
         level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.88F, 1.1F + riposteReady * 0.06F);
      }
      // Duelist stacks multiplicatively after Riposte; rank 3 adds 20 percent, so a 10-damage
      // riposte hit at rank 3 becomes 10 × 1.32 × 1.20 = 15.84.
      int duelist = clamp3(sword.getEnchantmentLevel(ModEnchantments.DUELIST.get()));
      if (duelist > 0 && attack.charge() >= 0.75F && isDuel(player, target)) {
         amount *= 1.0F + (0.08F + (duelist - 1) * 0.06F);
         level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.62, target.m_20189_(), 3 + duelist, 0.14, 0.18, 0.14, 0.045);
      }
      int crosscut = clamp3(sword.getEnchantmentLevel(ModEnchantments.CROSSCUT.get()));
      // Only hits at 75 percent charge or more advance Crosscut; weaker hits leave the stored mask
      // as it is.
      if (crosscut > 0 && attack.charge() >= 0.75F) {
         int bit = attack.lateral() < 0 ? 1 : (attack.lateral() > 0 ? 2 : 4);
         String direction = attack.lateral() < 0 ? "LEFT" : (attack.lateral() > 0 ? "RIGHT" : "MIDDLE");
         CrosscutState previous = CROSSCUT.get(player.m_20148_());
         // Progress carries over only on the same target and before the stored deadline; otherwise
         // it restarts from an empty mask.
         int mask = previous != null && previous.target().equals(target.m_20148_()) && now <= previous.until() ? previous.mask() : 0;
         // Repeating an angle already in the mask does not advance progress, but it still renews
         // the 70-tick window below and gets the grey prompt.
         boolean newAngle = (mask & bit) == 0;
         if (newAngle) {
            mask |= bit;
         }
         // For example a left hit then a middle hit gives mask 1|4 = 5, two bits set, shown as two
         // filled orbs.
         int progress = Integer.bitCount(mask);
         // With all three angles landed the state stays ready for 120 ticks, which is what
         // isCrosscutReady and activateCrosscutFinisher check.
         if (mask == 7) {
            CROSSCUT.put(player.m_20148_(), new CrosscutState(target.m_20148_(), 7, now + 120L));
            player.m_5661_(Component.m_237113_("CROSSCUT READY  ●●●  SHIFT + RIGHT CLICK").m_130940_(ChatFormatting.GOLD), true);
            double y = target.m_20186_() + target.m_20206_() * 0.6;
            level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), y, target.m_20189_(), 10 + crosscut * 2, 0.24, 0.3, 0.24, 0.07);
            level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), y, target.m_20189_(), 5 + crosscut, 0.2, 0.24, 0.2, 0.035);
            level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5F, 1.38F + crosscut * 0.07F);
         } else {
            CROSSCUT.put(player.m_20148_(), new CrosscutState(target.m_20148_(), mask, now + 70L));
            String orbs = "●".repeat(progress) + "○".repeat(3 - progress);
            player.m_5661_(Component.m_237113_("CROSSCUT  " + orbs + "  " + direction).m_130940_(newAngle ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
            // The cue particle is shifted 0.3 toward the side of the swing so the player sees
            // which angle registered; a middle swing keeps it centred.
            double lateralOffset = attack.lateral() * 0.3;
            Vec3 lookFlat = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
            // A straight up or down look cannot be flattened, so a fixed axis is used to avoid
            // normalising a zero vector.
            if (lookFlat.m_82556_() < 1.0E-5) {
               lookFlat = new Vec3(0.0, 0.0, 1.0);
            }
            lookFlat = lookFlat.m_82541_();
            Vec3 right = new Vec3(-lookFlat.f_82481_, 0.0, lookFlat.f_82479_);
            Vec3 cue = target.m_20182_().m_82549_(right.m_82490_(lateralOffset));
            level.m_8767_(newAngle ? ParticleTypes.f_123808_ : ParticleTypes.f_123797_, cue.f_82479_, target.m_20186_() + target.m_20206_() * 0.62, cue.f_82481_, newAngle ? 5 : 2, 0.1, 0.16, 0.1, 0.045);
            if (newAngle) {
               level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.44F, 0.98F + progress * 0.12F);
            }
         }
      }
      // Reached whenever Pommel did not fire and writes back the amount after any Riposte and
      // Duelist multipliers; it is unchanged if neither applied.
      event.setAmount(amount);
   }

   /**
    * Runs at LOWEST priority on the final damage event so the effects react to damage that
    * actually lands after all other handlers.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void afterDamage(LivingDamageEvent event) {
      LivingEntity target = event.getEntity();
      if (BLEED_TICKING.contains(target.m_19879_()) || !(target.m_9236_() instanceof ServerLevel level)
            || !(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getSource().m_7640_() != player || event.getAmount() <= 0.0F) {
         return;
      }
      AttackSnapshot attack = matchingAttack(player, target);
      if (attack == null) {
         return;
      }
      ItemStack sword = attack.sword();
      long now = level.m_46467_();
      // A Pommel hit recorded this same tick gets only the Afterimage dash, skipping Hemorrhage,
      // Flurry, Disarm and refunds.
      if (POMMEL_PROCS.getOrDefault(player.m_20148_(), Long.MIN_VALUE) == now) {
         applyAfterimage(player, level, sword, now);
         return;
      }

      int hemorrhage = clamp3(sword.getEnchantmentLevel(ModEnchantments.HEMORRHAGE.get()));
      // Hemorrhage needs at least 85 percent charge and a target that is still alive after the
      // hit.
      if (hemorrhage > 0 && attack.charge() >= 0.85F && target.m_6084_()) {
         CompoundTag data = target.getPersistentData();
         // The bleed lasts 40 plus 20 ticks per rank, so rank 2 runs 80 ticks; the first bleed
         // tick is 20 ticks after the hit. A new hit overwrites all four keys.
         data.m_128356_(HEM_UNTIL, now + 40L + hemorrhage * 20L);
         data.m_128356_(HEM_NEXT, now + 20L);
         data.m_128405_(HEM_LEVEL, hemorrhage);
         // The attacker UUID lets livingTick credit bleed damage to the player if that player can
         // still be found in the level.
         data.m_128362_(HEM_ATTACKER, player.m_20148_());
         level.m_8767_(BLOOD_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.56, target.m_20189_(), 6 + hemorrhage * 2, 0.18, 0.25, 0.18, 0.025);
      }

      // Order matters for the refund: scheduleBladeboundRefund reads the kill streak, which onKill
      // updates when this hit kills.
      applyFlurry(player, target, sword, now);
      tryDisarm(player, target, sword, attack.charge(), level);
      scheduleBladeboundRefund(player, sword, level, now);
      applyAfterimage(player, level, sword, now);
   }

   @SubscribeEvent
   public static void livingTick(LivingEvent.LivingTickEvent event) {
      LivingEntity living = event.getEntity();
      if (!(living.m_9236_() instanceof ServerLevel level)) {
         return;
      }
      CompoundTag data = living.getPersistentData();
      // Entities without the hemorrhage end key are skipped at once, so the work below runs only
      // while a bleed is active.
      if (!data.m_128441_(HEM_UNTIL)) {
         return;
      }
      long now = level.m_46467_();
      // An expired bleed or a dead entity clears all four keys.
      if (now > data.m_128454_(HEM_UNTIL) || !living.m_6084_()) {
         clearHemorrhage(data);
         return;
      }
      if (now < data.m_128454_(HEM_NEXT)) {
         return;
      }
      Vec3 motion = living.m_20184_();
      // Bleeding only hurts while the entity moves, judged from its motion vector against
      // thresholds of 0.0016 and 0.045.
      boolean moving = motion.m_165925_() > 0.0016 || Math.abs(motion.f_82480_) > 0.045;
      if (!moving) {
         // A still entity is re-checked every 5 ticks instead of 20, so moving again soon brings
         // the next bleed tick.
         data.m_128356_(HEM_NEXT, now + 5L);
         return;
      }
      data.m_128356_(HEM_NEXT, now + 20L);
      // The stored level passes through EnchantmentEnablement; a result of 0 or less ends the
      // bleed instead of dealing damage.
      int rank = clamp3(EnchantmentEnablement.rank(data, HEM_LEVEL, "hemorrhage"));
      if (rank <= 0) {
         clearHemorrhage(data);
         return;
      }
      // Bleed damage is 0.25 plus 0.25 per rank, so rank 3 deals 1.0 per tick.
      float damage = 0.25F + rank * 0.25F;
      // The id is held in BLEED_TICKING while the damage call runs so that modifyDamage and
      // afterDamage ignore it; finally removes it even if the damage call throws.
      BLEED_TICKING.add(living.m_19879_());
      try {
         // With the stored attacker present as a server player, the damage source is attributed to
         // that player; otherwise a source with no attacker is used.
         if (data.m_128403_(HEM_ATTACKER) && level.m_8791_(data.m_128342_(HEM_ATTACKER)) instanceof ServerPlayer attacker) {
            living.m_6469_(living.m_269291_().m_269075_(attacker), damage);
         } else {
            living.m_6469_(living.m_269291_().m_269264_(), damage);
         }
      } finally {
         BLEED_TICKING.remove(living.m_19879_());
      }
      if (living.m_6084_()) {
         level.m_8767_(BLOOD_DUST, living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.45, living.m_20189_(), 3 + rank, 0.14, 0.18, 0.14, 0.018);
         level.m_8767_(ParticleTypes.f_123798_, living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.52, living.m_20189_(), 1 + rank / 2, 0.1, 0.12, 0.1, 0.02);
      }
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onKill(LivingDeathEvent event) {
      // Any death credited to a server player is considered here; the snapshot match below limits
      // it to kills from a recorded sword swing.
      if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !(event.getSource().m_7639_() instanceof ServerPlayer player)) {
         return;
      }
      AttackSnapshot killingBlow = matchingAttack(player, event.getEntity());
      if (killingBlow == null) {
         return;
      }
      ItemStack sword = killingBlow.sword();
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.BLADEBOUND.get()));
      if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(sword)) {
         return;
      }
      long now = level.m_46467_();
      BladeStreak previous = BLADE_STREAKS.get(player.m_20148_());
      // A kill within 100 ticks of the previous one extends the streak by one up to 8; otherwise
      // the streak restarts at 1.
      int streak = previous != null && now <= previous.until() ? Math.min(8, previous.streak() + 1) : 1;
      BLADE_STREAKS.put(player.m_20148_(), new BladeStreak(streak, now + 100L));
      player.m_5661_(Component.m_237113_("BLADEBOUND  ×" + streak).m_130940_(ChatFormatting.AQUA), true);
      level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 5 + rank, 0.28, 0.35, 0.28, 0.08);
   }

   @SubscribeEvent
   public static void playerTick(TickEvent.PlayerTickEvent event) {
      // Works only in the END phase and only for server players.
      if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
         return;
      }
      long now = level.m_46467_();
      FlurryState flurry = FLURRY.get(player.m_20148_());
      // A missing or expired Flurry state removes the attack speed modifier, so the bonus ends 34
      // ticks after the last hit that applied it.
      if (flurry == null || now > flurry.until()) {
         FLURRY.remove(player.m_20148_());
         removeModifier(player, Attributes.f_22283_, FLURRY_SPEED);
      }
      Long afterUntil = AFTERIMAGE_UNTIL.get(player.m_20148_());
      // The same expiry rule removes the Afterimage movement modifier 36 ticks after the last
      // trigger.
      if (afterUntil == null || now > afterUntil) {
         AFTERIMAGE_UNTIL.remove(player.m_20148_());
         removeModifier(player, Attributes.f_22279_, AFTERIMAGE_SPEED);
      }
      CrosscutState crosscutReady = CROSSCUT.get(player.m_20148_());
      if (crosscutReady != null && now > crosscutReady.until()) {
         CROSSCUT.remove(player.m_20148_());
      }
      CrosscutFinisherState finisher = CROSSCUT_FINISHERS.get(player.m_20148_());
      // A finisher deals one slash per pass when its nextTick has come; tickCrosscutFinisher
      // either reschedules it or removes it.
      if (finisher != null && now >= finisher.nextTick()) {
         tickCrosscutFinisher(player, level, finisher, now);
      }
      BladeStreak streak = BLADE_STREAKS.get(player.m_20148_());
      if (streak != null && now > streak.until()) {
         BLADE_STREAKS.remove(player.m_20148_());
      }
   }

   /**
    * Registered at LOWEST priority so refunds queued during this tick's combat are applied in the
    * same end-of-tick pass.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void durabilityRefundTick(TickEvent.PlayerTickEvent event) {
      if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
         return;
      }
      // The queue is removed before any checks, so refunds that cannot be applied now are dropped
      // rather than carried over.
      Integer refunds = PENDING_REFUNDS.remove(player.m_20148_());
      if (refunds == null || refunds <= 0) {
         return;
      }
      ItemStack sword = player.m_21205_();
      // The refund goes to whatever is in the main hand now; it needs Bladebound, a damageable
      // item and some damage taken.
      if (sword.m_41619_() || sword.getEnchantmentLevel(ModEnchantments.BLADEBOUND.get()) <= 0 || !sword.m_41763_() || sword.m_41773_() <= 0) {
         return;
      }
      // Repair never goes below zero damage: 3 queued refunds on an item with 1 damage repair 1.
      int repaired = Math.min(refunds, sword.m_41773_());
      sword.m_41721_(sword.m_41773_() - repaired);
      if (player.m_9236_() instanceof ServerLevel level) {
         level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 2 + repaired, 0.16, 0.22, 0.16, 0.05);
      }
   }

   @SubscribeEvent
   public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
      // Every per-player map is cleared; BLEED_TICKING is keyed by entity id and only holds ids
      // during a damage call, so it is not touched.
      UUID id = event.getEntity().m_20148_();
      ATTACKS.remove(id);
      FLURRY.remove(id);
      CROSSCUT.remove(id);
      CROSSCUT_INTENT.remove(id);
      CROSSCUT_FINISHERS.remove(id);
      BLADE_STREAKS.remove(id);
      AFTERIMAGE_UNTIL.remove(id);
      PENDING_REFUNDS.remove(id);
      POMMEL_PROCS.remove(id);
   }

   private static void applyFlurry(ServerPlayer player, LivingEntity target, ItemStack sword, long now) {
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.FLURRY.get()));
      if (rank <= 0) {
         return;
      }
      int maxStacks = 2 + rank;
      FlurryState previous = FLURRY.get(player.m_20148_());
      // Stacks build only on the same target within 34 ticks of the previous hit; switching
      // targets or waiting too long restarts at 1.
      int stacks = previous == null || !previous.target().equals(target.m_20148_()) || now > previous.until()
            ? 1
            : Math.min(maxStacks, previous.stacks() + 1);
      FLURRY.put(player.m_20148_(), new FlurryState(target.m_20148_(), stacks, now + 34L));
      AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
      if (attackSpeed != null) {
         // Removing the old modifier by its fixed id first means the attribute always holds
         // exactly one Flurry modifier at the current stack count.
         attackSpeed.m_22120_(FLURRY_SPEED);
         // Each stack adds 4 percent plus 1 percent per rank as a total multiplier; rank 3 allows
         // 5 stacks at 7 percent, 35 percent at full.
         double perStack = 0.04 + rank * 0.01;
         attackSpeed.m_22118_(new AttributeModifier(
               FLURRY_SPEED,
               "Enchantaporeum Flurry",
               stacks * perStack,
               AttributeModifier.Operation.MULTIPLY_TOTAL
         ));
      }
      String filled = "◆".repeat(stacks) + "◇".repeat(maxStacks - stacks);
      // The shown percent is the same stacks times per-stack value rounded; for example 3 stacks
      // at rank 2 is 3 × 0.06 = 18 percent.
      int percent = (int)Math.round(stacks * (0.04 + rank * 0.01) * 100.0);
      player.m_5661_(Component.m_237113_("FLURRY  " + filled + "  +" + percent + "%").m_130940_(stacks >= maxStacks ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
   }

   private static void tryDisarm(ServerPlayer attacker, LivingEntity target, ItemStack sword, float charge, ServerLevel level) {
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.DISARMING_EDGE.get()));
      // Disarm needs rank 1 to 3, at least 90 percent charge and a living target.
      if (rank <= 0 || charge < 0.9F || !target.m_6084_()) {
         return;
      }
      // Players whose abilities flag f_35937_ is set cannot be disarmed.
      if (target instanceof Player player && player.m_150110_().f_35937_) {
         return;
      }
      // Non-player targets with an m_21233_ value of 100 or more are exempt, while players are
      // never exempt by this check.
      if (!(target instanceof Player) && target.m_21233_() >= 100.0F) {
         return;
      }
      long now = level.m_46467_();
      CompoundTag targetData = target.getPersistentData();
      // After a disarm the target is protected until the tick stored under this key.
      if (now < targetData.m_128454_(DISARM_PROTECTED_UNTIL)) {
         return;
      }
      ItemStack held = target.m_21205_();
      if (held.m_41619_()) {
         return;
      }
      // Base chance is 6 percent plus 5 percent per rank above 1, so rank 3 succeeds 16 percent of
      // the time.
      double chance = 0.06 + (rank - 1) * 0.05;
      if (level.f_46441_.m_188500_() >= chance) {
         return;
      }
      // A defending player can still resist through NetheriteArmorEvents after the roll succeeds.
      if (target instanceof Player defender && NetheriteArmorEvents.resistDisarm(defender)) {
         return;
      }
      int bound = clamp3(held.getEnchantmentLevel(ModEnchantments.BLADEBOUND.get()));
      if (bound > 0) {
         // A Bladebound item in the target's hand resists with a second roll of 15 percent plus 25
         // percent per rank, reaching 90 percent at rank 3.
         double resist = 0.15 + bound * 0.25;
         if (level.f_46441_.m_188500_() < resist) {
            level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.68, target.m_20189_(),
                  9 + bound * 2, 0.22, 0.28, 0.22, 0.08);
            level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_11669_, SoundSource.PLAYERS, 0.28F, 1.45F);
            if (target instanceof ServerPlayer defender) {
               defender.m_5661_(Component.m_237113_("BLADEBOUND").m_130940_(ChatFormatting.AQUA), true);
            }
            return;
         }
      }
      ItemStack dropped = held.m_41777_();
      // Protection lasts 240 minus 20 per rank ticks for players and 160 minus 20 per rank for
      // others; rank 3 gives 180 and 100.
      long protection = target instanceof Player ? 240L - rank * 20L : 160L - rank * 20L;
      targetData.m_128356_(DISARM_PROTECTED_UNTIL, now + protection);
      // The main hand is emptied before the item entity is spawned, and the dropped stack comes
      // from held.m_41777_(), not the held stack itself.
      target.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
      ItemEntity item = new ItemEntity(level, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), dropped);
      Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0, 0.0, 1.0);
      // When the two entities stand at the same spot, the item is thrown opposite the attacker's
      // look instead.
      if (away.m_82556_() < 1.0E-5) {
         away = attacker.m_20154_().m_82542_(-1.0, 0.0, -1.0);
      }
      // Horizontal throw speed is 0.22 plus 0.035 per rank, with a fixed upward speed of 0.22.
      away = away.m_82541_().m_82490_(0.22 + rank * 0.035);
      item.m_20334_(away.f_82479_, 0.22, away.f_82481_);
      item.m_32010_(20);
      level.m_7967_(item);
      level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.62, target.m_20189_(), 11 + rank * 3, 0.28, 0.32, 0.28, 0.12);
      level.m_5594_((Player)null, target.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.72F, 0.92F + rank * 0.08F);
      attacker.m_5661_(Component.m_237113_("DISARMED").m_130940_(ChatFormatting.GOLD), true);
   }

   private static void scheduleBladeboundRefund(ServerPlayer player, ItemStack sword, ServerLevel level, long now) {
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.BLADEBOUND.get()));
      if (rank <= 0) {
         return;
      }
      BladeStreak streak = BLADE_STREAKS.get(player.m_20148_());
      // Refunds only roll while a kill streak from onKill is active.
      if (streak == null || now > streak.until() || streak.streak() <= 0) {
         return;
      }
      // Chance is 10 percent plus 8 percent per rank plus 3.5 percent per streak step, capped at
      // 65 percent; rank 3 with a streak of 8 gives 0.1 + 0.24 + 0.245 = 0.585.
      double chance = Math.min(0.65, 0.1 + rank * 0.08 + (streak.streak() - 1) * 0.035);
      if (level.f_46441_.m_188500_() < chance) {
         // Successes add up in the queue until durabilityRefundTick applies them at the end of the
         // tick.
         PENDING_REFUNDS.merge(player.m_20148_(), 1, Integer::sum);
      }
   }

   private static void applyAfterimage(ServerPlayer player, ServerLevel level, ItemStack sword, long now) {
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.AFTERIMAGE.get()));
      if (rank <= 0) {
         return;
      }
      AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
      // Movement speed gains 8 percent plus 7 percent per rank as a total multiplier, so rank 3
      // gives 29 percent, replaced by id on each trigger.
      double bonus = 0.08 + rank * 0.07;
      if (movement != null) {
         movement.m_22120_(AFTERIMAGE_SPEED);
         movement.m_22118_(new AttributeModifier(
               AFTERIMAGE_SPEED,
               "Enchantaporeum Afterimage",
               bonus,
               AttributeModifier.Operation.MULTIPLY_TOTAL
         ));
      }
      // Every trigger pushes the expiry to 36 ticks ahead, so chained hits keep the bonus up.
      AFTERIMAGE_UNTIL.put(player.m_20148_(), now + 36L);
      Vec3 forward = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
      // The forward nudge of 0.055 plus 0.035 per rank is added to current motion and skipped when
      // the look is near vertical; the changed flag sends it to the client.
      if (forward.m_82556_() > 1.0E-5) {
         forward = forward.m_82541_().m_82490_(0.055 + rank * 0.035);
         Vec3 motion = player.m_20184_();
         player.m_20334_(motion.f_82479_ + forward.f_82479_, motion.f_82480_, motion.f_82481_ + forward.f_82481_);
         player.f_19864_ = true;
      }
      // The particle trail is placed 0.72 blocks behind the player along the flattened look.
      Vec3 back = player.m_20154_().m_82542_(-0.72, 0.0, -0.72);
      level.m_8767_(ParticleTypes.f_123759_, player.m_20185_() + back.f_82479_, player.m_20186_() + 0.55, player.m_20189_() + back.f_82481_,
            6 + rank * 2, 0.18, 0.34, 0.18, 0.055);
      level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + back.f_82479_ * 0.65, player.m_20186_() + 0.18, player.m_20189_() + back.f_82481_ * 0.65,
            2 + rank, 0.12, 0.08, 0.12, 0.025);
      level.m_5594_((Player)null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.34F, 1.42F + rank * 0.08F);
   }

   private static boolean isDuel(ServerPlayer player, LivingEntity target) {
      // The search box joins both bounding boxes and grows it 4.5 horizontally and 2.5 vertically.
      AABB arena = player.m_20191_().m_82367_(target.m_20191_()).m_82377_(4.5, 2.5, 4.5);
      // The filter leaves out dead entities, the two duellists and entities failing the m_5833_
      // check.
      for (LivingEntity other : player.m_9236_().m_6443_(LivingEntity.class, arena, living -> living.m_6084_()
            && living != player && living != target && !living.m_5833_())) {
         // Entities that pass the player's m_7307_ check are ignored and do not break the duel.
         if (player.m_7307_(other)) {
            continue;
         }
         // Any other server player, any Enemy, or a mob targeting either duellist in the box means
         // this is not a duel.
         if (other instanceof ServerPlayer) {
            return false;
         }
         if ((Object)other instanceof Enemy) {
            return false;
         }
         if (other instanceof Mob mob && (mob.m_5448_() == player || mob.m_5448_() == target)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Lets other code check whether the finisher can be used, with the same mask 7 and deadline
    * rule as activateCrosscutFinisher.
    */
   public static boolean isCrosscutReady(ServerPlayer player) {
      if (player == null) {
         return false;
      }
      CrosscutState state = CROSSCUT.get(player.m_20148_());
      return state != null && state.mask() == 7 && player.m_9236_().m_46467_() <= state.until();
   }

   /**
    * Returns true when the input was consumed, either by starting the finisher or by reporting the
    * target lost, and false when nothing applies.
    */
   public static boolean activateCrosscutFinisher(ServerPlayer player, ItemStack sword, ServerLevel level) {
      // The player must be sneaking and holding a sword with Crosscut.
      if (player == null || !player.m_6144_() || !WeaponCompatibility.isSwordWeapon(sword)) {
         return false;
      }
      int rank = clamp3(sword.getEnchantmentLevel(ModEnchantments.CROSSCUT.get()));
      if (rank <= 0) {
         return false;
      }
      long now = level.m_46467_();
      CrosscutState ready = CROSSCUT.get(player.m_20148_());
      if (ready == null || ready.mask() != 7 || now > ready.until()) {
         // An expired ready state is removed here as well, not only by playerTick.
         if (ready != null && now > ready.until()) {
            CROSSCUT.remove(player.m_20148_());
         }
         return false;
      }
      // A missing, dead or far target (m_20280_ above 81) clears the ready state; true is still
      // returned because the request was handled.
      if (!(level.m_8791_(ready.target()) instanceof LivingEntity target) || !target.m_6084_() || player.m_20280_(target) > 81.0) {
         CROSSCUT.remove(player.m_20148_());
         player.m_5661_(Component.m_237113_("CROSSCUT LOST").m_130940_(ChatFormatting.GRAY), true);
         return true;
      }
      CROSSCUT.remove(player.m_20148_());
      // The finisher starts at slash 0 with nextTick equal to now, so the first slash fires on
      // this player's next end-of-tick pass if that pass runs on the same tick.
      CROSSCUT_FINISHERS.put(player.m_20148_(), new CrosscutFinisherState(target.m_20148_(), sword.m_41777_(), rank, now, 0));
      player.m_5661_(Component.m_237113_("CROSSCUT  RELEASE").m_130940_(ChatFormatting.AQUA), true);
      level.m_5594_((Player)null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.72F, 1.48F);
      return true;
   }

   private static void tickCrosscutFinisher(ServerPlayer player, ServerLevel level, CrosscutFinisherState state, long now) {
      // The running finisher stops quietly if the target is gone, dead or beyond an m_20280_ of
      // 100, a slightly looser limit than at activation.
      if (!(level.m_8791_(state.target()) instanceof LivingEntity target) || !target.m_6084_() || player.m_20280_(target) > 100.0) {
         CROSSCUT_FINISHERS.remove(player.m_20148_());
         return;
      }
      int slash = state.slash();
      renderCrosscutSlash(level, player, target, slash, state.rank());
      float base = (float)player.m_21133_(Attributes.f_22281_);
      // Each slash deals 20 percent plus 4 percent per rank of the player's attack damage
      // attribute, at least 1.25; with 8 attack and rank 3 that is 0.32 × 8 = 2.56.
      float fraction = 0.20F + state.rank() * 0.04F;
      // The damage goes through SwordArcaneEvents.specialHurt, which modifyDamage checks with
      // isSpecialDamage and then skips.
      SwordArcaneEvents.specialHurt(target, player, Math.max(1.25F, base * fraction));
      level.m_5594_(
            (Player)null,
            target.m_20183_(),
            slash == 2 ? SoundEvents.f_12313_ : SoundEvents.f_12317_,
            SoundSource.PLAYERS,
            slash == 2 ? 0.95F : 0.72F,
            slash == 0 ? 1.18F : (slash == 1 ? 1.34F : 0.86F)
      );
      // Slash 2 is the last of three: the finisher is removed and the held Crosscut sword takes 1
      // durability.
      if (slash >= 2) {
         CROSSCUT_FINISHERS.remove(player.m_20148_());
         level.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.58, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
         level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.58, target.m_20189_(), 12 + state.rank() * 3, 0.27, 0.34, 0.27, 0.10);
         ItemStack held = player.m_21205_();
         if (WeaponCompatibility.isSwordWeapon(held) && held.getEnchantmentLevel(ModEnchantments.CROSSCUT.get()) > 0) {
            held.m_41622_(1, player, living -> living.m_21166_(EquipmentSlot.MAINHAND));
         }
      } else {
         // Otherwise the next slash is scheduled 3 ticks later, so the three slashes span six
         // ticks.
         CROSSCUT_FINISHERS.put(player.m_20148_(), new CrosscutFinisherState(state.target(), state.sword(), state.rank(), now + 3L, slash + 1));
      }
   }

   private static void renderCrosscutSlash(ServerLevel level, ServerPlayer player, LivingEntity target, int slash, int rank) {
      // Slashes face the line from player to target, falling back to the player's look and then a
      // fixed axis when a direction has no horizontal length.
      Vec3 forward = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
      if (forward.m_82556_() < 1.0E-5) {
         forward = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
      }
      if (forward.m_82556_() < 1.0E-5) {
         forward = new Vec3(0.0, 0.0, 1.0);
      }
      forward = forward.m_82541_();
      Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
      Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.56, 0.0);
      Vec3 start;
      Vec3 end;
      // Slash 0 runs from upper left to lower right, slash 1 mirrors it, and slash 2 is a vertical
      // cut through the centre.
      if (slash == 0) {
         start = center.m_82549_(right.m_82490_(-0.62)).m_82520_(0.0, 0.68, 0.0);
         end = center.m_82549_(right.m_82490_(0.62)).m_82520_(0.0, -0.55, 0.0);
      } else if (slash == 1) {
         start = center.m_82549_(right.m_82490_(0.62)).m_82520_(0.0, 0.68, 0.0);
         end = center.m_82549_(right.m_82490_(-0.62)).m_82520_(0.0, -0.55, 0.0);
      } else {
         start = center.m_82520_(0.0, 0.84, 0.0);
         end = center.m_82520_(0.0, -0.68, 0.0);
      }
      // The line is sampled at points + 1 evenly spaced positions, 20 at rank 3, with an extra
      // particle on every fourth one.
      int points = 13 + rank * 2;
      for (int i = 0; i <= points; i++) {
         double t = i / (double)points;
         Vec3 p = start.m_165921_(end, t);
         level.m_8767_(CROSSCUT_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
         if ((i & 3) == 0) {
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.01);
         }
      }
      level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 1 + rank / 2, 0.08, 0.1, 0.08, 0.0);
   }

   /**
    * Records an explicit swing side for the next attack; values are clamped to -1..1 and expire 4
    * ticks later.
    */
   public static void noteCrosscutDirection(ServerPlayer player, int lateral) {
      if (player == null) {
         return;
      }
      CROSSCUT_INTENT.put(
            player.m_20148_(),
            new CrosscutIntent(Mth.m_14045_(lateral, -1, 1), player.m_9236_().m_46467_() + 4L)
      );
   }

   private static int consumeCrosscutIntent(ServerPlayer player) {
      // The intent is removed whether or not it is still fresh, so one intent affects at most one
      // attack.
      CrosscutIntent intent = CROSSCUT_INTENT.remove(player.m_20148_());
      if (intent != null && player.m_9236_().m_46467_() <= intent.until()) {
         return intent.lateral();
      }
      return Integer.MIN_VALUE;
   }

   private static AttackSnapshot matchingAttack(ServerPlayer player, LivingEntity target) {
      AttackSnapshot attack = ATTACKS.get(player.m_20148_());
      if (attack == null || !attack.target().equals(target.m_20148_())) {
         return null;
      }
      // A snapshot is valid on its own tick and the next two; for example, captured at tick 100 it
      // matches hits at ticks 100 to 102.
      long age = player.m_9236_().m_46467_() - attack.tick();
      return age >= 0L && age <= 2L ? attack : null;
   }

   private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
      AttributeInstance instance = player.m_21051_(attribute);
      if (instance != null) {
         instance.m_22120_(id);
      }
   }

   private static void clearHemorrhage(CompoundTag data) {
      data.m_128473_(HEM_UNTIL);
      data.m_128473_(HEM_NEXT);
      data.m_128473_(HEM_LEVEL);
      data.m_128473_(HEM_ATTACKER);
   }

   /**
    * Ranks above 3 behave as 3 and negative values as 0 in every formula here.
    */
   private static int clamp3(int value) {
      return Mth.m_14045_(value, 0, 3);
   }

   /**
    * Captured per swing: target, capture tick, swing charge, the weapon stack from
    * sword.m_41777_(), side (-1, 0 or 1) and whether Pommel Strike was intended.
    */
   private record AttackSnapshot(UUID target, long tick, float charge, ItemStack sword, int lateral, boolean pommel) {
   }

   private record FlurryState(UUID target, int stacks, long until) {
   }

   private record CrosscutState(UUID target, int mask, long until) {
   }

   private record CrosscutIntent(int lateral, long until) {
   }

   /**
    * One finisher in progress: target, weapon, rank, the tick of the next slash and its index from
    * 0 to 2.
    */
   private record CrosscutFinisherState(UUID target, ItemStack sword, int rank, long nextTick, int slash) {
   }

   private record BladeStreak(int streak, long until) {
   }
}
