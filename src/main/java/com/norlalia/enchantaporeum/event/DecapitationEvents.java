/*
 * Gives axes with the Decapitation enchantment a chance to take a head, and against non-player
 * targets hit by a server player, a 30-tick execution. tryExecution starts it from a damage event:
 * it trims the hit so the target keeps one health, freezes the target and stores the state in its
 * persistent NBT. finishExecution counts that state down each tick, launches the head and lands a
 * killing blow flagged FINALIZING so tryExecution lets it through. playerHeadDrop and headDrops
 * roll the ordinary head chance on deaths, with HEAD_DROPPED and DROP_ROLL_RESOLVED stopping a
 * second head or a second roll.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid="enchantaporeum", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class DecapitationEvents {
    /**
     * Remaining execution ticks; while this key exists, an execution is in progress.
     */
    private static final String PENDING_TICKS = "enchantaporeum:decapitation_pending";
    private static final String ATTACKER = "enchantaporeum:decapitation_attacker";
    private static final String HEAD_DROPPED = "enchantaporeum:decapitation_head_dropped";
    private static final String DROP_ROLL_RESOLVED = "enchantaporeum:decapitation_drop_roll_resolved";
    private static final String WAS_NO_AI = "enchantaporeum:decapitation_was_no_ai";
    /**
     * Kept on a target that died during an execution, so any later damage is still zeroed.
     */
    private static final String EXECUTION_LOCK = "enchantaporeum:decapitation_execution_lock";
    /**
     * Set only around the killing blow so tryExecution does not zero it.
     */
    private static final String FINALIZING = "enchantaporeum:decapitation_finalizing";
    /**
     * Indexed by the level clamped to 1..4, so slot 0 is never read; level 3 gives a 22% head
     * chance on a lethal hit.
     */
    private static final double[] HEAD_CHANCE = {0.0d, 0.07d, 0.14d, 0.22d, 0.32d};
    /**
     * Chance that a non-lethal hit which leaves the target under the execute threshold starts an
     * execution.
     */
    private static final double[] EXECUTION_CHANCE = {0.0d, 0.05d, 0.08d, 0.12d, 0.18d};
    private static final DustParticleOptions FRESH_BLOOD = new DustParticleOptions(new Vector3f(0.68f,0.025f,0.02f),1.15f);
    private static final DustParticleOptions DARK_BLOOD = new DustParticleOptions(new Vector3f(0.34f,0.006f,0.006f),0.90f);
    private static final int EXECUTION_TICKS = 30;
    /**
     * The counter is decremented before it is checked, so starting from 30 the head is released on
     * the 24th tick.
     */
    private static final int HEAD_RELEASE_TICKS = 6;
    private DecapitationEvents() {}

    /**
     * LOWEST priority so the amount already includes every other listener's changes.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void tryExecution(LivingDamageEvent event) {
        if (!Config.isEnabled("decapitation")) return;
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = target.getPersistentData();
        if (data.m_128471_(FINALIZING)) return;
        // While an execution runs, all other damage is zeroed so nothing kills the target early.
        if (data.m_128471_(EXECUTION_LOCK) || data.m_128441_(PENDING_TICKS)) {
            event.setAmount(0.0f);
            return;
        }
        ItemStack axe = axeFromSource(event.getSource());
        int lv = axe.getEnchantmentLevel(ModEnchantments.DECAPITATION.get());
        ItemStack head = headFor(target);
        if (lv<=0 || head.m_41619_()) return;
        lv = Mth.m_14045_(lv,1,4);
        float endingHealth = target.m_21223_()-event.getAmount();
        boolean alreadyDead = endingHealth<=0.0f;
        // Players are never executed; their heads come only from playerHeadDrop.
        if (target instanceof Player) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;

        boolean execute = false;
        if (alreadyDead) {
            // The flag is set before the roll, so the death handlers skip their own roll even when
            // this one fails; a success turns the lethal hit into an execution.
            data.m_128379_(DROP_ROLL_RESOLVED,true);
            execute = level.f_46441_.m_188500_()<HEAD_CHANCE[lv];
        } else {
            // Threshold is max health × (0.08 + 0.015·level), clamped to 2..7: 20 max health at
            // level 2 gives 2.2, and 100 max health at level 4 gives 14, which is capped at 7.
            float executeHealth = Math.min(7.0f,Math.max(2.0f,target.m_21233_()*(0.08f+lv*0.015f)));
            execute = endingHealth<=executeHealth && level.f_46441_.m_188500_()<EXECUTION_CHANCE[lv];
        }
        if (!execute) return;

        beginExecution(level,target,attacker,event);
    }

    private static void beginExecution(ServerLevel level, LivingEntity target, ServerPlayer attacker, LivingDamageEvent event) {
        // Keep the target at one health while the execution plays out
        event.setAmount(Math.max(0.0f,target.m_21223_()-1.0f));
        CompoundTag data = target.getPersistentData();
        data.m_128379_(EXECUTION_LOCK,true);
        data.m_128405_(PENDING_TICKS,EXECUTION_TICKS);
        // The attacker's UUID is stored so the final blow can be credited to that player after
        // this event is gone.
        data.m_128362_(ATTACKER,attacker.m_20148_());
        if (target instanceof Mob mob) {
            // The original NoAI value is saved so it can be restored if the target survives; AI is
            // then switched off to hold the target still.
            data.m_128379_(WAS_NO_AI,mob.m_21525_());
            mob.m_21557_(true);
        }
        // Motion is zeroed and the entity is flagged so the stopped motion reaches clients.
        target.m_20334_(0,0,0);
        target.f_19864_=true;
        ModNetwork.sendDecapitationVisual(level,target,33);
        spawnBloodBurst(level,target,26);
        level.m_8767_(ParticleTypes.f_123798_,target.m_20185_(),target.m_20188_(),target.m_20189_(),7,0.20d,0.14d,0.20d,0.06d);
        level.m_5594_(null,target.m_20183_(),SoundEvents.f_12313_,SoundSource.PLAYERS,1.0f,0.62f);
    }

    @SubscribeEvent
    public static void finishExecution(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("decapitation")) return;
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = target.getPersistentData();
        if (!data.m_128441_(PENDING_TICKS)) return;
        // The counter runs from 29 down to 0 across 30 ticks.
        int ticks = data.m_128451_(PENDING_TICKS)-1;
        // The attacker stays null when the UUID is missing or that entity is not found in this
        // level.
        UUID id = data.m_128403_(ATTACKER) ? data.m_128342_(ATTACKER) : null;
        Entity attackerEntity = id==null ? null : level.m_8791_(id);

        // Drips fall every fifth tick before the head release: at 25, 20, 15 and 10.
        if (ticks>HEAD_RELEASE_TICKS && ticks%5==0) spawnBloodDrip(level,target);

        // The head is launched once and only while the attacker is still a server player in this
        // level.
        if (ticks==HEAD_RELEASE_TICKS && !data.m_128471_(HEAD_DROPPED) && attackerEntity instanceof ServerPlayer) {
            ItemStack head = headFor(target);
            if (!head.m_41619_()) {
                data.m_128379_(HEAD_DROPPED,true);
                launchHead(level,target,head);
                spawnBloodBurst(level,target,16);
                level.m_8767_(ParticleTypes.f_123797_,target.m_20185_(),target.m_20188_(),target.m_20189_(),5,0.14d,0.10d,0.14d,0.05d);
                level.m_5594_(null,target.m_20183_(),SoundEvents.f_12381_,SoundSource.PLAYERS,0.75f,0.72f);
            }
        }

        // Each remaining tick re-freezes the target, since other code can give it motion.
        if (ticks>0) {
            data.m_128405_(PENDING_TICKS,ticks);
            target.m_20334_(0,0,0);
            target.f_19864_=true;
            return;
        }

        data.m_128473_(PENDING_TICKS);
        data.m_128473_(ATTACKER);
        // Invulnerability ticks are reset so the blow is not ignored. The damage is at least 1000,
        // or health plus absorption plus 40 when that is larger: 1 health and no absorption gives
        // 1000.
        if (target.m_6084_() && attackerEntity instanceof ServerPlayer attacker) {
            data.m_128379_(FINALIZING,true);
            target.f_19802_=0;
            float damage = Math.max(1000.0f,target.m_21223_()+target.m_6103_()+40.0f);
            target.m_6469_(level.m_269111_().m_269075_(attacker),damage);
            data.m_128473_(FINALIZING);
        }
        // A target that survives, for example because the attacker is gone, gets its NoAI value
        // back and its flags cleared so later hits and rolls work normally. A dead target keeps
        // its flags so the death handlers skip it.
        if (target.m_6084_()) {
            if (target instanceof Mob mob) mob.m_21557_(data.m_128471_(WAS_NO_AI));
            data.m_128473_(EXECUTION_LOCK);
            data.m_128473_(HEAD_DROPPED);
            data.m_128473_(DROP_ROLL_RESOLVED);
        }
        data.m_128473_(WAS_NO_AI);
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void playerHeadDrop(LivingDeathEvent event) {
        if (!Config.isEnabled("decapitation")) return;
        if (!(event.getEntity() instanceof ServerPlayer dead) || !(dead.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = dead.getPersistentData();
        if (data.m_128471_(HEAD_DROPPED) || data.m_128471_(DROP_ROLL_RESOLVED)) return;
        ItemStack axe = axeFromSource(event.getSource());
        int lv = axe.getEnchantmentLevel(ModEnchantments.DECAPITATION.get());
        if (lv<=0) return;
        lv = Mth.m_14045_(lv,1,4);
        data.m_128379_(DROP_ROLL_RESOLVED,true);
        if (level.f_46441_.m_188500_()>=HEAD_CHANCE[lv]) return;
        ItemStack head = headFor(dead);
        if (head.m_41619_()) return;
        data.m_128379_(HEAD_DROPPED,true);
        level.m_7967_(new ItemEntity(level,dead.m_20185_(),dead.m_20188_(),dead.m_20189_(),head));
    }

    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void headDrops(LivingDropsEvent event) {
        if (!Config.isEnabled("decapitation")) return;
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = dead.getPersistentData();
        if (data.m_128471_(HEAD_DROPPED) || data.m_128471_(DROP_ROLL_RESOLVED)) return;
        ItemStack axe = axeFromSource(event.getSource());
        int lv = axe.getEnchantmentLevel(ModEnchantments.DECAPITATION.get());
        if (lv<=0) return;
        ItemStack head = headFor(dead);
        if (head.m_41619_()) return;
        lv = Mth.m_14045_(lv,1,4);
        if (level.f_46441_.m_188500_()>=HEAD_CHANCE[lv]) return;
        // No head is added when an identical stack is already among the drops, such as a head the
        // mob dropped by itself.
        boolean alreadyPresent = event.getDrops().stream().anyMatch(e->ItemStack.m_150942_(e.m_32055_(),head));
        if (!alreadyPresent) event.getDrops().add(new ItemEntity(level,dead.m_20185_(),dead.m_20188_(),dead.m_20189_(),head));
    }

    /**
     * Thrown and rebound axe entities supply their own stack. Otherwise the main hand is tried
     * before the off hand, and only a stack WeaponCompatibility accepts as an axe counts. The
     * empty stack returned otherwise has enchantment level 0.
     */
    private static ItemStack axeFromSource(DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct instanceof ThrownAxeEntity thrown) return thrown.getAxe();
        if (direct instanceof ReboundAxeEntity rebound) return rebound.getAxe();
        if (source.m_7639_() instanceof LivingEntity living) {
            ItemStack main = living.m_21205_();
            if (!main.m_41619_() && WeaponCompatibility.isAxeWeapon(main)) return main;
            ItemStack off = living.m_21206_();
            if (!off.m_41619_() && WeaponCompatibility.isAxeWeapon(off)) return off;
        }
        return ItemStack.f_41583_;
    }

    /**
     * A player head carries the player's profile under SkullOwner, and the listed mob types map to
     * fixed head items. Any other type gets an empty stack, which switches the enchantment off for
     * it.
     */
    private static ItemStack headFor(LivingEntity entity) {
        if (entity instanceof Player player) {
            ItemStack head = new ItemStack(Items.f_42680_);
            CompoundTag owner = new CompoundTag();
            NbtUtils.m_129230_(owner,player.m_36316_());
            head.m_41784_().m_128365_("SkullOwner",owner);
            return head;
        }
        EntityType<?> type = entity.m_6095_();
        if (type==EntityType.f_20497_) return new ItemStack(Items.f_42679_);
        if (type==EntityType.f_20524_) return new ItemStack(Items.f_42678_);
        if (type==EntityType.f_20501_) return new ItemStack(Items.f_42681_);
        if (type==EntityType.f_20558_) return new ItemStack(Items.f_42682_);
        if (type==EntityType.f_20511_ || type==EntityType.f_20512_) return new ItemStack(Items.f_260451_);
        return ItemStack.f_41583_;
    }

    private static void spawnBloodBurst(ServerLevel level, LivingEntity target, int count) {
        // Particles start at the higher of 58% of body height and just below the eyes.
        double y = Math.max(target.m_20186_()+target.m_20206_()*0.58d,target.m_20188_()-0.16d);
        level.m_8767_(FRESH_BLOOD,target.m_20185_(),y,target.m_20189_(),count,0.20d,0.11d,0.20d,0.095d);
        // The dark layer is a third of the count with a minimum of 4: 26 gives 8 and 16 gives 5.
        level.m_8767_(DARK_BLOOD,target.m_20185_(),y-0.03d,target.m_20189_(),Math.max(4,count/3),0.16d,0.07d,0.16d,0.045d);
    }

    private static void spawnBloodDrip(ServerLevel level, LivingEntity target) {
        double y = Math.max(target.m_20186_()+target.m_20206_()*0.58d,target.m_20188_()-0.18d);
        level.m_8767_(DARK_BLOOD,target.m_20185_(),y,target.m_20189_(),3,0.08d,0.025d,0.08d,0.012d);
    }

    private static void launchHead(ServerLevel level, LivingEntity target, ItemStack head) {
        // A copy is dropped so the stack from headFor is not shared.
        ItemEntity item = new ItemEntity(level,target.m_20185_(),target.m_20188_()+0.05d,target.m_20189_(),head.m_41777_());
        // Each horizontal push is random within ±0.14, and the upward push is 0.34 to 0.46.
        item.m_20334_((level.f_46441_.m_188500_()-0.5d)*0.28d,0.34d+level.f_46441_.m_188500_()*0.12d,(level.f_46441_.m_188500_()-0.5d)*0.28d);
        item.m_32010_(10);
        level.m_7967_(item);
    }
}
