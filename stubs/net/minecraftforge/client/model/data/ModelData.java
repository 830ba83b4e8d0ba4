package net.minecraftforge.client.model.data;

/** Stand-in for Forge's ModelData: extra data for a block model; the stand-in carries none. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() { }
}
