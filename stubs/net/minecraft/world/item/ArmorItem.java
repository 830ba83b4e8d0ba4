package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Stand-in for Minecraft's ArmorItem: an armour piece of a material for one slot. */
public class ArmorItem extends Item implements Equipable {
    private static final UUID[] MODIFIER_IDS = {UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"), UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"),
        UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"), UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")};
    protected final Type f_265916_;
    protected final ArmorMaterial f_40350_;
    private final int defense;
    private final float toughness;

    /**
     * Minecraft's constructor also registers a dispenser behaviour that puts the armour on a
     * nearby entity; this stub registers none.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40350_ = material; this.f_265916_ = type;
        this.defense = material.m_7366_(type); this.toughness = material.m_6651_();
    }

    public Type m_266204_() { return f_265916_; }

    @Override
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return m_40402_(); }

    public ArmorMaterial m_40401_() { return f_40350_; }

    public int m_40404_() { return defense; }

    public float m_40405_() { return toughness; }

    @Override
    public int m_6473_() { return f_40350_.m_6646_(); }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != m_40402_()) return ImmutableMultimap.of();
        UUID id = MODIFIER_IDS[3 - f_265916_.ordinal()];
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (f_40350_.m_6649_() > 0) b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", f_40350_.m_6649_(), AttributeModifier.Operation.ADDITION));
        return b.build();
    }

    /** Stand-in for Minecraft's ArmorItem.Type: the four armour pieces. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, "chestplate"), LEGGINGS(EquipmentSlot.LEGS, "leggings"), BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }

        public EquipmentSlot m_266308_() { return slot; }

        public String m_266355_() { return name; }
    }
}
