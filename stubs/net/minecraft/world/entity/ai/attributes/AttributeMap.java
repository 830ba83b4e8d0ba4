package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made from its type's supplier on first use. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> supplier.hasAttribute(a) ? supplier.create(a) : null);
    }
    public double m_22181_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); return i != null ? i.m_22135_() : supplier.getValue(attribute); }
    /**
     * Without an instance this stub gives the attribute's default value; Minecraft asks the
     * supplier, which throws.
     */
    public double m_22185_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); return i != null ? i.m_22115_() : attribute.m_22082_(); }
}
