/*
 * Adds extra lines to item tooltips for the mod's shield enchantments. Items other than enchanted
 * books get status lines for stored Chargeback charge, a stored Fusebox level and the Wrath Shield
 * kill count, each read through the event classes that own that state. Enchanted books get one
 * description line for each listed enchantment they store, colored by the rules in
 * addDescriptions.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.event.ChargebackEvents;
import com.norlalia.enchantaporeum.event.ShieldCurseEvents;
import com.norlalia.enchantaporeum.event.ShieldUtilityEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldEnchantmentsTooltip {
    /**
     * Fixes which enchantments get book descriptions and the order of the lines, which follows
     * this list and not the book's own order.
     */
    private static final List<RegistryObject<Enchantment>> ENCHANTMENTS = List.of(
            ModEnchantments.DEAD_STOP,
            ModEnchantments.BACKSTOP,
            ModEnchantments.RETURN_FIRE,
            ModEnchantments.CATCHPLATE,
            ModEnchantments.HARDPOINT,
            ModEnchantments.SHIELDRUSH,
            ModEnchantments.LAST_BRACE,
            ModEnchantments.CROSSGUARD,
            ModEnchantments.REPRISAL,
            ModEnchantments.TESTUDO,
            ModEnchantments.EMPERORS_DIVIDE,
            ModEnchantments.BLAST_WAVE,
            ModEnchantments.CHARGEBACK,
            ModEnchantments.MAGNETIC_PERSONALITY,
            ModEnchantments.MIRROR_FINISH,
            ModEnchantments.PAVISE,
            ModEnchantments.SPELLBREAKER,
            ModEnchantments.FUSEBOX,
            ModEnchantments.HEAT_SHIELD,
            ModEnchantments.BELLRINGER,
            ModEnchantments.PINCUSHION,
            ModEnchantments.UNDERDOG,
            ModEnchantments.UNSHAKEN,
            ModEnchantments.DRAWBRIDGE,
            ModEnchantments.FINAL_NOTICE,
            ModEnchantments.REARGUARD,
            ModEnchantments.IRON_MAIDEN,
            ModEnchantments.WRATH_SHIELD,
            ModEnchantments.BLOOD_SACRIFICE,
            ModEnchantments.OVERGROWTH,
            ModEnchantments.QUASAR,
            ModEnchantments.FLAMBAE,
            ModEnchantments.GIANT_DOOR,
            ModEnchantments.BANKSHOT
    );

    private ShieldEnchantmentsTooltip() {}

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Any non-book stack ends in this branch and never reaches the description loop.
        if (!(stack.m_41720_() instanceof EnchantedBookItem)) {
            // Shown only when the stack has Chargeback and currently holds a charge; both checks
            // must pass.
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CHARGEBACK.get(), stack) > 0
                    && ChargebackEvents.isCharged(stack)) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.chargeback.stored")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x64d8ff))));
            }
            if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.FUSEBOX.get(), stack) > 0
                    && ShieldUtilityEvents.storedFuseLevel(stack) > 0) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.fusebox.stored")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xff9a4a))));
            }
            // The kill count from ShieldCurseEvents is passed to the translation as its first
            // argument, with the fixed value 3 as its second.
            int wrath = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.WRATH_SHIELD.get(), stack);
            if (wrath > 0) {
                event.getToolTip().add(Component.m_237110_("enchantment.enchantaporeum.wrath_shield.kills",
                                ShieldCurseEvents.wrathKills(stack), 3)
                        .m_130940_(ChatFormatting.DARK_RED));
            }
            return;
        }

        // Looked up once and then checked against each listed enchantment.
        Map<Enchantment, Integer> present = EnchantmentHelper.m_44831_(stack);
        for (RegistryObject<Enchantment> entry : ENCHANTMENTS) {
            Enchantment enchantment = entry.get();
            if (!present.containsKey(enchantment)) {
                continue;
            }

            // Each description key is the enchantment's translation key with ".description" added.
            Component description = Component.m_237115_(enchantment.m_44704_() + ".description");
            // Checks run in order: Giant Door is italic in a pale blue-grey, Emperor's Divide is
            // gold, any other curse is dark red and everything else is gray.
            if (enchantment == ModEnchantments.GIANT_DOOR.get()) {
                description = description.m_6881_().m_130948_(Style.f_131099_
                        .m_131148_(TextColor.m_131266_(0xb7c9d6))
                        .m_131155_(true));
            } else if (enchantment == ModEnchantments.EMPERORS_DIVIDE.get()) {
                description = description.m_6881_().m_130948_(Style.f_131099_
                        .m_131148_(TextColor.m_131266_(0xd6b76a)));
            } else if (enchantment.m_6589_()) {
                description = description.m_6881_().m_130940_(ChatFormatting.DARK_RED);
            } else {
                description = description.m_6881_().m_130940_(ChatFormatting.GRAY);
            }
            event.getToolTip().add(description);
        }
    }
}
