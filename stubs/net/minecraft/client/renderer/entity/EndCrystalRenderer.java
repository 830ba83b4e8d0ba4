package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/** Stand-in for Minecraft's EndCrystalRenderer: the end crystal's renderer; draws nothing. */
public class EndCrystalRenderer extends EntityRenderer<EndCrystal> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/end_crystal/end_crystal.png");

    public EndCrystalRenderer(EntityRendererProvider.Context context) {
        // The shadow radius stays 0 here, while Minecraft sets it to 0.5.
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EndCrystal entity) {
        return TEXTURE;
    }
}
