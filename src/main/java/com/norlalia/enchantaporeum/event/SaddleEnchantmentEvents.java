/*
 * Applies saddle enchantment effects to ridden mounts by reacting to Forge events on the server.
 * The saddle's NBT is copied into each mount's persistent data, and rank() reads enchantment
 * levels back from that copy. Every handler works through rank(): interaction, the per-tick
 * update, fall, hurt, knockback, drops and breeding. Cooldowns are kept as ready times in
 * persistent data, and CooldownDisplayManager supplies them when a player controls the mount. Two
 * static maps hold in-memory state that is never saved: trample cooldowns per mount and target,
 * and open saddlebag containers. The events that end a mount's life, unload it or stop the server
 * clear those maps.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.SaddleEnchantment;
import com.norlalia.enchantaporeum.menu.SaddlebagMenu;
import com.norlalia.enchantaporeum.mixin.AbstractHorseInventoryAccessor;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SaddleEnchantmentEvents {
    /**
     * Every key shares this prefix and names an entry in a mount's persistent data. The entries
     * are the remembered saddle, the saddlebag contents, the cooldown ready times, and the
     * grounded flag from the previous update that waygate reads.
     */
    private static final String PREFIX = "enchantaporeum:saddle_";
    private static final String SADDLE_ITEM = PREFIX + "item";
    private static final String STORAGE = PREFIX + "storage";
    private static final String SECOND_WIND_READY = PREFIX + "second_wind_ready";
    private static final String LIFELINE_READY = PREFIX + "lifeline_ready";
    private static final String RETALIATION_READY = PREFIX + "retaliation_ready";
    private static final String WAYGATE_READY = PREFIX + "waygate_ready";
    private static final String WAS_GROUNDED = PREFIX + "was_grounded";

    /**
     * Scale modifier that tick requests through NameTagScaleEvents while a behemoth saddle is
     * worn. The comparison against the stored modifier allows a 0.001 tolerance.
     */
    private static final float BEHEMOTH_SCALE = 1.22F;
    /**
     * Keys have the form "mountUUID:targetUUID" and each value is the level time when that pair
     * may be trampled again. tick prunes expired entries periodically, stopped clears the whole
     * map, and nothing here is persisted.
     */
    private static final Map<String, Long> TRAMPLE_READY = new HashMap<>();
    /**
     * Holds one container per mount UUID, built on the first menu open. Every player who opens
     * that mount's bags shares the same container until drops, unload or stopped removes it.
     */
    private static final Map<UUID, SaddleStorage> ACTIVE_STORAGE = new HashMap<>();

    private SaddleEnchantmentEvents() {}

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Only targets that are both LivingEntity and Saddleable are handled; any other entity
        // passes through unchanged.
        if (!(event.getTarget() instanceof LivingEntity mount) || !(mount instanceof Saddleable saddleable)) return;
        Player player = event.getEntity();
        ItemStack held = player.m_21120_(event.getHand());
        // A saddle held against a mount that passes m_6741_ is recorded first, and the event is
        // left uncancelled so the normal interaction still runs.
        if (SaddleEnchantment.isSaddle(held) && saddleable.m_6741_()) {
            rememberSaddle(mount, held);
            return;
        }
        // The saddlebag and pillion branches below both require m_6254_ on the mount and a held
        // stack whose m_41619_ check holds.
        if (!saddleable.m_6254_() || !held.m_41619_()) return;

        int capacity = storageCapacity(mount);
        // Opens the bags only when m_6144_ holds for the player, capacity is positive, and the
        // player is a ServerPlayer.
        if (player.m_6144_() && capacity > 0 && player instanceof ServerPlayer serverPlayer) {
            Component title = Component.m_237115_(rank(mount, ModEnchantments.BEHEMOTH.get()) > 0 ? "container.enchantaporeum.behemoth" : "container.enchantaporeum.saddlebags");
            // The factory fetches or creates the shared container when the screen opens. The
            // capacity is also written into the extra data buffer, so the client side sizes its
            // menu the same way as the server.
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (id, inventory, ignored) -> new SaddlebagMenu(id, inventory, ACTIVE_STORAGE.computeIfAbsent(mount.m_20148_(), uuid -> new SaddleStorage(mount)), capacity),
                    title), buffer -> buffer.m_130130_(capacity));
            // The largest storage size, 54, plays the open sound at the lower pitch of 0.72
            // instead of 1.0.
            serverPlayer.m_284548_().m_5594_(null, mount.m_20183_(), SoundEvents.f_11725_, SoundSource.NEUTRAL, 0.75F, capacity >= 54 ? 0.72F : 1.0F);
            // Cancelling with SUCCESS stops any further handling of this interaction, so it only
            // opens the menu.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Pillion needs exactly one current passenger who is not this player. m_7998_ comes last
        // in the condition, so it runs only after every other check passes, and a false result
        // leaves the event untouched.
        if (!player.m_6144_() && rank(mount, ModEnchantments.PILLION.get()) > 0
                && mount.m_20197_().size() == 1 && !mount.m_20197_().contains(player) && player.m_7998_(mount, true)) {
            if (mount.m_9236_() instanceof ServerLevel level) {
                level.m_5594_(null, mount.m_20183_(), SoundEvents.f_12034_, SoundSource.NEUTRAL, 0.8F, 1.15F);
                level.m_8767_(ParticleTypes.f_123796_, mount.m_20185_(), mount.m_20186_() + 0.7, mount.m_20189_(), 8, 0.35, 0.12, 0.35, 0.025);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity mount = event.getEntity();
        // Stops when the level's f_46443_ flag is set or the entity is not Saddleable, so
        // everything below runs on one side only.
        if (mount.m_9236_().f_46443_ || !(mount instanceof Saddleable saddleable)) return;

        // Pruning happens whenever any saddleable mount's own f_19797_ counter is a multiple of
        // 200. It drops every pair whose ready time is already in the past.
        if (mount.f_19797_ % 200 == 0) {
            long now = mount.m_9236_().m_46467_();
            TRAMPLE_READY.entrySet().removeIf(entry -> entry.getValue() < now);
        }

        // Horse inventories are synced before any rank lookup, so the remembered saddle matches
        // slot 0 for the rest of this update.
        synchronizeHorseSaddle(mount);
        boolean hasBehemoth = saddleable.m_6254_() && rank(mount, ModEnchantments.BEHEMOTH.get()) > 0;
        CompoundTag persistent = mount.getPersistentData();
        // The scale check runs before the early returns, so losing the behemoth saddle still
        // brings the modifier back. For example, a stored 1.22 against a desired 1.0 differs by
        // 0.22 and triggers the reset.
        float currentScaleModifier = persistent.m_128441_("EnchantaporeumScaleModifier")
                ? persistent.m_128457_("EnchantaporeumScaleModifier") : 1.0F;
        float desiredScaleModifier = hasBehemoth ? BEHEMOTH_SCALE : 1.0F;
        if (Math.abs(currentScaleModifier - desiredScaleModifier) > 0.001F) {
            NameTagScaleEvents.setScaleModifier(mount, desiredScaleModifier);
        }
        // The remaining effects need m_6254_ and a remembered saddle.
        if (!saddleable.m_6254_() || saddleStack(mount).m_41619_()) return;

        if (!(mount.m_9236_() instanceof ServerLevel level)) return;
        // Only a Player controller counts as the rider. Golden carrot healing below runs before
        // the rider check, so it also works with no rider.
        Player rider = mount.m_6688_() instanceof Player controlled ? controlled : null;
        positionPillion(mount);
        int goldenCarrot = rank(mount, ModEnchantments.GOLDEN_CARROT.get());
        // Applies only to AbstractHorse mounts that are not camels, when f_19797_ is a multiple of
        // 100 and m_21223_ is below m_21233_. The heal is 0.5 plus 0.35 per level, so level 2
        // heals 1.2.
        if (goldenCarrot > 0 && mount instanceof AbstractHorse && !(mount instanceof Camel)
                && mount.f_19797_ % 100 == 0 && mount.m_21223_() < mount.m_21233_()) {
            mount.m_5634_(0.5F + goldenCarrot * 0.35F);
            level.m_8767_(ParticleTypes.f_123748_, mount.m_20185_(), mount.m_20186_() + 1.0, mount.m_20189_(), 3, 0.3, 0.25, 0.3, 0.02);
        }
        if (rider == null) return;
        Vec3 motion = mount.m_20184_();
        // Speed is measured on the horizontal plane only. The boosts and the helpers below compare
        // their thresholds against this value from the start of the update.
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        boolean behemoth = hasBehemoth;
        if (behemoth && mount.f_19797_ % 6 == 0) {
            // Low dust cue around the hooves of a behemoth mount.
            level.m_8767_(ParticleTypes.f_123783_, mount.m_20185_(), mount.m_20186_() + 0.10, mount.m_20189_(),
                    2, 0.38, 0.04, 0.38, 0.004);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.24F, 0.48F, 0.23F), 0.72F),
                    mount.m_20185_(), mount.m_20186_() + 0.32, mount.m_20189_(), 2, 0.48, 0.10, 0.48, 0.006);
        }

        // A behemoth saddle forces surefooted to level 3 whatever the saddle's own level. A
        // disabled config entry zeroes it even for behemoth.
        int surefooted = Config.isEnabled("surefooted")
                ? (behemoth ? 3 : rank(mount, ModEnchantments.SUREFOOTED.get())) : 0;
        // When f_19862_ and m_20096_ both hold and speed exceeds 0.025, vertical motion becomes
        // 0.24 plus 0.035 per level with horizontal motion kept. Level 3 gives 0.345.
        if (surefooted > 0 && mount.f_19862_ && mount.m_20096_() && horizontal > 0.025) {
            mount.m_20334_(motion.f_82479_, 0.24 + surefooted * 0.035, motion.f_82481_);
            mount.f_19812_ = true;
        }
        int spurred = rank(mount, ModEnchantments.SPURRED.get());
        // Spurred at level 2 multiplies speed by 1.005 but never raises it past 0.51.
        if (spurred > 0 && horizontal > 0.035) accelerate(mount, 1.0 + spurred * 0.0025, 0.42 + spurred * 0.045);

        // Samples the block directly beneath the mount's block position; the trail and desert
        // checks both use it.
        BlockState below = level.m_8055_(mount.m_20183_().m_7495_());
        int trailblazer = Config.isEnabled("trailblazer")
                ? (behemoth ? 3 : rank(mount, ModEnchantments.TRAILBLAZER.get())) : 0;
        // Trailblazer needs m_20096_ and one of the isTrailSurface blocks underfoot. Behemoth gets
        // level 3, which means a ×1.006 multiplier capped at 0.535.
        if (trailblazer > 0 && mount.m_20096_() && isTrailSurface(below)) {
            accelerate(mount, 1.0 + trailblazer * 0.002, 0.43 + trailblazer * 0.035);
            if (mount.f_19797_ % 12 == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, below),
                        mount.m_20185_(), mount.m_20186_() + 0.08, mount.m_20189_(), 2, 0.28, 0.03, 0.28, 0.0);
            }
        }
        int desert = rank(mount, ModEnchantments.DESERT_STRIDE.get());
        // Desert stride works only for camels standing on one of two specific blocks, with a cap
        // of 0.47 plus 0.045 per level.
        if (desert > 0 && mount instanceof Camel
                && (below.m_60713_(Blocks.f_49992_) || below.m_60713_(Blocks.f_49993_))) {
            accelerate(mount, 1.0 + desert * 0.004, 0.47 + desert * 0.045);
        }
        int nether = rank(mount, ModEnchantments.NETHER_STRIDE.get());
        // Nether stride boosts striders on every update. When f_19797_ is a multiple of 20 it also
        // refreshes an effect on the rider that lasts 60 plus 10 per level, so level 2 gives 80.
        if (nether > 0 && mount instanceof Strider) {
            accelerate(mount, 1.0 + nether * 0.0035, 0.37 + nether * 0.04);
            if (mount.f_19797_ % 20 == 0) {
                rider.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60 + nether * 10, 0, false, false, true));
                level.m_8767_(ParticleTypes.f_175834_, mount.m_20185_(), mount.m_20186_() + 0.12, mount.m_20189_(), 3, 0.35, 0.04, 0.35, 0.01);
            }
        }
        // Behemoth damping runs after all the boosts, so its 0.996 multiplier and 0.4 cap are the
        // last word on horizontal speed in this update.
        if (behemoth && horizontal > 0.03) accelerate(mount, 0.996, 0.4);
        // Each helper checks its own rank and speed threshold. Waygate also stores the grounded
        // flag, which is only updated while a player rides, because the method returns earlier
        // otherwise.
        phantomGallop(level, mount, horizontal);
        waygate(level, mount, rider, horizontal);
        paleRider(level, mount, rider, horizontal);
        trample(level, mount, rider, horizontal);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        LivingEntity mount = event.getEntity();
        // Any entity with a remembered saddle qualifies; no Saddleable check is made here.
        if (saddleStack(mount).m_41619_()) return;
        boolean behemoth = rank(mount, ModEnchantments.BEHEMOTH.get()) > 0;
        int surefooted = Config.isEnabled("surefooted")
                ? (behemoth ? 3 : rank(mount, ModEnchantments.SUREFOOTED.get())) : 0;
        // Each surefooted level cuts the damage multiplier by 16%, so level 3 scales it by 0.52.
        if (surefooted > 0) event.setDamageMultiplier(event.getDamageMultiplier() * (1.0F - surefooted * 0.16F));
        if (Config.isEnabled("saddle_lifeline") && (behemoth || rank(mount, ModEnchantments.SADDLE_LIFELINE.get()) > 0)) {
            long now = mount.m_9236_().m_46467_();
            CompoundTag data = mount.getPersistentData();
            // The damage estimate is the distance beyond 3 times the multiplier, taken after
            // surefooted scaling. A 10-block fall at 0.52 estimates 3.64. Lifeline fires only when
            // the estimate reaches m_21223_ minus 1 and the cooldown has expired.
            float estimated = Math.max(0.0F, (event.getDistance() - 3.0F) * event.getDamageMultiplier());
            if (estimated < mount.m_21223_() - 1.0F || now < data.m_128454_(LIFELINE_READY)) return;
            event.setCanceled(true);
            // After cancelling, f_19789_ is cleared and vertical motion is removed while
            // horizontal motion is kept.
            mount.f_19789_ = 0.0F;
            mount.m_20256_(mount.m_20184_().m_82542_(1.0, 0.0, 1.0));
            Player controllingRider = mount.m_6688_() instanceof Player player ? player : null;
            // The cooldown is 1200 from now with no player controller; otherwise
            // CooldownDisplayManager.readyAt decides.
            data.m_128356_(LIFELINE_READY, controllingRider == null ? now + 1_200L : CooldownDisplayManager.readyAt(controllingRider, now, 1_200L));
            // Every living passenger gets the 80-long effect. Each player passenger gets a
            // cooldown display, even though the ready time follows the controlling rider only.
            for (Entity passenger : mount.m_20197_()) {
                if (passenger instanceof LivingEntity living) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0, false, false, true));
                    if (living instanceof Player passengerPlayer) CooldownDisplayManager.start(passengerPlayer, "saddle_lifeline", "Fallguard", now, now + 1_200L);
                }
            }
            if (mount.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123767_, mount.m_20185_(), mount.m_20186_() + 0.8, mount.m_20189_(), 28, 0.65, 0.5, 0.65, 0.08);
                level.m_5594_(null, mount.m_20183_(), SoundEvents.f_12513_, SoundSource.NEUTRAL, 0.8F, 1.25F);
            }
            return;
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        // Three independent adjustments can stack on one hit: rider protection from the mount, the
        // saddled victim's own defenses, and the rider's melee bonus.
        LivingEntity victim = event.getEntity();

        // Camel saddle
        if (victim instanceof Player rider
                && rider.m_20202_() instanceof Camel camel
                && event.getSource().m_7640_() instanceof Projectile) {
            // Projectile damage to a camel rider shrinks 6% per desert stride level, so level 2
            // gives ×0.88.
            int desert = rank(camel, ModEnchantments.DESERT_STRIDE.get());
            if (desert > 0) event.setAmount(event.getAmount() * (1.0F - desert * 0.06F));
        }

        if (victim instanceof Player rider
                && rider.m_20202_() instanceof LivingEntity mount
                && rank(mount, ModEnchantments.BEHEMOTH.get()) > 0) {
            // A rider on a behemoth takes ×0.85, which multiplies with the camel reduction above.
            event.setAmount(event.getAmount() * 0.85F);
        }

        ItemStack saddle = saddleStack(victim);
        if (!saddle.m_41619_()) {

            // Behemoth vs Warpath
            int behemoth = rank(victim, ModEnchantments.BEHEMOTH.get());
            int warpath = rank(victim, ModEnchantments.WARPATH.get());
            // Behemoth takes precedence, so a saddle carrying both behemoth and warpath gets only
            // the ×0.74 reduction.
            if (behemoth > 0) {
                event.setAmount(event.getAmount() * 0.74F);
            } else if (warpath > 0) {
                event.setAmount(event.getAmount() * 0.86F);
            }

            long now = victim.m_9236_().m_46467_();

            // Second Wind
            int secondWind = rank(victim, ModEnchantments.SADDLE_SECOND_WIND.get());
            // The threshold uses the amount after the reductions above. For example, an m_21233_
            // of 30 needs at least 2.7 damage.
            if (secondWind > 0 && event.getAmount() >= victim.m_21233_() * 0.09F
                    && now >= victim.getPersistentData().m_128454_(SECOND_WIND_READY)) {

                Player controllingRider =
                        victim.m_6688_() instanceof Player player ? player : null;

                // The ready time is stored before the effects are applied; the cooldown is 240
                // with no player controller.
                victim.getPersistentData().m_128356_(
                        SECOND_WIND_READY,
                        controllingRider == null
                                ? now + 240L
                                : CooldownDisplayManager.readyAt(controllingRider, now, 240L)
                );

                // Duration is 50 plus 10 per level and the amplifier is level minus 1, so level 2
                // gives 70 at amplifier 1.
                victim.m_7292_(new MobEffectInstance(
                        MobEffects.f_19596_,
                        50 + secondWind * 10,
                        secondWind - 1,
                        false,
                        false,
                        true
                ));

                victim.m_7292_(new MobEffectInstance(
                        MobEffects.f_19606_,
                        50 + secondWind * 10,
                        0,
                        false,
                        false,
                        true
                ));

                // Only a Player controller sees the Rally cooldown display.
                if (victim.m_6688_() instanceof Player rider) {
                    CooldownDisplayManager.start(
                            rider,
                            "saddle_second_wind",
                            "Rally " + secondWind,
                            now,
                            now + 240L
                    );
                }

                if (victim.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(
                            ParticleTypes.f_123796_,
                            victim.m_20185_(),
                            victim.m_20186_() + 0.5,
                            victim.m_20189_(),
                            18,
                            0.5,
                            0.25,
                            0.5,
                            0.07
                    );

                    level.m_5594_(
                            null,
                            victim.m_20183_(),
                            SoundEvents.f_11977_,
                            SoundSource.NEUTRAL,
                            0.85F,
                            1.15F + secondWind * 0.05F
                    );
                }
            }

            // Retaliation
            int retaliation = Config.isEnabled("retaliation")
                    ? (behemoth > 0 ? 3 : rank(victim, ModEnchantments.RETALIATION.get())) : 0;

            // Retaliation needs m_7639_ of the source to be a LivingEntity and has an 80 cooldown.
            // Level 3 gives the attacker a 60-long effect at amplifier 2.
            if (retaliation > 0
                    && event.getSource().m_7639_() instanceof LivingEntity attacker
                    && now >= victim.getPersistentData().m_128454_(RETALIATION_READY)) {

                Player controllingRider =
                        victim.m_6688_() instanceof Player player ? player : null;

                victim.getPersistentData().m_128356_(
                        RETALIATION_READY,
                        controllingRider == null
                                ? now + 80L
                                : CooldownDisplayManager.readyAt(controllingRider, now, 80L)
                );

                attacker.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        30 + retaliation * 10,
                        retaliation - 1,
                        false,
                        true,
                        true
                ));

                // Any LivingEntity controller gets the self effect here, not only a player.
                LivingEntity rider = victim.m_6688_();

                if (rider != null) {
                    rider.m_7292_(new MobEffectInstance(
                            MobEffects.f_19600_,
                            30 + retaliation * 10,
                            0,
                            false,
                            false,
                            true
                    ));
                }

                if (victim.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(
                            ParticleTypes.f_123792_,
                            attacker.m_20185_(),
                            attacker.m_20186_() + 1.0,
                            attacker.m_20189_(),
                            3 + retaliation,
                            0.25,
                            0.3,
                            0.25,
                            0.02
                    );

                    level.m_5594_(
                            null,
                            victim.m_20183_(),
                            SoundEvents.f_11972_,
                            SoundSource.NEUTRAL,
                            0.55F,
                            1.2F
                    );
                }
            }
        }

        // Cavalier applies only when the player is both m_7639_ and m_7640_ of the source and is
        // riding a LivingEntity. The bonus is 0.04 per level plus 0.22 times mount speed, capped
        // at 0.24. Level 2 at speed 0.5 gives 0.19, which is ×1.19.
        if (event.getSource().m_7639_() instanceof Player attacker
                && event.getSource().m_7640_() == attacker
                && attacker.m_20202_() instanceof LivingEntity mount) {
            int cavalier = rank(mount, ModEnchantments.CAVALIER.get());
            if (cavalier > 0) {
                Vec3 movement = mount.m_20184_();
                double speed = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
                float bonus = (float) Math.min(0.24, cavalier * 0.04 + speed * 0.22);
                event.setAmount(event.getAmount() * (1.0F + bonus));
            }
        }
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        LivingEntity mount = event.getEntity();
        // Knockback strength is multiplied by 0.2 for behemoth, or by 0.55 for warpath when there
        // is no behemoth.
        if (rank(mount, ModEnchantments.BEHEMOTH.get()) > 0) event.setStrength(event.getStrength() * 0.2F);
        else if (rank(mount, ModEnchantments.WARPATH.get()) > 0) event.setStrength(event.getStrength() * 0.55F);

    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        LivingEntity mount = event.getEntity();
        ItemStack remembered = saddleStack(mount);
        // For mounts that are not AbstractHorse, the first dropped saddle whose m_41793_ check
        // fails is swapped for a copy of the remembered saddle with the same count. Only one drop
        // is replaced.
        if (!remembered.m_41619_() && !(mount instanceof AbstractHorse)) {
            for (ItemEntity drop : event.getDrops()) {
                if (SaddleEnchantment.isSaddle(drop.m_32055_()) && !drop.m_32055_().m_41793_()) {
                    drop.m_32045_(remembered.m_255036_(drop.m_32055_().m_41613_()));
                    break;
                }
            }
        }
        // Stored items are read from persistent data, which SaddleStorage rewrites on every
        // change, so the latest contents of an open container drop too.
        for (ItemStack stored : storedItems(mount)) {
            if (!stored.m_41619_()) {
                event.getDrops().add(new ItemEntity(mount.m_9236_(), mount.m_20185_(), mount.m_20186_(), mount.m_20189_(), stored));
            }
        }
        // The tag and the cached container are both cleared, so the contents cannot be dropped
        // again and any later open rebuilds from an empty list.
        mount.getPersistentData().m_128473_(STORAGE);
        ACTIVE_STORAGE.remove(mount.m_20148_());
    }

    @SubscribeEvent
    public static void breed(BabyEntitySpawnEvent event) {
        if (!(event.getChild() instanceof AbstractHorse child) || child instanceof Camel) return;
        int first = event.getParentA() == null ? 0 : rank(event.getParentA(), ModEnchantments.GOLDEN_CARROT.get());
        int second = event.getParentB() == null ? 0 : rank(event.getParentB(), ModEnchantments.GOLDEN_CARROT.get());
        // The stronger parent's golden carrot level is used, and a missing parent counts as 0.
        int level = Math.max(first, second);
        if (level <= 0) return;
        // Level 3 scales by 1.075. A base of 0.32 would become 0.344 and then be capped at 0.34.
        double scale = 1.0 + level * 0.025;
        improve(child.m_21051_(Attributes.f_22276_), scale, 40.0);
        improve(child.m_21051_(Attributes.f_22279_), scale, 0.34);
        improve(child.m_21051_(Attributes.f_22288_), scale, 1.0);
        // Set to m_21233_ after the attributes change, so the raised value takes effect at birth.
        child.m_21153_(child.m_21233_());
        if (child.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123748_, child.m_20185_(), child.m_20186_() + 0.6, child.m_20189_(), 12, 0.4, 0.3, 0.4, 0.04);
        }
    }

    private static void improve(AttributeInstance attribute, double scale, double cap) {
        // Null attributes are skipped. Because of min, a base already above the cap is lowered to
        // the cap.
        if (attribute != null) attribute.m_22100_(Math.min(cap, attribute.m_22115_() * scale));
    }

    private static void synchronizeHorseSaddle(LivingEntity mount) {
        if (!(mount instanceof AbstractHorse horse)) return;
        // Reads slot 0 through the mixin accessor. An empty or non-saddle slot clears the record
        // only when m_6254_ is false.
        SimpleContainer inventory = ((AbstractHorseInventoryAccessor) horse).enchantaporeum$getInventory();
        ItemStack equipped = inventory.m_8020_(0);
        if (!equipped.m_41619_() && SaddleEnchantment.isSaddle(equipped)) {
            rememberSaddle(mount, equipped);
        } else if (!horse.m_6254_()) {
            mount.getPersistentData().m_128473_(SADDLE_ITEM);
        }
    }

    private static void rememberSaddle(LivingEntity mount, ItemStack saddle) {
        // A count-1 copy is encoded so stack size never affects the comparison. Writing only on a
        // difference avoids replacing the tag on every update.
        CompoundTag encoded = saddle.m_255036_(1).m_41739_(new CompoundTag());
        if (!encoded.equals(mount.getPersistentData().m_128469_(SADDLE_ITEM))) {
            mount.getPersistentData().m_128365_(SADDLE_ITEM, encoded);
        }
    }

    public static ItemStack saddleStack(LivingEntity mount) {
        CompoundTag data = mount.getPersistentData();
        // Tag type 10 is an NBT compound. A fresh stack is decoded on every call, so each rank
        // lookup parses the tag again.
        return data.m_128425_(SADDLE_ITEM, 10)
                ? ItemStack.m_41712_(data.m_128469_(SADDLE_ITEM)) : ItemStack.f_41583_;
    }

    private static int rank(LivingEntity mount, Enchantment enchantment) {
        ItemStack saddle = saddleStack(mount);
        // Returns 0 when no saddle is remembered.
        return saddle.m_41619_() ? 0 : saddle.getEnchantmentLevel(enchantment);
    }

    private static int storageCapacity(LivingEntity mount) {
        // Disabled config gives 0 and behemoth always gives 54. Otherwise capacity is 9 per
        // saddlebags level, so level 3 gives 27.
        if (!Config.isEnabled("saddlebags")) return 0;
        if (rank(mount, ModEnchantments.BEHEMOTH.get()) > 0) return 54;
        int bags = rank(mount, ModEnchantments.SADDLEBAGS.get());
        return bags <= 0 ? 0 : bags * 9;
    }

    private static void accelerate(LivingEntity mount, double multiplier, double cap) {
        Vec3 movement = mount.m_20184_();
        double horizontal = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        // Near-zero speed is skipped because scale divides by it.
        if (horizontal < 0.001) return;
        // Horizontal speed is scaled up to a cap. For example, 0.4 ×1.01 under a 0.42 cap becomes
        // 0.404, and vertical motion keeps its value.
        double next = Math.min(cap, horizontal * multiplier);
        double scale = next / horizontal;
        mount.m_20334_(movement.f_82479_ * scale, movement.f_82480_, movement.f_82481_ * scale);
        mount.f_19812_ = true;
    }

    private static boolean isTrailSurface(BlockState state) {
        // Nine specific block types count as trail surfaces.
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_152481_) || state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_50599_) || state.m_60713_(Blocks.f_50195_)
                || state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49993_) || state.m_60713_(Blocks.f_50127_);
    }

    /** Keeps a fast mount from sinking while it crosses water or a gap with ground within three blocks below. */
    private static void phantomGallop(ServerLevel level, LivingEntity mount, double speed) {
        if (rank(mount, ModEnchantments.PHANTOM_GALLOP.get()) <= 0 || speed < 0.18) return;
        BlockPos below = mount.m_20183_().m_7495_();
        boolean water = level.m_6425_(below).m_205070_(FluidTags.f_13131_);
        // A gap means the block below has an empty collision shape and at least one of the three
        // blocks under it does not.
        boolean shortGap = !hasCollision(level, below) && supportWithin(level, below, 3);
        if (!water && !shortGap) return;
        Vec3 movement = mount.m_20184_();
        // Downward motion is clamped to no faster than -0.015, upward motion is untouched, and
        // f_19789_ is cleared.
        mount.m_20334_(movement.f_82479_, Math.max(-0.015, movement.f_82480_), movement.f_82481_);
        mount.f_19789_ = 0.0F;
        if (mount.f_19797_ % 3 == 0) level.m_8767_(ParticleTypes.f_123745_, mount.m_20185_(), mount.m_20186_() + 0.08,
                mount.m_20189_(), 3, 0.35, 0.04, 0.35, 0.015);
    }

    private static boolean supportWithin(ServerLevel level, BlockPos from, int depth) {
        // Checks from one block down to depth blocks down, stopping at the first hit.
        for (int step = 1; step <= depth; step++) if (hasCollision(level, from.m_6625_(step))) return true;
        return false;
    }

    private static boolean hasCollision(ServerLevel level, BlockPos pos) {
        // A position counts as solid when its collision shape is not empty.
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Moves the mount five blocks along the rider's view when it leaves the ground at speed, then goes on cooldown. */
    private static void waygate(ServerLevel level, LivingEntity mount, Player rider, double speed) {
        CompoundTag data = mount.getPersistentData();
        // The previous flag is read before it is overwritten, so waygate fires only on the first
        // airborne update after a grounded one.
        boolean wasGrounded = data.m_128471_(WAS_GROUNDED);
        boolean grounded = mount.m_20096_();
        data.m_128379_(WAS_GROUNDED, grounded);
        if (rank(mount, ModEnchantments.WAYGATE.get()) <= 0 || grounded || !wasGrounded
                || speed < 0.20 || level.m_46467_() < data.m_128454_(WAYGATE_READY)) return;
        // The rider's view is flattened to the horizontal plane. A nearly vertical look leaves too
        // little length and cancels the jump.
        Vec3 direction = rider.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (direction.m_82556_() < 0.01) return;
        Vec3 shift = direction.m_82541_().m_82490_(5.0);
        // If the level check on the box shifted by 5 fails, the method returns with no move and no
        // cooldown.
        if (!level.m_45756_(mount, mount.m_20191_().m_82383_(shift))) return;
        Vec3 start = mount.m_20182_();
        // Only x and z change; height is kept.
        mount.m_6021_(start.f_82479_ + shift.f_82479_, start.f_82480_, start.f_82481_ + shift.f_82481_);
        // The cooldown is 160, with the ready time from readyAt. Particles mark both the starting
        // point and the new position.
        data.m_128356_(WAYGATE_READY, CooldownDisplayManager.readyAt(rider, level.m_46467_(), 160L));
        CooldownDisplayManager.start(rider, "waygate", "Waygate", level.m_46467_(), level.m_46467_() + 160L);
        level.m_8767_(ParticleTypes.f_123760_, start.f_82479_, start.f_82480_ + 0.7, start.f_82481_, 24, 0.5, 0.45, 0.5, 0.12);
        level.m_8767_(ParticleTypes.f_123789_, mount.m_20185_(), mount.m_20186_() + 0.7, mount.m_20189_(), 24, 0.5, 0.45, 0.5, 0.12);
        level.m_5594_(null, mount.m_20183_(), SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.8F, 1.1F);
    }

    /** Aura around a fast mount that briefly affects nearby hostiles and makes distant ones drop the rider as target. */
    private static void paleRider(ServerLevel level, LivingEntity mount, Player rider, double speed) {
        // Runs when f_19797_ is a multiple of 20 and speed is at least 0.17.
        if (rank(mount, ModEnchantments.PALE_RIDER.get()) <= 0 || speed < 0.17 || mount.f_19797_ % 20 != 0) return;
        for (Mob mob : level.m_6443_(Mob.class,
                mount.m_20191_().m_82400_(6.0), target -> target instanceof Enemy && !target.m_7307_(rider))) {
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, false, true));
            // Only mobs targeting the rider whose m_20280_ to the mount exceeds 9.0 lose their
            // target; closer ones just get the effect.
            if (mob.m_5448_() == rider && mob.m_20280_(mount) > 9.0) mob.m_6710_(null);
        }
        level.m_8767_(ParticleTypes.f_235898_, mount.m_20185_(), mount.m_20186_() + 0.1, mount.m_20189_(), 3, 0.45, 0.05, 0.45, 0.015);
        if (mount.f_19797_ % 40 == 0) level.m_5594_(null, mount.m_20183_(), SoundEvents.f_215762_, SoundSource.NEUTRAL, 0.42F, 1.15F);
    }

    /** Damages and pushes away hostile mobs the moving mount runs into. */
    private static void trample(ServerLevel level, LivingEntity mount, Player rider, double speed) {
        int trample = rank(mount, ModEnchantments.TRAMPLE.get());
        boolean warpath = rank(mount, ModEnchantments.WARPATH.get()) > 0;
        if (!warpath && trample <= 0) return;
        // Warpath lowers the speed threshold to 0.14, forces an effective level of 3, and shortens
        // the per-target cooldown to 12. Scans run only when f_19797_ is a multiple of 4.
        if (speed < (warpath ? 0.14 : 0.18) || mount.f_19797_ % 4 != 0) return;
        int effective = warpath ? 3 : trample;
        // The search box grows with speed, so at 0.3 it reaches 0.75 on each horizontal side.
        AABB area = mount.m_20191_().m_82377_(0.45 + speed, 0.15, 0.45 + speed);
        for (Mob target : level.m_6443_(Mob.class,
                area, mob -> mob instanceof Enemy && mob.m_6084_() && !mob.m_20365_(mount) && !mob.m_7307_(rider))) {
            String key = mount.m_20148_() + ":" + target.m_20148_();
            long now = level.m_46467_();
            if (now < TRAMPLE_READY.getOrDefault(key, 0L)) continue;
            TRAMPLE_READY.put(key, now + (warpath ? 12L : 18L)); // per-target cooldown
            // Damage is 0.8 plus 0.55 per level plus speed times 3, with that last part capped at
            // 1.8. Level 3 at 0.3 gives 3.35.
            float damage = (float) (0.8 + effective * 0.55 + Math.min(1.8, speed * 3.0));
            target.m_6469_(level.m_269111_().m_269333_(mount), damage);
            Vec3 away = target.m_20182_().m_82546_(mount.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // Targets are pushed horizontally away from the mount with 0.25 plus 0.06 per level,
            // which is 0.43 at level 3, plus 0.12 upward. A target at the mount's exact position
            // is not pushed.
            if (away.m_82556_() > 0.001) target.m_5997_(away.m_82541_().f_82479_ * (0.25 + effective * 0.06), 0.12, away.m_82541_().f_82481_ * (0.25 + effective * 0.06));
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(), 6 + effective, 0.3, 0.3, 0.3, 0.05);
        }
    }

    private static void positionPillion(LivingEntity mount) {
        // Camels are skipped; only the passenger at index 1 is moved.
        if (rank(mount, ModEnchantments.PILLION.get()) <= 0 || mount instanceof Camel || mount.m_20197_().size() < 2) return;
        Entity passenger = mount.m_20197_().get(1);
        // Places the passenger 0.68 behind along the facing angle. At angle 0, sin is 0 and cos is
        // 1, so it sits at z minus 0.68.
        double angle = Math.toRadians(mount.m_146908_());
        double rear = 0.68;
        passenger.m_6034_(mount.m_20185_() + Math.sin(angle) * rear, mount.m_20186_() + mount.m_20206_() * 0.72, mount.m_20189_() - Math.cos(angle) * rear);
    }

    private static List<ItemStack> storedItems(LivingEntity mount) {
        List<ItemStack> result = new ArrayList<>();
        ListTag list = mount.getPersistentData().m_128437_(STORAGE, 10);
        // Slot numbers are ignored because only the item order matters for drops.
        for (int i = 0; i < list.size(); i++) result.add(ItemStack.m_41712_(list.m_128728_(i).m_128469_("Item")));
        return result;
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears all in-memory state so nothing carries over into the next server start.
        TRAMPLE_READY.clear();
        ACTIVE_STORAGE.clear();
    }

    @SubscribeEvent
    public static void unload(EntityLeaveLevelEvent event) {
        // Removing on leave means the next open rebuilds from persistent data.
        ACTIVE_STORAGE.remove(event.getEntity().m_20148_());
    }

    /**
     * Always allocates 54 slots; the capacity passed to SaddlebagMenu decides how many are used.
     */
    private static final class SaddleStorage extends SimpleContainer {
        private final LivingEntity mount;
        /**
         * Guards the write-back so slots filled from saved data during construction are not
         * rewritten.
         */
        private boolean loading = true;

        private SaddleStorage(LivingEntity mount) {
            super(54);
            this.mount = mount;
            ListTag list = mount.getPersistentData().m_128437_(STORAGE, 10);
            for (int index = 0; index < list.size(); index++) {
                CompoundTag entry = list.m_128728_(index);
                int slot = entry.m_128451_("Slot");
                // Entries with out-of-range slots are skipped.
                if (slot >= 0 && slot < m_6643_()) m_6836_(slot, ItemStack.m_41712_(entry.m_128469_("Item")));
            }
            loading = false;
        }

        @Override
        public void m_6596_() {
            // Every change rewrites the whole list into the mount's persistent data, and empty
            // slots are left out.
            super.m_6596_();
            if (loading) return;
            ListTag list = new ListTag();
            for (int slot = 0; slot < m_6643_(); slot++) {
                ItemStack stack = m_8020_(slot);
                if (!stack.m_41619_()) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128405_("Slot", slot);
                    entry.m_128365_("Item", stack.m_41739_(new CompoundTag()));
                    list.add(entry);
                }
            }
            mount.getPersistentData().m_128365_(STORAGE, list);
        }

        @Override
        public boolean m_6542_(Player player) {
            // Stays usable while m_6084_ holds, m_20280_ is at most 64, and the saddle still
            // provides storage, so removing the saddlebags closes access.
            return mount.m_6084_() && player.m_20280_(mount) <= 64.0 && storageCapacity(mount) > 0;
        }
    }
}
