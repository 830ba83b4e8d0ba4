package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's RenderType: a named way to draw, with its texture when it has one. */
public class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * Each call here makes a new instance, while Minecraft caches one per texture.
     */
    public static RenderType m_110446_(ResourceLocation texture) { return new RenderType("entity_solid", texture); }

    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    public static RenderType m_110431_(ResourceLocation texture) { return new RenderType("armor_cutout_no_cull", texture); }

    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }

    public static RenderType m_234338_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull_z_offset", texture); }

    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType("text", texture); }

    public static RenderType m_110504_() { return LINES; }

    @Override
    public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
