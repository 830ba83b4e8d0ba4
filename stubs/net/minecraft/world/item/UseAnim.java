package net.minecraft.world.item;

/** Stand-in for Minecraft's UseAnim: how an item is held while used. */
public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
