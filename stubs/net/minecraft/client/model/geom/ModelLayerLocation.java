package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ModelLayerLocation: a model id and layer name. */
public record ModelLayerLocation(ResourceLocation f_171117_, String f_171118_) {
    public ResourceLocation m_171123_() { return f_171117_; }

    public String m_171124_() { return f_171118_; }

    @Override
    public String toString() { return f_171117_ + "#" + f_171118_; }
}
