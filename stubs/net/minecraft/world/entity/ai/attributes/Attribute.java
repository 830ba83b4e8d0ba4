package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's Attribute: a named value with a default, clamped by the subclass. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double m_22082_() { return defaultValue; }
    /**
     * Flag ignored; the game stores it.
     */
    public Attribute m_22084_(boolean syncable) { return this; }
    public double m_6740_(double value) { return value; }
    public String m_22087_() { return descriptionId; }
}
