package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WingbindingAcquisitionEvents {

    private WingbindingAcquisitionEvents() {
    }

    @SubscribeEvent
    public static void wanderingTrader(WandererTradesEvent event) {
        event.getRareTrades().add((trader, random) -> {
            // Only offered by a small share of wandering traders
            if (random.m_188501_() > 0.14F) return null;
            ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.WINGBINDING.get(), 1));
            // Costs 46 of the first item plus 4 of the second. The offer allows one use, grants 30
            // experience and has a 0.20 price multiplier.
            return new MerchantOffer(new ItemStack(Items.f_42616_, 46), new ItemStack(Items.f_42714_, 4), book, 1, 30, 0.20F);
        });
    }
}
