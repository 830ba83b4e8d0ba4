/*
 * Adds a translated, styled status line to the tooltip of any item stack that
 * WingboundData.isWingbound accepts; all other stacks are left as they are.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.WingboundData;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WingboundTooltip {
    private WingboundTooltip() {}

    @SubscribeEvent
    public static void addStatus(ItemTooltipEvent event) {
        if (!WingboundData.isWingbound(event.getItemStack())) {
            return;
        }

        // The text comes from the translation key, so wording lives in the language files; the
        // style applies a fixed text colour and one boolean style flag on top of the empty base
        // style.
        event.getToolTip().add(Component.m_237115_("tooltip.enchantaporeum.wingbound")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xB889FF)).m_131155_(true)));
    }
}
