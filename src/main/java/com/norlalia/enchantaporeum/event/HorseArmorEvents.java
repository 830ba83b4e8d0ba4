/*
 * Runs the horse-armor enchantments, mostly on the server, with one client-side jump path. On each
 * living tick, a horse's enchantment ranks are read from inventory slot 1 and turned into health
 * and speed modifiers, healing, frost and basalt walking, escort archers, ghost charges, aggro
 * concealment and particle trails. Helper entities are tagged in persistent data with owner, role,
 * slot index and remaining life, and the same tick handler sends tagged horses to tickSpectral
 * instead. Seismic Fart state lives in the horse's data: a charged jump arms it, leaving the
 * ground marks it airborne, and the next landing resolves it into a slam, with fall damage
 * cancelled while it is armed. Temporary basalt is tracked per level in a static map and restored
 * by the server tick or on level unload.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.mixin.AbstractHorseInventoryAccessor;
import com.norlalia.enchantaporeum.network.ArmorUtilityNetwork;
import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.FrostWalkerEnchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every handler is static and registered on the Forge event bus, so all shared state sits in
 * static fields or in entity persistent data.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HorseArmorEvents {

    /**
     * Public flag marking every spawned helper entity; drop, experience, arrow and target filters
     * all test it, and horseTick routes flagged horses away from the enchantment logic.
     */
    public static final String SPECTRAL = "EnchantaporeumSpectralHorseArmorEntity";

    /**
     * Keys written by mark: the owning player's UUID, a role string ("escort", "archer" or
     * "charge"), a slot index, and remaining life in ticks (charges only).
     */
    private static final String OWNER = "EnchantaporeumSpectralOwner";
    private static final String ROLE = "EnchantaporeumSpectralRole";
    private static final String INDEX = "EnchantaporeumSpectralIndex";
    private static final String LIFE = "EnchantaporeumSpectralLife";

    /**
     * CHARGE_ID is one UUID shared by all ghosts of a launch. LAST_CHARGE_HIT is written onto
     * victims so overlapping ghosts from the same charge hit each target once. CHARGE_READY on the
     * horse holds the game time of the next allowed charge.
     */
    private static final String CHARGE_ID = "EnchantaporeumSpectralChargeId";
    private static final String LAST_CHARGE_HIT = "EnchantaporeumLastSpectralCharge";
    private static final String CHARGE_READY = "EnchantaporeumGhostChargeReady";

    /**
     * Seismic keys live on the horse, except SEISMIC_READY_AT, which is stored on the rider so the
     * cooldown follows the player from horse to horse.
     */
    private static final String SEISMIC_ARMED = "EnchantaporeumSeismicFartArmed";
    private static final String SEISMIC_AIRBORNE = "EnchantaporeumSeismicFartAirborne";
    private static final String SEISMIC_RIDER = "EnchantaporeumSeismicFartRider";
    private static final String SEISMIC_RANK = "EnchantaporeumSeismicFartRank";
    private static final String SEISMIC_CHARGE = "EnchantaporeumSeismicFartCharge";
    private static final String SEISMIC_CHARGE_EXPIRES = "EnchantaporeumSeismicFartChargeExpires";
    private static final String SEISMIC_READY_AT = "EnchantaporeumSeismicFartReadyAt";
    /**
     * 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    private static final int SEISMIC_COOLDOWN_TICKS = 200;

    /**
     * Fixed UUIDs let setModifier find and replace its own modifier on every tick instead of
     * stacking a new one each time.
     */
    private static final UUID HEALTH = UUID.fromString("2c394a32-e355-47ce-bb4c-50e96b09c5a5");
    private static final UUID SPEED = UUID.fromString("82a267e5-841c-46b7-be3f-fb7d6dc5b87a");

    /**
     * Maps each level to the positions this class turned into basalt, each with the block it
     * replaced and its expiry time.
     */
    private static final Map<ServerLevel, Map<BlockPos, TemporaryBasalt>> BASALT = new HashMap<>();

    private HorseArmorEvents() {}

    @SubscribeEvent
    public static void horseTick(LivingEvent.LivingTickEvent event) {
        // Client copies of horses are skipped; everything below changes server-side state.
        if (!(event.getEntity() instanceof AbstractHorse horse) || horse.m_9236_().f_46443_) return;
        if (horse.getPersistentData().m_128471_(SPECTRAL)) { tickSpectral(horse); return; }

        ItemStack armor = armorStack(horse);
        int stable = rank(armor, ModEnchantments.STABLEHEART.get());
        int fleet = rank(armor, ModEnchantments.FLEETPLATE.get());
        int pale = rank(armor, ModEnchantments.PALE_BASTION.get());
        // Health bonus is 2 points per Stableheart rank, plus 3 extra ranks when Pale Bastion is
        // present and stableheart is enabled. For example, stable 2 with pale gives (2+3)*2 = 10.
        // Empty armor gives 0, so setModifier removes the bonus when armor is taken off.
        setModifier(horse.m_21051_(Attributes.f_22276_), HEALTH, "Stableheart",
            (stable + (Config.isEnabled("stableheart") && pale > 0 ? 3 : 0)) * 2D, AttributeModifier.Operation.ADDITION);
        // Multiplies total speed by 3.5% per rank, so rank 3 adds 10.5%.
        setModifier(horse.m_21051_(Attributes.f_22279_), SPEED, "Fleetplate",
            fleet * 0.035, AttributeModifier.Operation.MULTIPLY_TOTAL);

        if (!(horse.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity passenger = horse.m_6688_();
        // Arming runs before tickSeismicFart, so a jump armed this tick is marked airborne in the
        // same tick. Both run even with empty armor, so an armed slam still resolves after the
        // armor is removed.
        armRememberedSeismicFart(level, horse, passenger, armor);
        tickSeismicFart(level, horse, passenger);
        // With no armor, a player rider's escorts are cleared on every tick.
        if (armor.m_41619_()) {
            if (passenger instanceof ServerPlayer player) removeEscorts(level, player);
            return;
        }
        if (!(passenger instanceof ServerPlayer player)) return;

        // Every 80 ticks a hurt horse heals 0.25 + 0.25*rank, so rank 3 gives 1.0 health every 4
        // seconds.
        if (horse.f_19797_ % 80 == 0 && stable > 0 && horse.m_21223_() < horse.m_21233_()) {
            horse.m_5634_(0.25F + stable * 0.25F);
        }
        int frost = rank(armor, Enchantments.f_44974_);
        // Frost and basalt walking only act while the horse is on the ground.
        if (frost > 0 && horse.m_20096_()) FrostWalkerEnchantment.m_45018_(horse, level, horse.m_20183_(), frost);

        int basalt = rank(armor, GoldArmorEnchantments.BASALTWALKER);
        if (basalt > 0 && horse.m_20096_()) layBasalt(level, horse.m_20183_(), basalt);

        int escort = rank(armor, ModEnchantments.ESCORT.get());
        int wild = rank(armor, ModEnchantments.WILD_HUNT.get());
        // Escorts are kept up every second tick, and Wild Hunt forces three of them in wild mode.
        // Removal runs only every 10 ticks, and only when escort is disabled or neither
        // enchantment is present, so an odd tick with escorts active does nothing.
        if (Config.isEnabled("escort") && (escort > 0 || wild > 0) && horse.f_19797_ % 2 == 0)
            maintainEscorts(level, player, horse, wild > 0 ? 3 : escort, wild > 0);
        else if ((!Config.isEnabled("escort") || (escort <= 0 && wild <= 0)) && horse.f_19797_ % 10 == 0) removeEscorts(level, player);

        // Wild Hunt forces charge rank 3; a disabled ghost_charge config gives 0.
        int charge = Config.isEnabled("ghost_charge")
            ? (wild > 0 ? 3 : rank(armor, ModEnchantments.GHOST_CHARGE.get())) : 0;
        // Horizontal length of the motion vector in blocks per tick, shared by the charge and
        // Horsing Around thresholds.
        double speed = horse.m_20184_().m_165924_();
        long now = level.m_46467_();
        // A missing CHARGE_READY reads as 0, so a horse's first charge is never blocked. The rider
        // must be sprinting and moving faster than 0.18 blocks per tick.
        if (charge > 0 && player.m_20142_() && speed > 0.18 && now >= horse.getPersistentData().m_128454_(CHARGE_READY)) {
            launchCharge(level, player, horse, charge, wild > 0);
            // Cooldown is 180 - 20*rank with a floor of 100: rank 1 gives 160 ticks, rank 3 gives
            // 120, and Wild Hunt always 100.
            long cooldown = wild > 0 ? 100L : Math.max(100L, 180L - charge * 20L);
            // The stored ready time comes from CooldownDisplayManager.readyAt, while the display
            // is started with now + cooldown.
            horse.getPersistentData().m_128356_(CHARGE_READY, CooldownDisplayManager.readyAt(player, now, cooldown));
            CooldownDisplayManager.start(player, "ghost_charge", wild > 0 ? "Wild Hunt" : "Ghost Charge",
                    now, now + cooldown);
        }

        int clown = rank(armor, ModEnchantments.HORSING_AROUND.get());
        // Horsing Around fires at most once every 100 ticks and only when moving faster than 0.16.
        if (clown > 0 && speed > 0.16 && horse.f_19797_ % 100 == 0) horseAround(level, horse, player);

        boolean trojan = Config.isEnabled("trojan") && (rank(armor, ModEnchantments.TROJAN.get()) > 0 || wild > 0);
        if (trojan && horse.f_19797_ % 10 == 0) conceal(level, horse, player);
        // The trail runs every 4 ticks with Wild Hunt or Pale Bastion, and the wild flag picks the
        // particle type and count.
        if ((wild > 0 || pale > 0) && horse.f_19797_ % 4 == 0) secretTrail(level, horse, wild > 0);
    }

    /**
     * Runs on both sides for a jump charge; charges below 0.9, spectral horses and armor without
     * Seismic Fart are ignored.
     */
    public static void onChargedHorseJump(AbstractHorse horse, float charge) {
        if (horse.getPersistentData().m_128471_(SPECTRAL)) return;
        int seismic = seismicPower(armorStack(horse));
        if (seismic <= 0 || charge < 0.9F) return;

        // The client predicts the launch locally and reports it through ArmorUtilityNetwork. It
        // stops early when the rider's item cooldown for the armor item, set by armSeismicFart, is
        // still running.
        if (horse.m_9236_().f_46443_) {
            if (horse.m_6688_() instanceof Player player
                    && player.m_36335_().m_41519_(armorStack(horse).m_41720_())) {
                return;
            }
            Vec3 motion = horse.m_20184_();
            // Vertical launch is the larger of 1.18 and 1.9 times the jump-strength attribute;
            // strength 0.7 gives 1.33. The existing upward speed is kept if it is already higher.
            double launch = Math.max(1.18, horse.m_21133_(Attributes.f_22288_) * 1.9);
            horse.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, launch), motion.f_82481_);
            horse.f_19812_ = true;
            ArmorUtilityNetwork.sendSeismicHorseJump(horse.m_19879_());
            return;
        }

        // The server side arms only when a server player is the controlling rider.
        if (horse.m_9236_() instanceof ServerLevel level && horse.m_6688_() instanceof ServerPlayer player) {
            armSeismicFart(level, horse, player, seismic);
        }
    }

    /**
     * Arms on behalf of a named player, but only if the horse is in the player's level, the player
     * is its controlling rider, and the horse is not spectral.
     */
    public static void armSeismicFartFromRider(ServerPlayer player, AbstractHorse horse) {
        if (horse.m_9236_() != player.m_284548_() || horse.m_6688_() != player
                || horse.getPersistentData().m_128471_(SPECTRAL)) return;
        int seismic = seismicPower(armorStack(horse));
        if (seismic > 0) armSeismicFart(player.m_284548_(), horse, player, seismic);
    }

    /**
     * Stores a jump power of at least 90 for 40 game ticks, so armRememberedSeismicFart can arm
     * once the horse actually leaves the ground.
     */
    public static void rememberHorseJumpCharge(AbstractHorse horse, int power) {
        if (!(horse.m_9236_() instanceof ServerLevel level) || power < 90) return;
        int seismic = seismicPower(armorStack(horse));
        if (seismic <= 0) return;
        CompoundTag data = horse.getPersistentData();
        data.m_128405_(SEISMIC_CHARGE, power);
        data.m_128356_(SEISMIC_CHARGE_EXPIRES, level.m_46467_() + 40L);
    }

    /**
     * Missing keys read as 0, so with nothing remembered the expiry check fails at once. Arming
     * needs the horse off the ground and rising faster than 0.02 per tick, which stops a stored
     * charge from arming while the horse is falling.
     */
    private static void armRememberedSeismicFart(ServerLevel level, AbstractHorse horse,
                                                 LivingEntity passenger, ItemStack armor) {
        CompoundTag data = horse.getPersistentData();
        if (data.m_128471_(SEISMIC_ARMED) || horse.m_20096_() || horse.m_20184_().f_82480_ <= 0.02) return;
        if (level.m_46467_() > data.m_128454_(SEISMIC_CHARGE_EXPIRES)
                || data.m_128451_(SEISMIC_CHARGE) < 90) return;
        if (!(passenger instanceof ServerPlayer player)) return;
        int seismic = seismicPower(armor);
        if (seismic > 0) armSeismicFart(level, horse, player, seismic);
    }

    /**
     * Does nothing while already armed or while the rider's cooldown runs. Otherwise it starts the
     * cooldown, records the armed state, then applies the launch and effects.
     */
    private static void armSeismicFart(ServerLevel level, AbstractHorse horse, ServerPlayer player, int seismic) {
        CompoundTag data = horse.getPersistentData();
        if (data.m_128471_(SEISMIC_ARMED)) return;
        long now = level.m_46467_();
        CompoundTag playerData = player.getPersistentData();
        if (now < playerData.m_128454_(SEISMIC_READY_AT)) return;
        long readyAt = now + SEISMIC_COOLDOWN_TICKS;
        // The cooldown is written before arming, so a second call in the same tick fails the ready
        // check even apart from the armed flag.
        playerData.m_128356_(SEISMIC_READY_AT, readyAt);
        ItemStack armor = armorStack(horse);
        // Also sets a vanilla item cooldown on the armor item, which the client-side check in
        // onChargedHorseJump reads.
        if (!armor.m_41619_()) player.m_36335_().m_41524_(armor.m_41720_(), SEISMIC_COOLDOWN_TICKS);
        CooldownDisplayManager.start(player, "seismic_fart", "Seismic Fart", now, readyAt);

        data.m_128379_(SEISMIC_ARMED, true);
        data.m_128379_(SEISMIC_AIRBORNE, false);
        data.m_128362_(SEISMIC_RIDER, player.m_20148_());
        data.m_128405_(SEISMIC_RANK, seismic);
        // The remembered charge is dropped so armRememberedSeismicFart cannot arm again from the
        // same jump.
        data.m_128473_(SEISMIC_CHARGE);
        data.m_128473_(SEISMIC_CHARGE_EXPIRES);

        Vec3 motion = horse.m_20184_();
        double launch = Math.max(1.18, horse.m_21133_(Attributes.f_22288_) * 1.9);
        horse.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, launch), motion.f_82481_);
        horse.f_19812_ = true;
        horse.f_19864_ = true;
        // Fall distance is reset on horse and rider so the launch itself adds no fall damage.
        horse.f_19789_ = 0F;
        player.f_19789_ = 0F;
        // Particle count grows with rank: 12 + 3*3 = 21 at the fixed rank 3.
        level.m_8767_(ParticleTypes.f_123796_, horse.m_20185_(), horse.m_20186_() + 0.15D, horse.m_20189_(),
                12 + seismic * 3, 0.55D, 0.08D, 0.55D, 0.07D);
        level.m_8767_(ParticleTypes.f_123759_, horse.m_20185_(), horse.m_20186_() + 0.12D, horse.m_20189_(),
                14, 0.7D, 0.06D, 0.7D, 0.12D);
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_12321_, SoundSource.NEUTRAL,
                0.75F, 0.72F + seismic * 0.04F);
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_271535_, SoundSource.NEUTRAL,
                0.9F, 0.62F);
    }

    /**
     * Runs at highest priority and cancels every fall event for an armed horse or a player riding
     * one, whatever the height.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void seismicFartLandingProtection(LivingFallEvent event) {
        AbstractHorse horse = event.getEntity() instanceof AbstractHorse directHorse ? directHorse
                : event.getEntity() instanceof Player player && player.m_20202_() instanceof AbstractHorse mountedHorse
                ? mountedHorse : null;
        if (horse == null || !Config.isEnabled("seismic_fart")
                || !horse.getPersistentData().m_128471_(SEISMIC_ARMED)) return;
        event.setCanceled(true);
        event.getEntity().f_19789_ = 0F;
    }

    /**
     * Applies to the horse and to a player riding it. Reductions multiply one after another. For
     * example, 10 projectile damage with barding 3 gives 8.35, deflection 2 gives 7.01, and Pale
     * Bastion guard (0.88) leaves about 0.84.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        AbstractHorse horse = entity instanceof AbstractHorse direct ? direct
            : entity instanceof Player player && player.m_20202_() instanceof AbstractHorse ridden ? ridden : null;
        if (horse == null || horse.getPersistentData().m_128471_(SPECTRAL)) return;
        ItemStack armor = armorStack(horse);
        if (armor.m_41619_()) return;

        int pale = rank(armor, ModEnchantments.PALE_BASTION.get());
        int barding = Config.isEnabled("barding")
            ? (pale > 0 ? 3 : rank(armor, ModEnchantments.BARDING.get())) : 0;
        // Barding removes 5.5% per rank, so rank 3, which Pale Bastion forces, removes 16.5%.
        if (barding > 0) event.setAmount(event.getAmount() * (1F - barding * 0.055F));

        int deflection = rank(armor, ModEnchantments.HORSE_DEFLECTION.get());
        int guard = Config.isEnabled("spectral_guard")
            ? (pale > 0 ? 3 : rank(armor, ModEnchantments.SPECTRAL_GUARD.get())) : 0;
        // Counts as a projectile when the direct entity is an arrow or the source has either of
        // two damage types.
        boolean projectile = event.getSource().m_7640_() instanceof AbstractArrow
            || event.getSource().m_276093_(DamageTypes.f_268739_)
            || event.getSource().m_276093_(DamageTypes.f_268714_);
        if (projectile && deflection > 0) event.setAmount(event.getAmount() * (1F - deflection * 0.08F));
        if (projectile && guard > 0) {
            // Spectral Guard removes 22% per rank, but Pale Bastion replaces that with a flat 88%.
            float reduction = pale > 0 ? 0.88F : 0.22F * guard;
            event.setAmount(event.getAmount() * (1F - reduction));
            if (horse.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(),
                    7 + guard * 2, 0.5D, 0.55D, 0.5D, 0.03D);
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12346_,
                    SoundSource.NEUTRAL, 0.65F, 1.2F);
            }
        }

        int rebuff = Config.isEnabled("rebuff")
            ? (pale > 0 ? 3 : rank(armor, ModEnchantments.REBUFF.get())) : 0;
        // The causing entity must be living and not the victim itself. It takes 0.5 + 0.45*rank
        // damage from the horse, 1.85 at rank 3.
        if (rebuff > 0 && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != entity) {
            attacker.m_6469_(horse.m_269291_().m_269374_(horse), 0.5F + rebuff * 0.45F);
            // Y is zeroed so the push is horizontal. Near-zero offsets are skipped because
            // normalizing them gives no usable direction.
            Vec3 away = attacker.m_20182_().m_82546_(horse.m_20182_()).m_82542_(1D, 0D, 1D);
            if (away.m_82556_() > 0.01D) {
                away = away.m_82541_().m_82490_(0.18D + rebuff * 0.05D);
                attacker.m_5997_(away.f_82479_, 0.08D, away.f_82481_);
            }
        }
    }

    /**
     * Spectral helpers drop no items and no experience.
     */
    @SubscribeEvent public static void noDrops(LivingDropsEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(SPECTRAL)) event.setCanceled(true);
    }
    @SubscribeEvent public static void noExperience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(SPECTRAL)) event.setDroppedExperience(0);
    }

    /**
     * Only escort arrows carry OWNER. Such an arrow passes through spectral entities, the owner,
     * the owner's vehicle and the owner's allies. If the owner is offline, only the first two
     * checks apply.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectEscortOwner(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
            || !arrow.getPersistentData().m_128403_(OWNER)
            || !(event.getRayTraceResult() instanceof EntityHitResult entityHit)
            || !(arrow.m_9236_() instanceof ServerLevel level)) return;
        UUID ownerId = arrow.getPersistentData().m_128342_(OWNER);
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        Entity hit = entityHit.m_82443_();
        if (hit.getPersistentData().m_128471_(SPECTRAL) || hit.m_20148_().equals(ownerId)
                || (owner != null && (hit == owner.m_20202_() || hit.m_7307_(owner)))) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        var levels = BASALT.entrySet().iterator();
        while (levels.hasNext()) {
            var entry = levels.next();
            ServerLevel level = entry.getKey();
            long now = level.m_46467_();
            // Each expired entry is removed whatever happens. The original block comes back only
            // if the position is loaded and still holds the placed block, so a block that changed
            // meanwhile is left alone.
            entry.getValue().entrySet().removeIf(block -> {
                if (block.getValue().expires > now) return false;
                if (level.m_46749_(block.getKey()) && level.m_8055_(block.getKey()).m_60713_(Blocks.f_50137_))
                    level.m_7731_(block.getKey(), block.getValue().original, 3);
                return true;
            });
            // Empty level maps are dropped so unloaded or idle levels are not held in the static
            // map.
            if (entry.getValue().isEmpty()) levels.remove();
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { BASALT.clear(); }

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Unloading restores every tracked block for that level at once, whatever its expiry,
        // under the same loaded and still-placed checks.
        Map<BlockPos, TemporaryBasalt> changed = BASALT.remove(level);
        if (changed == null) return;
        for (Map.Entry<BlockPos, TemporaryBasalt> block : changed.entrySet()) {
            if (level.m_46749_(block.getKey()) && level.m_8055_(block.getKey()).m_60713_(Blocks.f_50137_))
                level.m_7731_(block.getKey(), block.getValue().original, 3);
        }
    }

    // Slot 1 of the horse inventory holds the armor.
    public static ItemStack armorStack(AbstractHorse horse) {
        // Reads the horse's private inventory through the mixin accessor; a container with one
        // slot or fewer yields the empty stack.
        SimpleContainer inventory = ((AbstractHorseInventoryAccessor) horse).enchantaporeum$getInventory();
        return inventory.m_6643_() > 1 ? inventory.m_8020_(1) : ItemStack.f_41583_;
    }

    private static int rank(ItemStack armor, Enchantment enchantment) {
        // Empty armor always ranks 0, so callers need no separate empty check.
        return armor.m_41619_() ? 0 : armor.getEnchantmentLevel(enchantment);
    }

    // Seismic Fart always acts at rank 3 when present.
    private static int seismicPower(ItemStack armor) {
        return rank(armor, ModEnchantments.SEISMIC_FART.get()) > 0 ? 3 : 0;
    }

    /**
     * Turning the config off clears any armed state, even in mid-air. While armed, horse and rider
     * fall distance is zeroed every tick. The slam needs a landing after the airborne flag was
     * set, so arming while grounded waits for the next jump.
     */
    private static void tickSeismicFart(ServerLevel level, AbstractHorse horse, LivingEntity passenger) {
        CompoundTag data = horse.getPersistentData();
        if (!Config.isEnabled("seismic_fart")) {
            clearSeismicFart(data);
            return;
        }
        if (!data.m_128471_(SEISMIC_ARMED)) return;
        horse.f_19789_ = 0F;
        if (passenger != null) passenger.f_19789_ = 0F;
        if (!horse.m_20096_()) {
            data.m_128379_(SEISMIC_AIRBORNE, true);
            return;
        }
        if (!data.m_128471_(SEISMIC_AIRBORNE)) return;

        // Rank read from the stored data, never below 1.
        int seismic = Math.max(1, EnchantmentEnablement.rank(data, SEISMIC_RANK, "seismic_fart"));
        ServerPlayer rider = data.m_128403_(SEISMIC_RIDER)
            ? level.m_7654_().m_6846_().m_11259_(data.m_128342_(SEISMIC_RIDER)) : null;
        // If the rider is offline, there is no slam, but the state is still cleared.
        if (rider != null) seismicFartSlam(level, horse, rider, seismic);
        clearSeismicFart(data);
    }

    /**
     * Radius is 2.5 + rank and damage 1.5 + 1.5*rank; at rank 3 that is 5.5 blocks and 6 damage.
     * The box query is narrowed to a sphere by the squared-distance check.
     */
    private static void seismicFartSlam(ServerLevel level, AbstractHorse horse, ServerPlayer rider, int rank) {
        double radius = 2.5D + rank;
        float damage = 1.5F + rank * 1.5F;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                horse.m_20191_().m_82377_(radius, 1.5D, radius),
                living -> validTarget(rider, living)
                    && living != horse
                    && living.m_20280_(horse) <= radius * radius)) {
            // Marked before the damage call, so a killing blow from the slam can credit the
            // enchantment.
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.SEISMIC_FART.get(), rider);
            // Targets that refuse the damage are not knocked back.
            if (!target.m_6469_(level.m_269111_().m_269075_(rider), damage)) continue;
            Vec3 away = target.m_20182_().m_82546_(horse.m_20182_()).m_82542_(1D, 0D, 1D);
            // A target standing at the horse's centre is pushed along the rider's horizontal look
            // direction.
            if (away.m_82556_() < 0.01D) away = rider.m_20154_().m_82542_(1D, 0D, 1D);
            if (away.m_82556_() > 0.01D) away = away.m_82541_();
            // At rank 3 the push is 0.52 horizontal and 0.55 upward.
            double shove = 0.28D + rank * 0.08D;
            target.m_5997_(away.f_82479_ * shove, 0.28D + rank * 0.09D, away.f_82481_ * shove);
            target.f_19864_ = true;
        }

        // Rubble particles use the block under the horse.
        BlockState ground = level.m_8055_(horse.m_20183_().m_7495_());
        BlockParticleOption rubble = new BlockParticleOption(ParticleTypes.f_123794_, ground);
        // Ring of 18 + 6*rank points, 36 at rank 3. Distances cycle through 0.72, 0.82 and 0.92 of
        // the radius.
        int points = 18 + rank * 6;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2D * i / points;
            double distance = radius * (0.72D + (i % 3) * 0.10D);
            double x = horse.m_20185_() + Math.cos(angle) * distance;
            double z = horse.m_20189_() + Math.sin(angle) * distance;
            level.m_8767_(rubble, x, horse.m_20186_() + 0.12D, z, 2, 0.08D, 0.04D, 0.08D, 0.06D);
        }
        level.m_8767_(ParticleTypes.f_123813_, horse.m_20185_(), horse.m_20186_() + 0.25D,
            horse.m_20189_(), 2 + rank, 0.45D, 0.10D, 0.45D, 0.02D);
        level.m_8767_(ParticleTypes.f_123796_, horse.m_20185_(), horse.m_20186_() + 0.15D, horse.m_20189_(),
            18 + rank * 6, radius * 0.28D, 0.12D, radius * 0.28D, 0.09D);
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_11980_, SoundSource.NEUTRAL,
            1.15F, 0.68F);
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL,
            0.75F + rank * 0.08F, 0.82F - rank * 0.05F);
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_271520_, SoundSource.NEUTRAL,
            0.95F, 0.58F);
    }

    private static void clearSeismicFart(CompoundTag data) {
        // Clears all six seismic keys.
        data.m_128473_(SEISMIC_ARMED); data.m_128473_(SEISMIC_AIRBORNE); data.m_128473_(SEISMIC_RIDER);
        data.m_128473_(SEISMIC_RANK); data.m_128473_(SEISMIC_CHARGE); data.m_128473_(SEISMIC_CHARGE_EXPIRES);
    }

    /**
     * Finds this owner's escorts within 48 blocks and keeps one per slot from 0 to wanted-1.
     * Escorts that are out of range or duplicated are discarded with their riders, for example
     * slots 1 and 2 when wanted drops from 3 to 1. Missing slots are spawned, then every escort is
     * repositioned and may fire.
     */
    private static void maintainEscorts(ServerLevel level, ServerPlayer owner, AbstractHorse mount, int wanted, boolean wild) {
        AABB search = mount.m_20191_().m_82400_(48D);
        List<SkeletonHorse> existing = level.m_6443_(SkeletonHorse.class, search,
            horse -> isRole(horse, owner, "escort"));
        existing.sort(Comparator.comparingInt(horse -> horse.getPersistentData().m_128451_(INDEX)));
        boolean[] occupied = new boolean[wanted];
        Iterator<SkeletonHorse> iterator = existing.iterator();
        while (iterator.hasNext()) {
            SkeletonHorse escort = iterator.next();
            int index = escort.getPersistentData().m_128451_(INDEX);
            if (index < 0 || index >= wanted || occupied[index]) {
                discardPair(escort);
                iterator.remove();
            } else occupied[index] = true;
        }
        for (int missing = 0; missing < wanted; missing++) {
            if (occupied[missing]) continue;
            // Each new escort gets the same three boolean setters that launchCharge uses on its
            // ghosts, and is marked so it is not despawned.
            SkeletonHorse escort = new SkeletonHorse(EntityType.f_20525_, level);
            mark(escort, owner, "escort", missing, 0);
            escort.m_21557_(true);
            escort.m_20331_(true);
            escort.m_20225_(true);
            escort.m_21530_();
            // The archer is a marked skeleton with a main-hand item. It mounts the escort after
            // both are added to the level.
            Skeleton archer = new Skeleton(EntityType.f_20524_, level);
            mark(archer, owner, "archer", missing, 0);
            archer.m_21557_(true);
            archer.m_20331_(true);
            archer.m_20225_(true);
            archer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            level.m_7967_(escort);
            level.m_7967_(archer);
            archer.m_7998_(escort, true);
            existing.add(escort);
        }
        // Sorted again because the newly spawned escorts were added at the end.
        existing.sort(Comparator.comparingInt(horse -> horse.getPersistentData().m_128451_(INDEX)));
        // With period 26, slot 0 fires when the tick mod 26 is 0 or 1, and slot 1 when (tick + 7)
        // mod 26 is below 2.
        for (SkeletonHorse escort : existing) {
            int index = escort.getPersistentData().m_128451_(INDEX);
            positionEscort(escort, mount, index, wanted);
            // Shots are staggered 7 ticks apart by slot. This runs every other tick, so a two-tick
            // window lets odd offsets still fire once per period.
            if ((mount.f_19797_ + index * 7) % (wild ? 18 : 26) < 2) fireEscort(level, owner, mount, escort, wild);
        }
    }

    /**
     * Uses a 64-block box around the owner and removes each matching escort along with its archer.
     */
    private static void removeEscorts(ServerLevel level, ServerPlayer owner) {
        for (SkeletonHorse escort : level.m_6443_(SkeletonHorse.class,
                owner.m_20191_().m_82400_(64D), horse -> isRole(horse, owner, "escort"))) discardPair(escort);
    }

    /**
     * Slots sit 2.4 blocks behind the mount, 1.7 apart, centred on its line. Three escorts get
     * side values -1, 0 and 1, at -1.7, 0 and 1.7 blocks.
     */
    private static void positionEscort(SkeletonHorse escort, AbstractHorse mount, int index, int total) {
        double side = index - (total - 1) * 0.5D;
        Vec3 forward = mount.m_20154_().m_82542_(1D, 0D, 1D).m_82541_();
        if (forward.m_82556_() < 0.01D) forward = new Vec3(0D, 0D, 1D);
        // Rotates forward by 90 degrees in the horizontal plane.
        Vec3 right = new Vec3(-forward.f_82481_, 0D, forward.f_82479_);
        Vec3 position = mount.m_20182_().m_82546_(forward.m_82490_(2.4D)).m_82549_(right.m_82490_(side * 1.7D));
        // Teleports only when more than 0.1 blocks off. Height always follows the mount, and
        // velocity is zeroed so escorts do not drift between ticks.
        if (escort.m_20238_(position) > 0.01D)
            escort.m_6021_(position.f_82479_, mount.m_20186_(), position.f_82481_);
        escort.m_146922_(mount.m_146908_());
        escort.m_146926_(0F);
        escort.m_20256_(Vec3.f_82478_);
    }

    /**
     * Fires only with a target and a skeleton riding the escort. The arrow leaves the archer's eye
     * position aimed at the target's eye height. Wild mode raises speed to 2.25 and base damage to
     * 2.25. OWNER is tagged so protectEscortOwner can filter hits.
     */
    private static void fireEscort(ServerLevel level, ServerPlayer owner, AbstractHorse mount,
                                   SkeletonHorse escort, boolean wild) {
        LivingEntity target = chooseTarget(level, owner, mount);
        if (target == null) return;
        Skeleton archer = escort.m_146895_() instanceof Skeleton skeleton ? skeleton : null;
        if (archer == null) return;
        Arrow arrow = new Arrow(level, archer);
        Vec3 start = archer.m_146892_();
        Vec3 aim = target.m_146892_().m_82546_(start);
        arrow.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        arrow.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, wild ? 2.25F : 1.85F, 1.5F);
        arrow.m_36781_(wild ? 2.25D : 1.5D);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.getPersistentData().m_128362_(OWNER, owner.m_20148_());
        level.m_7967_(arrow);
        level.m_8767_(ParticleTypes.f_123745_, start.f_82479_, start.f_82480_, start.f_82481_,
            wild ? 8 : 4, 0.1D, 0.1D, 0.1D, 0.03D);
        level.m_5594_(null, escort.m_20183_(), SoundEvents.f_12382_,
            SoundSource.NEUTRAL, 0.45F, wild ? 0.75F : 1.15F);
    }

    /**
     * Prefers the owner's last attacker within 20 blocks (400 is 20 squared). Otherwise it takes
     * the nearest mob within 16 blocks that targets the owner or the mount, or null.
     */
    private static LivingEntity chooseTarget(ServerLevel level, ServerPlayer owner, AbstractHorse mount) {
        LivingEntity aggressor = owner.m_21188_();
        if (validTarget(owner, aggressor) && aggressor.m_20280_(mount) <= 400D) return aggressor;
        return level.m_6443_(Mob.class, mount.m_20191_().m_82400_(16D),
                mob -> validTarget(owner, mob) && (mob.m_5448_() == owner || mob.m_5448_() == mount))
            .stream().min(Comparator.comparingDouble(mount::m_20280_)).orElse(null);
    }

    private static boolean validTarget(Player owner, LivingEntity target) {
        // The null test comes first, which chooseTarget relies on when the owner has no recorded
        // attacker.
        return target != null && target.m_6084_() && target != owner && !target.m_7307_(owner)
            && !target.getPersistentData().m_128471_(SPECTRAL);
    }

    /**
     * Spawns rank ghosts, or five for Wild Hunt, sharing one charge UUID. Each stores its flat
     * direction and a life of 26, or 34 for Wild Hunt. They start 1.5 blocks ahead of the mount,
     * 1.15 apart; rank 3 gives offsets -1.15, 0 and 1.15.
     */
    private static void launchCharge(ServerLevel level, ServerPlayer owner, AbstractHorse mount, int rank, boolean wild) {
        Vec3 forward = owner.m_20154_().m_82542_(1D, 0D, 1D).m_82541_();
        if (forward.m_82556_() < 0.01D) forward = new Vec3(0D, 0D, 1D);
        int count = wild ? 5 : rank;
        UUID charge = UUID.randomUUID();
        for (int i = 0; i < count; i++) {
            SkeletonHorse ghost = new SkeletonHorse(EntityType.f_20525_, level);
            mark(ghost, owner, "charge", i, wild ? 34 : 26);
            ghost.getPersistentData().m_128362_(CHARGE_ID, charge);
            ghost.getPersistentData().m_128347_("ChargeX", forward.f_82479_);
            ghost.getPersistentData().m_128347_("ChargeZ", forward.f_82481_);
            ghost.m_21557_(true);
            ghost.m_20331_(true);
            ghost.m_20225_(true);
            Vec3 right = new Vec3(-forward.f_82481_, 0D, forward.f_82479_);
            double side = i - (count - 1) * 0.5D;
            Vec3 start = mount.m_20182_().m_82549_(forward.m_82490_(1.5D)).m_82549_(right.m_82490_(side * 1.15D));
            ghost.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
            ghost.m_146922_(owner.m_146908_());
            level.m_7967_(ghost);
        }
        level.m_5594_(null, mount.m_20183_(), SoundEvents.f_12425_, SoundSource.NEUTRAL,
            0.85F, wild ? 0.62F : 0.9F);
    }

    private static void tickSpectral(AbstractHorse horse) {
        if (!(horse.m_9236_() instanceof ServerLevel level)
            || !horse.getPersistentData().m_128403_(OWNER)) { horse.m_146870_(); return; }
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(horse.getPersistentData().m_128342_(OWNER));
        String role = horse.getPersistentData().m_128461_(ROLE);
        // An absent or dead owner removes the horse and its rider.
        if (owner == null || !owner.m_6084_()) { discardPair(horse); return; }

        // Escorts are only checked for validity here; maintainEscorts, driven by the owner's
        // horse, moves them.
        if (role.equals("escort")) {
            if (!Config.isEnabled("escort")) { discardPair(horse); return; }
            if (!(owner.m_20202_() instanceof AbstractHorse mount)
                || (rank(armorStack(mount), ModEnchantments.ESCORT.get()) <= 0
                    && rank(armorStack(mount), ModEnchantments.WILD_HUNT.get()) <= 0)) discardPair(horse);
            return;
        }
        if (!role.equals("charge")) return;
        if (!Config.isEnabled("ghost_charge")) { discardPair(horse); return; }

        CompoundTag data = horse.getPersistentData();
        // Life counts down before the check, so a life of 26 gives 25 moves of 0.72 blocks, about
        // 18 blocks; 34 gives about 23.8.
        int life = data.m_128451_(LIFE) - 1;
        data.m_128405_(LIFE, life);
        if (life <= 0) { horse.m_146870_(); return; }
        Vec3 direction = new Vec3(data.m_128459_("ChargeX"), 0D, data.m_128459_("ChargeZ"));
        Vec3 next = horse.m_20182_().m_82549_(direction.m_82490_(0.72D));
        // The ghost vanishes as soon as its next step would collide.
        if (!level.m_45756_(horse, horse.m_20191_().m_82383_(direction.m_82490_(0.72D)))) { horse.m_146870_(); return; }
        horse.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
        UUID charge = data.m_128342_(CHARGE_ID);
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                horse.m_20191_().m_82400_(0.45D), living -> validTarget(owner, living))) {
            // A target already hit by this charge UUID is skipped. Each new victim takes 2.25
            // damage credited to the owner and a 0.8 forward push.
            if (target.getPersistentData().m_128403_(LAST_CHARGE_HIT)
                && target.getPersistentData().m_128342_(LAST_CHARGE_HIT).equals(charge)) continue;
            target.getPersistentData().m_128362_(LAST_CHARGE_HIT, charge);
            target.m_6469_(level.m_269111_().m_269075_(owner), 2.25F);
            target.m_5997_(direction.f_82479_ * 0.8D, 0.22D, direction.f_82481_ * 0.8D);
        }
        if (horse.f_19797_ % 2 == 0)
            level.m_8767_(ParticleTypes.f_123746_, horse.m_20185_(), horse.m_20186_() + 0.7D, horse.m_20189_(),
                3, 0.25D, 0.35D, 0.25D, 0.02D);
    }

    /**
     * Bumps the horse up by 0.22 and pushes hostile mobs within 2.2 blocks away horizontally by
     * 0.55.
     */
    private static void horseAround(ServerLevel level, AbstractHorse horse, ServerPlayer owner) {
        horse.m_20256_(horse.m_20184_().m_82520_(0D, 0.22D, 0D));
        for (Mob mob : level.m_6443_(Mob.class, horse.m_20191_().m_82400_(2.2D),
                mob -> mob instanceof Enemy && validTarget(owner, mob))) {
            Vec3 away = mob.m_20182_().m_82546_(horse.m_20182_()).m_82542_(1D, 0D, 1D).m_82541_();
            mob.m_5997_(away.f_82479_ * 0.55D, 0.18D, away.f_82481_ * 0.55D);
        }
        level.m_5594_(null, horse.m_20183_(), SoundEvents.f_11972_,
            SoundSource.NEUTRAL, 0.75F, 1.15F);
        level.m_8767_(ParticleTypes.f_123748_, horse.m_20185_(), horse.m_20186_() + 0.8D, horse.m_20189_(),
            8, 0.45D, 0.35D, 0.45D, 0.04D);
    }

    // Drops aggro on the rider unless the mob was provoked by or is fighting the rider.
    private static void conceal(ServerLevel level, AbstractHorse horse, ServerPlayer rider) {
        // Checks mobs within 14 blocks that target the rider or the horse.
        for (Mob mob : level.m_6443_(Mob.class, horse.m_20191_().m_82400_(14D),
                mob -> mob.m_5448_() == rider || mob.m_5448_() == horse)) {
            if (mob.m_21188_() != rider && rider.m_21214_() != mob) mob.m_6710_(null);
        }
    }

    /**
     * Wild Hunt uses a different particle and three per burst instead of two.
     */
    private static void secretTrail(ServerLevel level, AbstractHorse horse, boolean wild) {
        level.m_8767_(wild ? ParticleTypes.f_235898_ : ParticleTypes.f_123808_, horse.m_20185_(),
            horse.m_20186_() + 0.18D, horse.m_20189_(), wild ? 3 : 2, 0.45D, 0.08D, 0.45D, 0.015D);
    }

    /**
     * Scans a (2r+1) square one block below the horse, with r = 1 + rank; rank 1 covers 5x5 = 25
     * positions. Only lava that is a fluid source is replaced, and it stays for 80 ticks.
     */
    private static void layBasalt(ServerLevel level, BlockPos center, int rank) {
        int radius = 1 + rank;
        Map<BlockPos, TemporaryBasalt> changed = BASALT.computeIfAbsent(level, ignored -> new HashMap<>());
        for (BlockPos cursor : BlockPos.m_121940_(center.m_7918_(-radius, -1, -radius),
                center.m_7918_(radius, -1, radius))) {
            // The scan reuses one mutable cursor, so an immutable copy is needed as the map key.
            BlockPos pos = cursor.m_7949_();
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_49991_) && level.m_6425_(pos).m_76170_()) {
                // putIfAbsent keeps the first original state and expiry. A tracked position no
                // longer holds lava, so it is only rechecked after serverTick restores it.
                changed.putIfAbsent(pos, new TemporaryBasalt(state, level.m_46467_() + 80L));
                level.m_7731_(pos, Blocks.f_50137_.m_49966_(), 3);
            }
        }
    }

    /**
     * Life is written only when positive, so escorts and archers carry no LIFE key.
     */
    private static void mark(LivingEntity entity, Player owner, String role, int index, int life) {
        CompoundTag data = entity.getPersistentData();
        data.m_128379_(SPECTRAL, true);
        data.m_128362_(OWNER, owner.m_20148_());
        data.m_128359_(ROLE, role);
        data.m_128405_(INDEX, index);
        if (life > 0) data.m_128405_(LIFE, life);
    }

    private static boolean isRole(LivingEntity entity, Player owner, String role) {
        CompoundTag data = entity.getPersistentData();
        // Matches only flagged entities with this exact owner UUID and role.
        return data.m_128471_(SPECTRAL) && data.m_128403_(OWNER)
            && data.m_128342_(OWNER).equals(owner.m_20148_()) && role.equals(data.m_128461_(ROLE));
    }

    private static void discardPair(AbstractHorse horse) {
        // Passengers are copied first because discarding them changes the horse's passenger list
        // during the loop.
        for (Entity passenger : List.copyOf(horse.m_20197_())) passenger.m_146870_();
        horse.m_146870_();
    }

    /**
     * Does nothing for a missing attribute. An amount within 0.00001 of zero removes the modifier.
     * Otherwise it is replaced only when the operation or amount has changed, so unchanged ticks
     * leave the attribute alone.
     */
    private static void setModifier(AttributeInstance attribute, UUID id, String name,
                                    double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier old = attribute.m_22111_(id);
        if (Math.abs(amount) < 0.00001D) {
            if (old != null) attribute.m_22120_(id);
            return;
        }
        if (old == null || old.m_22217_() != operation || !(Math.abs(old.m_22218_() - amount) < 0.00001D)) {
            if (old != null) attribute.m_22120_(id);
            attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
        }
    }

    /**
     * Replaced block state and the game time after which serverTick restores it.
     */
    private record TemporaryBasalt(BlockState original, long expires) {}
}
