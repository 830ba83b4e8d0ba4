package net.minecraft.world.item;

/** Stand-in for Minecraft's DyeableHorseArmorItem: leather horse armour. */
public class DyeableHorseArmorItem extends HorseArmorItem implements DyeableLeatherItem {
    public DyeableHorseArmorItem(int protection, String identifier, Properties properties) { super(protection, identifier, properties); }
}
