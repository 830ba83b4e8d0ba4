/*
 * Gives edible fish stacks a quality tier and uses it for their display name, tooltip and extra
 * food when eaten. rollCaughtQuality rolls a tier for a fresh catch and passes it to setQuality,
 * which writes it under FISH_QUALITY and rebuilds the name through applyQualityName. Cooked or
 * smoked results get the tier and any exotic name copied over through applyProcessedFishIdentity.
 * The FISH_QUALITY, EXOTIC_FISH_NAME and EXOTIC_FISH_COLOR tag entries are the state that quality,
 * exoticFishName and exoticFishColor read back. Legendary fish are skipped by every writer and
 * always read as tier 0.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishQualityEvents {
    /**
     * Tag keys for the tier, the exotic name and its RGB color; the stack's tag is the only place
     * these values live between calls.
     */
    public static final String FISH_QUALITY = "enchantaporeum:fish_quality";
    public static final String EXOTIC_FISH_NAME = "enchantaporeum:exotic_fish_name";
    public static final String EXOTIC_FISH_COLOR = "enchantaporeum:exotic_fish_color";

    /**
     * Tiers rise from 1 to 5, and 0 means no tier; every lookup below bounds its input to
     * HEARTY..TROPHY first, so any unknown value falls to the default branch.
     */
    public static final int HEARTY = 1;
    public static final int PLUMP = 2;
    public static final int PRIME = 3;
    public static final int PRIZE = 4;
    public static final int TROPHY = 5;

    private FishQualityEvents() {
    }

    // First rolls whether the catch gets a quality at all, then rolls which tier it gets.
    public static void rollCaughtQuality(ServerPlayer player, ItemStack stack, int freshCatch, int biggerFish, int streak, int deepcast, int effectiveDepth) {
        // An existing tier blocks a second roll, so calling this twice on one stack never upgrades
        // it.
        if (!isQualityFish(stack) || quality(stack) > 0 || LegendaryFishTrophy.isLegendaryFish(stack)) {
            return;
        }
        // The streak only counts between 0 and 12, so it adds at most 0.144. For example,
        // freshCatch 1, biggerFish 2 and streak 20 give 0.12 + 0.10 + 0.05 + 0.144 = 0.414.
        float chance = 0.12F + freshCatch * 0.10F + biggerFish * 0.025F + Math.min(12, Math.max(0, streak)) * 0.012F;
        // Deepcast only helps at an effective depth of 7 or more, adding 0.02 per level.
        if (deepcast > 0 && effectiveDepth >= 7) {
            chance += deepcast * 0.02F;
        }
        // However large the bonuses get, the chance of any tier is held at 0.80.
        chance = Math.min(0.80F, chance);
        // If the first random draw meets or beats the chance, the catch stays untiered.
        if (player.m_217043_().m_188501_() >= chance) {
            return;
        }
        // This second, separate draw picks the tier, and the same bonuses with smaller weights
        // push it upward. For example, a draw of 0.5 with freshCatch 1 and streak 5 gives 0.5 +
        // 0.075 + 0.06 = 0.635, which is PLUMP.
        float roll = player.m_217043_().m_188501_()
            + freshCatch * 0.075F
            + biggerFish * 0.03F
            + Math.min(12, Math.max(0, streak)) * 0.015F
            + (deepcast > 0 && effectiveDepth >= 7 ? deepcast * 0.02F : 0.0F);
        int quality;
        // Thresholds are checked from the highest down, and each is inclusive, so a roll of
        // exactly 1.30 is TROPHY.
        if (roll >= 1.30F) {
            quality = TROPHY;
        } else if (roll >= 1.08F) {
            quality = PRIZE;
        } else if (roll >= 0.82F) {
            quality = PRIME;
        } else if (roll >= 0.53F) {
            quality = PLUMP;
        } else {
            quality = HEARTY;
        }
        setQuality(stack, quality);
    }

    public static void setQuality(ItemStack stack, int quality) {
        // Only fish accepted by FishingCompat.isFish can take a tier here; a legendary stack keeps
        // its own name.
        if (!isQualityFish(stack) || LegendaryFishTrophy.isLegendaryFish(stack)) {
            return;
        }
        // The stored tier is bounded by HEARTY and TROPHY, so nothing outside the named tiers gets
        // into the tag.
        int clamped = Mth.m_14045_(quality, HEARTY, TROPHY);
        stack.m_41784_().m_128405_(FISH_QUALITY, clamped);
        // The name is rebuilt without the Smoked prefix; smoked results go through
        // applyProcessedFishIdentity instead.
        applyQualityName(stack, false);
    }

    public static int quality(ItemStack stack) {
        // Empty stacks, stacks without a tag and legendary fish all report 0.
        if (stack.m_41619_() || !stack.m_41782_() || LegendaryFishTrophy.isLegendaryFish(stack)) {
            return 0;
        }
        // The lower bound is 0 rather than HEARTY, so 0 still means "no tier" to every caller.
        return Mth.m_14045_(stack.m_41783_().m_128451_(FISH_QUALITY), 0, TROPHY);
    }

    /**
     * These three tests share the empty and edible checks and differ only in which FishingCompat
     * test follows.
     */
    public static boolean isQualityFish(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41614_() && FishingCompat.isFish(stack);
    }

    public static boolean isRawCookableFish(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41614_() && FishingCompat.isRawFish(stack);
    }

    public static boolean isCookedFish(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41614_() && FishingCompat.isCookedFish(stack);
    }

    /**
     * Tier-only copy: no exotic name and no Smoked prefix.
     */
    public static void applyProcessedQuality(ItemStack result, int quality) {
        applyProcessedFishIdentity(result, quality, "", false);
    }

    public static String exoticFishName(ItemStack stack) {
        // Returns an empty string when the stack has no tag; callers take empty to mean "no exotic
        // name".
        return !stack.m_41619_() && stack.m_41782_() ? stack.m_41783_().m_128461_(EXOTIC_FISH_NAME) : "";
    }

    public static void applyProcessedFishIdentity(ItemStack result, int quality, String exoticName, boolean smoked) {
        // With no stored color to hand on, the color comes from keywords in the name.
        applyProcessedFishIdentity(result, quality, exoticName, colorForExoticName(exoticName), smoked);
    }

    public static void applyProcessedFishIdentity(ItemStack result, int quality, String exoticName, int exoticColor, boolean smoked) {
        // Unlike setQuality, this does not require FishingCompat.isFish, so any edible processed
        // result can carry the tier.
        if (result.m_41619_() || !result.m_41614_() || LegendaryFishTrophy.isLegendaryFish(result)) {
            return;
        }

        // A null or whitespace-only name counts as none. Otherwise the trimmed name and color are
        // stored first, so baseFishName can read them back below.
        String cleanName = exoticName == null ? "" : exoticName.trim();
        if (!cleanName.isEmpty()) {
            result.m_41784_().m_128359_(EXOTIC_FISH_NAME, cleanName);
            result.m_41784_().m_128405_(EXOTIC_FISH_COLOR, exoticColor);
        }

        // A tier wins: the name becomes the tier plus the base name, and the base name already
        // includes the exotic name just stored.
        if (quality > 0) {
            int clamped = Mth.m_14045_(quality, HEARTY, TROPHY);
            result.m_41784_().m_128405_(FISH_QUALITY, clamped);
            applyQualityName(result, smoked);
            return;
        }

        // With no tier, only the exotic name (with Smoked if set) is applied; with neither, the
        // result's name is left alone.
        if (!cleanName.isEmpty()) {
            Component name = Component.m_237119_();
            if (smoked) {
                name = name.m_6881_().m_7220_(Component.m_237113_("Smoked ").m_130940_(ChatFormatting.GOLD));
            }
            name = name.m_6881_().m_7220_(Component.m_237113_(cleanName).m_130938_(style -> style.m_178520_(exoticColor)));
            result.m_41714_(name);
        }
    }

    public static String qualityName(int quality) {
        return switch (Mth.m_14045_(quality, HEARTY, TROPHY)) {
            case PLUMP -> "Plump";
            case PRIME -> "Prime";
            case PRIZE -> "Prize";
            case TROPHY -> "Trophy";
            default -> "Hearty";
        };
    }

    /**
     * Unlike the processed path, the name is stored without trimming.
     */
    public static void setExoticFishName(ItemStack stack, String name, ChatFormatting color) {
        if (stack.m_41619_() || name == null || name.isBlank()) {
            return;
        }
        stack.m_41784_().m_128359_(EXOTIC_FISH_NAME, name);
        // A color is stored only when color.m_126665_() is non-null; otherwise exoticFishColor
        // falls back to the keyword color.
        if (color.m_126665_() != null) {
            stack.m_41784_().m_128405_(EXOTIC_FISH_COLOR, color.m_126665_());
        }
        // A tiered stack rebuilds its full name, while an untiered one is named with the
        // ChatFormatting directly.
        if (quality(stack) > 0) {
            applyQualityName(stack, false);
        } else {
            stack.m_41714_(Component.m_237113_(name).m_130940_(color));
        }
    }

    private static Component baseFishName(ItemStack stack) {
        // The stored exotic name is used in its stored or keyword color; otherwise the name comes
        // from the stack's item.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(EXOTIC_FISH_NAME)) {
            int color = exoticFishColor(stack);
            return Component.m_237113_(stack.m_41783_().m_128461_(EXOTIC_FISH_NAME))
                .m_130938_(style -> style.m_178520_(color));
        }
        return stack.m_41720_().m_41466_().m_6881_();
    }

    public static int exoticFishColor(ItemStack stack) {
        // A stored color takes priority over the keyword color.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(EXOTIC_FISH_COLOR)) {
            return stack.m_41783_().m_128451_(EXOTIC_FISH_COLOR);
        }
        return colorForExoticName(exoticFishName(stack));
    }

    // Picks a default name color from keywords in the exotic fish name.
    private static int colorForExoticName(String name) {
        // Lowercasing in Locale.ROOT keeps matches the same on any system locale. The first
        // keyword group to match wins, so a name with both "star" and "ice" gets the first color.
        // A blank name is white, and any other name is orange.
        String value = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (value.contains("space") || value.contains("star") || value.contains("void") || value.contains("chorus")) {
            return 0xAA55FF;
        }
        if (value.contains("frozen") || value.contains("ice") || value.contains("snow") || value.contains("frost") || value.contains("slush")) {
            return 0x55FFFF;
        }
        return value.isBlank() ? 0xFFFFFF : 0xFFAA00;
    }

    public static ChatFormatting qualityColor(int quality) {
        return switch (Mth.m_14045_(quality, HEARTY, TROPHY)) {
            case PLUMP -> ChatFormatting.AQUA;
            case PRIME -> ChatFormatting.GOLD;
            case PRIZE -> ChatFormatting.LIGHT_PURPLE;
            case TROPHY -> ChatFormatting.YELLOW;
            default -> ChatFormatting.GREEN;
        };
    }

    /**
     * Untiered stacks are left alone. Otherwise the custom name becomes "[Smoked ]Tier Base" and
     * replaces any earlier one; for example, a smoked PRIME "Frost Koi" becomes "Smoked Prime
     * Frost Koi".
     */
    public static void applyQualityName(ItemStack stack, boolean smoked) {
        int quality = quality(stack);
        if (quality <= 0) {
            return;
        }
        Component name = Component.m_237119_();
        if (smoked) {
            name = name.m_6881_().m_7220_(Component.m_237113_("Smoked ").m_130940_(ChatFormatting.GOLD));
        }
        name = name.m_6881_()
            .m_7220_(Component.m_237113_(qualityName(quality) + " ").m_130940_(qualityColor(quality)))
            .m_7220_(baseFishName(stack));
        stack.m_41714_(name);
    }

    /**
     * HEARTY and PLUMP both give 1 extra hunger.
     */
    public static int bonusHunger(int quality) {
        return switch (Mth.m_14045_(quality, HEARTY, TROPHY)) {
            case PLUMP -> 1;
            case PRIME -> 2;
            case PRIZE -> 3;
            case TROPHY -> 4;
            default -> 1;
        };
    }

    /**
     * The modifier does not rise with the tier: PLUMP's 0.5 is higher than PRIME's 0.35.
     */
    public static float bonusSaturationModifier(int quality) {
        return switch (Mth.m_14045_(quality, HEARTY, TROPHY)) {
            case PLUMP -> 0.5F;
            case PRIME -> 0.35F;
            case PRIZE -> 0.4F;
            case TROPHY -> 0.5F;
            default -> 0.2F;
        };
    }

    @SubscribeEvent
    public static void eatQualityFish(LivingEntityUseItemEvent.Finish event) {
        ItemStack stack = event.getItem();
        int quality = quality(stack);
        // This runs once the item has been fully used, and only for a server player eating an
        // edible stack that has a tier.
        if (quality <= 0 || !stack.m_41614_() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The tier's bonus pair is passed here on top of whatever the food itself gave.
        player.m_36324_().m_38707_(bonusHunger(quality), bonusSaturationModifier(quality));
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        int quality = quality(stack);
        if (quality <= 0) {
            return;
        }
        int hunger = bonusHunger(quality);
        // The shown saturation is hunger × modifier × 2. For example, PRIME gives 2 × 0.35 × 2 =
        // 1.4, and TROPHY gives 4 × 0.5 × 2 = 4.0.
        float saturation = hunger * bonusSaturationModifier(quality) * 2.0F;
        event.getToolTip().add(Component.m_237113_(qualityName(quality) + " catch • +" + hunger + " hunger • +" + oneDecimal(saturation) + " saturation")
            .m_130940_(qualityColor(quality)));
        // The smoking note appears only when the "EnchantaporeumFeastfire" tag value is above 0.
        if (stack.m_41782_() && stack.m_41783_().m_128451_("EnchantaporeumFeastfire") > 0) {
            event.getToolTip().add(Component.m_237113_("Catch quality retained through smoking").m_130940_(ChatFormatting.GOLD));
        }
        if (MarinatedFoodEvents.isMarinated(stack)) {
            event.getToolTip().add(Component.m_237113_("Catch quality retained through marination").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
     */
    private static String oneDecimal(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
