/*
 * Adds gray description lines to the tooltip of an enchanted book, one line for each listed
 * bow-related enchantment the book carries. It runs only on the client and listens on the Forge
 * bus for tooltip events. A fixed map from enchantment to translation key fragment is checked
 * against the book's enchantments.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.Enchantaporeum;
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

@Mod.EventBusSubscriber(modid = Enchantaporeum.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AdvancedBowTooltips {
    private AdvancedBowTooltips() {}

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        // Only enchanted books get descriptions; enchanted bows and other items are skipped.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;
        // Enchantment-to-level map read from the stack; only the presence of each key is used,
        // never the level.
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
        // LinkedHashMap keeps insertion order, so lines appear in this list's order rather than
        // the book's. A book with RICOCHET and ANCHOR shows the anchor line first.
        Map<Enchantment, String> descriptions = new LinkedHashMap<>();
        descriptions.put(ModEnchantments.ANCHOR.get(), "anchor");
        descriptions.put(ModEnchantments.PARTING_SHOT.get(), "parting_shot");
        descriptions.put(ModEnchantments.UNDERTOW.get(), "undertow");
        descriptions.put(ModEnchantments.STASIS.get(), "stasis");
        descriptions.put(ModEnchantments.DOWNPOUR.get(), "downpour");
        descriptions.put(ModEnchantments.DEADEYE.get(), "deadeye");
        descriptions.put(ModEnchantments.BACKLASH.get(), "backlash");
        descriptions.put(ModEnchantments.BACKSHOT.get(), "backshot");
        descriptions.put(ModEnchantments.RICOCHET.get(), "ricochet");
        descriptions.put(ModEnchantments.FISSION.get(), "fission");
        descriptions.put(ModEnchantments.MUGGING.get(), "mugging");
        descriptions.put(ModEnchantments.GATLING.get(), "gatling");
        descriptions.put(ModEnchantments.CONVERGENCE.get(), "convergence");
        descriptions.put(ModEnchantments.CODACLYSM.get(), "codaclysm");
        descriptions.put(ModEnchantments.CLUCKED_UP.get(), "clucked_up");
        descriptions.put(ModEnchantments.EVOKERS_WILL.get(), "evokers_will");
        descriptions.put(ModEnchantments.VEX_SPRAY.get(), "vex_spray");
        // Every match adds its own line, so a book with three listed enchantments gets three
        // lines. The key becomes, for example, enchantment.enchantaporeum.ricochet.description.
        descriptions.forEach((enchantment, key) -> {
            if (enchantments.containsKey(enchantment)) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + key + ".description")
                        .m_130940_(ChatFormatting.GRAY));
            }
        });
    }
}
