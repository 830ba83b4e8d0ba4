/*
 * For each of eight trident enchantments found on an enchanted book, adds one gray description
 * line. The names come from a lookup table, and each name builds its translation key.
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
public final class TridentCombatTooltips {
    private TridentCombatTooltips() {
    }

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }
        Map<Enchantment, Integer> present = EnchantmentHelper.m_44831_(event.getItemStack());
        // LinkedHashMap keeps insertion order, so lines follow the order listed below rather than
        // the book's order. The table is rebuilt on every tooltip event.
        Map<Enchantment, String> descriptions = new LinkedHashMap<>();
        descriptions.put(ModEnchantments.TRANSFIX.get(), "transfix");
        descriptions.put(ModEnchantments.BACKCAST.get(), "backcast");
        descriptions.put(ModEnchantments.TRIFURCATION.get(), "trifurcation");
        descriptions.put(ModEnchantments.BALLAST.get(), "ballast");
        descriptions.put(ModEnchantments.CRUSHING_DEPTHS.get(), "crushing_depths");
        descriptions.put(ModEnchantments.RETURN_STROKE.get(), "return_stroke");
        descriptions.put(ModEnchantments.DEPTH_CHARGE.get(), "depth_charge");
        descriptions.put(ModEnchantments.SKEWER.get(), "skewer");
        // Each name fills the key enchantment.enchantaporeum.NAME.description, so
        // "crushing_depths" yields enchantment.enchantaporeum.crushing_depths.description.
        // Enchantments on the book but absent from this table add nothing, so a new one needs both
        // a put here and a matching language entry.
        descriptions.forEach((enchantment, name) -> {
            if (present.containsKey(enchantment)) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + name + ".description")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });
    }
}
