package net.minecraftforge.fluids;

/** Stand-in for Forge's FluidType: a kind of fluid (water, lava...), compared by identity. */
public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() { return descriptionId; }

    @Override
    public String toString() { return descriptionId; }
}
