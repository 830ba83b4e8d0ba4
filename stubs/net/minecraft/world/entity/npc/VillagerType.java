package net.minecraft.world.entity.npc;

/** Stand-in for Minecraft's VillagerType: the biome look of a villager. */
public final class VillagerType {
    /**
     * Only plains here; Minecraft has seven types.
     */
    public static final VillagerType f_35821_ = new VillagerType("plains");
    private final String name;

    private VillagerType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
