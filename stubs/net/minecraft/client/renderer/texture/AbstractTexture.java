package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's AbstractTexture: a texture known to the texture manager. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() { }
}
