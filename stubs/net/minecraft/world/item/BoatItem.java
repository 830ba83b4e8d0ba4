package net.minecraft.world.item;

/** Stand-in for Minecraft's BoatItem: the wood kept as a plain name, with or without a chest. */
public class BoatItem extends Item {
    private final boolean hasChest;
    private final String wood;

    public BoatItem(boolean hasChest, String wood, Properties properties) { super(properties); this.hasChest = hasChest; this.wood = wood; }

    public boolean hasChest() { return hasChest; }

    public String wood() { return wood; }
}
