/*
 * Records which weapon launched each arrow or trident so later code can look it up. When a bow is
 * loosed, or use of a bow-like item or trident stops, a copy of that stack is parked in the
 * shooter's persistent data with an expiry three ticks ahead on the owner's f_19797_ counter. When
 * an AbstractArrow with a living owner joins the level, attachSource saves that pending copy, or
 * else the owner's best matching held item, on the projectile, and weapon() reads it back from
 * there.
 */
package com.norlalia.enchantaporeum.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProjectileSourceData {
	private static final String SOURCE_WEAPON = "enchantaporeum:source_weapon";
	private static final String PENDING_WEAPON = "enchantaporeum:pending_source_weapon";
	private static final String PENDING_EXPIRES = "enchantaporeum:pending_source_expires";

	private ProjectileSourceData() {}

	public enum Family {
		BOW,
		BOW_LIKE,
		TRIDENT
	}

	/**
	 * HIGHEST priority runs these handlers ahead of lower-priority listeners on the same events.
	 * Each handler does nothing while the level's f_46443_ flag is set.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void rememberBow(ArrowLooseEvent event) {
		if (!event.getEntity().m_9236_().f_46443_) {
			rememberPending(event.getEntity(), event.getBow(), 3);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void rememberReleasedWeapon(LivingEntityUseItemEvent.Stop event) {
		if (!event.getEntity().m_9236_().f_46443_ && isSupported(event.getItem())) {
			rememberPending(event.getEntity(), event.getItem(), 3);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void attachSource(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_
				|| !(event.getEntity() instanceof AbstractArrow projectile)
				|| !(projectile.m_19749_() instanceof LivingEntity owner)) {
			return;
		}

		// Tridents look for TRIDENT stacks and every other AbstractArrow looks for BOW_LIKE ones.
		// BOW is never picked here, only by callers of weapon().
		Family family = projectile instanceof ThrownTrident ? Family.TRIDENT : Family.BOW_LIKE;
		ItemStack source = pending(owner, family);
		if (source.m_41619_()) source = bestHeld(owner, family);
		// When neither source yields a stack, no key is written, so weapon() falls back to held
		// items and isDirectAmmo returns false.
		if (!source.m_41619_()) projectile.getPersistentData().m_128365_(SOURCE_WEAPON, source.m_41739_(new CompoundTag()));
	}

	/**
	 * A saved stack of the wrong family is ignored and the owner's current held items are used
	 * instead. For example, a crossbow saved on an arrow and queried with BOW falls back to
	 * bestHeld(owner, BOW).
	 */
	public static ItemStack weapon(AbstractArrow projectile, LivingEntity owner, Family family) {
		CompoundTag data = projectile.getPersistentData();
		// 10 is the compound tag type id
		if (data.m_128425_(SOURCE_WEAPON, 10)) {
			ItemStack saved = ItemStack.m_41712_(data.m_128469_(SOURCE_WEAPON));
			if (matches(saved, family)) return saved;
		}
		return bestHeld(owner, family);
	}

	/**
	 * Both conditions are needed: the pickup field must not be DISALLOWED and a source weapon must
	 * have been recorded.
	 */
	public static boolean isDirectAmmo(AbstractArrow projectile) {
		return projectile.f_36705_ != AbstractArrow.Pickup.DISALLOWED
				&& projectile.getPersistentData().m_128425_(SOURCE_WEAPON, 10);
	}

	/**
	 * Each owner has a single pending slot, so a later release overwrites the earlier stack and
	 * its expiry.
	 */
	private static void rememberPending(LivingEntity owner, ItemStack weapon, int lifetimeTicks) {
		if (!isSupported(weapon)) return;
		CompoundTag data = owner.getPersistentData();
		data.m_128365_(PENDING_WEAPON, weapon.m_41739_(new CompoundTag()));
		data.m_128405_(PENDING_EXPIRES, owner.f_19797_ + lifetimeTicks);
	}

	private static ItemStack pending(LivingEntity owner, Family family) {
		CompoundTag data = owner.getPersistentData();
		// Expiry is inclusive. A stack stored at counter 100 with lifetime 3 expires at 103, is
		// still returned at 103 and is dropped from 104 on.
		if (owner.f_19797_ > data.m_128451_(PENDING_EXPIRES)) return ItemStack.f_41583_;
		ItemStack saved = ItemStack.m_41712_(data.m_128469_(PENDING_WEAPON));
		return matches(saved, family) ? saved : ItemStack.f_41583_;
	}

	/**
	 * Lookup order is the stack from m_21211_ first, then the main and off hands as ranked below,
	 * then the empty stack.
	 */
	private static ItemStack bestHeld(LivingEntity owner, Family family) {
		ItemStack using = owner.m_21211_();
		if (matches(using, family)) return using;

		ItemStack main = owner.m_21205_();
		ItemStack off = owner.m_21206_();
		boolean mainMatches = matches(main, family);
		boolean offMatches = matches(off, family);
		// Prefer an enchanted matching weapon over an unenchanted one
		if (mainMatches && !main.m_41785_().isEmpty()) return main;
		if (offMatches && !off.m_41785_().isEmpty()) return off;
		if (mainMatches) return main;
		if (offMatches) return off;
		return ItemStack.f_41583_;
	}

	private static boolean isSupported(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack) || WeaponCompatibility.isTrident(stack);
	}

	/**
	 * BOW accepts only bows, while BOW_LIKE also takes crossbows, so one stack can match one
	 * family and not another.
	 */
	private static boolean matches(ItemStack stack, Family family) {
		return switch (family) {
			case BOW -> WeaponCompatibility.isBow(stack);
			case BOW_LIKE -> WeaponCompatibility.isBowLike(stack);
			case TRIDENT -> WeaponCompatibility.isTrident(stack);
		};
	}
}
