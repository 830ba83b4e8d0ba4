/*
 * No status effects are kept, unlike Minecraft's food properties, which carry effects with
 * chances.
 */
package net.minecraft.world.food;

/** Stand-in for Minecraft's FoodProperties: nutrition and saturation of a food item. */
public class FoodProperties {
    private final int nutrition;
    private final float saturation;
    private final boolean meat, alwaysEat, fast;

    FoodProperties(int nutrition, float saturation, boolean meat, boolean alwaysEat, boolean fast) {
        this.nutrition = nutrition; this.saturation = saturation; this.meat = meat; this.alwaysEat = alwaysEat; this.fast = fast;
    }

    public int m_38744_() { return nutrition; }

    public float m_38745_() { return saturation; }

    public boolean m_38746_() { return meat; }

    public boolean m_38747_() { return alwaysEat; }

    public boolean m_38748_() { return fast; }

    /** Stand-in for Minecraft's FoodProperties.Builder. */
    public static class Builder {
        private int nutrition;
        private float saturation;
        private boolean meat, alwaysEat, fast;

        public Builder m_38760_(int v) { nutrition = v; return this; }

        public Builder m_38758_(float v) { saturation = v; return this; }

        public Builder m_38757_() { meat = true; return this; }

        public Builder m_38765_() { alwaysEat = true; return this; }

        public Builder m_38766_() { fast = true; return this; }

        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturation, meat, alwaysEat, fast); }
    }
}
