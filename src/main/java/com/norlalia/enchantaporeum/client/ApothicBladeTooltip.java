/*
 * Adds Steel Infusion lines to the tooltip of any item with the Apothic Blade enchantment, not
 * only books. If the stack has no infusion data, a single Empty line is added. Otherwise
 * ApothicBladeEvents supplies the potency percent and degradation stage, and these drive four
 * lines: the effects list, a ten-cell text bar, and the remaining and maximum uses.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.Enchantaporeum;
import com.norlalia.enchantaporeum.event.ApothicBladeEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Enchantaporeum.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ApothicBladeTooltip {
    private ApothicBladeTooltip() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // A level of zero or less means the item lacks the enchantment, and no lines are added.
        int rank = event.getItemStack().getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get());
        if (rank <= 0) return;
        if (!ApothicBladeEvents.hasInfusion(event.getItemStack())) {
            event.getToolTip().add(Component.m_237113_("Steel Infusion: Empty").m_130940_(ChatFormatting.DARK_PURPLE));
            return;
        }
        var data = ApothicBladeEvents.infusion(event.getItemStack());
        int remaining = data.m_128451_("Remaining");
        // Clamped to at least 1, so a missing Max shows as / 1.
        int max = Math.max(1, data.m_128451_("Max"));
        int percent = ApothicBladeEvents.potencyPercent(data);
        int stage = ApothicBladeEvents.degradationStage(data);
        event.getToolTip().add(Component.m_237113_("Steel Infusion").m_130940_(ChatFormatting.DARK_PURPLE));
        String effects = effectiveEffects(data, stage);
        event.getToolTip().add(Component.m_237113_("Effect: " + effects).m_130940_(ChatFormatting.LIGHT_PURPLE));
        // Colour bands: above 66 is light purple, 34 to 66 is dark purple, and 33 or below is
        // gray.
        event.getToolTip().add(Component.m_237113_("Potency: " + bar(percent) + " " + percent + "%")
                .m_130940_(percent > 66 ? ChatFormatting.LIGHT_PURPLE : percent > 33 ? ChatFormatting.DARK_PURPLE : ChatFormatting.GRAY));
        event.getToolTip().add(Component.m_237113_("Uses: " + remaining + " / " + max).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Uses the same rules as the HUD: unparsable entries and entries with a negative effective
     * amplifier are skipped, and Fading is shown when nothing is left.
     */
    private static String effectiveEffects(CompoundTag data, int stage) {
        ListTag list = data.m_128437_("Effects", 10);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(list.m_128728_(i));
            if (effect == null) continue;
            int amplifier = ApothicBladeEvents.effectiveAmplifier(effect.m_19564_(), stage);
            if (amplifier < 0) continue;
            String name = effect.m_19544_().m_19482_().getString();
            if (amplifier > 0) name += " " + roman(amplifier + 1);
            names.add(name);
        }
        return names.isEmpty() ? "Fading" : String.join(" + ", names);
    }

    private static String bar(int percent) {
        // Rounds to tenths and clamps to 0 to 10, so the bar always has ten cells. For example, 47
        // gives 5 full and 5 light cells, and 120 gives 10 full.
        int filled = Math.max(0, Math.min(10, Math.round(percent / 10.0F)));
        return "\u2588".repeat(filled) + "\u2591".repeat(10 - filled);
    }

    /**
     * Maps 2 to 5 to numerals; any other value falls back to digits.
     */
    private static String roman(int value) {
        return switch (value) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> Integer.toString(value);
        };
    }
}
