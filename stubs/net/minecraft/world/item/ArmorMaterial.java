package net.minecraft.world.item;

/** Stand-in for Minecraft's ArmorMaterial: durability, defense and enchantability of an armour material. */
public interface ArmorMaterial {
    /**
     * Minecraft's interface also gives an equip sound and a repair ingredient; this stub has
     * neither.
     */
    int m_266425_(ArmorItem.Type type);

    int m_7366_(ArmorItem.Type type);

    int m_6646_();

    String m_6082_();

    float m_6651_();

    float m_6649_();
}
