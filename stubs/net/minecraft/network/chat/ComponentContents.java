package net.minecraft.network.chat;

/** Stand-in for Minecraft's ComponentContents: the own text of a component (literal, translation...). */
public interface ComponentContents {
    /**
     * Equals a literal "" here, unlike Minecraft's separate empty contents.
     */
    ComponentContents f_237124_ = new net.minecraft.network.chat.contents.LiteralContents("");

    String text();
}
