package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.WitherSkull;

/** Stand-in for Minecraft's WitherSkullRenderer: the wither skull's renderer; draws nothing. */
public class WitherSkullRenderer extends EntityRenderer<WitherSkull> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/wither/wither.png");

    public WitherSkullRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(WitherSkull entity) {
        // The texture is fixed here, while Minecraft returns the invulnerable texture for
        // dangerous skulls.
        return TEXTURE;
    }
}
