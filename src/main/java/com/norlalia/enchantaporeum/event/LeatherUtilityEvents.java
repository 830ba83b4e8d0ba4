/*
 * Server-side event handlers that give leather armor enchantments their effects: hunger scaling
 * each tick, terrain and shallow-water movement boosts, item pulling, shorter fishing timers,
 * lower damage and knockback, and cancelled hurt events. Every effect reads its level through
 * armorLevel, which raises levels while the Long Haul set bonus is active. Work state lives in
 * each player's persistent data: the public recordWork opens a short working window and grows
 * WORK_CHAIN, which tick decays and turns into Work Rhythm effects. Three static maps hold
 * last-tick hunger values by UUID so tick can measure per-tick change, and logout and server stop
 * clear them.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.LeatherArmorEnchantment;
import com.norlalia.enchantaporeum.mixin.FishingHookAccessor;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handlers are static and bound through this annotation, and the private constructor means no
 * instance is ever made.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherUtilityEvents {

	/**
	 * Persistent-data keys: WORK_UNTIL holds the game time until which the player counts as
	 * working, and WORK_CHAIN holds a counter that recordWork keeps between 0 and 200.
	 */
	private static final String WORK_UNTIL = "enchantaporeum:leather_work_until";
	private static final String WORK_CHAIN = "enchantaporeum:leather_work_chain";
	/**
	 * DEEP_FED holds the game time until which the Deep Rations saturation trickle runs.
	 */
	private static final String DEEP_FED = "enchantaporeum:deep_rations_until";
	/**
	 * Stores whether Long Haul was active on the previous tick, so the activation burst plays only
	 * on the inactive-to-active change.
	 */
	private static final String LONG_HAUL_PARTICLE_ACTIVE = "enchantaporeum:long_haul_particle_active";

	/**
	 * Last-tick snapshots kept only in memory; with no entry, as on a player's first tick, tick
	 * skips the scaling and refund steps once.
	 */
	private static final Map<UUID, Float> EXHAUSTION = new HashMap<>();
	private static final Map<UUID, Float> SATURATION = new HashMap<>();
	private static final Map<UUID, Integer> FOOD = new HashMap<>();
	/**
	 * A fixed id lets setModifier find and replace the same modifier each tick instead of adding a
	 * new one.
	 */
	private static final UUID WADER_SWIM_SPEED = UUID.fromString("a62caf86-2e06-4b72-89e2-e7eb4a77ac2d");

	private LeatherUtilityEvents() {
	}

	/**
	 * Returns 0 when the config disables the enchantment. With Long Haul active, its four
	 * component enchantments are floored at 3 (level 1 becomes 3), and any other enchantment gains
	 * 1 only if already present (0 stays 0, 2 becomes 3). LONG_HAUL itself is never boosted.
	 */
	public static int armorLevel(Player player, Enchantment enchantment) {
		if (!Config.isEnabled(enchantment)) return 0;
		int value = baseArmorLevel(player, enchantment);
		if (enchantment != LeatherArmorEnchantments.LONG_HAUL && longHaulActive(player)) {
			if (isLongHaulComponent(enchantment)) {
				value = Math.max(value, 3);
			} else {
				if (value > 0) value += 1;
			}
		}
		return value;
	}

	private static boolean isLongHaulComponent(Enchantment enchantment) {
		return enchantment == LeatherArmorEnchantments.WORKWORN || enchantment == LeatherArmorEnchantments.DEEP_RATIONS || enchantment == LeatherArmorEnchantments.WORK_RHYTHM || enchantment == LeatherArmorEnchantments.SURE_GRIP;
	}

	/**
	 * Needs all four slots to be leather and LONG_HAUL on at least one stack; it uses
	 * baseArmorLevel, so the config check in armorLevel does not apply here.
	 */
	public static boolean longHaulActive(Player player) {
		return fullLeather(player) && baseArmorLevel(player, LeatherArmorEnchantments.LONG_HAUL) > 0;
	}

	/**
	 * Applies only under Long Haul and only to digger tools and fishing rods; non-positive
	 * amounts, a null player, and stacks failing the checks on the next lines are returned
	 * unchanged. Each damage point is rolled once, so damage 10 loses about 3 points on average.
	 */
	public static int durabilityDamageAfterLongHaul(ItemStack stack, int amount, RandomSource random, ServerPlayer player) {
		if (amount <= 0 || player == null || !longHaulActive(player)) return amount;
		if (stack.m_41619_() || !stack.m_41763_()) return amount;
		boolean utility = stack.m_41720_() instanceof DiggerItem || stack.m_41720_() instanceof FishingRodItem;
		if (!utility) return amount;
		// Each point of damage has a 30% chance to be skipped
		int kept = 0;
		for (int i = 0; i < amount; i++) if (random.m_188501_() < 0.30F) kept++;
		return Math.max(0, amount - kept);
	}

	/**
	 * Takes the highest level among the iterated stacks, not the sum: levels 2 and 1 on two pieces
	 * give 2.
	 */
	private static int baseArmorLevel(Player player, Enchantment enchantment) {
		int value = 0;
		for (ItemStack stack : player.m_6168_()) {
			value = Math.max(value, stack.getEnchantmentLevel(enchantment));
		}
		return value;
	}

	/**
	 * Negative hardness is ignored. Each call restarts a 30-tick working window and adds 4 to the
	 * chain, capped at 200, so ten quick calls reach 40, the Work Rhythm threshold.
	 */
	public static void recordWork(ServerPlayer player, float hardness) {
		if (hardness < 0.0F) return;
		long now = player.m_9236_().m_46467_();
		player.getPersistentData().m_128356_(WORK_UNTIL, now + 30L);
		player.getPersistentData().m_128405_(WORK_CHAIN, Math.min(200, player.getPersistentData().m_128451_(WORK_CHAIN) + 4));
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick for server players only, after the tick's other updates.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
		long now = player.m_9236_().m_46467_();
		UUID id = player.m_20148_();
		float current = player.m_36324_().m_150380_();
		float saturation = player.m_36324_().m_38722_();
		int food = player.m_36324_().m_38702_();
		Float previous = EXHAUSTION.get(id);
		Float previousSaturation = SATURATION.get(id);
		Integer previousFood = FOOD.get(id);
		int workworn = armorLevel(player, LeatherArmorEnchantments.WORKWORN);
		boolean working = now <= player.getPersistentData().m_128454_(WORK_UNTIL);
		boolean longHaul = longHaulActive(player);
		// Workworn while working gives 0.24 at level 1, 0.36 at 2, 0.48 at 3, and the 0.52 cap
		// from level 4 up.
		float workReduction = working && workworn > 0 ? Math.min(0.52F, 0.12F + 0.12F * workworn) : 0.0F;
		// Combines the two reductions multiplicatively: 0.48 with Long Haul's 0.35 gives 1 - 0.52
		// * 0.65 = 0.662, not 0.83.
		float reduction = 1.0F - (1.0F - workReduction) * (1.0F - (longHaul ? 0.35F : 0.0F));
		// Scale down the exhaustion gained since last tick
		if (previous != null && current > previous && reduction > 0.0F) {
			// Keeps only the remaining fraction of this tick's gain: previous 1.0, current 1.4 and
			// reduction 0.662 give 1.0 + 0.4 * 0.338 = 1.135. The value is re-read so the wrap
			// check below compares against the adjusted figure.
			player.m_36324_().m_150378_(previous + (current - previous) * (1.0F - reduction));
			current = player.m_36324_().m_150380_();
		}
		// Exhaustion wrapped around, so saturation or food was just consumed
		if (longHaul && previous != null && previousSaturation != null && previousFood != null && current + 2.0F < previous && player.m_217043_().m_188501_() < 0.35F) {
			// With a 35% chance, gives back one point of whichever value dropped: saturation first
			// (capped at the food value), otherwise food (capped at 20). The drop of more than 2
			// in exhaustion separates a wrap from small changes.
			if (saturation < previousSaturation) player.m_36324_().m_38717_(Math.min(food, saturation + 1.0F));
			else if (food < previousFood) player.m_36324_().m_38705_(Math.min(20, food + 1));
		}
		// Snapshots are taken after the adjustments, so the next tick measures only new gain and
		// not the part already removed.
		EXHAUSTION.put(id, player.m_36324_().m_150380_());
		SATURATION.put(id, player.m_36324_().m_38722_());
		FOOD.put(id, player.m_36324_().m_38702_());

		int chain = player.getPersistentData().m_128451_(WORK_CHAIN);
		// Outside the working window the chain loses 3 every fifth tick, so a full 200 drains in
		// 67 steps, about 335 ticks.
		if (!working && player.f_19797_ % 5 == 0) chain = Math.max(0, chain - 3);
		player.getPersistentData().m_128405_(WORK_CHAIN, chain);
		tickLongHaulParticles(player, chain);
		int rhythm = armorLevel(player, LeatherArmorEnchantments.WORK_RHYTHM);
		if (rhythm > 0 && chain >= 40) {
			// Stage is 0 for chain 40 to 79, 1 for 80 to 119, and 4 at 200. Strength is the stage,
			// capped at rhythm minus 1, or at 3 under Long Haul: rhythm 2 at chain 120 gives
			// strength 1.
			int stage = Math.max(0, chain / 40 - 1);
			int strength = Math.min(longHaulActive(player) ? 3 : Math.max(0, rhythm - 1), stage);
			// The 12-tick effects are reapplied every qualifying tick, so they last while the
			// conditions hold and end soon after.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 12, strength, true, false, true));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 0, true, false, false));
		}
		movement(player);
		pullItems(player);
		speedFishing(player);
		int warm = armorLevel(player, LeatherArmorEnchantments.WARM_LINING);
		// Warm Lining lowers this counter by twice its level each tick, never below 0.
		if (warm > 0 && player.m_146888_() > 0) player.m_146917_(Math.max(0, player.m_146888_() - warm * 2));
		int deep = armorLevel(player, LeatherArmorEnchantments.DEEP_RATIONS);
		// While the Deep Rations window is open, saturation rises by 0.012 per level per tick
		// until it reaches 2 + level, and never above the food value: level 3 adds 0.036 per tick
		// up to 5.
		if (deep > 0 && now <= player.getPersistentData().m_128454_(DEEP_FED) && player.m_36324_().m_38722_() < 2.0F + deep) player.m_36324_().m_38717_(Math.min(player.m_36324_().m_38702_(), player.m_36324_().m_38722_() + 0.012F * deep));
	}

	private static void movement(ServerPlayer player) {
		Vec3 motion = player.m_20184_();
		BlockPos feet = player.m_20183_();
		int crop = armorLevel(player, LeatherArmorEnchantments.CROPSTRIDER);
		boolean farmland = player.m_9236_().m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50093_);
		boolean foliage = player.m_9236_().m_8055_(feet).m_204336_(BlockTags.f_13073_);
		// Cropstrider applies only on the ground, with the farmland check on the block below or
		// the tag check on the block at the feet. Level 2 caps speed at 0.305.
		if (crop > 0 && (farmland || foliage) && player.m_20096_()) {
			restoreTerrainSpeed(player, motion, 0.255D + crop * 0.025D);
		}
		int wader = armorLevel(player, LeatherArmorEnchantments.WADER);
		BlockPos eyes = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
		boolean waterAtFeet = player.m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13131_) || player.m_9236_().m_6425_(feet.m_7495_()).m_205070_(FluidTags.f_13131_);
		// Shallow water needs water at or below the feet but none at eye level or in the block
		// above the feet, plus the two entity checks.
		boolean shallowWater = player.m_20072_() && !player.m_6069_() && waterAtFeet
				&& !player.m_9236_().m_6425_(eyes).m_205070_(FluidTags.f_13131_)
				&& !player.m_9236_().m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_);
		// Set every tick; an amount of 0 removes the modifier once Wader or shallow water stops
		// applying. Level 1 gives 0.52.
		setModifier(player.m_21051_(ForgeMod.SWIM_SPEED.get()), WADER_SWIM_SPEED, "Enchantaporeum Wader", wader > 0 && shallowWater ? 0.30D + 0.22D * wader : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
		// Needs movement input above 0.02; level 1 adds 0.04 per tick up to a horizontal speed of
		// 0.305.
		if (wader > 0 && shallowWater && Math.abs(player.f_20902_) + Math.abs(player.f_20900_) > 0.02F) boostHorizontal(player, player.m_20184_(), 0.025D + 0.015D * wader, 0.270D + wader * 0.035D);
	}

	/**
	 * Vertical motion is kept. Near-zero horizontal motion is skipped because it has no usable
	 * direction. Because of Math.min, a speed already above cap is lowered to cap.
	 */
	private static void boostHorizontal(Player player, Vec3 motion, double gain, double cap) {
		Vec3 flat = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
		if (flat.m_82556_() < 0.0001D) return;
		Vec3 boosted = flat.m_82541_().m_82490_(Math.min(cap, flat.m_82553_() + gain));
		player.m_20334_(boosted.f_82479_, motion.f_82480_, boosted.f_82481_);
		player.f_19864_ = true;
	}

	/**
	 * Scales horizontal speed by 2.75, raised to at least 0.20 and cut at cap: 0.08 becomes 0.22,
	 * and 0.05 becomes 0.1375, then 0.20. Speeds under 0.005 or no movement input leave motion
	 * alone.
	 */
	private static void restoreTerrainSpeed(Player player, Vec3 motion, double cap) {
		Vec3 flat = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
		if (flat.m_82556_() < 0.000025D) return;
		if (Math.abs(player.f_20902_) + Math.abs(player.f_20900_) < 0.02F) return;
		double target = Math.min(cap, Math.max(0.20D, flat.m_82553_() * 2.75D));
		Vec3 restored = flat.m_82541_().m_82490_(target);
		player.m_20334_(restored.f_82479_, motion.f_82480_, restored.f_82481_);
		player.f_19864_ = true;
	}

	@SubscribeEvent
	public static void protectCrops(BlockEvent.FarmlandTrampleEvent event) {
		// Any Cropstrider level cancels farmland trampling by a player.
		if (event.getEntity() instanceof Player player && armorLevel(player, LeatherArmorEnchantments.CROPSTRIDER) > 0) event.setCanceled(true);
	}

	/**
	 * Rank 2 gives a radius of 5 blocks. At most 24 items are moved per tick, taken in list order.
	 */
	private static void pullItems(ServerPlayer player) {
		int rank = armorLevel(player, LeatherArmorEnchantments.POCKETSMITH);
		if (rank <= 0) return;
		double radius = 2.0D + rank * 1.5D;
		int handled = 0;
		for (ItemEntity item : player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(radius), entity -> entity.m_6084_() && !entity.m_32063_())) {
			if (++handled > 24) break;
			// Items are drawn toward a point at 55% of the player's height and left alone within
			// 0.35 blocks.
			Vec3 target = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
			Vec3 pull = target.m_82546_(item.m_20182_());
			double distance = pull.m_82553_();
			if (distance > 0.35D) {
				// Strength grows with distance and rank up to 0.52: distance 4 at rank 2 gives
				// 0.10 + 0.16 + 0.05 = 0.31. Old velocity is cut to 78% before the pull is added.
				double strength = Math.min(0.52D, 0.10D + distance * 0.04D + rank * 0.025D);
				item.m_20256_(item.m_20184_().m_82490_(0.78D).m_82549_(pull.m_82541_().m_82490_(strength)));
				item.f_19812_ = true;
			}
		}
	}

	private static void speedFishing(ServerPlayer player) {
		int rank = armorLevel(player, LeatherArmorEnchantments.CREELKEEPER);
		// Runs every fifth tick, only while the player has a hook out.
		if (rank <= 0 || player.f_36083_ == null || player.f_19797_ % 5 != 0) return;
		FishingHookAccessor hook = (FishingHookAccessor) player.f_36083_;
		int reduction = rank + (player.m_21205_().getEnchantmentLevel(ModEnchantments.CRATE_FISHING.get()) > 0 ? 1 : 0);
		// The lure timer is shortened first; the hooked timer is shortened only once the lure
		// timer is down to 1. Rank 2 plus Crate Fishing on the held item gives 3 and 1. The floor
		// of 1 leaves the final step to the hook's own tick.
		if (hook.enchantaporeum$getTimeUntilLured() > 1) hook.enchantaporeum$setTimeUntilLured(Math.max(1, hook.enchantaporeum$getTimeUntilLured() - reduction));
		else if (hook.enchantaporeum$getTimeUntilHooked() > 1) hook.enchantaporeum$setTimeUntilHooked(Math.max(1, hook.enchantaporeum$getTimeUntilHooked() - Math.max(1, reduction / 2)));
	}

	@SubscribeEvent
	public static void eat(LivingEntityUseItemEvent.Finish event) {
		// Filters on the item check and a position check before any rank lookup.
		if (!(event.getEntity() instanceof ServerPlayer player) || !event.getItem().m_41614_() || player.m_20186_() >= player.m_9236_().m_5736_()) return;
		int rank = armorLevel(player, LeatherArmorEnchantments.DEEP_RATIONS);
		// The window lasts 20 * (45 + 30 * rank) ticks, 1500 at rank 1. Eating again resets it
		// from the current time instead of adding.
		if (rank > 0) player.getPersistentData().m_128356_(DEEP_FED, player.m_9236_().m_46467_() + 20L * (45L + rank * 30L));
	}

	@SubscribeEvent
	public static void hurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		// The whole hurt event is cancelled. Briarproof is checked only when the Stonecap
		// condition as a whole fails.
		if (armorLevel(player, LeatherArmorEnchantments.STONECAP) > 0 && (event.getSource().m_276093_(DamageTypes.f_268669_) || event.getSource().m_276093_(DamageTypes.f_268513_))) event.setCanceled(true);
		else if (armorLevel(player, LeatherArmorEnchantments.BRIARPROOF) > 0 && event.getSource().m_276093_(DamageTypes.f_268469_)) event.setCanceled(true);
	}

	@SubscribeEvent
	public static void callousedDamage(LivingDamageEvent event) {
		if (!(event.getEntity() instanceof Player player) || event.getAmount() <= 0.0F || !isCallousedHazard(event.getSource())) return;
		int rank = armorLevel(player, LeatherArmorEnchantments.CALLOUSED);
		if (rank <= 0) return;
		// Rank 4 and above share 0.42: 10 damage at rank 2 becomes 6.2.
		float factor = switch (rank) { case 1 -> 0.78F; case 2 -> 0.62F; case 3 -> 0.48F; default -> 0.42F; };
		event.setAmount(event.getAmount() * factor);
	}

	private static boolean isCallousedHazard(DamageSource source) {
		return source.m_269533_(DamageTypeTags.f_268549_) || source.m_276093_(DamageTypes.f_268576_) || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268613_) || source.m_276093_(DamageTypes.f_268585_) || source.m_276093_(DamageTypes.f_268469_) || source.m_276093_(DamageTypes.f_268659_) || source.m_276093_(DamageTypes.f_268526_) || source.m_276093_(DamageTypes.f_268513_) || source.m_276093_(DamageTypes.f_268669_);
	}

	@SubscribeEvent
	public static void knockback(LivingKnockBackEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		int rank = armorLevel(player, LeatherArmorEnchantments.SURE_GRIP);
		ItemStack held = player.m_21205_();
		// Each rank cuts knockback by 15%, only while the main hand holds a digger tool or fishing
		// rod: rank 3 leaves 55%.
		if (rank > 0 && (held.m_41720_() instanceof DiggerItem || held.m_41720_() instanceof FishingRodItem)) event.setStrength(event.getStrength() * (1.0F - rank * 0.15F));
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Dropping the snapshots means a later login does not compare against stale values; the
		// Wader modifier is removed too.
		EXHAUSTION.remove(event.getEntity().m_20148_());
		SATURATION.remove(event.getEntity().m_20148_());
		FOOD.remove(event.getEntity().m_20148_());
		removeModifier(event.getEntity().m_21051_(ForgeMod.SWIM_SPEED.get()), WADER_SWIM_SPEED);
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		// Clears every snapshot so a later server run in the same process starts empty.
		EXHAUSTION.clear();
		SATURATION.clear();
		FOOD.clear();
	}

	/**
	 * Long Haul is active when the bonus fully applies; it is qualified when the enchantment is
	 * worn without full leather, which shows a sparse hint every 24 ticks.
	 */
	private static void tickLongHaulParticles(ServerPlayer player, int chain) {
		boolean qualified = baseArmorLevel(player, LeatherArmorEnchantments.LONG_HAUL) > 0;
		boolean active = longHaulActive(player);
		CompoundTag data = player.getPersistentData();
		boolean wasActive = data.m_128471_(LONG_HAUL_PARTICLE_ACTIVE);
		if (active) {
			Vec3 motion = player.m_20184_();
			double horiz = motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_;
			ServerLevel level = player.m_284548_();
			// A player moving faster than 0.05 blocks per tick horizontally gets a trail every 8
			// ticks; otherwise a single particle every 16 ticks.
			if (player.f_19797_ % 8 == 0 && horiz > 0.0025D) {
				level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.05D, player.m_20189_(), 3, 0.18D, 0.04D, 0.18D, 0.01D);
				level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.18D, player.m_20189_(), 2, 0.22D, 0.08D, 0.22D, 0.01D);
			} else if (player.f_19797_ % 16 == 0) {
				level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.45D, player.m_20189_(), 1, 0.18D, 0.18D, 0.18D, 0.01D);
			}
			// Burst when the set bonus first becomes active
			if (!wasActive) {
				level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(), 9, 0.28D, 0.10D, 0.28D, 0.03D);
				level.m_8767_(ParticleTypes.f_175828_, player.m_20185_(), player.m_20186_() + 0.45D, player.m_20189_(), 6, 0.30D, 0.25D, 0.30D, 0.02D);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.30F, 1.65F);
			}
		} else if (qualified && player.f_19797_ % 24 == 0) {
			player.m_284548_().m_8767_(ParticleTypes.f_175829_, player.m_20185_(), player.m_20186_() + 0.35D, player.m_20189_(), 2, 0.16D, 0.15D, 0.16D, 0.004D);
		}
		// Written every tick so the burst above fires only on the tick Long Haul turns on.
		data.m_128379_(LONG_HAUL_PARTICLE_ACTIVE, active);
	}

	/**
	 * Each of the four slots must pass the leather check; one failure returns false.
	 */
	private static boolean fullLeather(Player player) {
		for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack stack = player.m_6844_(slot);
			if (!LeatherArmorEnchantment.isLeatherArmor(stack)) return false;
		}
		return true;
	}

	/**
	 * A null attribute is ignored, and a near-zero amount removes any existing modifier. A
	 * modifier with the same operation and amount is left in place. Otherwise the old one is
	 * removed before the new one is added under the same id.
	 */
	private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
		if (attribute == null) return;
		AttributeModifier old = attribute.m_22111_(id);
		if (Math.abs(amount) <= 1.0E-6D) {
			if (old != null) attribute.m_22120_(id);
			return;
		}
		if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - amount) <= 1.0E-6D) return;
		if (old != null) attribute.m_22120_(id);
		attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
	}

	private static void removeModifier(AttributeInstance attribute, UUID id) {
		if (attribute != null && attribute.m_22111_(id) != null) attribute.m_22120_(id);
	}

}
