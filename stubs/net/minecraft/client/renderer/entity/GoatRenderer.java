package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.GoatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.goat.Goat;

/** Stand-in for Minecraft's GoatRenderer: the goat's mob renderer. */
public class GoatRenderer extends MobRenderer<Goat, GoatModel<Goat>> {
    private static final ResourceLocation GOAT_LOCATION = new ResourceLocation("minecraft", "textures/entity/goat/goat.png");

    public GoatRenderer(EntityRendererProvider.Context context) {
        super(context, new GoatModel<>(context.m_174023_(ModelLayers.f_171179_)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Goat goat) {
        return GOAT_LOCATION;
    }
}
