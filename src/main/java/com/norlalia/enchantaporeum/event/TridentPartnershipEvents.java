/*
 * Gives trident enchantments their combat and movement effects through event handlers and per-tick
 * bookkeeping. When a trident enters a level, the enchantment levels of its source weapon are
 * copied into the trident's persistent data. If any of them is present, the trident is tracked
 * until it is gone. The impact, hurt and death handlers read those stored levels, or the held
 * item's levels for direct melee hits. They scale damage, apply status effects and queue timed
 * effects into static lists, which the server tick advances and prunes. Per-entity state such as
 * capacitor charges, riptide counters, hydroplane glide and pending durability refunds lives in
 * each entity's persistent data and is advanced by the player tick.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TridentPartnershipEvents {
	/**
	 * Every persistent-data key this class writes starts with this prefix, on tridents, owners and
	 * players alike.
	 */
	private static final String PREFIX = "enchantaporeum:partner_";
	/**
	 * Parallel to the enchantments array in remember: NAMES[i] is the key suffix for
	 * enchantments[i]. Both arrays must keep the same order and length, so a new enchantment is
	 * added to both at the same index.
	 */
	private static final String[] NAMES = {
		"dragline", "reentry", "catch", "orbit", "capacitor", "grounding", "stormfront", "arc",
		"aftershock", "wakebreaker", "slipstream", "battering_current", "vortex_guard", "hydroplane",
		"predation", "open_wound", "breachpoint", "feeding_frenzy", "salvage", "tempered_shaft", "seismic_cast", "waterspout"
	};
	/**
	 * The capacitor keys are stored on the owner, not the trident. Charges are banked there,
	 * capacity is the highest capacitor rank seen, and the two HUD keys track what the client
	 * display was last told.
	 */
	private static final String CAPACITOR_CHARGES = PREFIX + "capacitor_charges";
	private static final String CAPACITOR_CAPACITY = PREFIX + "capacitor_capacity";
	private static final String CAPACITOR_HUD_VISIBLE = PREFIX + "capacitor_hud_visible";
	private static final String CAPACITOR_HUD_FLASH_TICKS = PREFIX + "capacitor_hud_flash_ticks";
	/**
	 * RIPTIDE_HITS counts successive hits for battering current and is capped at 5. The collision
	 * grace is set to 5 while the spin flag is on and counts down afterwards, so collisions just
	 * after the spin still count as riptide hits.
	 */
	private static final String RIPTIDE_HITS = PREFIX + "riptide_hits";
	private static final String RIPTIDE_COLLISION_GRACE = PREFIX + "riptide_collision_grace";
	/**
	 * Game time of the owner's last wakebreaker burst, used by canTriggerWake for a 4-tick
	 * lockout.
	 */
	private static final String WAKE_LAST_TRIGGER = PREFIX + "wake_last_trigger";
	private static final String SLIPSTREAM_TICKS = PREFIX + "slipstream_ticks";
	/**
	 * The hydroplane keys hold: the glide ticks left, the rank, a horizontal unit direction,
	 * whether the glide has started, and the last applied speed, which decays each tick.
	 */
	private static final String HYDROPLANE_TICKS = PREFIX + "hydroplane_ticks";
	private static final String HYDROPLANE_LEVEL = PREFIX + "hydroplane_level";
	private static final String HYDROPLANE_DIRECTION_X = PREFIX + "hydroplane_direction_x";
	private static final String HYDROPLANE_DIRECTION_Z = PREFIX + "hydroplane_direction_z";
	private static final String HYDROPLANE_STARTED = PREFIX + "hydroplane_started";
	private static final String HYDROPLANE_SPEED = PREFIX + "hydroplane_speed";
	/**
	 * Pending repair points added by tempered shaft and salvage. The player tick spends them on
	 * the first damaged trident in the inventory.
	 */
	private static final String DURABILITY_REFUNDS = PREFIX + "durability_refunds";

	/**
	 * Thrown tridents that carry at least one partner enchantment. Entries are removed in
	 * tickTridents once the entity fails its alive check or is marked removed.
	 */
	private static final List<PartnerTrident> TRIDENTS = new ArrayList<>();
	/**
	 * Each effect list drops its oldest entry when a new one would exceed its cap. The caps are 16
	 * orbits, 20 aftershocks, 8 ground fields and 18 waterspouts. Open wounds allow one per
	 * victim, and ripples have no cap.
	 */
	private static final List<OrbitingStrike> ORBITS = new ArrayList<>();
	private static final List<Aftershock> AFTERSHOCKS = new ArrayList<>();
	private static final List<GroundField> GROUND_FIELDS = new ArrayList<>();
	private static final List<OpenWound> OPEN_WOUNDS = new ArrayList<>();
	private static final List<SurfaceRipple> RIPPLES = new ArrayList<>();
	private static final List<Waterspout> WATERSPOUTS = new ArrayList<>();
	/**
	 * Attacker UUIDs whose wakebreaker burst is in progress. The add fails while the UUID is
	 * present, so a re-entrant hurt event for the same attacker cannot start a second burst; the
	 * finally block always releases the entry.
	 */
	private static final Set<UUID> WAKE_GUARD = new HashSet<>();

	private TridentPartnershipEvents() {}

	/**
	 * Arms a hydroplane glide when a player releases a stack that has hydroplane and the
	 * enchantment read into riptide, charged for at least 10 ticks. chargedTicks is the stack's
	 * m_41779_ value minus the event's remaining duration; for example, 72000 minus 71985 gives
	 * 15, which arms the glide.
	 */
	@SubscribeEvent
	public static void armHydroplane(LivingEntityUseItemEvent.Stop event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		ItemStack stack = event.getItem();
		int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.HYDROPLANE.get(), stack);
		int riptide = EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44957_, stack);
		int chargedTicks = stack.m_41779_() - event.getDuration();
		if (level <= 0 || riptide <= 0 || chargedTicks < 10) return;
		Vec3 look = player.m_20252_(1.0F);
		// Only the horizontal part of the look vector is kept. It is normalized only when not near
		// zero; a near-zero direction is stored as is, and playerMovement then falls back to the
		// look vector.
		Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
		if (horizontal.m_82556_() > 1.0E-4) horizontal = horizontal.m_82541_();
		CompoundTag data = player.getPersistentData();
		// The glide lasts 20 + 8 per rank ticks, so rank 2 gives 36 ticks.
		data.m_128405_(HYDROPLANE_TICKS, 20 + level * 8);
		data.m_128405_(HYDROPLANE_LEVEL, level);
		data.m_128347_(HYDROPLANE_DIRECTION_X, horizontal.f_82479_);
		data.m_128347_(HYDROPLANE_DIRECTION_Z, horizontal.f_82481_);
		// Clearing started and speed makes the next movement tick treat the glide as freshly armed
		// and compute a new launch speed.
		data.m_128473_(HYDROPLANE_STARTED);
		data.m_128473_(HYDROPLANE_SPEED);
	}

	/**
	 * Snapshots the source weapon's enchantment levels onto the trident as it joins, so later
	 * handlers read the levels as thrown, not whatever the owner holds then. Tridents without a
	 * living owner, or whose weapon lookup returns an empty stack, are skipped.
	 */
	@SubscribeEvent
	public static void remember(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)) return;
		if (!(trident.m_19749_() instanceof LivingEntity owner)) return;
		ItemStack stack = com.norlalia.enchantaporeum.compat.ProjectileSourceData.weapon(
			trident, owner, com.norlalia.enchantaporeum.compat.ProjectileSourceData.Family.TRIDENT);
		if (stack.m_41619_()) return;
		Enchantment[] enchantments = {
			ModEnchantments.DRAGLINE.get(), ModEnchantments.REENTRY.get(), ModEnchantments.CATCH.get(),
			ModEnchantments.ORBIT.get(), ModEnchantments.CAPACITOR.get(), ModEnchantments.GROUNDING.get(),
			ModEnchantments.STORMFRONT.get(), ModEnchantments.ARC.get(), ModEnchantments.AFTERSHOCK.get(),
			ModEnchantments.WAKEBREAKER.get(), ModEnchantments.SLIPSTREAM.get(), ModEnchantments.BATTERING_CURRENT.get(),
			ModEnchantments.VORTEX_GUARD.get(), ModEnchantments.HYDROPLANE.get(), ModEnchantments.PREDATION.get(),
			ModEnchantments.OPEN_WOUND.get(), ModEnchantments.BREACHPOINT.get(), ModEnchantments.FEEDING_FRENZY.get(),
			ModEnchantments.SALVAGE.get(), ModEnchantments.TEMPERED_SHAFT.get(), ModEnchantments.SEISMIC_CAST.get(),
			ModEnchantments.WATERSPOUT.get()
		};
		// Only levels above zero are written, so a missing key reads back as 0 in the later rank
		// lookups.
		boolean any = false;
		for (int i = 0; i < enchantments.length; i++) {
			int level = EnchantmentLevels.getItemEnchantmentLevel(enchantments[i], stack);
			if (level > 0) {
				trident.getPersistentData().m_128405_(PREFIX + NAMES[i], level);
				any = true;
			}
		}
		// Loyalty and channeling are written even when zero. The trident is tracked only if some
		// partner enchantment was found, and its position at join becomes the origin for distance
		// checks.
		trident.getPersistentData().m_128405_(PREFIX + "loyalty", EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44955_, stack));
		trident.getPersistentData().m_128405_(PREFIX + "channeling", EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44958_, stack));
		if (any) TRIDENTS.add(new PartnerTrident(trident, trident.m_20182_(), owner));
	}

	/**
	 * Runs at HIGH priority on every projectile impact, but only tracked tridents in a ServerLevel
	 * are handled. It updates the throw distance, remembers a living target, settles the storm
	 * flag and then dispatches each impact effect.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void impact(ProjectileImpactEvent event) {
		if (!(event.getProjectile() instanceof ThrownTrident trident) || !(trident.m_9236_() instanceof ServerLevel level)) return;
		PartnerTrident tracked = findTracked(trident);
		CompoundTag data = trident.getPersistentData();
		if (tracked == null) return;
		Vec3 hit = event.getRayTraceResult().m_82450_();
		// maxDistance keeps the farthest point reached from the throw origin. It feeds both the
		// tempered shaft threshold and the reentry bonus.
		tracked.maxDistance = Math.max(tracked.maxDistance, tracked.origin.m_82554_(hit));
		LivingEntity target = event.getRayTraceResult() instanceof EntityHitResult entityHit
			&& entityHit.m_82443_() instanceof LivingEntity living ? living : null;
		// A block hit leaves target null here but keeps any earlier target on the tracked entry,
		// which dragline still uses.
		if (target != null) tracked.target = target;
		boolean channeling = data.m_128451_(PREFIX + "channeling") > 0;
		// storm needs channeling on the trident plus both level checks at the hit block.
		// handleChanneling is called either way, because its capacitor branch also acts when storm
		// is false.
		boolean storm = channeling && level.m_46470_()
			&& level.m_45527_(net.minecraft.core.BlockPos.m_274446_(hit));
		handleChanneling(level, trident, target, hit, storm);
		int orbit = EnchantmentEnablement.rank(data, PREFIX + "orbit", "orbit");
		// Orbit is queued only on an entity hit and only if TridentEffectCooldowns.tryActivate,
		// given 80 and the label, returns true. It lasts 35 + 10 per rank ticks, so rank 2 gives
		// 55 ticks.
		if (orbit > 0 && target != null && trident.m_19749_() instanceof LivingEntity ownerLife && TridentEffectCooldowns.tryActivate(trident, ownerLife, level, 80, "Orbit")) {
			if (ORBITS.size() >= 16) ORBITS.remove(0);
			ORBITS.add(new OrbitingStrike(level, target, trident.m_19749_(), orbit, level.m_46467_(), level.m_46467_() + 35L + orbit * 10L));
		}
		int shaft = EnchantmentEnablement.rank(data, PREFIX + "tempered_shaft", "tempered_shaft");
		// Tempered shaft needs a throw distance of at least 12 - 1.5 per rank and then rolls 0.35
		// + 0.15 per rank. At rank 2 that is 9 blocks and a 0.65 chance; from rank 5 up the chance
		// reaches 1, so every qualifying hit adds one refund.
		if (shaft > 0 && target != null && tracked.maxDistance >= 12.0 - shaft * 1.5
			&& trident.m_19749_() instanceof LivingEntity ownerForShaft) {
			if (level.f_46441_.m_188501_() < 0.35F + shaft * 0.15F) {
				ownerForShaft.getPersistentData().m_128405_(DURABILITY_REFUNDS,
					ownerForShaft.getPersistentData().m_128451_(DURABILITY_REFUNDS) + 1);
			}
		}
		// Seismic cast and waterspout only trigger on block hits where the fluid at the hit block
		// lacks the f_13131_ tag. Each one passes its own number and label to the cooldown check.
		if (event.getRayTraceResult() instanceof net.minecraft.world.phys.BlockHitResult blockHit
			&& !level.m_6425_(blockHit.m_82425_()).m_205070_(net.minecraft.tags.FluidTags.f_13131_)) {
			int seismic = EnchantmentEnablement.rank(data, PREFIX + "seismic_cast", "seismic_cast");
			if (seismic > 0 && trident.m_19749_() instanceof LivingEntity ownerForSeismic
				&& TridentEffectCooldowns.tryActivate(trident, ownerForSeismic, level, 100, "Seismic Cast")) {
				createSeismicRipple(level, blockHit.m_82425_(), trident.m_19749_(), seismic);
			}
			int spout = EnchantmentEnablement.rank(data, PREFIX + "waterspout", "waterspout");
			if (spout > 0 && trident.m_19749_() instanceof LivingEntity ownerForSpout
				&& TridentEffectCooldowns.tryActivate(trident, ownerForSpout, level, 140, "Waterspout")) {
				createWaterspouts(level, hit, trident.m_19749_(), spout);
			}
		}
	}

	/**
	 * Applies capacitor, stormfront, arc, aftershock and grounding for one impact. The capacitor
	 * charges on storm hits and discharges on non-storm entity hits. Everything after the
	 * capacitor block runs only when storm is true.
	 */
	private static void handleChanneling(ServerLevel level, ThrownTrident trident, LivingEntity target,
			Vec3 hit, boolean storm) {
		CompoundTag data = trident.getPersistentData();
		LivingEntity owner = trident.m_19749_() instanceof LivingEntity living ? living : null;
		if (owner == null) return;
		int capacitor = EnchantmentEnablement.rank(data, PREFIX + "capacitor", "capacitor");
		if (capacitor > 0) {
			if (storm) {
				int old = owner.getPersistentData().m_128451_(CAPACITOR_CHARGES);
				// Charges grow by one per storm hit, up to the capacitor rank. At rank 3 with 3
				// charges, next equals old, so no particles, sound or sync happen.
				int next = Math.min(capacitor, old + 1);
				owner.getPersistentData().m_128405_(CAPACITOR_CHARGES, next);
				// Capacity keeps the largest rank seen, so the HUD shows the bigger bar even if a
				// lower-rank trident adds a charge.
				owner.getPersistentData().m_128405_(CAPACITOR_CAPACITY,
					Math.max(capacitor, owner.getPersistentData().m_128451_(CAPACITOR_CAPACITY)));
				if (next > old) {
					level.m_8767_(ParticleTypes.f_175830_, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(),
						22 + capacitor * 6, 0.35, 0.55, 0.35, 0.12);
					level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS,
						0.55F, 1.35F);
					syncCapacitorNow(owner, capacitor, true);
				}
			} else if (target != null && owner.getPersistentData().m_128451_(CAPACITOR_CHARGES) > 0) {
				// A non-storm entity hit spends one charge for 3 + 2 per rank damage, so rank 3
				// deals 9. Capacity is cleared once the charges run out.
				int remaining = owner.getPersistentData().m_128451_(CAPACITOR_CHARGES) - 1;
				owner.getPersistentData().m_128405_(CAPACITOR_CHARGES, remaining);
				if (remaining <= 0) owner.getPersistentData().m_128473_(CAPACITOR_CAPACITY);
				target.m_6469_(level.m_269111_().m_269548_(), 3.0F + capacitor * 2.0F);
				visualLightning(level, target.m_20182_());
				syncCapacitorNow(owner, capacitor, true);
			}
		}
		if (!storm) return;
		int stormfront = EnchantmentEnablement.rank(data, PREFIX + "stormfront", "stormfront");
		if (stormfront > 0 && TridentEffectCooldowns.tryActivate(trident, owner, level, 100, "Stormfront")) {
			// Stormfront hits every living entity within 3 + 1.5 per rank of the impact point,
			// except the owner and the direct target. Rank 2 gives radius 6 and 5 damage.
			double radius = 3.0 + stormfront * 1.5;
			for (LivingEntity nearby : level.m_6443_(LivingEntity.class, new AABB(hit, hit).m_82400_(radius),
				LivingEntity::m_6084_)) {
				if (nearby == owner || nearby == target) continue;
				nearby.m_6469_(level.m_269111_().m_269548_(), 2.0F + stormfront * 1.5F);
			}
			level.m_8767_(ParticleTypes.f_235902_, hit.f_82479_, hit.f_82480_, hit.f_82481_,
				3 + stormfront, radius * 0.3, 0.25, radius * 0.3, 0.0);
		}
		int arc = EnchantmentEnablement.rank(data, PREFIX + "arc", "arc");
		if (arc > 0 && target != null) {
			// Arc candidates are alive, not the target or owner, and pass m_20071_, within the
			// target's box grown by 5 + 2 per rank.
			List<LivingEntity> wet = level.m_6443_(LivingEntity.class,
				target.m_20191_().m_82400_(5.0 + arc * 2.0),
				candidate -> candidate.m_6084_() && candidate != target && candidate != owner
					&& candidate.m_20071_());
			// At most 2 per rank victims are taken, in the order the query returns them. Damage
			// falls by 0.75 per index with a floor of 1; for arc 2 that is 6.5, 5.75, 5.0 and
			// 4.25.
			for (int i = 0; i < Math.min(arc * 2, wet.size()); i++) {
				LivingEntity victim = wet.get(i);
				victim.m_6469_(level.m_269111_().m_269548_(), Math.max(1.0F, 4.5F + arc - i * 0.75F));
				drawElectricLine(level, target.m_146892_(), victim.m_146892_());
			}
		}
		int aftershock = EnchantmentEnablement.rank(data, PREFIX + "aftershock", "aftershock");
		if (aftershock > 0 && target != null && TridentEffectCooldowns.tryActivate(trident, owner, level, 80, "Aftershock")) {
			if (AFTERSHOCKS.size() >= 20) AFTERSHOCKS.remove(0);
			// The first aftershock pulse comes 20 ticks after impact, and there are rank + 1
			// pulses in total.
			AFTERSHOCKS.add(new Aftershock(level, target, owner, aftershock,
				level.m_46467_() + 20L, aftershock + 1));
		}
		int grounding = EnchantmentEnablement.rank(data, PREFIX + "grounding", "grounding");
		// Grounding only forms on storm hits that struck no living entity. The field lasts 80 + 30
		// per rank ticks.
		if (grounding > 0 && target == null && TridentEffectCooldowns.tryActivate(trident, owner, level, 100, "Grounding")) {
			if (GROUND_FIELDS.size() >= 8) GROUND_FIELDS.remove(0);
			GROUND_FIELDS.add(new GroundField(level, hit, owner, grounding, level.m_46467_() + 80L + grounding * 30L));
		}
	}

	/**
	 * Runs at LOWEST priority, so its multipliers apply to the amount left by handlers at higher
	 * priorities. It covers vortex guard for the victim, riptide-hit effects for the attacker, and
	 * effects on victims that pass m_20071_.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void combatPartners(LivingHurtEvent event) {
		LivingEntity victim = event.getEntity();
		Entity source = event.getSource().m_7640_();
		Entity attacker = event.getSource().m_7639_();
		// Vortex guard cuts hurt by 18% per level for a player victim whose spin flag is on and
		// whose damage carries the f_268524_ tag. Level 3 multiplies the amount by 0.46.
		if (victim instanceof Player player && player.m_21209_()
			&& event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
			int level = heldLevel(player, ModEnchantments.VORTEX_GUARD.get());
			if (level > 0) event.setAmount(event.getAmount() * (1.0F - level * 0.18F));
		}
		if (!(attacker instanceof LivingEntity living)) return;
		// Each rank comes from levelFromAttack: the stored level on a thrown trident, or the held
		// level when the attacker hits directly.
		int wakebreaker = levelFromAttack(source, living, ModEnchantments.WAKEBREAKER.get(), "wakebreaker");
		int battering = levelFromAttack(source, living, ModEnchantments.BATTERING_CURRENT.get(), "battering_current");
		boolean riptideHit = living.m_21209_() || living.getPersistentData().m_128451_(RIPTIDE_COLLISION_GRACE) > 0;
		if (riptideHit) {
			int hits = living.getPersistentData().m_128451_(RIPTIDE_HITS);
			if (battering > 0) {
				// The bonus uses the count from before this hit, so the first riptide hit is
				// unboosted. For example, battering 2 with 3 earlier hits multiplies damage by
				// 1.72, and the counter then grows to at most 5.
				event.setAmount(event.getAmount() * (1.0F + hits * battering * 0.12F));
				living.getPersistentData().m_128405_(RIPTIDE_HITS, Math.min(5, hits + 1));
			}
			if (wakebreaker > 0 && living.m_9236_() instanceof ServerLevel level
				&& canTriggerWake(living, level) && WAKE_GUARD.add(living.m_20148_())) {
				try {
					double radius = 2.0 + wakebreaker;
					Vec3 riptideVelocity = living.m_20184_();
					riptideVelocity = new Vec3(riptideVelocity.f_82479_, 0.0, riptideVelocity.f_82481_);
					// With no usable horizontal motion of its own, the push direction falls back
					// to the line from the attacker to the victim. If both are near zero, the
					// victim is not pushed but the area burst still runs.
					if (riptideVelocity.m_82556_() < 1.0E-3) {
						riptideVelocity = victim.m_20182_().m_82546_(living.m_20182_()).m_82542_(1.0, 0.0, 1.0);
					}
					if (riptideVelocity.m_82556_() > 1.0E-3) {
						riptideVelocity = riptideVelocity.m_82541_().m_82490_(0.38 + wakebreaker * 0.12);
						victim.m_5997_(riptideVelocity.f_82479_, 0.16 + wakebreaker * 0.04, riptideVelocity.f_82481_);
						victim.f_19864_ = true;
					}
					for (LivingEntity nearby : level.m_6443_(LivingEntity.class, victim.m_20191_().m_82400_(radius),
						LivingEntity::m_6084_)) {
						// Nearby entities within 2 + rank of the victim are hit and pushed
						// outward, except the attacker, the victim and any entity for which
						// living.m_7307_ returns true.
						if (nearby == living || nearby == victim || living.m_7307_(nearby)) continue;
						nearby.m_6469_(level.m_269111_().m_269264_(), 1.0F + wakebreaker * 1.25F);
						Vec3 push = nearby.m_20182_().m_82546_(victim.m_20182_()).m_82542_(1.0, 0.0, 1.0);
						if (push.m_82556_() > 1.0E-3) {
							push = push.m_82541_().m_82490_(0.35 + wakebreaker * 0.12);
							nearby.m_5997_(push.f_82479_, 0.2, push.f_82481_);
							nearby.f_19864_ = true;
						}
					}
					level.m_8767_(ParticleTypes.f_123769_, victim.m_20185_(), victim.m_20186_() + 1.0,
						victim.m_20189_(), 25 + wakebreaker * 10, radius * 0.35, 0.4, radius * 0.35, 0.18);
					level.m_8767_(ParticleTypes.f_123774_, victim.m_20185_(), victim.m_20186_() + 0.5,
						victim.m_20189_(), 10 + wakebreaker * 6, radius * 0.25, 0.25, radius * 0.25, 0.12);
					level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 0.9F, 0.8F + wakebreaker * 0.12F);
				} finally {
					WAKE_GUARD.remove(living.m_20148_());
				}
			}
		}
		// The remaining effects apply only to victims that pass m_20071_.
		if (!victim.m_20071_()) return;
		int predation = levelFromAttack(source, living, ModEnchantments.PREDATION.get(), "predation");
		int wound = levelFromAttack(source, living, ModEnchantments.OPEN_WOUND.get(), "open_wound");
		int breachpoint = levelFromAttack(source, living, ModEnchantments.BREACHPOINT.get(), "breachpoint");
		// Breachpoint adds 14% per level, so level 3 multiplies damage by 1.42.
		if (breachpoint > 0) event.setAmount(event.getAmount() * (1.0F + breachpoint * 0.14F));
		if (predation > 0 && victim.m_9236_() instanceof ServerLevel level) {
			// Predation applies its effect to every entity within 6 + 3 per rank of the victim,
			// the victim included, except the attacker. It lasts 50 + 30 per rank ticks.
			for (LivingEntity nearby : level.m_6443_(LivingEntity.class, victim.m_20191_().m_82400_(6.0 + predation * 3.0),
				LivingEntity::m_6084_)) {
				if (nearby != living) nearby.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 50 + predation * 30, 0, false, false));
			}
		}
		if (wound > 0 && victim.m_9236_() instanceof ServerLevel level) {
			// A new wound replaces any wound already on this victim, so re-hitting restarts its
			// timer instead of stacking. The first tick of damage comes 20 ticks later.
			OPEN_WOUNDS.removeIf(active -> active.target() == victim);
			OPEN_WOUNDS.add(new OpenWound(level, victim, living, wound,
				level.m_46467_() + 80L + wound * 30L, level.m_46467_() + 20L));
		}
	}

	/**
	 * Grants kill rewards when the dying entity passes m_20071_ and the killer is living. Ranks
	 * come from the killing trident's stored data or from the held item on a direct kill.
	 */
	@SubscribeEvent
	public static void aquaticKillBenefits(LivingDeathEvent event) {
		if (!event.getEntity().m_20071_() || !(event.getSource().m_7639_() instanceof LivingEntity killer)) return;
		Entity source = event.getSource().m_7640_();
		int feeding = levelFromAttack(source, killer, ModEnchantments.FEEDING_FRENZY.get(), "feeding_frenzy");
		int salvage = levelFromAttack(source, killer, ModEnchantments.SALVAGE.get(), "salvage");
		if (feeding > 0) {
			// Both effects last 100 + 50 per level ticks with amplifier level - 1, so level 2
			// gives 200 ticks at amplifier 1.
			killer.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 100 + feeding * 50, Math.max(0, feeding - 1), false, true));
			killer.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 100 + feeding * 50, feeding - 1, false, true));
		}
		// Salvage rolls 0.20 + 0.15 per level and adds 1 + level / 2 refunds using integer
		// division. Level 3 has a 0.65 chance to add 2.
		if (salvage > 0 && killer.m_217043_().m_188501_() < 0.20F + salvage * 0.15F) {
			killer.getPersistentData().m_128405_(DURABILITY_REFUNDS,
				killer.getPersistentData().m_128451_(DURABILITY_REFUNDS) + 1 + salvage / 2);
		}
	}

	/**
	 * Runs at the end of each player tick, except when the level flag f_46443_ is set. It syncs
	 * the capacitor HUD, refreshes or decays the riptide, slipstream and hydroplane state, applies
	 * the glide, and spends pending refunds.
	 */
	@SubscribeEvent
	public static void playerMovement(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
		Player player = event.player;
		int capacitor = heldLevel(player, ModEnchantments.CAPACITOR.get());
		int slipstream = heldLevel(player, ModEnchantments.SLIPSTREAM.get());
		int hydroplane = heldLevel(player, ModEnchantments.HYDROPLANE.get());
		CompoundTag data = player.getPersistentData();
		syncCapacitorHud(player, capacitor, data);
		if (player.m_21209_()) {
			data.m_128405_(RIPTIDE_COLLISION_GRACE, 5);
			// Rewrites the current count, which creates the key at 0 if it is absent.
			data.m_128405_(RIPTIDE_HITS, data.m_128451_(RIPTIDE_HITS));
			if (slipstream > 0) data.m_128405_(SLIPSTREAM_TICKS, 10 + slipstream * 8);
			if (hydroplane > 0) {
				// While the spin flag is on, the glide is rearmed every tick. The stored direction
				// follows the current horizontal motion only when that motion is not negligible.
				data.m_128405_(HYDROPLANE_TICKS, 20 + hydroplane * 8);
				data.m_128405_(HYDROPLANE_LEVEL, hydroplane);
				Vec3 hydroplaneMotion = player.m_20184_();
				Vec3 horizontal = new Vec3(hydroplaneMotion.f_82479_, 0.0, hydroplaneMotion.f_82481_);
				if (horizontal.m_82556_() > 1.0E-4) {
					horizontal = horizontal.m_82541_();
					data.m_128347_(HYDROPLANE_DIRECTION_X, horizontal.f_82479_);
					data.m_128347_(HYDROPLANE_DIRECTION_Z, horizontal.f_82481_);
				}
			}
		} else {
			// Off the spin, the grace counts down by one each tick, but RIPTIDE_HITS is cleared at
			// once. Hits during the grace window therefore count as riptide hits with no battering
			// streak.
			int grace = data.m_128451_(RIPTIDE_COLLISION_GRACE);
			if (grace > 0) data.m_128405_(RIPTIDE_COLLISION_GRACE, grace - 1);
			else data.m_128473_(RIPTIDE_COLLISION_GRACE);
			data.m_128473_(RIPTIDE_HITS);
			int remaining = data.m_128451_(SLIPSTREAM_TICKS);
			if (remaining > 0) {
				data.m_128405_(SLIPSTREAM_TICKS, remaining - 1);
				Vec3 motion = player.m_20184_();
				// Slipstream multiplies horizontal motion by 1.01 + 0.006 per level each tick and
				// limits downward speed to 0.04 per tick.
				player.m_20334_(motion.f_82479_ * (1.01 + slipstream * 0.006),
					Math.max(motion.f_82480_, -0.04), motion.f_82481_ * (1.01 + slipstream * 0.006));
				player.f_19864_ = true;
			}
		}
		int hydroplaneTicks = data.m_128451_(HYDROPLANE_TICKS);
		// The glide rank is the higher of the held level and the level stored when the glide was
		// armed, so it continues after the item is put away.
		int hydroplaneLevel = Math.max(hydroplane, EnchantmentEnablement.rank(data, HYDROPLANE_LEVEL, "hydroplane"));
		if (!player.m_21209_() && hydroplaneTicks > 0) data.m_128405_(HYDROPLANE_TICKS, hydroplaneTicks - 1);
		// The check uses the count read before this tick's decrement. On the tick with 1 left, the
		// keys are cleared, yet this tick still glides because the local value is above zero.
		if (hydroplaneTicks <= 1) {
			data.m_128473_(HYDROPLANE_TICKS);
			data.m_128473_(HYDROPLANE_LEVEL);
			data.m_128473_(HYDROPLANE_DIRECTION_X);
			data.m_128473_(HYDROPLANE_DIRECTION_Z);
			data.m_128473_(HYDROPLANE_STARTED);
			data.m_128473_(HYDROPLANE_SPEED);
		}
		// Gliding needs water at the player or in either of the two blocks below, or the m_20096_
		// and rain-position checks to pass.
		boolean skimmingWater = player.m_20072_() || hasWaterBelow(player, 2);
		boolean skimmingRainSurface = player.m_20096_()
			&& player.m_9236_().m_46758_(player.m_20183_());
		if (hydroplaneLevel > 0 && hydroplaneTicks > 0 && !player.m_21209_()
			&& (skimmingWater || skimmingRainSurface)) {
			Vec3 motion = player.m_20184_();
			Vec3 horizontal = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
			double horizontalSpeed = horizontal.m_82553_();
			boolean justArmed = !data.m_128471_(HYDROPLANE_STARTED);
			// The direction comes from the current motion if it is fast enough, then the stored
			// direction, then the flattened look vector. If all three are near zero, the rest of
			// the tick is skipped, including the refund step.
			Vec3 direction = horizontal.m_82556_() > 0.0025 ? horizontal.m_82541_()
				: new Vec3(data.m_128459_(HYDROPLANE_DIRECTION_X), 0.0, data.m_128459_(HYDROPLANE_DIRECTION_Z));
			if (direction.m_82556_() < 1.0E-4) {
				Vec3 look = player.m_20252_(1.0F);
				direction = new Vec3(look.f_82479_, 0.0, look.f_82481_);
			}
			if (direction.m_82556_() < 1.0E-4) return;
			direction = direction.m_82541_();
			// At rank 2 the minimum is 0.33 and the maximum 0.47. A fresh launch at horizontal
			// speed 0.8 gives 0.576, which is clamped to 0.47.
			double minimum = 0.22 + hydroplaneLevel * 0.055;
			double maximum = 0.34 + hydroplaneLevel * 0.065;
			double speed = justArmed
				? net.minecraft.util.Mth.m_14008_(Math.max(horizontalSpeed * 0.72, minimum), minimum, maximum)
				: Math.min(maximum, data.m_128459_(HYDROPLANE_SPEED) * 0.90);
			// A stored speed of zero or less re-seeds the speed from 0.88 of the current
			// horizontal speed, capped at the maximum.
			if (!justArmed && speed <= 0.0) speed = Math.min(maximum, horizontalSpeed * 0.88);
			// While m_6144_ is true the speed is cut to 45%, which can push it below the stop
			// threshold at once.
			if (player.m_6144_()) speed *= 0.45;
			if (speed < 0.055) {
				data.m_128473_(HYDROPLANE_TICKS);
				data.m_128473_(HYDROPLANE_LEVEL);
				data.m_128473_(HYDROPLANE_STARTED);
				data.m_128473_(HYDROPLANE_SPEED);
				return;
			}
			data.m_128379_(HYDROPLANE_STARTED, true);
			data.m_128347_(HYDROPLANE_SPEED, speed);
			data.m_128347_(HYDROPLANE_DIRECTION_X, direction.f_82479_);
			data.m_128347_(HYDROPLANE_DIRECTION_Z, direction.f_82481_);
			Vec3 glide = direction.m_82490_(speed);
			double verticalMotion = motion.f_82480_;
			// Over water and not under m_6144_, any sinking is limited to 0.045 per tick so the
			// player stays near the surface.
			if (!player.m_6144_() && skimmingWater && motion.f_82480_ < 0.0)
				verticalMotion = Math.max(motion.f_82480_, -0.045);
			player.m_20334_(glide.f_82479_, verticalMotion, glide.f_82481_);
			player.f_19789_ = 0.0F;
			player.f_19864_ = true;
			// Spray particles are sent on every fourth value of f_19797_.
			if (player.f_19797_ % 4 == 0 && player.m_9236_() instanceof ServerLevel level) {
				level.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_() + 0.12, player.m_20189_(),
					5 + hydroplaneLevel * 2, 0.35, 0.08, 0.35, 0.12);
			}
		}
		int refunds = data.m_128451_(DURABILITY_REFUNDS);
		// Refunds stay pending until a damaged trident is found, then are all spent on that one
		// stack.
		if (refunds > 0 && repairTrident(player, refunds)) data.m_128473_(DURABILITY_REFUNDS);
	}

	/**
	 * Advances every queued effect once per server tick, in a fixed order, at the end phase.
	 */
	@SubscribeEvent
	public static void serverTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		tickTridents();
		tickOrbits();
		tickAftershocks();
		tickGroundFields();
		tickWounds();
		tickRipples();
		tickWaterspouts();
	}

	/**
	 * When a tracked trident fails its alive check or is marked removed, catch is granted if it
	 * had returned, was not yet caught, and ended within 3 blocks of a living owner; the entry is
	 * then dropped. Otherwise the throw distance is updated and the returning effects run only
	 * while m_36797_ holds.
	 */
	private static void tickTridents() {
		Iterator<PartnerTrident> iterator = TRIDENTS.iterator();
		while (iterator.hasNext()) {
			PartnerTrident tracked = iterator.next();
			ThrownTrident trident = tracked.trident;
			if (!trident.m_6084_() || trident.m_213877_()) {
				if (tracked.wasReturning && !tracked.caught && tracked.owner.m_6084_() && trident.m_20182_().m_82557_(tracked.owner.m_20182_()) <= 9.0) {
					grantCatch(tracked, EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "catch", "catch"));
				}
				iterator.remove();
				continue;
			}
			tracked.maxDistance = Math.max(tracked.maxDistance, tracked.origin.m_82554_(trident.m_20182_()));
			if (!trident.m_36797_() || !(trident.m_9236_() instanceof ServerLevel level)
				|| !(trident.m_19749_() instanceof LivingEntity owner)) continue;
			tracked.wasReturning = true;
			int dragline = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "dragline", "dragline");
			if (dragline > 0 && tracked.target != null && tracked.target.m_6084_()) {
				Vec3 pull = owner.m_20182_().m_82546_(tracked.target.m_20182_());
				// Dragline pulls only when the target is more than about 1.41 blocks from the
				// owner. The pull strength is 0.08 + 0.055 per rank, plus a small upward lift.
				if (pull.m_82556_() > 2.0) {
					Vec3 force = pull.m_82541_().m_82490_(0.08 + dragline * 0.055);
					tracked.target.m_5997_(force.f_82479_, 0.04, force.f_82481_);
					tracked.target.f_19864_ = true;
				}
			}
			int reentry = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "reentry", "reentry");
			if (reentry > 0) {
				for (LivingEntity target : level.m_6443_(LivingEntity.class, trident.m_20191_().m_82400_(0.65), LivingEntity::m_6084_)) {
					// returnHits keeps each entity from being hit more than once per throw. Damage
					// is 1.5 + rank + min(8, distance * rank * 0.08); rank 2 over 30 blocks gives
					// 8.3.
					if (target != owner && tracked.returnHits.add(target.m_20148_())) {
						target.m_6469_(level.m_269111_().m_269525_(trident, owner),
							(float) (1.5 + reentry + Math.min(8.0, tracked.maxDistance * reentry * 0.08)));
					}
				}
			}
			int catchLevel = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "catch", "catch");
			// The squared distance below 2.25 means the trident is within 1.5 blocks of the owner.
			if (catchLevel > 0 && !tracked.caught && trident.m_20280_(owner) < 2.25) grantCatch(tracked, catchLevel);
		}
	}

	/**
	 * Grants catch at most once per tracked trident. Both effects last 50 + 25 per level ticks at
	 * amplifier level - 1.
	 */
	private static void grantCatch(PartnerTrident tracked, int level) {
		if (level <= 0 || tracked.caught || !(tracked.owner.m_9236_() instanceof ServerLevel owningLevel)) return;
		tracked.caught = true;
		tracked.owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 50 + level * 25, level - 1, false, true));
		tracked.owner.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 50 + level * 25, level - 1, false, true));
		owningLevel.m_8767_(ParticleTypes.f_123808_, tracked.owner.m_20185_(), tracked.owner.m_20188_(),
			tracked.owner.m_20189_(), 10 + level * 4, 0.35, 0.4, 0.35, 0.08);
		owningLevel.m_5594_(null, tracked.owner.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.8F, 1.35F);
	}

	/**
	 * Expired orbits, or orbits whose target fails the alive check, are dropped. Otherwise a
	 * particle point circles the target at 0.42 radians per tick and radius 1.1 + 0.18 per rank,
	 * at 55% of its height.
	 */
	private static void tickOrbits() {
		Iterator<OrbitingStrike> iterator = ORBITS.iterator();
		while (iterator.hasNext()) {
			OrbitingStrike orbit = iterator.next();
			long now = orbit.level().m_46467_();
			if (!orbit.target().m_6084_() || now >= orbit.endTime()) {
				iterator.remove();
				continue;
			}
			double angle = (now - orbit.startTime()) * 0.42;
			double radius = 1.1 + orbit.enchantmentLevel() * 0.18;
			Vec3 point = orbit.target().m_20182_().m_82520_(Math.cos(angle) * radius,
				orbit.target().m_20206_() * 0.55, Math.sin(angle) * radius);
			orbit.level().m_8767_(ParticleTypes.f_123808_, point.f_82479_, point.f_82480_, point.f_82481_,
				4, 0.05, 0.05, 0.05, 0.02);
			// Damage lands when the ticks elapsed since the start are a multiple of 12, dealing
			// 1.25 + rank each time.
			if ((now - orbit.startTime()) % 12L == 0L) {
				orbit.target().m_6469_(orbit.level().m_269111_().m_269525_(null, orbit.owner()),
					1.25F + orbit.enchantmentLevel());
			}
		}
	}

	/**
	 * Each pulse sets target.f_19802_ to 0, deals 1.5 + rank, spawns a lightning visual and
	 * schedules the next pulse 18 ticks later. Rank 2 gives three pulses near 20, 38 and 56 ticks
	 * after impact.
	 */
	private static void tickAftershocks() {
		Iterator<Aftershock> iterator = AFTERSHOCKS.iterator();
		while (iterator.hasNext()) {
			Aftershock shock = iterator.next();
			long now = shock.level.m_46467_();
			if (!shock.target.m_6084_() || shock.pulses <= 0) {
				iterator.remove();
				continue;
			}
			if (now < shock.nextPulse) continue;
			shock.target.f_19802_ = 0;
			shock.target.m_6469_(shock.level.m_269111_().m_269548_(), 1.5F + shock.enchantmentLevel);
			visualLightning(shock.level, shock.target.m_20182_());
			shock.pulses--;
			shock.nextPulse = now + 18L;
			if (shock.pulses <= 0) iterator.remove();
		}
	}

	/**
	 * Fields pulse when world time is a multiple of 10, not counted from their creation, so the
	 * first pulse can come up to 9 ticks after impact. Each pulse deals 0.6 + 0.45 per rank within
	 * 2.5 + rank blocks, sparing the owner.
	 */
	private static void tickGroundFields() {
		Iterator<GroundField> iterator = GROUND_FIELDS.iterator();
		while (iterator.hasNext()) {
			GroundField field = iterator.next();
			long now = field.level().m_46467_();
			if (now >= field.endTime()) {
				iterator.remove();
				continue;
			}
			if (now % 10L != 0L) continue;
			double radius = 2.5 + field.enchantmentLevel();
			field.level().m_8767_(ParticleTypes.f_175830_, field.position().f_82479_, field.position().f_82480_ + 0.2,
				field.position().f_82481_, 18, radius * 0.35, 0.18, radius * 0.35, 0.08);
			for (LivingEntity target : field.level().m_6443_(LivingEntity.class,
				new AABB(field.position(), field.position()).m_82400_(radius), LivingEntity::m_6084_)) {
				if (target != field.owner()) target.m_6469_(field.level().m_269111_().m_269548_(),
					0.6F + field.enchantmentLevel() * 0.45F);
			}
		}
	}

	/**
	 * A wound ends early once its target fails the alive or m_20071_ check. Otherwise it deals 0.7
	 * + 0.65 per rank every 20 ticks, setting f_19802_ to 0 before each hit.
	 */
	private static void tickWounds() {
		Iterator<OpenWound> iterator = OPEN_WOUNDS.iterator();
		while (iterator.hasNext()) {
			OpenWound wound = iterator.next();
			long now = wound.level.m_46467_();
			if (!wound.target.m_6084_() || now >= wound.endTime || !wound.target.m_20071_()) {
				iterator.remove();
				continue;
			}
			if (now < wound.nextDamage) continue;
			wound.target.f_19802_ = 0;
			wound.target.m_6469_(wound.level.m_269111_().m_269104_(null, wound.owner),
				0.7F + wound.enchantmentLevel * 0.65F);
			wound.level.m_8767_(ParticleTypes.f_123798_, wound.target.m_20185_(), wound.target.m_20188_(),
				wound.target.m_20189_(), 3 + wound.enchantmentLevel, 0.2, 0.25, 0.2, 0.02);
			wound.nextDamage = now + 20L;
		}
	}

	/**
	 * Plans rank + 1 rings of block ripples around the impact and pushes nearby entities outward
	 * right away. Ring r has 6 + 4r points at radius 0.9r, floored to whole blocks. On small rings
	 * several points can land on the same block, and each gets its own ripple.
	 */
	private static void createSeismicRipple(ServerLevel level, BlockPos origin, Entity owner, int enchantmentLevel) {
		int rings = 1 + enchantmentLevel;
		for (int ring = 1; ring <= rings; ring++) {
			int count = 6 + ring * 4;
			for (int index = 0; index < count; index++) {
				double angle = Math.PI * 2.0 * index / count;
				int x = origin.m_123341_() + net.minecraft.util.Mth.m_14107_(Math.cos(angle) * ring * 0.9);
				int z = origin.m_123343_() + net.minecraft.util.Mth.m_14107_(Math.sin(angle) * ring * 0.9);
				// Each point uses the top block under the heightmap, and air there produces no
				// ripple. Each ring starts 2 ticks after the previous one, and every ripple lasts
				// 14 ticks.
				int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
				BlockPos position = new BlockPos(x, y, z);
				if (level.m_8055_(position).m_60795_()) continue;
				long start = level.m_46467_() + ring * 2L;
				RIPPLES.add(new SurfaceRipple(level, position, level.m_8055_(position), start, start + 14L));
			}
		}
		double shockRadius = 2.0 + enchantmentLevel;
		Vec3 center = Vec3.m_82512_(origin);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(shockRadius), LivingEntity::m_6084_)) {
			if (target == owner) continue;
			// The push runs from the impact block's center to the entity, with strength 0.35 +
			// 0.15 per rank and lift 0.35 + 0.12 per rank, sparing the owner.
			Vec3 push = target.m_20182_().m_82546_(center).m_82541_().m_82490_(0.35 + enchantmentLevel * 0.15);
			target.m_5997_(push.f_82479_, 0.35 + enchantmentLevel * 0.12, push.f_82481_);
			target.f_19864_ = true;
		}
		level.m_5594_(null, origin, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.8F, 0.55F);
	}

	/**
	 * The display entity is created lazily when the ripple's start time arrives. If creation
	 * fails, the ripple is dropped. At the end time the display is discarded along with the entry.
	 */
	private static void tickRipples() {
		Iterator<SurfaceRipple> iterator = RIPPLES.iterator();
		while (iterator.hasNext()) {
			SurfaceRipple ripple = iterator.next();
			long now = ripple.level().m_46467_();
			if (now >= ripple.endTime()) {
				if (ripple.visual != null && !ripple.visual.m_213877_()) ripple.visual.m_146870_();
				iterator.remove();
				continue;
			}
			if (now < ripple.startTime()) continue;
			if (ripple.visual == null) {
				ripple.visual = createRippleBlock(ripple);
				if (ripple.visual == null) {
					iterator.remove();
					continue;
				}
			}
			double progress = (double) (now - ripple.startTime()) / (ripple.endTime() - ripple.startTime());
			// The block rises along a half sine that peaks at 0.72 halfway through. Over 14 ticks,
			// the particle window within 0.08 of halfway covers elapsed ticks 6, 7 and 8.
			double heave = Math.sin(progress * Math.PI) * 0.72;
			ripple.visual.m_6034_(ripple.position.m_123341_(), ripple.position.m_123342_() + heave,
				ripple.position.m_123343_());
			ripple.visual.f_19812_ = true;
			if (Math.abs(progress - 0.5) < 0.08) {
				ripple.level().m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ripple.blockState),
					ripple.position.m_123341_() + 0.5, ripple.position.m_123342_() + heave + 0.15,
					ripple.position.m_123343_() + 0.5, 3, 0.22, 0.08, 0.22, 0.025);
			}
		}
	}

	/**
	 * Builds a block display from NBT holding the block state, the light levels of the block
	 * above, and zeroed shadow. It is registered with TemporaryVisualEntityManager for 5 ticks
	 * past the ripple's end.
	 */
	private static Display.BlockDisplay createRippleBlock(SurfaceRipple ripple) {
		Display.BlockDisplay display = EntityType.f_268573_.m_20615_(ripple.level);
		if (display == null) return null;
		CompoundTag data = new CompoundTag();
		data.m_128365_("block_state", NbtUtils.m_129202_(ripple.blockState));
		CompoundTag brightness = new CompoundTag();
		BlockPos lightPosition = ripple.position.m_7494_();
		brightness.m_128405_("block", ripple.level.m_45517_(net.minecraft.world.level.LightLayer.BLOCK, lightPosition));
		brightness.m_128405_("sky", ripple.level.m_45517_(net.minecraft.world.level.LightLayer.SKY, lightPosition));
		data.m_128365_("brightness", brightness);
		data.m_128350_("shadow_radius", 0.0F);
		data.m_128350_("shadow_strength", 0.0F);
		display.m_20258_(data);
		display.m_6034_(ripple.position.m_123341_(), ripple.position.m_123342_(), ripple.position.m_123343_());
		display.m_20331_(true);
		display.m_20242_(true);
		TemporaryVisualEntityManager.mark(display, ripple.endTime() + 5L);
		ripple.level.m_7967_(display);
		return display;
	}

	private static void createWaterspouts(ServerLevel level, Vec3 center, Entity owner, int enchantmentLevel) {
		while (WATERSPOUTS.size() + enchantmentLevel > 18 && !WATERSPOUTS.isEmpty()) WATERSPOUTS.remove(0);
		for (int index = 0; index < enchantmentLevel; index++) {
			double angle = Math.PI * 2.0 * index / enchantmentLevel;
			WATERSPOUTS.add(new Waterspout(level, center.m_82520_(Math.cos(angle) * 1.3, 0.1, Math.sin(angle) * 1.3),
				owner, enchantmentLevel, level.m_46467_() + 80L + enchantmentLevel * 25L, new HashSet<>()));
		}
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11777_, SoundSource.PLAYERS, 0.9F, 0.7F);
	}

	private static void tickWaterspouts() {
		Iterator<Waterspout> iterator = WATERSPOUTS.iterator();
		while (iterator.hasNext()) {
			Waterspout spout = iterator.next();
			long now = spout.level.m_46467_();
			if (now >= spout.endTime) {
				iterator.remove();
				continue;
			}
			// Each tick a spout moves toward the nearest living non-owner within its 14-block box,
			// by 0.16 + 0.045 per rank. It moves only while its squared distance to that entity is
			// above 0.3.
			LivingEntity pursuit = spout.level.m_6443_(LivingEntity.class,
				new AABB(spout.position, spout.position).m_82400_(14.0),
				living -> living.m_6084_() && living != spout.owner).stream()
				.min(java.util.Comparator.comparingDouble(living -> living.m_20238_(spout.position)))
				.orElse(null);
			if (pursuit != null) {
				Vec3 pull = pursuit.m_20182_().m_82546_(spout.position);
				if (pull.m_82556_() > 0.3) spout.position = spout.position.m_82549_(
					pull.m_82541_().m_82490_(0.16 + spout.enchantmentLevel * 0.045));
			}
			// Draws a widening spiral column of 10 + 3 per rank particles, rising 0.16 per step.
			for (int index = 0; index < 10 + spout.enchantmentLevel * 3; index++) {
				double height = index * 0.16;
				double radius = 0.25 + height * 0.16;
				double angle = now * 0.55 + index * 0.80;
				spout.level.m_8767_(index % 2 == 0 ? ParticleTypes.f_123769_ : ParticleTypes.f_123772_,
					spout.position.f_82479_ + Math.cos(angle) * radius, spout.position.f_82480_ + height,
					spout.position.f_82481_ + Math.sin(angle) * radius, 1, 0.01, 0.01, 0.01, 0.0);
			}
			// When world time is a multiple of 20, non-owners within 0.8 + 0.15 per rank take 0.8
			// + 0.40 per rank and get an upward push.
			if (now % 20L == 0L) {
				for (LivingEntity target : spout.level.m_6443_(LivingEntity.class,
					new AABB(spout.position, spout.position).m_82400_(0.8 + spout.enchantmentLevel * 0.15),
					LivingEntity::m_6084_)) {
					if (target == spout.owner) continue;
					target.m_6469_(spout.level.m_269111_().m_269104_(spout.owner, spout.owner),
						0.8F + spout.enchantmentLevel * 0.40F);
					target.m_5997_(0.0, 0.12 + spout.enchantmentLevel * 0.04, 0.0);
				}
			}
		}
	}


	/**
	 * Spawns a lightning bolt entity at the position after calling m_20874_(true). If entity
	 * creation returns null, nothing happens.
	 */
	private static void visualLightning(ServerLevel level, Vec3 position) {
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		if (bolt != null) {
			bolt.m_20219_(position);
			bolt.m_20874_(true);
			level.m_7967_(bolt);
		}
	}

	/**
	 * Draws 11 evenly spaced particles from start to end, both ends included.
	 */
	private static void drawElectricLine(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 delta = end.m_82546_(start);
		for (int index = 0; index <= 10; index++) {
			Vec3 point = start.m_82549_(delta.m_82490_(index / 10.0));
			level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_,
				1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	/**
	 * Finds the entry by identity with a linear scan, and returns null for untracked tridents.
	 */
	private static PartnerTrident findTracked(ThrownTrident trident) {
		for (PartnerTrident tracked : TRIDENTS) if (tracked.trident == trident) return tracked;
		return null;
	}

	/**
	 * Checks the main hand first, then the off hand. If neither holds a trident, returns the empty
	 * stack.
	 */
	private static ItemStack findHeldTrident(LivingEntity entity) {
		if (WeaponCompatibility.isTrident(entity.m_21205_())) return entity.m_21205_();
		if (WeaponCompatibility.isTrident(entity.m_21206_())) return entity.m_21206_();
		return ItemStack.f_41583_;
	}

	/**
	 * Takes the higher level of the two hands, whatever items they hold.
	 */
	private static int heldLevel(LivingEntity entity, Enchantment enchantment) {
		return Math.max(EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21205_()),
			EnchantmentLevels.getItemEnchantmentLevel(enchantment, entity.m_21206_()));
	}

	/**
	 * While capacitor is held, marks the HUD visible and sends charges every 10 ticks, with
	 * capacity at least 1. When it is not held, the flash counter counts down, and a single hide
	 * packet is sent once the counter is out and the HUD was visible.
	 */
	private static void syncCapacitorHud(Player player, int level, CompoundTag data) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		int flash = data.m_128451_(CAPACITOR_HUD_FLASH_TICKS);
		if (level <= 0 && flash > 0) {
			flash--;
			data.m_128405_(CAPACITOR_HUD_FLASH_TICKS, flash);
		}
		if (level <= 0 && flash <= 0) {
			if (data.m_128471_(CAPACITOR_HUD_VISIBLE)) {
				data.m_128473_(CAPACITOR_HUD_VISIBLE);
				ModNetwork.sendCapacitorCharge(serverPlayer, 0, 1, false);
			}
			return;
		}
		data.m_128379_(CAPACITOR_HUD_VISIBLE, true);
		if (player.f_19797_ % 10 != 0) return;
		int charges = data.m_128451_(CAPACITOR_CHARGES);
		int capacity = Math.max(1, Math.max(level, data.m_128451_(CAPACITOR_CAPACITY)));
		ModNetwork.sendCapacitorCharge(serverPlayer, charges, capacity, true);
	}

	/**
	 * Sends an immediate update and sets a 30-tick flash, so the HUD stays on after a charge or
	 * discharge even if capacitor is not held.
	 */
	private static void syncCapacitorNow(LivingEntity owner, int level, boolean visible) {
		if (!(owner instanceof ServerPlayer player)) return;
		CompoundTag data = owner.getPersistentData();
		data.m_128405_(CAPACITOR_HUD_FLASH_TICKS, 30);
		data.m_128379_(CAPACITOR_HUD_VISIBLE, true);
		int charges = data.m_128451_(CAPACITOR_CHARGES);
		int capacity = Math.max(1, Math.max(level, data.m_128451_(CAPACITOR_CAPACITY)));
		ModNetwork.sendCapacitorCharge(player, charges, capacity, visible);
	}

	/**
	 * Refuses when the last trigger was under 4 ticks ago. The new time is stored only on success.
	 */
	private static boolean canTriggerWake(LivingEntity attacker, ServerLevel level) {
		CompoundTag data = attacker.getPersistentData();
		long now = level.m_46467_();
		if (data.m_128441_(WAKE_LAST_TRIGGER) && now - data.m_128454_(WAKE_LAST_TRIGGER) < 4L) {
			return false;
		}
		data.m_128356_(WAKE_LAST_TRIGGER, now);
		return true;
	}

	/**
	 * Returns 0 when Config disables the enchantment. Thrown tridents report their stored level,
	 * direct hits report the held level, and any other source reports 0.
	 */
	private static int levelFromAttack(Entity source, LivingEntity attacker, Enchantment enchantment, String name) {
		if (!Config.isEnabled(enchantment)) return 0;
		if (source instanceof ThrownTrident trident) {
			return trident.getPersistentData().m_128451_(PREFIX + name);
		}
		if (source == attacker) return heldLevel(attacker, enchantment);
		return 0;
	}

	/**
	 * Checks each block from 1 up to depth blocks below the player's position for the f_13131_
	 * fluid tag.
	 */
	private static boolean hasWaterBelow(Player player, int depth) {
		for (int offset = 1; offset <= depth; offset++) {
			if (player.m_9236_().m_6425_(player.m_20183_().m_6625_(offset))
				.m_205070_(net.minecraft.tags.FluidTags.f_13131_)) return true;
		}
		return false;
	}

	/**
	 * Repairs only the first damaged trident in inventory order, lowering its damage by amount but
	 * not below 0. Returns false when none is found.
	 */
	private static boolean repairTrident(Player player, int amount) {
		for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
			ItemStack stack = player.m_150109_().m_8020_(slot);
			if (WeaponCompatibility.isTrident(stack) && stack.m_41768_()) {
				stack.m_41721_(Math.max(0, stack.m_41773_() - amount));
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every queued entry bound to the unloading level and discards live ripple displays. The
	 * whole wake guard is cleared, since its entries are not tied to a level.
	 */
	@SubscribeEvent
	public static void unload(LevelEvent.Unload event) {
		TRIDENTS.removeIf(tracked -> tracked.trident.m_9236_() == event.getLevel());
		ORBITS.removeIf(orbit -> orbit.level() == event.getLevel());
		AFTERSHOCKS.removeIf(aftershock -> aftershock.level == event.getLevel());
		GROUND_FIELDS.removeIf(field -> field.level() == event.getLevel());
		OPEN_WOUNDS.removeIf(wound -> wound.level == event.getLevel());
		RIPPLES.removeIf(ripple -> {
			if (ripple.level() != event.getLevel()) return false;
			if (ripple.visual != null && !ripple.visual.m_213877_()) ripple.visual.m_146870_();
			return true;
		});
		WATERSPOUTS.removeIf(spout -> spout.level == event.getLevel());
		WAKE_GUARD.clear();
	}

	/**
	 * State for one tracked throw. returnHits limits reentry to one hit per entity, and
	 * wasReturning records that the return branch ran at least once, which gates the catch granted
	 * on removal.
	 */
	private static final class PartnerTrident {
		private final ThrownTrident trident;
		private final Vec3 origin;
		private final LivingEntity owner;
		private final Set<UUID> returnHits = new HashSet<>();
		private LivingEntity target;
		private double maxDistance;
		private boolean caught;
		private boolean wasReturning;
		private PartnerTrident(ThrownTrident trident, Vec3 origin, LivingEntity owner) {
			this.trident = trident;
			this.origin = origin;
			this.owner = owner;
		}
	}

	private record OrbitingStrike(ServerLevel level, LivingEntity target, Entity owner,
		int enchantmentLevel, long startTime, long endTime) {}

	/**
	 * Mutable because each pulse lowers pulses and moves nextPulse on.
	 */
	private static final class Aftershock {
		private final ServerLevel level;
		private final LivingEntity target;
		private final Entity owner;
		private final int enchantmentLevel;
		private long nextPulse;
		private int pulses;
		private Aftershock(ServerLevel level, LivingEntity target, Entity owner,
			int enchantmentLevel, long nextPulse, int pulses) {
			this.level = level;
			this.target = target;
			this.owner = owner;
			this.enchantmentLevel = enchantmentLevel;
			this.nextPulse = nextPulse;
			this.pulses = pulses;
		}
	}

	private record GroundField(ServerLevel level, Vec3 position, Entity owner,
		int enchantmentLevel, long endTime) {}

	/**
	 * nextDamage moves forward 20 ticks after each hit, while endTime stays fixed.
	 */
	private static final class OpenWound {
		private final ServerLevel level;
		private final LivingEntity target;
		private final Entity owner;
		private final int enchantmentLevel;
		private final long endTime;
		private long nextDamage;
		private OpenWound(ServerLevel level, LivingEntity target, Entity owner, int enchantmentLevel,
			long endTime, long nextDamage) {
			this.level = level;
			this.target = target;
			this.owner = owner;
			this.enchantmentLevel = enchantmentLevel;
			this.endTime = endTime;
			this.nextDamage = nextDamage;
		}
		private LivingEntity target() { return target; }
	}

	/**
	 * visual stays null until the start time, then holds the display entity that tickRipples moves
	 * and finally discards.
	 */
	private static final class SurfaceRipple {
		private final ServerLevel level;
		private final BlockPos position;
		private final BlockState blockState;
		private final long startTime;
		private final long endTime;
		private Display.BlockDisplay visual;
		private SurfaceRipple(ServerLevel level, BlockPos position, BlockState blockState,
			long startTime, long endTime) {
			this.level = level;
			this.position = position;
			this.blockState = blockState;
			this.startTime = startTime;
			this.endTime = endTime;
		}
		private ServerLevel level() { return level; }
		private long startTime() { return startTime; }
		private long endTime() { return endTime; }
	}

	/**
	 * position is mutable because the spout drifts toward its nearest target each tick.
	 */
	private static final class Waterspout {
		private final ServerLevel level;
		private Vec3 position;
		private final Entity owner;
		private final int enchantmentLevel;
		private final long endTime;
		private final Set<UUID> hit;
		private Waterspout(ServerLevel level, Vec3 position, Entity owner, int enchantmentLevel,
			long endTime, Set<UUID> hit) {
			this.level = level;
			this.position = position;
			this.owner = owner;
			this.enchantmentLevel = enchantmentLevel;
			this.endTime = endTime;
			this.hit = hit;
		}
	}
}
