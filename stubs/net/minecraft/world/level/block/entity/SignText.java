package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** Stand-in for Minecraft's SignText: four lines, a colour and glow; each change returns a new text. */
public class SignText {
    private final Component[] messages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() { this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()}, DyeColor.BLACK, false); }

    private SignText(Component[] messages, DyeColor color, boolean glowing) {
        this.messages = messages;
        this.color = color;
        this.glowing = glowing;
    }

    public SignText m_276913_(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy, color, glowing);
    }

    /**
     * This always builds a new text, even for an unchanged colour. The game returns the same text
     * in that case.
     */
    public SignText m_276901_(DyeColor color) { return new SignText(messages, color, glowing); }

    public SignText m_277132_(boolean glowing) { return new SignText(messages, color, glowing); }
}
