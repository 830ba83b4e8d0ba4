/*
 * When a non-player mob dies in a server level from an axe enchanted with piglins_due, a chance
 * roll may add extra item drops, followed by particles and sounds. The axe is taken from a thrown
 * or rebound axe entity that dealt the damage, or else from the killing player's main hand. The
 * chance rises with the victim's entity-type tag, tagged equipment, hostility and armour, and only
 * victims with at least one of these qualify.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PiglinsDueEvents {
    private static final TagKey<EntityType<?>> DUE_TARGETS = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "piglins_due_targets")
    );

    private PiglinsDueEvents() {
    }

    /**
     * LOW priority runs this after higher-priority drop listeners, and the extra items are added
     * to the same drop list.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void collectDue(LivingDropsEvent event) {
        if (!Config.isEnabled("piglins_due")) return;

        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level) || victim instanceof Player) {
            return;
        }

        ItemStack axe = resolveAxe(event);
        if (axe.m_41619_()
                || !WeaponCompatibility.isAxeWeapon(axe)
                || axe.getEnchantmentLevel(ModEnchantments.PIGLINS_DUE.get()) <= 0) {
            return;
        }

        boolean taggedTarget = victim.m_6095_().m_204039_(DUE_TARGETS);
        boolean carryingGold = carriesPiglinLovedItem(victim);
        double armor = victim.m_21230_();
        boolean hostile = victim instanceof Enemy;
        // A mob with no tag, no tagged gear, no hostility and no armour never rolls.
        if (!taggedTarget && !carryingGold && !hostile && armor <= 0.0) {
            return;
        }

        float chance = 0.10F;
        if (hostile) chance += 0.07F;
        // Armour adds 0.012 per point up to 0.18: 2 armour adds 0.024, and 15 or more adds the
        // full 0.18.
        if (armor > 0.0) chance += (float) Math.min(0.18, armor * 0.012);
        if (carryingGold) chance += 0.28F;
        if (taggedTarget) chance += 0.32F;
        // Example: a hostile mob with 2 armour gets 0.10 + 0.07 + 0.024 = 0.194. Every bonus
        // together would be 0.95, which the clamp cuts to 0.82.
        chance = Mth.m_14036_(chance, 0.10F, 0.82F);
        // The float roll is in [0, 1), so drops happen with probability equal to the chance.
        if (level.f_46441_.m_188501_() >= chance) return;

        // The bounded roll gives 0–3 or 0–2, so the stack size is 1–4 for tagged or equipped
        // victims and 1–3 otherwise.
        int nuggets = 1 + level.f_46441_.m_188503_(taggedTarget || carryingGold ? 4 : 3);
        event.getDrops().add(new ItemEntity(
                level,
                victim.m_20185_(),
                victim.m_20186_() + victim.m_20206_() * 0.55,
                victim.m_20189_(),
                new ItemStack(Items.f_42587_, nuggets)
        ));
        // A second, single-item drop is possible only for tagged or equipped victims, on a further
        // 7.5% roll.
        if ((taggedTarget || carryingGold) && level.f_46441_.m_188501_() < 0.075F) {
            event.getDrops().add(new ItemEntity(
                    level,
                    victim.m_20185_(),
                    victim.m_20186_() + victim.m_20206_() * 0.62,
                    victim.m_20189_(),
                    new ItemStack(Items.f_42417_)
            ));
        }

        double y = victim.m_20186_() + victim.m_20206_() * 0.58;
        level.m_8767_(ParticleTypes.f_175828_, victim.m_20185_(), y, victim.m_20189_(), 18, 0.38, 0.35, 0.38, 0.08);
        level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), y, victim.m_20189_(), 7, 0.28, 0.25, 0.28, 0.05);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12238_, SoundSource.PLAYERS,
                0.75F, 0.9F + level.f_46441_.m_188501_() * 0.14F);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS,
                0.42F, 1.45F);
    }

    /**
     * Axe entities that dealt the damage take precedence over the player's main hand. Any other
     * source returns the empty stack, which ends the handler.
     */
    private static ItemStack resolveAxe(LivingDropsEvent event) {
        if (event.getSource().m_7640_() instanceof ThrownAxeEntity thrown) return thrown.getAxe();
        if (event.getSource().m_7640_() instanceof ReboundAxeEntity rebound) return rebound.getAxe();
        if (event.getSource().m_7639_() instanceof Player player) return player.m_21205_();
        return ItemStack.f_41583_;
    }

    private static boolean carriesPiglinLovedItem(LivingEntity entity) {
        // Every equipment slot, armour and hands alike, is checked for the tag.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.m_6844_(slot);
            if (!stack.m_41619_() && stack.m_204117_(ItemTags.f_13151_)) return true;
        }
        return false;
    }
}
