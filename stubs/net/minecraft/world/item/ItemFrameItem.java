package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

/** Stand-in for Minecraft's ItemFrameItem. */
public class ItemFrameItem extends HangingEntityItem {
    public ItemFrameItem(EntityType<?> type, Properties properties) { super(type, properties); }
}
