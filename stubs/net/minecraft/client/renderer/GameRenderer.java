package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's GameRenderer: holds the main camera and the item shown by a totem-style activation; draws nothing. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private ItemStack itemActivationItem;
    private int itemActivationTicks;

    public GameRenderer(Minecraft minecraft) { }

    public Camera m_109153_() { return mainCamera; }

    public void m_109113_(ItemStack stack) {
        this.itemActivationItem = stack;
        this.itemActivationTicks = 40;
    }
}
