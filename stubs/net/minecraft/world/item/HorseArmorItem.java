package net.minecraft.world.item;

/** Stand-in for Minecraft's HorseArmorItem: horse armour with its protection. */
public class HorseArmorItem extends Item {
    private final int protection;
    /**
     * The game keeps a texture location instead.
     */
    private final String identifier;

    public HorseArmorItem(int protection, String identifier, Properties properties) { super(properties); this.protection = protection; this.identifier = identifier; }

    public int m_41367_() { return protection; }

    public String identifier() { return identifier; }
}
