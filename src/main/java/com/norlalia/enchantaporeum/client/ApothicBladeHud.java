/*
 * Draws a client HUD overlay above the hotbar while the player holds a blade that has the Apothic
 * Blade enchantment and stored infusion data. render reads the infusion tag through
 * ApothicBladeEvents, which supplies the potency percent, degradation stage and effective
 * amplifiers. It then draws a coloured label, a potency bar and a line with the percent and hit
 * counts. Registration goes through the mod bus event, and drawing is called each frame by the
 * overlay system.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.Enchantaporeum;
import com.norlalia.enchantaporeum.event.ApothicBladeEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Enchantaporeum.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ApothicBladeHud {
    /**
     * Potency bar size in pixels; the fill width scales against BAR_WIDTH.
     */
    private static final int BAR_WIDTH = 64;
    private static final int BAR_HEIGHT = 3;

    private ApothicBladeHud() {}

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Placed above the vanilla hotbar layer, under the id apothic_blade.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "apothic_blade", ApothicBladeHud::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when minecraft.f_91074_ is null or when the f_92062_ flag on f_91066_
        // is set.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) return;
        ItemStack sword = heldInfusedBlade(minecraft.f_91074_.m_21205_(), minecraft.f_91074_.m_21206_());
        if (sword.m_41619_()) return;
        var infusion = ApothicBladeEvents.infusion(sword);
        int remaining = infusion.m_128451_("Remaining");
        // A missing or zero Max reads as 1 in the displayed hit count.
        int max = Math.max(1, infusion.m_128451_("Max"));
        int percent = ApothicBladeEvents.potencyPercent(infusion);
        int stage = ApothicBladeEvents.degradationStage(infusion);
        // Keeps the low 24 bits of the stored Color and forces full alpha. For example, 0x55FF55
        // becomes 0xFF55FF55, so a stored colour without alpha still draws opaque.
        int color = 0xFF000000 | (infusion.m_128451_("Color") & 0xFFFFFF);
        String effects = effectiveEffects(infusion, stage);
        String label = "APOTHIC: " + effects;
        String numbers = percent + "%  |  " + remaining + "/" + max + " hits";
        Font font = minecraft.f_91062_;
        int centerX = screenWidth / 2;
        // Layout hangs from y, 82 px above the screen bottom: the label is at y, the bar 10 px
        // below it and the numbers 16 px below it.
        int y = screenHeight - 82;
        int barX = centerX - BAR_WIDTH / 2;
        int barY = y + 10;
        int numbersY = y + 16;
        graphics.m_280056_(font, label, centerX - font.m_92895_(label) / 2, y, color, true);
        // A dark rectangle 1 px larger on each side forms the border, then the grey track is drawn
        // inside it.
        graphics.m_280509_(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, 0xB0000000);
        graphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, 0xA0252525);
        // percent is not clamped here. For example, 50 fills 32 of 64 px, 100 fills all 64, and 0
        // skips the fill.
        int fill = Math.round(BAR_WIDTH * (percent / 100.0F));
        if (fill > 0) graphics.m_280509_(barX, barY, barX + fill, barY + BAR_HEIGHT, color);
        graphics.m_280056_(font, numbers, centerX - font.m_92895_(numbers) / 2, numbersY, 0xFFE5E5E5, true);
    }

    /**
     * The first argument (m_21205_) wins when both stacks qualify. EMPTY signals that neither
     * does.
     */
    private static ItemStack heldInfusedBlade(ItemStack main, ItemStack off) {
        if (isInfused(main)) return main;
        if (isInfused(off)) return off;
        return ItemStack.f_41583_;
    }

    /**
     * Requires a non-empty stack, a positive Apothic Blade level and stored infusion data.
     */
    private static boolean isInfused(ItemStack stack) {
        return !stack.m_41619_()
                && stack.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) > 0
                && ApothicBladeEvents.hasInfusion(stack);
    }

    /**
     * Reads the Effects list of compound tags (NBT type 10) and skips entries that fail to parse.
     * Effects whose amplifier for this stage is negative are dropped. If none remain, the text
     * reads Fading.
     */
    private static String effectiveEffects(CompoundTag infusion, int stage) {
        ListTag list = infusion.m_128437_("Effects", 10);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(list.m_128728_(i));
            if (effect == null) continue;
            int amplifier = ApothicBladeEvents.effectiveAmplifier(effect.m_19564_(), stage);
            if (amplifier < 0) continue;
            String name = effect.m_19544_().m_19482_().getString();
            // Amplifier 0 shows the bare name; a higher amplifier shows amplifier + 1, so
            // amplifier 1 gives Speed II.
            if (amplifier > 0) name += " " + roman(amplifier + 1);
            names.add(name);
        }
        return names.isEmpty() ? "Fading" : String.join(" + ", names);
    }

    /**
     * Only 2 to 5 become numerals; other values print as digits, so amplifier 5 shows 6. The value
     * 1 never arrives here because callers add 1 only to positive amplifiers.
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
