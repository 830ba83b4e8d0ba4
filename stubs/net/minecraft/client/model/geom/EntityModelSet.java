package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's EntityModelSet: bakes a model layer into a fresh part tree (the vanilla layers the mod bakes, by part name; no cubes). */
public class EntityModelSet {
    private static final List<String> HUMANOID = List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    private static final List<String> PLAYER = List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "ear", "cloak", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket");
    private static final List<String> ELYTRA = List.of("left_wing", "right_wing");
    private static final List<String> TROPICAL_FISH_LARGE = List.of("body", "tail", "right_fin", "left_fin", "top_fin", "bottom_fin");
    private static final List<String> GOAT = List.of("head", "body", "right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg");
    private final Map<ModelLayerLocation, List<String>> roots = new HashMap<>();

    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, PLAYER);
        roots.put(ModelLayers.f_171166_, PLAYER);
        roots.put(ModelLayers.f_171164_, HUMANOID);
        roots.put(ModelLayers.f_171165_, HUMANOID);
        roots.put(ModelLayers.f_171141_, ELYTRA);
        roots.put(ModelLayers.f_171179_, GOAT);
        roots.put(ModelLayers.f_171256_, TROPICAL_FISH_LARGE);
        roots.put(ModelLayers.f_171257_, TROPICAL_FISH_LARGE);
    }

    /**
     * Parts are bare, with no cubes, poses or nested children, and only these eight layers
     * resolve; Minecraft's set bakes every registered layer from its definition.
     */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        List<String> parts = roots.get(layer);
        if (parts == null) throw new IllegalArgumentException("No model for layer " + layer);
        Map<String, ModelPart> children = new HashMap<>();
        for (String part : parts) children.put(part, new ModelPart(List.of(), Map.of()));
        return new ModelPart(List.of(), children);
    }
}
