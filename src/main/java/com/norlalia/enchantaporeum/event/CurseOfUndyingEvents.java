/*
 * Lets a server player survive death by using up one item carrying the curse. At LOW priority it
 * picks a stack by a fixed search order, removes one, cancels the death, sets health and effects,
 * and plays feedback. A one-count copy taken before the removal goes to the client through
 * ModNetwork for the activation animation. Sources in the checked damage-type tag are never
 * prevented.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CurseOfUndyingEvents {

    private CurseOfUndyingEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void cheatDeath(LivingDeathEvent event) {
        if (!Config.isEnabled("curse_of_undying")) return;
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        ItemStack sacrifice = findSacrifice(player);
        if (sacrifice == null) return;

        // The copy is taken before shrinking so the animation still has an item when a count-1
        // stack becomes empty.
        ItemStack animationStack = sacrifice.m_41777_();
        animationStack.m_41764_(1);
        sacrifice.m_41774_(1);
        player.m_150109_().m_6596_();

        // Cancelling the event stops the death; health is then set to 1 and three effects are
        // applied for 900, 100 and 800 ticks.
        event.setCanceled(true);
        player.m_21153_(1.0F);
        player.m_21219_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    45, 0.5, 0.8, 0.5, 0.15);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        ModNetwork.sendCurseOfUndyingActivation(player, animationStack);
    }

    /**
     * Search order is offhand, main hand, the armor list, then the main inventory list; the first
     * match wins, so a held item is spent before worn armor. Returns null when nothing matches,
     * and the death goes ahead.
     */
    private static ItemStack findSacrifice(ServerPlayer player) {
        ItemStack off = player.m_21206_();
        if (hasCurse(off)) return off;
        ItemStack main = player.m_21205_();
        if (hasCurse(main)) return main;
        for (ItemStack armor : player.m_150109_().f_35975_) if (hasCurse(armor)) return armor;
        for (ItemStack item : player.m_150109_().f_35974_) if (hasCurse(item)) return item;
        return null;
    }

    /**
     * Uses EnchantmentHelper.getTagEnchantmentLevel, unlike the EnchantmentLevels lookup in the
     * other handlers.
     */
    private static boolean hasCurse(ItemStack stack) {
        return !stack.m_41619_()
                && EnchantmentHelper.getTagEnchantmentLevel(ModEnchantments.CURSE_OF_UNDYING.get(), stack) > 0;
    }
}
