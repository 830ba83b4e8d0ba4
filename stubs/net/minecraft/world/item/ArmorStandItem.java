package net.minecraft.world.item;

/** Stand-in for Minecraft's ArmorStandItem. */
public class ArmorStandItem extends Item {
    /**
     * Unlike Minecraft's, this stub places no armour stand when used.
     */
    public ArmorStandItem(Properties properties) { super(properties); }
}
