package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Stand-in for Minecraft's LiteralContents: a plain text string. */
public record LiteralContents(String text) implements ComponentContents {
}
