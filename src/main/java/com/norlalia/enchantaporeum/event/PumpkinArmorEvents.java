/*
 * Implements the server-side effects of the pumpkin helmet enchantments by reacting to Forge
 * player ticks, targeting, damage, knockback, projectile, death, spawn, block-interaction and
 * block-break events, plus an armor-stand tick entry point. Every effect reads its rank through
 * headLevel, which applies the config switch and the Hollow King bonus, except Headless, which
 * reads the helmet directly. Short-lived state lives as game-time deadlines in entity persistent
 * data: the provocation window, the knockback window, the effigy cooldown and lifetime, and
 * scarecrow and golem markers. Event priorities fix the order: Gourd Guard's damage cut runs
 * before Headless checks for a lethal hit.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.enchantment.PumpkinEnchantment;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus; every handler is static, so all per-entity state is held in
 * persistent data rather than in fields.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PumpkinArmorEvents {
    /**
     * Persistent-data keys; the timed ones hold an absolute level game time, and each reader
     * compares that value against the current time.
     */
    private static final String PROVOKED_UNTIL = "EnchantaporeumPumpkinProvokedUntil";
    private static final String GOURD_KB_UNTIL = "EnchantaporeumGourdGuardKbUntil";
    private static final String EFFIGY_COOLDOWN = "EnchantaporeumEffigyCooldown";
    private static final String EFFIGY_UNTIL = "EnchantaporeumEffigyUntil";
    private static final String EFFIGY_RANK = "EnchantaporeumEffigyRank";
    private static final String SCARECROW_ACTIVE = "EnchantaporeumScarecrowActive";
    private static final String COSTUME = "EnchantaporeumScarecrowCostume";
    private static final String GOLEM_RANK = "EnchantaporeumGolemwrightRank";
    private static final String HOLLOW_KING_PARTICLE_ACTIVE = "enchantaporeum:hollow_king_particle_active";
    /**
     * Fixed modifier id, so a golem's health bonus can be found later and is not added a second
     * time.
     */
    private static final UUID GOLEM_HEALTH = UUID.fromString("84017a3a-781e-43c1-ab5d-00b91d492f13");

    private PumpkinArmorEvents() {
    }

    /**
     * Raw enchantment level on whatever is in the head slot, with no config check, no pumpkin
     * check and no Hollow King bonus.
     */
    public static int baseHeadLevel(Player player, Enchantment enchantment) {
        return player.m_6844_(EquipmentSlot.HEAD).getEnchantmentLevel(enchantment);
    }

    // While Hollow King is worn, its component enchantments count as at least rank 3 and others gain one rank.
    public static int headLevel(Player player, Enchantment enchantment) {
        // A disabled enchantment reads as rank 0 everywhere, so each effect that goes through this
        // method switches off with it.
        if (!Config.isEnabled(enchantment)) {
            return 0;
        }
        int base = baseHeadLevel(player, enchantment);
        // Hollow King is excluded so it does not boost itself; without Hollow King worn, the raw
        // level is returned.
        if (enchantment == PumpkinEnchantments.HOLLOW_KING || !hollowKingActive(player)) {
            return base;
        }
        if (isHollowKingComponent(enchantment)) {
            // Example: a rank-1 Effigy becomes 3 and a rank-4 one stays 4; a component that is
            // absent from the helmet still reads as 3.
            return Math.max(base, 3);
        }
        // Any other enchantment rises one rank only if already present, so rank 2 reads as 3 while
        // rank 0 stays 0.
        return base > 0 ? base + 1 : base;
    }

    /**
     * The four enchantments that Hollow King raises to a minimum of rank 3.
     */
    private static boolean isHollowKingComponent(Enchantment enchantment) {
        return enchantment == PumpkinEnchantments.SCARECROW
                || enchantment == PumpkinEnchantments.GOLEMWRIGHT
                || enchantment == PumpkinEnchantments.EFFIGY
                || enchantment == PumpkinEnchantments.BOGEYMAN;
    }

    /**
     * Requires the head item to pass the pumpkin check as well as carry Hollow King.
     */
    public static boolean hollowKingActive(Player player) {
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return PumpkinEnchantment.isPumpkin(head) && head.getEnchantmentLevel(PumpkinEnchantments.HOLLOW_KING) > 0;
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the END phase and only for server players, so nothing here runs on
        // the client.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();

        // Scarecrow only works while the player stands still.
        int scare = headLevel(player, PumpkinEnchantments.SCARECROW);
        if (scare > 0 && player.m_20184_().m_165925_() < 0.0006D && player.f_19797_ % 10 == 0) {
            // The repel radius grows with rank: 4 + 2.5 × rank, so rank 2 reaches 9 blocks. The
            // check runs every 10 ticks.
            repelHostiles(player.m_284548_(), player.m_20182_(), 4.0D + scare * 2.5D, player);
        }

        int shade = headLevel(player, PumpkinEnchantments.ENDERSHADE);
        // Every 20 ticks, endermen within 32 blocks that target the player or are angry at the
        // player's UUID may be calmed.
        if (shade > 0 && player.f_19797_ % 20 == 0) {
            for (EnderMan ender : player.m_284548_().m_6443_(EnderMan.class, player.m_20191_().m_82400_(32.0D),
                    entity -> entity.m_5448_() == player || player.m_20148_().equals(entity.m_6120_()))) {
                // Below rank 3, recently hit endermen stay angry and calming is a chance roll.
                if ((shade >= 3 || ender.m_21188_() != player || ender.f_19797_ - ender.m_21213_() >= 100)
                        && (shade >= 3 || ender.m_217043_().m_188501_() < 0.3F * shade)) {
                    // Calming clears the anger, both target fields and the current path, so the
                    // enderman does not keep walking toward the player.
                    ender.m_21662_();
                    ender.m_6710_(null);
                    ender.m_6703_(null);
                    ender.m_21573_().m_26573_();
                }
            }
        }

        int snow = headLevel(player, PumpkinEnchantments.SNOWBOUND);
        // Every 20 ticks, snow golems within 10 + 3 × rank blocks are buffed; rank 2 reaches 16
        // blocks.
        if (snow > 0 && player.f_19797_ % 20 == 0) {
            LivingEntity preferred = player.m_21214_();
            for (SnowGolem golem : player.m_284548_().m_45976_(SnowGolem.class, player.m_20191_().m_82400_(10.0D + snow * 3.0D))) {
                PumpkinCompanionEvents.snowbound(golem, snow, now);
                // The 35-tick effects outlast the 20-tick refresh period, so they do not lapse
                // between checks; the first effect's amplifier rises to 1 from rank 3.
                golem.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 35, snow >= 3 ? 1 : 0, false, false, false));
                golem.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, 0, false, false, false));
                // A hostile, live, non-allied entity the player last attacked within 100 ticks
                // becomes every golem's target; otherwise an idle golem is walked back to the
                // player.
                if (preferred != null && preferred.m_6084_() && preferred instanceof Enemy && !preferred.m_7307_(player)
                        && player.f_19797_ - player.m_21215_() < 100) {
                    golem.m_6710_(preferred);
                } else if (golem.m_5448_() == null && golem.m_20280_(player) > 16.0D) {
                    golem.m_21573_().m_5624_(player, 1.0D + snow * 0.04D);
                }
            }
        }

        tickHollowKingParticles(player);

        long remaining = player.getPersistentData().m_128454_(EFFIGY_COOLDOWN) - now;
        // While the Effigy cooldown runs, the remaining time is sent to the client every 4 ticks.
        if (headLevel(player, PumpkinEnchantments.EFFIGY) > 0 && remaining > 0L && player.f_19797_ % 4 == 0) {
            // Cooldown length: 360 − 50 × rank ticks with a floor of 160; rank 1 gives 310 and
            // rank 4 or higher gives 160. createEffigy uses the same formula.
            int total = Math.max(160, 360 - headLevel(player, PumpkinEnchantments.EFFIGY) * 50);
            // Scales the remaining time to 1–12 segments, rounding up: with 310 total and 155
            // left, 12 × 155 / 310 = 6.
            ModNetwork.sendCooldown(player, "Effigy", (int) Math.ceil(12.0D * Math.min(total, remaining) / total), false);
        }

        PumpkinCompanionEvents.lanternAura(player);
        // An expired provocation deadline is removed so that a stale value does not linger in the
        // player's data.
        if (player.getPersistentData().m_128454_(PROVOKED_UNTIL) < now) {
            player.getPersistentData().m_128473_(PROVOKED_UNTIL);
        }
    }

    private static void tickHollowKingParticles(ServerPlayer player) {
        boolean active = hollowKingActive(player);
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        boolean qualified = PumpkinEnchantment.isPumpkin(head)
                && head.getEnchantmentLevel(PumpkinEnchantments.HOLLOW_KING) > 0;
        CompoundTag data = player.getPersistentData();
        // The flag remembers last tick's state, which lets the one-time burst fire only on the
        // tick Hollow King switches on.
        boolean wasActive = data.m_128471_(HOLLOW_KING_PARTICLE_ACTIVE);
        if (active) {
            ServerLevel level = player.m_284548_();
            // While active, a small two-particle puff at eye height repeats every 10 ticks.
            if (player.f_19797_ % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20188_() + 0.15D, player.m_20189_(),
                        3, 0.26D, 0.20D, 0.26D, 0.006D);
                level.m_8767_(ParticleTypes.f_175834_, player.m_20185_(), player.m_20188_() + 0.10D, player.m_20189_(),
                        2, 0.22D, 0.18D, 0.22D, 0.006D);
            }
            // Burst of particles and a sound on the tick the effect turns on.
            if (!wasActive) {
                level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20188_() + 0.15D, player.m_20189_(),
                        12, 0.34D, 0.28D, 0.34D, 0.030D);
                level.m_8767_(ParticleTypes.f_175834_, player.m_20185_(), player.m_20188_() + 0.10D, player.m_20189_(),
                        8, 0.28D, 0.22D, 0.28D, 0.020D);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11868_,
                        SoundSource.PLAYERS, 0.55F, 0.72F);
            }
        } else if (qualified && player.f_19797_ % 24 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20188_() + 0.05D,
                    player.m_20189_(), 2, 0.13D, 0.12D, 0.13D, 0.003D);
        }
        // Stored every tick, so taking the helmet off resets the flag and putting it back on plays
        // the burst again.
        data.m_128379_(HOLLOW_KING_PARTICLE_ACTIVE, active);
    }

    /**
     * HIGHEST priority, so the target is cleared before handlers at lower priority see it; only
     * Enemy mobs targeting a player are affected.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void falseFaceTargeting(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(event.getNewTarget() instanceof Player player)) {
            return;
        }
        if (!(mob instanceof Enemy)) {
            return;
        }
        // Endershade at rank 3 or higher stops endermen from targeting the wearer at all, whatever
        // the distance.
        if (mob instanceof EnderMan && headLevel(player, PumpkinEnchantments.ENDERSHADE) >= 3) {
            event.setNewTarget(null);
            return;
        }
        // Unprovoked hostiles only notice the wearer within a shortened follow range.
        int rank = headLevel(player, PumpkinEnchantments.FALSE_FACE);
        // False Face gives no protection from a mob the player last hurt, or while the 100-tick
        // window set by markProvocation is still open.
        if (rank <= 0 || mob.m_21188_() == player || player.getPersistentData().m_128454_(PROVOKED_UNTIL) >= player.m_9236_().m_46467_()) {
            return;
        }
        AttributeInstance follow = mob.m_21051_(Attributes.f_22277_);
        double normal = follow == null ? 16.0D : follow.m_22135_();
        // Shrinks the follow range by a factor of 0.78 − 0.14 × rank, at least 0.30, and keeps at
        // least 4 blocks: with a 16-block range, rank 2 gives 16 × 0.50 = 8.
        double reduced = Math.max(4.0D, normal * Math.max(0.30D, 0.78D - rank * 0.14D));
        // Squared distances are compared, so with an 8-block range, a mob farther than 8 blocks
        // (64 squared) loses the player as its target.
        if (mob.m_20280_(player) > reduced * reduced) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.m_9236_().m_46467_();
        Entity attacker = event.getSource().m_7639_();

        int jaw = headLevel(player, PumpkinEnchantments.LANTERNJAW);
        if (jaw > 0) {
            if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
                // For damage of this tag, each rank removes 25%, capped at 3 ranks, so rank 3
                // takes a quarter of the damage.
                event.setAmount(event.getAmount() * (1.0F - 0.25F * Math.min(3, jaw)));
            }
            // Only a living attacker hitting directly is set alight, for 1 + rank; damage through
            // a projectile is skipped.
            if (player.m_6060_() && attacker instanceof LivingEntity living && !(event.getSource().m_7640_() instanceof Projectile)) {
                living.m_20254_(1 + jaw);
            }
        }
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Knockback is reduced only within the short window that gourdImpact opens, so other
        // knockback is left unchanged.
        if (player.getPersistentData().m_128454_(GOURD_KB_UNTIL) < player.m_9236_().m_46467_()) {
            return;
        }
        int rank = headLevel(player, PumpkinEnchantments.GOURD_GUARD);
        if (rank > 0) {
            // Multiplier 1 − (0.16 + 0.13 × rank) with a floor of 0.35: rank 1 keeps 71%, rank 3
            // keeps 45%, and rank 4 would reach 32% but is held at 35%.
            event.setStrength(event.getStrength() * Math.max(0.35F, 1.0F - (0.16F + rank * 0.13F)));
        }
    }

    /**
     * LOW priority puts this cut ahead of headless at LOWEST, so headless judges lethality on the
     * reduced amount.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void gourdProjectileDamage(LivingDamageEvent event) {
        // Applies to positive damage that is either in the tag checked here or comes directly from
        // a projectile; damage in the tag that headless also excludes is skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || (!event.getSource().m_269533_(DamageTypeTags.f_268524_) && !(event.getSource().m_7640_() instanceof Projectile))) {
            return;
        }
        int rank = headLevel(player, PumpkinEnchantments.GOURD_GUARD);
        if (rank <= 0) {
            return;
        }
        // 15% less per rank, capped at 3 ranks: rank 3 takes 55% of the hit.
        event.setAmount(event.getAmount() * (1.0F - 0.15F * Math.min(3, rank)));
        gourdImpact(player);
    }

    /**
     * Opens the knockback window from the impact as well, so a projectile hit that the damage
     * handler skips, such as one that deals no damage, still gets reduced knockback.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void gourdProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof ServerPlayer player)
                || player.m_5833_() || player.m_150110_().f_35934_ || headLevel(player, PumpkinEnchantments.GOURD_GUARD) <= 0) {
            return;
        }
        gourdImpact(player);
    }

    // Opens a short knockback reduction window; the sound and particles are throttled.
    private static void gourdImpact(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        // The window lasts only 2 ticks past this time, long enough to cover the knockback from
        // the same hit.
        player.getPersistentData().m_128356_(GOURD_KB_UNTIL, now + 2L);
        // A separate deadline limits the sound and particles to one play per 4 ticks when several
        // projectiles hit at once.
        if (now < player.getPersistentData().m_128454_("GourdGuardSoundReady")) {
            return;
        }
        player.getPersistentData().m_128356_("GourdGuardSoundReady", now + 4L);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12634_, SoundSource.PLAYERS, 1.0F, 0.65F);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                5, 0.30D, 0.40D, 0.30D, 0.010D);
    }

    // A lethal hit knocks the pumpkin off instead of killing the wearer.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void headless(LivingDamageEvent event) {
        // Fires only when the hit would take all remaining health; damage in the excluded tag
        // still kills.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() < player.m_21223_()
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        // Reads the helmet directly instead of through headLevel, so the config switch and Hollow
        // King do not change Headless.
        if (!PumpkinEnchantment.isPumpkin(head) || head.getEnchantmentLevel(PumpkinEnchantments.HEADLESS) <= 0) {
            return;
        }
        // The helmet is replaced with an empty stack, so the enchanted pumpkin is used up rather
        // than dropped.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        // Health becomes 8, or the maximum if that is lower, then the two timed effects are
        // applied and the damage is set to zero.
        player.m_21153_(Math.min(player.m_21233_(), 8.0F));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1));
        event.setAmount(0.0F);
        player.m_284548_().m_8767_(ParticleTypes.f_123753_, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                18, 0.35D, 0.25D, 0.35D, 0.08D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12296_,
                SoundSource.PLAYERS, 1.0F, 0.72F);
    }

    @SubscribeEvent
    public static void markProvocation(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && headLevel(player, PumpkinEnchantments.FALSE_FACE) > 0) {
            // Any living entity hurt by a False Face wearer opens a 100-tick window during which
            // falseFaceTargeting does not limit targeting.
            player.getPersistentData().m_128356_(PROVOKED_UNTIL, player.m_284548_().m_46467_() + 100L);
        }
    }

    @SubscribeEvent
    public static void bogeyman(LivingDeathEvent event) {
        // Only kills credited to a server player count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        int rank = headLevel(player, PumpkinEnchantments.BOGEYMAN);
        if (rank <= 0) {
            return;
        }
        EntityType<?> type = event.getEntity().m_6095_();
        // Example at rank 2: mobs of the same type as the victim within 12 blocks of it flee 13
        // blocks from where it died. The victim itself and the boss type are skipped.
        double radius = 6.0D + rank * 3.0D;
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, event.getEntity().m_20191_().m_82400_(radius),
                m -> m.m_6095_() == type && m != event.getEntity())) {
            if (isBoss(mob)) {
                continue;
            }
            frighten(mob, event.getEntity().m_20182_(), 9.0D + rank * 2.0D);
        }
    }

    @SubscribeEvent
    public static void snowGolemJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob golem) || !(event.getLevel() instanceof ServerLevel level)
                || (!(golem instanceof SnowGolem) && !(golem instanceof IronGolem)) || event.loadedFromDisk()) {
            return;
        }
        CompoundTag data = golem.getPersistentData();
        // A golem that already has a stored rank keeps it; otherwise a builder is looked for
        // nearby.
        int rank = EnchantmentEnablement.rank(data, GOLEM_RANK, "golemwright");
        if (rank <= 0) {
            // The nearest Golemwright wearer is treated as the golem's builder.
            ServerPlayer maker = level.m_6443_(ServerPlayer.class, golem.m_20191_().m_82400_(7.0D),
                    player -> headLevel(player, PumpkinEnchantments.GOLEMWRIGHT) > 0).stream()
                    .min(Comparator.comparingDouble(golem::m_20280_)).orElse(null);
            if (maker != null) {
                rank = headLevel(maker, PumpkinEnchantments.GOLEMWRIGHT);
                data.m_128405_(GOLEM_RANK, rank);
            }
        }
        if (rank <= 0) {
            return;
        }
        PumpkinCompanionEvents.strengthenGolem(golem, rank);
        AttributeInstance health = golem.m_21051_(Attributes.f_22276_);
        // The fixed UUID keeps the bonus from being added twice; 4 health per rank, so rank 3 adds
        // 12, after which the golem is healed to full.
        if (health != null && health.m_22111_(GOLEM_HEALTH) == null) {
            health.m_22125_(new AttributeModifier(GOLEM_HEALTH, "Enchantaporeum Golemwright",
                    4.0D * rank, AttributeModifier.Operation.ADDITION));
            golem.m_21153_(golem.m_21233_());
        }
    }

    @SubscribeEvent
    public static void snowballImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Runs only server-side, for snowballs thrown by a snow golem that hit a living entity.
        if (!(projectile instanceof Snowball) || projectile.m_9236_().f_46443_ || !(projectile.m_19749_() instanceof SnowGolem golem)
                || !(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity victim)) {
            return;
        }
        int permanent = EnchantmentEnablement.rank(golem.getPersistentData(), GOLEM_RANK, "golemwright");
        int nearby = 0;
        if (golem.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer player : level.m_45976_(ServerPlayer.class, golem.m_20191_().m_82400_(14.0D))) {
                nearby = Math.max(nearby, headLevel(player, PumpkinEnchantments.SNOWBOUND));
            }
        }
        // Rank is the larger of the golem's saved Golemwright rank and the highest Snowbound rank
        // among players within 14 blocks.
        int rank = Math.max(permanent, nearby);
        // Golems guarding a soul effigy set hostile targets alight.
        if (golem.getPersistentData().m_128441_("PumpkinSoulEffigyUntil")) {
            // A golem guarding a soul effigy adds no snowball effects at all to a non-hostile
            // victim, even if it has a rank.
            if (!(victim instanceof Enemy)) {
                return;
            }
            victim.m_20254_(4);
            // Marks the victim with a deadline 80 ticks ahead and raises the rank used below to at
            // least 3.
            victim.getPersistentData().m_128356_("PumpkinSoulBurnUntil", golem.m_9236_().m_46467_() + 80L);
            ((ServerLevel) golem.m_9236_()).m_8767_(ParticleTypes.f_123745_, victim.m_20185_(), victim.m_20186_() + 0.8D,
                    victim.m_20189_(), 10, 0.30D, 0.40D, 0.30D, 0.020D);
            rank = Math.max(rank, 3);
        }
        if (rank <= 0) {
            return;
        }
        Vec3 away = victim.m_20182_().m_82546_(golem.m_20182_()).m_82541_();
        // Pushes the victim away from the golem with horizontal force 0.14 + 0.07 × rank and lift
        // 0.05 + 0.025 × rank; rank 3 gives 0.35 and 0.125.
        victim.m_5997_(away.f_82479_ * (0.14D + rank * 0.07D), 0.05D + rank * 0.025D, away.f_82481_ * (0.14D + rank * 0.07D));
        // Extra damage of 0.25 + 0.35 × rank, so 1.3 at rank 3, credited to the snowball and the
        // golem.
        victim.m_6469_(golem.m_269291_().m_269299_(projectile, golem), 0.25F + rank * 0.35F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void createEffigy(PlayerInteractEvent.RightClickBlock event) {
        // Triggered by a sneaking player right-clicking a block with an empty hand while Effigy is
        // worn and the cooldown has ended.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) {
            return;
        }
        ItemStack held = player.m_21120_(event.getHand());
        if (!held.m_41619_()) {
            return;
        }
        int rank = headLevel(player, PumpkinEnchantments.EFFIGY);
        if (rank <= 0) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        if (player.getPersistentData().m_128454_(EFFIGY_COOLDOWN) > now) {
            return;
        }
        // The effigy goes in the block next to the clicked face and needs both that block and the
        // one above it to be air.
        BlockPos pos = event.getPos().m_121945_(event.getFace());
        if (!player.m_284548_().m_8055_(pos).m_60795_() || !player.m_284548_().m_8055_(pos.m_7494_()).m_60795_()) {
            return;
        }
        if (hollowKingActive(player)) {
            // With Hollow King worn, a soul effigy is summoned instead; if that fails, no cooldown
            // is set and the click goes through as usual.
            if (!PumpkinCompanionEvents.summonSoulEffigy(player, pos, now + 100L + rank * 40L)) {
                return;
            }
            // Lifetime is 100 + 40 × rank ticks, so rank 2 lasts 180; the cooldown formula matches
            // the one shown by playerTick.
            player.getPersistentData().m_128356_(EFFIGY_COOLDOWN, now + Math.max(160L, 360L - rank * 50L));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // Centred on the block; the stored deadline, rank and owner UUID are what tickArmorStand
        // checks later.
        ArmorStand stand = new ArmorStand(player.m_284548_(), pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        stand.getPersistentData().m_128356_(EFFIGY_UNTIL, now + 100L + rank * 40L);
        stand.getPersistentData().m_128405_(EFFIGY_RANK, rank);
        stand.m_6593_(Component.m_237113_("Effigy"));
        stand.m_20340_(false);
        stand.m_31678_(true);
        stand.m_20331_(true);
        stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42047_));
        setupScarecrow(stand, true);
        stand.getPersistentData().m_128362_("PumpkinEffigyOwner", player.m_20148_());
        player.m_284548_().m_7967_(stand);
        player.getPersistentData().m_128356_(EFFIGY_COOLDOWN, now + Math.max(160L, 360L - rank * 50L));
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11684_, SoundSource.PLAYERS, 0.8F, 0.7F);
        // Cancelling with SUCCESS stops the normal block use for this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static void tickArmorStand(ArmorStand stand) {
        // Called for each armor stand tick; server-side only, and stands marked as dummies are
        // skipped.
        if (!(stand.m_9236_() instanceof ServerLevel level) || ArmorStandEnchantments.isDummy(stand)) {
            return;
        }
        CompoundTag data = stand.getPersistentData();
        long now = level.m_46467_();
        long effigyUntil = data.m_128454_(EFFIGY_UNTIL);
        if (effigyUntil > 0L) {
            // An effigy vanishes once it expires or its owner is gone or no longer wears the enchantment.
            ServerPlayer owner = data.m_128403_("PumpkinEffigyOwner")
                    ? level.m_7654_().m_6846_().m_11259_(data.m_128342_("PumpkinEffigyOwner")) : null;
            // Removed when its time runs out, or when the owner is offline, dead, in another level
            // or no longer wears Effigy.
            if (now >= effigyUntil || owner == null || !owner.m_6084_() || owner.m_9236_() != level || headLevel(owner, PumpkinEnchantments.EFFIGY) <= 0) {
                stand.m_146870_();
                return;
            }
            // A missing or zero stored rank is treated as 1.
            int rank = Math.max(1, EnchantmentEnablement.rank(data, EFFIGY_RANK, "effigy"));
            setupScarecrow(stand, true);
            PumpkinCompanionEvents.lure(stand, rank);
            // Every 8 ticks, hostile non-boss mobs within 7 + 2 × rank blocks target the effigy
            // and walk to it at speed 1.05 + 0.05 × rank.
            if (stand.f_19797_ % 8 == 0) {
                double radius = 7.0D + rank * 2.0D;
                for (Mob mob : level.m_6443_(Mob.class, stand.m_20191_().m_82400_(radius), m -> m instanceof Enemy && !isBoss(m))) {
                    mob.m_6710_(stand);
                    mob.m_21573_().m_5624_(stand, 1.05D + rank * 0.05D);
                }
            }
            // Returns early so an effigy is never also handled as a scarecrow.
            return;
        }
        // A stand wearing a Scarecrow-enchanted head item repels hostiles within 5 + 3 × rank
        // blocks every 10 ticks; the raw level ignores the config switch.
        int rank = stand.m_6844_(EquipmentSlot.HEAD).getEnchantmentLevel(PumpkinEnchantments.SCARECROW);
        if (rank > 0) {
            setupScarecrow(stand, false);
            if (stand.f_19797_ % 10 == 0) {
                repelHostiles(level, stand.m_20182_(), 5.0D + rank * 3.0D, stand);
            }
        } else if (data.m_128471_(SCARECROW_ACTIVE)) {
            clearScarecrow(stand);
        }
    }

    /**
     * Triggered when the held item is a pumpkin with Jacklight and the block next to the clicked
     * face is air.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placeJacklight(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack held = player.m_21120_(event.getHand());
        if (!PumpkinEnchantment.isPumpkin(held) || held.getEnchantmentLevel(PumpkinEnchantments.JACKLIGHT) <= 0) {
            return;
        }
        BlockPos pos = event.getPos().m_121945_(event.getFace());
        ServerLevel level = player.m_284548_();
        if (!level.m_8055_(pos).m_60795_()) {
            return;
        }
        // The placed block faces opposite the player's direction and must pass the placement check
        // at that position.
        BlockState state = Blocks.f_50144_.m_49966_()
                .m_61124_(CarvedPumpkinBlock.f_51367_, player.m_6350_().m_122424_());
        if (!state.m_60710_(level, pos)) {
            return;
        }
        // The enchanted item is kept so breaking the block gives it back.
        ItemStack stored = held.m_41777_();
        // One copy is stored per position in the level's saved data; a player without the f_35937_
        // ability flag loses one item from the hand.
        stored.m_41764_(1);
        level.m_46597_(pos, state);
        JacklightPlacedData.get(level).put(pos, stored);
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        level.m_5594_(null, pos, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.0F, 0.82F);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breakJacklight(BlockEvent.BreakEvent event) {
        // Only breaks at a position recorded by placeJacklight are handled; HIGHEST priority takes
        // over before other handlers.
        if (!(event.getLevel() instanceof ServerLevel level) || !JacklightPlacedData.get(level).contains(event.getPos())) {
            return;
        }
        ItemStack stored = JacklightPlacedData.get(level).get(event.getPos());
        // The record is deleted before the block is removed, and the normal break is cancelled so
        // only the stored enchanted copy can come back.
        JacklightPlacedData.get(level).remove(event.getPos());
        event.setCanceled(true);
        level.m_7471_(event.getPos(), false);
        // The stored item is dropped at the block centre unless the breaker has the f_35937_
        // ability flag.
        if (!event.getPlayer().m_150110_().f_35937_ && !stored.m_41619_()) {
            level.m_7967_(new ItemEntity(level,
                    event.getPos().m_123341_() + 0.5D, event.getPos().m_123342_() + 0.35D, event.getPos().m_123343_() + 0.5D, stored));
        }
        level.m_5594_(null, event.getPos(), SoundEvents.f_12630_, SoundSource.BLOCKS, 1.0F, 0.90F);
    }

    private static void setupScarecrow(ArmorStand stand, boolean effigy) {
        // Sets the marker that tickArmorStand checks before clearScarecrow runs, then fixes three
        // rotations in a set pose.
        stand.getPersistentData().m_128379_(SCARECROW_ACTIVE, true);
        stand.m_31623_(new Rotations(0.0F, 0.0F, -90.0F));
        stand.m_31628_(new Rotations(0.0F, 0.0F, 90.0F));
        stand.m_31616_(new Rotations(0.0F, 0.0F, 0.0F));
        clearLegacyCostume(stand);
        // Arm visibility follows the armed state kept in ArmorStandEnchantments.
        if (ArmorStandEnchantments.isArmed(stand)) {
            stand.m_31675_(true);
        } else {
            stand.m_31675_(false);
        }
        if (effigy) {
            stand.m_31678_(true);
        }
    }

    /**
     * Empties chest, legs and feet items whose tag has the costume marker; they are deleted, not
     * dropped, and items without a tag are left alone.
     */
    private static void clearLegacyCostume(ArmorStand stand) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = stand.m_6844_(slot);
            if (stack.m_41782_() && stack.m_41783_().m_128471_(COSTUME)) {
                stand.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    private static void clearScarecrow(ArmorStand stand) {
        stand.getPersistentData().m_128473_(SCARECROW_ACTIVE);
        clearLegacyCostume(stand);
        // Restores the stand flags from ArmorStandEnchantments after removing the scarecrow pose
        // marker.
        ArmorStandEnchantments.syncFlags(stand);
        if (!ArmorStandEnchantments.isArmed(stand)) {
            stand.m_31675_(false);
        }
    }

    // Sends nearby hostiles fleeing, except those chasing an effigy or retaliating against the player.
    private static void repelHostiles(ServerLevel level, net.minecraft.world.phys.Vec3 origin, double radius, Entity source) {
        AABB box = new AABB(origin, origin).m_82400_(radius);
        for (Mob mob : level.m_6443_(Mob.class, box, m -> m instanceof Enemy && !isBoss(m))) {
            // Mobs already targeting either kind of effigy are skipped so the repel does not undo
            // the effigy's lure.
            if (mob.m_5448_() != null && (mob.m_5448_().getPersistentData().m_128441_(EFFIGY_UNTIL)
                    || mob.m_5448_().getPersistentData().m_128441_("PumpkinSoulEffigyUntil"))) {
                continue;
            }
            if (source instanceof Player player && mob.m_21188_() == player) {
                continue;
            }
            // Fleeing mobs run radius + 6 blocks from the origin, so past the edge of the repel
            // area.
            frighten(mob, origin, radius + 6.0D);
        }
    }

    private static void frighten(Mob mob, net.minecraft.world.phys.Vec3 origin, double distance) {
        net.minecraft.world.phys.Vec3 away = mob.m_20182_().m_82546_(origin);
        // A mob standing on the origin gets a fixed +X direction, because a zero vector cannot be
        // normalized.
        if (away.m_82556_() < 0.001D) {
            away = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);
        }
        away = away.m_82541_().m_82490_(distance);
        mob.m_6710_(null);
        // The target is dropped first so it does not override the path; the path keeps the mob's
        // own height, at speed 1.35.
        mob.m_21573_().m_26519_(mob.m_20185_() + away.f_82479_, mob.m_20186_(), mob.m_20189_() + away.f_82481_, 1.35D);
    }

    private static boolean isBoss(Mob mob) {
        // Only the Wither counts as a boss here.
        return mob instanceof WitherBoss;
    }
}
