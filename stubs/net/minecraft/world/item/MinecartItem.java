package net.minecraft.world.item;

/** Stand-in for Minecraft's MinecartItem: the kind of cart kept as a plain name. */
public class MinecartItem extends Item {
    private final String cartType;

    public MinecartItem(String cartType, Properties properties) { super(properties); this.cartType = cartType; }

    public String cartType() { return cartType; }
}
