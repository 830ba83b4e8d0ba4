/*
 * On the client, adds description lines to an enchanted book's tooltip for each of eight
 * ocean-themed enchantments the book carries. The handler reads the book's enchantment map once
 * and walks a fixed table that maps each enchantment to a translation-key fragment. For every
 * match it adds a dark aqua description, and for four of the enchantments it also adds a dark gray
 * italic hint line.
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
public final class OceanTempleTooltips {

    private OceanTempleTooltips() {
    }

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        // Stacks that are not enchanted books leave the tooltip untouched, so enchanted gear gets
        // no descriptions from this handler.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        // Only the keys of this map are checked, so the enchantment level plays no part, and a
        // book with none of the listed enchantments adds no lines.
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
        // Insertion order is kept, so a book with several listed enchantments shows them in this
        // table's order, not the book's order. The table is rebuilt on every tooltip event.
        Map<Enchantment, String> descriptions = new LinkedHashMap<>();
        descriptions.put(ModEnchantments.MONUMENTAL.get(), "monumental");
        descriptions.put(ModEnchantments.BEAMLOCK.get(), "beamlock");
        descriptions.put(ModEnchantments.ELDER_MARK.get(), "elder_mark");
        descriptions.put(ModEnchantments.SPONGEBOUND.get(), "spongebound");
        descriptions.put(ModEnchantments.PUFFER_SPINE.get(), "puffer_spine");
        descriptions.put(ModEnchantments.REEFBOUND.get(), "reefbound");
        descriptions.put(ModEnchantments.CALL_OF_THE_NAUTILUS.get(), "call_of_the_nautilus");
        descriptions.put(ModEnchantments.GUARDIAN_SLAYER.get(), "guardian_slayer");

        descriptions.forEach((enchantment, key) -> {
            if (!enchantments.containsKey(enchantment)) {
                return;
            }
            // The key is built from the fragment, so BEAMLOCK gives
            // "enchantment.enchantaporeum.beamlock.description".
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + key + ".description")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            // The last four table entries each add the shared hint line right after their own
            // description, so a book holding two of them shows the hint twice.
            if (enchantment == ModEnchantments.PUFFER_SPINE.get()
                    || enchantment == ModEnchantments.REEFBOUND.get()
                    || enchantment == ModEnchantments.CALL_OF_THE_NAUTILUS.get()
                    || enchantment == ModEnchantments.GUARDIAN_SLAYER.get()) {
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.ocean_discovery_hint")
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        });
    }
}
