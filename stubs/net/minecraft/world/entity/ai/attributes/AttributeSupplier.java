package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's AttributeSupplier: the attributes (and base values) an entity type has. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    public boolean hasAttribute(Attribute attribute) { return values.containsKey(attribute); }
    public double getValue(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return v;
    }
    AttributeInstance create(Attribute attribute) {
        AttributeInstance instance = new AttributeInstance(attribute);
        // An attribute not in the map throws NullPointerException here; Minecraft returns null.
        instance.m_22100_(values.get(attribute));
        return instance;
    }

    public static Builder builder() { return new Builder(); }

    /** Stand-in for Minecraft's AttributeSupplier.Builder. */
    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();

        public Builder() { }
        public Builder(AttributeSupplier base) { values.putAll(base.values); }
        public Builder m_22266_(Attribute attribute) { values.put(attribute, attribute.m_22082_()); return this; }
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
