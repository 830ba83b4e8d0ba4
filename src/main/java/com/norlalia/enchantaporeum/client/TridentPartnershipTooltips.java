/*
 * Adds one gray description line to an enchanted book's tooltip for each of twenty-two trident
 * enchantments that the book holds. It works the same way as the combat tooltip handler, through
 * an ordered name table.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TridentPartnershipTooltips {
    private TridentPartnershipTooltips() {
    }

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        // Only EnchantedBookItem stacks get these lines, so an enchanted trident shows none from
        // this handler.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        // present maps each stored enchantment to its level, and only its keys are consulted.
        Map<Enchantment, Integer> present = EnchantmentHelper.m_44831_(event.getItemStack());
        // Insertion order here is the display order; a book holding both dragline and waterspout
        // shows the dragline line first.
        Map<Enchantment, String> entries = new LinkedHashMap<>();
        entries.put(ModEnchantments.DRAGLINE.get(), "dragline");
        entries.put(ModEnchantments.REENTRY.get(), "reentry");
        entries.put(ModEnchantments.CATCH.get(), "catch");
        entries.put(ModEnchantments.ORBIT.get(), "orbit");
        entries.put(ModEnchantments.CAPACITOR.get(), "capacitor");
        entries.put(ModEnchantments.GROUNDING.get(), "grounding");
        entries.put(ModEnchantments.STORMFRONT.get(), "stormfront");
        entries.put(ModEnchantments.ARC.get(), "arc");
        entries.put(ModEnchantments.AFTERSHOCK.get(), "aftershock");
        entries.put(ModEnchantments.WAKEBREAKER.get(), "wakebreaker");
        entries.put(ModEnchantments.SLIPSTREAM.get(), "slipstream");
        entries.put(ModEnchantments.BATTERING_CURRENT.get(), "battering_current");
        entries.put(ModEnchantments.VORTEX_GUARD.get(), "vortex_guard");
        entries.put(ModEnchantments.HYDROPLANE.get(), "hydroplane");
        entries.put(ModEnchantments.PREDATION.get(), "predation");
        entries.put(ModEnchantments.OPEN_WOUND.get(), "open_wound");
        entries.put(ModEnchantments.BREACHPOINT.get(), "breachpoint");
        entries.put(ModEnchantments.FEEDING_FRENZY.get(), "feeding_frenzy");
        entries.put(ModEnchantments.SALVAGE.get(), "salvage");
        entries.put(ModEnchantments.TEMPERED_SHAFT.get(), "tempered_shaft");
        entries.put(ModEnchantments.SEISMIC_CAST.get(), "seismic_cast");
        entries.put(ModEnchantments.WATERSPOUT.get(), "waterspout");
        // Each name becomes the middle of enchantment.enchantaporeum.NAME.description, so the
        // string must match the language entry. A second put for the same enchantment would keep
        // its first position but take the later name.
        entries.forEach((enchantment, name) -> {
            if (present.containsKey(enchantment)) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + name + ".description")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });
    }
}
