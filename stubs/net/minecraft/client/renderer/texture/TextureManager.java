package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TextureManager: keeps registered textures by id. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        byPath.put(id, texture);
    }

    /**
     * Unknown ids give null here; Minecraft creates and registers a texture loaded from the id.
     */
    public AbstractTexture m_118506_(ResourceLocation id) {
        return byPath.get(id);
    }

    /** Registers a dynamic texture under a fresh "minecraft:dynamic/<name>_<n>" id. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int count = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", String.format("dynamic/%s_%d", name, count));
        m_118495_(id, texture);
        return id;
    }
}
