package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ModelLayers: the vanilla model layers the mod names. */
public class ModelLayers {
    public static final ModelLayerLocation f_171141_ = main("elytra");
    public static final ModelLayerLocation f_171162_ = main("player");
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    public static final ModelLayerLocation f_171166_ = main("player_slim");
    public static final ModelLayerLocation f_171179_ = main("goat");
    public static final ModelLayerLocation f_171256_ = main("tropical_fish_large");
    public static final ModelLayerLocation f_171257_ = layer("tropical_fish_large", "pattern");

    private static ModelLayerLocation main(String model) {
        return layer(model, "main");
    }

    /**
     * Does not register the location; Minecraft's adds each to a set of all layers.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
