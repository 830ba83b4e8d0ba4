package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's EnchantTableRenderer: the enchanting table's book renderer; draws nothing. */
public class EnchantTableRenderer {
    public static final Material f_112405_ = new Material(new ResourceLocation("minecraft", "textures/atlas/blocks.png"),
            new ResourceLocation("minecraft", "entity/enchanting_table_book"));
}
