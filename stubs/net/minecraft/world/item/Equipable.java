package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's Equipable: things worn in an equipment slot. */
public interface Equipable extends Vanishable {
    EquipmentSlot m_40402_();

    static Equipable m_269088_(ItemStack stack) {
        if (stack.m_41720_() instanceof Equipable e) return e;
        if (stack.m_41720_() instanceof BlockItem b && b.m_40614_() instanceof Equipable e) return e;
        return null;
    }
}
