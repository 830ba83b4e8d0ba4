package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Containers: dropping contents into the world as item entities. */
public class Containers {
    /** dropItemStack: splits the stack into item entities at the point. */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            // There is no random offset or motion, unlike Minecraft.
            ItemEntity entity = new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.m_41620_(level.f_46441_.m_188503_(21) + 10));
            level.m_7967_(entity);
        }
    }

}
