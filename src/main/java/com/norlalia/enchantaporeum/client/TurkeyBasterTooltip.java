/*
 * Adds a tooltip line, on the client only, to item stacks that store a non-empty
 * enchantaporeum:mob_dna string. It reads that string as an entity type id and shows the type's
 * name in aqua. Stacks that fail either early check, or whose id matches no entity type, get no
 * extra line.
 */
package com.norlalia.enchantaporeum.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT)
public final class TurkeyBasterTooltip {

    private TurkeyBasterTooltip() {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!event.getItemStack().m_41782_()) return;
        String dna = event.getItemStack().m_41784_().m_128461_("enchantaporeum:mob_dna");
        // An empty string means no DNA is stored, so the tooltip is left unchanged.
        if (dna.isEmpty()) return;

        // Show the stored mob's name when the DNA id resolves to a known entity type
        EntityType.m_20632_(dna).ifPresent(type ->
            event.getToolTip().add(Component.m_237110_("tooltip.enchantaporeum.turkey_baster.dna", new Object[]{type.m_20676_()})
                .m_130940_(ChatFormatting.AQUA)));
    }
}
