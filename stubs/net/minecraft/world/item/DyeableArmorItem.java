package net.minecraft.world.item;

/** Stand-in for Minecraft's DyeableArmorItem: leather armour. */
public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    public DyeableArmorItem(ArmorMaterial material, Type type, Properties properties) { super(material, type, properties); }
}
