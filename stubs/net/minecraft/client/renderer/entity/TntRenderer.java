package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.PrimedTnt;

/** Stand-in for Minecraft's TntRenderer: primed TNT's renderer; draws nothing. */
public class TntRenderer extends EntityRenderer<PrimedTnt> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    public TntRenderer(EntityRendererProvider.Context context) {
        // The shadow radius stays 0 here, while Minecraft sets it to 0.5.
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PrimedTnt entity) {
        return TEXTURE;
    }
}
