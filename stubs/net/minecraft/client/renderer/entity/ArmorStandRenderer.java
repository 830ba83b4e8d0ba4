package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

/** Stand-in for Minecraft's ArmorStandRenderer: the armor stand's living renderer (a humanoid-shaped model here). */
public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, HumanoidModel<ArmorStand>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/armorstand/wood.png");

    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        // Unlike Minecraft, this stub adds no armor, held-item, elytra or head layers here.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), 0.0F);
    }

    @Override
    public ResourceLocation m_5478_(ArmorStand stand) {
        return TEXTURE;
    }
}
