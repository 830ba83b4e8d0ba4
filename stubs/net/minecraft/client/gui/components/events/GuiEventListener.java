package net.minecraft.client.gui.components.events;

/** Stand-in for Minecraft's GuiEventListener: a screen element that takes input. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
}
