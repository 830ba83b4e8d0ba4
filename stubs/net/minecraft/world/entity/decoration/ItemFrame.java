package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemFrame: a frame that shows an item. */
public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    public ItemStack m_31822_() { return item; }
    /**
     * Only a field here; Minecraft's frame keeps the item in synched data.
     */
    public void m_31805_(ItemStack stack) { item = stack.m_41777_(); }
}
