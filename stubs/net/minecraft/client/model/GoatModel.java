package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.goat.Goat;

/** Stand-in for Minecraft's GoatModel: the goat's parts; no animation, drawing does nothing. */
public class GoatModel<T extends Goat> extends HierarchicalModel<T> {
    private final ModelPart root;

    public GoatModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * Head and legs stay unposed here.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
}
