/*
 * Hides a player who rides and controls a horse whose armor carries TROJAN or WILD_HUNT. Also
 * draws rows of shields on both flanks of a horse whose armor carries SPECTRAL_GUARD or
 * PALE_BASTION. Both handlers read the armor through HorseArmorEvents.armorStack and keep no state
 * between frames. The shield layout is recomputed on every render from the enchantment levels, the
 * partial tick and the horse's tick count.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.event.HorseArmorEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HorseArmorClientEvents {
	private HorseArmorClientEvents() {
	}

	@SubscribeEvent
	public static void concealTrojanRider(RenderPlayerEvent.Pre event) {
		// Returns unless the player's m_20202_ is an AbstractHorse whose m_6688_ is this same
		// player, so any other rider is still drawn.
		if (!(event.getEntity().m_20202_() instanceof AbstractHorse horse) ||
				horse.m_6688_() != event.getEntity()) {
			return;
		}

		ItemStack armor = HorseArmorEvents.armorStack(horse);
		if (!armor.m_41619_() && (
				armor.getEnchantmentLevel(ModEnchantments.TROJAN.get()) > 0 ||
						armor.getEnchantmentLevel(ModEnchantments.WILD_HUNT.get()) > 0
		)) {
			// Cancelling the pre-render event skips drawing the player for this frame only; the
			// check runs again every frame.
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void renderGuard(RenderLivingEvent.Post<?, ?> event) {
		if (!(event.getEntity() instanceof AbstractHorse horse)) return;
		// A horse carrying this persistent flag never gets shields.
		if (horse.getPersistentData().m_128471_("EnchantaporeumSpectralHorseArmorEntity")) return;

		ItemStack armor = HorseArmorEvents.armorStack(horse);
		int shields = armor.getEnchantmentLevel(ModEnchantments.SPECTRAL_GUARD.get());
		boolean paleBastion = armor.getEnchantmentLevel(ModEnchantments.PALE_BASTION.get()) > 0;
		// PALE_BASTION forces exactly three shields and picks the wider, larger, flatter values
		// below. Otherwise the count is the SPECTRAL_GUARD level, which may exceed three.
		if (paleBastion) {
			shields = 3;
		}
		if (shields <= 0) {
			return;
		}

		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource buffer = event.getMultiBufferSource();
		ItemStack shield = new ItemStack(Items.f_42740_);
		shield.m_41663_(Enchantments.f_44986_, 1);
		float yaw = Mth.m_14189_(event.getPartialTick(), horse.f_19859_, horse.m_146908_());
		// Height offset shared by every shield, scaled by 0.035. It is driven by tick count plus
		// partial tick, so it moves smoothly between ticks.
		float bob = Mth.m_14031_((horse.f_19797_ + event.getPartialTick()) * 0.12F) * 0.035F;

		// The outer push lets the body rotation be undone after the loops. Each inner push and pop
		// keeps one shield's translation, rotations and scale from carrying into the next shield.
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
		for (int side : new int[]{-1, 1}) {
			for (int i = 0; i < shields; i++) {
				poseStack.m_85836_();
				// Shields are centred along the horse and spaced 0.74 apart. With three shields, i
				// = 0, 1, 2 gives -0.74, 0 and 0.74; with two shields it gives -0.37 and 0.37; a
				// single shield sits at 0.
				double along = ((double) i - (shields - 1) * 0.5D) * 0.74D;
				double out = paleBastion ? 1.22D : 1.04D;
				// Only the middle shield of exactly three is raised, by 0.10.
				double height = 0.72D + bob + (i == 1 && shields == 3 ? 0.10D : 0.0D);
				poseStack.m_85837_(side * out, height, along);
				// Side -1 turns the shield +90 degrees about Y and side 1 turns it -90 degrees, so
				// the two rows face opposite ways.
				poseStack.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(-side * 90.0D), new Vector3f(0.0F, 1.0F, 0.0F))));
				poseStack.m_252781_(new Quaternionf(new AxisAngle4f((float) Math.toRadians(paleBastion ? -3.0D : -8.0D), new Vector3f(1.0F, 0.0F, 0.0F))));
				float scale = paleBastion ? 1.02F : 0.82F;
				poseStack.m_85841_(scale, scale, scale);
				// The last argument gives each shield of a horse its own seed. The term side * 7 +
				// i yields -7, -6, -5 on one side and 7, 8, 9 on the other, and is added to the
				// entity id times 31.
				Minecraft.m_91087_().m_91291_().m_269128_(
						shield,
						ItemDisplayContext.FIXED,
						event.getPackedLight(),
						OverlayTexture.f_118083_,
						poseStack,
						buffer,
						horse.m_9236_(),
						horse.m_19879_() * 31 + side * 7 + i
				);
				poseStack.m_85849_();
			}
		}
		poseStack.m_85849_();
	}
}
