package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's item Rarity: the name colour of an item. */
public enum Rarity {
    COMMON(ChatFormatting.WHITE), UNCOMMON(ChatFormatting.YELLOW), RARE(ChatFormatting.AQUA), EPIC(ChatFormatting.LIGHT_PURPLE);

    public final ChatFormatting f_43028_;

    Rarity(ChatFormatting color) { this.f_43028_ = color; }
}
